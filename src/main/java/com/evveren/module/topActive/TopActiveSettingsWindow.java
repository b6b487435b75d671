/*
 * Adds a Rollover Info tab to the module's settings window, with a checkbox for the stock-info
 * flag and a tip-field editor. show snapshots the flag and loads the current fields. The checkbox
 * changes the flag and restyles the module at once. cancel restores the snapshot, and apply
 * commits the edited fields to the stock tip.
 */
package com.evveren.module.topActive;

import com.evveren.connection.StockField;
import com.evveren.manager.StockFieldManager;
import com.evveren.module.Module;
import com.evveren.module.ModuleSettings;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPage;
import com.fendafen.object.XString;

class TopActiveSettingsWindow extends ModuleSettings implements XActionListener {
	private StockFieldManager tipFields = new StockFieldManager();
	private XCheckBox[] flagBoxes = new XCheckBox[1];
	/**
	 * Sized from flagBoxes, so each checkbox has a saved value that cancel can restore.
	 */
	private boolean[] flagStart = new boolean[this.flagBoxes.length];
	private TopActiveScheme scheme = null;

	public TopActiveSettingsWindow(Module module, TopActiveScheme scheme) {
		super(module, scheme);
		this.scheme = scheme;
	}

	public XPage buildTipTab() {
		// Must run before show, which sets the checkbox created here.
		this.flagBoxes[0] = new XCheckBox("Show Rollover Info", false, "check", this);
		this.tipFields.setHeader(this.flagBoxes[0]);

		this.tabs.add("Rollover Info", this.tipFields);
		return this.tipFields;
	}

	public void show(int variant) {
		this.tipFields.update(StockField.FIELDS_QUOTE_FULL,
				((TopActiveModule) this.module).stockTip.getFields());

		this.flagStart[0] = this.scheme.showStockInfo;

		for (int i = 0; i < this.flagBoxes.length; i++) {
			this.flagBoxes[i].setChecked(this.flagStart[i]);
		}
		super.show(variant);
	}

	protected boolean apply() {
		((TopActiveModule) this.module).stockTip.setFields(this.tipFields.getFields());
		return super.apply();
	}

	protected boolean cancel() {
		this.scheme.showStockInfo = this.flagStart[0];

		return super.cancel();
	}

	public void onAction(XString action, XComponent source, XEvent event) {
		if (action.isEqual("check")) {
			if (source == this.flagBoxes[0]) {
				this.scheme.showStockInfo = source.getChecked();
			}
			this.module.updateScheme();
		}
	}
}
