/*
 * Hosts an XTooltip as a Swing tooltip that is also a jtreemap IToolTipBuilder. The same instance
 * is handed back on every request after its XTooltip content has been refreshed, and the component
 * draws over the standard tooltip painting.
 */
package com.fendafen.component;

import java.awt.Graphics;

import javax.swing.JToolTip;

import net.sf.jtreemap.swing.IToolTipBuilder;

@SuppressWarnings("serial") class XNativeTooltip extends JToolTip implements XComponentNativeHandler, IToolTipBuilder {
	private XComponent component = null;
	
	public XNativeTooltip(XComponent component) {
		this.component = component;
	}

	@Override public XComponent getXComponent() {
		return component;
	}

	@Override public JToolTip getToolTip() {
		((XTooltip)component).updateTooltip();
		return this;
	}
	
	@Override protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		component.drawNative(graphics);
	}
}
