/*
 * Sends both mouse-wheel motion and scroll bar adjustments to the component's fireScroll, reusing
 * one event.
 */
package com.fendafen.component;

import com.fendafen.object.XDate;
import com.fendafen.object.XScreen;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class XComponentScrollListener implements MouseWheelListener, AdjustmentListener {
	private XComponent component = null;

	private XEvent event = null;
	
	public XComponentScrollListener(XComponent component) {
		this.component = component;

		event = new XEvent();
	}
	
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		event.startTime = e.getWhen();
		event.update(e.getWhen(), e.getModifiers());
		event.x = (int)(e.getX() / XScreen.SCREEN_SCALE);
		event.y = (int)(e.getY() / XScreen.SCREEN_SCALE);
		// For the wheel, scroll holds the precise rotation, which can be fractional and is
		// negative when scrolling up.
		event.scroll = e.getPreciseWheelRotation();
		
		component.fireScroll(event);
	}
	
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		event.startTime = XDate.timestamp();
		event.update(XDate.timestamp(), 0);
		// For a scroll bar, scroll holds the bar's absolute value rather than a change. x and y
		// keep whatever the last wheel event left in them.
		event.scroll = e.getValue();
		
		component.fireScroll(event);
	}
}
