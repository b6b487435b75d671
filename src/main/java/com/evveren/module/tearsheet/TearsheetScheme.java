/*
 * Holds the Tearsheet's colors, display flags and persisted layout on top of the chart scheme
 * defaults that its constructor sets. appendColors registers each color under a display name.
 * parseLayout and buildLayout mirror each other key for key, and a missing key keeps the current
 * value. The news_divider value goes straight to module.split, so the module's split must exist
 * before either method runs.
 */
package com.evveren.module.tearsheet;

import com.evveren.module.chart.ChartScheme;
import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XSet;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

public class TearsheetScheme extends ChartScheme {
	/**
	 * Width is the fraction of XScreen.getWidth(), read once at class load, that equals 1080 px.
	 */
	private static final XBounds TEARSHEET_BOUNDS = new XBounds(0.01, 0.02, 1080.0 / XScreen.getWidth(), 0.96);

	public XColor infoTitleColor = new XColor("FF9900");
	public XColor infoTextColor = new XColor("AAAAAA");
	public XColor infoValueColor = new XColor("FFFFFF");
	
    /**
     * TearsheetNews uses the line1 colors for odd rows and the line2 colors for even rows.
     */
    public XColor line1TextColor = new XColor("FF9900");
    public XColor line1SourceColor = new XColor("AAAAAA");
    public XColor line1Color = new XColor("000000");
    public XColor line1Active = new XColor("3366FF");
    public XColor line2TextColor = new XColor("FF9900");
    public XColor line2SourceColor = new XColor("AAAAAA");
    public XColor line2Color = new XColor("333333");
    public XColor line2Active = new XColor("3366FF");
	
	public boolean showBrowser = false;
	public boolean showTwitter = true;
	
	public int activeTab = 0;
	public XSet<XString> expanded = new XSet<XString>();
	
	private TearsheetModule module = null;

	public TearsheetScheme(TearsheetModule module) {
		super(module, "Tearsheet", 29, null);
		this.module = module;
		isLinkable = true;
		isSimple = false;
		isAdvanced = false;
		showTitle = false;
		allowClose = false;
		axisDashColor.parse("CCCCCC");
		showGradient = false;
		showGrid = true;
		duration = 525600;
		interval = 86400;
		chartType = 1;
		crossType = 3;
	}
	
	@Override
	public XBounds getBounds() {
		return TEARSHEET_BOUNDS;
    }

	@Override
	public void build() {
	    super.build("TEARSHEET_SKIN");
	}
	
	@Override
	protected void appendColors() {
	    addColor("Info Title Color", infoTitleColor);
	    addColor("Info Text Color", infoTextColor);
	    addColor("Info Value Color", infoValueColor);

	    addColor("News Line 1 Text Color", line1TextColor);
        addColor("News Line 1 Source Color", line1SourceColor);
        addColor("News Line 1 Background", line1Color);
        addColor("News Line 1 Active Background", line1Active);
        addColor("News Line 2 Text Color", line2TextColor);
        addColor("News Line 2 Source Color", line2SourceColor);
        addColor("News Line 2 Background", line2Color);
        addColor("News Line 2 Active Background", line2Active);
	}

    @Override
	protected void parseLayout(XJsonObject layout) {
		super.parseLayout(layout);
		// With a null layout, only the super class handles it and the current values stay in
		// place.
		if (layout == null) return;
        showBrowser = layout.getBoolean("show_browser", showBrowser);
        showTwitter = layout.getBoolean("show_twitter", showTwitter);
        activeTab = layout.getInteger("active_tab", activeTab);
        module.split.setSplit(layout.getDouble("news_divider", module.split.getSplit()));
	}

	@Override
	protected XJsonObject buildLayout() {
		XJsonObject layout = super.buildLayout();
        layout.set("show_browser", showBrowser);
        layout.set("show_twitter", showTwitter);
        layout.set("active_tab", activeTab);
        layout.set("news_divider", module.split.getSplit());
        return layout;
	}
}
