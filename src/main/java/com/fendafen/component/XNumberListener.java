/*
 * Turns primary-button releases on an XNumberBox into step changes. A release in the left square,
 * as wide as the box is tall, lowers the value by one step, and a release in the right square
 * raises it. The result is clamped to the box's range, and an action is fired only when the value
 * actually changes.
 */
package com.fendafen.component;

import com.fendafen.object.XString;

class XNumberListener implements XMotionListener {
	/**
	 * The box whose value this listener changes.
	 */
	XNumberBox number = null;
	
	public XNumberListener(XNumberBox number) {
		this.number = number;
	}

	@Override public void onEnter(XString tag, XComponent component, XEvent event) {}
	@Override public void onExit(XString tag, XComponent component, XEvent event) {}
	@Override public void onPress(XString tag, XComponent component, XEvent event) {}
	@Override public void onDrag(XString tag, XComponent component, XEvent event) {}
	@Override public void onMove(XString tag, XComponent component, XEvent event) {}

	@Override public void onRelease(XString tag, XComponent component, XEvent event) {
		// Only the primary button changes the value.
		if (!event.isPrimary) return;

		int width = number.getWidth();
		int height = number.getHeight();
		
		// For example, with width 100 and height 20, x below 20 gives -step, x above 80 gives
		// +step, and anything in between gives 0.
		double modifier = event.x < height ? -number.getStep() : event.x > width - height ? number.getStep() : 0;
		if (modifier == 0.0) return;
		
		// Re-reads the value from the box's text, so any text that does not parse starts from the
		// midpoint of the limits.
		double originalNumber = number.getDouble();
		double newNumber = originalNumber + modifier;
		
		if (newNumber < number.getMinimum()) newNumber = number.getMinimum();
		// For example, a value of 9.5 with step 1 and maximum 10 becomes 10.5, which is clamped to
		// 10.
		if (newNumber > number.getMaximum()) newNumber = number.getMaximum();
		// At a limit, the clamped value equals the old one, so no redraw or action happens.
		if (newNumber == originalNumber) return;
		
		number.setNumber(newNumber);
		number.fireAction(event);
	}
}
