/*
 * Holds one module's display settings and converts them to and from JSON objects and a
 * pipe-separated plain string. The settings are font sizes and weight, decimal places per quote
 * kind, a named color list and a list of skins. build() must run before any color or skin method,
 * since it creates both lists and puts the shade at color index 0. Every color loop starts at
 * index 1, so the shade is never read from or written to a skin, and skin entry i-1 feeds color i.
 */
package com.evveren.module;

import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.evveren.connection.SettingsLoader;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XPair;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class ModuleScheme  {

	// STATICS
	private static final XBounds MODULE_DEFAULT_BOUNDS = new XBounds(0.05d, 0.05d, 0.70d, 0.70d);
	
	protected static final String LAYOUT = "layout";
	protected static final String COLORS = "colors";
	protected static final String VERSION = "version";
	protected static final String PLAIN = "plain";
	/**
	 * Reads a plain header such as "1.50|12|14|T". The first field is skipped, 12 and 14 become
	 * the header and module font sizes, and the remainder becomes the bold flag, the same layout
	 * buildPlainHeader writes.
	 */
	protected static XJsonObject getJsonLayout(XString plainSettings) {
		XStringParser parser = new XStringParser(plainSettings);
		parser.find('|');		// skip the first field
		XJsonObject json = new XJsonObject();
		json.set("header_font_size", parser.nextInteger('|'));
		json.set("module_font_size", parser.nextInteger('|'));
		json.set("module_font_bold", parser.nextBoolean());
		return json;
	}
	/**
	 * Copies every pipe-separated field, in order, into a "plain" array, the same shape
	 * buildColors produces, so either form can feed parseColors.
	 */
	protected static XJsonObject getJsonColors(XString plainSettings) {
		XJsonArray colors = new XJsonArray();
		XStringParser parser = new XStringParser(plainSettings);
		while (parser.isEmpty() == false) {
			colors.add(parser.next('|'));
		}
		XJsonObject json = new XJsonObject();
		json.set("plain", colors);
		return json;
	}
	
	// VARIABLES
	
	public XString name = null;
	public int type = 0;
	/**
	 * Picked at random per instance; build() adds this same object as color 0.
	 */
	public XColor shade = XColor.random(true);

	public Module parent = null;
	public boolean isDetached = false;
	public boolean isLinkable = false;
	public boolean isPersistant = true;
	
	public double version = 0d;
	public int headerFontSize = 12;
	public int moduleFontSize = 12;
	public boolean moduleFontBold = false;
	public int stockDecimals = 2;
	public int forexDecimals = 4;
	public int futuresDecimals = 4;
	
	public XArray<XPair<XString, XColor>> colors = null;
	public XArray<XPair<XString, XJsonObject>> skins = null;
	
	// CONSTRUCTORS
	
	public ModuleScheme(Object name, int type, Module parent) {
		this.name = (name != null) ? XString.get(name) : Module.getModuleName(type);
		this.type = type;
		this.parent = parent;
	}
	
	// create
	public void build(Object customSkins) {
		ModuleSettings frame = getWindow();
		if (frame != null) {
			frame.tabs.clear();
		}
		
		colors = new XArray<XPair<XString, XColor>>();
		skins = new XArray<XPair<XString, XJsonObject>>();
		// Slot 0 is the "Custom" skin with no colors yet, so setSkin(0) leaves the colors
		// unchanged while it is null; ModuleSettings.show fills it with the current colors.
		skins.add(new XPair<XString, XJsonObject>(new XString("Custom"), null));
		
		if (customSkins != null) {
			// Entries are read from index 1 until getName returns null. Each value is decoded,
			// then taken as JSON when it parses as such, otherwise as a pipe-separated color list.
			for (int i = 1; Properties.getName(customSkins, i) != null; i++) {
				XString path = Properties.getValue(customSkins, i);
				path = SettingsLoader.decodeSettings(path);
				skins.add(new XPair<XString, XJsonObject>(Properties.getName(customSkins, i),
					XJsonObject.isJson(path) ? new XJsonObject(path) : getJsonColors(path)));
			}
		}
		
		// Added right after the lists are recreated, so the shade always sits at index 0.
		addColor("Module Shade", shade);
	}
	
	// bounds \ sizes
	public XBounds getBounds() {
		return ModuleScheme.MODULE_DEFAULT_BOUNDS;
	}
	public int getDecimals(Quote quote) {
		// A null quote uses stock decimals; forex is tested before futures, so a quote flagged as
		// both uses forex decimals.
		return (quote == null) ? this.stockDecimals : quote.isForex ? this.forexDecimals : quote.isFutures ? this.futuresDecimals : this.stockDecimals;
	}
	
	// parse \ build
	public void parseSettings(XJsonObject json) {
		this.parsePlainSettings(Module.getPlainSettings(json));
	}
	public void parsePlainSettings(XString plainSettings) {}
	public XJsonObject buildSettings(boolean shareMode) {
		return Module.getJsonSettings(this.buildPlainSettings(shareMode));
	}
	public XString buildPlainSettings(boolean shareMode) {
		return null;
	}
	public void validateSettings(double version) {
		this.version = version;
		// Sizes outside 4 to 32 fall back to 12, e.g. 40 becomes 12 while 32 is kept; the same
		// range bounds the size box in ModuleSettings.
		if ((this.headerFontSize < 4) || (this.headerFontSize > 32)) {
			this.headerFontSize = 12;
		}
		if ((this.moduleFontSize < 4) || (this.moduleFontSize > 32)) {
			this.moduleFontSize = 12;
		}
		boolean isCustom = false;
		// Stops at the first non-black color after the shade. If every such color is black, or
		// there is none, the first loaded skin is applied instead; colors must exist, so build()
		// has to have run.
		for (int i = 1; (i < this.colors.size()) && (isCustom == false); i++) {
			isCustom = this.colors.get(i).value.isEqual(XColor.COLOR_BLACK) == false;
		}
		if (isCustom == false) {
			this.setSkin(1);		// first skin after "Custom"
		}
	}
	
	// utils
	public ModuleSettings getWindow() {
		return null;
	}
	public boolean setSkin(int index) {
		// Index 0 is always present after build(), so only an index past the end returns false,
		// e.g. setSkin(1) when no custom skins were loaded.
		if (index >= this.skins.size()) {
			return false;
		}
		this.parseColors(this.skins.get(index).value);
		ModuleSettings frame = this.getWindow();
		if (frame != null) {
			frame.updateScheme();
		}
		return true;
	}
	
	// UTILS
	protected void addColor(Object name, XColor color) {
		this.colors.add(new XPair<XString, XColor>(XString.get(name), color));
	}
	
	// PARSE
	protected void parseBody(XJsonObject json) {
		if (json == null) {
			return;
		}
		this.version = json.getDouble("version", this.version);
	}
	protected void parseLayout(XJsonObject json) {
		if (json == null) {
			return;
		}
		this.headerFontSize = json.getInteger("header_font_size", this.headerFontSize);
		this.moduleFontSize = json.getInteger("module_font_size", this.moduleFontSize);
		this.moduleFontBold = json.getBoolean("module_font_bold", this.moduleFontBold);
		this.stockDecimals = json.getInteger("stock_decimals", this.stockDecimals);
		this.forexDecimals = json.getInteger("forex_decimals", this.forexDecimals);
		this.futuresDecimals = json.getInteger("futures_decimals", this.futuresDecimals);
	}
	protected void parseColors(XJsonObject json) {
		if (json == null) {
			return;
		}
		XJsonArray colors = json.getArray("plain");
		if (colors == null) {
			return;
		}
		for (int i = 1; i < this.colors.size(); i++) {
			// A skin with fewer entries than there are colors yields null for the missing ones,
			// which is handed to parse unchanged.
			this.colors.get(i).value.parse(colors.getString(i - 1, null));
		}
	}
	
	// BUILD
	protected XJsonObject buildBody(boolean shareMode) {
		XJsonObject json = new XJsonObject();
		json.set("version", this.version);
		if (shareMode) {
			json.set("is_share", shareMode);
		}
		return json;
	}
	protected XJsonObject buildLayout() {
		XJsonObject json = new XJsonObject();
		json.set("header_font_size", this.headerFontSize);
		json.set("module_font_size", this.moduleFontSize);
		json.set("module_font_bold", this.moduleFontBold);
		json.set("stock_decimals", this.stockDecimals);
		json.set("forex_decimals", this.forexDecimals);
		json.set("futures_decimals", this.futuresDecimals);
		return json;
	}
	public XJsonObject buildColors() {
		XJsonArray colors = new XJsonArray();
		for (int i = 1; i < this.colors.size(); i++) {
			colors.add(this.colors.get(i).value.build());
		}
		
		XJsonObject json = new XJsonObject();
		json.set("plain", colors);
		return json;
	}
	
	// PLAIN
	
	protected void parsePlainHeader(XString plainSettings) {
		XStringParser parser = new XStringParser(plainSettings);
		// The absolute value undoes the sign buildPlainHeader puts on shared headers.
		this.version = XMath.abs(parser.nextDouble('|'));
		this.headerFontSize = parser.nextInteger('|');
		this.moduleFontSize = parser.nextInteger('|');
		this.moduleFontBold = parser.nextBoolean();
	}
	protected void parsePlainColors(XString plainSettings) {
		XStringParser parser = new XStringParser(plainSettings);
		for (int i = 1; i < this.colors.size(); i++) {
			this.colors.get(i).value.parse(parser.next('|'));
		}
	}
	
	protected XString buildPlainHeader(boolean shareMode) {
		// Share mode writes the version negated, e.g. 1.5 becomes "-1.50|12|12|F"; %.2f keeps two
		// decimals.
		return new XString("%.2f|%d|%d|%c", (shareMode ? -this.version : this.version),
			this.headerFontSize, this.moduleFontSize, this.moduleFontBold ? 'T' : 'F');
	}
	public XString buildPlainColors() {
		XString out = new XString();
		for (int i = 1; i < this.colors.size(); i++) {
			out = out.append('|', this.colors.get(i).value.build());
		}
		// Each color is appended with a '|' separator; cut(1) runs only when at least one color
		// was added.
		return (out.isEmpty() == false) ? out.cut(1) : out;
	}
}
