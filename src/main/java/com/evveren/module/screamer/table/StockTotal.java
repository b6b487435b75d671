/*
 * Totals over a table's rows for a portfolio summary. Each update clears the sums, adds up only
 * stock entries that have a quote, and then derives the two gain/loss ratios from those sums.
 */
package com.evveren.module.screamer.table;

import com.fendafen.collection.XArray;
import com.fendafen.object.XObject;

public class StockTotal extends XObject {

	public double totalValue = 0.0;
	public double change = 0.0;
	public double changeRatio = 0.0;
	public double gainLoss = 0.0;
	public double gainLossRatio = 0.0;
	public double gainLossToday = 0.0;
	public double gainLossTodayRatio = 0.0;
	public double base = 0.0;
	public double shares = 0.0;
	public double baseShares = 0.0;

	public void update(XArray<StockRow> rows) {
		// The two ratio fields are not cleared here because they are overwritten at the end.
		this.baseShares = 0.0;
		this.shares = 0.0;
		this.base = 0.0;
		this.gainLossToday = 0.0;
		this.gainLoss = 0.0;
		this.changeRatio = 0.0;
		this.change = 0.0;
		this.totalValue = 0.0;
		int stockCount = rows.size();
		StockRow stock = null;
		for (int i=0; i < stockCount; i++) {
			stock = rows.get(i);
			// Rows that are not stocks, or have no quote yet, add nothing.
			if (stock.alert.isStock() && (stock.quote != null)) {
				this.totalValue += stock.alert.totalValue;
				this.change += stock.quote.change; // simple sum
				this.changeRatio += stock.quote.changeRatio; // simple sum
				this.gainLoss += stock.alert.gainLoss;
				this.gainLossToday += stock.alert.gainLossToday;
				this.base += stock.alert.base;
				this.shares += stock.alert.shares;
				// Cost basis, e.g. 10 shares at base 20 add 200.
				this.baseShares += (stock.alert.base * stock.alert.shares);
			}
		}

		// Total gain over cost basis, e.g. 50 over 200 gives 0.25; a zero basis gives 0 instead of
		// dividing by zero.
		this.gainLossRatio = (this.baseShares != 0.0 ? this.gainLoss / this.baseShares : 0.0);
		// Today's gain over yesterday's value, e.g. total 110 with 10 gained today gives 10 / 100
		// = 0.1; equal values would divide by zero and give 0.
		this.gainLossTodayRatio = (this.totalValue != this.gainLossToday ? this.gainLossToday / (this.totalValue - this.gainLossToday) : 0.0);
	}
	
}
