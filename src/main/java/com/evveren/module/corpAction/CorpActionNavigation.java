/*
 * Header bar that switches between two layouts: a stock header (ticker box, Go, the current
 * ticker, Search All Tickers) and a search header (ticker list, start and end dates, Search,
 * Back). Each button carries an action string that onAction routes. "stock" checks a single stock
 * symbol and asks the module to load it. "search" checks the tickers and dates and then starts a
 * module search. "search:true" or "search:false" swaps the layout, and going back reloads the
 * stored symbol. lock disables every input while a request runs.
 */
package com.evveren.module.corpAction;

import com.evveren.connection.Quote;
import com.evveren.manager.StockBox;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDateBox;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class CorpActionNavigation extends XPage implements XActionListener
{
	public XLabel stockName = new XLabel("", 2);

	private StockBox stockBox = new StockBox("", "stock", this);
	private StockBox searchBox = new StockBox("GOOG", "search", this);
	private XButton stockButton = new XButton("Go", "stock", this);
	private XButton searchButton = new XButton("Search", "search", this);
	private XButton allButton = new XButton("Search All Tickers", "search:true", this);
	private XButton backButton = new XButton("Back", "search:false", this);

	private XDateBox startBox = new XDateBox("", "yyyy-MM-dd", 86400000L, "search", null);
	private XDateBox endBox = new XDateBox("", "yyyy-MM-dd", 86400000L, "search", null);

	private XPage stockHeader = new XPage();
	private XPage searchHeader = new XPage();

	private CorpActionModule module = null;
	private CorpActionScheme scheme = null;
	private CorpActionPanel panel = null;


	public CorpActionNavigation(CorpActionModule module, CorpActionScheme scheme, CorpActionPanel panel)
	{
		this.module = module;
		this.scheme = scheme;
		this.panel = panel;

		XPanel stockLeft = new XPanel(true, 2, 0);
		stockLeft.add(stockBox);
		stockLeft.add(stockButton);

		stockName.setFont(stockName.getFont().derive(1, 1));

		stockHeader.setLeft(stockLeft);
		stockHeader.setCenter(stockName);
		stockHeader.setRight(allButton);

		// default date range: the last 3 months
		startBox.setDate(XDate.now().derive(2, -3));
		endBox.setDate(XDate.now());

		XPanel searchLeft = new XPanel(true, 12, 0);
		searchLeft.add(new XLabel("Comma-separated tickers (or empty to search all)"));
		searchLeft.add(searchBox);
		searchLeft.add(new XLabel("Start Date:"));
		searchLeft.add(startBox);
		searchLeft.add(new XLabel("End Date:"));
		searchLeft.add(endBox);
		searchLeft.add(searchButton);

		searchHeader.setLeft(searchLeft);
		searchHeader.setRight(backButton);

		// Starts in the stock layout; the search layout is only shown through setSearch.
		this.setCenter(stockHeader);
		this.setFooter(new XSpacer(2));
	}


	/**
	 * Swaps the header and switches the panel's mode to match. layout runs before redraw so the
	 * new header is sized before it is painted.
	 */
	public void setSearch(boolean isSearch)
	{
		this.setCenter(isSearch ? searchHeader : stockHeader);
		panel.setSearch(isSearch);
		this.layout();

		this.redraw();
	}


	public void lock(boolean isLock)
	{
		stockBox.setEnabled(!isLock);
		searchBox.setEnabled(!isLock);
		stockButton.setEnabled(!isLock);
		searchButton.setEnabled(!isLock);
		allButton.setEnabled(!isLock);
		backButton.setEnabled(!isLock);
		startBox.setEnabled(!isLock);
		endBox.setEnabled(!isLock);
	}


	// XActionListener

	@Override
	public void onAction(XString action, XComponent source, XEvent event)
	{
		// Only symbols for which Quote.getType returns 1 are loaded. An empty box or any other
		// symbol shows a dialog and loads nothing.
		if (action.isEqual("stock"))
		{
			final XString symbol = stockBox.getText();

			if (!symbol.isEmpty())
			{
				if (Quote.getType(symbol) == 1)
				{
					// The box is cleared before loading, and the loaded ticker then shows in
					// stockName.
					stockBox.clear();
					module.setSymbol(symbol);

				}
				else
				{
					XDialog.show(module, "Only stock symbol is allowed", "Please enter a stock symbol.", true);
				}
			}
			else
			{
				XDialog.show(module, "No symbol specified", "Please enter a stock symbol.", true);
			}

		}
		else if (action.isEqual("search"))
		{
			// Normalises the ticker list, so " goog, msft" becomes "GOOG,MSFT"; an empty result
			// means search all tickers.
			final XString tickers = searchBox.getText(false).upperCase().replace(" ", "");
			final XDate start = startBox.getDate();
			final XDate end = endBox.getDate();

			if (isAllowed(tickers, start, end))
			{
				module.setSymbol(tickers, start, end, true);
			}

		}
		else if (action.starts("search:"))
		{
			// The text after ':' selects the mode, so "search:true" opens the search layout.
			final boolean isSearch = XStringParser.afterBoolean(action, ':');

			setSearch(isSearch);

			if (!isSearch)
			{
				// The stock view's type list was replaced by the search list, so the stored symbol
				// is loaded again to rebuild it.
				module.setSymbol(scheme.symbol);
			}
		}
	}


	/**
	 * Runs the checks in order, and the first failure shows a dialog and returns false. The dates
	 * must be present and in order, and the type selection is checked last by the panel.
	 */
	private boolean isAllowed(XString ticker, XDate start, XDate end)
	{
		if (start == null)
		{
			XDialog.show(module, "Invalid Start Date", "The Start Date is invalid, please check!", true);
			return false;
		}

		if (end == null)
		{
			XDialog.show(module, "Invalid End Date", "The End Date is invalid, please check!", true);
			return false;
		}

		if (start.compareDate(end) > 0)
		{
			XDialog.show(module, "Invalid Date Range", "The Start Date cannot be after End Date, please check!", true);
			return false;
		}

		// With no tickers, the start may be no earlier than the end minus three months. A start
		// exactly three months back passes; a day earlier is rejected.
		if (ticker.isEmpty() && end.derive(2, -3).compareDate(start) > 0)
		{
			XDialog.show(module, "Invalid Date Range", "When ticker(s) is not specified, the date range must be within 3 months.", true);
			return false;
		}

		return panel.isAllowed(ticker);
	}
}
