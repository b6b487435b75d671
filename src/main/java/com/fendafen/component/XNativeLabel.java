package com.fendafen.component;

import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * Label whose normal painting is followed by drawing from the handled X Component.
 */
class XNativeLabel extends JLabel implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JLabel handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativeLabel(XComponent component) {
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
		// The label text is painted first, so the X Component draws on top of it.
		super.paintComponent(g);
		
		component.drawNative(g);
	}
}
