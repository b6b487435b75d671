/*
 * Settings window for the comparison module that adds a Fields tab for choosing the table's
 * columns.
 */
package com.evveren.module.comparison;

import com.evveren.connection.StockField;
import com.evveren.manager.StockFieldManager;
import com.evveren.module.Module;
import com.evveren.module.ModuleSettings;

class ComparisonSettingsWindow extends ModuleSettings {
	private StockFieldManager infoFields = new StockFieldManager();

	public ComparisonSettingsWindow(Module module, ComparisonScheme scheme) {
		super(module, scheme);
	}

	public void buildFieldTab() {
		tabs.add("Fields", infoFields);
	}

	//---------------------------------------------------------------------------
	// Override Methods
	//---------------------------------------------------------------------------

	public void show(int x) {
		// Refreshes the field picker from the table's current fields before the window opens.
		infoFields.update(StockField.FIELDS_QUOTE_FULL, ((ComparisonModule) module).table.fields);
		super.show(x);
	}

	/**
	 * Writes the chosen fields to the table before the common apply step.
	 */
	protected boolean apply() {
		((ComparisonModule) module).table.fields = infoFields.getFields();
		return super.apply();
	}
}
