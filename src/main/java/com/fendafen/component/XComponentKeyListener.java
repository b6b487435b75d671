/*
 * Turns key releases into fireKey calls. The press only records the start time, and the release
 * fills in the time, modifiers and key.
 */
package com.fendafen.component;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class XComponentKeyListener implements KeyListener {
	private XComponent component = null;
	
	private XEvent event = null;
	
	public XComponentKeyListener(XComponent component) {
		this.component = component;
		
		event = new XEvent();
	}
	
	@Override
	public void keyTyped(KeyEvent e) {}
	
	@Override
	public void keyPressed(KeyEvent e) {
		event.startTime = e.getWhen();
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		event.update(e.getWhen(), e.getModifiers());
		// applyNative receives the previous key along with the new native event.
		event.key = XKey.applyNative(e, event.key);
		
		component.fireKey(event);
	}
}
