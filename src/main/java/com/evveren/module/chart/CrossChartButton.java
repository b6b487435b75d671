/*
 * Cursor-mode sidebar button: it passes 4 as ChartButton's third argument and draws the cursor
 * icon for its current state in a 28 by 28 box.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

class CrossChartButton extends ChartButton {

	// Constructs
	public CrossChartButton(ChartModule module, ChartScheme scheme, Object hint, Object action, XActionListener listener) {
		super(module, scheme, 4, hint, action, listener);
	}

	// Drawing
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		graphics.setColor(getForeground());
		ChartToolbar.drawCursor(graphics, state, 28, 28);
	}

}
