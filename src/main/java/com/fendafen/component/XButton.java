/*
 * Push button built from text, an optional bitmap icon, an action name and a listener. It colors
 * itself by style: style 1 gives a gray background with slightly dimmed white text, and any other
 * style gives a black background with white text.
 */
package com.fendafen.component;

import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class XButton extends XComponent {
	public XButton(Object text, Object action, XActionListener listener) {
		this(text, null, action, listener);
	}
	
	public XButton(Object text, XBitmap icon, Object action, XActionListener listener) {
		super(null);
		setText(text);
		setIcon(icon);
		setStyle(1, null);
		setFont(FONT_DEFAULT.derive(0, 1));
		setAction(action);
		addActionListener(listener);
	}
	
	/**
	 * A null bitmap clears the icon; otherwise the bitmap's native image is wrapped in a Swing
	 * ImageIcon.
	 */
	public void setIcon(XBitmap icon) {
		((JButton) getNative()).setIcon(icon != null ? new ImageIcon(icon.getNative()) : null);
	}
	
	@Override
	public void setStyle(int type, XColor override) {
		if (getStyle(type, override) == 1) {
			setBackground(XColor.COLOR_GRAY);
			setForeground(XColor.COLOR_WHITE.derive(-.1, true));
		}
		else {
			setBackground(XColor.COLOR_BLACK);
			setForeground(XColor.COLOR_WHITE);
		}
	}
	
	@Override
	protected Component buildNative(Object[] items) {
		return new XNativeButton(this);
	}
}
