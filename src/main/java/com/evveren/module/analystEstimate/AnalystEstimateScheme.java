/*
 * Holds the colours, layout and stock symbol for the analyst estimate view, and converts them to
 * and from JSON settings. parseSettings reads body, layout, colours and symbol in that order, then
 * passes the symbol to the module. buildSettings writes the same "colors", "layout" and "symbol"
 * keys back, taking the symbol from the module. build hands twelve colour fields to addColor under
 * display labels and then builds the window's layout tab.
 */
package com.evveren.module.analystEstimate;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

public class AnalystEstimateScheme extends ModuleScheme {
	/**
	 * Both width and height are 900 divided by the screen width, so on a 1800-pixel screen each is
	 * 0.5. Being static, this is computed once, when the class loads.
	 */
	private static final XBounds ESTIMATE_BOUNDS = new XBounds(0.05, 0.05, 900 / (double)XScreen.getWidth(), 900 / (double)XScreen.getWidth());

	public XColor background = new XColor();
	public XColor headerColor = new XColor();
	public XColor headerTextColor = new XColor();
	public XColor buyColor = new XColor();
	public XColor holdColor = new XColor();
	public XColor sellColor = new XColor();
	public XColor line2Color = new XColor();
	public XColor containerBackground = new XColor();
	public XColor chartAxisColor = new XColor();
	public XColor chartGridColor = new XColor();
	public XColor chartTextColor = new XColor();
	public XColor chartLineColor = new XColor();
	public XColor upColor = new XColor();
	public XColor middleColor = new XColor();
	public XColor downColor = new XColor();

	private AnalystEstimateModule module= null;

	private ModuleSettings window= null;

	/**
	 * Fallback for parseSettings. Its "plain" list has twelve entries, the same count as the
	 * addColor calls in build, and its version 1.0 matches the value passed to validateSettings.
	 */
	public static XJsonObject DEFAULT_SETTINGS = new XJsonObject("{\n" + 
			 "  \"layout\": {\n" + 
			 "    \"header_font_size\": 12,\n" + 
			 "    \"module_font_size\": 12\n" + 
			 "   },\n" + 
			 "  \"version\": 1.0,\n" + 
			 "  \"symbol\": \"AAPL\",\n" + 
			 "  \"colors\": {\n" + 
			 "    \"plain\": [\n" + 
			 "      \"000000\",\n" + 
			 "      \"171717\",\n" + 
			 "      \"444444\",\n" + 
			 "      \"FFFFFF\",\n" + 
			 "      \"1CA800\",\n" + 
			 "      \"444444\",\n" + 
			 "      \"CD1914\",\n" +
			 "      \"333333\",\n" +
			 "      \"BBBBBB\",\n" +
			 "      \"444444\",\n" +
			 "      \"AAAAAA\",\n" +
			 "      \"FF6600\"\n" +
			 "    ]\n" + 
			 "  }\n" + 
			 "}");

	public AnalystEstimateScheme(AnalystEstimateModule module, Module parentModule) {
		super(null, 27, parentModule);
		this.module = module;

		// The window is created in the constructor, so getWindow returns it from construction
		// onward.
		this.window = new ModuleSettings(module, this);

		this.isLinkable = true;
	}

	@Override
	public XBounds getBounds() {
		return ESTIMATE_BOUNDS;
	}

	@Override
	public ModuleSettings getWindow() {
		return this.window;
	}

	public void build() {
		// The base build runs first, the colours are added next, and the layout tab is built last.
		super.build("ANALYST_ESTIMATES_SKIN");

		this.addColor("Background", this.background);
		this.addColor("Container background", this.containerBackground);
		this.addColor("Table Header", this.headerColor);
		this.addColor("Table Text",	this.headerTextColor);
		this.addColor("Up Color",		this.buyColor);
		this.addColor("Middle Color",	this.holdColor);
		this.addColor("Down Color",	this.sellColor);
		this.addColor("Line 2 Color",	this.line2Color);
		this.addColor("Chart Axis Color",	this.chartAxisColor);
		this.addColor("Chart Grid Color",	this.chartGridColor);
		this.addColor("Chart Text Color",	this.chartTextColor);
		this.addColor("Chart Line Color",	this.chartLineColor);
		
		this.window.buildLayoutTab();
	}

	@Override
	public void parseSettings(XJsonObject settings) {
		// Input that is null, prints as "null", or lacks "layout" is replaced as a whole. Any
		// colours or symbol it held are dropped in favour of the defaults.
		if(settings == null || settings.toString().equalsIgnoreCase("null") || !settings.contains("layout"))
			settings = DEFAULT_SETTINGS;
		this.parseBody(settings);
		
		// parse preferences
		this.parseLayout(settings.get("layout"));
		this.parseColors(settings.get("colors"));
		
		// parse additional settings
		XString symbol= settings.getString("symbol", null);
		this.module.setSymbol(symbol);

		this.validateSettings(1.0);
	}

	@Override
	public XJsonObject buildSettings(boolean backup) {
		// Uses the same keys that parseSettings reads, so a built object can be parsed back.
		XJsonObject settings = this.buildBody(backup);

		settings.set("colors",this.buildColors());
		settings.set("layout",this.buildLayout());

		settings.set("symbol",this.module.getSymbol());
		return settings;
	}
}
