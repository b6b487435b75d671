/*
 * Provides a table page with a fixed header and a vertically scrolling body, and subclasses supply
 * the columns, cell painting and click handling. A null fields list means the data is still
 * loading, and an empty one means there is no data. drawHeader stores each column's pixel width,
 * and the body uses those widths to place and hit-test cells, so the header must draw before the
 * body lays out correctly.
 */
package com.evveren.module.calendar.calendars;

import com.evveren.manager.StockMenu;
import com.evveren.module.calendar.CalendarScheme;
import com.fendafen.collection.XArray;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class CalendarTable extends XPage {
    private CalendarTableHeader header = null;
    private CalendarTableBody body = null;
    protected XScroll scroll = null;

    protected Column[] columns = null;
    protected XArray<Field> fields = null;
    protected CalendarScheme scheme = null;


    public CalendarTable(CalendarScheme sc) {
        super();
        scheme = sc;
        header = new CalendarTableHeader(this);
        body = new CalendarTableBody(this);
        scroll = new XScroll(body, false, true);
        setHeader(header);
        setCenter(scroll);
    }


    @Override
    public void setFont(XFont font) {
        // header and body are null until the constructor assigns them, so the checks cover a font
        // set before then.
        super.setFont(font);
        if (header != null) header.setFont(font);
        if (body != null) body.setFont(font);
    }


    public int cellHeight() {
        // Example: a 14-pixel font gives 30-pixel rows; the body uses this for both its height and
        // row hit testing.
        return getFont().getHeight() + 16;
    }

    protected void cellClick(Column column, Field field, XEvent e) {
        // The menu toggles only on a non-primary button or a multiple click, so a single primary
        // click does nothing here; rows without a menu are ignored.
        if (!e.isPrimary || (e.count > 1))
            if (field.menu != null)
                field.menu.setVisible(!field.menu.getVisible(), body, e.x, e.y);
    }

    protected void drawHeader(XGraphics g, Column column, int x, int y, int w, int h) {
        boolean compact = false;

        // fall back to the short title when the full one does not fit
        int width = g.getFont().getWidth(column.text, g);
        // Example: an 80-pixel share with a 100-pixel title switches to the short title. If that
        // is 90 pixels wide, w grows to 94 and the column exceeds its share.
        if (w < width + 4) {
            compact = true;
            width = g.getFont().getWidth(column.compact, g);
            if (w < width + 4)
                w = width + 4;
        }

        g.setColor(scheme.background);
        g.fillRect(x, y, w, h);
        g.setColor(scheme.headerTextColor);
        // Text gets a 12-pixel left inset when the column is more than 24 pixels wider than it;
        // otherwise it is centred.
        g.drawText(compact ? column.compact : column.text, (w > width + 24 ? x + 12 : x + (w - width) / 2), y + (h + g.getFont().getHeight()) / 2);
        // The final, possibly widened width is what the header advances by and what the body draws
        // and hit-tests with.
        column.width = w;
    }

    protected void drawCell(XGraphics g, Column column, Field field, int row, int x, int y, int w, int h) {}


    public class Column {
        public XString text = null;
        public XString compact = null;
        /**
         * Fraction of the available width; the header turns it into pixels.
         */
        public double size = 0.0;
        public int width = 0;

        public Column(Object t, Object c, double s) {
            text = XString.get(t);
            compact = XString.get(c != null ? c : t);
            size = s;
        }
    }

    /**
     * One record type serves every calendar, and each table reads only the members its columns
     * show.
     */
    public class Field {
        public XString symbol = null;
        public XString company = null;
        public XString dividend = null;
        public XString annual = null;
        public XString date = null;
        public XString record = null;
        public XString announce = null;
        public XString payment = null;
        public XString surprise = null;
        public XString reported = null;
        public XString consensus = null;
        public XString payable = null;
        public XString option = null;
        public XString ratio = null;
        public XString expected = null;
        public XString range = null;
        public XString shares = null;
        public XString leads = null;
        public XString managers = null;
        public XString deal = null;
        public XString buyback = null;
        public XString market = null;
        public XString annonce = null;
        public XString estimate = null;
        public boolean isSP = false;

        public StockMenu menu = null;
    }
}
