/*
 * Shows credit rows as a scrollable, sortable grid and reacts to mouse and menu input on it. Each
 * row holds two quotes and a popup menu. Identity and balance-sheet columns read the row's quote;
 * the remaining columns read the row's credit quote. draw lays the columns out by weight and
 * paints every row cell before painting the header over the top band. A short click on a header
 * writes the choice into the scheme, and sortStocks reads it back and reorders the rows. A short
 * click on a row toggles that row's menu, whose action ids come back through onAction. The
 * vertical scroll bar's position sets startY through updateScroll.
 */
package com.evveren.module.credit.table;

import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.evveren.module.Module;
import com.evveren.module.credit.CreditModule;
import com.evveren.module.credit.CreditScheme;
import com.evveren.module.one.OneModule;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.component.XScrollBar;
import com.fendafen.component.XScrollListener;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XSystem;

public class CreditTable extends XPage implements XActionListener, XMotionListener, XScrollListener  {

    /**
     * Extra column id 1001 that getField turns back into FIELD_SYMBOL. It is not in getQuote's
     * list of quote fields, so this column shows and sorts by the symbol of the credit quote
     * instead of the row's quote.
     */
    private static final StockField FIELD_SYMBOL_CDS = new StockField(1001, false, "CDS Symbol", "CDS Symbol");

    /**
     * The array index of each column is its identity for scheme.sort and activeColumn, so
     * reordering entries changes saved sort choices. Weights are relative shares that sum to 20.
     * With a width of 1010, the 1000 usable pixels give 125 to each 2.5 column, 50 to each 1
     * column and 75 to each 1.5 column.
     */
    public final CreditColumn[] columns = new CreditColumn[] {
        new CreditColumn(StockField.FIELD_SYMBOL, 2.5),
        new CreditColumn(FIELD_SYMBOL_CDS, 2.5),
        new CreditColumn(StockField.FIELD_DESCRIPTION, 2.5),
        new CreditColumn(StockField.FIELD_LAST_PRICE, 1),
        new CreditColumn(StockField.FIELD_LAST_CHANGE, 1),
        new CreditColumn(StockField.FIELD_LAST_RATIO, 1),
        new CreditColumn(StockField.FIELD_MTD_CHANGE_PCT, 1),
        new CreditColumn(StockField.FIELD_YTD_CHANGE_PCT, 1),
        new CreditColumn(StockField.FIELD_CURRENT_RATIO, 1.5),
        new CreditColumn(StockField.FIELD_QUICK_RATIO, 1.5),
        new CreditColumn(StockField.FIELD_CASH_RATIO, 1.5),
        new CreditColumn(StockField.FIELD_INTEREST_RATIO, 1.5),
        new CreditColumn(StockField.FIELD_DEBT_EQUITY, 1.5),
    };
    
    public XFont headerFont = XFont.bold(11);
    public XFont stockFont = XFont.plain(11);

    /**
     * Eight pixels of padding around the header font's height. draw recomputes this whenever the
     * scheme's font size differs, so it is also the height of every row.
     */
    public int cellHeight = headerFont.getHeight()+8;

    protected XArray<CreditRow> stocks = new XArray<CreditRow>();
    
    private CreditColumn sortBy = null;
    private boolean sortBack = false;
    private boolean isView = false;
    private int startX = 0;
    private int startY = 0;
    /**
     * Sum of all column weights, filled once in the constructor and used by draw as the divisor
     * for column widths.
     */
    private double weight = 0;
    /**
     * Hovered or clicked header column index and row index into stocks. In both, -1 means none.
     */
    private int activeColumn = -1;
    private int activeRow = -1;
    private XScrollBar barV = new XScrollBar(false, "scroll", this);
    private CreditModule module = null;
    private CreditScheme scheme = null;
    
    public CreditTable(final CreditModule module, final CreditScheme scheme) {
        this.module = module;
        this.scheme = scheme;
        
        // Adds each column's share once. With the table above the total becomes 20.
        for (int i = 0; i < columns.length; i++) {
            weight += columns[i].weight;
        }
        setRight(barV);
        addMotionListener(this);
        addScrollListener(this);
    }
    
    @Override
    public void clear() {
        super.clear();
        for (int i = 0; i < stocks.size(); i++) {
            // Each row is destroyed before the list is emptied, so no row outlives the table's
            // contents.
            stocks.get(i).destroy();
        }
        stocks.clear();
    }
    
    public void addCredit(final XString symbol) {
        // Null or empty symbols are ignored. Duplicates are not checked, so adding the same symbol
        // twice gives two rows.
        if (symbol != null && !symbol.isEmpty()) {
            stocks.add(new CreditRow(symbol, this));
        }
    }
    
    public void setViewMode(final boolean isView) {
        this.isView = isView;
        // Recomputes both extent and position, because view mode hides the scroll bar and changes
        // the layout.
        updateScroll(true, true);
    }
    
    public XString getSymbols(final char delim) {
        XString symbols = new XString();
        for (int i = 0; i < stocks.size(); i++) {
            CreditRow row = stocks.get(i);
            // Uses the symbol of each row's quote, not its credit quote, so it lists the symbols
            // that were added with addCredit.
            symbols = symbols.append(delim, row.quote.symbol);
        }
        // When no row was present the empty string is returned unchanged; otherwise cut(1) is
        // applied to the joined text.
        return symbols.isEmpty() ? symbols : symbols.cut(1);
    }
    
    private StockField getField(final CreditColumn column) {
        return column.id == FIELD_SYMBOL_CDS.id ? StockField.FIELD_SYMBOL : column;
    }
    
    /**
     * A null column falls back to the credit quote. Identity and balance-sheet ratio fields come
     * from the row's quote, and price, change and performance fields come from the credit quote.
     */
    private Quote getQuote(final CreditColumn column, final CreditRow row) {
        if (column == null) {
            return row.credit;
        }
        
        if (column.id == StockField.FIELD_SYMBOL.id || column.id == StockField.FIELD_DESCRIPTION.id || column.id == StockField.FIELD_CURRENCY_CODE.id || column.id == StockField.FIELD_EXCHANGE.id ||
            column.id == StockField.FIELD_CURRENT_RATIO.id || column.id == StockField.FIELD_QUICK_RATIO.id || column.id == StockField.FIELD_CASH_RATIO.id || column.id == StockField.FIELD_INTEREST_RATIO.id || column.id == StockField.FIELD_DEBT_EQUITY.id) {
            return row.quote;
        }
        return row.credit;
    }
    
    /**
     * extent refreshes the bar's size, step and visibility, and value moves the view to the bar's
     * position. Content height counts the header plus one spare row. With 10 rows and cellHeight
     * 19, max is 228. A height of 114 gives an extent of 0.5 and a step of 1/13, and a scroll of
     * 0.25 sets startY to -57.
     */
    private void updateScroll(final boolean extent, final boolean value) {
        final int h = getHeight();
        final int max = (stocks.size()+2) * cellHeight;
        // Nothing is done before the page has a height, which avoids dividing by zero in the
        // extent.
        if (h <= 0 || max <= 0) {
            return;
        }
        if (extent) {
            barV.setExtent((double) h / max);
            barV.setStep(1.0 / (stocks.size()+3));
        }
        if (value) {
            startX = 0;
            startY = -(int) (max * barV.getScroll());
        }
        if (extent) {
            // The bar shows only outside view mode and only when the rows do not fit.
            barV.setVisible(!isView && h < max);
            layout();
        }
    }
    
    private XString display(final CreditColumn column, final CreditRow row) {
        final Quote quote = getQuote(column, row);
        // Decimals come from the scheme for the chosen quote, so the price and ratio columns of
        // one row can round differently.
        return StockField.display(getField(column), quote.symbol, quote, null, scheme.getDecimals(quote));
    }
    
    @Override
    protected void draw(final XGraphics canvas) {
        super.draw(canvas);
        // The fonts are rebuilt only when the scheme size changes, and cellHeight follows, so the
        // next updateScroll uses the new row height.
        if (headerFont.getSize() != scheme.moduleFontSize) {
            headerFont = XFont.bold(scheme.moduleFontSize);
            stockFont = XFont.plain(scheme.moduleFontSize);
            cellHeight = headerFont.getHeight()+8;
        }
        // Runs on every paint, so rows added or removed since the last paint resize the bar
        // without any other call.
        updateScroll(true, true);
        
        int x = startX;
        // The ten pixels taken off leave room beside the scroll bar.
        int totalWidth = getWidth() - 10;
        int h = getHeight();
        for (int col = 0; col < columns.length; col++) {
            CreditColumn column = columns[col];
            // The divisor falls back to 10 when the weight sum is zero, which avoids a division by
            // zero.
            column.width = (int) (totalWidth * column.weight / (weight > 0 ? weight : 10));
            // Rows start one cell down and are shifted by startY. The header is painted afterwards
            // at y 0, so rows scrolled up are hidden behind it.
            int y = startY + cellHeight;
            for (int i = 0; i < stocks.size(); i++) {
                CreditRow row = stocks.get(i);
                drawCell(canvas, x, y, column.width, cellHeight, column, row, i);
                y += cellHeight;
            }
            drawHeader(canvas, x, 0, column.width, cellHeight, column, col);
            x += column.width;
        }
        canvas.setColor(scheme.background);
        // Paints a 256-pixel strip right of the last column with the background, covering whatever
        // the page drew there.
        canvas.fillRect(x + 1, 0.0, 256.0, h);
    }
    
    private void drawBorder(final XGraphics canvas, final double value, final int x, final int y, final int w, final int h) {
        // Nothing is painted when the direction is zero or when both tick options are off.
        if ((!scheme.showChangeTicks && !scheme.showTickBox) || value == 0) {
            return;
        }
        final XColor current = canvas.getColor();
        final XColor color = getValueColor(value, null, true);
        if (scheme.showTickBox) {
            // The fill is the up or down fill colour moved 0.6 toward the cell colour already on
            // the canvas, so it tints the cell rather than replacing it.
            canvas.setColor(color.move(current, 0.6));
            if (scheme.show3D) {
                canvas.fill3DRect(x, y, w, h, true);
            } else {
                canvas.fillRect(x + 1, y + 1, w - 1, h - 1);
            }
        }
        if (scheme.showChangeTicks) {
            canvas.setColor(color);
            canvas.drawRect(x + 1, y + 1, w - 2, h - 2);
            canvas.setColor(current);
        }
    }
    
    /**
     * Picks the up, down or no-change colour, in its fill or text variant, from the sign of value.
     * When a background is given, a result closer than 0.5 to it is moved toward the background's
     * border so the text stays readable. A result farther than 1 is moved 0.4 toward the
     * background.
     */
    private XColor getValueColor(final double value, final XColor color, final boolean isFill) {
        XColor result = value > 0 ? (isFill ? scheme.upFillColor : scheme.upChangeColor) : (value < 0 ? (isFill ? scheme.downFillColor : scheme.downChangeColor) : scheme.noChangeColor);
        if (color == null) {
            return result;
        }
        double diff = result.difference(color);
        if (diff < 0.5) {
            return result.move(color.border(), 0.4);
        }
        if (diff > 1) {
            result = result.move(color, 0.4);
        }
        return result;
    }
    
    private void drawHeader(final XGraphics canvas, final int x, final int y, final int w, final int h, final CreditColumn column, final int col) {
        canvas.setFont(headerFont);
        canvas.setColor(col == activeColumn ? scheme.activeHeaderColor : scheme.headerColor);
        if (!scheme.show3D) {
            canvas.fillRect(x, y, w, h);
            canvas.setColor(scheme.gridLineColor);
            canvas.drawRect(x, y, w, h);
        } else {
            canvas.fill3DRect(x, y, w, h, true);
        }
        canvas.setColor(scheme.headerTextColor);
        // The text baseline is centred by taking half of the cell height plus the font size.
        canvas.drawText(column.name, x + 4, y + (h + headerFont.getSize()) / 2);
        // The sort mark is a small outlined triangle near the header's top-left corner. When
        // sortBack is off it points down, and when it is on it points up. With cellHeight 19 it
        // starts at (3,3) and is 6 pixels wide and 3 tall.
        if (column == sortBy) {
            int indentX = cellHeight / 6;
            int indentY = cellHeight / 6;
            int sizeX = cellHeight / 6;
            int sizeY = cellHeight / 5;
            canvas.setColor(scheme.headerTextColor);
            if (!sortBack) {
                canvas.drawLine(x + indentX, y + indentY, x + indentX + sizeX, y + indentY + sizeY);
                canvas.drawLine(x + indentX + sizeX, y + indentY + sizeY, x + indentX + sizeX * 2, y + indentY);
                canvas.drawLine(x + indentX + sizeX * 2, y + indentY, x + indentX, y + indentY);
            } else {
                canvas.drawLine(x + indentX, y + indentY + sizeY, x + indentX + sizeX, y + indentY);
                canvas.drawLine(x + indentX + sizeX, y + indentY, x + indentX + sizeX * 2, y + indentY + sizeY);
                canvas.drawLine(x + indentX + sizeX * 2, y + indentY + sizeY, x + indentX, y + indentY + sizeY);
            }
        }
    }
    
    private void drawCell(final XGraphics canvas, final int x, final int y, final int w, final int h, final CreditColumn column, final CreditRow row, final int i) {
        final Quote quote = getQuote(column, row);
        // The hovered row wins first. Otherwise the symbol column uses its own pair of alternating
        // colours and other columns use the line pair, by even or odd row index.
        final XColor color = (i == activeRow) ? scheme.activeLineColor : (column.id == StockField.FIELD_SYMBOL.id ? (i % 2 == 0 ? scheme.symbol1Color : scheme.symbol2Color) : (i % 2 == 0 ? scheme.line1Color : scheme.line2Color));
        
        canvas.setColor(color);
        if (!scheme.show3D) {
            canvas.fillRect(x, y, w, h);
            canvas.setColor(scheme.gridLineColor);
            canvas.drawRect(x, y, w, h);
            canvas.setColor(color);
        } else {
            canvas.fill3DRect(x, y, w, h, true);
        }

        // Only last, post and recent price or change columns get a tick border, each driven by its
        // own direction field.
        if (column.id == StockField.FIELD_LAST_PRICE.id || column.id == StockField.FIELD_LAST_CHANGE.id || column.id == StockField.FIELD_LAST_RATIO.id) {
            drawBorder(canvas, quote.changeDirection, x, y, w, h);
        } else if (column.id == StockField.FIELD_POST_PRICE.id || column.id == StockField.FIELD_POST_CHANGE.id || column.id == StockField.FIELD_POST_RATIO.id) {
            drawBorder(canvas, quote.postDirection, x, y, w, h);
        } else if (column.id == StockField.FIELD_RECENT_PRICE.id || column.id == StockField.FIELD_RECENT_CHANGE.id || column.id == StockField.FIELD_RECENT_RATIO.id) {
            drawBorder(canvas, quote.recentDirection, x, y, w, h);
        }

        canvas.setFont(column.id == StockField.FIELD_SYMBOL.id ? headerFont : stockFont);
        // Text colour priority: the matching change value for change and ratio columns, then the
        // month-to-date and year-to-date percentages. After those it is the day change when
        // showDayChange is set and the change is nonzero, and otherwise the alternating text
        // colours. Each value colour is contrast-adjusted against the cell colour.
        canvas.setColor((column.id == StockField.FIELD_LAST_CHANGE.id || column.id == StockField.FIELD_LAST_RATIO.id) ? getValueColor(quote.change, color, false) :
                       ((column.id == StockField.FIELD_POST_CHANGE.id || column.id == StockField.FIELD_POST_RATIO.id) ? getValueColor(quote.postChange, color, false) :
                       ((column.id == StockField.FIELD_RECENT_CHANGE.id || column.id == StockField.FIELD_RECENT_RATIO.id) ? getValueColor(quote.recentChange, color, false) :
                       (column.id == StockField.FIELD_MTD_CHANGE_PCT.id ? getValueColor(quote.mtdChangePercent, color, false) :
                       (column.id == StockField.FIELD_YTD_CHANGE_PCT.id ? getValueColor(quote.ytdChangePercent, color, false) :
                       (scheme.showDayChange && quote.change != 0 ? getValueColor(quote.change, color, false) : 
                       (i % 2 == 0 ? scheme.text1Color : scheme.text2Color)))))));

        canvas.drawText(display(column, row), x + 2, y + (h + stockFont.getSize()) / 2);
    }

    /**
     * Hits count only inside the header band and use the widths set by the last draw. Because both
     * ends are inclusive, a pixel on a boundary belongs to the left column.
     */
    private int getColumn(final int x, final int y) {
        if (x < startX || y > cellHeight) {
            return -1;
        }
        int xx = x - startX;
        int px = 0;
        for (int i = 0; i < columns.length; i++) {
            final CreditColumn c = columns[i];
            if (xx >= px && xx <= px + c.width) {
                return i;
            }
            px += c.width;
        }
        return -1;
    }
    
    private int getRow(final int x, final int y) {
        // Returns -1 inside the header band and below the last row. With cellHeight 19 and startY
        // -57, a y of 60 gives (60+57)/19 - 1 = 5.
        return (y < cellHeight || y - startY >= (stocks.size()+1) * cellHeight) ? -1 : (y - startY)/cellHeight - 1;
    }

    protected void sortStocks() {
        // An out-of-range scheme.sort clears the sort, and the rows keep their current order.
        sortBy = scheme.sort >= 0 && scheme.sort < columns.length ? columns[scheme.sort] : null;
        sortBack = scheme.sortBack;
        if (sortBy == null) {
            redraw();
            return;
        }
        StockField field = getField(sortBy);
        boolean sorted = false;
        // bubble sort, at most one pass per row
        for (int pass = 0; pass < stocks.size() && !sorted; pass++) {
            sorted = true;
            for (int i = 0; i < stocks.size() - 1; i++) {
                CreditRow row1 = stocks.get(i);
                CreditRow row2 = stocks.get(i + 1);
                Quote q1 = getQuote(sortBy, row1);
                Quote q2 = getQuote(sortBy, row2);
                int cmp = StockField.compare(field, q1.symbol, q1, null, q2.symbol, q2, null);
                // Ascending swaps when the first row compares greater. Descending (sortBack) swaps
                // when it compares less.
                if ((sortBack ? cmp < 0 : cmp > 0)) {
                    // set takes the value first and then the index, and the two writes exchange
                    // the adjacent rows.
                    stocks.set(row2, i);
                    stocks.set(row1, i + 1);
                    sorted = false;
                }
            }
        }
        redraw();
    }
    
    @Override
    public void onAction(final XString id, final XComponent component, final XEvent event) {
        // Each action id is a prefix ending in a colon, followed by the symbol to copy, add, open
        // or pass on.
        if (id.starts("stockCopy:")) {
            XSystem.copy(XStringParser.after(id, ':'));
        } else if (id.starts("stockAdd:")) {
            addCredit(XStringParser.after(id, ':'));
        } else if (id.starts("snapQuote:")) {
            OneModule.get().addModule(8, XStringParser.after(id, ':'), module);
        } else if (id.starts("screamer:")) {
            // The screamer module may be absent, and then the action does nothing.
            Module screamer = module.getScreamer();
            if (screamer != null) {
                screamer.setSymbol(XStringParser.after(id, ':'));
            }
        }
    }
    
    @Override
    public void onExit(final XString id, final XComponent component, final XEvent event) {
        // Clears the hover so no row or header stays highlighted after the pointer leaves.
        activeRow = -1;
        activeColumn = -1;
        redraw();
    }
    
    @Override
    public void onEnter(final XString id, final XComponent component, final XEvent event) {
    }
    
    @Override
    public void onPress(final XString id, final XComponent component, final XEvent event) {
    }
    
    @Override
    public void onDrag(final XString id, final XComponent component, final XEvent event) {
    }
    
    @Override
    public void onRelease(final XString id, final XComponent component, final XEvent event) {
        // Only short clicks act, so releases that end a longer press are ignored.
        if (!event.isShort) {
            return;
        }
        activeColumn = getColumn(event.x, event.y);
        activeRow = getRow(event.x, event.y);
        if (activeColumn >= 0) {
            if (activeColumn < 0) {
                return;
            }
            // Clicking the sorted column again flips its direction, and clicking another column
            // sorts it ascending. The choice is stored in the scheme, and sortStocks reads it back
            // from there.
            if (sortBy != null && columns[activeColumn] == sortBy) {
                scheme.sortBack = !sortBack;
            } else {
                scheme.sort = activeColumn;
                scheme.sortBack = false;
            }
            sortStocks();
        } else if (activeRow >= 0) {
            CreditRow row = (activeRow < stocks.size() ? stocks.get(activeRow) : null);
            if (row != null) {
                // Toggles the clicked row's menu at the pointer. Its items return through
                // onAction.
                row.menu.setVisible(!row.menu.getVisible(), this, event.x, event.y);
            }
        }
    }
    
    @Override
    public void onMove(final XString id, final XComponent component, final XEvent event) {
        int row = getRow(event.x, event.y);
        int column = getColumn(event.x, event.y);
        // Repaints only when the hovered cell changes, not on every pointer move.
        if (activeColumn != column || activeRow != row) {
            activeColumn = column;
            activeRow = row;
            redraw();
        }
    }
    
    @Override
    public void onScroll(final XString id, final XComponent component, final XEvent event) {
        // Wheel input on the page moves the bar by its step times the wheel amount. Events from
        // the bar itself only recompute startY and repaint.
        if (component == this) {
            barV.setScroll(barV.getScroll() + barV.getStep() * event.scroll);
        } else {
            updateScroll(false, true);
            redraw();
        }
    }
    
}
