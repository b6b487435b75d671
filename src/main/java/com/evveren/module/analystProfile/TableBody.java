package com.evveren.module.analystProfile;

import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

/**
 * Table body that draws one row per entry of rows.viewData. It sizes itself to fit those rows and
 * highlights the row under the pointer.
 */
class TableBody extends XSpacer implements XMotionListener {

    private static final int OFFSET = 9;

    private AnalystProfileModule module = null;
    private AnalystProfileScheme scheme = null;
    private AnalystProfileList rows = null;

    private int lastW = 0;
    private int lastH = 0;
    private int activeRow = -1;

    // *** constructor ***
    public TableBody(AnalystProfileModule module, AnalystProfileScheme scheme, AnalystProfileList rows) {
        super(0, 0);

        this.module = module;
        this.scheme = scheme;
        this.rows = rows;

        addMotionListener(this);
    }

    // *** overriding methods ***
    protected void draw(XGraphics graphics) {
        // Row height is font height plus OFFSET. onRelease and onMove use the same formula to turn
        // a y into a row index, so all three must stay in step.
        int h = getFont().getHeight() + OFFSET;

        // When the module width or total row height changed, this pass only resizes and relays
        // out, then returns without painting. For example, a 20px font gives 29px rows, so 10 rows
        // need 290px.
        if (lastW != module.getWidth() || lastH != (h * rows.viewData.size())) {
            lastW = module.getWidth();
            lastH = h * rows.viewData.size();

            setSize(lastW, lastH);
            module.layout();
            return;
        }

        super.draw(graphics);

        // Rows start at y = -1, so row i spans from i*h - 1 and its separator is drawn at that top
        // edge.
        int y = -1;
		// Cells cover 95% of the width, so a 400px body gives 380px cells.
		int width = getWidth() * 95 / 100;

        for (int i = 0; i < rows.viewData.size(); i++) {
        	XJsonObject curr = rows.viewData.get(i);
            int x = 0;
            x += drawCell(graphics, curr.getString("companyName", "-") + "(" + curr.getString("ticker", "-") + ")" , XColor.COLOR_LIGHT, i, x, y, width, h);

            y += h;
        }

        // The message shows only when the list is empty and isValid is set. An empty list that is
        // not valid draws nothing.
        if (rows.viewData.isEmpty() && rows.isValid) {
            graphics.setColor(XColor.COLOR_LIGHT);
            graphics.drawText("No data available.", 5, (int) (getFont().getSize() * 1.3));
        }
    }

    // cell
    private int drawCell(XGraphics graphics, Object text, XColor color, int i, int x, int y, int width, int height) {
        // The active row is filled with the hyperlink colour and other rows with the container
        // background. The fill leaves 2px above and below, and the returned width lets callers
        // advance x.
        graphics.setColor((i == activeRow) ? XColor.COLOR_HYPERLINK : scheme.containerBackground);
        graphics.fillRect(x, y + 2, width, height - 4);

        graphics.setColor(color);
        graphics.drawText(text, x + 4, y + (height + getFont().getSize()) / 2);

        graphics.setColor(scheme.headerColor);
        graphics.drawLine(x, y, x + width, y);

        return width;
    }

    // *** when component is pressed deeper than half or holded ***
    public void onPress(XString tag, XComponent comp, XEvent e) {

    }

    // *** when component is released (it was pressed before) ***
    public void onRelease(XString tag, XComponent comp, XEvent e) {
        int h = getFont().getHeight() + OFFSET;

        // Integer division maps y to a row, so with h = 29, y = 70 gives row 2.
        int i = e.y / h;

        // The menu toggles only on a short release that is either non-primary or has a click count
        // above one.
        if (e.isShort && (!e.isPrimary || e.count > 1)) {
            // toggle the row's menu
            rows.menuList.get(i).setVisible(!rows.menuList.get(i).getVisible(), comp, e.x, e.y);
        }
    }

    // *** when component is entered (mouse was moved inside of particular component on the canvas) ***
    public void onEnter(XString tag, XComponent comp, XEvent e) {

    }

    // *** when component is exited (mouse was moved outside of particular component on the canvas) ***
    public void onExit(XString tag, XComponent comp, XEvent e) {

    }

    // *** when mouse is moved over component (in pressed state) ***
    public void onDrag(XString tag, XComponent comp, XEvent e) {

    }

    // *** when mouse is moved over component (in released state) ***
    public void onMove(XString tag, XComponent comp, XEvent e) {
        int h = getFont().getHeight() + OFFSET;
        int width = (module.getWidth() - 10);
        int i = e.y / h;

        setCursor(0);
        // The row under the pointer becomes active, and redraw repaints the highlight.
        activeRow = i;
        redraw();
    }
}
