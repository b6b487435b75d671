/*
 * Paints the column titles and in doing so fixes each column's pixel width. While data is loading
 * or empty, it shows a status line instead.
 */
package com.evveren.module.calendar.calendars;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;

class CalendarTableHeader extends XSpacer {
    private CalendarTable table = null;


    public CalendarTableHeader(CalendarTable _table) {
        super(0, 0);
        table = _table;
    }

    @Override
    public void setFont(XFont font) {
        // The header's height is its derived font's height plus 16, the same padding the rows use.
        super.setFont(font.derive(0, 1));
        setSize(-2, getFont().getHeight() + 16);
    }

    @Override
    protected void draw(XGraphics g) {
        super.draw(g);
        // Ten pixels are held back while the scroll bar is visible.
        int lined_w = getWidth() - (table.scroll.getScrollBar(false).getVisible() ? 10 : 0);
        int h = getHeight();
        int x = 0, y = 0;

        // While the status line is shown, column widths are not recomputed and the body keeps the
        // earlier ones.
        if ((table.fields == null) || table.fields.isEmpty()) {
            g.setColor(table.scheme.headerTextColor);
            g.drawTextAligned(table.fields == null ? "Loading data..." : "No data for this date", x + 12, y, lined_w - 12, h, 1, 2);
            return;
        }

        // each column takes its share of the width still left after the previous columns
        double total = 1.0;
        for (int column = 0; column < table.columns.length; column++) {
            CalendarTable.Column col = table.columns[column];
            // Example with 1000 pixels and shares 0.10, 0.10, 0.20: 1000*0.10/1.0 = 100, then
            // 900*0.10/0.90 = 100, then 800*0.20/0.80 = 200. A column widened by drawHeader leaves
            // less for the rest, and the last column gets whatever remains.
            int w = (int) ((lined_w - x) * col.size / total);
            table.drawHeader(g, col, x, y, w, h);
            x += col.width;
            total -= col.size;
        }

        // The body is redrawn after the widths change so its cells line up with the new columns.
        table.scroll.getChild().redraw();
    }
}
