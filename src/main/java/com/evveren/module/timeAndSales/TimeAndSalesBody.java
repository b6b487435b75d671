/*
 * Draws the scrolling table of trades held in the panel's history list, one row per quote,
 * coloured by whether the trade printed at the bid, at the ask or elsewhere. Each draw first
 * compares the module width and the total row height with the size it last applied. If either
 * changed, it resizes itself, asks the module to lay out again and paints nothing on that pass.
 * Columns follow the three-column history set or the ten-column realtime set, chosen by the
 * module's history flag, and placeholder text appears when there are no rows.
 */
package com.evveren.module.timeAndSales;

import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;

class TimeAndSalesBody extends XSpacer {
  private TimeAndSalesModule module = null;
  private TimeAndSalesScheme scheme = null;
  private TimeAndSalesPanel sales = null;
  /**
   * lastW and lastH keep the size last passed to setSize, so a relayout is requested only when the
   * module width or the row count actually changes.
   */
  private int lastW = 0;
  private int lastH = 0;
  
  public TimeAndSalesBody(TimeAndSalesModule module, TimeAndSalesScheme scheme, TimeAndSalesPanel sales) {
    super(0, 0);
    this.module = module;
    this.scheme = scheme;
    this.sales = sales;
  }
  
  @Override
  protected void draw(XGraphics g) {
    // Layout and calculate height if size changes
    int w = (getWidth() - 10) / 7;
    // Row height is the font height plus 4 px of padding, and the content height is that times the
    // row count: 20 quotes with a 14 px font give 18 * 20 = 360.
    int h = getFont().getHeight() + 4;
    // Returning right after module.layout() means this pass never paints at the old size; a later
    // draw with matching sizes falls through and paints normally.
    if (lastW != module.getWidth() || lastH != h * sales.history.size()) {
      lastW = module.getWidth();
      lastH = h * sales.history.size();
      setSize(lastW, lastH);
      module.layout();
      return;
    }
        
    super.draw(g);

    int y = -1;
    for (int i = 0; i < sales.history.size(); i++) {
      Quote quote = sales.history.get(i);
      // Exact equality is tested against the bid first, so a recent price that equals both bid and
      // ask gets the bid colour.
      XColor color = quote.recentPrice == quote.bidPrice ? scheme.bidColor : quote.recentPrice == quote.askPrice ? scheme.askColor : scheme.saleColor;
      int x = 0;
      if (module.history) {
        // Width less a 10 px margin is split evenly across the columns the header also uses: 310
        // px with the 3 history columns gives 100 px each.
        w = (getWidth() - 10) / TimeAndSalesModule.HISTORY_COLS.length;
        x += drawCell(g, StockField.displayDate(quote.updateTime), color, i, x, y, w, h);
        x += drawCell(g, XNumber.format(quote.recentPrice, ',', 2, quote.isForex ? 4 : 2), color, i, x, y, w, h);
        x += drawCell(g, quote.volume, color, i, x, y, w, h);
      } else {
        // The drawCell calls below must stay in the same order as REALTIME_COLS, or values will
        // sit under the wrong titles.
        w = (getWidth() - 10) / TimeAndSalesModule.REALTIME_COLS.length;
        x += drawCell(g, StockField.displayDate(quote.updateTime), color, i, x, y, w, h);
        x += drawCell(g, XNumber.format(quote.lastSize, ','), color, i, x, y, w, h);
        x += drawCell(g, XNumber.format(quote.recentPrice, ',', 2, quote.isForex ? 4 : 2), color, i, x, y, w, h);
        x += drawCell(g, quote.volume, color, i, x, y, w, h);
        x += drawCell(g, quote.bidPrice, color, i, x, y, w, h);
        x += drawCell(g, quote.bidSize, color, i, x, y, w, h);
        x += drawCell(g, quote.askPrice, color, i, x, y, w, h);
        x += drawCell(g, quote.askSize, color, i, x, y, w, h);
        x += drawCell(g, quote.lastExchange, color, i, x, y, w, h);
        x += drawCell(g, quote.vwap, color, i, x, y, w, h);
      }
      y += h;
    }

    g.setColor(scheme.background.border());
    // These hints apply only with no rows: the realtime hint needs a symbol still marked valid,
    // while the history hints depend on module.history and on isHistoryFinished.
    if (sales.history.isEmpty() && sales.isValid && !module.history)
      g.drawText("Time & Sales will scroll as the stock trades.", 5.0, (int)(getFont().getSize() * 1.5));
    if (sales.history.isEmpty() && module.history)
      g.drawText("Searching for stock history.", 5.0, (int)(getFont().getSize() * 1.5));
    if (sales.history.isEmpty() && sales.isHistoryFinished)
      g.drawText("Searching for stock history. -No data found for your selected time period.", 5.0, (int)(getFont().getSize() * 1.5));
  }

  /**
   * drawCell alternates the row background by the parity of index i, insets the text 4 px, centres
   * it vertically from the font size, outlines the cell and returns w so the caller can advance x.
   */
  private int drawCell(XGraphics g, Object text, XColor color, int i, int x, int y, int w, int h) {
    g.setColor(i % 2 == 0 ? scheme.line1Color : scheme.line2Color);
    g.fillRect(x, y, w, h);
    g.setColor(color);
    g.drawText(text, x + 4, y + (h + getFont().getSize()) / 2);
    g.setColor(scheme.gridLineColor);
    g.drawRect(x, y, w, h);
    return w;
  }
}
