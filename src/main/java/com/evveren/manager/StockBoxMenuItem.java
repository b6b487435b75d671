/*
 * A plain drop-down entry for one lookup result in a StockBox, or, with a null lookup, a disabled
 * one-line "Hit Enter" placeholder. Choosing it sets the box's active lookup and fires the box's
 * own action, so the box's listener sees the pick.
 */
package com.evveren.manager;

import com.evveren.connection.Lookup;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

	class StockBoxMenuItem extends XMenuItem implements XActionListener {

		private StockBox		stockBox		= null;
		private Lookup			lookup		= null;

		/**
		 * Construct object.
		 *
		 * @param stockBox StockBox
		 * @param item Lookup
		 *
		 */
		public StockBoxMenuItem(StockBox stockBox, Lookup item) {
			super("");

			this.stockBox = stockBox;
			this.lookup = item;

			// Only the placeholder is disabled.
			setEnabled(item != null);
			setForeground(XColor.COLOR_BLACK);
			setFont(stockBox.getFont());

			// Padding is 24 here, against 48 in StockBoxMenu. The placeholder uses width 0, which
			// the minimum of 80 then replaces.
			int width = (item != null) ? getFont().getWidth(item.text, stockBox.getGraphics()) + 12 + 12 : 0;

			setSize((width > 80) ? width : 80, (item != null) ? getFont().getHeight() * 2 + 8 : getFont().getHeight() + 8);

			addActionListener(this);
		}

		@Override
		public void onAction(XString action, XComponent component, XEvent event) {
			stockBox.active = lookup;
			// active is set before firing so the listener's getText returns this symbol; with a
			// null lookup it falls back to the typed text.
			stockBox.fireAction(event);
		}

		@Override
		protected void draw(XGraphics g) {
			super.draw(g);
			// The placeholder has no lookup to draw, so it returns after the centred hint.
			if (lookup == null) {
				g.setColor(getForeground());
				g.drawTextAligned("Hit Enter", 0.0, 0.0, getWidth(), getHeight(), 2, 2);
				return;
			}
			g.setFont(getFont().derive(-1, 1));
			g.setColor(getForeground());
			g.drawText(lookup.symbol, 12.0, (getFont().getHeight() + 2));
			g.setFont(getFont());
			g.setColor(getForeground().derive(-0.2, true));
			g.drawText(lookup.text, 12.0, (getFont().getHeight() * 2 + 4));
		}

	}
