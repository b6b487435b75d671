/*
 * Base page for one currency tab: it saves and recognises its settings by an id and offers empty
 * restyle, activate and deactivate hooks that subclasses such as Crosses override to load and
 * release their data.
 */
package com.evveren.module.currency.currencies;

import com.evveren.module.currency.CurrencyModule;
import com.evveren.module.currency.CurrencyScheme;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XPage;
import com.fendafen.object.XString;

public class BasicCurrency extends XPage{
	
	protected CurrencyModule module = null;
	protected CurrencyScheme scheme = null;
	
	public XString id = null;
	
	
	public BasicCurrency(CurrencyModule owner, CurrencyScheme sheme, Object identifier){
		
		module = owner;	scheme = sheme;	id = XString.get(identifier);
	}
	
	
	public boolean parseSettings(XJsonObject obj){
		
		// A settings entry belongs to this page only when its currency_id equals this page's id; a
		// missing key reads as the empty string.
		return obj.getString("currency_id","").isEqual(id);
	}
	
	public XJsonObject buildSettings(){
		
		XJsonObject obj = new XJsonObject();
			obj.set("currency_id", id);
		
		return obj;
	}
	
	public void updateScheme(CurrencyScheme sheme){}
	
	
	public void activate(){}
	
	public void deactivate(){}
}
