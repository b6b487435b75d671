/*
 * One ticker slot of the header. It subscribes to quotes for its symbol and, for three listed
 * symbols when swapMarket is on and isClosed is false, for a paired symbol as well. update
 * switches subscriptions only when a symbol actually changes, and resets the shown values when it
 * does. Quote callbacks turn each quote into formatted strings and ask the header to redraw. draw
 * is called by StockHeader first to measure and then to paint, and each time it stores the item's
 * extent in bounds, which the header uses for spacing and hit testing.
 */
package com.evveren.module.one;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.connection.StockField;
import com.evveren.manager.StockMenu;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XNumber;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

class StockHeaderItem extends XObject implements QuoteListener
{
    public int id = 0;
    public XString label = XString.STRING_EMPTY;
    public XString symbol = XString.STRING_EMPTY;
    public XString postSymbol = XString.STRING_EMPTY;
    public XString price = XString.STRING_EMPTY;
    public XString postPrice = XString.STRING_EMPTY;
    public XString volume = XString.STRING_EMPTY;
    public XString change = XString.STRING_EMPTY;
    public XString time = XString.STRING_EMPTY;
    /**
     * Sign of the recent change (-1, 0 or 1), which picks the up, down or no-change colour.
     */
    public int direction = 0;
    public boolean isValid = true;
    public boolean isChange = false;
    public boolean isVolume = false;
    public int postDirection = 0;
    public Quote quote = null;
    public XBounds bounds = new XBounds();
    public StockMenu menu = null;
    
    private StockHeader header = null;
    
    public StockHeaderItem(StockHeader header)
    {
        this.header = header;
        this.menu = new StockMenu(this.header.module, null, null, null);
    }
    
    public final void update(int id, XString label, XString symbol, boolean swapMarket, boolean isClosed)
    {
        this.id = id;
        
        // Normalised so null becomes empty and " ibm " matches "IBM", which avoids a needless
        // resubscribe.
        symbol = (symbol != null ? symbol.trim().upperCase() : XString.STRING_EMPTY);
        
        // Listeners and values are replaced only on a real change, so repeated update calls keep
        // the current quote data.
        if (!this.symbol.equals(symbol))
        {
            if (!this.symbol.isEmpty())
                Connection.getInstance().removeQuoteListener(this.symbol, this);
            
            this.symbol = symbol;
            // Placeholder values shown until the first quote for the new symbol arrives.
            this.price = new XString("0.00");
            this.volume = new XString("0");
            this.change = new XString("0.00 (0.00%)");
            this.time = XString.STRING_EMPTY;
            this.direction = 0;
            this.isValid = true;
            this.isChange = false;
            this.isVolume = false;
            this.menu.quote = null;
            
            if (!this.symbol.isEmpty())
                Connection.getInstance().addQuoteListener(this.symbol, this);
        }
        
        this.label = label;
        
        XString postSymbol = XString.STRING_EMPTY;
        
        // Only these exact symbols get a paired symbol; any other case leaves it empty, which
        // drops an earlier paired subscription below.
        if (swapMarket && !isClosed)
        {
            if (symbol.isEqual("I:DJI"))
            {
                postSymbol = new XString("F:DJ");
            }
            else if (symbol.isEqual("I:SPX"))
            {
                postSymbol = new XString("F:ES");
            }
            else if (symbol.isEqual("I:COMP"))
            {
                postSymbol = new XString("F:NC");
            }
        }
        
        if (!this.postSymbol.isEqual(postSymbol))
        {
            if (!this.postSymbol.isEmpty())
                Connection.getInstance().removeQuoteListener(this.postSymbol, this);
            
            this.postSymbol = postSymbol;
            this.postPrice = new XString("0.00");
            this.postDirection = 0;
            
            if (!this.postSymbol.isEmpty())
                Connection.getInstance().addQuoteListener(this.postSymbol, this);
        }
    }
    
    public void quoteSnapshot(Quote quote)
    {
        // quoteUpdate runs first so the fields are set even when the snapshot is for the paired
        // symbol, which then returns early.
        quoteUpdate(quote);
        
        // Only the main symbol's snapshot fills the menu; the post symbol updates the fields above.
        if (!quote.symbol.equals(symbol))
            return;
        
        menu.quoteSnapshot(quote);
        
        // These entries are inserted among StockMenu's own items; StockHeader.onRelease expects
        // "Paste Ticker" at index 4. Each action carries this slot's id.
        menu.insert(new XMenuItem("Remove", "stockRemove:"+id, header), 1);
        menu.insert(new XMenuItem("Edit Label", "stockRename:"+id, header), 2);
        menu.insert(new XMenuItem("Paste Ticker", "stockPaste:"+id, header), 4);
    }
    
    public void quoteUpdate(Quote quote)
    {
        // quote holds whichever symbol reported last, the main or the paired one, and the tooltip
        // and menu checks read it.
        this.quote = quote;
        // Forex quotes use four decimals; all others use two.
        int decimals = (quote.isForex ? 4 : 2);
        
        if (quote.symbol.equals(symbol))
        {
            this.price = XNumber.format(quote.recentPrice, ',', decimals, decimals);
            this.volume = XNumber.format(quote.volume, ',');
            // The ratio is shown as a percent with two decimals: a change of 1.5 with a ratio of
            // 0.0125 gives "1.50 (1.25%)".
            this.change = XNumber.format(quote.recentChange, ',', decimals, decimals).append(" (", XNumber.format(quote.recentRatio*100, '\0', 2, 2), "%)");
            this.time = StockField.displayDate(quote.recentTime);
            this.direction = (quote.recentChange > 0 ? 1 : (quote.recentChange < 0 ? -1 : 0));
            this.isValid = quote.isValid;
            // A change line is shown when either the change or the ratio is nonzero; draw also
            // uses this flag to place the price line.
            this.isChange = (quote.recentChange != 0 || quote.recentRatio != 0);
            this.isVolume = (quote.volume > 0);
        }
        else if (quote.symbol.equals(postSymbol))
        {
            // The paired line uses lastPrice and change, not the recent fields used for the main
            // symbol.
            this.postPrice = XNumber.format(quote.lastPrice, ',', decimals, decimals);
            this.postDirection = (quote.change > 0 ? 1 : (quote.change < 0 ? -1 : 0));
        }
        
        header.redraw();
        
        // The tooltip is redrawn only when it is showing this same quote object.
        if (header.stockTip.quote == quote)
            header.stockTip.redraw();
    }
    
    public void quoteInvalid(Quote quote)
    {
        quoteUpdate(quote);
    }
    
    public void draw(XGraphics graphics, XFont labelFont, XFont priceFont, XFont valueFont, int x, int y, int width, int height, boolean sizeOnly)
    {
        if (symbol != null && !symbol.trim().isEmpty())
        {
            int minX = x;
            int labelY = y+(height+labelFont.getHeight())/2;
            // The price baseline is raised by one price line when a second line (the paired price
            // or the change) follows, and by the value font's height when the time is shown, so
            // the whole column stays centred. For example, height 32, price height 12 and time
            // height 10 with a change line give (32+12-12-10)/2 = 11.
            int priceY = y+(height+priceFont.getHeight()-(postSymbol.isEmpty() && !isChange ? 0 : priceFont.getHeight())-(header.scheme.showTime ? valueFont.getHeight() : 0))/2;
            if (!sizeOnly)
            {
                graphics.setFont(labelFont);
                graphics.setColor(isValid ? header.scheme.stockLabelColor : header.scheme.invalidColor);
                graphics.drawText(label, x, labelY);
            }
            x += labelFont.getWidth(label, graphics)+4;
            
            // " C" tags the main price when a paired price, tagged " P", is drawn under it.
            XString valueString = (!postSymbol.isEmpty() ? price.append(" C") : price);
            
            if (!sizeOnly)
            {
                graphics.setFont(priceFont);
                graphics.setColor(header.scheme.stockPriceColor);
                graphics.drawText(valueString, x, priceY);
            }
            int priceWidth = priceFont.getWidth(valueString, graphics);
            if (header.scheme.showVolume && isVolume)
            {
                if (!sizeOnly)
                {
                    graphics.setColor(header.scheme.stockVolumeColor);
                    graphics.drawText(volume, x+priceWidth+4, priceY);
                }
                priceWidth += 4+priceFont.getWidth(volume, graphics);
            }
            
            int valueY = priceY+priceFont.getHeight();
            int changeWidth = 0;
            if (!postSymbol.isEmpty())
            {
                XString postString = postPrice.append(" P");
                if (!sizeOnly)
                {
                    graphics.setColor(postDirection > 0 ? header.scheme.upChangeColor : (postDirection < 0 ? header.scheme.downChangeColor : header.scheme.noChangeColor));
                    graphics.drawText(postString, x, valueY);
                }
                changeWidth = priceFont.getWidth(postString, graphics);
                valueY += priceFont.getHeight();
            }
            else if (isChange)
            {
                if (!sizeOnly)
                {
                    graphics.setColor(direction > 0 ? header.scheme.upChangeColor : (direction < 0 ? header.scheme.downChangeColor : header.scheme.noChangeColor));
                    graphics.drawText(change, x, valueY);
                }
                changeWidth = priceFont.getWidth(change, graphics);
                valueY += priceFont.getHeight();
            }
            
            int timeWidth = 0;
            if (header.scheme.showTime)
            {
                if (!sizeOnly)
                {
                    graphics.setFont(valueFont);
                    graphics.setColor(header.scheme.marketTimeColor);
                    graphics.drawText(time, x, valueY);
                }
                timeWidth = valueFont.getWidth(time, graphics);
            }
            
            // Width is the label plus its 4 px gap, plus the widest of the price, change and time
            // lines.
            int itemWidth = (int)(x+XMath.max(priceWidth, changeWidth, timeWidth))-minX;
            // The old width is kept while the new one is up to 16 px smaller, so small text
            // changes don't make the row jitter: with an old width of 100, a new 90 keeps 100, a
            // new 80 takes 80 and a new 105 takes 105.
            bounds.set(minX, y, (!(bounds.w < itemWidth) && !(bounds.w > itemWidth+16) ? bounds.w : itemWidth), y+height);
        }
        else
        {
            // The negative width makes StockHeader's width > 0 test skip this slot when spacing
            // the row.
            bounds.set(0, 0, -1, -1);
        }
    }
}
