/*
 * Paints one line of advancer, decliner and unchanged counts from SectorData, each in its scheme
 * colour.
 */
package com.evveren.module.topActive;

import com.evveren.module.radar.sector.SectorData;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

public class VitalSummary extends XSpacer
{
	private TopActiveScheme scheme = null;
	private SectorData data = null;
	
	public VitalSummary(TopActiveScheme scheme, SectorData data)
	{
		super(-2, 0);
		this.scheme = scheme;
		this.data = data;
	}
	
	@Override
	protected void draw(XGraphics g)
	{
		super.draw(g);
		
		int x = 4;
		// Baseline sits one font size plus 4 pixels down.
		int h = getFont().getSize() + 4;
		int w = getWidth();
		int hh = getHeight();
		
		g.setFont(getFont());
		// Each label advances x by its drawn width plus an 8-pixel gap.
		x += drawText(g, "ADVANCERS " + data.advancedCount, x, h, scheme.upChangeColor) + 8;
		x += drawText(g, "DECLINERS " + data.declinedCount, x, h, scheme.downChangeColor) + 8;
		x += drawText(g, "UNCHANGED " + data.unchangedCount, x, h, scheme.noChangeColor) + 16;
	}
	
	/**
	 * Returns the measured text width so the caller can place the next label.
	 */
	private int drawText(XGraphics g, Object s, int x, int y, XColor c)
	{
		g.setColor(c);
		g.drawText(s, x, y);
		return g.getFont().getWidth(s, g);
	}
	
	
}
