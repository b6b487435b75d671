/*
 * Menu item for one edit mode, checked when scheme.editMode equals its info value and drawn with
 * that mode's ChartToolbar icon.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

class EditMenuItem extends ChartToolbarMenuItem {

	// Constructs
	public EditMenuItem(ChartToolbarInfo info, ChartScheme scheme, Object action, XActionListener listener) {
		super(info, scheme, action, listener);
	}

	// Operations
	public boolean getChecked() {
		return (scheme.editMode == info.value);
	}

	// Drawing
	protected void drawIcon(XGraphics graphics, int x, int y) {
		EditMenuItem.drawIcon(info.value, graphics, x, y);
	}

	/**
	 * Static so ChartToolbarMenu can draw an edit-mode icon without an item instance.
	 */
	protected static void drawIcon(int editMode, XGraphics graphics, int x, int y) {
		ChartToolbar.drawEditMode(graphics, editMode, x, y);
	}

}
