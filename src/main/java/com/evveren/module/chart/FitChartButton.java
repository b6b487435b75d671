/*
 * Zoom-reset sidebar button: it passes 1 as ChartButton's third argument and draws the text 1:1 in
 * a 28 by 27 box shifted one pixel right.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

class FitChartButton extends ChartButton {

	// Constructs
	public FitChartButton(ChartModule module, ChartScheme scheme, Object hint, Object action, XActionListener listener) {
		super(module, scheme, 1, hint, action, listener);
	}

	// Drawing
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		graphics.setColor(getForeground());
		graphics.drawTextAligned("1:1", 1.0, 0.0, 28.0, 27.0, 2, 2);
	}

}
