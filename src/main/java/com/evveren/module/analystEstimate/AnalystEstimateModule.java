/*
 * Runs the analyst-estimate view by creating the scheme, the quote handler, the content panel and
 * the header navigation, then driving them when the symbol, the sort or the quotes change. A new
 * symbol goes from the navigation through setSymbol to the handler, panel and navigation. It then
 * triggers network loads of the consensus, overview and analyst lists, which setData passes to the
 * panel. The handler's callbacks arrive in setQuote and setHistory. build must run before
 * setSymbol, setData, setQuote or setHistory, because those use the objects it creates.
 */
package com.evveren.module.analystEstimate;

import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XDialog;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

public class AnalystEstimateModule extends Module
{

	private AnalystEstimateScheme	scheme			= null;
	private AnalystEstimateNavigation	navigation		= null;
	public AnalystEstimatePanel		panel			= null;
	private AnalystEstimateTable	thisPanel		= null;
	private AnalystEstimateHandler	handler			= null;

	private String 		symbol;			//Current symbol
	private String sort 	= "date"; 	//Current sort


	private AnalystEstimatePie 	pie = null;
	private XJsonObject supportedTickers =  null;
	private XJsonArray analystList = null;
	private XJsonObject analystConsensus = null;
	private XJsonArray stocksOverview = null;
	
	private Quote quote = null;

	public AnalystEstimateModule(final Module module)
	{
		this.scheme 		= new AnalystEstimateScheme(this, module);
	}

	public static XJsonObject createSettings(final Object symbol)
	{
		// The stored default is replaced by the scheme's built-in default when it is missing,
		// prints as the text null, or has no layout key. The symbol is then written into whichever
		// object was chosen.
		XJsonObject settings = Module.DEFAULTS.get(27);
		if (settings == null || settings.toString().equalsIgnoreCase("null") || !settings.contains("layout"))
		{
			settings = AnalystEstimateScheme.DEFAULT_SETTINGS;
		}
		settings.set("symbol", symbol);
		return settings;
	}

	@Override
	public ModuleScheme getScheme()
	{
		return this.scheme;
	}

	public String getSymbol()
	{
		return this.symbol;
	}

	@Override
	public void build(final XJsonObject settings)
	{
		this.setLoading(0.3, "Building Settings");
		this.scheme.build();
		this.setLoading(0.5, "Building Layout");

		// The panel is created before the navigation because the navigation constructor takes it,
		// and settings are parsed only once all three exist.
		this.handler		= new AnalystEstimateHandler(this);
		this.panel		= new AnalystEstimatePanel(this, this.scheme);
		this.navigation		= new AnalystEstimateNavigation(this, this.scheme, this.panel);
		this.setLoading(0.7, "Parsing Settings");

		this.scheme.parseSettings(settings);
		this.setCenter(this.panel);
		this.setHeader(this.navigation);

		this.updateScheme();
		
	}

	@Override
	public void destroy()
	{
		this.handler.unsubscribe();
	}

	@Override
	public void setSymbol(final XString symbol)
	{
		if (symbol == null) 
		{
			return;
		}
		String newSymbol = symbol.getNative();
		// The comparison ignores case, so entering the current symbol in different letter case
		// does nothing.
		if (newSymbol == null || newSymbol.isEmpty() || newSymbol.equalsIgnoreCase(this.symbol)) 
		{
			return;
		}
		this.sort = "date"; //Resetting sort whenever a new stock is searched
		this.symbol = newSymbol;
		System.out.println("AnalystEstimateModule setSymbol, remove old symbol: " + this.symbol);

		// The handler must get the symbol first: its setSymbol drops the old subscriptions, and
		// the two get calls below subscribe under the new symbol.
		this.handler.setSymbol(this.symbol);
		this.panel.setSymbol(this.symbol);
		this.navigation.setSymbol(this.symbol);
		this.handler.getQuoteSnapshot();
		this.handler.getQuoteHistory();

		this.setData(false); //new symbol data download

	}

	//Checks validity of new symbol by checking whether symbol is in APIs set of supported tickers
	public boolean validateSymbolExist(final String symbol)
	{
		try
		{
			// An empty ticker list accepts every symbol. The quotes around the symbol force an
			// exact match, so "F" does not match "FB". Any exception returns false and shows an
			// error dialog.
			supportedTickers = new XJsonObject(XLoader.loadFromURL(Properties.getURL(Properties.get("TIPRANKS_API_URL", "https://api.quotes-provider.example/tipranks/getTipRanks.php?user=##USER##&auth=##AUTH##").append("&call=/Stocks/Tickers"), null, null, null), null, false));
			if (supportedTickers.isEmpty() || supportedTickers.getString("tickers", null).contains("\"" + symbol + "\""))
			{
				return true;
			}
			 XDialog.show(this, "No Analyst Coverage Found for this Ticker",
					 			"We currently do not have any analyst coverage for this ticker.  If you know of a firm that covers this ticker then please let us know at contact@quotes-provider.example.", true);
			return false;
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			XDialog.show(this, "Unable to Check Analyst Coverage",
								"Analyst coverage for this ticker could not be checked.  Please try again later.", true);
			return false;
		}
	}

	// Apply selected sort
	public void setSort(final XString field)
	{
		if (field == null)
		{
			return;
		}

		this.sort = field.getNative();

		this.setData(true); //Cached true refresh table
	}

	public void setData(final boolean cached)
	{
		if (!cached)
		{
			//Requests for analystConsensus and stocksOverview are only made when not cached
			analystConsensus    = new XJsonObject(XLoader.loadFromURL(Properties.getURL(Properties.get("TIPRANKS_API_URL", "https://api.quotes-provider.example/tipranks/getTipRanks.php?user=##USER##&auth=##AUTH##").append("&call=/Stocks/GetAllConsensuses&ticker="+ this.symbol), null, null, null), null, false));
			stocksOverview      = new XJsonArray(XLoader.loadFromURL(Properties.getURL(Properties.get("TIPRANKS_API_URL", "https://api.quotes-provider.example/tipranks/getTipRanks.php?user=##USER##&auth=##AUTH##").append("&call=/Stocks/Overview/"+ this.symbol), null, null, null), null, false));
		}
		// The analyst list is reloaded even on the cached path, because the current sort is part
		// of its request, along with num=100 and months=6.
		this.analystList       	= new XJsonArray(XLoader.loadFromURL(Properties.getURL(Properties.get("TIPRANKS_API_URL", "https://api.quotes-provider.example/tipranks/getTipRanks.php?user=##USER##&auth=##AUTH##").append("&call=/Analysts/"+ this.symbol + "&num=100&sort=" + this.sort + "&months=6"), null, null, null), null, false));
		// An empty analyst list, or an overview that is missing or empty, shows the no-data panel
		// and skips the panel update and layout.
		if (analystList.isEmpty() || stocksOverview==null || stocksOverview.isEmpty()) 
		{
			this.panel.setNoDataPanel();
			return;
		}
		this.panel.dataUpdate(analystList, analystConsensus, stocksOverview);
		this.panel.loadDefault();

		this.layout();
		this.panel.layout();


	}

	public void setQuote(final Quote quote)
	{
		// A null quote keeps the last quote in the module and panel, but the navigation still
		// receives null and falls back to showing just the symbol.
		if (quote != null)
		{
			this.quote = quote;
			this.panel.quote = quote;
		}
		this.navigation.setQuote(quote);
		this.navigation.redraw();
		this.panel.updateView();
		this.panel.layout();
	}


	public void setHistory(final XArray<Quote> history)
	{
		if (history != null)
		{
			// The panel holds the handler's own list object, the same one the handler clears when
			// the next history starts.
			this.panel.history = history;
			this.panel.chart.redraw();
			this.panel.updateView();
			this.panel.layout();
		}
	}

	@Override
	public void updateScheme()
	{
		this.setBackground(this.scheme.background);
		if (this.panel != null) 
		{
			this.panel.table.setFont(XFont.bold(this.scheme.moduleFontSize));
			this.panel.updateScheme();
		}
		if (this.navigation != null) 
		{
			this.navigation.stockName.setForeground(this.scheme.headerTextColor);
		}
		this.redraw();
	}

	@Override
	public void refresh()
	{
		// Shows the no-data panel, then reloads through the uncached path, so consensus and
		// overview are requested again as well as the analyst list.
		this.panel.setNoDataPanel();
		this.setData(false);
	}

}
