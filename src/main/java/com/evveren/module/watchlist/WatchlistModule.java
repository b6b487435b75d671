/*
 * Hosts a watchlist quote table under a toolbar with a symbol box, an Add button and a portfolio
 * selector, driven by a WatchlistScheme. build creates the scheme's parts in order, then registers
 * with the shared PortfolioStore, and destroy unregisters, stops the table's timer and clears its
 * portfolio. Toolbar actions arrive in onAction by name, and store changes refill the selector
 * through portfolioChanged.
 */
package com.evveren.module.watchlist;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioListener;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.manager.StockBox;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.screamer.table.StockTable;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XTimer;

public class WatchlistModule extends Module implements XActionListener, PortfolioListener
{
	public static final int DEFAULT_DIMENSION_X = 480;
	public static final int DEFAULT_DIMENSION_Y = 640;

	private XTimer timer = null;
	private XPanel toolbar = null;
	private StockBox stockBox = null;
	private XComboBox portfolioBox = null;
	
	public StockTable table = null;
	public WatchlistScheme scheme = null;


	public WatchlistModule()
	{
		scheme = new WatchlistScheme(this);
	}
	
	@Override
	public ModuleScheme getScheme()
	{
		return scheme;
	}

	@Override
	public void build(XJsonObject values)
	{
		setLoading(0.3, "Building Settings");
		scheme.build();
		
		setLoading(0.4, "Building Table");
		timer = new XTimer();
		// The table is stored on the scheme as well, and exists before parseSettings runs.
		table = scheme.table = new StockTable(scheme, this, timer);
		
		setLoading(0.5, "Parsing Settings");
		scheme.parseSettings(values);
		
		setLoading(0.7, "Creating Components");
		stockBox = scheme.stockBox = new StockBox("", "addStock", this);
		portfolioBox = new XComboBox(null, -1, "list", this);
		portfolioBox.setSize(160, -1);
		
		
		setLoading(0.8, "Building Layout");
		toolbar = new XPanel(true, 8, 6);
		toolbar.add(stockBox);
		toolbar.add(new XButton("Add", "addStock", this));
		toolbar.add(new XSpacer(2));
		toolbar.add(portfolioBox);

		setHeader(toolbar);
		setCenter(table);
		
		// Runs once the table exists, so the scheme colours reach it.
		updateScheme();
		
		PortfolioStore.getInstance().addListener(this);
	}
	
	@Override
	public void destroy()
	{
		PortfolioStore.getInstance().removeListener(this);
		if(timer != null) timer.stop();
		if(table != null) table.setPortfolio(null, true);
	}

	@Override
	public void refresh()
	{
		if(table == null) return;
			
		Portfolio portfolio = table.getPortfolio();
		// Clearing and setting the same portfolio again reloads the table.
		table.setPortfolio(null, true);
		table.setPortfolio(portfolio, false);
	}
	
	@Override
	public void setSymbol(XString symbol)
	{
		table.addStock(symbol);
	}
	
	@Override
	public void setPortfolio(Portfolio portfolio)
	{
		table.setPortfolio(portfolio, false);
		portfolioChanged(portfolio);
	}
	
	@Override
	public void updateScheme()
	{
		// Working colours are reset to their origin values before use.
		scheme.background.set(scheme.backgroundOrigin);
		scheme.line1Color.set(scheme.line1ColorOrigin);
		scheme.line2Color.set(scheme.line2ColorOrigin);
		scheme.symbol1Color.set(scheme.symbol1ColorOrigin);
		scheme.symbol2Color.set(scheme.symbol2ColorOrigin);

		setBackground(scheme.background);
		setStyle(0, scheme.background);


		// Before build creates the table only the background is applied.
		if(table == null) return;
		table.update(null, true);

		redraw();
	}

	@Override
	public void setViewMode(boolean viewMode) {
		// View mode hides the toolbar and passes the flag to the table.
		toolbar.setVisible(!viewMode);
		table.setViewMode(viewMode);
	}
	
	
	@Override
	public void onAction(XString s, XComponent c, XEvent e)
	{
		if(s.isEqual("addStock"))
		{
			XStringParser stocks = new XStringParser(stockBox.getText(false));
			// Box is cleared before adding; e.g. " abc, xyz" adds ABC and XYZ, and empty input
			// adds one empty symbol.
			stockBox.setText("");
			
			if(stocks.isEmpty())
			{
				table.addStock(XString.STRING_EMPTY);
			}
			else
			{
				while(!stocks.isEmpty())
				{
					XString Xs = stocks.next(',').trim().upperCase();
					table.addStock(Xs);
				}
			}
		}
		else if(s.isEqual("list"))
		{
			// Table follows the checked portfolio.
			table.setPortfolio((Portfolio)portfolioBox.getCheckedItem(), false);
		}
	}

	@Override
	public void portfolioChanged(Portfolio portfolio)
	{
		// Detached while refilling, so any action the box raises meanwhile does not reach
		// onAction.
		portfolioBox.removeActionListener(this);

		portfolioBox.setItems(PortfolioStore.getInstance().buildArray());

		int index = PortfolioStore.getInstance().index(table.getPortfolio());
		if(!PortfolioStore.getInstance().isEmpty())
		{
			// Index above 0 keeps the table's portfolio checked, any other index checks the first
			// item; a portfolio not in the store (index below 0) moves the table to that first
			// item. An empty store skips both.
			portfolioBox.setCheckedIndex(index > 0 ? index : 0);
			if(index < 0) table.setPortfolio((Portfolio)portfolioBox.getCheckedItem(), false);
		}

		portfolioBox.addActionListener(this);
	}
	
	/**
	 * Per-stock portfolio events are received but not acted on.
	 */
	@Override
	public void stockAdded(Portfolio portfolio, PortfolioStock stock)
	{
	}

	@Override
	public void stockRemoved(Portfolio portfolio, PortfolioStock stock)
	{
	}

	@Override
	public void stockChanged(Portfolio portfolio, PortfolioStock stock)
	{
	}

	@Override
	public void stockOrder(Portfolio portfolio, PortfolioStock order)
	{
	}
}
