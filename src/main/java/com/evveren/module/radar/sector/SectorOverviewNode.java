/*
 * Draws one sector tile of an overview strip, holding the sector id for click handling and an
 * active flag set by SectorOverview.loadData.
 */
package com.evveren.module.radar.sector;

import com.evveren.module.radar.RadarScheme;
import com.fendafen.component.XSector;
import com.fendafen.component.XSectorNode;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class SectorOverviewNode extends XSectorNode {
	public XString id = null;
	public boolean isActive = false;

	private RadarScheme scheme = null;

	public SectorOverviewNode(RadarScheme scheme, Object text, XString id) {
		super(text);
		this.scheme = scheme;
		this.id = id;
	}

	public SectorOverviewNode(RadarScheme scheme, Object text, XString id, double s, double f) {
		super(text, s, f);
		this.scheme = scheme;
		this.id = id;
	}

	@Override
	protected void draw(XSector sector, XGraphics g) {
		// Only leaf tiles are painted; the font size is capped at 24.
		if(!isLeaf()) return;
		XFont font = XFont.bold((scheme.moduleFontSize < 24) ? scheme.moduleFontSize : 24);

		int x = getX();
		int y = getY();
		int width = getWidth();
		int height = getHeight();

		g.setColor(scheme.background);
		g.fillRect(x, y, width, height - 1);
		g.setColor(scheme.background.derive(0.40, true));
		g.drawRect(x, y, width, height - 1);

		// The active tile gets a second, inner border one pixel in.
		if(isActive) {
			g.setColor(scheme.background.border());
			g.drawRect(x + 1, y + 1, width - 2, height - 3);
		}

		XString text = (XString)getText();
		if(text == null) return;

		g.setFont(font);
		g.setColor(scheme.symbolColor);

		// A name that fits within the width minus the 4-pixel inset is drawn on one vertically
		// centred line; longer names go to drawTextLines.
		if(g.getFont().getWidth(text, g) < width - 4)
			g.drawText(text, x + 4, y + (height + font.getHeight()) / 2 - 1);
		else g.drawTextLines(text, x + 4, x + 4, y - 1, x + width, font.getHeight(), false);
	}
}
