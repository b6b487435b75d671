/*
 * Exponential moving average with factor 2 / (period + 1). The instance calculate picks one of two
 * static versions: one smooths bar prices and maps them to y through the stock data, and the other
 * smooths an existing line's y and value side by side. Both clear the output list first and emit
 * one point per input, seeded with the first input so that the first output equals it.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockData;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class ExpMovingAverage extends Indicator
{
// constants ==============================================================================================================

	public static final IndicatorInfo EMA_INFO = new IndicatorInfo ("EMA", "Exp Moving Average", 1, 1, null, true, true, false, false, true, true, "Period", "10", null, null, null, null);

// attributes =============================================================================================================

	private int period = 10;

// constructors ===========================================================================================================

	public ExpMovingAverage (ChartHandler handler, ChartScheme scheme, int period)
	{
		super (handler, scheme, EMA_INFO);

		this.period = period;
	}

	@Override
	public XString getFullName ()
	{
		return info.name.append (" (", period, ')');
	}

	@Override
	protected void calculate (XArray<IndicatorPoint> value)
	{
		if (value == null) calculate (stocks, lines.get (0), period);
		else calculate (stocks, value, lines.get (0), period);
	}

	public static void calculate (StockData stocks, XArray<IndicatorPoint> ema, int period)
	{
		ema.clear ();

		// Seeding with the first price makes the first result equal that price. Period 10 gives
		// alpha 2/11, so prices 10 then 21 yield 10 and then 21 * 2/11 + 10 * 9/11 = 12.
		double eme_value = (stocks.isEmpty () ? 0 : stocks.get (0).recentPrice);
		double alpha = 2.0 / (period + 1);

		for (int j = 0; j < stocks.size (); j ++)
		{
			StockPoint stock = stocks.get (j);
			double ema_value = stock.recentPrice * alpha + eme_value * (1.0 - alpha);

			eme_value = ema_value;

			ema.add (new IndicatorPoint (stock.t, stocks.getPriceY (ema_value), stock.time, ema_value));
		}
	}

	public static void calculate (StockData data, XArray<IndicatorPoint> values, XArray<IndicatorPoint> ema, int period)
	{
		ema.clear ();

		double eme_value_y = (values.isEmpty () ? 0 : values.get (0).y);
		double eme_value_value = (values.isEmpty () ? 0 : values.get (0).value);
		double alpha = 2.0 / (period + 1);

		for (int j = 0; j < values.size (); j ++)
		{
			IndicatorPoint value = values.get (j);

			// y and value are smoothed separately rather than y being recomputed from value, so
			// the output stays on whatever scale the input line used; x and time are copied
			// across.
			double ema_value_y = value.y * alpha + eme_value_y * (1.0 - alpha);
			double ema_value_value = value.value * alpha + eme_value_value * (1.0 - alpha);

			eme_value_y = ema_value_y;
			eme_value_value = ema_value_value;

			ema.add (new IndicatorPoint (value.x, ema_value_y, value.time, ema_value_value));
		}
	}
}
