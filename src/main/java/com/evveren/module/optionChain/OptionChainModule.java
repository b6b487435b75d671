/*
 * Hosts an option chain view built from a toolbar, a stock info footer and an option table, all
 * sharing one OptionChainScheme. build runs first: it builds the scheme, creates the components
 * and then parses saved settings, which can set a symbol. setSymbol and destroy both go through
 * toolbar.requestChain. getScreamer finds or opens the module that receives portfolios created in
 * the toolbar.
 */
package com.evveren.module.optionChain;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.evveren.module.optionChain.table.OptionTable;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XPage;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XTimer;

public class OptionChainModule extends Module
{
	// fields
	private OptionChainScheme scheme = null;
	public OptionChainToolbar toolbar = null;
	public OptionStockInfo stockInfo = null;
	public OptionTable options = null;

	public static XJsonObject createSettings(Object screamer)
	{
		XString settings = getPlainSettings(DEFAULTS.get(7));
		double version = XStringParser.parseDouble(settings, 124);

		// massage old version
		XStringParser extractor = new XStringParser(settings);
		// Versions up to 1.0 keep the symbol as the second ';' field, so screamer goes there,
		// after the first field and before whatever extractor.end() returns.
		if (version <= 1.0)
		{
			settings = new XString("%s;%s;%s",
					extractor.next(';'),
					((extractor.find(';')) ? screamer : screamer),
					extractor.end());
		}
		else
		{
			// Newer settings end in the filter field written by
			// OptionChainScheme.buildPlainFilter; the six copied pieces keep its sort, interval
			// and size, and screamer replaces the symbol, e.g. "F-1|7|0|SYM" becomes "F-1|7|0|"
			// followed by screamer.
			settings = new XString("%s;%s;%s;%s|%s|%s|%s", extractor.next(';'), extractor.next(';'), extractor.next(';'), extractor.next('|'), extractor.next('|'), extractor.next('|'), screamer);
		}
		return Module.getJsonSettings(settings);
	}

	// constructor
	public OptionChainModule(Module parent)
	{
		super();
		scheme = new OptionChainScheme(this, parent);
	}

	// methods
	@Override
	public ModuleScheme getScheme()
	{
		return scheme;
	}

	@Override
	public void build(XJsonObject args)
	{
		setLoading(0.3, "Building Settings");

		// build scheme
		scheme.build();

		// The components must exist before parseSettings, because the scheme's parsing calls
		// module.setSymbol, which reaches toolbar.requestChain and uses options and stockInfo.
		setLoading(0.5, "Creating Components");

		// create components
		toolbar = new OptionChainToolbar(this, scheme);
		stockInfo = new OptionStockInfo(this, scheme);
		options = new OptionTable(this, scheme);

		setLoading(0.6, "Building Layout");

		// create layout
		XPage header = new XPage();
		header.setLeft(toolbar);
		header.setFooter(stockInfo);

		// parse settings
		setLoading(0.7, "Parsing Settings");
		// updateScheme runs after parsing, so the working colors and the toolbar boxes pick up the
		// parsed values.
		scheme.parseSettings(args);

		// finish setup
		updateScheme();

		// set components
		setHeader(header);
		setCenter(options);
	}

	@Override
	public void destroy()
	{
		// A null symbol clears the dates and table and removes the listeners for the current
		// symbol without adding new ones.
		toolbar.requestChain(null);
		options.clearOptions(true);
	}

	@Override
	public void setSymbol(XString symbol)
	{
		toolbar.requestChain(symbol);
	}

	@Override
	public void updateScheme()
	{
		// The working background, line and symbol colors are reset from their Origin copies, which
		// are the ones registered in OptionChainScheme.build.
		scheme.background.set(scheme.backgroundOrigin);

		// get origin colors
		scheme.line1Color.set(scheme.line1ColorOrigin);
		scheme.line2Color.set(scheme.line2ColorOrigin);
		scheme.symbol1Color.set(scheme.symbol1ColorOrigin);
		scheme.symbol2Color.set(scheme.symbol2ColorOrigin);

		// update scheme
		setBackground(scheme.background);
		setStyle(0, scheme.background);

		if (toolbar != null)
		{
			toolbar.updateScheme();
		}
		redraw();
	}

	@Override
	public void setViewMode(boolean viewModeOn)
	{
		if (toolbar != null)
		{
			toolbar.setVisible(!viewModeOn);
		}
		if (options != null)
		{
			options.setViewMode(viewModeOn);
		}
	}

	/**
	 * Tries the parent if it is active, then an active frame of type 2, then one of type 6, then
	 * adds a new type 2 module. It then polls loading up to ten times, 500 ms apart (about five
	 * seconds on the calling thread), and focuses the screamer's parent even if it is still
	 * loading. It returns null when no step yields a module.
	 */
	public Module getScreamer()
	{
		// look for parent
		Module screamer = null;
		if (scheme.parent != null && scheme.parent.isActive())
		{
			screamer = scheme.parent;
		}

		// look for a screamer among the active modules of type 2, then type 6
		if (screamer == null)
		{
			ViewFrame frame = OneModule.get().control.active.find(2);
			if (frame != null)
			{
				screamer = frame.module;
			}
		}
		if (screamer == null)
		{
			ViewFrame frame = OneModule.get().control.active.find(6);
			if (frame != null)
			{
				screamer = frame.module;
			}
		}
		// otherwise open a new module of type 2
		if (screamer == null)
		{
			ViewFrame frame = OneModule.get().addModule(2, null, this);
			if (frame != null)
			{
				screamer = frame.module;
			}
		}

		// set screamer active
		if (screamer != null)
		{
			// wait for this screamer to load
			for (int i = 0; i < 10; i++)
			{
				if (!screamer.isLoading())
				{
					break;
				}
				XTimer.sleep(500);
			}

			screamer.getParent().setFocused(true);
		}
		return screamer;
	}
}
