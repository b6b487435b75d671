/*
 * Toolbar whose data-list and top-count combos forward each selection to the module as a data or
 * count change.
 */
package com.evveren.module.topActive;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPanel;
import com.fendafen.object.XString;

public class TopActiveToolbar extends XPanel implements XActionListener {
	/**
	 * Combo positions index directly into the scheme's value arrays, so labels and values must
	 * stay aligned.
	 */
	public XComboBox radarList = new XComboBox(TopActiveScheme.DATA_LIST_LABELS, 0, "list", this);
	public XComboBox topCombo = new XComboBox(TopActiveScheme.TOP_LABELS, 0, "top", this);
	public XLabel top = new XLabel(" Top: ");
	private TopActiveModule module = null;

	public TopActiveToolbar(TopActiveModule module) {
		super(true, 2, 1);
		this.module = module;

		add(this.radarList);
		add(this.top);
		add(this.topCombo);
	}

	public void onAction(XString action, XComponent source, XEvent event) {
		if (action.isEqual("refresh")) {
			this.module.updateStocks();
		} else if (action.isEqual("list")) {
			// Choosing a list reloads the data and requests fresh quotes.
			this.module.setData(TopActiveScheme.DATA_LIST_VALUES[this.radarList.getCheckedIndex()]);
		} else if (action.isEqual("top")) {
			this.module.setTop(TopActiveScheme.TOP_VALUES[this.topCombo.getCheckedIndex()]);
		}
	}
}
