/*
 * A "More Results" link that StockBox adds once a group reaches its cap. Clicking it calls
 * OneModule.launch with the box's current text and the group of the first result past the cap.
 */
package com.evveren.manager;

import com.evveren.connection.Lookup;
import com.evveren.module.one.OneModule;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;

	class StockBoxMoreMenuItem extends XMenuItem implements XActionListener {

		private StockBox		stockBox		= null;
		private Lookup			lookup		= null;

		/**
		 * Construct object.
		 *
		 * @param stockBox StockBox
		 * @param item Lookup
		 *
		 */
		public StockBoxMoreMenuItem(StockBox stockBox, Lookup item) {
			super("More Results");

			this.stockBox = stockBox;
			this.lookup = item;

			// Set in hyperlink colour so it reads as a link rather than a result.
			setFont(stockBox.getFont().derive(0, 5));
			setForeground(XColor.COLOR_HYPERLINK);

			addActionListener(this);
		}

		@Override
		public void onAction(XString action, XComponent component, XEvent event) {
			// getText yields the picked symbol if one is active, otherwise the trimmed,
			// upper-cased text without commas.
			OneModule.get().launch(3, null, stockBox.getText(), lookup.group);
		}

	}
