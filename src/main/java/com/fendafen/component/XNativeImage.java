package com.fendafen.component;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Panel without a layout manager, so children keep the bounds they are given; the handled X
 * Component draws over it.
 */
class XNativeImage extends JPanel implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JPanel handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativeImage(XComponent component) {
		super(null);
		this.component = component;
		
		// A null background makes the panel take its parent's background.
		setBackground(null);
		setBorder(null);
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
