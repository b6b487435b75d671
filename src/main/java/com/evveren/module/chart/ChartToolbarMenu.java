/*
 * Toolbar drop-down button that paints a faint gradient background and an icon chosen by its type
 * code, using colors from the chart scheme. The label is padded with leading spaces so the icon
 * drawn at the left does not cover it. Compact mode swaps the label for blank spaces and moves the
 * text into the hover hint.
 */
package com.evveren.module.chart;

import com.fendafen.component.XMenu;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

/**
 * Implements generic chart toolbar menu button.
 */
class ChartToolbarMenu extends XMenu {

	// Variables
	public boolean isCompact = false;
	/**
	 * Unpadded label, kept so setCompact can restore it or use it as the hint.
	 */
	private XString text = null;
	private int type = 0;
	private ChartScheme scheme = null;

	/**
	 * Constructs chart toolbar menu button.
	 * 
	 * @param type type
	 * @param scheme chart scheme
	 * @param text label
	 */
	public ChartToolbarMenu(int type, ChartScheme scheme, Object text) {
		super("    " + text);
		this.text = XString.get(text);
		this.type = type;
		this.scheme = scheme;
		setFont(XFont.bold(14));
	}

	// Operations
	public void setCompact(boolean isCompact) {
		this.isCompact = isCompact;
		setText(this.isCompact ? "   " : ("    " + text));
		setHint(this.isCompact ? text : null);
	}

	// Drawing
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		// The icon box is the whole width when compact, otherwise a square as wide as the button
		// is high at the left edge; icons are centred in it.
		int x = isCompact ? getWidth() : getHeight();
		int y = getHeight();
		graphics.setAlpha(0.2);
		graphics.setGradient(scheme.background.border(), scheme.background, 0.0, 0.0, 64.0, 0.0);
		// The compact fill leaves one pixel clear at each side.
		if (isCompact)
			graphics.fillRect(1.0, 0.0, x - 2, y);
		else
			graphics.fillRect(0.0, 0.0, getWidth(), y);
		graphics.setAlpha(1.0);
		graphics.setColor(scheme.background.border());
		// Each icon translates to the box centre and back, so later drawing keeps the original
		// origin. Types 4 and 5 overlay faded lines on the line-type-1 icon, and unlisted types
		// draw only the background.
		switch (type) {
			case 1:
				graphics.translate(x / 2, y / 2);
				graphics.drawOval(-7.0, -7.0, 14.0, 14.0);
				graphics.drawLine(0.0, 1.0, 5.0, -5.0);
				graphics.drawLine(0.0, 1.0, -4.0, -2.0);
				graphics.translate(-x / 2, -y / 2);
				break;
			case 2:
				LineMenuItem.drawIcon(scheme.chartType, graphics, x, y);
				break;
			case 4:
				LineMenuItem.drawIcon(1, graphics, x, y);
				graphics.translate(x / 2, y / 2);
				graphics.setAlpha(0.6);
				graphics.drawLine(-7.0, 5.0, 0.0, 4.0);
				graphics.drawLine(0.0, 4.0, 7.0, -2.0);
				graphics.setAlpha(1.0);
				graphics.translate(-x / 2, -y / 2);
				break;
			case 5:
				LineMenuItem.drawIcon(1, graphics, x, y);
				graphics.translate(x / 2, y / 2);
				graphics.setAlpha(0.6);
				graphics.drawLine(-7.0, 2.0, 7.0, -2.0);
				graphics.setAlpha(1.0);
				graphics.translate(-x / 2, -y / 2);
				break;
			case 6:
				graphics.translate(x / 2, y / 2);
				graphics.drawLine(-6.0, +6.0, -6.0, +4.0);
				graphics.drawLine(-4.0, +6.0, -4.0, +4.0);
				graphics.drawLine(-2.0, +6.0, -2.0, +3.0);
				graphics.drawLine(+0.0, +6.0, +0.0, +2.0);
				graphics.drawLine(+2.0, +6.0, +2.0, +0.0);
				graphics.drawLine(+4.0, +6.0, +4.0, -2.0);
				graphics.drawLine(+6.0, +6.0, +6.0, -5.0);
				graphics.translate(-x / 2, -y / 2);
				break;
			case 7:
				EditMenuItem.drawIcon(1, graphics, x, y);
				break;
			case 8:
				ChartToolbar.drawGrid(graphics, true, x, y);
				break;
		}
	}

}
