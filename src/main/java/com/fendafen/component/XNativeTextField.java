/*
 * Hosts an XComponent in a Swing text field. It starts non-opaque and shows disabled text in gray.
 * When not opaque, it draws a 1-pixel outline in XTextBox.BORDER_COLOR, then the normal text, then
 * the component's own drawing on top.
 */
package com.fendafen.component;

import com.fendafen.graphics.XGraphics;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JTextField;

@SuppressWarnings("serial") class XNativeTextField extends JTextField implements XComponentNativeHandler {
	private XComponent component = null;

	public XNativeTextField(XComponent component) {
		this.component = component;
		setOpaque(false);
		setDisabledTextColor(Color.gray);
	}

	@Override public XComponent getXComponent() {
		return component;
	}

	@Override protected void paintComponent(Graphics graphics) {
		XGraphics.improveNative(graphics);

		if (!isOpaque()) {
			graphics.setColor(XTextBox.BORDER_COLOR.getNative());
			// The minus one keeps the outline's right and bottom edges within the field.
			graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}

		super.paintComponent(graphics);
		component.drawNative(graphics);
	}
}
