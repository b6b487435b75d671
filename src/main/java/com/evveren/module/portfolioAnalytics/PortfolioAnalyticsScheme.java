/*
 * Holds the portfolio analytics colors and saved state, and converts them to and from settings
 * JSON. build registers the colors and the layout and settings tabs in the settings window.
 * parseSettings reads the body, layout, colors and per-tab settings, then passes portfolioActive
 * to the module's setPortfolio, so the module's tabs and combo box must exist before it runs.
 * buildSettings writes the same sections back and marks the checked tab with is_active.
 */
package com.evveren.module.portfolioAnalytics;

import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.evveren.module.portfolioAnalytics.analysis.BasicAnalysis;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;

public class PortfolioAnalyticsScheme extends ModuleScheme 
{
	/**
	 * The third and fourth values are both divided by screen width. On a 1920-pixel screen, 900
	 * and 1150 become about 0.469 and 0.599.
	 */
	private static final XBounds ANALYTICS_BOUNDS = new XBounds(0.05, 0.05, 900 / (double)XScreen.getWidth(), 1150 / (double)XScreen.getWidth() );
	
	// colors
	public XColor background = new XColor("0C2A31");
	public XColor headerColor = new XColor("323741");
	public XColor headerTextColor = new XColor("FFFFFF");
	public XColor lineColor = new XColor("007497");
	public XColor lineTextColor = new XColor("FFFFFF");
	public XColor gridLineColor = new XColor("323741");
	public XColor upChangeColor = new XColor("75C26B");
	public XColor downChangeColor = new XColor("CC0033");
	public XColor noChangeColor = new XColor("999999");
	public XColor upFillColor = new XColor("007155");
	public XColor downFillColor = new XColor("9D1D34");

	/**
	 * Copies built from background and lineColor when the scheme is constructed; the settings
	 * window registers lineColorOrigin, not lineColor, as Cell Color.
	 */
	public XColor backgroundOrigin = new XColor(this.background.build());
	public XColor lineColorOrigin = new XColor(this.lineColor.build());

	public int period = 0;
	public int portfolioActive = 0;
	
	// window
	private PortfolioAnalyticsModule module = null;
	private ModuleSettings window = null;
	
	PortfolioAnalyticsScheme(PortfolioAnalyticsModule module)
	{
		super("Portfolio Analytics", 39, null);
		
		this.module = module;
		this.window = new ModuleSettings(module, this);
	}
	
	@Override
	public ModuleSettings getWindow()
	{
		return this.window;
	}
	
	@Override
	public XBounds getBounds()
	{
		return ANALYTICS_BOUNDS;
	}
	
	public void build()
	{
		super.build("PORTFOLIO_ANALYTICS_SKIN");

		// custom colors
		
		this.addColor("Background", this.background);
		this.addColor("Header Color", this.headerColor);
		this.addColor("Header Text Color", this.headerTextColor);
		this.addColor("Cell Color", this.lineColorOrigin);
		this.addColor("Cell Text Color", this.lineTextColor);
		this.addColor("Grid Line Color", this.gridLineColor);
		
		this.addColor("Up Change Color", this.upChangeColor);
		this.addColor("Down Change Color", this.downChangeColor);
		this.addColor("No Change Color", this.noChangeColor);
		this.addColor("Up Change Background", this.upFillColor);
		this.addColor("Down Change Background", this.downFillColor);
		
		// window settings
		this.window.buildLayoutTab();
		this.window.buildSettingsTab();
	}
	
	@Override
	public void parseSettings(XJsonObject defaults)
	{
		// settings/layout
		this.parseBody(defaults);
		this.parseLayout(defaults != null ? defaults.get("layout") : null);
		this.parseColors(defaults != null ? defaults.get("colors") : null);
		this.parseAnalytics(defaults != null ? defaults.getArray("tabs") : null);
		this.validateSettings(1.0);
		// With no settings the index becomes 0; with settings, a missing key keeps the current
		// value. The setPortfolio call that follows reloads data even when the index is unchanged.
		this.portfolioActive = defaults != null ? defaults.getInteger("portfolioActive", portfolioActive) : 0;
		
		// force update
		this.module.setPortfolio(this.portfolioActive);
	}
	
	@Override
	public XJsonObject buildSettings(boolean full)
	{
		XJsonObject json = this.buildBody(full);
		
		// module specific fields
		json.set("layout", this.buildLayout());
		json.set("colors", this.buildColors());
		json.set("portfolioActive", this.portfolioActive);
		
		json.set("tabs", this.buildAnalytics());
		
		return json;
	}
	
	private void parseAnalytics(XJsonArray tabs)
	{
		BasicAnalysis tabActive = null;
		if(tabs != null)
		{
			for(int index0 = 0; index0 < tabs.size(); index0++)
			{
				XJsonObject settings = tabs.get(index0);
				
				// Each saved tab object goes to the first tab whose parseSettings accepts it. If
				// several accepted objects carry is_active, the last one wins; if none do, the
				// checked tab stays as it is.
				for(int index1 = 0; index1 < this.module.tabs.size(); index1++)
				{
					BasicAnalysis tab = (BasicAnalysis)this.module.tabs.get(index1);
					if(tab.parseSettings(settings))
					{
						if(settings.getBoolean("is_active", false))
							tabActive = tab;
						break;
					}
				}
			}
		}
		
		// set active
		if(tabActive != null)
			this.module.tabs.setCheckedItem(tabActive);
	}
	
	private XJsonArray buildAnalytics()
	{
		XJsonArray tabs = new XJsonArray();
		for(int index = 0; index < this.module.tabs.size(); index++)
		{
			BasicAnalysis tab = (BasicAnalysis)this.module.tabs.get(index);
			// Only the checked tab gets is_active; the others leave the key out, which
			// parseAnalytics reads as false.
			XJsonObject json = tab.buildSettings();
			
			// add active flag
			if(this.module.tabs.getCheckedItem() == tab)
				json.set("is_active", true);
			
			// set in tabs to build
			tabs.add(json);
		}
				
		return tabs;
	}
}
