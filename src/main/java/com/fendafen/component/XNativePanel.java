package com.fendafen.component;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Panel laid out either in a left-aligned row without gaps or as a vertical stack.
 */
class XNativePanel extends JPanel implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JPanel handling a XComponent.
	 * @param component	Handled X Component.
	 * @param flowLayout	True for a flow layout, false for a vertical box layout.
	 */
	public XNativePanel(XComponent component, boolean flowLayout) {
		super(null);
		this.component = component;
		
		setBackground(null);
		// The layout is set after the super call because BoxLayout needs this panel as its target.
		setLayout(flowLayout? new FlowLayout(FlowLayout.LEFT, 0, 0) : new BoxLayout(this, BoxLayout.Y_AXIS));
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
		// Opacity follows the background: null makes the panel transparent.
		setOpaque(color != null);
	}
	
	/**** DRAW METHOD ****/
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// The X Component draws only when this panel is its current native.
		if (component.getNative() == this) {
			component.drawNative(g);
		}
	}
}
