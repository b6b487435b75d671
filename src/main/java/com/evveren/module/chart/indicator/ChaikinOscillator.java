/*
 * Builds one oscillator line from bar data. For each bar it sums a volume-weighted close-location
 * value over the trailing adl bars, smooths that sum with a fast and a slow exponential average,
 * and plots their difference. calculate also records the lowest and highest result, which
 * getMinValue and getMaxValue return as the axis range, so those two are only meaningful after
 * calculate has run.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class ChaikinOscillator extends Indicator
{
// constants ==============================================================================================================

	public static final IndicatorInfo CO_INFO = new IndicatorInfo ("CO", "Chaikin Oscillator", 3, 1, null, false, true, false, false, false, true, "ADL", "20", "Fast", "3", "Slow", "10");

// attributes =============================================================================================================

	private int adl = 0;
	private int fast = 0;
	private int slow = 0;

	private double minY = 0;
	private double maxY = 0;

// constructors ===========================================================================================================

	public ChaikinOscillator (ChartHandler handler, ChartScheme scheme, int adl, int fast, int slow)
	{
		super (handler, scheme, CO_INFO);

		this.adl = adl;
		this.fast = fast;
		this.slow = slow;
	}

	@Override
	public XString getFullName ()
	{
		return info.name.append (" (", adl, ',', fast, ',', slow, ')');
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
		double ve1 = 0, ve2 = 0;
		// Smoothing factors follow 2 / (n + 1): fast 3 gives 0.5 and slow 10 gives about 0.18.
		double alpha1 = 2.0 / (fast + 1), alpha2 = 2.0 / (slow + 1);

		for (int j = 0, start; j < stocks.size (); j ++)
		{
			double v = 0;
			start = (j < adl ? 0 : j - adl + 1); // start position

			for (int i = start; i <= j; i ++)
			{
				StockPoint stock = stocks.get (i);
				// Each bar adds volume times ((price - low) - (high - price)) / (high - low),
				// which runs from -volume to +volume; e.g. high 10, low 8, price 9.5 and volume
				// 100 give 100 * 1 / 2 = 50. A bar with high equal to low adds its full volume,
				// which also avoids dividing by zero.
				v += (stock.high == stock.low ? stock.volume : stock.volume * (stock.recentPrice - stock.low - (stock.high - stock.recentPrice)) / (stock.high - stock.low));
			}

			// The first bar seeds both averages with its raw sum, so the first difference is 0.
			ve1 = (j == 0 ? v : v * alpha1 + ve1 * (1.0 - alpha1)); // Exponential Moving Average
			ve2 = (j == 0 ? v : v * alpha2 + ve2 * (1.0 - alpha2)); // Exponential Moving Average

			v = ve1 - ve2;

			// Testing j == 0 resets the range on each run instead of carrying over values from an
			// earlier calculation.
			if (minY > v || j == 0) minY = v;
			if (maxY < v || j == 0) maxY = v;

			StockPoint stock = stocks.get (j);
			lines.get (0).add (new IndicatorPoint (0, 0, stock.time, v));
		}
	}
}
