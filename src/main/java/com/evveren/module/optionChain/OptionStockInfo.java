/*
 * Draws a two-line header for the option chain's underlying quote and turns every quote callback
 * into an update. quoteSnapshot and quoteInvalid both go through quoteUpdate, which stores the
 * quote, repaints this header, and then passes the same quote to the module's options table. draw
 * reads only the stored quote. It paints a title line, then a row of price, change, time and
 * trading fields placed left to right with a running x offset.
 */
package com.evveren.module.optionChain;

import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.connection.StockField;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class OptionStockInfo extends XSpacer implements QuoteListener
{
	private static final XFont fontS = XFont.bold(16);
	private static final XFont fontB = XFont.bold(13);
	private static final XFont fontP = XFont.plain(11);
	private static final int TEXT_INTERVAL = 8;
	
	/**
	 * Extra switch next to quote.isValid; when either one is false, draw shows only the symbol in
	 * the scheme's invalid color.
	 */
	public boolean isValid = true;
	public Quote quote = null;
	
	private OptionChainModule module = null;
	private OptionChainScheme scheme = null;
		
	public OptionStockInfo(OptionChainModule module, OptionChainScheme scheme)
	{
		super(-2, fontS.getHeight() * 2 + 8);
		
		this.module = module;
		this.scheme = scheme;
	}

	@Override
	public void quoteSnapshot(Quote quote)
	{
		quoteUpdate(quote);
	}

	@Override
	public void quoteUpdate(Quote quote)
	{
		this.quote = quote;
		this.redraw();
		
		// The same quote goes to the options table's updateMoney, and the table is then redrawn on
		// its own, because this header's redraw does not cover it.
		this.module.options.updateMoney(quote);
		this.module.options.redraw();
	}

	@Override
	public void quoteInvalid(Quote quote)
	{
		this.quoteUpdate(quote);
	}
	
	@Override
	protected void draw(XGraphics graphics)
	{		
		super.draw(graphics);
		// Nothing is painted until a quote with a symbol, description and recent time has arrived,
		// so a new component shows only what super.draw paints.
		if(this.quote == null || this.quote.symbol == null || this.quote.description == null || this.quote.recentTime == null)
			return;
		
		if(!isValid || !quote.isValid)
		{
			graphics.setFont(fontS);
			graphics.setColor(scheme.invalidColor);
			graphics.drawTextAligned(quote.symbol, 0, 0, this.getWidth(), this.getHeight(), 1, 2);
			return;
		}
		
		int x = TEXT_INTERVAL, width, y;
		// Forex quotes pass 4 as the digit count to every price format, and other quotes pass 2;
		// the percentage always uses 2.
		int digit = quote.isForex ? 4 : 2;
		
		graphics.setFont(fontS);
		graphics.setColor(this.scheme.validColor);
		graphics.drawTextAligned(quote.description.append("  (", quote.symbol, ')'), x, 0, this.getWidth(), this.getHeight(), 1, 1);
		
		
		// day
		XString dayStr = XNumber.format(quote.recentPrice, ',', digit, digit);
		// A '+' is added only to positive change and ratio values, so zero gets no sign; the ratio
		// is multiplied by 100 first, so 0.0123 is formatted from 1.23.
		XString dayChgStr = new XString("%s%s %s%s%%", quote.recentChange > 0 ? "+" : "", XNumber.format(quote.recentChange, ',', digit, digit), quote.recentRatio > 0 ? "+" : "", XNumber.format(quote.recentRatio * 100, ',', 2, 2));
		XString timeStr = StockField.displayDate(quote.receiveTime, "h:mm:ss a MMM d").append("   ", quote.exchange);
		XString priceStr = new XString("Today:   Open: %s   High: %s   Low: %s", XNumber.format(quote.open, ',', digit, digit), XNumber.format(quote.high, ',', digit, digit), XNumber.format(quote.low, ',', digit, digit));
		
		// A zero bid, ask or volume gives the empty string, and the drawing steps below skip empty
		// parts.
		XString bidStr = quote.bidPrice == 0 ? XString.STRING_EMPTY : new XString("   Bid: %s x %d", XNumber.format(quote.bidPrice, ',', digit, digit), quote.bidSize);
		XString askStr = quote.askPrice == 0 ? XString.STRING_EMPTY : new XString("   Ask: %s x %d", XNumber.format(quote.askPrice, ',', digit, digit), quote.askSize);
		XString volStr = quote.volume == 0 ? XString.STRING_EMPTY : new XString("   Volume: %s", XNumber.format(quote.volume, ','));
				
		y = fontS.getHeight() * 2;
		
		graphics.setFont(fontS);
		graphics.setColor(this.scheme.validColor);
		graphics.drawText(dayStr, x, y);
		x += graphics.getFont().getWidth(dayStr, graphics) + TEXT_INTERVAL;
		
		// The change is reduced to 1, -1 or 0 so it can share colorByDirection with the bid and
		// ask direction fields.
		graphics.setColor(colorByDirection(quote.recentChange > 0 ? 1 : (quote.recentChange < 0 ? -1 : 0)));
		graphics.setFont(fontB);
		graphics.drawText(dayChgStr, x, y);
		x += graphics.getFont().getWidth(dayChgStr, graphics) + TEXT_INTERVAL;
		
		graphics.setFont(fontP);
		graphics.setColor(this.scheme.validColor);
		graphics.drawText(timeStr, x, y);
		x += graphics.getFont().getWidth(timeStr, graphics) + TEXT_INTERVAL;
		
		// The price, bid, ask and volume parts are measured together in the plain font so they can
		// be centred as one block, and x only ever moves right. For example, a width of 1000 and a
		// block of 600 give a start of 200: an x of 150 becomes 200, while an x of 250 stays.
		width = fontP.getWidth(priceStr.append(bidStr, askStr, volStr), graphics);
		if(x < (this.getWidth() - width) / 2)
			x = (this.getWidth() - width) / 2;
		
		graphics.setFont(fontP);
		graphics.setColor(this.scheme.validColor);
		graphics.drawText(priceStr, x, y);
		x += graphics.getFont().getWidth(priceStr, graphics);
		
		if(!bidStr.isEmpty())
		{
			graphics.setColor(colorByDirection(quote.bidPriceDirection));
			graphics.drawText(bidStr, x, y);
			x += graphics.getFont().getWidth(bidStr, graphics);
		}
		if(!askStr.isEmpty())
		{
			graphics.setColor(colorByDirection(quote.askPriceDirection));
			graphics.drawText(askStr, x, y);
			x += graphics.getFont().getWidth(askStr, graphics);
		}
		if(!volStr.isEmpty())
		{
			graphics.setColor(this.scheme.validColor);
			graphics.drawText(volStr, x, y);
		}
	}
	
	/**
	 * Only the sign of direction matters: positive picks the up color, negative the down color,
	 * and zero the no-change color.
	 */
	private XColor colorByDirection(int direction)
	{
		return direction > 0 ? this.scheme.upChangeColor : (direction < 0 ? this.scheme.downChangeColor : this.scheme.noChangeColor);
	}
}
