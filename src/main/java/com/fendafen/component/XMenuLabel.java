/*
 * Menu section heading drawn as white text on a dark box; XMenu and XMenuPopup pad and page it
 * differently from items.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

import java.awt.Component;

public class XMenuLabel extends XContainer {
	
	private static final XColor MENU_LABEL_BACKGROUND = new XColor(0.1, 0.15, 0.15);
	
	public XMenuLabel (Object text) {
		
		super(null);
		
		setText(text);
		setFont(getFont().derive(0, 1));
		setForeground(XColor.COLOR_WHITE);
		setBackground(null);
		
	}
	
	@Override
	protected Component buildNative (Object[] parameters) {
		
		return new XNativeMenuLabel(this);
		
	}
	
	/**
	 * The box is inset 7 pixels on three sides and 3 at the bottom. For height 28 and font size
	 * 12, the baseline is (28 + 12) / 2 + 1 = 21.
	 */
	@Override
	protected void draw (XGraphics graphics) {
		
		super.draw(graphics);
		
		graphics.setColor(MENU_LABEL_BACKGROUND);
		graphics.fillRect(7, 7, getWidth() - 14, getHeight() - 10);
		graphics.setColor(getForeground());
		graphics.drawText(getText(), 10, (getHeight() + getFont().getSize()) / 2 + 1);
		
	}
	
}
