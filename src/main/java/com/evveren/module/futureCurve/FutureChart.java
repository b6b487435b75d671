/*
 * Draws a futures curve chart with one polyline per visible comparison range, price on the
 * vertical axis and contract month index on the horizontal axis. setData stores the symbol and the
 * per-range row lists, recomputes the price bounds from the visible ranges only, and requests a
 * redraw. draw then maps each price and index to pixels through getX and getY using those bounds.
 * The owning module fills visible and colors, which are indexed like FutureCurveModule.RANGES, so
 * a change to visibility needs a fresh setData call before the scale follows it.
 */
package com.evveren.module.futureCurve;

import com.fendafen.collection.XArray;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class FutureChart extends XSpacer
{
	/**
	 * setData and draw read visible[i] for every list in fields, so fields must hold no more lists
	 * than RANGES has entries.
	 */
	public boolean[] visible = new boolean[FutureCurveModule.RANGES.length];
	public XColor[] colors = new XColor[FutureCurveModule.RANGES.length];

	private XArray<XArray<FutureTable.Field>> fields = null;
	private XString symbol = null;
	private double priceMin = 0;
	private double priceMax = 0;
	private FutureCurveScheme scheme = null;

	public FutureChart(FutureCurveScheme scheme)
	{
		super(-2, -2);
		this.scheme = scheme;
	}

	public void setData(XString symbol, XArray<XArray<FutureTable.Field>> fields)
	{
		this.symbol = symbol;
		this.fields = fields;

		if (this.fields != null)
		{
			// If no visible range has rows, the bounds stay at MAX_VALUE and 0, so priceMin >=
			// priceMax and draw shows the "No Data" text instead of a curve.
			priceMin = Double.MAX_VALUE;
			priceMax = 0;

			for (int i=0; i<this.fields.size(); i++)
			{
				if (visible[i])
				{
					for (int j=0; j<this.fields.get(i).size(); j++)
					{
						double value = fields.get(i).get(j).price;

						if (priceMin > value)
						{
							priceMin = value;
						}

						if (priceMax < value)
						{
							priceMax = value;
						}
					}
				}
			}
		}

		redraw();
	}

	@Override protected void draw(XGraphics g)
	{
		try
		{
			drawUnsafe(g);
		}
		catch (Exception error)
		{
		}
	}
	private void drawUnsafe(XGraphics g)
	{
		super.draw(g);

		int w = getWidth();
		int h = getHeight();

		g.setColor(scheme.background);
		g.fillRect(0, 0, w, h);

		// Equal bounds, where every visible price is the same, also end here, which keeps getY
		// from dividing by zero.
		if ((fields == null) || fields.isEmpty() || (priceMin >= priceMax))
		{
			g.setFont(XFont.bold(20));
			g.setColor(scheme.lineTextColor);
			g.drawTextAligned(((fields == null) ? "Loading..." : ("No Data for "+symbol)), 0, 0, w, h, 2, 2);

			return;
		}

		int lineHeight = g.getFont().getHeight();
		// One gridline is drawn for every three text lines, with at least three. For example,
		// h=300 and lineHeight=15 give 300/15/3 = 6 gridlines.
		int vCount = (h / lineHeight / 3);

		if (vCount < 3)
		{
			vCount = 3;
		}

		// The widest price label plus 2 becomes the left margin, and the plot area and axis start
		// 4 pixels right of it.
		int labelWidth = 0;

		for (int i=0; i<vCount; i++)
		{
			double price = getPrice(i, vCount);
			int y = getY(price, h, lineHeight);
			XString label = getLabel(price);
			int width = g.getFont().getWidth(label, g);

			g.setColor(scheme.background.derive(0.1, true));
			g.drawLineDotted(width+4, y, w-4, y, 2);

			g.setColor(scheme.headerTextColor);
			g.drawText(label, 2, y + lineHeight/2);

			if (labelWidth < width+2)
			{
				labelWidth = width+2;
			}
		}

		// Month labels are placed left to right, and a label is skipped when it would overlap the
		// last one drawn or pass the right edge. The month count comes from the first range's list
		// only.
		int lastVisibleX = labelWidth;

		for (int i=0; i<fields.get(0).size(); i++)
		{
			int x = getX(i, w, labelWidth);

			XString label = new XString("Month %d", i);
			int width = g.getFont().getWidth(label, g);
			boolean isLabelVisible = (((x - width/2) > lastVisibleX) && ((x + width/2) < w));

			g.setColor(scheme.background.derive(isLabelVisible ? 0.2 : 0.1, true));
			// Ticks that carry a label are one pixel longer at each end and brighter than
			// unlabeled ticks.
			g.drawLine(x, h-lineHeight-(isLabelVisible ? 11 : 10), x, h-lineHeight-(isLabelVisible ? 5 : 6));

			if (isLabelVisible)
			{
				g.setColor(scheme.headerTextColor);
				g.drawText(label, x - width/2, h - 2);

				lastVisibleX = x + width;
			}
		}

		g.setColor(scheme.background.derive(0.2, true));
		g.drawLine(labelWidth+4, lineHeight*2, labelWidth+4, h-lineHeight-8);
		g.drawLine(labelWidth+4, h-lineHeight-8, w, h-lineHeight-8);

		for (int j=0; j<fields.size(); j++)
		{
			if (visible[j])
			{
				XArray<FutureTable.Field> values = fields.get(j);
				// The range selected as the table's duration is stroked twice as thick as the
				// comparisons.
				g.setStroke(scheme.duration == j ? 3.0 : 1.5);
				g.setColor(colors[j]);

				// Starting at 1 joins each point to the one before it, so a list with fewer than
				// two points draws nothing.
				for (int i=1; i<values.size(); i++)
				{
					FutureTable.Field value1 = values.get(i-1);
					FutureTable.Field value2 = values.get(i);

					g.drawLine(getX(i-1, w, labelWidth), getY(value1.price, h, lineHeight), getX(i, w, labelWidth), getY(value2.price, h, lineHeight));
				}
			}
		}

		g.setStroke(1.0);
		g.setFont(getFont().derive(4, 1));
		g.setColor(scheme.headerTextColor);
		g.drawTextAligned(symbol.append(" Futures Curve"), 0, 0, w, h, 2, 1);
	}

	private double getPrice(int index, int count)
	{
		// Index 0 gives priceMin and index count-1 gives priceMax. For example, with min 70, max
		// 80 and count 6, index 2 gives 70 + 10*2/5 = 74.
		return priceMin + (priceMax - priceMin) * index / (count - 1);
	}

	private XString getLabel(double value)
	{
		return XNumber.format(value, ',', 0, 0);
	}

	private int getX(int index, int w, int labelWidth)
	{
		// Indexes are spread evenly from labelWidth+4 to w, and Math.max avoids a zero divisor for
		// a one-month curve. For example, w=500, labelWidth=46 and 10 months put index 9 at 50 +
		// 450*9/9 = 500.
		return labelWidth + 4 + (w - labelWidth - 4) * index / Math.max(1, fields.get(0).size() - 1);
	}

	private int getY(double value, int h, int lineHeight)
	{
		// priceMin maps to the baseline h-lineHeight-8 and priceMax to 2*lineHeight+8, which
		// leaves room for the title. With h=300 and lineHeight=15, the curve spans y=277 down to
		// y=38.
		return (int)(h - lineHeight - 8 - (h - lineHeight*3 - 16) * (value - priceMin) / (priceMax - priceMin));
	}
}
