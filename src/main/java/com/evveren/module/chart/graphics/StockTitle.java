/*
 * Paints the heading of a stock chart from the quote held in a StockData, using fonts, colours and
 * flags read from a ChartScheme. draw picks one of three layouts. When the scheme hides the title,
 * it shows only the duration/interval label. In simple mode it shows a title line with that label.
 * Otherwise it adds a price line and a daily-range line below the title. Each call stores the
 * laid-out size in the public width and height fields, so callers read them after draw; while the
 * quote is null nothing is drawn and both keep their earlier values.
 */
package com.evveren.module.chart.graphics;

import com.evveren.connection.StockField;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.ChartToolbar;
import com.evveren.module.chart.ChartToolbarInfo;
import com.evveren.module.chart.data.StockData;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class StockTitle extends XObject
{
  /**
   * Both hold these defaults until a draw finds a quote; height is set before anything is drawn,
   * width only after the last piece of the chosen layout is measured.
   */
  public int width = 400;
  public int height = 50;
  private ChartScheme scheme = null;
  private StockData stocks = null;

  public StockTitle(final ChartScheme scheme,
                    final StockData stocks)
  {
    this.scheme = scheme;
    this.stocks = stocks;
  }

  /**
   * Maps a sign to a colour: positive gives the up colour, negative the down colour and zero the
   * plain text colour.
   */
  private XColor colorByDirection(final int direction)
  {
    return (direction > 0 ? scheme.stockUpColor :
            direction < 0 ? scheme.stockDownColor :
            scheme.stockTextColor);
  }

  /**
   * Scans from the end, so when several entries share a value the last one's label wins; a value
   * with no match yields the empty string.
   */
  private XString getLabel(final ChartToolbarInfo[] items,
                           final int value)
  {
    for (int i=items.length-1; i >= 0; i--) {
      if (items[i].value == value)
        return items[i].label;
    }
    return XString.STRING_EMPTY;
  }

  public void draw(XGraphics g,
                   final int x,
                   final int y)
  {
    if (stocks.quote == null)
      return;

    XFont titleFont = XFont.bold(scheme.moduleFontSize + 4);
    XFont pointFont = XFont.bold(scheme.moduleFontSize + 1);
    XFont infoFont = XFont.plain(scheme.moduleFontSize - 1);
    int decimals = scheme.getDecimals(stocks.quote);

    // Height is fixed before drawing: one label line when the title is hidden, one title line in
    // simple mode, otherwise the title line plus two point-font lines and 8 pixels of gap.
    height = !scheme.showTitle ? pointFont.getHeight() :
             scheme.isSimple ? titleFont.getHeight() :
             titleFont.getHeight() + pointFont.getHeight()*2 + 8;

    if (!scheme.showTitle) {
      // The first line is placed one font size below the top edge y.
      int y1 = y + pointFont.getSize();
      g.setFont(pointFont);
      g.setColor(scheme.stockTextColor);
      XString text = getLabel(ChartToolbar.DURATIONS, scheme.duration).append(" / ", getLabel(ChartToolbar.INTERVALS, scheme.interval));
      g.drawText(text, x, y1);
      width = g.getFont().getWidth(text, g);

    } else {
      g.setFont(titleFont);
      g.setColor(scheme.stockTextColor);
      int y1 = y + titleFont.getSize();
      XString text = stocks.quote.description == null ?
          stocks.quote.symbol :
          stocks.quote.description.append(" (", stocks.quote.symbol, ")");
      g.drawText(text, x, y1);
      // The label starts 8 pixels right of the measured title; here x1 is an absolute coordinate,
      // unlike in the daily-range line further down.
      int x1 = x + g.getFont().getWidth(text, g) + 8;

      // The duration/interval label is drawn half transparent, and alpha goes back to 1 afterwards
      // so the later text is opaque.
      g.setAlpha(0.5);
      g.setFont(pointFont);
      text = getLabel(ChartToolbar.DURATIONS, scheme.duration).append(" / ", getLabel(ChartToolbar.INTERVALS, scheme.interval));
      g.drawText(text, x1, y1);
      // Width is measured from x; if the price block is drawn, its own width replaces this one.
      width = (x1-x) + g.getFont().getWidth(text, g);
      g.setAlpha(1);

      // Simple mode, or a recent price of exactly 0, ends the heading after the title line.
      if (!scheme.isSimple && stocks.quote.recentPrice != 0) {
        g.setFont(titleFont);
        g.setColor(scheme.stockTextColor);
        y1 += (titleFont.getSize() + 2);
        text = XNumber.format(stocks.quote.recentPrice, ',', decimals, decimals);
        g.drawText(text, x, y1);
        x1 = x + g.getFont().getWidth(text, g) + 8;

        // The change is reduced to its sign so it selects the up, down or neutral colour.
        g.setColor(colorByDirection(stocks.quote.recentChange > 0 ? 1 : stocks.quote.recentChange < 0 ? -1 : 0));
        g.setFont(pointFont);
        // A plus is prefixed only to positive values; the ratio is multiplied by 100 first, so
        // 0.0123 is shown as 1.23 followed by a percent sign.
        text = new XString("%s%s %s%s%%",
            stocks.quote.recentChange > 0 ? "+" : "",
            XNumber.format(stocks.quote.recentChange, ',', decimals, decimals),
            stocks.quote.recentRatio > 0 ? "+" : "",
            XNumber.format(stocks.quote.recentRatio*100, ',', 2, 2));
        g.drawText(text, x1, y1);
        x1 += g.getFont().getWidth(text, g) + 8;

        g.setFont(infoFont);
        g.setColor(scheme.stockTextColor);
        // Without a recent time only the exchange name is shown.
        if (stocks.quote.recentTime == null)
          text = stocks.quote.exchange;
        else {
          text = StockField.displayDate(stocks.quote.recentTime, "h:mm:ss a MMM d");
          text = text.append("   ", stocks.quote.exchange);
        }
        g.drawText(text, x1 + 4, y1);

        g.setFont(infoFont);
        g.setColor(scheme.stockTextColor);
        y1 += (pointFont.getSize() + 2);
        text = new XString("Today:   Open: %s   High: %s   Low: %s",
            XNumber.format(stocks.quote.open, ',', decimals, decimals),
            XNumber.format(stocks.quote.high, ',', decimals, decimals),
            XNumber.format(stocks.quote.low, ',', decimals, decimals));
        // From here x1 is an offset from x, the running length of this line, which is why the
        // following pieces are drawn at x + x1.
        x1 = g.getFont().getWidth(text, g);
        g.drawText(text, x, y1);

        // Bid, ask and volume are each appended only when non-zero; bid and ask take their colour
        // from their own direction fields.
        if (stocks.quote.bidPrice != 0) {
          g.setColor(colorByDirection(stocks.quote.bidPriceDirection));
          text = new XString("   Bid: %s x %d",
              XNumber.format(stocks.quote.bidPrice, ',', decimals, decimals),
              stocks.quote.bidSize);
          g.drawText(text, x + x1, y1);
          x1 += g.getFont().getWidth(text, g);
        }
        if (stocks.quote.askPrice != 0) {
          g.setColor(colorByDirection(stocks.quote.askPriceDirection));
          text = new XString("   Ask: %s x %d",
              XNumber.format(stocks.quote.askPrice, ',', decimals, decimals),
              stocks.quote.askSize);
          g.drawText(text, x + x1, y1);
          x1 += g.getFont().getWidth(text, g);
        }
        if (stocks.quote.volume != 0) {
          g.setColor(scheme.stockTextColor);
          text = new XString("   Volume: %s", XNumber.format(stocks.quote.volume, ','));
          g.drawText(text, x + x1, y1);
          x1 += g.getFont().getWidth(text, g);
        }
        // The final width is this line's length plus 20 pixels, however wide the price line above
        // it was.
        width = x1 + 20;
      }
    }
  }

}
