package com.evveren.module.radar.sector;

import com.evveren.module.radar.RadarScheme;
import com.fendafen.component.XSectorNode;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

/**
 * The <code>GridViewItem</code> class represents a section in the <code>GridView</code>
 * sector panel.  A <code>GridViewItem</code> represents an underlying XSectorNode and
 * will display the node's title and percent change.  The colors of the <code>GridViewItem</code> 
 * are defined by the RadarScheme.
 * 
 * @see XSectorNode
 * @see RadarScheme
 */
class GridViewItem extends XSpacer {
	
	/** The XSectorNode this component represents. */
	public XSectorNode sector = null;
	
	private RadarScheme scheme = null;
	
	/**
	 * Create and initialize a new <code>GridViewItem</code> with the specified interface styling and data.
	 * @param s The interface styling used to style this <code>GridViewItem</code>.
	 * @param n The XSectorNode this component will represent.
	 */
	public GridViewItem(RadarScheme s, XSectorNode n) {
		super(16, 16);
		
		scheme = s;
		sector = n;
	}
	
	/**
	 * @see XSpacer#draw(XGraphics)
	 */
	@Override protected void draw(XGraphics g) {
		super.draw(g);
		
		int x = 0;
		// Centres the text baseline vertically. For example, a height of 16 and a font size of 12
		// give a baseline of 14.
		int y = (getHeight() + getFont().getSize()) / 2;
		int w = getWidth();
		int h = getHeight();
		
		g.setColor(scheme.background.derive(0.1, true));
		// Draws the separator line 4 pixels below the baseline.
		g.drawLine(0, y + 4, w, y + 4);
		
		g.setFont(getFont());
		
		g.setColor(scheme.sectorTextColor);
		g.drawText(sector.getText(), x, y);
		
		// The factor is a fraction, so it is scaled by 100 before the percent sign is appended.
		XString text = XNumber.format(sector.getFactor() * 100, ',', 2, 2).append('%');
		int textw = g.getFont().getWidth(text, g);
		
		g.setColor(scheme.background);
		// Clears the area behind the percent text, so it covers the name where the two overlap.
		// This must come after the name is drawn.
		g.fillRect(w - textw, y - getFont().getSize(), textw, getFont().getSize() + 3);
		
		g.setColor(sector.getFactor() < 0 ? scheme.downChangeColor : scheme.upChangeColor);
		// When the text is wider than the item, it starts at 0 instead of a negative x.
		g.drawText(
			text, 
			w > textw ? w - textw : 0, 
			y 
		);
	}
}
