/*
 * Holds one option-chain row per strike, pairing an Option with its put and call quotes and with a
 * context menu whose actions go to the owning table.
 */
package com.evveren.module.optionChain.table;

import com.evveren.connection.Option;
import com.evveren.connection.Quote;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.object.XObject;

public class OptionRow extends XObject
{
	public Option option = null;
	public Quote put = null;
	public Quote call = null;
	
	public boolean isMoney = false;
	public XMenuPopup menu = new XMenuPopup();
	
	public OptionRow(Option option, OptionTable table)
	{
		this.option = option;
		// getSideSymbol(true) gives the put symbol and false gives the call; these quotes are
		// built from the symbol alone until apply replaces them.
		this.put = new Quote(option.getSideSymbol(true));
		this.call = new Quote(option.getSideSymbol(false));
		
		menu.add(new XMenuItem("Copy Ticker", "stockCopy", table));
		menu.add(new XMenuItem("Snap Quote", "snapQuote", table));
		menu.add(new XMenuItem("Add to Quote Grid", "screamer", table));
		menu.add(new XMenuItem("Theoretical Value", "launch:11", table));
		menu.add(new XMenuItem("Implied Volatility", "launch:12", table));
	}
	
	public boolean apply(Quote quote)
	{
		// The call side is matched first; a quote that matches neither side leaves the row
		// unchanged and returns false.
		if(this.call.symbol.isEqual(quote.symbol))
			this.call = quote;
		else if(this.put.symbol.isEqual(quote.symbol))
			this.put = quote;
		else
			return false;
		
		return true;
	}
	
	@Override
	public int compare(Object o)
	{
		OptionRow row = (OptionRow)o;
		
		// Rows sort by ascending strike, and equal strikes are ordered by call symbol.
		return this.option.strikePrice > row.option.strikePrice ? 1 : (this.option.strikePrice < row.option.strikePrice ? -1 : this.call.symbol.compare(row.call.symbol));
	}
}
