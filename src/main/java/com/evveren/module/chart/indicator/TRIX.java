package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class TRIX extends Indicator {
	public static final IndicatorInfo TRIX_INFO = new IndicatorInfo(
		"TRIX", "TRIX", 1,
		1, null,
		false, true, false, false, true, false,
		"EMA Period",
		"15",
		"Change Period",
		"1",
		null, null
	);
	// Параметры
	private int ema = 0, period = 0;
	// Рассчитанные значения
	private double minY = 0, maxY = 0;
	
	public TRIX(ChartHandler handler, ChartScheme scheme, int ema, int period) {
		super(handler, scheme, TRIX_INFO);
		this.ema = ema;
		this.period = period;
	}

	@Override
	public XString getFullName() {
		return info.name.append(" (", ema, ',', period, ')');
	}

	@Override
	public double getMinValue() {
		return minY;
	}

	@Override
	public double getMaxValue() {
		return maxY;
	}
	
	@Override
	protected void calculate(XArray<IndicatorPoint> array) {
		XArray<IndicatorPoint> smoothed = new XArray<IndicatorPoint>();
		if (array != null)
			ExpMovingAverage.calculate(stocks, array, smoothed, ema);
		else
			ExpMovingAverage.calculate(stocks, smoothed, ema);
		ExpMovingAverage.calculate(stocks, smoothed, lines.get(0), ema);
		ExpMovingAverage.calculate(stocks, lines.get(0), smoothed, ema);
		lines.get(0).clear();
		for (int i = 0; i < smoothed.size(); i++) {
			IndicatorPoint ip = smoothed.get(i);
			// The first period points compare against point 0, so the first value is always 0.
			// With period 1, smoothed values 100 then 102 give (102-100)/100 = 0.02, which is a
			// fraction, not a percent.
			IndicatorPoint past = smoothed.get(i < period ? 0 : i - period);
			double value = past.value != 0 ? (ip.value - past.value) / past.value : 0;
			lines.get(0).add(new IndicatorPoint(ip.x, 0, ip.time, value));
			if (minY > value || i == 0) 
				minY = value;
			if (maxY < value || i == 0) 
				maxY = value;
		}
	}
}
