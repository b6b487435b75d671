/*
 * One table row tying a portfolio entry (alert) to its latest quote and a context menu. Quote
 * callbacks store the quote, let the entry recompute from it and ask the table to update this row.
 * The row's menu also refreshes the table's groups when a stock is added to a group.
 */
package com.evveren.module.screamer.table;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.manager.StockMenu;
import com.evveren.module.Module;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XBounds;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class StockRow extends XObject implements QuoteListener {

	public int id = 0;

	public PortfolioStock alert = null;
	public Quote quote = null;
	public StockMenu menu = null;

	/**
	 * Screen area of the row.
	 */
	public XBounds bounds = new XBounds();

	public long alertTime = 0L;
	public boolean hasAlert = false;
	public boolean isGainAlerted = false;
	public boolean isLossAlerted = false;
	public boolean isGainRatioAlerted = false;
	public boolean isLossRatioAlerted = false;
	public boolean isHighAlerted = false;
	public boolean isLowAlerted = false;
	public boolean isVolumeAlerted = false;
	
	private StockTable table = null;
	
	public StockRow(int id, Module module, Portfolio portfolio, PortfolioStock alert, final StockTable table) {
		this.id = id;
		this.alert = alert;
		this.table = table;
		// The menu wraps StockMenu so that a "groupAdd" carrying a parameter first makes the table
		// refresh its groups, then runs the normal handling.
		this.menu = new StockMenu(module, portfolio, alert, null) {
			@Override
			public void onAction(XString id, XComponent component, XEvent event) {
				if (id.isEqual("groupAdd") && (event.parameter != null))
					table.updateGroups(); 
				super.onAction(id, component, event);
			}			
		};
	}
	
	@Override
	public void quoteSnapshot(Quote quote) {
		// Snapshots and invalid quotes are handled the same way as live updates.
		quoteUpdate(quote);
	}

	@Override
	public void quoteInvalid(Quote quote) {
		quoteUpdate(quote);
	}

	@Override
	public void quoteUpdate(Quote quote) {
		// The order matters: the quote is stored, then the entry recomputes from it, and only then
		// does the table update, so the row is drawn from fresh values.
		this.quote = quote;
		this.alert.update(this.quote);
		this.table.update(this, true);
	}

}
