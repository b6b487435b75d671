/*
 * Lays out seven buyback columns and paints each cell with alternating row shading. Clicks on the
 * symbol and news columns are routed to other modules, and any other column falls back to the row
 * menu.
 */
package com.evveren.module.calendar.calendars;

import com.evveren.module.calendar.CalendarScheme;
import com.evveren.module.one.OneModule;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class BuybacksTable extends CalendarTable {
    private static final XString BUYBACK_NEWS = new XString("news");


    public BuybacksTable(CalendarScheme sch) {
        super(sch);

        // The seven size shares sum to 1.00 (0.10+0.10+0.20+0.14+0.18+0.18+0.10); a column without
        // a short title reuses its full title.
        columns = new Column[] {
                new Column("Date    ", null, 0.10),
                new Column("Symbol", null, 0.10),
                new Column("Company Name", "Company", 0.20),
                new Column("Buyback", null, 0.14),
                new Column("Shares Outstanding", "Shrs Out", 0.18),
                new Column("Market Capitalization", "Mrkt Cap", 0.18),
                new Column("News", null, 0.10)
        };
    }


    @Override
    protected void cellClick(Column column, Field field, XEvent e) {
        // Columns are matched by identity with this array's slots, so reordering the array changes
        // which columns open modules; other columns fall back to the base menu handling.
        if (column == columns[1])
            OneModule.get().addModule(29, field.symbol, null);
        else
        if (column == columns[6])
            OneModule.get().addModule(5, field.symbol, null);
        else
            super.cellClick(column, field, e);
    }

    @Override
    protected void drawCell(XGraphics g, Column column, Field field, int row, int x, int y, int w, int h) {
        // Even rows use the background shifted toward the text colour by 0.1 to stripe the table;
        // filling w - 2 leaves a two-pixel gap between cells.
        g.setColor(row % 2 == 0 ? scheme.background.move(scheme.lineTextColor, 0.1) : scheme.background);
        g.fillRect(x, y, w - 2, h);

        // The News column shows the fixed word "news" rather than row data.
        XString text = column == columns[0] ? field.date :
                       column == columns[1] ? field.symbol :
                       column == columns[2] ? field.company :
                       column == columns[3] ? field.buyback :
                       column == columns[4] ? field.shares :
                       column == columns[5] ? field.market :
                       column == columns[6] ? BUYBACK_NEWS : null;
        // The hyperlink colour marks exactly the two columns that cellClick treats as links.
        g.setColor(column == columns[1] || column == columns[6] ? XColor.COLOR_HYPERLINK : scheme.lineTextColor);
        g.drawTextAligned(text, x + 4, y, w - 4, h, 1, 2);
    }
}
