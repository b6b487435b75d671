/*
 * Draws a four-column market table made of a header row and a scrolled body. Both parts draw
 * through this class's drawHeader and drawCell and share the row list fields, which BasicSnapshot
 * sets. Header drawing records each column's width, and the body uses those widths to place cells
 * and to map clicks back to a column, so cells follow the header's last layout. Rows without a
 * symbol are group headers spanning the table. Other rows show name, flag and time in the first
 * column and price, change and percent change in the rest.
 */
package com.evveren.module.marketSnapshot.snapshots;

import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.evveren.manager.StockMenu;
import com.evveren.module.marketSnapshot.MarketSnapshotScheme;
import com.fendafen.collection.XArray;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class SnapshotTable extends XPage {

    /**
     * One table row. A Field with only a name and no symbol is drawn as a group header.
     */
    public class Field {
        public XString name = null;
        public XString symbol = null;
        public XString group = null;
        public XBitmap picture = null;
        public Quote quote = null;
        public StockMenu menu = null;

        public Field(Object name) {
            this.name = XString.get(name);
        }
    }

    /**
     * Holds a column title, a shorter title used when the full one does not fit, and a width
     * written by drawHeader.
     */
    public class Column {
        public XString text = null;
        public XString compact = null;
        public double size = 0;
        public int width = 0;

        public Column(Object text, Object compact, double size) {
            this.text = XString.get(text);
            // A null compact title falls back to the full text.
            this.compact = XString.get(compact != null ? compact : text);
            this.size = size;
        }
    }

    private SnapshotTableHeader header = null;
    private SnapshotTableBody body = null;

    protected XScroll scroll = null;
    protected MarketSnapshotScheme scheme = null;
    /**
     * Shared list owned by the BasicSnapshot. It is null while loading, which draws no rows.
     */
    protected XArray<Field> fields = null;
    /**
     * drawCell picks the value to show by comparing against these entries by position, so
     * reordering them changes which value each column shows.
     */
    protected Column[] columns = {
            new Column("Ticker", "", 0.25),
            new Column("Price", "Px", 0.25),
            new Column("Change", "Chg", 0.25),
            new Column("% Change", "%Chg", 0.25),
    };


    // SNAPSHOT TABLE //////////////////////////////////////////////////////////////////////////////////////////////////

    public SnapshotTable(MarketSnapshotScheme scheme) {
        super();

        this.scheme = scheme;

        header = new SnapshotTableHeader(this);
        body = new SnapshotTableBody(this);
        scroll = new XScroll(body, false, true);

        setHeader(header);
        setCenter(scroll);
        // The header listens to the scroll bar of the body's scroller.
        scroll.getScrollBar(false).addScrollListener(header);
    }

    public void setFont(XFont font) {
        super.setFont(font);
        // Forwarding the font to the body also resizes it to the current row count.
        if (header != null)
            header.setFont(font);
        if (body != null)
            body.setFont(font);
    }

    public int cellHeight() {
        // Two text lines plus 12 pixels of padding. For example, font height 14 gives 40.
        return getFont().getHeight() * 2 + 12;
    }


    // DRAW ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected void cellClick(Column column, Field field, XEvent evt) {
        // The row menu toggles on a non-primary press or a multi-click. A single primary click
        // does nothing.
        boolean showMenu = !evt.isPrimary || evt.count > 1;
        if (showMenu && field.menu != null)
            field.menu.setVisible(!field.menu.getVisible(), body, evt.x, evt.y);
    }

    protected void drawHeader(XGraphics g, Column column, int x, int y, int width, int height) {
        boolean compact = false;
        int textWidth = g.getFont().getWidth(column.text, g);

        // If the title plus 4 pixels does not fit, the compact title is used. If even that does
        // not fit, the column is widened to it; for example, width 30 with compact width 30
        // becomes 34.
        if (width < textWidth + 4) {
            compact = true;
            textWidth = g.getFont().getWidth(column.compact, g);
            if (width < textWidth + 4)
                width = textWidth + 4;
        }

        g.setColor(scheme.background);
        g.fillRect(x, y, width, height);

        g.setColor(scheme.headerTextColor);
        // Text is left-aligned 12 pixels in when the column is more than 24 pixels wider than the
        // text, otherwise centred. For example, width 100 with text 40 starts at x+12.
        g.drawText(compact ? column.compact : column.text, width > textWidth + 24 ? x + 12 : x + (width - textWidth) / 2, y + (height + g.getFont().getHeight()) / 2);

        // The stored width drives the body's cell positions and click mapping.
        column.width = width;
    }

    protected void drawCell(XGraphics g, Column column, Field field, int index, int x, int y, int width, int height) {
        // Even rows get a shade derived from background and lineTextColor, and odd rows use the
        // plain background.
        g.setColor(index % 2 == 0 ? scheme.background.move(scheme.lineTextColor, 0.1) : scheme.background);

        // a field without a symbol is a group header row spanning the whole table
        if (field.symbol == null) {
            // Drawn only from the first column, filling the full table width so later columns draw
            // nothing over it.
            if (column != columns[0])
                return;
            g.fillRect(x, y, getWidth(), height);
            g.setFont(getFont().derive(0, 1));
            g.setColor(scheme.headerTextColor);
            g.drawTextAligned(field.name, x + 12, y, getWidth() - 12, height, 1, 2);
            // Restores the table font for the following cells.
            g.setFont(getFont());
            return;
        }

        // Leaving 2 pixels unpainted at each cell's right edge shows a gap between columns.
        g.fillRect(x, y, width - 2, height);

        int decimals = scheme.getDecimals(field.quote);
        if (column == columns[0]) {
            int picPadding = 0;
            if (field.picture != null) {
                // The flag sits at the top left, sized from the row height. For example, height 40
                // draws it 22 by 15 at x+6, y+5 and shifts the name right by 26.
                g.drawBitmap(field.picture, x + 6, y + 5, height * 3 / 4 - 8, height / 2 - 5);
                picPadding = height * 3 / 4 - 4;
            }
            g.setColor(XColor.COLOR_HYPERLINK);
            // The upper half shows the name in hyperlink colour, and the lower half shows the
            // recent time in lineTextColor.
            g.drawTextAligned(field.name, x + 6 + picPadding, y, width - 6 - picPadding, height / 2 - 2, 1, 3);

            g.setColor(scheme.lineTextColor);
            g.drawTextAligned(StockField.display(StockField.FIELD_RECENT_TIME, field.symbol, field.quote, null, decimals), x + 6, y + height / 2, width - 6, height / 2, 1, 1);

        } else {
            // The second, third and fourth columns show recent price, change and ratio
            // respectively.
            XString text = StockField.display(column == columns[1] ? StockField.FIELD_RECENT_PRICE
                    : column == columns[2] ? StockField.FIELD_RECENT_CHANGE
                    : StockField.FIELD_RECENT_RATIO,
                    field.symbol, field.quote, null, decimals);

            // Price uses the plain text colour, while change and ratio are coloured by the sign of
            // recentChange.
            g.setColor(column == columns[1] ? scheme.lineTextColor
                    : field.quote.recentChange < 0 ? scheme.downChangeColor
                    : field.quote.recentChange > 0 ? scheme.upChangeColor
                    : scheme.noChangeColor);

            g.drawTextAligned(text, x + 6, y, width - 6, height, 1, 2);
        }
    }

}
