/*
 * Draws the strip of column titles above the body table, picking the history or realtime set
 * exactly as the body does and using the same width-less-10 split, so its titles line up with the
 * body's cells.
 */
package com.evveren.module.timeAndSales;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XGraphics;

class TimeAndSalesHeader extends XSpacer {
  private TimeAndSalesModule module = null;
  private TimeAndSalesScheme scheme = null;

  public TimeAndSalesHeader(TimeAndSalesModule module, TimeAndSalesScheme scheme) {
    super(-2, 0);
    this.module = module;
    this.scheme = scheme;
  }
  
  @Override
  protected void draw(XGraphics g) {
    int h = getHeight();
    // When its width differs from the module's, it resizes, requests a redraw and returns, so
    // titles are only painted at the matching width.
    if (getWidth() != module.getWidth()) {
      setSize(module.getWidth(), h); // Set width to match module
      redraw();
      return;
    }

    super.draw(g);

    int x = 0;
    int y = 0;
    String[] cols = module.history ? TimeAndSalesModule.HISTORY_COLS : TimeAndSalesModule.REALTIME_COLS;
    int w = (getWidth() - 10) / cols.length;
    for (String col : cols)
      x += drawHeader(g, col, x, y, w, h);
  }
  
  private int drawHeader(XGraphics g, Object text, int x, int y, int w, int h) {
    g.setColor(scheme.headerColor);
    g.fillRect(x, y, w, h);
    g.setColor(scheme.headerTextColor);
    int tw = g.getFont().getWidth(text, g);
    // A title is centred when it fits in its cell; a wider title starts at the cell's left edge.
    g.drawText(text, w > tw ? x + (w - tw) / 2 : x, y + (h + g.getFont().getSize()) / 2);
    g.setColor(scheme.gridLineColor);
    g.drawRect(x, y, w, h);
    return w;
  }
}
