/*
 * Tooltip for the hovered overview tile, showing its share of the strip's total size and its
 * factor as percentages, coloured by the factor's sign.
 */
package com.evveren.module.radar.sector;

import com.evveren.module.radar.RadarScheme;
import com.fendafen.component.XTooltip;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;

public class SectorOverviewTip extends XTooltip {
	private RadarScheme scheme = null;
	private SectorOverview view = null;
	private SectorOverviewNode node = null;

	public SectorOverviewTip(RadarScheme scheme, SectorOverview view) {
		this.scheme = scheme;
		this.view = view;
		setFont(XFont.bold(14));
		setSize(80, getFont().getHeight() + 2);
	}

	@Override
	protected void updateTooltip() {
		node = (SectorOverviewNode)view.getActive();
	}

	@Override
	protected void draw(XGraphics g) {
		// Nothing is drawn without a hovered tile or with a zero total, which keeps the share from
		// dividing by zero; a tile of weight 25 out of 200 shows 12.5%.
		if(node == null || view.totalSize <= 0.0)
			return;

		g.setColor(scheme.tipBackground);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor((node.getFactor() < 0) ? scheme.downChangeColor : scheme.upChangeColor);
		g.drawText(
			XNumber.format(node.getWeight() / view.totalSize * 100.0, ',', 0, 1).append("% ",
			XNumber.format(node.getFactor() * 100.0, ',', 0, 1), '%'),
			2, (getHeight() + getFont().getHeight()) / 2 - 1);
	}
}
