/*
 * Renders the comparison grid under the header: one row per entry in table.fields, a left column
 * of field names, and one column per quote in table.quotes. draw walks the rows and calls drawCell
 * for each quote; drawCell may enlarge its cell for chart-like fields and returns the height it
 * used, and the tallest of these becomes the row height. Cells get indicator graphics from
 * drawBorder, drawRatio, drawArrow or drawPrices, or text from StockField.display, all coloured
 * through getValueColor from the scheme. After the last row the summed height is passed to
 * setSize, but only when it changed, and getFieldWidth is shared with the header so both line up.
 */
package com.evveren.module.comparison;

import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;

//---------------------------------------------------------------------------//
// ComparisonTableBody                                                       //
// part of ComparisonModule                                                  //
//---------------------------------------------------------------------------//

  class ComparisonTableBody extends XSpacer {

  //---------------------------------------------------------------------------//
  // Fields                                                                    //
  //---------------------------------------------------------------------------//
  private static final double RATIO_MAX    = 0.10;  // max percentage for ratio
  /**
   * Bid and ask sizes are divided by this to get a bar ratio, e.g. a size of 50 gives 0.5, a
   * half-height bar; sizes of 100 or more are clamped to a full bar in drawRatio.
   */
  private static final int    LEVEL_SIZE_MAX = 100;  // max level size for bid/ask bars

  /**
   * Supplies the quotes, the fields and the scroll state; the scheme supplies every colour used
   * here.
   */
  private ComparisonTable  table    = null;
  private ComparisonScheme scheme   = null;
  /**
   * Total body height from the previous draw, kept so setSize is only called when the layout
   * height actually changes.
   */
  private int              lastH    = 0;

  //---------------------------------------------------------------------------//
  // Constructor                                                               //
  //---------------------------------------------------------------------------//
  public ComparisonTableBody(ComparisonTable table, ComparisonScheme scheme) {
    super(0, 0);
    this.table  = table;
    this.scheme = scheme;
  }

  //---------------------------------------------------------------------------//
  // draw                                                                      //
  //---------------------------------------------------------------------------//
  @Override
  protected void draw(XGraphics g) {
    super.draw(g);
    // Returning on an empty list also keeps the column width division below from dividing by zero.
    if (table.quotes.isEmpty()) { return; }

    // draw rows
    int fW = getFieldWidth(g);             // field column width
    // E.g. width 1000, field column 200 and 4 quotes give 200 per column; any remainder pixels on
    // the right stay unused.
    int qW = (getWidth() - fW) / table.quotes.size();  // quote column width
    // Base cell height; drawCell adds extra room for price, ratio, bid/ask, change and trend
    // fields.
    int lH = g.getFont().getHeight() + 16; // cell height
    int y  = 0;
    // The component font is kept so cells that switch to a derived font can be restored and
    // measured against it.
    XFont large = g.getFont();
    for (int i=0; i<table.fields.length; i++) {
      StockField field = table.fields[i];
      int x = fW;
      int h = 0;
      for (int q=0; q<table.quotes.size(); q++) {
        // Each cell is drawn at its own height first, so the row height is only known after the
        // whole row is done.
        int dH = drawCell(g, large, x, y, qW, lH, field, table.quotes.get(q));
        // rows have the same height but we don't know what it will be until
        // we draw cells
        if (h < dH) { h = dH; }
        x += qW;
      }

      // draw field name
      int fx = 0;
      // drawCell may leave a derived font set, so the base font is restored before the field name
      // is drawn.
      g.setFont(large);
      g.setColor(scheme.headerColor);
      g.fillRect(fx, y, fW, h);
      g.setColor(scheme.headerTextColor);
      g.drawTextAligned(field.name, fx, y, fW - 4, h, 3, 2);
      g.setColor(scheme.gridLineColor);
      g.drawRect(fx, y, fW, h);
      fx += fW;
      g.setColor(scheme.gridLineColor);
      // Grid rectangles are drawn after the cells at the final row height, so a cell shorter than
      // its row still gets a full outline.
      for (int q=0; q<table.quotes.size(); q++) {
        g.drawRect(fx, y, qW, h);
        fx += qW;
      }

      // next row
      y += h;
    }
    // set size of body if it has changed
    if (lastH != y) {
      lastH = y;
      // Runs only when the summed row height differs from lastH, so a redraw with the same layout
      // does not resize the body again.
      setSize(-1, lastH);
    }
  }

  //---------------------------------------------------------------------------//
  // drawCell                                                                  //
  //---------------------------------------------------------------------------//
  private int drawCell(XGraphics g, XFont large, int x, int y, int w, int h,
                       StockField field, Quote quote) {

    // get row height for special cells
    if (field.id == StockField.FIELD_LAST_PRICE.id
    ||  field.id == StockField.FIELD_POST_PRICE.id
    ||  field.id == StockField.FIELD_RECENT_PRICE.id) {
      // Price cells get 32 extra pixels for the year-range chart; with a 14 px font the cell is 14
      // + 16 + 32 = 62 px.
      h += 32;
    }
    else if (field.id == StockField.FIELD_LAST_RATIO.id
    ||       field.id == StockField.FIELD_POST_RATIO.id
    ||       field.id == StockField.FIELD_RECENT_RATIO.id
    ||       field.id == StockField.FIELD_BID.id
    ||       field.id == StockField.FIELD_ASK.id) {
      // Ratio and bid/ask cells get room for their vertical bar.
      h += 16;
    }
    else if (field.id == StockField.FIELD_LAST_CHANGE.id
    ||       field.id == StockField.FIELD_POST_CHANGE.id
    ||       field.id == StockField.FIELD_RECENT_CHANGE.id
    ||       field.id == StockField.FIELD_TREND.id) {
      // Change and trend cells get a little extra room for their arrow or trend bars.
      h += 8;
    }

    // draw cell
    int fx = x;   // draw position
    // Every cell starts from the plain line colour; the decorations below paint on top of it.
    g.setColor(scheme.lineColor);
    g.fillRect(fx, y, w, h);

    // indicator fields display differently
    if (field.id == StockField.FIELD_LAST_CHANGE.id) {
      // Change and bid/ask cells only get a tinted border here and then fall through to the text
      // drawing below.
      drawBorder(g, quote.changeDirection, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_POST_CHANGE.id) {
      drawBorder(g, quote.postDirection, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_RECENT_CHANGE.id) {
      drawBorder(g, quote.recentDirection, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_BID_PRICE.id) {
      drawBorder(g, quote.bidPriceDirection, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_BID_SIZE.id) {
      drawBorder(g, quote.bidSizeDirection, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_ASK_PRICE.id) {
      drawBorder(g, quote.askPriceDirection, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_ASK_SIZE.id) {
      drawBorder(g, quote.askSizeDirection, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_LAST_PRICE.id) {
      // The year-range chart is drawn behind the price text, which follows below.
      drawPrices(g, large, quote.lastPrice, quote.receiveTime, quote, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_POST_PRICE.id) {
      drawPrices(g, large, quote.postPrice, quote.postTime, quote, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_RECENT_PRICE.id) {
      drawPrices(g, large, quote.recentPrice, quote.recentTime, quote, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_LAST_RATIO.id) {
      drawBorder(g, quote.changeDirection, fx, y, w, h);
      // Ratios are scaled by RATIO_MAX, so a 0.05 change ratio becomes 0.5 and fills half the
      // cell; 0.10 or more fills it completely.
      drawRatio(g, quote.changeRatio / RATIO_MAX, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_POST_RATIO.id) {
      drawBorder(g, quote.postDirection, fx, y, w, h);
      drawRatio(g, quote.postRatio / RATIO_MAX, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_RECENT_RATIO.id) {
      drawBorder(g, quote.recentDirection, fx, y, w, h);
      drawRatio(g, quote.recentRatio / RATIO_MAX, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_HIGH.id) {
      // A zero high is treated as no data; otherwise, when the last price has reached the day
      // high, the cell is bordered in the up colour.
      if (quote.high != 0 && quote.high <= quote.lastPrice) {
        drawBorder(g, 1.0, fx, y, w, h);
      }
    }
    else if (field.id == StockField.FIELD_LOW.id) {
      if (quote.low != 0 && quote.low >= quote.lastPrice) {
        drawBorder(g, -1.0, fx, y, w, h);
      }
    }
    else if (field.id == StockField.FIELD_YEAR_HIGH.id) {
      if (quote.yearHigh != 0 && quote.yearHigh <= quote.lastPrice) {
        drawBorder(g, 1.0, fx, y, w, h);
      }
    }
    else if (field.id == StockField.FIELD_YEAR_LOW.id) {
      if (quote.yearLow != 0 && quote.yearLow >= quote.lastPrice) {
        drawBorder(g, -1.0, fx, y, w, h);
      }
    }
    else if (field.id == StockField.FIELD_BID.id) {
      // The ask size is negated so its bar uses the down colour, while the bid bar uses the up
      // colour.
      drawRatio(g, quote.bidSize / (double)LEVEL_SIZE_MAX, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_ASK.id) {
      drawRatio(g, -quote.askSize / (double)LEVEL_SIZE_MAX, fx, y, w, h);
    }
    else if (field.id == StockField.FIELD_TREND.id) {
      // 4 px margins on each side, with the rest split into slots of a tenth of it; e.g. w 200
      // gives 19 px per bar.
      int barw = (w - 8) / 10;
      for (int i=0; i<quote.changeTrend.size(); i++) {
        // A '+' entry draws an up-coloured bar, a '-' entry a down-coloured bar, and anything else
        // the no-change colour.
        double change = quote.changeTrend.get(i) == '+' ? 1.0 :
                        quote.changeTrend.get(i) == '-' ? -1.0 : 0.0;
        g.setColor(getValueColor(change, true));
        g.fillRect(fx + 4 + i * barw, y + 8, barw - 1, h - 16);
      }
      // The trend, gauge and tick-arrow fields return here, so they show no text.
      return h;
    }
    else if (field.id == StockField.FIELD_CHANGE_GAUGE.id) {
      // Scales |changeRatio| by 10 times the inner width, so a 10% move fills the gauge; e.g. w
      // 104 and ratio -0.05 give (4-104)*-0.05*10 = 50.
      int levelSize = quote.changeRatio > 0 ? (int)((w - 4) * quote.changeRatio * 10) :
                                              (int)((4 - w) * quote.changeRatio * 10);
      if (levelSize > w - 4) { levelSize = w - 4; }
      g.setColor(getValueColor(quote.changeRatio, true));
      g.drawRect(fx + 2, y + 2, w - 4, h - 4);
      // Positive changes grow from the left edge and negative ones from the right edge.
      g.fillRect(quote.changeRatio > 0 ? fx + 2 : fx + w - 2 - levelSize,
                 y + 2, levelSize, h - 4);
      return h;
    }
    else if (field.id == StockField.FIELD_TICK_ARROW.id) {
      drawArrow(g, quote.priceDirection, fx, y, w, h);
      return h;
    }

    // text fields behave predictably
    XString text = StockField.display(field, quote.symbol, quote, null,
                                      scheme.getDecimals(quote));

    // text draw position
    g.setFont(field.isImportant ? large.derive(0, 1) : large);
    // The text width decides where the change arrow starts, so it is measured with the same font
    // the text will use.
    int textw = g.getFont().getWidth(text, g);
    if (field.id == StockField.FIELD_LAST_CHANGE.id) {
      drawArrow(g, quote.changeDirection, fx + textw + h / 2, y + 8,
                w - textw - h / 2, h - 16);
    }
    else if (field.id == StockField.FIELD_POST_CHANGE.id) {
      drawArrow(g, quote.postDirection, fx + textw + h / 2, y + 8,
                w - textw - h / 2, h - 16);
    }
    else if (field.id == StockField.FIELD_RECENT_CHANGE.id) {
      drawArrow(g, quote.recentDirection, fx + textw + h / 2, y + 8,
                w - textw - h / 2, h - 16);
    }

    // text value
    g.setFont(field.isImportant ? large.derive(0, 1) : large);
    // Text colour follows the matching change value: last change/ratio and nonzero-change bid/ask
    // prices use quote.change, post fields use postChange, recent fields use recentChange, and all
    // other fields use lineTextColor.
    g.setColor(field.id == StockField.FIELD_LAST_CHANGE.id ||
               field.id == StockField.FIELD_LAST_RATIO.id ||
               (
                (field.id == StockField.FIELD_BID_PRICE.id ||
                 field.id == StockField.FIELD_ASK_PRICE.id) &&
                 quote.change != 0.0
               ) ? getValueColor(quote.change, false) :
               field.id == StockField.FIELD_POST_CHANGE.id ||
               field.id == StockField.FIELD_POST_RATIO.id ?
                                getValueColor(quote.postChange, false) :
               field.id == StockField.FIELD_RECENT_CHANGE.id ||
               field.id == StockField.FIELD_RECENT_RATIO.id ?
                                getValueColor(quote.recentChange, false) :
               scheme.lineTextColor);
    // Centred horizontally when the text fits, otherwise left-aligned; vertically, half the font
    // height below the cell middle.
    g.drawText(text, w > textw ? fx + (w - textw) / 2 : fx,
               y + (h + g.getFont().getHeight()) / 2);

    // done
    return h;
  }

  //---------------------------------------------------------------------------//
  // drawBorder                                                                //
  //---------------------------------------------------------------------------//
  private void drawBorder(XGraphics g, double value, int x, int y, int w, int h) {
    // A zero value draws no border, leaving the plain cell background.
    if (value == 0) { return; }

    // backgground fills with lighter shade of the value color
    XColor valueColor = getValueColor(value, true);
    // The background tint is the value colour moved 0.8 toward the cell colour; the border below
    // uses the full value colour.
    g.setColor(valueColor.move(scheme.lineColor, 0.8));
    g.fillRect(x + 1, y + 1, w - 1, h - 1);

    // border draws with the value color
    g.setColor(valueColor);
    g.drawRect(x + 1, y + 1, w - 2, h - 2);
  }

  //---------------------------------------------------------------------------//
  // drawRatio                                                                 //
  //---------------------------------------------------------------------------//
  private void drawRatio(XGraphics g, double ratio, int x, int y, int w, int h) {
    // The bar height is |ratio| times the cell height, clamped to the cell, and rises from the
    // bottom; the ratio's sign picks the up or down colour.
    int hl = (int)Math.abs(ratio * h);
    if (hl > h) { hl = h; }
    g.setAlpha(0.3);
    g.setColor(getValueColor(ratio, true));
    g.fillRect(x, y + h - hl, w, hl);
    // Alpha is reset because the same graphics object draws the following cells.
    g.setAlpha(1.0);
  }

  //---------------------------------------------------------------------------//
  // drawArrow                                                                 //
  //---------------------------------------------------------------------------//
  private void drawArrow(XGraphics g, double direction, int x, int y, int w, int h) {
    // A zero direction draws no arrow.
    if (direction == 0) { return; }
    // The arrow is h/2 wide and centred in the box, or takes the whole width when the box is
    // narrower than that.
    int xl = w < h / 2 ? x : x + (w - h / 2) / 2;
    int wl = w < h / 2 ? w : h / 2;
    // Outline of an upward arrow: tip 4 px from the top, head edges at mid-height, and a shaft
    // half the arrow wide ending 4 px from the bottom.
    double arrowPoints[][] = {
        {xl + wl / 2,     y + 4},
        {xl + wl,         y + h / 2},
        {xl + wl * 3 / 4, y + h / 2},
        {xl + wl * 3 / 4, y + h - 4},
        {xl + wl / 4 + 1, y + h - 4},
        {xl + wl / 4 + 1, y + h / 2},
        {xl,              y + h / 2}
    };
    // flip for downgoing arrows
    if (direction < 0) {
      for (int i = 0; i < arrowPoints.length; i++) {
        // Mirrors every point around the box's vertical centre so the arrow points down.
        arrowPoints[i][1] = y + h - (arrowPoints[i][1] - y);
      }
    }
    g.setColor(getValueColor(direction, true));
    g.fillPolygon(arrowPoints, 0, arrowPoints.length);
  }

  //---------------------------------------------------------------------------//
  // drawPrices                                                                //
  //---------------------------------------------------------------------------//
  private void drawPrices(XGraphics g, XFont large,
                          double price, XDate date, Quote quote,
                          int fx, int y, int w, int h) {

    // Needs a price, its time, a non-empty year range and both year-extreme times; otherwise no
    // chart is drawn.
    if (price == 0 || date == null ||
        quote.yearHigh <= quote.yearLow ||
        quote.yearHighTime == null || quote.yearLowTime == null) {
      return;
    }

    long tt = date.getTimestamp();
    long yh = quote.yearHighTime.getTimestamp();
    long yl = quote.yearLowTime.getTimestamp();
    // The timeline runs from the earlier of the year-high and year-low times up to this price's
    // time.
    long ft = yh < yl ? yh : yl;
    // Also keeps the time span below from being zero or negative.
    if (ft >= tt) { return; }

    // Times map to 10%..90% of the width; e.g. w 200, ft 0, tt 100 and yh 25 give fx +
    // 200*(0.1+0.2) = fx + 60.
    int xh = (int)(fx + w * (0.1 + 0.8 * (yh - ft) / (tt - ft)));
    int xl = (int)(fx + w * (0.1 + 0.8 * (yl - ft) / (tt - ft)));
    // Prices map so the year low sits at 80% of the height and the year high at 20%, with the
    // current price in between.
    int yp = (int)(y  + h * (0.8 - 0.6 * (price - quote.yearLow) /
                                          (quote.yearHigh - quote.yearLow)));

    // draw the box
    g.setAlpha(0.1);
    g.setStroke(3.0);
    g.setColor(scheme.lineColor.border());
    // xh < xl means the year high came first, so the line falls from the high level to the low
    // point and then goes to the current price.
    if (xh < xl) {
      // max before min
      g.drawLine(fx + w / 10, y + h / 5,        xl,             y + h * 4 / 5);
      g.drawLine(xl,          y + h * 4 / 5,    fx + w * 9 / 10, yp);
    }
    else {
      g.drawLine(fx + w / 10, y + h * 4 / 5, xh, y + h / 5);
      g.drawLine(xh, y + h / 5, fx + w * 9 / 10, yp);
    }

    // draw the point for the current price and annual values
    g.setAlpha(0.5);
    // Current-price dot at 90% of the width, with the year-high dot in the up colour and the
    // year-low dot in the down colour.
    g.fillOval(fx + w * 9 / 10 - 3, yp - 3, 7, 7);
    g.setColor(scheme.upChangeColor);
    g.fillOval(xh - 3, y + h / 5 - 3, 7, 7);
    g.setColor(scheme.downChangeColor);
    g.fillOval(xl - 3, y + h * 4 / 5 - 3, 7, 7);

    // draw annual values
    g.setFont(large.derive(-3));
    g.setAlpha(0.2);
    g.setColor(scheme.lineColor.border());
    g.drawText(StockField.FIELD_YEAR_HIGH.name, xh + 6, y + h / 5);
    g.drawText(StockField.FIELD_YEAR_LOW.name, xl + 6, y + h * 4 / 5 + g.getFont().getHeight());

    // done
    g.setAlpha(1.0);
    g.setStroke(1.0);
    g.setFont(large);
  }

  //---------------------------------------------------------------------------//
  // getValueColor                                                             //
  //---------------------------------------------------------------------------//
  private XColor getValueColor(double value, boolean fill) {
    // Positive values map to the up colours and negative ones to the down colours; zero, and NaN
    // (which is neither above nor below zero), get noChangeColor. fill picks the fill variant over
    // the text variant.
    return value > 0 ? (fill ? scheme.upFillColor   : scheme.upChangeColor) :
           value < 0 ? (fill ? scheme.downFillColor : scheme.downChangeColor) :
           scheme.noChangeColor;
  }

  //---------------------------------------------------------------------------//
  // getFieldWidth                                                             //
  //---------------------------------------------------------------------------//
  protected static int getFieldWidth(XGraphics g) {
    // 20 times the font's width; it is static so the header can compute the same field column and
    // stay aligned.
    return g.getFont().getWidth() * 20;
  }

}
