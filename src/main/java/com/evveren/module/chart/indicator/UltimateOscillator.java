/*
 * Computes the Ultimate Oscillator from each bar's close-low and high-low over three nested
 * windows, weighted 4 for the shortest, 2 for the middle and 1 for the longest. The constructor
 * sorts the periods so that the backward walk in calculate meets the window starts in order.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class UltimateOscillator extends Indicator {
	public static final IndicatorInfo UO_INFO = new IndicatorInfo(
		"UO",
		"Ultimate Oscillator",
		1, 1,
		null, false, false, false, false, false, true,
		"Short term", "7",
		"Middle term", "14",
		"Long term", "28"
	);
	// Параметры
	private int fast = 0, middle = 0, slow = 0;

	public UltimateOscillator(
		ChartHandler handler, ChartScheme scheme,  
		int fast, int middle, int slow
	) {
		super(handler, scheme, UO_INFO);
		this.fast = fast;
		this.middle = middle;
		this.slow = slow;
		// Three compare-and-swap steps sort the periods ascending. For example, 28, 7, 14 becomes
		// 14, 7, 28 and then 7, 14, 28.
		if (this.fast > this.slow) {
			int temp = this.fast;
			this.fast = this.slow;
			this.slow = temp;
		}
		if (this.middle > this.slow) {
			int temp = this.middle;
			this.middle = this.slow;
			this.slow = temp;
		}
		if (this.fast > this.middle) {
			int temp = this.fast;
			this.fast = this.middle;
			this.middle = temp;
		}
	}
	
	@Override
	public XString getFullName() {
		return info.name.append(" (", fast, ',', middle, ',', slow, ')');
	}
	
	@Override
	public double getMinValue() {
		return 0;
	}
	
	@Override
	public double getMaxValue() {
		return 100;
	}
	
	@Override
	protected void calculate(XArray<IndicatorPoint> array) {
		for (int i = 0; i < stocks.size(); i++) {
			double bpy = 0, trsy = 0;
			double avg = 0;
			for (int j = i; j > i - slow && j >= 0; j--) {
				StockPoint q = stocks.get(j);
				// Давление покупателей: Close - Low, диапазон: High - Low.
				// Веса периодов: 4 для fast, 2 для middle и 1 для slow
				bpy += q.close - q.low;
				trsy += q.high - q.low;
				// The sums grow from i backward. When j reaches a window's first bar, the sums
				// cover exactly that window, and its ratio is added with its weight. If two
				// periods are equal, both checks fire at the same j.
				if (j == i - fast + 1) {
					avg += 4 * bpy / trsy;
				}
				if (j == i - middle + 1) {
					avg += 2 * bpy / trsy;
				}
				if (j == i - slow + 1) {
					avg += 1 * bpy / trsy;
				}
			}
			// Near the start, the loop stops at bar 0 before reaching a window start, so the ratio
			// over all bars so far is used instead. At i = 2 with fast 7, the fast term uses bars
			// 0 to 2.
			if (i < fast - 1) {
				avg += 4 * bpy / trsy;
			}												
			if (i < middle - 1) {
				avg += 2 * bpy / trsy;
			}												
			if (i < slow - 1) {
				avg += 1 * bpy / trsy;
			}												
			// Теперь общая средняя величина усредняется и умножается на 100
			// UO = 100 * ((4*Avg1 + 2*Avg2 + Avg3) / 7)
			double y = avg * (100.0 / (4 + 2 + 1));
			
			StockPoint q = stocks.get(i);
			lines.get(0).add(new IndicatorPoint(this, q.time, y));
		}
	}
}
