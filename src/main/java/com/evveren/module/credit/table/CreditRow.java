/*
 * One table row for a base symbol: it subscribes to that symbol's quote and credit events, and
 * each credit symbol announced through creditAdd is subscribed and kept in credits. The credit
 * field names the quote the row shows, starting as the base quote. Every quote event re-sorts the
 * table, and the popup menu gains one section per symbol whose actions go to this row or to the
 * table. destroy drops the base subscriptions and one per credit.
 */
package com.evveren.module.credit.table;

import com.evveren.connection.Connection;
import com.evveren.connection.CreditListener;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuLabel;
import com.fendafen.component.XMenuPopup;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class CreditRow extends XObject implements CreditListener, QuoteListener, XActionListener {
	public Quote quote = null;
	public Quote credit = null;
	public XArray<Quote> credits = new XArray<Quote>();
	public XMenuPopup menu = new XMenuPopup();
	private CreditTable table = null;



	public CreditRow(XString symbol, CreditTable table) {
		this.table = table;

		credit = quote = Connection.getInstance().addQuoteListener(symbol, this);
		Connection.getInstance().addCreditListener(symbol, this);

		addMenu(quote, -1);
	}

	public void destroy() {
		Connection.getInstance().removeQuoteListener(quote.symbol, this);
		Connection.getInstance().removeCreditListener(quote.symbol, this);

		for(int i = 0; i < credits.size(); i++) {
			Connection.getInstance().removeQuoteListener(credits.get(i).symbol, this);
		}
	}

	private void addMenu(Quote quote, int index) {
		menu.add(new XMenuLabel(quote.symbol));

		// A negative index marks the base symbol's section; credit sections carry their position
		// in credits so the stockShow action can find the quote.
		if(index >= 0) {
			menu.add(new XMenuItem("Show in Row", "stockShow:" + index, this));
			menu.add(new XMenuItem("Add to Table", "stockAdd:" + quote.symbol, table));
			menu.add(new XMenuItem("Copy Ticker", "stockCopy:" + quote.symbol, table));
		}
		else {
			menu.add(new XMenuItem("Remove", "stockRemove", this));
			menu.add(new XMenuItem("Copy Ticker", "stockCopy:" + quote.symbol, table));
			menu.add(new XMenuItem("Snap Quote", "snapQuote:" + quote.symbol, table));
			menu.add(new XMenuItem("Add to Quote Grid", "screamer:" + quote.symbol, table));
		}
	}

	/**
	*
	*	CreditListener Interface
	*
	**/
	public void creditStart(XString base) {}
	/**
	 * Only creditAdd acts; start, end and invalid credit events are ignored.
	 */
	public void creditEnd(XString base) {}
	public void creditInvalid(XString base) {}
	public void creditAdd(XString base, XString credit) {
		Quote c = Connection.getInstance().addQuoteListener(credit, this);
		credits.add(c);

		// size - 1 is the new entry's position, so the third credit gets "stockShow:2".
		addMenu(c, credits.size() - 1);

		// Holds while the row still shows its base quote, so the first credit added becomes the
		// shown one and re-sorts the table; later ones leave the choice alone.
		if(this.credit == quote) {
			this.credit = c;
			table.sortStocks();
		}
	}

	/**
	*
	*	QuoteListener Interface
	*
	**/
	public void quoteSnapshot(Quote quote) {
		quoteUpdate(quote);
	}

	public void quoteInvalid(Quote quote) {
		quoteUpdate(quote);
	}

	public void quoteUpdate(Quote quote) {
		table.sortStocks();
	}

	/**
	*
	*	XActionListener Interface
	*
	**/
	public void onAction(XString action, XComponent component, XEvent event) {
		if(action.isEqual("stockRemove")) {
			// The row leaves the table's stock list and the table re-sorts before destroy drops
			// the subscriptions.
			table.stocks.erase(this);
			table.sortStocks();
			destroy();
		}
		else if(action.starts("stockShow:")) {
			// The number after the colon is a credits index: "stockShow:2" shows the third credit.
			credit = credits.get(XStringParser.afterInteger(action, ':'));
			table.sortStocks();
		}
	}
}
