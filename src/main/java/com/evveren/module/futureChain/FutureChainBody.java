/*
 * Draws the rows of a futures chain grid, one row per quote in a list shared with its caller, and
 * offers a popup menu of actions on the row picked with the mouse. Each draw first brings the font
 * and row height in line with the scheme. It then resizes the component to the module width and
 * the list's height; if the size changed, it lays the module out again and paints nothing this
 * pass. Otherwise it paints each quote left to right through drawCell, using the same width
 * fractions as FutureChainHeader so the columns line up. A mouse release stores the row under the
 * pointer in active, and onAction runs the chosen menu command on that quote.
 */
package com.evveren.module.futureChain;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.module.Module;
import com.evveren.module.one.OneModule;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;
import com.fendafen.object.XSystem;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.List;

class FutureChainBody extends XSpacer implements XActionListener, XMotionListener {
    /**
     * Row height in pixels. It is recomputed from the header font whenever the scheme font size
     * changes, and it is used both to size the component and to map a mouse y back to a row.
     */
    private static int CELL_HEIGHT = 15;
    private XMenuPopup menu = new XMenuPopup();
    /**
     * Quote of the row under the last mouse release, or null when the release hit no quote; the
     * menu commands in onAction act on it.
     */
    private Quote active = null;
    private FutureChainModule module = null;
    private FutureChainScheme scheme = null;
    private FutureChainPanel parent = null;
    /**
     * The same list object the caller passed in, not a copy, so clearSymbols and changes made
     * outside this class alter what the next draw shows.
     */
    private List<Quote> quoteList;

    /**
     * Size last applied through setSize; draw compares it with the wanted size to decide whether
     * to resize and lay out again instead of painting.
     */
    private int lastW = 0;
    private int lastH = 0;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    private final SimpleDateFormat fullFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    /*--------------------------------------------------------------------------------------------------------------- construct
    */
    public FutureChainBody(FutureChainModule module, FutureChainScheme scheme, FutureChainPanel parent, List<Quote> quoteList) {
        // Starts at zero size; the first draw sets the real width and height.
        super(0, 0);
        this.module = module;
        this.scheme = scheme;
        this.parent = parent;
        this.quoteList = quoteList;
        this.setFont(XFont.plain(11));

        // The second argument of each item is the command string that onAction matches.
        menu.add(new XMenuItem("Copy Ticker", "stockCopy", this));
        menu.add(new XMenuItem("Snap Quote", "single", this));
        menu.add(new XMenuItem("Add to Quote Grid", "add", this));

        addMotionListener(this);
    }

    public List<Quote> getQuoteList() {
        return quoteList;
    }

    public void setQuoteList(List<Quote> quoteList) {
        this.quoteList = quoteList;
        redraw();
    }

    public void clearSymbols() {
        quoteList.clear();
    }

    /*--------------------------------------------------------------------------------------------------------------- draw
    */
    @Override
    protected void draw(XGraphics gfx) {
        // When the scheme font size has changed, the font is replaced and the row height becomes
        // the panel header font height plus 11, so a 14 px header font gives 25 px rows.
        if (getFont().getSize() != scheme.moduleFontSize) {
            setFont(XFont.plain(scheme.moduleFontSize));
            CELL_HEIGHT = parent.getHeader().getFont().getHeight() + 11;
        }

        // The wanted height is one row per quote plus one spare row, so 10 quotes at 15 px give
        // 165 px. On any change the component is resized, the module is laid out again and this
        // pass returns without painting, leaving the paint to the next draw.
        if (lastW != module.getWidth() || lastH != (CELL_HEIGHT * (1 + quoteList.size()))) {
            lastW = module.getWidth();
            lastH = (CELL_HEIGHT * (1 + quoteList.size()));
            setSize(lastW, lastH);
            module.layout();
            return;
        }

        super.draw(gfx);

        // Columns are fractions of the width less 20 px, matching FutureChainHeader. At a width of
        // 1020, MAIN_W is 1000, the symbol column is 75 px and a plain value column 52 px; the
        // wider columns scale CELL_W by 1.2, 1.35, 1.6 or 4, as the header does.
        int MAIN_W = getWidth() - 20;
        int CELL_H = CELL_HEIGHT;
        double CELL_W = (double)FutureChainHeader.CELL_WIDTH * (double)MAIN_W;
        int MAIN = (int)(FutureChainHeader.MAIN_WIDTH * (double)MAIN_W);

        for (int i = 0; i < quoteList.size(); ++i) {
            int OX = 0;
            // Rows start one pixel up, so row 0 begins at y = -1 and each row's top border lands
            // on the bottom border of the row above.
            int OY = (CELL_H * i) - 1;

            Quote quote = quoteList.get(i);
            // A null entry leaves its row unpainted but still takes up its height.
            if (quote == null) continue;

            // Only the change and percent change columns use this sign colour; the other columns
            // pass null and get the row's text colour.
            XColor color = (quote.change > 0)
                    ?   scheme.upChangeColor
                    :   (quote.change < 0)
                    ?   scheme.downChangeColor
                    :   scheme.noChangeColor;
            
            // The symbol cell passes no quote, so drawCell always prints it, even when the quote
            // is not updated.
            OX += drawCell(gfx, null, quote.symbol, null, i, OX, OY, MAIN, CELL_H, false);
            OX += drawCell(gfx, quote, display(quote.lastPrice), null, i, OX, OY, (int)CELL_W, CELL_H, true);
            OX += drawCell(gfx, quote, display(quote.change), color, i, OX, OY, (int)CELL_W, CELL_H, true);
            // changeRatio is a fraction: 0.01234 becomes 1.234 and, since displayF forces two
            // decimals, prints as 1.23.
            OX += drawCell(gfx, quote, displayF(quote.changeRatio * 100), color, i, OX, OY, (int)CELL_W, CELL_H, true);
            OX += drawCell(gfx, quote, display(quote.bidPrice), null, i, OX, OY, (int)CELL_W, CELL_H, true);
            OX += drawCell(gfx, quote, display(quote.bidSize), null, i, OX, OY, (int)CELL_W, CELL_H, true);
            OX += drawCell(gfx, quote, display(quote.askPrice), null, i, OX, OY, (int)CELL_W, CELL_H, true);
            OX += drawCell(gfx, quote, display(quote.askSize), null, i, OX, OY, (int)CELL_W, CELL_H, true);
            // A current settle gets a T prefix before the formatted price.
            if (quote.isCurrentSettle) {
                OX += drawCell(gfx, quote, display("T ", quote.settle), null, i, OX, OY, (int)(CELL_W * 1.2), CELL_H, true);
            } else {
                OX += drawCell(gfx, quote, display(quote.settle), null, i, OX, OY, (int)(CELL_W * 1.2), CELL_H, true);
            }
            OX += drawCell(gfx, quote, display(quote.high), null, i, OX, OY, (int)CELL_W, CELL_H, true);
            OX += drawCell(gfx, quote, display(quote.low), null, i, OX, OY, (int)CELL_W, CELL_H, true);
            OX += drawCell(gfx, quote, display(quote.volume), null, i, OX, OY, (int)(CELL_W * 1.2), CELL_H, true);
            OX += drawCell(gfx, quote, display(quote.openInterest), null, i, OX, OY, (int)(CELL_W * 1.35), CELL_H, true);
            OX += drawCell(gfx, quote, display(quote.receiveTime), null, i, OX, OY, (int)(CELL_W * 1.6), CELL_H, true);
            OX += drawCell(gfx, quote, new XString(" " + quote.description), null, i, OX, OY, (int)(CELL_W * 4), CELL_H, false);
            // Paints a 256 px strip right of the last column in the scheme background.
            gfx.setColor(scheme.background);
            gfx.fillRect(OX + 1, OY, 256, CELL_H);
        }
    }
    
    /**
     * Rounds to three decimals, then checks the third digit of the text form. For example, 1.2345
     * rounds to 1.235, whose third decimal is 5, giving true, while 1.25 has only two decimals and
     * gives false.
     */
    private boolean hasMoreThan2Decimal(double a){
        String text = String.valueOf(Math.round(a*1000)/1000.0);
        int n = text.indexOf(".");
        if (n < 0) {
            return false; //no decimal, let return false.
        }
        String decimalText = text.substring(n+1);
        if (decimalText.length() < 3){
            return false; // fewer than 3 decimals return false
        } else if (decimalText.charAt(2) != '0') {
            return true; // 3 or more decimals and the 3rd decimal number is not zero
        } else {
            return false; // 3 or more decimals, and the 3rd decimal number is zero
        }
    }

    /**
     * Zero shows as a dash; other values get comma grouping.
     */
    private XString display(long n) { return (n != 0) ? XNumber.format(n, ',') : new XString("-"); }
    private XString display(double n) { return displayWithOption(n, false); }
    private XString displayF(double n) { return displayWithOption(n, true); }
    private XString display(String prefix, double n) { XString num = display(n); return new XString(prefix + num.getNative()); }
    /**
     * Zero shows as a dash. Otherwise two decimals are used when forced or when
     * hasMoreThan2Decimal finds no third digit, else three, so 1.5 prints as 1.50 and 1.2345
     * prints with three decimals.
     */
    private XString displayWithOption(double n, boolean force) {
        if (n == 0) { return new XString("-"); }
        else if (force || !hasMoreThan2Decimal(n)) { return XNumber.format(n, ',',2,2);} // forced, or no significant 3rd decimal: 2 decimals
        else { return XNumber.format(n, ',',3,3); } // significant 3rd decimal: 3 decimals
    }
    private XString display(XDate date) {
        if (date != null) {
            // A date on the server's current day shows only the time plus two spaces; any other
            // date shows date and time, and a null date shows a dash.
            return Connection.getInstance().serverTime().isToday(date)
                ?   new XString(timeFormat.format(date.getNative()) + "  ")
                :   new XString(fullFormat.format(date.getNative()));
        }
        return new XString("-");
    }

    private void drawValueBorder(XGraphics gfx, Quote quote, int flag, int ox, int oy, int cx, int cy) {
        if (!quote.isUpdated) return;
        gfx.setColor((flag > 0) ? scheme.upChangeColor : (flag < 0) ? scheme.downChangeColor : scheme.noChangeColor);
        gfx.drawRect(ox + 1, oy + 1, cx - 2, cy - 2);
    }

    /**
     * Paints one cell and returns its width so the caller can advance the x offset. The fill
     * alternates between two line colours by row parity. Text is drawn only for the symbol cell
     * (quote null) or an updated quote, either right-aligned 4 px from the right edge or
     * left-aligned 4 px in. The baseline is oy + (cy + font size) / 2, so a 26 px cell with a 12
     * pt font puts it 19 px down. The grid border is drawn last so it sits over the fill.
     */
    private int drawCell(XGraphics gfx, Quote quote, XString string, XColor color, int i, int ox, int oy, int cx, int cy, boolean right) {
        gfx.setColor((i % 2 == 0) ? scheme.line1Color : scheme.line2Color);
        gfx.fillRect(ox, oy, cx, cy);

        Graphics native_gfx = gfx.getNative();
        FontMetrics metrics = native_gfx.getFontMetrics();
        Font font = gfx.getFont().getNative();

        if (quote == null || quote.isUpdated) {
            if (color == null) {
                // With no explicit colour, the row's alternating text colour is used.
                color = (i % 2 == 0) ? scheme.text1Color : scheme.text2Color;
            }

            gfx.setColor(color);
            if (right) native_gfx.drawString(string.getNative(), ox + cx - metrics.stringWidth(string.getNative()) - 4, oy + (cy + font.getSize()) / 2);
            else native_gfx.drawString(string.getNative(), ox + 4, oy + (cy + font.getSize()) / 2);
        }

        gfx.setColor(scheme.gridLineColor);
        gfx.drawRect(ox, oy, cx, cy);
        return cx;
    }
    
    @Override
    public void onAction(XString string, XComponent component, XEvent event) {
        // Each branch matches a command string given to a menu item in the constructor.
        if (string.isEqual("stockCopy")) {
            if (active != null) XSystem.copy(active.symbol);
        } else if (string.isEqual("add")) {
            if (active != null) {
                // getScreamer may open a module and wait for it to load before the symbol is
                // passed on.
                Module screamer = module.getScreamer();
                if (screamer != null) screamer.setSymbol(active.symbol);
            }
        } else if (string.isEqual("single")) {
            OneModule.get().addModule(8, active.symbol, module);
        }
    }

    @Override
    public void onRelease(XString string, XComponent component, XEvent event) {
        // Only releases inside the quote rows count. y / CELL_HEIGHT gives the row, so y = 40 with
        // 15 px rows picks row 2.
        if (event.y >= 0 && event.y < quoteList.size() * CELL_HEIGHT) {
            int index = event.y / CELL_HEIGHT;
            active = (index >= 0 && index < quoteList.size()) ? quoteList.get(index) : null;
            // Shows the menu at the pointer when a quote was hit and the menu was hidden; any
            // other release inside the rows hides it.
            menu.setVisible((active != null && !menu.getVisible()), this, event.x, event.y);
        }
    }

    @Override public void onDrag(XString string, XComponent component, XEvent event) {}
    @Override public void onPress(XString string, XComponent component, XEvent event) {}
    @Override public void onMove(XString string, XComponent component, XEvent event) {}
    @Override public void onEnter(XString string, XComponent component, XEvent event) {}
    @Override public void onExit(XString string, XComponent component, XEvent event) {}

    public void mouseClicked(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
}
