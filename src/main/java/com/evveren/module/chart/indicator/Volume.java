/*
 * Shows traded volume in its own panel. calculate stores one point per bar, with the raw volume as
 * value and getValueY of that volume as y. Drawing is delegated to chart.drawStockVolume, and the
 * scale runs from 0 to stocks.volumeMax. The protected constructor lets subclasses such as
 * VolumeOnPrice supply their own IndicatorInfo and reuse these points.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.collection.XArray;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class Volume extends Indicator {
	public static final IndicatorInfo V_INFO = new IndicatorInfo(
		"V", "Volume", 3,
		1, null,
		false, false, false, true, false, true,
		null, null, null, null, null, null
	);
	
	public Volume(ChartHandler handler, ChartScheme scheme) {
		this(handler, scheme, V_INFO);
	}
	
	protected Volume(ChartHandler handler, ChartScheme scheme, IndicatorInfo info) {
		super(handler, scheme, info);
	}
	
	@Override
	public XString getLegendName() {
		XString result = getFullName();
		// Today's volume from stocks.quote is appended only while the indicator is visible.
		return isVisible ? result.append(" Today: ", 
			XNumber.format(stocks.quote.volume, ',')) : result;
	}
	
	@Override
	public double getMinValue() {
		return 0;
	}
	
	@Override
	public double getMaxValue() {
		return stocks.volumeMax;
	}
	
	@Override
	public XString getTitleValue(IndicatorPoint point) {
		return XNumber.format(point.value, ',', 0, 0);
	}
	
	@Override
	protected void calculate(XArray<IndicatorPoint> array) {
		for (int i = 0; i < stocks.size(); i++) {
			StockPoint q = stocks.get(i);
			lines.get(0).add(new IndicatorPoint(q.t, getValueY(q.volume), q.time, q.volume));
		}
	}
	
	@Override
	protected void draw(XGraphics g, Chart chart) {
		chart.drawStockVolume(g);
	}
}
