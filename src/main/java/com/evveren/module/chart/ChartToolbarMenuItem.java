package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

/**
 * Implements generic chart toolbar item.
 */
class ChartToolbarMenuItem extends XMenuItem {

	// Constants
	private static final double[][] CHECK;

	static {
		// Vertices of the check mark, relative to the icon center.
		CHECK = new double[][] { { +0.0, +0.0 }, { +6.0, -6.0 }, { +0.0, +6.0 }, { -4.0, -4.0 } };
	}

	// Variables
	protected ChartToolbarInfo info = null;
	protected ChartScheme scheme = null;

	/**
	 * Constructs chart toolbar item.
	 * 
	 * @param info item info
	 * @param scheme chart scheme
	 * @param action action
	 * @param listener action listener
	 */
	public ChartToolbarMenuItem(ChartToolbarInfo info, ChartScheme scheme, Object action, XActionListener listener) {
		// The action is "action:value", so one listener can tell the items of a menu apart.
		super(info.label, new XString("%s:%d", action, info.value), listener);
		this.info = info;
		this.scheme = scheme;
	}

	// Drawing
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		// The icon sits in a height-by-height square at the left.
		int x = getHeight();
		int y = getHeight();
		// The color is set here, before drawIcon, so overriding icons are also drawn black when
		// checked and light otherwise.
		graphics.setColor(getChecked() ? XColor.COLOR_BLACK : XColor.COLOR_LIGHT);
		drawIcon(graphics, x, y);
	}

	protected void drawIcon(XGraphics graphics, int x, int y) {
		if (getChecked()) {
			graphics.translate(x / 2, y / 2);
			graphics.fillPolygon(CHECK, 0, CHECK.length);
			graphics.translate(-x / 2, -y / 2);
		}
	}

}
