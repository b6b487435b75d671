/*
 * Connects the quote connection to the analyst-estimate module for one symbol at a time. setSymbol
 * drops the old subscriptions, and then getQuoteSnapshot and getQuoteHistory register this object
 * as the listener. Quote callbacks all pass through quoteUpdate, which forwards only valid quotes.
 * History arrives as a start call, then historyQuote calls, then an end or failure call.
 */
package com.evveren.module.analystEstimate;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteHistoryListener;
import com.evveren.connection.QuoteListener;
import com.fendafen.collection.XArray;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XDate;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

class AnalystEstimateHandler extends XObject implements QuoteListener, QuoteHistoryListener
{
	private AnalystEstimateModule	module			= null;

	public XArray<Quote>			history			= new XArray<Quote>();
	public boolean					isValid			= false;
	public boolean					isHistory		= false;
	private boolean					isHistoryFinished	= false;
	private boolean					historyFailed	= false;
	private String	symbol;
	public Quote							quote			= null;

	public AnalystEstimateHandler(AnalystEstimateModule module)
	{
		this.module = module;
	}

	public void setSymbol(String symbol) 
	{
		this.unsubscribe();
		this.symbol = symbol;
	}

	public void getQuoteSnapshot()
	{
		Connection.getInstance().addQuoteSnapshotListener(new XString(this.symbol), this);
	}

	public void getQuoteHistory()
	{
		LocalDate currentDate = LocalDate.now();
		// One year back; minusYears keeps 29 February valid
		XDate startDate = new XDate(currentDate.minusYears(1).atTime(11, 1)
								.atZone(ZoneId.systemDefault())
								.toInstant().toEpochMilli());
		// End is today at 12:01 in the system zone, so with the 11:01 start the request covers one
		// year and one hour.
		XDate endDate = new XDate(LocalDateTime.of(currentDate.getYear(), currentDate.getMonth(), currentDate.getDayOfMonth(), 12, 1)
								.atZone(ZoneId.systemDefault())
								.toInstant().toEpochMilli());		
		Connection.getInstance().addQuoteHistoryListener(new XString(this.symbol), startDate, endDate, 30, 30, 'D', this);
	}


	protected void unsubscribe()
	{
		// With no symbol set yet, as on the first setSymbol, no removal calls are made.
		if (this.symbol != null)
		{
			Connection.getInstance().removeQuoteHistoryListener(new XString(this.symbol), this);
			Connection.getInstance().removeQuoteSnapshotListener(new XString(this.symbol), this);
			this.symbol = null;
			this.quote = null;
		}
	}

	@Override
	public void quoteSnapshot(final Quote quote)
	{
		this.quoteUpdate(quote);
	}

	@Override
	public void quoteUpdate(final Quote quote)
	{
		this.quote = quote;
		// A null quote, or one flagged invalid, sets isValid false and the module is not told,
		// although the quote is still stored.
		this.isValid = this.quote != null && this.quote.isValid;
		if (this.isValid) 
		{
			this.module.setQuote(this.quote);
		}
	}

	@Override
	public void quoteInvalid(final Quote quote)
	{
		this.quoteUpdate(quote);
	}

	@Override
	public void historyFailed(final XString symbol)
	{
		this.isHistoryFinished = true;
		this.historyFailed = true;
		// Puts a small spacer in the module's center before showing the no-data panel, then
		// discards any partial history.
		this.module.setCenter(new XSpacer(10, 10));
		this.module.layout();
		this.module.panel.setNoDataPanel();
		this.history.clear();
	}

	@Override
	public void historyStart(final XString symbol)
	{
		this.isHistoryFinished = false;
		this.history.clear();
	}

	@Override
	public void historyEnd(final XString symbol)
	{
		this.isHistoryFinished = true;
		this.module.setHistory(this.history);
	}

	@Override
	public void historyQuote(final Quote quote)
	{
		// Each copy goes to index 0, so the list ends in reverse arrival order: quotes received A,
		// B, C are stored C, B, A.
		this.history.insert(new Quote(quote), 0);
	}

}
