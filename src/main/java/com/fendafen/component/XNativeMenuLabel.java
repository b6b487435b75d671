package com.fendafen.component;

import java.awt.Graphics;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;

/**
 * Menu item used as a non-interactive label: disabled, not focusable and transparent.
 */
class XNativeMenuLabel extends JMenuItem implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JMenuItem handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativeMenuLabel(XComponent component) {
		this.component = component;
		
		setOpaque(false);
		setEnabled(false);
		setFocusable(false);
		
		// Removes only the first registered mouse listener; any others stay attached.
		MouseListener[] listeners = getMouseListeners();
		if (listeners != null && listeners.length > 0) {
			removeMouseListener(listeners[0]);
		}
	}
	
	/**** METHODS ****/
	
	/**
	 * Get the X Component that handles this instance.
	 * @return	X Component that handles this instance.
	 */
	public XComponent getXComponent() {
		return component;
	}
	
	/**** DRAW METHOD ****/
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		component.drawNative(g);
	}
}
