package com.fendafen.component;

import com.fendafen.object.XScreen;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Swing panel that paints a one-pixel frame around its content, then lets the handled X Component
 * draw on top.
 */
class XNativeFrameContainer extends JPanel implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JPanel handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativeFrameContainer(XComponent component) {
		super(new BorderLayout());
		this.component = component;
		
		// Six-pixel empty inset on every side, scaled to the screen; at a scale of 1.5 each side
		// is 9 pixels.
		setBorder(BorderFactory.createEmptyBorder((int)(6.0 * XScreen.SCREEN_SCALE), (int)(6.0 * XScreen.SCREEN_SCALE), (int)(6.0 * XScreen.SCREEN_SCALE), (int)(6.0 * XScreen.SCREEN_SCALE)));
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
		
		g.setColor(component.getBackground().derive(0.1, true).getNative());
		// Width and height minus one keep the right and bottom edges of the outline inside the
		// panel.
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		
		component.drawNative(g);
	}
}
