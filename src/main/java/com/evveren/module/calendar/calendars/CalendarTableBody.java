/*
 * Scrolling table area that paints every row and maps a mouse release to the row and column hit.
 * Its height is rows times cellHeight, set when the font changes and corrected after each paint if
 * the row count has changed.
 */
package com.evveren.module.calendar.calendars;

import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class CalendarTableBody extends XSpacer implements XMotionListener {
    private CalendarTable table = null;
    private int lastH = 0;


    public CalendarTableBody(CalendarTable _table) {
        super(0, 0);
        table = _table;
        addMotionListener(this);
    }


    @Override
    public void setFont(XFont font) {
        super.setFont(font);
        // Without a list the body collapses to zero height.
        setSize(-1, (table == null) || (table.fields == null) ? 0 : table.cellHeight() * table.fields.size());
    }

    @Override
    public void onRelease(XString action, XComponent source, XEvent e) {
        // Example: with 30-pixel rows, y = 95 gives row 3; any row outside the list, a negative x
        // or an unsized body ignores the release.
        int row = (e.y / table.cellHeight());
        if ((table.fields == null) || (row < 0) || (row >= table.fields.size()) || (e.x < 0) || (getWidth() <= 0))
            return;

        // Column widths are subtracted until the remainder goes negative. Example: widths 60, 60,
        // 120 and x = 130 give 70, 10, -110, so column 2 is hit; a click past the last column is
        // ignored.
        int lined_x = e.x;
        for (int column = 0; column < table.columns.length; column++) {
            lined_x -= table.columns[column].width;
            if (lined_x < 0) {
                table.cellClick(table.columns[column], table.fields.get(row), e);
                return;
            }
        }
    }

    @Override
    public void onPress(XString action, XComponent source, XEvent e) {}
    @Override
    public void onEnter(XString action, XComponent source, XEvent e) {}
    @Override
    public void onExit(XString action, XComponent source, XEvent e) {}
    @Override
    public void onMove(XString action, XComponent source, XEvent e) {}
    @Override
    public void onDrag(XString action, XComponent source, XEvent e) {}


    @Override
    protected void draw(XGraphics g) {
        super.draw(g);
        if (table.fields == null)
            return;
        // An exception while painting stops the remaining rows without propagating and skips the
        // height update below.
        try {
            int height = table.cellHeight(), real_height = 0;
            for (int row = 0; row < table.fields.size(); row++) {
                int x = 0;
                CalendarTable.Field field = table.fields.get(row);
                for (int column = 0; column < table.columns.length; column++) {
                    CalendarTable.Column col = table.columns[column];
                    // Cells are placed left to right using the widths the header last stored.
                    table.drawCell(g, col, field, row, x, real_height, col.width, height);
                    x += col.width;
                }
                real_height += height;
            }

            // setSize is called only when the painted height differs from the last one, not on
            // every paint.
            if (lastH != real_height) {
                lastH = real_height;
                setSize(-1, lastH);
            }
        } catch (Exception e) {}
    }
}
