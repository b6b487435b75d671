/*
 * Tree node for the sector view that carries an id, an optional quote and a colour factor. A
 * branch's factor is the mean of its children's, computed bottom-up by calculate, while a leaf
 * uses the factor passed to its constructor. Drawing chooses per node: branches draw a frame and
 * title tab only at the level the view is showing, and leaves fill with a colour from their factor
 * and print their label.
 */
package com.evveren.module.radar.sector;

import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.evveren.module.radar.RadarScheme;
import com.fendafen.component.XSector;
import com.fendafen.component.XSectorNode;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class SectorViewNode extends XSectorNode {

	/**
	 * Read once when the class loads, so changing the property later has no effect.
	 */
	private static final boolean FIT_NODE_TEXT = Properties.getBoolean("FIT_RADAR_SYMBOLS", false);

	public XString id = null;
	public Quote quote = null;
	private double factor = 0;

	private RadarScheme scheme = null;

	public SectorViewNode(RadarScheme scheme, Object object, XString id) {
		super(object);

		this.scheme = scheme;
		this.id = id;
	}

	public SectorViewNode(RadarScheme scheme, Object object, XString id, double weight, double factor) {
		super(object, weight, factor);

		this.scheme = scheme;
		this.id = id;
	}

	public void calculate() {
		if (this.isLeaf())
			return;

		// Each child's factor is divided by the count as it is added: children at 1.0 and 3.0 give
		// 0.5 + 1.5 = 2.0. An exception stops the loop and keeps the partial sum.
		factor = 0;
		try {
			for (int i = 0; i < this.size(false); i++) {
				SectorViewNode node = (SectorViewNode) get(i);
				node.calculate();
				this.factor += node.getFactor()/this.size(false);
			}
		} catch (Exception ignored) {
		}
	}

	public double getFactor() {
		// setFactor writes only the branch field, so on a leaf it is never read back here.
		return (this.isLeaf() ? super.getFactor() : this.factor);
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	protected void draw(XSector component, XGraphics g) {
		try {
			if (this.isLeaf())
				drawLeaf(component, g);
			else
				drawBranch(component, g);
		} catch (Exception ignored) { }
	}

	private void drawBranch(XSector component, XGraphics g) {
		SectorViewNode node = (SectorViewNode) component.getDisplay();
		// Draws when this node is a direct child of the displayed node, or is the displayed node
		// itself and its first child is a leaf.
		if (node != this.getParent() && (node != this || !(size(false) > 0 && get(0).isLeaf())))
			return;

		XFont font = XFont.bold(scheme.moduleFontSize);
		int x = this.getX();
		int y = this.getY();
		int w = this.getWidth();
		int h = this.getHeight();

		g.setColor(scheme.background.derive(0.4, true));
		g.drawRect(x, y, w, h);

		XString title = this.getText();
		if (title == null) return;

		g.setFont(font);
		int width = font.getWidth(title, g);
		g.setColor(scheme.sectorBackground);
		// The title tab is the text width plus 4 by the font height plus 3, with the text 2 pixels
		// in from the left.
		g.fillRect(x, y, width + 4, font.getHeight() + 3);
		g.setColor(scheme.background.derive(0.4, true));
		g.drawRect(x, y, width + 4, font.getHeight() + 3);
		g.setColor(scheme.sectorTextColor);

		g.drawText(title, x + 2, y + font.getHeight());
	}

	private void drawLeaf(XSector component, XGraphics g) {
		if (!FIT_NODE_TEXT) {
			// By default the leaf is painted into a bitmap of its own size at the origin and then
			// copied, so nothing drawn can land outside its rectangle.
			XBitmap bmp = new XBitmap(getWidth(), getHeight(), null, null);
			drawLeaf(component, bmp.getGraphics(), 0, 0);
			g.drawBitmap(bmp, getX(), getY(), getWidth(), getHeight());
		} else {
			drawLeaf(component, g, getX(), getY());
		}
	}

	private void drawLeaf(XSector component, XGraphics g, int x, int y) {
		XFont font = XFont.bold(scheme.moduleFontSize);
		int w = getWidth();
		int h = getHeight();

		// Painted black first, so a translucent sector colour shows over black instead of over
		// earlier pixels.
		g.setColor(XColor.COLOR_BLACK);
		g.fillRect(x, y, w, h);

		g.setColor(scheme.getSectorColor(getFactor()));
		g.fillRect(x, y, w, h);
		g.setColor(scheme.background.derive(0.1, true));
		g.drawRect(x, y, w, h);

		XString title = this.getText();
		// Nodes narrower than 6 or shorter than 2 pixels get colour and frame but no label.
		if (title == null || w < 6 || h < 2) return;

		g.setFont(font);
		g.setColor(scheme.symbolColor);
		g.drawTextSized(title, x + 4, y + font.getHeight(), w - 4, font.getHeight(), FIT_NODE_TEXT ? 2 : 10);
	}

}
