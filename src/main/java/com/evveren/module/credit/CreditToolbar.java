/*
 * Provides a stock box and a Go button that both send the stock action; a non-empty entry goes to
 * the module, which may add several rows from one entry.
 */
package com.evveren.module.credit;

import com.evveren.manager.StockBox;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPanel;
import com.fendafen.object.XString;

public class CreditToolbar extends XPanel implements XActionListener {
	private StockBox stockBox = new StockBox("", "stock", this);

	private CreditModule module = null;
	private CreditScheme scheme = null;



	public CreditToolbar(CreditModule module, CreditScheme scheme) {
		super(true, 2, 2);
		this.module = module;
		this.scheme = scheme;

		add(stockBox);
		add(new XButton("Go", "stock", this));
	}

	/**
	*
	*	XActionListener Interface
	*
	**/
	public void onAction(XString action, XComponent component, XEvent event) {
		if(action.isEqual("stock")) {
			XString symbol = stockBox.getText();
			// Empty text is ignored, so Go with a blank box adds nothing.
			if(!symbol.isEmpty()) module.setSymbol(symbol);
		}
	}
}
