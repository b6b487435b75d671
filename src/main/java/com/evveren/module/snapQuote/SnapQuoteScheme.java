/*
 * Holds the snap-quote module's appearance and behaviour settings and converts them to and from
 * JSON. build registers the colours with the ModuleScheme base and has the settings window build
 * its tabs. parseSettings reads a settings object, first converting the older semicolon-separated
 * plain form, and pushes symbols and fields into the module. buildSettings writes the same keys
 * back, and the module and its panels read the public fields directly when they draw and lay out.
 */
package com.evveren.module.snapQuote;

import com.evveren.connection.StockField;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class SnapQuoteScheme extends ModuleScheme {

	/**
	 * Bounds are fractions of the screen, measured once when the class loads. The frame starts 5%
	 * in from the top-left and is 800 by 300 pixels, for example 0.5 of a 1600-pixel-wide screen.
	 */
	private static final XBounds SNAP_BOUNDS = 
			new XBounds(0.05, 0.05, 800.0 / XScreen.getWidth(), 300.0 / XScreen.getHeight());
	
	public XColor background = new XColor("000000");
	
	public XColor validColor = new XColor("CCCCCC");
	public XColor invalidColor = new XColor("FF0000");
	public XColor emptyColor = new XColor("222222");
	
	public XColor titleColor = new XColor("CCCCCC");
	public XColor valueColor = new XColor("FFFFFF");
	
	public XColor upChangeColor = new XColor("00FF00");
	public XColor downChangeColor = new XColor("CC0033");
	public XColor noChangeColor = new XColor("999999");
	
	public boolean isShort = false;
	
	public boolean showTape = true;
	public long alertSize = 0;
	
	private SnapQuoteModule module = null;
	private SnapQuoteSettingsWindow window = null;
	
	/**
	 * The plain form is four semicolon-separated sections, layout, symbols, colours and fields,
	 * with the symbols split on commas. "L;GOOG,MSFT;C;F" yields the symbols GOOG and MSFT, and
	 * the result is marked version 1.1.
	 */
	protected static XJsonObject getJsonSettings(XString plain) {
		XStringParser parser = new XStringParser(plain);
		
		XJsonObject settings = new XJsonObject();
		
		settings.set("layout", getJsonLayout(parser.next(';')));
		
		XString symbols = parser.next(';');
		
		settings.set("colors", getJsonColors(parser.next(';')));
		
		settings.set("fields", StockField.getJsonFields(StockField.FIELDS_QUOTE_FULL, parser.next(';'), StockField.FIELDS_TIP_EXTENDED));

		settings.set("version", 1.1);
		
		parser = new XStringParser(symbols);
		
		XJsonArray array = new XJsonArray();
		
		while (!parser.isEmpty()) {
			array.add(parser.next(','));
		}
		
		settings.set("symbols", array);
		
		return settings;
	}
	
	public SnapQuoteScheme(SnapQuoteModule module) {
		super(null, 8, null);
		
		this.module = module;
		
		window = new SnapQuoteSettingsWindow(this.module, this);
		
		this.isLinkable = true;
	}
	
	public ModuleSettings getWindow() {
		return window;
	}

	public XBounds getBounds() {
		return SNAP_BOUNDS;
	}
	
	public void build() {
		super.build("SNAP_QUOTE_SKIN");
		
		addColor("Background", background);
		
		addColor("Valid Symbol Color", validColor);
		addColor("Invalid Symbol Color", invalidColor);
		addColor("Empty Text Color", emptyColor);
		
		addColor("Title Text Color", titleColor);
		addColor("Value Text Color", valueColor);
		
		addColor("Up Change Color", upChangeColor);
		addColor("Down Change Color", downChangeColor);
		addColor("No Change Color", noChangeColor);
		
		window.buildLayoutTab();
		
		window.buildFieldTab();
		
		window.buildSettingsTab();
	}
	
	/**
	 * This must run after the module has created info and symbols, because it writes info.fields
	 * and appends to module.symbols. An empty or missing field list keeps the panel's current
	 * fields. The three flags keep their current values when their keys are absent.
	 */
	public void parseSettings(XJsonObject settings) {
		if (!Module.isJsonSettings(settings)) {
			settings = getJsonSettings(Module.getPlainSettings(settings));
		}
		
		parseBody(settings);
		
		parseLayout(settings == null ? null : settings.get("layout"));
		
		parseColors(settings == null ? null : settings.get("colors"));
		
		parseSymbols(settings == null ? null : settings.getArray("symbols"));
		
		StockField[] fields = StockField.parseFields(StockField.FIELDS_QUOTE_FULL, 
				settings == null ? null : settings.getArray("fields"), StockField.FIELDS_TIP_EXTENDED);
		
		if (fields != null && fields.length > 0) {
			module.info.fields = fields;
		}
		
		if (settings != null) {
			isShort = settings.getBoolean("short_title", isShort);
			
			showTape = settings.getBoolean("show_tape", showTape);
			
			alertSize = settings.getLong("alert_size", alertSize);
		}
		
		validateSettings(1.1);
	}
	
	/**
	 * If there is no symbols key, GOOG is used. The first entry becomes the current symbol, and
	 * setSymbol then keeps it at the front of the list.
	 */
	private void parseSymbols(XJsonArray array) {
		if (array == null) {
			module.symbols.add(new XString("GOOG"));
			
		} else {
			for (int i = 0; i < array.size(); i++) {
				module.symbols.add(array.getString(i, ""));
			}
		}
		
		if (!module.symbols.isEmpty()) {
			module.setSymbol(module.symbols.get(0));
		}
	}
	
	/**
	 * Writes the same keys that parseSettings reads.
	 */
	public XJsonObject buildSettings(boolean full) {
		XJsonObject settings = buildBody(full);
		
		settings.set("layout", buildLayout());
		
		settings.set("colors", buildColors());
		
		settings.set("symbols", buildSymbols());
		
		settings.set("fields", StockField.buildFields(module.info.fields));
		
		settings.set("short_title", isShort);
		
		settings.set("show_tape", showTape);
		
		settings.set("alert_size", alertSize);
		
		return settings;
	}
	
	public XJsonArray buildSymbols() {
		XJsonArray symbols = new XJsonArray();
		
		for (int i = 0; i < module.symbols.size(); i++) {
			symbols.add(module.symbols.get(i));
		}
		
		return symbols;
	}
}
