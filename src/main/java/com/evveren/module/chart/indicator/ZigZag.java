package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class ZigZag extends Indicator {
	public static final IndicatorInfo ZZ_INFO = new IndicatorInfo(
		"ZZ", "Zig Zag", 1,
		1, null,
		true, true, false, false, true, true,
		"Border", "0.1",
		null, null, null, null
	);
	// Параметры
	private double border = 0;

	public ZigZag(ChartHandler handler, ChartScheme scheme, double border) {
		super(handler, scheme, ZZ_INFO);
		this.border = border;
	}
	
	@Override
	public XString getFullName() {
		return info.name.append(" (", border, ')');
	}
	
	@Override
	protected void calculate(XArray<IndicatorPoint> array) {
		// Нужно 2 точки хотя бы 
		int size = array != null ? array.size() : stocks.size();
		// Both branches read points 0 and 1, so fewer than two produce no line.
		if (size < 2)
			return;
		// With array, the zigzag follows another indicator's values and its range comes from array
		// itself. Otherwise it uses recentPrice and the stock price range.
		if (array != null) {
			// The first two points are always kept as the starting pivots, whatever the border.
			lines.get(0).add(new IndicatorPoint(main, array.get(0).time, array.get(0).value));
			lines.get(0).add(new IndicatorPoint(main, array.get(1).time, array.get(1).value));
			double min = 0, max = 0;
			for (int i = 0; i < array.size(); i++) {
				double y = array.get(i).value;
				if (min > y || i == 0) 
					min = y;
				if (max < y || i == 0) 
					max = y;
			}
			// The reversal threshold is a fraction of the full range. For example, border 0.1 over
			// 50..150 gives b = 10. With b = 0, any opposite move reverses.
			double b = border * (max - min);
			// Сразу не понятно, в какую мы идем сторону, вверх или вниз.
			// Восходящая true, нисходящая false
			boolean trend = array.get(0).value < array.get(1).value;
			for (int i = 2; i < array.size(); i++) {
				IndicatorPoint in = array.get(i);
				// last is the current pivot. While the trend continues, it is moved in place
				// rather than added.
				IndicatorPoint last = lines.get(0).get(lines.get(0).size() - 1);
				// A reversal needs a move of at least b from the last pivot, not from the previous
				// point.
				if (!trend && in.value >= last.value + b) {
					// Восходящий
					lines.get(0).add(new IndicatorPoint(main, in.time, in.value));
					trend = true;
				}
				else if (trend && in.value <= last.value - b) {
					// Нисходящий
					lines.get(0).add(new IndicatorPoint(main, in.time, in.value));
					trend = false;
				}
				else if (trend && last.value < in.value) {
					// Находясь в восходящем тренде, не добавляем новую точку,
					// а заменяем ею старую
					last.set(main, in.time, in.value);
				}
				else if (!trend && last.value > in.value) {
					// Находясь в нисходящем тренде, не добавляем новую точку,
					// а заменяем ею старую
					last.set(main, in.time, in.value);
				}
			}
			// This closes the line at the final input point when the last pivot is not already
			// there.
			if (lines.get(0).get(lines.get(0).size() - 1).time != array.get(size - 1).time) {
				// По таймфрейму дата последнего пика может не совпадать с 
				// последней датой исходного массива
				lines.get(0).add(new IndicatorPoint(main, 
					array.get(size - 1).time, array.get(size - 1).value));
			}
			// Returns so the stock-based branch below does not also run.
			return;
		}
		lines.get(0).add(new IndicatorPoint(stocks, 
			stocks.get(0).time, stocks.get(0).recentPrice));
		lines.get(0).add(new IndicatorPoint(stocks, 
			stocks.get(1).time, stocks.get(1).recentPrice));
		// This branch repeats the same rules over recentPrice, with b taken from priceMax -
		// priceMin.
		double b = border * (stocks.priceMax - stocks.priceMin);
		// Сразу не понятно, в какую мы идем сторону, вверх или вниз.
		// Восходящая true, нисходящая false
		boolean trend = stocks.get(0).recentPrice < stocks.get(1).recentPrice;
		for (int i = 2; i < stocks.size(); i++) {
			StockPoint in = stocks.get(i);
			IndicatorPoint last = lines.get(0).get(lines.get(0).size() - 1);
			if (!trend && in.recentPrice >= last.value + b) {
				// Восходящий
				lines.get(0).add(new IndicatorPoint(stocks, in.time, in.recentPrice));
				trend = true;
			}
			else if (trend && in.recentPrice <= last.value - b) {
				// Нисходящий
				lines.get(0).add(new IndicatorPoint(stocks, in.time, in.recentPrice));
				trend = false;
			}
			else if (trend && last.value < in.recentPrice) {
				// Находясь в восходящем тренде, не добавляем новую точку,
				// а заменяем ею старую
				last.set(stocks, in.time, in.recentPrice);
			}
			else if (!trend && last.value > in.recentPrice) {
				// Находясь в нисходящем тренде, не добавляем новую точку,
				// а заменяем ею старую
				last.set(stocks, in.time, in.recentPrice);
			}
		}
		StockPoint last = stocks.get(stocks.size() - 1);
		if (lines.get(0).get(lines.get(0).size() - 1).time != last.time) {
			// По таймфрейму дата последнего пика может не совпадать с 
			// последней датой исходного массива
			lines.get(0).add(new IndicatorPoint(stocks, 
				last.time, last.recentPrice));
		}
	}
}
