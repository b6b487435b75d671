/*
 * Builds the module's header: a symbol entry box and a Go button on the left, and the current
 * symbol's label in the centre. Both controls send the "stock" action to onAction. Text that
 * Quote.getType reports as type 1 clears the box and is passed to the module; empty text or any
 * other type opens a dialog instead.
 */
package com.evveren.module.fundamental;

import com.evveren.connection.Quote;
import com.evveren.manager.StockBox;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XString;

public class FundamentalNavigation extends XPage implements XActionListener {
	public XLabel stockName = new XLabel("", 2);
	private StockBox stockBox = new StockBox("", "stock", this);
	private XButton stockButton = new XButton("Go", "stock", this);

	private FundamentalModule module = null;

	public FundamentalNavigation(FundamentalModule module, FundamentalScheme scheme) {
		this.module = module;

		XPanel right = new XPanel(true, 2, 0);
		right.add(stockBox);
		right.add(stockButton);

		stockName.setFont(stockName.getFont().derive(1, 1));

		setLeft(right);
		setCenter(stockName);
		setFooter(new XSpacer(2));
	}

	/**
	 * FundamentalModule locks both controls while a stock loads so that another symbol cannot be
	 * submitted until loading finishes.
	 */
	public void lock(boolean lock) {
		stockBox.setEnabled(!lock);
		stockButton.setEnabled(!lock);
	}

	public void onAction(XString action, XComponent component, XEvent event) {
		if (action.isEqual("stock")) {
			XString symbol = stockBox.getText();
			if (!symbol.isEmpty()) {
				int type = Quote.getType(symbol);
				// type 1 denotes a stock symbol
				if (type == 1) {
					// The box is cleared before the module call; the chosen symbol then shows in
					// the centre label, which setSymbol updates.
					stockBox.clear();
					module.setSymbol(symbol);
				} else {
					XDialog.show(module, "Only stock symbol is allowed", "Please enter a stock symbol.", true);
				}
			} else {
				XDialog.show(module, "No symbol specified", "Please enter a stock symbol.", true);
			}
		}
	}
}
