/*
 * A header strip that shows STOCK_COUNT ticker slots from scheme.stocks, each held by a
 * StockHeaderItem. update pushes each slot's label and symbol into its item and redraws; it runs
 * after server time status changes and after each edit here. Mouse moves pick the item under the
 * pointer, and that choice drives the quote tooltip and the item's popup menu. The menu sends
 * "stockRemove:", "stockRename:" and "stockPaste:" actions back with the slot index after the
 * colon. draw first measures every item, shrinking fonts until they fit, then paints them centred.
 */
package com.evveren.module.one;

import com.evveren.connection.Connection;
import com.evveren.connection.ServerTime;
import com.evveren.connection.ServerTimeListener;
import com.evveren.connection.StockField;
import com.evveren.manager.StockTip;
import com.fendafen.collection.XPair;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XSystem;

public class StockHeader extends XSpacer implements ServerTimeListener, XActionListener, XMotionListener
{
    /**
     * update reads scheme.stocks.get(i) for each slot, so the list must keep at least this many
     * entries; the remove and paste paths keep its length unchanged.
     */
    public static final int STOCK_COUNT = 6;
    
    public StockTip stockTip = null;
    private StockHeaderItem stocks[] = new StockHeaderItem[STOCK_COUNT];
    private StockHeaderItem active = null;
    
    protected OneModule module = null;
    protected OneScheme scheme = null;
    
    public StockHeader(OneModule module, OneScheme scheme)
    {
        super(32, -2);
        
        this.module = module;
        this.scheme = scheme;
        
        stockTip = new StockTip(scheme, StockField.FIELDS_TIP_EXTENDED, scheme.background, scheme.stockLabelColor, scheme.stockPriceColor, scheme.upChangeColor, scheme.downChangeColor);
        stockTip.setGravity(1, 3);
        
        for (int i = 0; i < STOCK_COUNT; i++)
        {
            stocks[i] = new StockHeaderItem(this);
        }
        
        addMotionListener(this);
    }
        
    public void update()
    {
        for (int i = 0; i < STOCK_COUNT; i++)
        {
            // The last argument is true only when the server time status equals 3, and in that
            // case the item drops its paired symbol.
            stocks[i].update(i, scheme.stocks.get(i).key, scheme.stocks.get(i).value, scheme.swapMarket, Connection.getInstance().serverTime().getStatus() == 3);
        }
        // The tooltip is cleared because slots may now hold other quotes; the next onMove sets it
        // again.
        setTooltip(null);
        redraw();
    }
    
    public void onTimeStatus(ServerTime serverTime, int status, boolean isSystem)
    {
        update();
    }
    
    public void onAction(XString action, XComponent source, XEvent event)
    {
        if (action.starts("stockRemove:"))
        {
            // The slot index follows the colon: "stockRemove:2" gives 2.
            int index = XStringParser.afterInteger(action, ':');
            scheme.stocks.remove(index);
            // An empty pair is appended after the removal to keep six entries: removing slot 2
            // shifts slots 3 to 5 down, and the last slot gets a null symbol, which the item turns
            // into empty and does not draw.
            scheme.stocks.add(new XPair<XString, XString>(null, null));
            update();
        }
        else if (action.starts("stockRename:"))
        {
            int index = XStringParser.afterInteger(action, ':');
            
            // Renaming takes two passes: the first has no parameter and opens a dialog, and the
            // dialog reports back with the same action and the entered string as event.parameter.
            if (event.parameter != null)
            {
                scheme.stocks.get(index).key = (XString)event.parameter;
                update();
            }
            else
            {
                XDialog.askString(module, "Rename Ticker", "Enter new name for ticker", scheme.stocks.get(index).key, "stockRename:"+index, this);
            }
        }
        else if (action.starts("stockPaste:"))
        {
            // A non-empty clipboard ticker is inserted as both label and symbol at the slot,
            // pushing later slots right; dropping the last entry keeps six. A null or empty
            // clipboard does nothing.
            XString ticker = XSystem.paste();
            if (ticker != null && !ticker.isEmpty())
            {
                int index = XStringParser.afterInteger(action, ':');
                
                scheme.stocks.insert(new XPair<XString, XString>(ticker, ticker), index);
                scheme.stocks.remove(scheme.stocks.size()-1);
                
                update();
            }
        }
    }
    
    public void onPress(XString action, XComponent source, XEvent event)
    {
    }
    
    public void onRelease(XString action, XComponent source, XEvent event)
    {
        // A single primary click opens window 1. Other releases open the menu, but only over an
        // item that already has a quote.
        if (event.isPrimary && event.count <= 1)
        {
            scheme.getWindow().show(1);
        }
        else if (active != null && active.quote != null)
        {
            // Index 4 is the "Paste Ticker" entry that StockHeaderItem.quoteSnapshot inserts
            // there; it is enabled only when the clipboard holds a valid symbol.
            active.menu.get(4).setEnabled(Connection.getInstance().isValidSymbol(XSystem.paste()));
            active.menu.setVisible(true, this, event.x, event.y);
        }
    }
    
    public void onMove(XString action, XComponent source, XEvent event)
    {
        // Hit testing uses x only, with both edges inclusive, and skips slots whose symbol is
        // blank.
        active = null;
        for (int i = 0; i < STOCK_COUNT; i++)
        {
            StockHeaderItem item = stocks[i];
            if (item.symbol != null && !item.symbol.trim().isEmpty())
            {
                if (event.x < item.bounds.x) continue;
                if (event.x > item.bounds.x+item.bounds.w) continue;
                active = item;
                break;
            }
        }
        
        // The tip is only touched when something changed: the pointer is on an item whose quote
        // differs from the tip's, or it has left all items while the tip still holds a quote. It
        // is shown only when showStockInfo is on and the quote is valid.
        if ((active != null || stockTip.quote != null) && (active == null || stockTip.quote != active.quote))
        {
            stockTip.setStock((active != null ? active.quote : null), (active != null ? active.bounds : null));
            setTooltip(scheme.showStockInfo && active != null && active.quote != null && active.quote.isValid ? stockTip : null);
        }
    }
    
    public void onEnter(XString action, XComponent source, XEvent event)
    {
    }
    
    public void onExit(XString action, XComponent source, XEvent event)
    {
    }
    
    public void onDrag(XString action, XComponent source, XEvent event)
    {
    }
    
    protected void draw(XGraphics graphics)
    {
        super.draw(graphics);
        
        int width = getWidth();
        int height = getHeight();
        int offset = 0;
        
        XFont labelFont = XFont.bold(scheme.moduleFontSize+13);
        XFont priceFont = XFont.bold(scheme.moduleFontSize+1);
        XFont valueFont = XFont.plain(scheme.moduleFontSize-1);
        
        //dynamically shrink font sizes based on the width
        for (int i = 0; i < scheme.moduleFontSize; i++)
        {
            // Each pass sums item widths plus 10 px gaps, starting at -10 to cancel the gap after
            // the last item: widths 100 and 150 give -10+110+160 = 260. The label font shrinks
            // every pass; price and value fonts shrink on passes 0, 3, 6 and so on, but never
            // below 8. At most moduleFontSize passes run.
            offset = -10;
            for (int j = 0; j < STOCK_COUNT; j++)
            {
                stocks[j].draw(graphics, labelFont, priceFont, valueFont, 0, 0, width, height, true);
                if (stocks[j].bounds.w > 0.0)
                    offset += stocks[j].bounds.w+10;
            }
            if (width >= offset) break;
            
            labelFont = labelFont.derive(-1);
            if (i%3 == 0 && priceFont.getSize() > 8) priceFont = priceFont.derive(-1);
            if (i%3 == 0 && valueFont.getSize() > 8) valueFont = valueFont.derive(-1);
        }
        
        //find central alignment for stocks
        offset = (width > offset ? (width-offset)/2 : 0);
        for (int i = 0; i < STOCK_COUNT; i++)
        {
            // The fonts from the last measuring pass are used, so the drawn widths match the
            // measured ones.
            stocks[i].draw(graphics, labelFont, priceFont, valueFont, offset, 0, width, height, false);
            if (stocks[i].bounds.w > 0.0)
                offset += stocks[i].bounds.w+10;
        }
    }
}
