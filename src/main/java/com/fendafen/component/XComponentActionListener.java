/*
 * Adapter that turns Swing action events and menu selections into fireAction calls on one
 * component. It reuses a single XEvent, marked primary with a count of 1.
 */
package com.fendafen.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class XComponentActionListener implements ActionListener, MenuListener {
	private XComponent component = null;
	
	private XEvent event = null;
	
	public XComponentActionListener(XComponent component) {
		this.component = component;
		
		event = new XEvent();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		event.startTime = e.getWhen();
		event.update(e.getWhen(), e.getModifiers());
		event.count = 1;
		event.isPrimary = true;
		
		component.fireAction(event);
	}
	
	@Override
	public void menuSelected(MenuEvent e) {
		// Menu events carry no timestamp or modifiers, so the current time and zero modifiers are
		// used instead.
		event.startTime = System.currentTimeMillis();
		event.update(event.startTime, 0);
		event.count = 1;
		event.isPrimary = true;

		component.fireAction(event);
	}
	
	@Override
	public void menuDeselected(MenuEvent e) {}
	
	@Override
	public void menuCanceled(MenuEvent e) {}
}
