package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class Williams extends Indicator {
	public static final IndicatorInfo W_INFO = new IndicatorInfo(
		"W", "Williams %R", 1,
		1, new Object[] {"%R"},
		false, false, false, false, false, true,
		"Period", "10",
		null, null, null, null
	);
	// Параметры 
	private int period = 0;
	
	public Williams(ChartHandler handler, ChartScheme scheme, int period) {
		super(handler, scheme, W_INFO);
		this.period = period;
	}
	
	@Override
	public XString getFullName() {
		return info.name.append(" (", period, ')');
	}
	
	@Override
	public double getMinValue() {
		return -100;
	}
	
	@Override
	public double getMaxValue() {
		return 0;
	}
	
	@Override
	protected void calculate(XArray<IndicatorPoint> array) {
		// Williams %R - в точности противоположный "Fast Stochastic" или "Stochastic K%",
		// поэтому инвертируем результаты после FastStochastic.
		FastStochastic.calculate(stocks, this, lines.get(0), period);
		for (int i = 0; i < lines.get(0).size(); i++) {
			IndicatorPoint p = lines.get(0).get(i);
			p.value = -p.value;
			// y is recomputed from the negated value so the drawn position matches the new sign.
			// For example, a stochastic value of 30 becomes -30 here.
			p.y = getValueY(p.value);
		}
	}
}
