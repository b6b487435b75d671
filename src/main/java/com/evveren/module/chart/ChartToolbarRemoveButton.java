/*
 * A 20 by 20 layer-removal button built from a spacer. It registers itself as its own motion
 * listener to track hover and press for shading. Clicks reach the listener through the action set
 * in the constructor, and removeAll picks which remove icon ChartToolbar draws.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class ChartToolbarRemoveButton extends XSpacer implements XMotionListener {

	// Variables
	private boolean removeAll = false;
	private boolean isOver = false;
	private boolean isPressed = false;
	private ChartScheme scheme = null;

	// Constructs
	public ChartToolbarRemoveButton(Object hint, boolean removeAll, ChartScheme scheme, Object action, XActionListener listener) {
		super(20, 20);
		this.removeAll = removeAll;
		this.scheme = scheme;
		setHint(hint);
		setAction(action);
		addActionListener(listener);
		addMotionListener(this);
	}

	// Events
	public void onPress(XString action, XComponent sender, XEvent event) {
		isPressed = true;
		redraw();
	}

	public void onRelease(XString action, XComponent sender, XEvent event) {
		isPressed = false;
		redraw();
	}

	public void onEnter(XString action, XComponent sender, XEvent event) {
		isOver = true;
		redraw();
	}

	public void onExit(XString action, XComponent sender, XEvent event) {
		isOver = false;
		redraw();
	}

	/**
	 * Left empty, since only enter, exit, press and release change the shading.
	 */
	public void onMove(XString action, XComponent sender, XEvent event) {
	}

	public void onDrag(XString action, XComponent sender, XEvent event) {
	}

	// Drawing
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		int x = getWidth();
		int y = getHeight();
		graphics.setAlpha(0.2);
		graphics.setGradient(scheme.background.border(), scheme.background, 0.0, 0.0, 64.0, 0.0);
		graphics.fillRect(0.0, 0.0, x, y);
		// Pressed wins over hover: 0.2 alpha of the background when pressed, 0.1 alpha of the
		// border color when only hovered.
		if (isOver || isPressed) {
			graphics.setAlpha(isPressed ? 0.2 : 0.1);
			graphics.setColor(isPressed ? scheme.background : scheme.background.border());
			graphics.fillRect(0.0, 0.0, x, y);
		}
		// Alpha returns to full before the icon is drawn, so the icon is not faded.
		graphics.setAlpha(1.0);
		graphics.setColor(scheme.background.border());
		ChartToolbar.drawRemoveLayer(graphics, removeAll, x, y);
	}

}
