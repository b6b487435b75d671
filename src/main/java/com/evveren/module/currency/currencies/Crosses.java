/*
 * Fills the cross-rate grid with live quotes for every ordered pair of distinct currencies in
 * SYMBOLS. activate subscribes to each pair's quote and creates a menu per cell, storing both in
 * the table, and deactivate removes the same subscriptions. Quote callbacks redraw the table, and
 * a snapshot is also handed to the menu of the cell holding that quote.
 */
package com.evveren.module.currency.currencies;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.manager.StockMenu;
import com.evveren.module.currency.CurrencyModule;
import com.evveren.module.currency.CurrencyScheme;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

public class Crosses extends BasicCurrency implements QuoteListener{
	
	public static final String SYMBOLS[] = {"USD", "EUR", "JPY", "GBP", "CHF", "CAD", "AUD", "NZD", "CNY", "INR", "HKD"};
	/**
	 * Flags follow the same order as SYMBOLS; header painting picks them by that index.
	 */
	public static final XBitmap FLAGS[] = {XBitmap.get("flags/usd.png", true), XBitmap.get("flags/eur.jpg", true), XBitmap.get("flags/jpy.png", true), XBitmap.get("flags/gbp.png", true), XBitmap.get("flags/chf.png", true), XBitmap.get("flags/cad.png", true), XBitmap.get("flags/aud.png", true), XBitmap.get("flags/nzd.png", true), XBitmap.get("flags/cny.png", true), XBitmap.get("flags/inr.png", true), XBitmap.get("flags/hkd.png", true)};
	public static final int MAJOR[][] = {{0, 2}, {0, 4}, {0, 5}, {0, 8}, {0, 9}, {0, 10}, {1, 0}, {3, 0}, {6, 0}, {7, 0}};
	
	private CrossTable table = null;
	
	
	public Crosses(CurrencyModule owner, CurrencyScheme sheme){
		super(owner, sheme, "crosses");
		
		table = new CrossTable(sheme);
		setCenter(table);
	}
	
	
	public void updateScheme(CurrencyScheme sheme){
		
		table.setFont(XFont.plain(sheme.moduleFontSize));
		layout();	redraw();
	}
	
	public void activate(){
		
		for(int r=0; r<SYMBOLS.length; r++)
			for(int c=0; c<SYMBOLS.length; c++)
				if(r != c){
					table.menus[r][c] = new StockMenu(module, null, null, null);
					// The symbol is the row currency followed by the column currency, so row 1,
					// column 0 asks for X:EURUSD; eleven currencies give 110 subscriptions.
					table.quotes[r][c] = Connection.getInstance().addQuoteListener(new XString("X:%s%s", SYMBOLS[r], SYMBOLS[c]), this);
				}
		
		table.redraw();
	}
	
	public void deactivate(){
		
		// Rebuilds the same symbols as activate so each listener added there is removed; the
		// stored quotes and menus stay in the table.
		for(int r=0; r<SYMBOLS.length; r++)
			for(int c=0; c<SYMBOLS.length; c++)
				if(r != c)
					Connection.getInstance().removeQuoteListener(new XString("X:%s%s", SYMBOLS[r], SYMBOLS[c]), this);
	}
	
	
	public void quoteSnapshot(Quote quote){
		quoteUpdate(quote);
		
		for(int r=0; r<SYMBOLS.length; r++){
			for(int c=0; c<SYMBOLS.length; c++)
				if(table.quotes[r][c] == quote){
					table.menus[r][c].quoteSnapshot(quote);
					break;
				}
		}
	}
	
	public void quoteUpdate(Quote quote){ table.redraw(); }
	
	public void quoteInvalid(Quote quote){	quoteUpdate(quote);	}
}
