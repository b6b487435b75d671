/*
 * A ticker search box that asks the Connection for lookups as the user types and fills its
 * drop-down with grouped results. onKey sends a request only when the cleaned text changes.
 * onLookup rebuilds the menu and caps entries per group and in total. Menu entries set active when
 * chosen, so getText returns the picked symbol instead of the typed text until setText or the next
 * result clears it.
 */
package com.evveren.manager;

import com.evveren.connection.Connection;
import com.evveren.connection.Lookup;
import com.evveren.connection.LookupListener;
import com.evveren.connection.Properties;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XKeyListener;
import com.fendafen.component.XMenuLabel;
import com.fendafen.component.XSearchBox;
import com.fendafen.object.XString;

	public class StockBox extends XSearchBox implements XKeyListener, LookupListener {

		/**
		 * A value of 0 or below means no total cap on result entries.
		 */
		private static final int STOCK_ITEM_MAX = Properties.getInteger("LOOKUP_TICKER_LIMIT", 0);
		/**
		 * Per-group cap, 3 by default; a value of 0 or below disables it.
		 */
		private static final int STOCK_GROUP_MAX = Properties.getInteger("LOOKUP_GROUP_LIMIT", 3);
		/**
		 * When true, only stock results whose symbol contains the typed text are shown.
		 */
		private static final boolean STOCK_ITEM_CHECK = Properties.getBoolean("LOOKUP_RESPONSE_CHECK", true);

		private static final int LETTERS_DEFAULT		= 10;

		/**
		 * Last text sent for lookup. Keys that leave the cleaned text unchanged send nothing.
		 */
		private XString			request			= null;
		protected Lookup		active			= null;
		/**
		 * When non-null, each result becomes a StockBoxMenu sub-menu holding these label and
		 * action pairs instead of a plain item.
		 */
		private Object[][]		items			= null;
		private XActionListener	listener			= null;

		/**
		 * Construct object.
		 *
		 * @param value Object
		 * @param ticker Object
		 * @param listener XActionListener
		 *
		 */
		public StockBox(Object value, Object ticker, XActionListener listener) {
			this(value, LETTERS_DEFAULT, null, ticker, listener);
		}

		/**
		 * Constructor.
		 *
		 * @param value Object
		 * @param size int
		 * @param ticker Object
		 * @param listener XActionListener
		 *
		 */
		public StockBox(Object value, int size, Object ticker, XActionListener listener) {
			this(value, size, null, ticker, listener);
		}

		/**
		 * Constructor.
		 *
		 * @param value Object
		 * @param items Object[][]
		 * @param ticker Object
		 * @param listener XActionListener
		 *
		 */
		public StockBox(Object value, Object[][] items, Object ticker, XActionListener listener) {
			this(value, LETTERS_DEFAULT, items, ticker, listener);
		}

		/**
		 * Constructor.
		 *
		 * @param value Object
		 * @param size int
		 * @param items Object[][]
		 * @param ticker Object
		 * @param listener XActionListener
		 *
		 */
		public StockBox(Object value, int size, Object[][] items, Object ticker, XActionListener listener) {
			super(value, size, true, ticker, listener);
			this.items = items;
			this.listener = listener;

			getMenu().setAutofit(true, 36);
			addKeyListener(this);
		}

		@Override
		public XString getText() {
			return getText(true);
		}

		public XString getText(boolean isTrim) {
			// A picked lookup takes precedence over whatever is typed.
			return (active != null) ? active.symbol : getSymbol(isTrim);
		}

		@Override
		public void setText(Object value) {
			super.setText(value);
			active = null;
			redraw();
		}

		@Override
		public void onKey(XString action, XComponent component, XEvent event) {
			// Enter key
			if (event.key.code == 10) {
				return;
			}
			XString current = getSymbol(true);
			// Example: after "AB" has been sent, pressing Shift still yields "AB", so no new
			// request goes out.
			if (current.isEqual(request)) {
				return;
			}
			request = current;
			if (!request.isEmpty()) {
				Connection.getInstance().addLookupListener(request, this);
			} else {
				// Clearing the box hides the menu. Because request becomes empty, the next
				// non-empty text is sent again.
				getMenu().setVisible(false);
			}
		}

		@Override
		public void onLookup(XString action, XArray<Lookup> list) {
			getMenu().setVisible(false);
			getMenu().clear();

			XString current = getSymbol(true);
			// Results that arrive after the box was cleared are dropped, leaving the menu hidden
			// and empty.
			if (current.isEmpty()) {
				return;
			}
			active = null;

			Lookup last = null;
			int group = 0;
			int count = 0;
			// Example with cap 3 and groups A,A,A,A,A,B: header A, three A items (count 3), a
			// "More Results" item for the fourth A, nothing for the fifth, then header B and its
			// item. Only real items count toward the total cap. Groups are compared only with the
			// previous kept item, so split groups get a second header.
			for (int i=0; i<list.size(); i++) {
				Lookup item = list.get(i);
				if (STOCK_ITEM_CHECK && !(item.isStock && item.symbol.contains(current))) {
					continue;
				}
				if (STOCK_ITEM_MAX > 0 && count >= STOCK_ITEM_MAX) {
					break;
				}
				if (last == null || !last.group.isEqual(item.group)) {
					group = 0;
					getMenu().add(new XMenuLabel(item.group));
				}
				if (STOCK_GROUP_MAX > 0 && group >= STOCK_GROUP_MAX) {
					if (group == STOCK_GROUP_MAX) {
						getMenu().add(new StockBoxMoreMenuItem(this, item));
					}
					group++;
				} else {
					group++;
					count++;
					getMenu().add((items != null) ? new StockBoxMenu(this, item, items, listener) : new StockBoxMenuItem(this, item));
				}
				last = item;
			}

			// An empty menu gets the disabled "Hit Enter" placeholder.
			if (getMenu().isEmpty()) {
				getMenu().add(new StockBoxMenuItem(this, null));
			}

			// The menu opens only if the box still has focus.
			getMenu().setVisible(getFocused(), this, getHeight() / 2, getHeight());
		}

		private XString getSymbol(boolean isTrim) {
			// Example: " ab,c " becomes "ABC"; with isTrim false the raw text is returned.
			return isTrim ? super.getText().trim().upperCase().replace(",", "") : super.getText();
		}

	}
