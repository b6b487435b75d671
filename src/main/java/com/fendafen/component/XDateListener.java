/*
 * Motion listener that turns short primary clicks on the end zones of an XDateBox into date steps,
 * and switches the cursor while the pointer is over those zones.
 */
package com.fendafen.component;

import com.fendafen.object.XDate;
import com.fendafen.object.XString;

class XDateListener implements XMotionListener {
	XDateBox date = null;
	
	public XDateListener(XDateBox date) {
		this.date = date;
	}
	
	private long getOffset(XEvent event) {
		int width = date.getWidth();
		int height = date.getHeight();
		// The zones are squares as wide as the height. For example, with width 120 and height 24,
		// x below 24 steps back, x above 96 steps forward, and anything else gives 0.
		return event.x < height ? -date.getStep() : event.x > width - height ? date.getStep() : 0;
	}
	
	@Override
	public void onPress(XString motion, XComponent sender, XEvent event) {}
	
	@Override
	public void onRelease(XString motion, XComponent sender, XEvent event) {
		// Only short primary releases count, so drags and other buttons never step the date.
		if (!event.isPrimary || !event.isShort) {
			return;
		}
		
		long offset = getOffset(event);
		if (offset == 0) {
			return;
		}
		
		XDate date = this.date.getDate();
		// Text that does not parse leaves the box unchanged and fires nothing.
		if (date == null) {
			return;
		}
		
		this.date.setDate(date.derive(offset));
		this.date.fireAction(event);
	}
	
	@Override
	public void onEnter(XString motion, XComponent sender, XEvent event) {}

	@Override
	public void onExit(XString motion, XComponent sender, XEvent event) {}
	
	@Override
	public void onMove(XString motion, XComponent sender, XEvent event) {
		date.setCursor(getOffset(event) != 0 ? 0 : 3);
	}
	
	@Override
	public void onDrag(XString motion, XComponent sender, XEvent event) {}
}
