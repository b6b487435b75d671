/*
 * Small 24 by 24 text button whose checked state is held locally and set by its owner. setChecked
 * redraws, and the fill and text colors depend on that state.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;

public class DurationButton extends XSpacer {

	// Variables
	private boolean isChecked = false;
	private ChartScheme scheme = null;

	// Constructs
	public DurationButton(ChartScheme scheme, Object text, Object action, XActionListener listener) {
		super(24, 24);
		this.scheme = scheme;
		setText(text);
		setFont(XFont.bold(10));
		setAction(action);
		addActionListener(listener);
		setHint("Duration");
	}

	// Operations
	public boolean getChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
		redraw();
	}

	// Drawing
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		int x = getWidth() - 1;
		int y = getHeight() - 1;
		// The checked fill derives 0.4 from the background, the unchecked fill 0.3.
		graphics.setColor(scheme.background.derive(getChecked() ? 0.4 : 0.3, true));
		graphics.fillRect(0.0, 0.0, x, y);
		graphics.setColor(scheme.background.derive(0.4, true));
		graphics.drawRect(0.0, 0.0, x, y);
		// Checked text is moved 0.1 toward the background and unchecked text 0.4, so checked text
		// stays closer to the border color.
		graphics.setColor(scheme.background.border().move(scheme.background, getChecked() ? 0.1 : 0.4));
		graphics.drawTextAligned(getText(), 0.0, 0.0, x, y, 2, 2);
	}

}
