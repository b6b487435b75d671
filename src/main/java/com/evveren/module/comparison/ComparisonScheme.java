/*
 * Holds the comparison module's colours, window bounds and settings window, and converts between a
 * settings JSON object and the module's state. parseSettings pushes stored symbols and fields into
 * the module's table, and buildSettings reads them back from it, so both need the table built
 * first. The background, cell and grid colours are edited through their origin copies, which
 * ComparisonModule.updateScheme copies into the working colours.
 */
package com.evveren.module.comparison;

import com.evveren.connection.StockField;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

public class ComparisonScheme extends ModuleScheme {
/**
 * Fractions of the screen. The width is 800 pixels relative to the screen width, for example 0.5
 * on a 1600-pixel screen, and is fixed when the class loads.
 */
private static final XBounds COMPARISON_BOUNDS = new XBounds(0.1, 0.1, 800. / XScreen.getWidth(), 0.8);

	public XColor background = new XColor("000000");
	public XColor headerColor = new XColor("444444");
	public XColor headerTextColor = new XColor("FFFFFF");
	public XColor lineColor = new XColor("171717");
	public XColor lineTextColor = new XColor("CCCCCC");
	public XColor gridLineColor = new XColor("000000");
	public XColor upChangeColor = new XColor("00FF00");
	public XColor downChangeColor = new XColor("CC0033");
	public XColor noChangeColor = new XColor("999999");
	public XColor upFillColor = new XColor("007155");
	public XColor downFillColor = new XColor("9D1D34");

	/**
	 * Copies made from the starting values; build registers these, not the working colours, for
	 * editing.
	 */
	public XColor backgroundOrigin = new XColor(background.build());
	public XColor lineColorOrigin = new XColor(lineColor.build());
	public XColor gridLineColorOrigin = new XColor(gridLineColor.build());

	private ComparisonModule module = null;
	private ComparisonSettingsWindow window = null;

	public ComparisonScheme(ComparisonModule module) {
		super(null, 31, null);
		this.module = module;
		this.window = new ComparisonSettingsWindow(module, this);
		isLinkable = true;
	}

	//------------------------------------------------------------------------------
	// Override Methods
	//------------------------------------------------------------------------------

	public ModuleSettings getWindow() {
		return window;
	}

	public XBounds getBounds() {
		return COMPARISON_BOUNDS;
	}

	public void build() {
		super.build("COMPARISON_SKIN");

		addColor("Background", backgroundOrigin);
		addColor("Header Color", headerColor);
		addColor("Header Text Color", headerTextColor);
		addColor("Cell Color", lineColorOrigin);
		addColor("Cell Text Color", lineTextColor);
		addColor("Grid Line Color", gridLineColorOrigin);
		addColor("Up Change Color", upChangeColor);
		addColor("Down Change Color", downChangeColor);
		addColor("No Change Color", noChangeColor);
		addColor("Up Change Background", upFillColor);
		addColor("Down Change Background", downFillColor);

		window.buildLayoutTab();
		window.buildFieldTab();
		window.buildSettingsTab();
	}

	/**
	 * A null settings object passes null to every section, which then falls back to defaults. The
	 * table keeps its current fields unless parsing yields at least one.
	 */
	public void parseSettings(XJsonObject settings) {
		parseBody(settings);
		parseLayout((settings != null) ? settings.get("layout") : null);
		parseColors((settings != null) ? settings.get("colors") : null);
		parseSymbols((settings != null) ? settings.getArray("symbols") : null);
		StockField[] fields = StockField.parseFields(StockField.FIELDS_QUOTE_FULL, (settings != null) ? settings.getArray("fields") : null, StockField.FIELDS_QUOTE_COMPARE);
		if (fields != null && fields.length > 0) {
			module.table.fields = fields;
		}
		validateSettings(1.0);
	}

	private void parseSymbols(XJsonArray symbols) {
		if (symbols == null) {
			// With no stored list, three default tickers are added.
			module.setSymbol(new XString("GOOG,MSFT,AAPL"));
		} else {
			for (int i = 0; i < symbols.size(); i++) {
				// Each entry may itself be a comma-separated list; a missing string becomes empty
				// and is skipped by addStock.
				module.setSymbol(symbols.getString(i, ""));
			}
		}
	}

	public XJsonObject buildSettings(boolean defaults) {
		XJsonObject settings = buildBody(defaults);
		settings.set("layout", buildLayout());
		settings.set("colors", buildColors());
		settings.set("symbols", buildSymbols());
		settings.set("fields", StockField.buildFields(module.table.fields));
		return settings;
	}

	/**
	 * Symbols come out in the order they were added to the table.
	 */
	public XJsonArray buildSymbols() {
		XJsonArray symbols = new XJsonArray();
		for (int i = 0; i < module.table.quotes.size(); i++) {
			symbols.add(module.table.quotes.get(i).symbol);
		}
		return symbols;
	}
}
