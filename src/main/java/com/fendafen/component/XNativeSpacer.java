/*
 * Hosts an XComponent in a plain Swing panel with no layout manager. The panel's opacity follows
 * its background, tooltips are taken from the component's XTooltip when it has one, and the
 * component draws over the panel after Swing paints it.
 */
package com.fendafen.component;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JToolTip;

@SuppressWarnings("serial") class XNativeSpacer extends JPanel implements XComponentNativeHandler {
	private XComponent component = null;

	public XNativeSpacer(XComponent component) {
		// A null layout manager leaves the size and position of any child to be set by hand.
		super(null);

		this.component = component;
		// Starts the panel out non-opaque, through the override below.
		setBackground(null);
	}

	@Override public XComponent getXComponent() {
		return component;
	}

	@Override public void setBackground(Color color) {
		super.setBackground(color);
		// A null colour makes the panel non-opaque, so Swing skips filling the background and the
		// parent shows through.
		setOpaque(color != null);
	}
	
	@Override public JToolTip createToolTip() {
		return component.getTooltip() != null ? component.getTooltip().getNativeTooltip(component) : super.createToolTip();
	}

	@Override public Point getToolTipLocation(MouseEvent event) {
		// Falls back to Swing's default placement when there is no XTooltip or it gives no
		// location.
		Point point = component.getTooltip() != null ? component.getTooltip().getNativeLocation(event) : null;
		return point != null ? point : super.getToolTipLocation(event);
	}

	@Override protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		component.drawNative(graphics);
	}
}
