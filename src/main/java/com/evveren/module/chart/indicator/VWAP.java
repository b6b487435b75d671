/*
 * Computes a cumulative volume-weighted average of the typical price from the first bar on, one
 * point per bar, and ignores the array argument.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;

public class VWAP extends Indicator {
	public static final IndicatorInfo VWAP_INFO = new IndicatorInfo(
		"VWAP", "VWAP", 1,
		1, null,
		true, true, false, false, false, true,
		null, null, null, null, null, null
	);

	public VWAP(ChartHandler handler, ChartScheme scheme) {
		super(handler, scheme, VWAP_INFO);
	}
	
	@Override
	protected void calculate(XArray<IndicatorPoint> array) {
		double cm = 0;
		double v = 0;
		for (int i = 0; i < stocks.size(); i++) {
			StockPoint q = stocks.get(i);
			cm += ((double)q.volume) * q.typical;
			v += ((double)q.volume);
			// Falls back to the typical price while total volume is 0. For example, bars with
			// volume 100 at 10 and then 300 at 14 give (1000+4200)/400 = 13.
			lines.get(0).add(new IndicatorPoint(stocks, q.time, v > 0 ? cm / v : q.typical));
		}
	}
}
