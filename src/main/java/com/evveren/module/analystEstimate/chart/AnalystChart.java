/*
 * Draws a compact price chart: past prices run across the left half of the plot, and three dotted
 * lines fan out from the last price to the low, average and high forecast at the right edge.
 * setPrices stores the series and the three forecast values, wraps the chart in a one-cell XGrid
 * with the container background, and calls setData. setData scans the stored values for the
 * vertical range, clears the cached label width and asks for a redraw. draw reads those shared
 * fields, measures the axis labels once per range or font, and shows "Loading..." until there are
 * at least two prices and a non-flat range.
 */
package com.evveren.module.analystEstimate.chart;

import com.evveren.module.analystEstimate.AnalystEstimateModule;
import com.evveren.module.analystEstimate.AnalystEstimateScheme;
import com.fendafen.component.XComponent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class AnalystChart extends XSpacer
{
	/**
	 * Three horizontal grid lines, at priceMin, the midpoint and priceMax.
	 */
	private final static	int		LINE_COUNT			= 3;
	private					double[] prices				= null;
	private					double	priceMin			= 0;
	private					double	priceMax			= 0;
	private					double	futureMin			= 0;
	private					double	futureAvg			= 0;
	private					double	futureMax			= 0;
	/**
	 * Width of the widest axis label, or -1 when it must be measured again on the next draw; both
	 * a new font and a new range change the label widths.
	 */
	private					int		axisW				= -1;
	private					AnalystEstimateScheme scheme				= null;
	private					AnalystEstimateModule module				= null;
	
	public AnalystChart(AnalystEstimateScheme scheme, AnalystEstimateModule module)
	{
		// Width is 30% of the module width and height is 90; draw sets the same size on every
		// paint, so the chart follows the module's current width.
		super(module.getWidth() * 30 / 100, 90);
		this.scheme = scheme;
		this.module = module;
		setFont(XFont.bold(10));
	}
	
	@Override
	public void setFont(XFont font)
	{
		axisW = -1;
		super.setFont(font);
	}
	
	public XComponent setPrices(double[] prices, double futureMin, double futureAvg, double futureMax)
	{
		this.prices = prices;
		this.futureMin = futureMin;
		this.futureAvg = futureAvg;
		this.futureMax = futureMax;
		
		XGrid container = new XGrid(1, 1);
		container.setBackground(scheme.containerBackground);
		container.add(this);
		
		// setData reads the fields assigned just above, not its arguments, so those assignments
		// must come first.
		setData(this.prices, this.futureMin, this.futureAvg, this.futureMax);
		
		return container;
	}
	
	// Recomputes the value range from the stored prices and forecasts; the arguments are not used
	public void setData(double[] prices, double futureMin, double futureAvg, double futureMax)
	{
		// this.prices must be non-null, but it may be empty. The forecast bounds then widen the
		// range so the end points fit: prices {120, 95, 130} with futureMin 90 and futureMax 150
		// give a range of 90..150.
		priceMin = priceMax = this.prices.length > 0 ? this.prices[0] : 0;
		for (int i = 0; i < this.prices.length; i++)
		{
			if (priceMin > this.prices[i])
			{
				priceMin = this.prices[i];
			}
			if (priceMax < this.prices[i])
			{
				priceMax = this.prices[i];
			}
		}
		if (priceMin > this.futureMin)
		{
			priceMin = this.futureMin;
		}
		if (priceMax < this.futureMax)
		{
			priceMax = this.futureMax;
		}
		
		axisW = -1;
		redraw();
	}
	
	@Override
	protected void draw(XGraphics g)
	{
		super.draw(g);
		int width	= module.getWidth() * 30 / 100;
		int height	= 90;
		setSize(width, height);
		
		g.setColor(scheme.containerBackground);
		g.fillRect(0, 0, width, height);
		// At least two prices are required because getX divides by prices.length - 1, and priceMin
		// < priceMax is required because getY divides by the range.
		if (prices != null && prices.length >= 2 && !(priceMin >= priceMax))
		{
			int fy	= g.getFont().getHeight();
			if (axisW < 0)
			{
				for (int i = 0; i < LINE_COUNT; i++)
				{
					double p	= getPrice(i);
					XString t	= getLabel(p);
					int w	= g.getFont().getWidth(t, g);
					if (axisW < w)
					{
						axisW = w;
					}
				}
			}
			for (int i = 0; i < LINE_COUNT; i++)
			{
				double p	= getPrice(i);
				int y	= getY(p, height, fy);
				
				g.setColor(scheme.chartTextColor);
				g.drawTextAligned(getLabel(p), 2, y - fy - 2, axisW, fy, 3, 1);
				
				g.setColor(scheme.chartGridColor);
				g.drawLineDotted(2, y, width - 4, y, 2);
			}
			
			g.setColor(scheme.chartTextColor);
			int w	= g.getFont().getWidth("< Past 12 months", g);
			// The two captions sit 8 px either side of the centre divider: the left one is
			// right-ended against it by subtracting its measured width.
			g.drawText("< Past 12 months", (width + axisW + 4) / 2 - 8 - w, height - 4);
			g.drawText("Next 12 months >", (width + axisW + 4) / 2 + 8, height - 4);
			
			g.setColor(scheme.chartAxisColor);
			g.drawLine(axisW + 4, 0, axisW + 4, height);
			// The divider at (width + axisW + 4) / 2 splits the plot area into past and future
			// halves, and getX maps the last price exactly onto it.
			g.drawLine((width + axisW + 4) / 2, 0, (width + axisW + 4) / 2, height);
			
			g.setStroke(2.0);
			
			g.setColor(XColor.COLOR_ORANGE);
			for (int i = 0; i < prices.length - 1; i++)
			{
				g.drawLine(getX(i, width), getY(prices[i], height, fy), getX(i + 1, width), getY(prices[i + 1], height, fy));
			}
			int xPrev	= getX(prices.length - 1, width),
				yPrev	= getY(prices[prices.length - 1], height, fy),
				yMin	= getY(futureMin, height, fy),
				yAvg	= getY(futureAvg, height, fy),
				yMax	= getY(futureMax, height, fy);
			
			g.setStroke(1.3);
			
			// The hold line and its dots are drawn last so they sit on top where the three
			// forecast lines meet at the last price.
			g.setColor(scheme.sellColor);
			g.drawLineDotted(xPrev, yPrev, width - 4, yMin, 5);
			g.fillOval(width - 7, yMin - 3, 7, 7);
			
			g.setColor(scheme.buyColor);
			g.drawLineDotted(xPrev, yPrev, width - 4, yMax, 5);
			g.fillOval(width - 7, yMax - 3, 7, 7);
			
			g.setColor(scheme.holdColor);
			g.drawLineDotted(xPrev, yPrev, width - 4, yAvg, 5);
			g.fillOval(xPrev - 3, yPrev - 3, 7, 7);
			g.fillOval(width - 7, yAvg - 3, 7, 7);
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
		// With a range of 100..200: index 0 gives 100, index 1 gives 150 and index 2 gives 200.
		return priceMin + (priceMax - priceMin) * index / (LINE_COUNT - 1);
	}
	
	private XString getLabel(double price)
	{
		return XNumber.format(price, ',', 0, 0);
	}
	
	private int getX(int index, int width)
	{
		// Integer math spreads the points over the left half of the plot: with width 300, axisW 40
		// and 13 prices, index 0 gives 44 and index 12 gives 44 + 128 = 172, the divider.
		return axisW + 4 + (width - axisW - 4) / 2 * index / (prices.length - 1);
	}
	
	private int getY(double price, int height, int fy)
	{
		// With height 90 and fy 12, priceMin maps to y 70 and priceMax to 70 - 58 = 12, leaving
		// room for the caption row below and a label above the top line.
		return (int)(height - fy - 8 - (height - fy * 2 - 8) * (price - priceMin) / (priceMax - priceMin));
	}
}
