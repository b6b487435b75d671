/*
 * Carries input event data: position, click count, scroll amount, modifier keys and a parameter
 * that dialogs fill with their result.
 */
package com.fendafen.component;

import com.fendafen.object.XObject;

import java.awt.event.InputEvent;

public class XEvent extends XObject {
	public static final long EVENT_TIME_SHORT = 200;
	public static final long EVENT_TIME_LONG = 500;
	public long startTime = 0;
	public long timestamp = 0;
	public int x = 0;
	public int y = 0;
	public int count = 1;
	public double scroll = 0.0;
	public boolean isPrimary = true;
	public boolean isShort = false;
	public boolean isLong = false;
	public XKey key = new XKey(0, false, false, false);
	public XObject parameter = null;

	/**
	 * Classifies the event by the time elapsed since startTime: under 200 is short, over 500 is
	 * long, and anything between is neither; a startTime of 1000 and a timestamp of 1300 give 300,
	 * which is neither.
	 */
	protected void update(long baseTimestamp, int baseModifiers) {
		timestamp = baseTimestamp;
		isShort = timestamp - startTime < EVENT_TIME_SHORT;
		isLong = !isShort && timestamp - startTime > EVENT_TIME_LONG;
		key.isAlt = (baseModifiers & InputEvent.ALT_MASK) != 0;
		key.isControl = (baseModifiers & InputEvent.CTRL_MASK) != 0;
		key.isShift = (baseModifiers & InputEvent.SHIFT_MASK) != 0;
	}
}
