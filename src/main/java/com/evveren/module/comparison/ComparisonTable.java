/*
 * Scrolling table of the quotes the comparison module follows, with a header and a body drawn from
 * the same scheme. The quotes list is shared: the module and the scheme read it, and addStock
 * fills it and tells the module through updateCompetitors.
 */
package com.evveren.module.comparison;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.connection.StockField;
import com.fendafen.collection.XArray;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

public class ComparisonTable extends XPage implements QuoteListener {
/**
 * Most symbols the table holds; addStock refuses any beyond this.
 */
private static final int SYMBOL_LIMIT = 16;

	public StockField[] fields = StockField.FIELDS_QUOTE_COMPARE;
	public XArray<Quote> quotes = new XArray<Quote>();

	private ComparisonTableHeader header = null;
	private ComparisonTableBody body = null;
	protected XScroll scroll = null;
	protected ComparisonModule module = null;

	public ComparisonTable(ComparisonScheme scheme, ComparisonModule module) {
		super();
		this.module = module;
		this.header = new ComparisonTableHeader(this, scheme);
		this.body = new ComparisonTableBody(this, scheme);
		this.scroll = new XScroll(body, false, true);

		setHeader(header);
		setCenter(scroll);
	}

	//---------------------------------------------------------------------------
	// Override Methods
	//---------------------------------------------------------------------------

	public void setFont(XFont font) {
		// header and body are null until the constructor assigns them. The font goes to both, then
		// the table lays out and redraws again.
		super.setFont(font);
		if (header != null) {
			header.setFont(font);
		}
		if (body != null) {
			body.setFont(font);
		}
		layout();
		redraw();
	}

	//---------------------------------------------------------------------------
	// Methods
	//---------------------------------------------------------------------------

	public boolean addStock(XString symbol, boolean change) {
		// Returns true for null or empty input so callers skip it without reporting the limit.
		// False means the limit is reached and nothing was added.
		if (symbol == null || symbol.isEmpty()) {
			return true;
		} else if (quotes.size() >= SYMBOL_LIMIT) {
			return false;
		}
		quotes.add(Connection.getInstance().addQuoteListener(symbol, this));
		redraw();
		module.updateCompetitors(symbol, change);
		return true;
	}

	public void destroy() {
		// Unregisters from every quote the table holds.
		for (int i = 0; i < quotes.size(); i++) {
			Connection.getInstance().removeQuoteListener(quotes.get(i).symbol, this);
		}
	}

	//---------------------------------------------------------------------------
	// Quote Listener
	//---------------------------------------------------------------------------

	@Override
	public void quoteSnapshot(Quote quote) {
		// Snapshots, invalid quotes and updates all just redraw the table.
		quoteUpdate(quote);
	}

	@Override
	public void quoteInvalid(Quote quote) {
		quoteUpdate(quote);
	}

	@Override
	public void quoteUpdate(Quote quote) {
		redraw();
	}
}
