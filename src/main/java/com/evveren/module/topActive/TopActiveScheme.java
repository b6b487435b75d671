/*
 * Holds the top-active module's colors, layout flag and sector choices, and converts them to and
 * from JSON settings. parseSettings first turns plain-text settings into the same JSON shape with
 * getJsonSettings. It then pushes each section into the module's toolbar, tabs and stock tip, so
 * the module must have built those first. buildSettings writes the same sections back from the
 * current component state.
 */
package com.evveren.module.topActive;

import com.evveren.connection.StockField;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.evveren.module.radar.RadarScheme;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class TopActiveScheme extends ModuleScheme {
	/**
	 * Width and height are screen fractions, so a 1440 by 960 screen gives 0.5 by 0.5.
	 */
	private static final XBounds TOP_ACTIVE_BOUNDS = new XBounds(0.05D, 0.05D, 720.0D
			/ XScreen.getWidth(), 480.0D / XScreen.getHeight());

	/**
	 * Labels and values come from the same list key and are index-aligned; the toolbar shows the
	 * labels and indexes the values by selected position.
	 */
	public static final Object[] DATA_LIST_LABELS = RadarScheme.loadDataLists(
			"TOP_ACTIVE_LIST", true);
	public static final Object[] DATA_LIST_VALUES = RadarScheme.loadDataLists(
			"TOP_ACTIVE_LIST", false);

	/**
	 * Index-aligned with TOP_VALUES, which the top combo's position indexes.
	 */
	public static final Object[] TOP_LABELS = { "10", "25", "50" };
	public static final int[] TOP_VALUES = { 10, 25, 50 };

	public XColor background = new XColor("000000");
	public XColor textColor = new XColor("FF9900");
	public XColor topTitleColor = new XColor("00FFCC");
	public XColor topTextColor = new XColor("00FFCC");
	public XColor vitalTextColor = new XColor("00FFCC");
	public XColor upChangeColor = new XColor("009900");
	public XColor downChangeColor = new XColor("CC0033");
	public XColor noChangeColor = new XColor("999999");
	/**
	 * The settings editor registers backgroundOrigin; updateScheme copies it into background, the
	 * instance the module and stock tip were given.
	 */
	public XColor backgroundOrigin = new XColor(this.background.build());
	public boolean showStockInfo = true;
	private TopActiveModule module = null;
	private TopActiveSettingsWindow window = null;

	public TopActiveScheme(TopActiveModule module) {
		super(null, 22, null);
		this.module = module;
		this.window = new TopActiveSettingsWindow(module, this);
	}

	public XBounds getBounds() {
		return TOP_ACTIVE_BOUNDS;
	}

	public ModuleSettings getWindow() {
		return this.window;
	}

	public void build() {
		super.build("TOP_ACTIVE_SKIN");

		addColor("Background", this.backgroundOrigin);
		addColor("Text Color", this.textColor);
		addColor("Top Title Color", this.topTitleColor);
		addColor("Top Ticker Color", this.topTextColor);
		addColor("Vital Text Color", this.vitalTextColor);
		addColor("Up Change Color", this.upChangeColor);
		addColor("Down Change Color", this.downChangeColor);
		addColor("No Change Color", this.noChangeColor);

		this.window.buildLayoutTab();
		this.window.buildTipTab();
	}

	public void parseSettings(XJsonObject content) {
		if (!(Module.isJsonSettings(content))) {
			// Content that is not JSON is treated as plain text and converted first.
			content = getJsonSettings(Module.getPlainSettings(content));
		}
		parseBody(content);

		parseLayout(content != null ? content.get("layout") : null);
		parseColors(content != null ? content.get("colors") : null);

		parseSectors(content != null ? content.get("sectors") : null);
		this.module.stockTip.setFields(StockField.parseFields(StockField.FIELDS_QUOTE_FULL,
				content != null ? content.getArray("tip_fields") : null, StockField.FIELDS_TIP_SIMPLE));

		validateSettings(1.1D);
	}

	protected void parseLayout(XJsonObject content) {
		super.parseLayout(content);
		if (content == null) {
			return;
		}

		this.showStockInfo = content.getBoolean("show_stock_info", this.showStockInfo);
	}

	private void parseSectors(XJsonObject content) {
		if (content == null) {
			// With no sector settings, list index 1, tab 1 (percent) and the first top count, 10,
			// are selected.
			this.module.toolbar.radarList.setCheckedIndex(1);
			this.module.tabs.setCheckedIndex(1);
			this.module.toolbar.topCombo.setCheckedIndex(0);
			return;
		}
		// A name that is missing or not found resolves through getIndex with fallback index 1;
		// top_count likewise uses fallback 0.
		this.module.toolbar.radarList.setCheckedIndex(RadarScheme.getIndex(DATA_LIST_VALUES,
				content.getString("list", ""), 1, false));

		this.module.tabs.setCheckedIndex(content.getInteger("active_tab", 1));

		this.module.toolbar.topCombo.setCheckedIndex(RadarScheme.getIndex(TOP_VALUES,
				content.getInteger("top_count", -1), 0));
	}

	public XJsonObject buildSettings(boolean onlyVisualData) {
		XJsonObject result = buildBody(onlyVisualData);

		result.set("layout", buildLayout());
		result.set("colors", buildColors());

		result.set("sectors", buildSectors());
		result.set("tip_fields", StockField.buildFields(this.module.stockTip.getFields()));

		return result;
	}

	protected XJsonObject buildLayout() {
		XJsonObject content = super.buildLayout();

		content.set("show_stock_info", this.showStockInfo);

		return content;
	}

	public XJsonObject buildSectors() {
		XJsonObject content = new XJsonObject();

		// The inverse of parseSectors: the list and top count are saved as values, not positions.
		content.set("list",
				RadarScheme.getValue(DATA_LIST_VALUES, this.module.toolbar.radarList
						.getCheckedIndex(), true));
		content.set("active_tab", this.module.tabs.getCheckedIndex());
		content.set("top_count", RadarScheme.getValue(TOP_VALUES,
				this.module.toolbar.topCombo.getCheckedIndex()));

		return content;
	}

	protected static XJsonObject getJsonSettings(XString content) {
		XStringParser stringParser = new XStringParser(content);
		XJsonObject jsonLayout = ModuleScheme.getJsonLayout(stringParser.next(';'));
		// The second field sets show_stock_info to true only when it starts with F.
		jsonLayout.set("show_stock_info", stringParser.next(';').starts('F'));

		// The third field holds the list and the interval, separated by |.
		XStringParser tabsParser = new XStringParser(stringParser.next(';'));
		XJsonObject jsonTabs = new XJsonObject();
		jsonTabs.set("list", tabsParser.next('|'));
		jsonTabs.set("interval", tabsParser.nextInteger('|'));

		XJsonObject result = new XJsonObject();
		result.set("layout", jsonLayout);
		result.set("sectors", jsonTabs);
		result.set("colors", ModuleScheme.getJsonColors(stringParser.next(';')));
		// A fifth field, if present, supplies tip fields; otherwise the simple tip set is written.
		result.set("tip_fields",
				!stringParser.isEmpty() ? StockField.getJsonFields(
						StockField.FIELDS_QUOTE_FULL, stringParser.next(';'),
						StockField.FIELDS_TIP_SIMPLE) : StockField
						.buildFields(StockField.FIELDS_TIP_SIMPLE));

		return result;
	}
}
