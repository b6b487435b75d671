package com.evveren.module.one;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

/**
 * Text box used as a component of the static popup menu.
 *
 */
public class MenuTextBox extends XTextBox {

	/**
	 * Creates a new instance of the textbox.
	 * @param hint textbox hint
	 * @param id action identifier
	 * @param listener action listener
	 */
	public MenuTextBox(Object hint, Object id, XActionListener listener) {
		// Columns are 3/4 of the hint length: an 8-character hint gives 6 columns.
		super("", XString.get(hint).size() * 3 / 4, id, listener);
		
		setSpacing(2, 4);
		setFont(XFont.bold(13));
		setBackground(XColor.COLOR_WHITE);
		setForeground(XColor.COLOR_BLACK);
		setHint(hint);
	}

	/**
	 * Returns current input as upper case string.
	 * @return current text
	 */
	public XString getSymbol() {
		// For example, " aapl " gives "AAPL".
		return getText().trim().upperCase();
	}
	
	/**
	 * XComponent interface.
	 */
	@Override
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		
		// The hint acts as a placeholder only while the box is empty.
		if (getText().isEmpty()) {
			graphics.setColor(XColor.COLOR_DARK);
			graphics.drawText(getHint(), 8, (getHeight() + getFont().getSize()) / 2);
		}
	}
}
