/*
 * Acts as both the live quote listener and the history listener for the module, and keeps the
 * history list that the body draws and that the module's chart and meter are fed. New quotes go in
 * at index 0, so the newest row is always on top. Live updates cap the list at 100 rows, while
 * history quotes are added without a cap. It stacks the column header above a body that scrolls
 * vertically, and its isValid and isHistoryFinished flags decide the body's placeholder text.
 */
package com.evveren.module.timeAndSales;

import com.evveren.connection.Quote;
import com.evveren.connection.QuoteHistoryListener;
import com.evveren.connection.QuoteListener;
import com.fendafen.collection.XArray;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

class TimeAndSalesPanel extends XPage implements QuoteListener, QuoteHistoryListener {
  private TimeAndSalesHeader header = null;
  private TimeAndSalesBody body = null;
  private XScroll scroll = null;
  XArray<Quote> history = new XArray<Quote>();
  boolean isValid = true; // Symbol assumed to be valid
  boolean isHistoryFinished = false;
  private TimeAndSalesModule module = null;

  public TimeAndSalesPanel(TimeAndSalesModule module, TimeAndSalesScheme scheme) {
    this.module = module;
    header = new TimeAndSalesHeader(module, scheme);
    body = new TimeAndSalesBody(module, scheme, this);
    scroll = new XScroll(body, false, true);
    setHeader(header);
    setCenter(scroll);
  }
  
  @Override
  public void setFont(XFont font) {
    super.setFont(font);
    // It returns early while the header or body is not yet created, so only the panel's own font
    // is set then.
    if (font == null || header == null || body == null)
      return;
    header.setFont(font);
    // The header height is set to font height + 4, the same as the body's row height, so its cells
    // line up with the rows.
    header.setSize(-1, font.getHeight() + 4);
    body.setFont(font.derive(0, 0));
  }

  @Override
  public void quoteSnapshot(Quote quote) {
    isValid = quote.isValid;
    module.updateScheme();
    quoteUpdate(quote);
  }

  @Override
  public void quoteInvalid(Quote quote) {
    // An invalid quote goes through the snapshot path, which copies the quote's isValid flag and
    // then records the quote like any update.
    quoteSnapshot(quote);
  }

  @Override
  public void quoteUpdate(Quote quote) {
    // A quote is stored only when its volume differs from the newest row's. With an empty list the
    // baseline is 0, so a first quote with zero volume is not stored, though the body still
    // redraws.
    long volume = history.isEmpty() ? 0 : history.get(0).volume;
    if (volume != quote.volume) {
      // The list is trimmed to 99 before the insert, so it never holds more than 100 rows, which
      // matches the chart's "Most recent 100 ticks".
      while (history.size() > 99)
        history.remove(99);
      history.insert(new Quote(quote), 0);
      module.chart.update(history);
      module.meter.setData(history);
    }
    body.redraw();
  }

  @Override
  public void historyFailed(XString symbol) {
    // Setting the flag with an empty list makes the body show its no-data message.
    isHistoryFinished = true; // Search failed, but is finished
    history.clear();
    body.redraw();
  }

  @Override
  public void historyStart(XString symbol) {
    isHistoryFinished = false;
    history.clear();
    body.redraw();
  }
  
  @Override
  public void historyEnd(XString symbol) {
    isHistoryFinished = true;
  }

  @Override
  public void historyQuote(Quote quote) {
    history.insert(new Quote(quote), 0); // Reverse the array
    module.chart.update(history);
    module.meter.setData(history);
    body.redraw();
  }
}
