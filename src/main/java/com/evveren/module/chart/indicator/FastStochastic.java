package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockData;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.graphics.Legend;
import com.evveren.module.chart.graphics.LegendItem;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class FastStochastic extends Indicator
{
// constants ==============================================================================================================

	public static final IndicatorInfo FAS_INFO = new IndicatorInfo ("FAS", "Fast Stochastic", 1, 2, new Object[]{"%K", "%D"}, false, false, false, true, false, false, "Fast %K", "10", "Slow %D", "10", null, null);

// attributes =============================================================================================================

	private int fast = 0;
	private int slow = 0;

// constructors ===========================================================================================================

	public FastStochastic (ChartHandler handler, ChartScheme scheme, int fast, int slow)
	{
		super (handler, scheme, FAS_INFO);

		this.fast = fast;
		this.slow = slow;
	}

	@Override
	public XString getFullName ()
	{
		return info.name.append (" (", fast, ',', slow, ')');
	}

	@Override
	public double getMinValue ()
	{
		return 0;
	}

	@Override
	public double getMaxValue ()
	{
		return 100;
	}

	@Override
	public void addSpecialToLegend (Legend legend)
	{
		// Legend entries show each line's period together with its last value.
		legend.add (new LegendItem ("Fast %K " + fast + ' ' + getLastValue (0), colors.get (0), 0));
		legend.add (new LegendItem ("Slow %D " + slow + ' ' + getLastValue (1), colors.get (1), 0));
	}

	@Override
	protected void calculate (XArray<IndicatorPoint> value)
	{
		// fast %K

		calculate (stocks, this, lines.get (0), fast);

		// slow %D

		MovingAverage.calculate (stocks, lines.get (0), lines.get (1), slow);
	}

	public static void calculate (StockData stocks, Indicator indicator, XArray<IndicatorPoint> value, int period)
	{
		for (int j = 0, start; j < stocks.size (); j ++)
		{
			double H, L;
			// Early bars use a shorter window that starts at bar 0.
			start = (j < period ? 0 : j - period + 1); // start position

			H = 0; L = 0;
			for (int i = start; i <= j; i ++)
			{
				StockPoint stock = stocks.get (i);

				if (H < stock.high) H = stock.high;
				// L starts at 0 and a value of 0 or less counts as unset, so the first bar's low
				// is taken.
				if (L > stock.low || L <= 0) L = stock.low;
			}

			// E.g. high 12, low 8 and close 11 give 100 * 3 / 4 = 75; a flat window, with H equal
			// to L, gives 0.
			double percentK = (H > L ? (double) 100 * (stocks.get (j).close - L) / (H - L) : 0);
			value.add (new IndicatorPoint (indicator, stocks.get (j).time, percentK));
		}
	}
}
