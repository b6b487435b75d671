package com.fendafen.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JToolTip;

/**
 * Page panel, transparent without a background, that takes its tooltip and tooltip position from
 * the X Component's tooltip property when one is set.
 */
class XNativePage extends JPanel implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JPanel handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativePage(XComponent component) {
		super(new BorderLayout());
		this.component = component;
		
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
	
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// Opacity follows the background: null makes the page transparent.
		setOpaque(color != null);
	}
	
	/**
	 * Create the tooltip depending on the tooltip property
	 * of the component.
	 * @return JToolTip
	 */
	@Override
	public JToolTip createToolTip() {
		// Without a tooltip property the standard Swing tooltip is used.
		return component.getTooltip() != null? component.getTooltip().getNativeTooltip(component) : super.createToolTip();
	}
	
	/**
	 * Create the tooltip location depending on the tooltip property
	 * of the component.
	 * @return Point
	 */
	@Override
	public Point getToolTipLocation(MouseEvent event) {
		Point p = component.getTooltip() != null? component.getTooltip().getNativeLocation(event) : null;
		// A null location from the tooltip property falls back to the default placement.
		return p != null? p : super.getToolTipLocation(event);
	}

	/**** DRAW METHOD ****/
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		component.drawNative(g);
	}
}
