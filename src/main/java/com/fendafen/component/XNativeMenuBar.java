package com.fendafen.component;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JMenuBar;

/**
 * Menu bar that stays transparent until given a background.
 */
class XNativeMenuBar extends JMenuBar implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JMenuBar handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativeMenuBar(XComponent component) {
		this.component = component;
		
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
	
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// Opacity follows the background: null makes the bar transparent so the parent shows
		// through, any color makes it paint that color.
		setOpaque(color != null);
	}
	
	/**** DRAW METHOD ****/
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		component.drawNative(g);
	}
}
