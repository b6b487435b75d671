/*
 * Settings scheme for the earnings estimate module: it registers three colors under the module's
 * skin key and stores the settings as a plain string. The string is built as header, symbol and
 * colors, separated by semicolons. When it is parsed back, the symbol is given to the module, with
 * a fixed default symbol when that field is absent.
 */
package com.evveren.module.earningEstimate;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class EarningEstimateScheme extends ModuleScheme {

	public XColor background = new XColor();
	public XColor headerColor = new XColor();
	public XColor headerTextColor = new XColor();
	
	private EarningEstimateModule module = null;
	private ModuleSettings window = null;
	
	public EarningEstimateScheme(EarningEstimateModule module, Module sector) {
		super("Company Earning Estimates", 21, sector);
		this.module = module;
		window = new ModuleSettings(module, this);
	}
	
	@Override
	public ModuleSettings getWindow(){
		return window;
	}
	
	public void build() {
		super.build("EARNING_ESTIMATE_SKIN");
		
		// General preferences
		addColor("Background", background);
		addColor("Table Header", headerColor);
		addColor("Table Header Text", headerTextColor);
		
		window.buildLayoutTab();
	}
	
	@Override
	public void parsePlainSettings(XString str){
		
		XStringParser parser = new XStringParser(str);
		
		// The fields are read in the same order in which buildPlainSettings writes them, so the
		// two methods must change together.
		parsePlainHeader(parser.next(';'));
		
		XString symbol = parser.next(';');
		
		parsePlainColors(parser.next(';'));
		
		// A missing symbol field falls back to the fixed default instead of leaving the module
		// without a symbol.
		if(symbol != null)
			module.setSymbol(symbol);
		else
			module.setSymbol(new XString("GOOG"));
		
		validateSettings(1.0);
	}
	
	@Override
	public XString buildPlainSettings(boolean flag){
		return new XString("%s;%s;%s", buildPlainHeader(flag), module.getSymbol(), buildPlainColors());
	}

}
