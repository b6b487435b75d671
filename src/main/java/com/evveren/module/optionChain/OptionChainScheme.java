/*
 * Holds the option chain's colors and layout flags and converts them to and from a plain settings
 * string of four ';' fields: header, colors, layout and filter. build registers the colors in a
 * fixed order and builds both tabs of the settings window. parsePlainSettings migrates older
 * strings: it widens pre-1.2 color lists and reads the symbol from wherever that version kept it.
 * The filter field carries the toolbar symbol, so parsing changes the module's symbol and building
 * reads module.toolbar.
 */
package com.evveren.module.optionChain;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class OptionChainScheme extends ModuleScheme
{
	// fields
	public XColor background = new XColor();
	public XColor validColor = new XColor();
	public XColor invalidColor = new XColor();

	public XColor headerColor = new XColor();
	public XColor headerTextColor = new XColor();
	public XColor topHeaderColor = new XColor();
	public XColor activeHeaderColor = new XColor();
	public XColor line1Color = new XColor();
	public XColor line2Color = new XColor();
	public XColor symbol1Color = new XColor();
	public XColor symbol2Color = new XColor();
	public XColor text1Color = new XColor();
	public XColor text2Color = new XColor();
	public XColor gridLineColor = new XColor();
	public XColor activeLineColor = new XColor();
	public XColor moneyColor = new XColor();
	public XColor upChangeColor = new XColor();
	public XColor downChangeColor = new XColor();
	public XColor noChangeColor = new XColor();
	public XColor upFillColor = new XColor("007155");
	public XColor downFillColor = new XColor("9D1D34");

	/**
	 * The Origin colors are the registered ones; OptionChainModule.updateScheme copies them into
	 * the background, line and symbol colors before redrawing.
	 */
	public XColor backgroundOrigin = new XColor();
	public XColor line1ColorOrigin = new XColor();
	public XColor line2ColorOrigin = new XColor();
	public XColor symbol1ColorOrigin = new XColor();
	public XColor symbol2ColorOrigin = new XColor();

	// layout settings
	public boolean highlightMoney = true;
	public boolean sortBack = false;
	public int sort = -1;
	/**
	 * interval and size hold values from the toolbar's lists, 0, 7 or 30 and 0, 1 or 2.
	 */
	public int interval = 0;
	public int size = 0;
	public boolean show3D = false;
	public boolean showChangeTicks = true;
	public boolean showTickBox = true;
	public boolean showDayChange = false;

	// private variables
	private OptionChainModule module = null;
	private OptionChainSettingsWindow window = null;

	// constructor
	public OptionChainScheme(OptionChainModule module, Module parent)
	{
		super(null, 7, parent);
		this.module = module;

		// create settings window
		window = new OptionChainSettingsWindow(module, this);

		// allow screaming
		isLinkable = true;
	}

	// methods
	@Override
	public ModuleSettings getWindow()
	{
		return window;
	}

	public void build()
	{
		// The addColor order below gives the positions that parsePlainColors fills when it widens
		// a pre-1.2 list, so reordering or inserting entries changes how old lists map.
		super.build("OPTION_CHAIN_SKIN");

		addColor("Background", backgroundOrigin);
		addColor("Valid Symbol Header", validColor);
		addColor("Invalid Symbol Header", invalidColor);
		addColor("Table Header", headerColor);
		addColor("Table Header Text", headerTextColor);
		addColor("Table Top Header", topHeaderColor);
		addColor("Table Active Header", activeHeaderColor);
		addColor("Line 1", line1ColorOrigin);
		addColor("Line 2", line2ColorOrigin);
		addColor("Symbol 1", symbol1ColorOrigin);
		addColor("Symbol 2", symbol2ColorOrigin);
		addColor("Text 1", text1Color);
		addColor("Text 2", text2Color);
		addColor("Grid Line", gridLineColor);
		addColor("Active Line", activeLineColor);
		addColor("At Money Color", moneyColor);
		addColor("Up Change color", upChangeColor);
		addColor("Down Change color", downChangeColor);
		addColor("No Change color", noChangeColor);
		addColor("Up Change Background", upFillColor);
		addColor("Down Change Background", downFillColor);

		// build window
		window.buildLayoutTab();
		window.buildSettingsTab();
	}

	@Override
	public void parsePlainSettings(XString settings)
	{
		XStringParser extractor = new XStringParser(settings);

		parsePlainHeader(extractor.next(';'));

		// From 1.1 on, the four fields follow buildPlainSettings. Older strings hold the symbol
		// second and the colors third, with no layout or filter, so those fields keep their
		// current values. Colors are parsed before validateSettings(1.2), so parsePlainColors
		// still sees the stored version.
		if (version >= 1.1)
		{
			parsePlainColors(extractor.next(';'));
			parsePlainLayout(extractor.next(';'));
			parsePlainFilter(extractor.next(';'));
		}
		else
		{
			// old settings store the symbol here
			module.setSymbol(extractor.next(';'));
			parsePlainColors(extractor.next(';'));
		}

		// set updated version
		validateSettings(1.2);
	}

	@Override
	public XString buildPlainSettings(boolean minimize)
	{
		return new XString("%s;%s;%s;%s",
				buildPlainHeader(minimize),
				buildPlainColors(),
				buildPlainLayout(),
				buildPlainFilter());
	}

	@Override
	public void parsePlainColors(XString colors)
	{
		if (version < 1.2 && colors != null)
		{
			XStringParser extractor = new XStringParser(colors);

			XString modified = new XString();

			for (int i = 0; i < 6; i++)
			{
				modified = modified.append(extractor.next('|'), '|');
			}

			modified = modified.append("3366FF|");

			XString symbols = extractor.next('|');
			XString greeks = extractor.next('|');
			modified = modified.append(symbols, '|', greeks, '|', symbols, '|', greeks, '|');

			for (int i = 0; i < 3; i++)
			{
				modified = modified.append(extractor.next('|'), '|');
			}

			modified = modified.append("3366FF|665533|", extractor.end());

			colors = modified;
		}

		// parse colors
		super.parsePlainColors(colors);
	}

	private void parsePlainLayout(XString layout)
	{
		XStringParser extractor = new XStringParser(layout);

		highlightMoney = extractor.nextBoolean();
		showChangeTicks = extractor.nextBoolean();
		showTickBox = extractor.nextBoolean();
		show3D = extractor.nextBoolean();
		showDayChange = extractor.nextBoolean();
		// stockDecimals is read only when find reports a '|'; forex and futures decimals are read
		// either way.
		if (extractor.find('|'))
		{
			stockDecimals = extractor.nextInteger('|', 2);
		}
		forexDecimals = extractor.nextInteger('|', 4);
		futuresDecimals = extractor.nextInteger('|', 4);
	}

	private XString buildPlainLayout()
	{
		// Writes eight letters, a '|' and the three decimal counts, e.g. the default flags with 2,
		// 4 and 4 decimals give "TTTFFFFF|2|4|4".
		return new XString().append(
				highlightMoney ? 'T' : 'F',
				showChangeTicks ? 'T' : 'F',
				showTickBox ? 'T' : 'F',
				show3D ? 'T' : 'F',
				showDayChange ? 'T' : 'F', "FFF|", stockDecimals, '|', forexDecimals, '|', futuresDecimals);
	}

	private void parsePlainFilter(XString filter)
	{
		// "F-1|7|0|SYM" gives sortBack false, sort -1, interval 7, size 0 and symbol SYM, which
		// goes straight to module.setSymbol and so starts a chain request.
		XStringParser extractor = new XStringParser(filter);

		sortBack = extractor.nextBoolean();
		sort = extractor.nextInteger('|');
		interval = extractor.nextInteger('|');
		size = extractor.nextInteger('|');
		module.setSymbol(extractor.end());
	}

	private XString buildPlainFilter()
	{
		// The symbol is read from module.toolbar, so the toolbar must exist whenever settings are
		// built.
		return new XString("%c%d|%d|%d|%s",
				((sortBack) ? 'T' : 'F'), sort, interval, size, module.toolbar.symbol);
	}
}
