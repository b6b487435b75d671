/*
 * Computes three lines from bar data: +DI and -DI as smoothed directional movement divided by
 * smoothed true range, and ADX from their normalised difference. One pass builds raw moves, true
 * ranges and running totals. Later passes turn the totals into trailing averages of up to period
 * bars, then blend each bar's raw value with the previous bar's average using alpha = (period - 1)
 * / period. Placeholder points are created first and the later loops fill in their y values. The
 * axis is fixed at 0 to 1, and the legend shows each line's name with its last value.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.graphics.Legend;
import com.evveren.module.chart.graphics.LegendItem;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class DMI extends Indicator
{
// constants ==============================================================================================================

	public static final IndicatorInfo DMI_INFO = new IndicatorInfo ("DMI", "DMI", 1, 3, new Object[]{"+MDI", "-MDI", "ADX"}, false, false, false, false, false, false, "Period", "12", null, null, null, null);

// attributes =============================================================================================================

	private int period = 0;

// constructors ===========================================================================================================

	public DMI (ChartHandler handler, ChartScheme scheme, int period)
	{
		super (handler, scheme, DMI_INFO);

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
		return 0;
	}

	@Override
	public double getMaxValue ()
	{
		return 1;
	}

	@Override
	public void addSpecialToLegend (Legend legend)
	{
		legend.add (new LegendItem (info.lineNames[0].append (' ', getLastValue (0)), colors.get (0), 0));
		legend.add (new LegendItem (info.lineNames[1].append (' ', getLastValue (1)), colors.get (1), 0));
		legend.add (new LegendItem (info.lineNames[2].append (' ', getLastValue (2)), colors.get (2), 0));
	}

	@Override
	protected void calculate (XArray<IndicatorPoint> value)
	{
		int n = stocks.size ();
		// Period 12 gives alpha = 11/12, so each new raw value weighs 1/12.
		double alpha = (period - 1) / (double) period;

		double[] pdm_sum = new double[n], mdm_sum = new double[n], tr_sum = new double[n];
		double[] pdm = new double[n], mdm = new double[n], tr = new double[n];

		for (int i = 0; i < n; i ++)
		{
			StockPoint stock = stocks.get (i);

			lines.get (0).add (new IndicatorPoint (0, 0, stock.time, 0));
			lines.get (1).add (new IndicatorPoint (0, 0, stock.time, 0));
			lines.get (2).add (new IndicatorPoint (0, 0, stock.time, 0));

			// The first bar is compared with itself, so both moves are 0 and its directional lines
			// come out 0.
			StockPoint pStock = (i > 0 ? stocks.get (i - 1) : stock); // previous stock

			// P/M DM

			double upMove = stock.high - pStock.high, downMove = pStock.low - stock.low;

			// Only the larger of upMove (stored as +DM) and downMove (stored as -DM) is kept. Equal
			// moves, or two negative moves, both count as zero.
			if (upMove > 0 && downMove > 0)
			{
				if (upMove > downMove) downMove = 0;
				else if (upMove < downMove) upMove = 0;
				else upMove = downMove = 0;
			}
			else if (upMove < 0 && downMove < 0)
			{
				upMove = downMove = 0;
			}
			else
			{
				if (upMove < 0) upMove = 0; // must be zero
				if (downMove < 0) downMove = 0; // must be zero
			}

			// TR

			double trueRange = stock.high - stock.low;
			if (trueRange < stock.high - pStock.recentPrice) trueRange = stock.high - pStock.close;
			if (trueRange < pStock.recentPrice - stock.low) trueRange = pStock.close - stock.low;

			pdm[i] = upMove; mdm[i] = downMove; tr[i] = trueRange;

			// Prefix sums let the next loop get any trailing window total by subtracting two
			// entries.
			pdm_sum[i] = pdm[i] + (i > 0 ? pdm_sum[i - 1] : 0);
			mdm_sum[i] = mdm[i] + (i > 0 ? mdm_sum[i - 1] : 0);
			 tr_sum[i] =  tr[i] + (i > 0 ?  tr_sum[i - 1] : 0);
		}

		// initial period

		for (int i = n - 1; i > 0; i --) // backward
		{
			// Running backward means pdm_sum[i - p] is still an untouched prefix total when it is
			// read. Early bars use a shorter window: at i = 5 with period 12, the average covers
			// entries 1 to 5 over p = 5, leaving bar 0 out, and index 0 keeps its own raw value.
			int p = (i < period ? i : period);
			pdm_sum[i] = (pdm_sum[i] - pdm_sum[i - p]) / p;
			mdm_sum[i] = (mdm_sum[i] - mdm_sum[i - p]) / p;
			 tr_sum[i] = ( tr_sum[i] -  tr_sum[i - p]) / p;
		}

		// smooth

		for (int i = n - 1; i > 0; i --) // backward
		{
			// Going backward again keeps pdm_sum[i - 1] as the trailing average rather than an
			// already smoothed value; e.g. an average of 2 and a raw move of 14 with alpha 11/12
			// give 2 * 11/12 + 14/12 = 3.
			pdm_sum[i] = pdm_sum[i - 1] * alpha + pdm[i] * (1 - alpha);
			mdm_sum[i] = mdm_sum[i - 1] * alpha + mdm[i] * (1 - alpha);
			 tr_sum[i] =  tr_sum[i - 1] * alpha +  tr[i] * (1 - alpha);
		}

		// +/- DMI

		for (int i = 0; i < n; i ++)
		{
			// A zero true range gives 0 instead of dividing by zero.
			lines.get (0).get (i).y = (tr_sum[i] != 0 ? pdm_sum[i] / tr_sum[i] : 0);
			lines.get (1).get (i).y = (tr_sum[i] != 0 ? mdm_sum[i] / tr_sum[i] : 0);
		}

		// ADX

		double[] y1 = new double[n], ys = new double[n];
		for (int i = 0; i < n; i ++)
		{
			double p = lines.get (0).get (i).y, m = lines.get (1).get (i).y;

			// Each bar's DX is |+DI - -DI| / (+DI + -DI), or 0 when both are 0; e.g. 0.3 and 0.1
			// give 0.2 / 0.4 = 0.5.
			y1[i] = (p + m != 0 ? Math.abs (p - m) / (p + m) : 0);
			ys[i] = y1[i] + (i > 0 ? ys[i - 1] : 0);
		}

		// initial period

		for (int i = n - 1; i > 0; i --) // backward
		{
			int p = (i < period ? i : period);
			ys[i] = (ys[i] - ys[i - p]) / p;
		}

		// smooth

		for (int i = 1; i < n; i ++)
		{
			// ADX at bar i blends the trailing DX average ending at i - 1 with the current DX; bar
			// 0 keeps the 0 it was created with.
			lines.get (2).get (i).y = ys[i - 1] * alpha + y1[i] * (1 - alpha);
		}
	}
}
