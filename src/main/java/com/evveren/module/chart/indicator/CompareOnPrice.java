/*
 * Variant of Compare that shares the main stock's price axis, since min and max come from the main
 * series. In percent mode, calculate rescales each compared point into the compared symbol's own
 * price range and shifts it so the two lines meet at the first overlapping bar. Only in that
 * percent case, and only for the main indicator, addToAxis labels the latest point of each line in
 * the indicator chain.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.graphics.Axis;
import com.fendafen.collection.XArray;

public class CompareOnPrice extends Compare
{
// constants ==============================================================================================================

	public static final IndicatorInfo COP_INFO = new IndicatorInfo ("COP", "Compare on % Chg", 1, 1, null, true, true, true, false, false, true, "Symbol", "I:COMP", null, null, null, null);

// constructors ===========================================================================================================

	public CompareOnPrice (ChartHandler handler, ChartScheme scheme, Object symbol)
	{
		super (handler, scheme, COP_INFO, symbol);
	}

	@Override
	public double getMinValue ()
	{
		return handler.stocks.priceMin;
	}

	@Override
	public double getMaxValue ()
	{
		return handler.stocks.priceMax;
	}

	@Override
	public void addToAxis (Axis axis)
	{
		// Only the main indicator adds labels, walking main and each child so every line gets its
		// last y marked in its own colour; otherwise the base behaviour applies.
		if (scheme.isPercent && this == main)
		{
			for (Indicator indicator = main; indicator != null; indicator = indicator.child)
				for (int i = 0; i < indicator.lines.size (); i ++)
				{
					IndicatorPoint last = indicator.last (i);
					if (last != null) axis.addSpecialY (last.y, indicator.getYValue (last.y), indicator.colors.get (i));
				}
		}
		else super.addToAxis (axis);
	}

	@Override
	protected void calculate (XArray<IndicatorPoint> value)
	{
		super.calculate (value);

		// Outside percent mode the y values set by Compare are kept unchanged.
		if (!scheme.isPercent) return;

		// calculate y based on price %

		double offset = 0;

		// get offset based on the overlapped point

		for (int i = 0; i < lines.get (0).size (); i ++)
		{
			IndicatorPoint point = lines.get (0).get (i);
			if (point == null || point.x < 0) continue;

			StockPoint myStock = handler.stocks.getTimeStock (point.time);
			if (myStock == null || point.time != myStock.time) continue;

			// The offset is the compared price's position within its own range minus the main
			// bar's p, taken at the first point with x of at least 0 and an exact time match; e.g.
			// a range of 50 to 150 and a value of 100 give 0.5, and p 0.3 leaves an offset of 0.2.
			// If no point matches, the offset stays 0.
			offset = ((point.value - stocks.priceMin) / (stocks.priceMax - stocks.priceMin)) - myStock.p;
			break;
		}

		// calculate based on the offset
		
		for (int i = 0; i < lines.get (0).size (); i ++)
		{
			IndicatorPoint point = lines.get (0).get (i);
			if (point == null) continue;

			// With that offset, a later value of 120 becomes 0.7 - 0.2 = 0.5.
			point.y = ((point.value - stocks.priceMin) / (stocks.priceMax - stocks.priceMin)) - offset;
		}
	}
}
