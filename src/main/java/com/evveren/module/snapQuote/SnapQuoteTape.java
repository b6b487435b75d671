/*
 * Shows a tape of the newest trades for the snap-quote module, drawn from right to left. Each
 * quote update whose cumulative volume has risen adds a TapeTrade at the front. The list is capped
 * by the SNAP_TAPE_ITEM_LIMIT property, which defaults to 10, and any action on the tape hides it
 * through the scheme.
 */
package com.evveren.module.snapQuote;

import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class SnapQuoteTape extends XSpacer implements XActionListener {

	private XArray<TapeTrade> trades = new XArray<TapeTrade>();
	
	private long volume = 0;
	
	private SnapQuoteModule module = null;
	private SnapQuoteScheme scheme = null;
	
	public SnapQuoteTape(SnapQuoteModule module, SnapQuoteScheme scheme) {
		super(-2, 50);
		
		this.module = module;
		this.scheme = scheme;
		
		addActionListener(this);
	}
	
	public void update(Quote quote) {
		if (quote == null) {
			trades.clear();
			
			volume = 0;
			
			redraw();
			
			return;
		}
		
		// A quote whose volume has not risen past the last seen total counts as no new trade, so
		// repeated snapshots add nothing.
		if (quote.volume <= volume) {
			return;
		}
		
		volume = quote.volume;
		
		trades.insert(new TapeTrade(quote), 0);
		
		while (trades.size() > Properties.getInteger(Properties.SNAP_TAPE_ITEM_LIMIT, 10)) {
			trades.remove(trades.size() - 1);
		}
		
		redraw();
	}
	
	public void onAction(XString action, XComponent picked, XEvent event) {
		scheme.showTape = false;
		
		module.updateScheme();
	}
	
	protected void draw(XGraphics g) {
		super.draw(g);
		
		try { drawUnsafe(g); } catch (Exception e) {}
	}
	
	private void drawUnsafe(XGraphics g) {
		int x = 20;
		int y = 0;
		int w = getWidth();
		int h = getHeight();
		
		int decimals = scheme.getDecimals(module.quote);
		
		g.setColor(scheme.background.border());
		g.setAlpha(0.3);
		g.translate(4, h - 12);
		g.fillPolygon(SnapQuoteTitle.ARROW_DOWN, 0, SnapQuoteTitle.ARROW_DOWN.length);
		g.translate(-4, -h + 12);
		g.setAlpha(1);
		
		if (trades.isEmpty()) {
			g.setFont(XFont.bold(16));
			g.setColor(scheme.background.derive(0.3, true));
			g.drawTextAligned("No Trades Yet", x, y, w, h, 1, 2);
			
			return;
		}
		
		// px starts at the full width and moves left by each trade's returned width plus 4.
		// Drawing stops once px falls below 0.
		int px  = w;
		
		g.setFont(XFont.plain(scheme.moduleFontSize - 1));
		
		for (int i = 0; i < trades.size(); i++) {
			TapeTrade trade = trades.get(i);
			
			px -= trade.draw(g, scheme, decimals, px, y, w, h) + 4;
			
			if (px < 0) {
				break;
			}
		}
	}
}
