/*
 * Hosts the currency screens as tabs of one host, a cross-rate grid and a forward-curve page,
 * styled by a shared CurrencyScheme. build creates the scheme's settings first, then the tabs, and
 * only then parses saved settings, because parsing walks the tabs and activates one of them.
 * Switching tabs deactivates the page shown before and activates the new one, and destroy
 * deactivates whichever page is current, so only the shown page holds its live data.
 */
package com.evveren.module.currency;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.currency.currencies.BasicCurrency;
import com.evveren.module.currency.currencies.Crosses;
import com.evveren.module.currency.currencies.ForwardCurves;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XTabHost;
import com.fendafen.object.XString;

public class CurrencyModule extends Module implements XActionListener{
	
	public XTabHost tabs = null;
	/**
	 * The page currently activated; onAction, destroy and the scheme's settings parsing all read
	 * and replace it.
	 */
	public BasicCurrency active = null;
	
	private CurrencyScheme scheme = null;
	
	
	public CurrencyModule(){
		
		scheme = new CurrencyScheme(this);
	}
	
	
	public ModuleScheme getScheme(){
		
		return scheme;
	}
	
	public void build(XJsonObject layout){
		
		setLoading(0.3, "Building Settings");   scheme.build();
		setLoading(0.5, "Building Layout");       tabs = new XTabHost();
			tabs.add("FX Crosses", new Crosses(this, scheme));
			tabs.add("Forward Curves", new ForwardCurves(this, scheme));
			tabs.setAction("tabs");
			tabs.addActionListener(this);
		setLoading(0.7,"Parsing Settings"); scheme.parseSettings(layout);
		
		setCenter(tabs);
		updateScheme();
	}
	
	public void destroy(){
		
		if(active != null)
			active.deactivate();
	}
	
	public void updateScheme(){
		
		// The settings window edits the origin colors, so copying them here is what carries those
		// edits into the colors that drawing reads.
		scheme.background.set(scheme.backgroundOrigin);
		scheme.lineColor.set(scheme.lineColorOrigin);
		scheme.gridLineColor.set(scheme.gridLineColorOrigin);
		
		setBackground(scheme.background);
		setStyle(0, scheme.background);
		
		if(tabs != null)
			for(int i=0; i<tabs.size(); i++)
				((BasicCurrency)tabs.get(i)).updateScheme(scheme);
		
		layout();
		redraw();
	}
	
	public void setViewMode(boolean view){
		
		if(tabs != null)
			tabs.getHeader().setVisible(!view);
	}
	
	
	public void onAction(XString action, XComponent source, XEvent e){
		
		if(action.isEqual("tabs")){
			BasicCurrency tab = (BasicCurrency)tabs.getCheckedItem();
			
			// Reselecting the tab already shown is ignored, so that page is not activated again.
			if(tab != active){
				
				if(active != null)
					active.deactivate();
				
				if(tab != null)
					tab.activate();
				
				active = tab;
			}
		}
	}
}
