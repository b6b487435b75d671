/*
 * A three-cell grid row for one ticker: the ticker label in hyperlink colour, followed by two
 * empty labels. Any action on the row toggles a stock menu for that ticker, placed under the
 * component that fired it.
 */
package com.evveren.manager;

import com.evveren.module.one.OneModule;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;

	class SearchLine extends XGrid implements XActionListener {

		private StockMenu		menu		= null;

		/**
		 * Construct object.
		 *
		 */
		public SearchLine(XString ticker) {
			super(3, 1, 14, 1);

			menu = new StockMenu(OneModule.get(), null, null, ticker);

			add(new XLabel(ticker));
			add(new XLabel(""));
			add(new XLabel(""));
			// Of the three cells, only index 0 is recoloured.
			for (int i=0; i<size(); i++) {
				if (i == 0) {
					get(i).setForeground(XColor.COLOR_HYPERLINK);
				}
			}

			addActionListener(this);
		}

		@Override
		public void onAction(XString action, XComponent component, XEvent event) {
			// A second action on the row closes the menu that the first one opened.
			menu.setVisible(!menu.getVisible(), component, 0, component.getHeight());
		}

	}
