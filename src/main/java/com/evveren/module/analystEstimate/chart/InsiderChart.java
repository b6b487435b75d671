/*
 * Plots a stock price line and per-period up/down bars on one shared time axis, with the price
 * scale on the left and a bar scale on the right that reads outward from zero. setData stores both
 * arrays and scans them once for the time span across both, the price range and the largest up or
 * down amount. It then clears both cached label widths and redraws. draw depends on those ranges
 * and shows "Loading..." until there is a positive time span, a non-flat price range and a
 * positive bar maximum. InsiderPoint pairs a date with a price, and InsiderBar pairs a date with
 * an up and a down amount.
 */
package com.evveren.module.analystEstimate.chart;

import com.evveren.module.analystEstimate.AnalystEstimateScheme;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XMath;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class InsiderChart extends XSpacer
{
	/**
	 * Five grid rows are shared by both scales, so each price label and bar label pair sits on the
	 * same line.
	 */
	private final static	int		LINE_COUNT						= 5;
	private					long	timeMin							= 0;
	private					long	timeMax							= 0;
	private					double	priceMin						= 0;
	private					double	priceMax						= 0;
	private					double	barMax							= 0;
	/**
	 * Cached label widths, with -1 meaning measure again; they set the left and right margins of
	 * the plot area used by getX.
	 */
	private					int		priceAxisW						= -1;
	private					int		barAxisW						= -1;
	private					InsiderPoint[] prices						= null;
	private					InsiderBar[] bars							= null;
	private					AnalystEstimateScheme scheme							= null;

	public class InsiderPoint
	{
							XDate	date							= null;
							double	price							= 0;

		public InsiderPoint(XDate date, double price)
		{
			this.date = date;
			this.price = price;
		}
	}

	public class InsiderBar
	{
							XDate	date							= null;
							double	up								= 0;
							double	down							= 0;

		public InsiderBar(XDate date, double up, double down)
		{
			this.date = date;
			this.up = up;
			this.down = down;
		}
	}

	public InsiderChart(AnalystEstimateScheme scheme)
	{
		super(512, 256);
		this.scheme = scheme;
		setFont(XFont.bold(10));
	}

	@Override
	public void setFont(XFont font)
	{
		barAxisW = -1;
		priceAxisW = -1;
		super.setFont(font);
	}

	public void setData(InsiderPoint[] prices, InsiderBar[] bars)
	{
		this.prices = prices;
		this.bars = bars;
		// Both arrays must be non-null because their lengths are read. The time range starts from
		// the first price, or from the first bar when there are no prices, and then spans both
		// arrays.
		timeMin = timeMax = this.prices.length > 0 ? this.prices[0].date.getTimestamp() : this.bars.length > 0 ? this.bars[0].date.getTimestamp() : 0;
		priceMin = priceMax = this.prices.length > 0 ? this.prices[0].price : 0;
		for (int i = 0; i < this.prices.length; i++)
		{
			if (priceMin > this.prices[i].price)
			{
				priceMin = this.prices[i].price;
			}
			if (priceMax < this.prices[i].price)
			{
				priceMax = this.prices[i].price;
			}
			if (timeMin > this.prices[i].date.getTimestamp())
			{
				timeMin = this.prices[i].date.getTimestamp();
			}
			if (timeMax < this.prices[i].date.getTimestamp())
			{
				timeMax = this.prices[i].date.getTimestamp();
			}
		}
		// barMax covers both up and down amounts so that one symmetric scale fits both halves of
		// every bar.
		barMax = this.bars.length > 0 ? this.bars[0].up : 0;
		for (int i = 0; i < this.bars.length; i++)
		{
			if (barMax < this.bars[i].up)
			{
				barMax = this.bars[i].up;
			}
			if (barMax < this.bars[i].down)
			{
				barMax = this.bars[i].down;
			}
			if (timeMin > this.bars[i].date.getTimestamp())
			{
				timeMin = this.bars[i].date.getTimestamp();
			}
			if (timeMax < this.bars[i].date.getTimestamp())
			{
				timeMax = this.bars[i].date.getTimestamp();
			}
		}
		barAxisW = -1;
		priceAxisW = -1;
		redraw();
	}

	@Override
	protected void draw(XGraphics g)
	{
		super.draw(g);
		int width	= getWidth();
		int height	= getHeight();

		g.setColor(scheme.background);
		g.fillRect(0, 0, width, height);
		// Each condition protects a divisor: getX divides by the time span, getPriceY by the price
		// range, and getBarY by barMax.
		if (prices != null && bars != null && timeMin < timeMax && !(priceMin >= priceMax) && !(barMax <= 0))
		{
			int fy	= g.getFont().getHeight();
			if (priceAxisW < 0)
			{
				for (int i = 0; i < LINE_COUNT; i++)
				{
					double p	= getPrice(i);
					XString t	= getPriceLabel(p);
					int w	= g.getFont().getWidth(t, g);
					if (priceAxisW < w)
					{
						priceAxisW = w;
					}
				}
			}
			if (barAxisW < 0)
			{
				for (int i = 0; i < LINE_COUNT; i++)
				{
					double b	= getBar(i);
					XString t	= getBarLabel(b);
					int w	= g.getFont().getWidth(t, g);
					if (barAxisW < w)
					{
						barAxisW = w;
					}
				}
			}
			for (int i = 0; i < LINE_COUNT; i++)
			{
				double p	= getPrice(i);
				double b	= getBar(i);
				int y	= getPriceY(p, height, fy);
				
				g.setColor(scheme.chartTextColor);
				g.drawTextAligned(getPriceLabel(p), 2, y - fy - 2, priceAxisW, fy, 3, 1);
				
				// Rows 0 and 1 lie below the middle row and measure down amounts, rows 3 and 4 lie
				// above it and measure up amounts, and row 2 is the zero line.
				g.setColor(i < 2 ? scheme.downColor : i > 2 ? scheme.upColor : scheme.middleColor);
				g.drawTextAligned(getBarLabel(b), width - barAxisW - 2, y - fy - 2, barAxisW, fy, 3, 1);
				
				g.setColor(scheme.chartGridColor);
				g.drawLineDotted(2, y, width - 4, y, 2);
			}
			
			g.setColor(scheme.chartTextColor);
			g.drawTextAligned("Stock Price", 2, 0, width - 4, height, 1, 1);
			g.drawTextAligned("Transactions", 2, 0, width - 4, height, 3, 1);
				
			for (int i = 0; i < bars.length; i++)
			{
				int x	= getX(bars[i].date, width);
				g.setColor(scheme.chartGridColor);
				// Only every third bar date (indexes 0, 3, 6, and so on) gets a solid line and a
				// month label; the others get dotted lines that stop above the label row.
				if (i % 3 == 0)
				{
					g.drawLine(x, fy + 8, x, height);
					g.setColor(scheme.chartTextColor);
					g.drawText(bars[i].date.format("MMM yyyy"), x + 2, height - 2);
				}
				else
				{
					g.drawLineDotted(x, fy + 8, x, height - fy - 2, 2);
				}
			}
			
			g.setColor(scheme.chartAxisColor);
			g.drawLine(priceAxisW + 4, fy + 8, priceAxisW + 4, height);
			g.drawLine(width - barAxisW - 4, fy + 8, width - barAxisW - 4, height);

			g.setStroke(2.0);
			
			g.setColor(scheme.middleColor);
			// Points are joined in array order, so prices must be sorted by date for the line to
			// run left to right.
			for (int i = 0; i < prices.length - 1; i++)
			{
				g.drawLine(
					getX(prices[i].date, width),
					getPriceY(prices[i].price, height, fy),
					getX(prices[i + 1].date, width),
					getPriceY(prices[i + 1].price, height, fy));
			}
			
			// Bar width is a quarter of the plot width per bar: with a 454 px plot and 12 bars,
			// 454 / 12 / 4 = 9.
			int w		= (width - priceAxisW - barAxisW - 8) / bars.length / 4;
			int ymid	= getBarY(0, false, height, fy);
			
			g.setAlpha(0.8);
			for (int i = 0; i < bars.length; i++)
			{
				// Each bar is centred 3.5 bar widths right of its date's x position; with w = 9
				// that is 31 px.
				int x	= getX(bars[i].date, width) + w * 7 / 2;
				int yup	= getBarY(bars[i].up, true, height, fy);
				int ydn	= getBarY(bars[i].down, false, height, fy);
				g.setColor(scheme.upColor);
				g.fillRect(x - w / 2, yup, w, ymid - yup);
				g.setColor(scheme.downColor);
				g.fillRect(x - w / 2, ymid, w, ydn - ymid);
			}
		}
		else
		{
			g.setFont(XFont.bold(20));
			g.setColor(scheme.chartTextColor);
			g.drawTextAligned("Loading...", 0, 0, width, height, 2, 2);
		}
	}

	private double getPrice(int index)
	{
		return priceMin + (priceMax - priceMin) * index / (LINE_COUNT - 1);
	}

	private double getBar(int index)
	{
		// With barMax 100, indexes 0..4 give 100, 50, 0, 50, 100, which is the magnitude read
		// outward from the middle line.
		return XMath.abs(barMax * 2 * index / (LINE_COUNT - 1) - barMax);
	}

	private XString getPriceLabel(double price)
	{
		return XNumber.format(price, ',', 0, 0);
	}

	private XString getBarLabel(double count)
	{
		return XNumber.format(count, ',', 0, 0);
	}

	private int getX(XDate date, int width)
	{
		// The arithmetic is done in long before the cast: with width 512, priceAxisW 30 and
		// barAxisW 20, timeMin maps to 34 and timeMax to 34 + 454 = 488.
		return (int) (priceAxisW + 4 + (width - priceAxisW - barAxisW - 8) * (date.getTimestamp() - timeMin) / (timeMax - timeMin));
	}

	private int getPriceY(double price, int height, int fy)
	{
		// With height 256 and fy 12, priceMin maps to y 232 and priceMax to 32, leaving text rows
		// at the top and bottom.
		return (int) (height - fy * 2 - (height - fy * 4 - 8) * (price - priceMin) / (priceMax - priceMin));
	}

	private int getBarY(double count, boolean isUp, int height, int fy)
	{
		// Zero maps to the middle of the price band (y 132 for height 256 and fy 12), a full up
		// amount to 32 and a full down amount to 232.
		return (int) (height - fy * 2 - (height - fy * 4 - 8) * (isUp ? 0.5 + count / barMax / 2 : 0.5 - count / barMax / 2));
	}
}
