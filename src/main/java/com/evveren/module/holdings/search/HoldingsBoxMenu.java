/*
 * Builds a popup menu for a lookup, with one item for each row of items and the lookup's text
 * painted at the top. The menu's size follows the width of that text, and every item reports its
 * actions to this menu.
 */
package com.evveren.module.holdings.search;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class HoldingsBoxMenu extends XMenu implements XActionListener {

	private HoldingsBox stockBox;
	private HoldingsLookup lookup;
	private XActionListener listener;

	public HoldingsBoxMenu(final HoldingsBox stockBox, final HoldingsLookup lookup, final Object[][] items, final XActionListener listener) {
		super("");
		this.stockBox = stockBox;
		this.lookup = lookup;
		this.listener = listener;
		this.setForeground(XColor.COLOR_BLACK);
		this.setFont(stockBox.getFont());
		// Width is the text width plus 48, never less than 80: text 40 pixels wide gives 88, and
		// text 20 wide gives 80. Height fits two lines plus 8.
		final int width = this.getFont().getWidth(lookup.text, stockBox.getGraphics()) + 48;
		this.setSize((width > 80) ? width : 80, this.getFont().getHeight() * 2 + 8);
		for (int i = 0; i < items.length; ++i) {
			// Columns 0 and 1 of each row go to XMenuItem, so every row needs at least two
			// entries.
			this.add(new XMenuItem(items[i][0], items[i][1], this));
		}
	}

	@Override
	public void onAction(final XString action, final XComponent source, final XEvent event) {

	}

	@Override
	protected void draw(final XGraphics graphics) {
		super.draw(graphics);
		graphics.setFont(this.getFont());
		graphics.setColor(this.getForeground().derive(-0.2, true));
		graphics.drawText(this.lookup.text, 12.0, this.getFont().getHeight() + 4);
	}
}
