/*
 * Maps Swing mouse and motion events onto a component's fire methods, dividing coordinates by the
 * screen scale. In action mode, a left-button click fires fireAction, and press, release, enter
 * and exit fire nothing else; on macOS that action comes from the release instead of the click.
 * Moves and drags are forwarded in both modes. One XEvent is reused for every callback.
 */
package com.fendafen.component;

import com.fendafen.object.XScreen;
import com.fendafen.object.XSystem;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class XComponentMotionListener implements MouseListener, MouseMotionListener {
	private XComponent component = null;
	/**
	 * When true, the component behaves as a clickable control and does not receive raw press,
	 * release, enter or exit events.
	 */
	private boolean isAction = false;
	
	private XEvent event = null;
	
	public XComponentMotionListener(XComponent component, boolean isAction) {
		this.component = component;
		this.isAction = isAction;
		
		event = new XEvent();
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		mouseClicked(e, false);
	}
	
	// On macOS the action is fired from the release instead of the click
	public void mouseClicked(MouseEvent e, boolean macRelease) {
		// On macOS a plain click is ignored, and only the call from mouseReleased with macRelease
		// set passes, so one click never fires the action twice.
		if (isAction && e.getButton() == MouseEvent.BUTTON1 && (!XSystem.isMac || macRelease)) {
			event.startTime = e.getWhen();
			event.update(e.getWhen(), e.getModifiers());
			event.count = e.getClickCount();
			event.isPrimary = true;
			
			component.fireAction(event);
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		if (isAction) {
			return;
		}
		
		event.startTime = e.getWhen();
		event.update(e.getWhen(), e.getModifiers());
		// Pixel coordinates are divided by SCREEN_SCALE and truncated; for example, x 300 at scale
		// 1.5 gives 200.
		event.x = (int)(e.getX() / XScreen.SCREEN_SCALE);
		event.y = (int)(e.getY() / XScreen.SCREEN_SCALE);
		event.count = e.getClickCount();
		event.isPrimary = e.getButton() == MouseEvent.BUTTON1;
		
		component.firePress(event);
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		if (isAction) {
			// On macOS the release fires the action; other platforms wait for mouseClicked.
			if (XSystem.isMac) mouseClicked(e, true);
			return;
		}
		
		// startTime is left as set by the press, so the event spans from press to release.
		event.update(e.getWhen(), e.getModifiers());
		event.x = (int)(e.getX() / XScreen.SCREEN_SCALE);
		event.y = (int)(e.getY() / XScreen.SCREEN_SCALE);
		event.count = e.getClickCount();
		event.isPrimary = e.getButton() == MouseEvent.BUTTON1;
		
		component.fireRelease(event);
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
		if (isAction) {
			return;
		}
		
		event.startTime = e.getWhen();
		event.update(e.getWhen(), e.getModifiers());
		event.x = (int)(e.getX() / XScreen.SCREEN_SCALE);
		event.y = (int)(e.getY() / XScreen.SCREEN_SCALE);
		event.count = e.getClickCount();
		event.isPrimary = e.getButton() == MouseEvent.BUTTON1;
		
		component.fireEnter(event);
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		if (isAction) {
			return;
		}
		
		event.update(e.getWhen(), e.getModifiers());
		event.timestamp = e.getWhen();
		event.x = (int)(e.getX() / XScreen.SCREEN_SCALE);
		event.y = (int)(e.getY() / XScreen.SCREEN_SCALE);
		event.count = e.getClickCount();
		event.isPrimary = e.getButton() == MouseEvent.BUTTON1;
		
		component.fireExit(event);
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
		event.update(e.getWhen(), e.getModifiers());
		event.x = (int)(e.getX() / XScreen.SCREEN_SCALE);
		event.y = (int)(e.getY() / XScreen.SCREEN_SCALE);
		event.count = e.getClickCount();
		event.isPrimary = e.getButton() == MouseEvent.BUTTON1;
		
		component.fireMove(event);
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		event.update(e.getWhen(), e.getModifiers());
		event.x = (int)(e.getX() / XScreen.SCREEN_SCALE);
		event.y = (int)(e.getY() / XScreen.SCREEN_SCALE);
		event.count = e.getClickCount();
		event.isPrimary = e.getButton() == MouseEvent.BUTTON1;
		
		component.fireDrag(event);
	}
}
