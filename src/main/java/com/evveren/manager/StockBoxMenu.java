/*
 * A sub-menu entry for one lookup result, used when the StockBox has an items table. It draws the
 * symbol and the description on two lines and holds one menu item for each label and action pair.
 * Choosing any of them records the lookup as the box's active pick and then forwards the action to
 * the box's listener.
 */
package com.evveren.manager;

import com.evveren.connection.Lookup;
import com.evveren.connection.Quote;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

	class StockBoxMenu extends XMenu implements XActionListener {

		private StockBox		stockBox		= null;
		private Lookup			lookup		= null;
		private XActionListener listener		= null;

		/**
		 * Construct object.
		 *
		 * @param stockBox StockBox
		 * @param item Lookup
		 * @param items Object[][]
		 * @param listener XActionListener
		 *
		 */
		public StockBoxMenu(StockBox stockBox, Lookup item, Object[][] items, XActionListener listener) {
			super("");

			this.stockBox = stockBox;
			this.lookup = item;
			this.listener = listener;

			setForeground(XColor.COLOR_BLACK);
			setFont(stockBox.getFont());

			// Width is the description width plus 48, with at least 80; height fits two text lines
			// plus 8.
			int width = getFont().getWidth(item.text, stockBox.getGraphics()) + 12 * 4;

			setSize((width > 80) ? width : 80, getFont().getHeight() * 2 + 8);

			for (int i=0; i<items.length; i++) {
				// For bonds, any entry whose label, lower-cased with spaces removed, contains
				// "tearsheet" is skipped. For example, "Tear Sheet" is left out.
				if (Quote.isBond(item.symbol) && XString.get(items[i][0]).lowerCase().replace(" ", "").contains("tearsheet")) {
					continue;
				}
				add(new XMenuItem(items[i][0], items[i][1], this));
			}

		}

		@Override
		public void onAction(XString action, XComponent component, XEvent event) {
			// active is set first so that a listener reading the box's text gets this lookup's
			// symbol.
			stockBox.active = lookup;
			if (listener != null) {
				listener.onAction(action, component, event);
			}
		}

		@Override
		protected void draw(XGraphics g) {
			super.draw(g);
			g.setFont(getFont().derive(-1, 1));
			g.setColor(getForeground());
			// The symbol sits on the first baseline, one font height plus 2, and the description
			// on the second, two heights plus 4.
			g.drawText(lookup.symbol, 12.0, (getFont().getHeight() + 2));
			g.setFont(getFont());
			g.setColor(getForeground().derive(-0.2, true));
			g.drawText(lookup.text, 12.0, (getFont().getHeight() * 2 + 4));
		}

	}
