/*
 * Hosts an XComponent, an XSplit, in a Swing split pane. The divider is placed from
 * XSplit.getNativeSplit on the first resize event only. After normal painting, a 4-pixel band is
 * filled over the divider in the component's foreground colour, if it has one. isValid is the
 * one-shot flag that keeps later resizes from moving a divider the user has dragged.
 */
package com.fendafen.component;

import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JSplitPane;

@SuppressWarnings("serial") class XNativeSplit extends JSplitPane implements XComponentNativeHandler, ComponentListener {
	private XComponent component = null;
	/**
	 * Becomes true after the first resize has placed the divider, and is never reset.
	 */
	private boolean isValid = false;
	
	public XNativeSplit(XComponent component, boolean isVertical) {
		// A true isVertical gives HORIZONTAL_SPLIT, where Swing puts the two sides left and right
		// with an upright divider.
		super(isVertical ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);

		this.component = component;
		setBackground(null);
		setBorder(null);
		addComponentListener(this);
	}

	@Override public XComponent getXComponent() {
		return component;
	}
	
	@Override protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		component.drawNative(graphics);
	}

	@Override public void paint(Graphics graphics) {
		super.paint(graphics);
		// With no foreground colour, no band is drawn over the divider.
		if (component.getForeground() == null) return;
		
		graphics.setColor(component.getForeground().getNative());

		// For a left/right split the band is 4 pixels wide and spans the full height at the
		// divider's x position; otherwise it is 4 pixels tall and spans the full width.
		if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
			graphics.fillRect(getDividerLocation(), 0, 4, getHeight());
		
		else graphics.fillRect(0, getDividerLocation(), getWidth(), 4);
	}

	@Override public void componentResized(ComponentEvent event) {
		if (isValid) return;
		
		// Runs only on the first resize, when the pane first has a size. The cast requires the
		// owning component to be an XSplit.
		setDividerLocation(((XSplit)component).getNativeSplit());
		isValid = true;
		
		validate();
	}

	@Override public void componentMoved(ComponentEvent event) {}
	@Override public void componentShown(ComponentEvent event) {}
	@Override public void componentHidden(ComponentEvent event) {}
}
