/*
 * Adds a Fields tab to the snap-quote settings dialog. show loads the info panel's current fields
 * into the StockFieldManager against the full quote field set, and apply writes the edited
 * selection back before the base apply runs.
 */
package com.evveren.module.snapQuote;

import com.evveren.connection.StockField;
import com.evveren.manager.StockFieldManager;
import com.evveren.module.Module;
import com.evveren.module.ModuleSettings;

class SnapQuoteSettingsWindow extends ModuleSettings {
	
	private StockFieldManager infoFields = new StockFieldManager();
	
	public SnapQuoteSettingsWindow(Module module, SnapQuoteScheme scheme) {
		super(module, scheme);
	}
	
	public void buildFieldTab() {
		tabs.add("Fields", infoFields);
	}
	
	public void show(int tab) {
		infoFields.update(StockField.FIELDS_QUOTE_FULL, ((SnapQuoteModule) module).info.fields);
	
		super.show(tab);
	}
	
	protected boolean apply() {
		((SnapQuoteModule) module).info.fields = infoFields.getFields();
		
		return super.apply();
	}
}
