/*
 * Overlays volume on the price panel. It reuses Volume's points and shrinks their y to the share
 * part. It draws bars through chart.drawStockVolume with part and an opacity of 1 - alpha, and
 * registers no axis of its own. The volume figure moves from the title to the tip text.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.collection.XArray;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

// Визуальное Vol On Price
public class VolumeOnPrice extends Volume {
	public static final IndicatorInfo VOP_INFO = new IndicatorInfo(
		"VOP", "Volume on Price", 3,
		1, null,
		true, false, false, false, false, true,
		"Part", "0.4",
		"Transparency", "0.5",
		null,
		null
	);
	// Параметры 
	private double part = 0, alpha = 0;
	
	public VolumeOnPrice(ChartHandler handler, ChartScheme scheme, double part, double alpha) {
		super(handler, scheme, VOP_INFO);
		this.part = part;
		this.alpha = alpha;
	}
	
	@Override
	public XString getFullName() {
		return info.name.append(" (", part, ',', alpha, ')');
	}
	
	@Override
	public XString getTitleValue(IndicatorPoint point) {
		return null;
	}
	
	@Override
	public XString getTipValue(IndicatorPoint point) {
		// Gives the tip Volume's comma-grouped figure, since the title here returns null.
		return super.getTitleValue(point);
	}
	
	@Override
	public void addToAxis(Axis axis) {
		// Это наложение, поэтому отдельная ось не нужна
	}
	
	@Override
	protected void calculate(XArray<IndicatorPoint> array) {
		super.calculate(array);
		// Не по максимуму (не по всей панели), а по определенной доли PART
		for (int i = 0; i < lines.get(0).size(); i++)
			lines.get(0).get(i).y *= part;
	}
	
	@Override
	protected void draw(XGraphics g, Chart chart) {
		// Это наложение, ось пропускается
		chart.drawStockVolume(g, part, 1.0 - alpha);
	}
}
