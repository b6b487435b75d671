/*
 * Draws one ticker tile: its label, last price and day change, fed by quote callbacks from the
 * Connection. Every callback funnels into quoteUpdate, which caches the quote, formats the display
 * strings and requests a redraw. draw then stacks these strings on one to four rows, depending on
 * how many font-height lines fit in the tile. Hovering attaches the module's shared stock tip as a
 * tooltip.
 */
package com.evveren.module.summary;

import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.connection.StockField;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class SummaryListItem extends XSpacer implements XMotionListener, QuoteListener {
    public XString title = null;
    public XString price = StockField.EMPTY_VALUE;
    public XString change = XString.STRING_EMPTY;
    public XString ratio = XString.STRING_EMPTY;
    public XString symbol = null;
    public Quote quote = null;
    private SummaryModule module = null;
    private SummaryScheme scheme = null;

    public SummaryListItem(Object title, Object symbol, SummaryModule module, SummaryScheme scheme) {
        super(0, 0);
        setBackground(scheme.stockBackground);
        this.title = XString.get(title);
        this.symbol = XString.get(symbol);
        this.module = module;
        this.scheme = scheme;
        addMotionListener(this);
    }

    /**
     * A null or invalid quote shows "-" and blanks the change, so draw shows no change row only
     * when the quote has no change values. The quote and background are stored first, so even the
     * early return below leaves them current.
     */
    public void quoteUpdate(Quote quote) {
        this.quote = quote;
        setBackground(scheme.stockBackground);
        if (quote == null || !quote.isValid) {
            this.price = new XString("-");
            this.change = XString.STRING_EMPTY;
            this.ratio = XString.STRING_EMPTY;
            redraw();
        }
        else {
            // a valid quote without a price keeps the previous display
            if (quote.lastPrice == 0)
                return;

            // Forex prices get 4 decimals and others 2, which also widens the change format for
            // forex.
            int decimals = (quote.isForex ? 4 : 2);

            this.price = XNumber.format(quote.lastPrice, ',', decimals, decimals);
            this.change = XNumber.format(quote.change, ',', 2, decimals);
            // The ratio is scaled to a percentage, so 0.0123 becomes 1.23 before '%' is appended.
            this.ratio = XNumber.format(quote.changeRatio*100, ' ', 2, 2).append('%');
            redraw();

            // The tip is shared by all tiles, so it is redrawn only when it is showing this same
            // quote object.
            if (module.stockTip.quote == this.quote)
                module.stockTip.redraw();
        }
    }

    public void quoteSnapshot(Quote quote) {
        quoteUpdate(quote);
    }

    public void quoteInvalid(Quote quote) {
        quoteUpdate(quote);
    }

    /**
     * The tip is positioned over this tile's bounds and attached only when the scheme allows it
     * and a valid quote exists.
     */
    public void onEnter(XString id, XComponent instance, XEvent event) {
        module.stockTip.setStock(this.quote, new XBounds(0,0,getWidth(),getHeight()));
        this.setTooltip(scheme.showStockInfo && this.quote != null && this.quote.isValid ? module.stockTip : null);
    }

    public void onExit(XString id, XComponent instance, XEvent event) {
        this.setTooltip(null);
    }

    public void onPress(XString id, XComponent instance, XEvent event) { }

    public void onRelease(XString id, XComponent instance, XEvent event) { }

    public void onMove(XString id, XComponent instance, XEvent event) { }

    public void onDrag(XString id, XComponent instance, XEvent event) { }

    protected void draw(XGraphics gfx) {
        super.draw(gfx);

        int width = getWidth();
        int height = getHeight();
        // Counts the text rows that fit, capped at 4; with a 12-point font a height of 50 gives 4,
        // 30 gives 2 and 10 gives 0.
        int lines = (height > getFont().getSize()*4 ? 4 :
                     height < getFont().getSize() ? 0 :
                     height / getFont().getSize());
        int x = 4;
        // With fewer than four rows the text starts at the top; with four it is centred, starting
        // two font heights above the middle.
        int y = (lines < 4 ? getFont().getSize() + 1 : height / 2 - getFont().getSize());

        gfx.setColor(scheme.stockColor);
        // With fewer than three rows, the title and price share the first row and the price starts
        // 8 pixels after the title's width; otherwise the price moves down a row.
        if (lines < 3)
            gfx.drawText(this.title, x, y);
        else
            gfx.drawTextSized(this.title, x, y, width - x, 0, 6);

        gfx.setColor(scheme.priceColor);
        if (lines < 3)
            x += (getFont().getWidth(this.title, gfx) + 8);
        else
            y += getFont().getSize();
        gfx.drawTextSized(this.price, x, y, width - x, 0, 6);

        // The change part is drawn only when the quote carries a nonzero change or ratio.
        if (this.quote != null && (this.quote.change != 0 || this.quote.changeRatio != 0)) {
            // With two or more rows the change starts a new row at the left edge; with zero or one
            // it follows the price on the same row.
            if (lines > 1) {
                x = 4;
                y += getFont().getSize();
            }
            else {
                x += (gfx.getFont().getWidth(this.price, gfx) + 8);
            }

            gfx.setFont(getFont().derive(-2));
            gfx.setColor(this.quote.change > 0 ? scheme.upChangeColor :
                         this.quote.change < 0 ? scheme.downChangeColor : scheme.noChangeColor);
            // Only with four rows do the change and ratio get separate rows; otherwise they are
            // joined as "change (ratio)".
            if (lines > 3) {
                gfx.drawText(this.change, x, y);
                gfx.drawText(this.ratio, x, y + getFont().getSize());
            }
            else {
                gfx.drawTextSized(this.change.append(" (", ratio, ')'), x, y, width - x, 0, 6);
            }
        }
    }
}
