/*
 * Hosts an XComponent in a word-wrapping Swing text area. Painting is cut down to the component
 * body alone. When the area is not opaque, it is outlined in XTextBox.BORDER_COLOR before the text
 * is painted, and the component then draws on top.
 */
package com.fendafen.component;

import com.fendafen.graphics.XGraphics;

import java.awt.Graphics;

import javax.swing.JTextArea;

@SuppressWarnings("serial") class XNativeTextArea extends JTextArea implements XComponentNativeHandler {
	private XComponent component = null;

	public XNativeTextArea(XComponent component) {
		this.component = component;
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
	}

	@Override public XComponent getXComponent() {
		return component;
	}

	@Override public void paint(Graphics graphics) {
		// Only the body is painted. Border, children and other paint entry points are suppressed
		// by the empty overrides below.
		paintComponent(graphics);
	}
	
	@Override public void paintAll(Graphics graphics) {}
	@Override protected void paintBorder(Graphics graphics) {}
	@Override protected void paintChildren(Graphics graphics) {}
	@Override public void paintComponents(Graphics graphics) {}

	@Override protected void paintComponent(Graphics graphics) {
		XGraphics.improveNative(graphics);

		if (!isOpaque()) {
			graphics.setColor(XTextBox.BORDER_COLOR.getNative());
			// Subtracting one keeps the right and bottom edges of the 1-pixel outline inside the
			// component's bounds.
			graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}

		super.paintComponent(graphics);
		component.drawNative(graphics);
	}
}
