/*
 * AWT ComponentListener that passes the resize events of a native component on to the XComponent
 * it was built with.
 */
package com.fendafen.component;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Only resizes are forwarded, as fireResize; moves and visibility changes are ignored.
 */
class XComponentResizeListener implements ComponentListener {
	private XComponent component = null;
	
	public XComponentResizeListener(XComponent component) {
		this.component = component;
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		// Runs for each resize event AWT delivers; the other three callbacks must exist for the
		// interface but do nothing.
		component.fireResize();
	}
	
	@Override
	public void componentMoved(ComponentEvent e) {
	}
	
	@Override
	public void componentShown(ComponentEvent e) {
	}
	
	@Override
	public void componentHidden(ComponentEvent e) {
	}
}
