/*
 * Lays out five columns for company, ticker, surprise, reported EPS and consensus EPS, and draws
 * each cell as left text on alternately shaded rows. A click on the ticker column passes the
 * symbol to OneModule.addModule with 29, and any other click goes to the base table.
 */
package com.evveren.module.calendar.calendars;

import com.evveren.module.calendar.CalendarScheme;
import com.evveren.module.one.OneModule;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class SurprisesTable extends CalendarTable {
  public SurprisesTable(CalendarScheme scheme) {
    super(scheme);
    // The width fractions 0.30, 0.25 and three times 0.15 sum to 1.0.
    columns = new Column[] {
      new Column("Company", null, 0.30),
      new Column("Ticker", null, 0.25),
      new Column("Surprise (%)", "Surprise", 0.15),
      new Column("Reported EPS", "Rep EPS", 0.15),
      new Column("Consensus EPS", "Con EPS", 0.15),
    };
  }

  @Override
  protected void cellClick(Column column, Field field, XEvent event) {
    if (column == columns[1])
      OneModule.get().addModule(29, field.symbol, null);
    else
      super.cellClick(column, field, event);
  }

  @Override
  protected void drawCell(XGraphics g, Column column, Field field, int row, int x, int y, int w, int h) {
    // Even rows get the background moved 0.1 toward the text colour, so rows 0, 2 and 4 are tinted
    // and odd rows keep the plain background.
    g.setColor(row % 2 == 0 ? scheme.background.move(scheme.lineTextColor, 0.1) : scheme.background);
    // w - 2 leaves a two-pixel gap between neighbouring cells.
    g.fillRect(x, y, w - 2, h);
    XString text = column == columns[0] ? field.company
                 : column == columns[1] ? field.symbol
                 : column == columns[2] ? field.surprise
                 : column == columns[3] ? field.reported
                 : column == columns[4] ? field.consensus
                 : null;
    // Ticker text uses the hyperlink colour, matching its click handling in cellClick.
    g.setColor(column == columns[1] ? XColor.COLOR_HYPERLINK : scheme.lineTextColor);
    g.drawTextAligned(text, x + 4, y, w - 4, h, 1, 2);
  }
}
