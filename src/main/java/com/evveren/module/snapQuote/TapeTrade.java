/*
 * Holds one trade copied from a Quote and draws it as a small tinted card showing price, size and
 * exchange. The card's right side ends at the right coordinate the caller passes in.
 */
package com.evveren.module.snapQuote;

import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class TapeTrade
{
	public double price = 0;
	public long size = 0;
	public int direction = 0;
	public XString exchange = null;
	
	public TapeTrade (Quote quote)
	{
		price = quote.recentPrice;
		size = quote.lastSize;
		// A trade at the bid price counts as -1, a trade at the ask price as 1, and any other
		// price as 0; the bid is compared first, so when bid equals ask the result is -1.
		direction = (quote.recentPrice == quote.bidPrice ? -1 : quote.recentPrice == quote.askPrice ? 1 : 0);
		exchange = quote.lastExchange;
	}

	public int draw (XGraphics g, SnapQuoteScheme scheme, int pointer, int right, int top, int width, int height)
	{
		XString []items = new XString []
		{
			StockField.displayDouble (price, pointer),
			StockField.displayLong (size, false),
			StockField.displayString (exchange)
		};
		
		int totalWidth = 0;
		for (int i=0; i<items.length; i++)
		{
			int itemWidth = g.getFont ().getWidth (items [i], g);
			if (totalWidth < itemWidth)
				totalWidth = itemWidth;
		}
		
		// The card is as wide as the widest of the three texts plus 8; for example, text widths
		// 40, 30 and 20 give 48.
		totalWidth += 8;
		// When the card would be wider than right - 20, nothing is drawn and right is returned
		// instead of the width; with right = 60, a 48-wide card is skipped.
		if (totalWidth > right - 20)
			return right;

		int left = right - totalWidth;
		g.setColor (direction < 0 ? scheme.downChangeColor : direction > 0 ?
			scheme.upChangeColor : scheme.background.border ());
		g.setAlpha (0.1);
		g.fillRect (left, top, totalWidth - 1, height - 1);
		g.setAlpha (0.2);
		g.drawRect (left, top, totalWidth - 1, height - 1);
		g.setAlpha (1);

		g.setColor (scheme.titleColor);
		for (int i=0; i<items.length; i++)
		{
			// Each line steps down by the font height plus 2 before it is drawn, so the first
			// baseline sits below top.
			top += g.getFont ().getHeight () + 2;
			g.drawText (items [i], left + 4, top);
		}
		
		return totalWidth;
	}
}
