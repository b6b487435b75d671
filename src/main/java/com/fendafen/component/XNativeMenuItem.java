package com.fendafen.component;

import java.awt.Graphics;

import javax.swing.JMenuItem;

/**
 * Menu item whose normal painting is followed by drawing from the handled X Component.
 */
class XNativeMenuItem extends JMenuItem implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JMenuItem handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativeMenuItem(XComponent component) {
		this.component = component;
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
