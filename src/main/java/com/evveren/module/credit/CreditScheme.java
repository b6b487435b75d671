/*
 * Holds the credit view's colors and its layout and filter options, registers the colors under
 * CREDIT_SKIN, and moves them to and from settings split into colors, layout and filter sections.
 * parseSettings reads each section and keeps current values for absent keys, while buildSettings
 * writes them back. The settings window is made in the constructor but its tabs are filled by
 * build, so build must run before it is shown. Saved symbols come from the module's live table,
 * not the symbols field, so buildSettings needs that table to exist.
 */
package com.evveren.module.credit;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;

public class CreditScheme extends ModuleScheme {
	/**
	*
	*	Color Scheme Parameters
	*
	**/
	public XColor background			= new XColor("000000");

	public XColor validColor			= new XColor("CCCCCC");
	public XColor invalidColor			= new XColor("FF0000");

	public XColor headerColor			= new XColor("444444");
	public XColor headerTextColor		= new XColor("CCCCCC");
	public XColor topHeaderColor		= new XColor("222222");
	public XColor activeHeaderColor		= new XColor("3366FF");

	public XColor line1Color			= new XColor("000000");
	public XColor line2Color			= new XColor("333333");

	public XColor symbol1Color			= new XColor("000000");
	public XColor symbol2Color			= new XColor("333333");

	public XColor text1Color			= new XColor("CCCCCC");
	public XColor text2Color			= new XColor("CCCCCC");
	public XColor gridLineColor			= new XColor("333333");
	public XColor activeLineColor		= new XColor("3366FF");

	public XColor upChangeColor			= new XColor("00FF00");
	public XColor downChangeColor		= new XColor("CC0033");
	public XColor noChangeColor			= new XColor("CCCCCC");

	public XColor upFillColor			= new XColor("007155");
	public XColor downFillColor			= new XColor("9D1D34");



	/**
	*
	*	Layout Parameters
	*
	**/
	public XString symbols				= new XString("BAC");
	/**
	 * Stays -1 until a filter section supplies a sort value, and buildFilter writes it back as is.
	 */
	public int sort						= -1;
	public boolean sortBack				= false;
	public boolean show3D				= false;
	public boolean showChangeTicks		= true;
	public boolean showTickBox			= true;
	public boolean showDayChange		= false;



	/**
	*
	*	Internal Variables
	*
	**/
	private CreditModule module = null;
	private CreditSettingsWindow window = null;



	public CreditScheme(CreditModule module, Module parent) {
		// 43 is the same key CreditModule.createSettings uses to look up default settings.
		super(null, 43, parent);
		this.module = module;
		window = new CreditSettingsWindow(module, this);

		isLinkable = true;
	}

	public ModuleSettings getWindow() {
		return window;
	}

	public void build() {
		super.build("CREDIT_SKIN");

		addColor("Background", background);

		addColor("Valid Symbol Header", validColor);
		addColor("Invalid Symbol Header", invalidColor);

		addColor("Table Header", headerColor);
		addColor("Table Header Text", headerTextColor);
		addColor("Table Top Header", topHeaderColor);
		addColor("Table Active Header", activeHeaderColor);

		addColor("Line 1", line1Color);
		addColor("Line 2", line2Color);
		addColor("Symbol 1", symbol1Color);
		addColor("Symbol 2", symbol2Color);
		addColor("Text 1", text1Color);
		addColor("Text 2", text2Color);
		addColor("Grid Line", gridLineColor);
		addColor("Active Line", activeLineColor);

		addColor("Up Change color", upChangeColor);
		addColor("Down Change color", downChangeColor);
		addColor("No Change color", noChangeColor);

		addColor("Up Change Background", upFillColor);
		addColor("Down Change Background", downFillColor);

		// The settings tab built here creates the flag check boxes that CreditSettingsWindow.show
		// later fills.
		window.buildLayoutTab();
		window.buildSettingsTab();
	}

	public void parseSettings(XJsonObject settings) {
		// A null settings object is allowed: every section parser gets null, and parseLayout,
		// after its superclass call, and parseFilter return early.
		parseBody(settings);
		parseColors(settings != null ? settings.get("colors") : null);
		parseLayout(settings != null ? settings.get("layout") : null);
		parseFilter(settings != null ? settings.get("filter") : null);
		validateSettings(1.0);
	}

	protected void parseLayout(XJsonObject layout) {
		super.parseLayout(layout);
		if(layout == null) return;

		// Each key falls back to the current value, so a layout lacking show_3d keeps show3D
		// false.
		showChangeTicks  = layout.getBoolean("show_change_ticks", showChangeTicks);
		showTickBox      = layout.getBoolean("show_tick_box", showTickBox);
		show3D	         = layout.getBoolean("show_3d", show3D);
		showDayChange	 = layout.getBoolean("show_day_change", showDayChange);
	}

	private void parseFilter(XJsonObject filter) {
		if(filter == null) return;
		// A missing symbols key keeps the current list, BAC by default, which CreditModule.build
		// turns into rows.
		symbols        = filter.getString("symbols", symbols);
		sort           = filter.getInteger("sort", sort);
		sortBack       = filter.getBoolean("sort_back", sortBack);
	}

	public XJsonObject buildSettings(boolean full) {
		XJsonObject settings = buildBody(full);
		settings.set("colors", buildColors());
		settings.set("layout", buildLayout());
		settings.set("filter", buildFilter());

		return settings;
	}

	protected XJsonObject buildLayout() {
		XJsonObject layout = super.buildLayout();
		layout.set("show_change_ticks", showChangeTicks);
		layout.set("show_tick_box", showTickBox);
		layout.set("show_3d", show3D);
		layout.set("show_day_change", showDayChange);

		return layout;
	}

	private XJsonObject buildFilter() {
		XJsonObject filter = new XJsonObject();
		// Symbols come from the table joined with commas, so rows added or removed after parsing
		// are what gets saved.
		filter.set("symbols", module.table.getSymbols(','));
		filter.set("sort", sort);
		filter.set("sort_back", sortBack);

		return filter;
	}
}
