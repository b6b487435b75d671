package com.fendafen.component;

import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Panel with a default grid layout whose painting is completed by the handled X Component.
 */
class XNativeGrid extends JPanel implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JPanel handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativeGrid(XComponent component) {
		super(new GridLayout());
		this.component = component;
		
		// A null background makes the panel take the background of its parent.
		setBackground(null);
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
