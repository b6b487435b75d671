/*
 * Holds the colors the currency pages draw with and converts the module's state to and from a JSON
 * settings object. buildSettings writes the keys "layout", "colors" and "currencies", and
 * parseSettings reads the same keys back, passing null for each part when no settings object is
 * given. The currency part is one entry per tab, matched back to tabs through their own
 * parseSettings. Parsing it also decides and activates the module's active page, so the module's
 * tabs must exist before parseSettings runs.
 */
package com.evveren.module.currency;

import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.evveren.module.currency.currencies.BasicCurrency;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XColor;

public class CurrencyScheme extends ModuleScheme{
	
	public XColor background = new XColor("000000");
	public XColor headerColor = new XColor("444444");
	public XColor headerTextColor = new XColor("FFFFFF");
	public XColor lineColor = new XColor("171717");
	public XColor lineTextColor = new XColor("CCCCCC");
	public XColor gridLineColor = new XColor("FF9900");
	
	public XColor upChangeColor = new XColor("00BB00");
	public XColor downChangeColor = new XColor("CC0033");
	public XColor noChangeColor = new XColor("999999");
	
	public XColor upFillColor = new XColor("007155");
	public XColor downFillColor = new XColor("9D1D34");
	
	/**
	 * Copies taken at construction; the settings window edits these three instead of the working
	 * colors, and CurrencyModule.updateScheme copies them back before each restyle.
	 */
	public XColor backgroundOrigin = new XColor(background.build());
	public XColor lineColorOrigin = new XColor(lineColor.build());
	public XColor gridLineColorOrigin = new XColor(gridLineColor.build());
	
	private CurrencyModule module = null;
	private ModuleSettings win = null;
	
	
	public CurrencyScheme(CurrencyModule owner){
		super(null, 35, null);
		
		module = owner;	win = new ModuleSettings(module, this);
	}
	
	
	public ModuleSettings getWindow(){
		
		return win;
	}
	
	public void build(){
		
		super.build("CURRENCY_SKIN");
			addColor("Background",            backgroundOrigin);
			addColor("Header Color",          headerColor);
			addColor("Header Text Color",     headerTextColor);
			addColor("Cell Color",            lineColorOrigin);
			addColor("Cell Text Color",       lineTextColor);
			addColor("Grid Line Color",       gridLineColorOrigin);
			addColor("Up Change Color",       upChangeColor);
			addColor("Down Change Color",     downChangeColor);
			addColor("No Change Color",       noChangeColor);
			addColor("Up Change Background",  upFillColor);
			addColor("Down Change Background",downFillColor);
			
		win.buildLayoutTab();
		win.buildSettingsTab();
	}
	
	public void parseSettings(XJsonObject settings){
		
		parseBody(settings);
		parseLayout(settings != null ? settings.get("layout") : null);
		parseColors(settings != null ? settings.get("colors") : null);
		parseCurrencies(settings != null ? settings.getArray("currencies") : null);
		
		validateSettings(1.0);
	}
	
	public XJsonObject buildSettings(boolean estimateSize){
		
		XJsonObject settings = buildBody(estimateSize);
			settings.set("layout", buildLayout());
			settings.set("colors", buildColors());
			settings.set("currencies", buildCurrencies());
		
		return settings;
	}
	
	
	private void parseCurrencies(XJsonArray cache){
		
		if(cache != null)
			for(int i=0; i<cache.size(); i++){
				XJsonObject setup = cache.get(i);
				
				for(int j=0; j<module.tabs.size(); j++){
					BasicCurrency tab = (BasicCurrency)module.tabs.get(j);
					
					if(tab.parseSettings(setup)){
						// A matched entry flagged is_active makes that tab the active one; when
						// several entries are flagged the last one wins.
						if(setup.getBoolean("is_active", false))
							module.active = tab;
						
						break;
					}
				}
			}
		
		// Checking the flagged tab first means the checked item read next is that tab; with no
		// flag, the tab the host already has checked becomes active.
		if(module.active != null)
			module.tabs.setCheckedItem(module.active);
		
		module.active = (BasicCurrency)module.tabs.getCheckedItem();
		module.active.activate();
	}
	
	private XJsonArray buildCurrencies(){
		
		XJsonArray cache = new XJsonArray();
		
		for(int i=0; i<module.tabs.size(); i++){
			BasicCurrency tab = (BasicCurrency)module.tabs.get(i);
			XJsonObject setup = tab.buildSettings();
			
			// Only the checked tab's entry carries is_active, which parseCurrencies uses to
			// restore the selection.
			if(module.tabs.getCheckedItem() == tab)
				setup.set("is_active", true);
			
			cache.add(setup);
		}
		
		return cache;
	}
}
