/*
 * Sends both focus gained and focus lost to the component's fireFocus with one reused event
 * stamped with the current time. The event itself does not record which of the two happened.
 */
package com.fendafen.component;

import com.fendafen.object.XDate;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class XComponentFocusListener implements FocusListener {
	private XComponent component = null;
	
	private XEvent event = null;
	
	public XComponentFocusListener(XComponent component) {
		this.component = component;
		
		event = new XEvent();
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		event.startTime = XDate.timestamp();
		event.update(XDate.timestamp(), 0);
		
		component.fireFocus(event);
	}
	
	@Override
	public void focusLost(FocusEvent e) {
		event.startTime = XDate.timestamp();
		event.update(XDate.timestamp(), 0);
		
		component.fireFocus(event);
	}
}
