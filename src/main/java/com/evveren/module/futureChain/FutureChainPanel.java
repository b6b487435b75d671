/*
 * Lays out the chain table as a FutureChainHeader above a scrolled FutureChainBody and passes
 * quote lists straight to and from the body. As a quote listener it does not read the quote
 * contents and only repaints the body.
 */
package com.evveren.module.futureChain;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.module.Module;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;

import java.util.ArrayList;
import java.util.List;

public class FutureChainPanel extends XPage implements QuoteListener {

	private FutureChainHeader header;
	private FutureChainBody body;
	private XScroll scroll;


	public FutureChainPanel ( FutureChainModule module,	FutureChainScheme scheme, Module parent ) 
	{	
		this.header = null;
		this.body = null;
		this.scroll = null;
		
		this.header = new FutureChainHeader( module, scheme );
		this.body = new FutureChainBody( module, scheme, this, new ArrayList<Quote>() );
		this.scroll = new XScroll( body, false, true );

		setHeader( header );
		setCenter( scroll );
	}


	public void setQuoteList( List<Quote> quoteList )
	{
		body.setQuoteList( quoteList );
	}

	
	public List<Quote> getQuoteList()
	{
		return body.getQuoteList();
	}


	/**
	 * Repaints right away so the emptied table is visible before new data arrives.
	 */
	public void clearSymbols()
	{
		body.clearSymbols();
		body.redraw();
	}
	
	public void addSymbol( String symbol ) {

	}
	
	public void requestSymbols( Connection conn ) {

	}

	/**
	 * Only the repaint matters here; the quote argument is not read.
	 */
	@Override
	public void quoteUpdate( Quote quote )
	{
		body.redraw();
	}
	
	@Override
	public void quoteSnapshot( Quote quote )
	{
		quoteUpdate( quote );
		body.redraw();
	}
	
	/**
	 * An invalid quote is handled the same way as an update.
	 */
	@Override
	public void quoteInvalid( Quote quote )
	{
		quoteUpdate( quote );
	}

	public FutureChainHeader getHeader() {
		return header;
	}

	
}
