package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class DPO extends Indicator
{
// constants ==============================================================================================================

	public static final IndicatorInfo DPO_INFO = new IndicatorInfo ("DPO", "DPO", 1, 1, null, false, true, false, false, true, true, "Period", "20", null, null, null, null);

// attributes =============================================================================================================

	private int period = 0;

	private double minY = 0;
	private double maxY = 0;

// constructors ===========================================================================================================

	public DPO (ChartHandler handler, ChartScheme scheme, int period)
	{
		super (handler, scheme, DPO_INFO);

		this.period = period;
	}

	@Override
	public XString getFullName ()
	{
		return info.name.append (" (", period, ')');
	}

	@Override
	public double getMinValue ()
	{
		return minY;
	}

	@Override
	public double getMaxValue ()
	{
		return maxY;
	}

	@Override
	protected void calculate (XArray<IndicatorPoint> value)
	{
		// moving average line

		XArray<IndicatorPoint> ema = lines.get (0);

		// calculate moving average

		if (value != null) MovingAverage.calculate (stocks, value, ema, period);
		else MovingAverage.calculate (stocks, ema, period);

		// (period / 2) + 1

		int p = (period / 2) + 1, i;

		// Detrended Price = Price - MA

		for (i = 0; i < ema.size () - p; i ++) // get #size - p values
		{
			// With p or fewer average points this loop does not run, so the trailing removal
			// empties the list and minY and maxY keep their earlier values.
			double v = (value != null ? value.get (i).value : stocks.get (i).recentPrice);
			// Period 20 gives p = 11, so with 100 bars entry 0 becomes price 0 minus the average
			// at 11, and 89 values are produced. The loop writes only index i while reading i + p,
			// which lies ahead, so every average needed later is still intact.
			double dp = v - ema.get (i + p).value;

			if (minY > dp || i == 0) minY = dp;
			if (maxY < dp || i == 0) maxY = dp;

			// The result goes into value with y reset to 0, reusing the average's own points.
			ema.get (i).y = 0;
			ema.get (i).value = dp;
		}

		// remove #p values from the last

		for (i = 0; i < p && !ema.isEmpty (); i ++)
			ema.remove (ema.size () - 1);
	}
}
