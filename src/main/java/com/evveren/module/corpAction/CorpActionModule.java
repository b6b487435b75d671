/*
 * Shows corporate-action events, either for one stock or as a search across tickers and dates. It
 * ties together a CorpActionScheme for colours and the stored symbol, a CorpActionNavigation
 * header and a CorpActionPanel that shows the results. build must run first, because setSymbol
 * writes to the toolbar and panel that build creates. setSymbol puts the UI into a locked loading
 * state on the calling thread, then runs the data load on a pool thread and unlocks the toolbar
 * when the load returns.
 */
package com.evveren.module.corpAction;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.utils.Helper;
import com.fendafen.collection.XJsonObject;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class CorpActionModule extends Module
{
	public static final int TOTAL_ALLOWED_MODULES = 2;

	/**
	 * Raised by each constructor call and lowered by each destroy call.
	 */
	private static int MODULE_COUNT = 0;


	/**
	 * Reads the stored default settings as a version number, defaulting to 1.0. Below 1.1 it
	 * builds fresh settings that carry only the symbol. Otherwise it keeps the first two ';'
	 * fields (header and colours) and puts the given symbol in the third. For example, "h;c;GOOG"
	 * with symbol MSFT becomes "h;c;MSFT".
	 */
	public static XJsonObject createSettings(Object symbol)
	{
		final XString settings = getPlainSettings(DEFAULTS.get(20));

		if (XStringParser.parseDouble(settings, 1.0) < 1.1)
		{
			// Initial version (1.0)
			return Module.getJsonSettings(new XString("1.1|12|12;;%s", symbol));

		}
		else
		{
			final XStringParser pts = new XStringParser(settings);
			return Module.getJsonSettings(new XString("%s;%s;%s", pts.next(';'), pts.next(';'), symbol));

		}
	}


	public static int getModuleCount()
	{
		return MODULE_COUNT;
	}


	private CorpActionScheme scheme = null;

	private CorpActionNavigation toolbar = null;
	private CorpActionPanel panel = null;


	public CorpActionModule(Module parent)
	{
		scheme = new CorpActionScheme(this, parent);
		MODULE_COUNT++;
	}


	@Override
	public ModuleScheme getScheme()
	{
		return scheme;
	}


	@Override
	public void build(XJsonObject settings)
	{
		setLoading(0.3, "Building Settings");
		scheme.build();

		// The panel must exist before the toolbar, which takes it, and both must exist before
		// parseSettings, which calls setSymbol.
		setLoading(0.5, "Building Layout");
		panel = new CorpActionPanel(this, scheme);
		toolbar = new CorpActionNavigation(this, scheme, panel);

		setLoading(0.7, "Parsing Settings");
		scheme.parseSettings(settings);
		updateScheme();

		setHeader(toolbar);
		setCenter(panel);
	}


	@Override
	public void destroy()
	{
		MODULE_COUNT--;
	}


	@Override
	public void setSymbol(XString symbol)
	{
		this.setSymbol(symbol, null, null, false);
	}


	/**
	 * In search mode the symbol is the comma-separated ticker list; it is not stored and may be
	 * empty, meaning all tickers. In stock mode a null or empty symbol is ignored, and any other
	 * symbol replaces scheme.symbol.
	 */
	public void setSymbol(XString symbol, XDate start, XDate end, boolean isSearch)
	{
		if (!isSearch)
		{
			if (symbol == null || symbol.isEmpty())
			{
				return;
			}

			scheme.symbol = symbol;
			toolbar.stockName.setText(scheme.symbol);
		}

		toolbar.setSearch(isSearch);
		toolbar.lock(true);
		panel.displayLoading();

		// The load runs off the calling thread, and the inputs stay locked until it returns.
		Helper.submitToPool(() -> {
			if (isSearch)
			{
				panel.loadSearch(symbol, start, end);

			}
			else
			{
				panel.loadStock(scheme.symbol);

			}

			toolbar.lock(false);
		});
	}


	@Override
	public void updateScheme()
	{
		setBackground(scheme.background);
		setStyle(0, scheme.background);

		// Both checks cover calls made before build has created the toolbar and panel.
		if (toolbar != null)
		{
			toolbar.stockName.setForeground(scheme.symbolColor);
		}

		if (panel != null)
		{
			panel.updateScheme();
		}

		redraw();
	}
}
