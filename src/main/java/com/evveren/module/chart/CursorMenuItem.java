/*
 * Menu item for one cursor type, checked when the scheme's crossType equals its info value; it
 * always draws that type's cursor icon in place of the base check mark.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

class CursorMenuItem extends ChartToolbarMenuItem {

	// Constructs
	public CursorMenuItem(ChartToolbarInfo info, ChartScheme scheme, Object action, XActionListener listener) {
		super(info, scheme, action, listener);
	}

	// Operations
	public boolean getChecked() {
		return (scheme.crossType == info.value);
	}

	// Drawing
	protected void drawIcon(XGraphics graphics, int x, int y) {
		ChartToolbar.drawCursor(graphics, info.value, x, y);
	}

}
