package com.fendafen.component;

import com.fendafen.graphics.XGraphics;

import java.awt.Graphics;

import javax.swing.JPasswordField;

/**
 * Transparent password field outlined in the text box border color.
 */
class XNativePasswordBox extends JPasswordField implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JPasswordField handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativePasswordBox(XComponent component) {
		this.component = component;
		setOpaque(false);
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
		XGraphics.improveNative(g);
		
		// The outline is drawn only while the field is transparent, before the field paints its
		// content on top.
		if (!isOpaque()) {
			g.setColor(XTextBox.BORDER_COLOR.getNative());
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
		
		super.paintComponent(g);
		
		component.drawNative(g);
	}
}
