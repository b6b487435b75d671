/*
 * Forms the scrollable body of a SnapshotTable, painting every row by calling the table's drawCell
 * once per column. It keeps its height at row count times cellHeight. A mouse release is turned
 * into a cellClick on the row and column under the pointer, using the column widths recorded by
 * the header.
 */
package com.evveren.module.marketSnapshot.snapshots;

import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class SnapshotTableBody extends XSpacer implements XMotionListener {

    private SnapshotTable table = null;
    /**
     * Height from the last paint, so setSize is called only when it changes.
     */
    private int lastH = 0;


    public SnapshotTableBody(SnapshotTable table) {
        super(0, 0);

        this.table = table;
        addMotionListener(this);
    }

    public void setFont(XFont font) {
        super.setFont(font);
        // Height is row count times cellHeight, or 0 with no rows. For example, 12 rows at 40
        // pixels give 480.
        setSize(-1, table != null && table.fields != null ? table.cellHeight() * table.fields.size() : 0);
    }


    // CALLBACK ////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void onPress(XString action, XComponent src, XEvent evt) {
        // Do nothing
    }

    public void onRelease(XString action, XComponent src, XEvent evt) {
        int h = table.cellHeight();
        // The row is y divided by row height. For example, y 95 with height 40 hits row 2.
        int i = evt.y / h;

        if (table.fields == null || i < 0 || i >= table.fields.size() || evt.x < 0 || getWidth() <= 0)
            return;

        int x = evt.x;
        // Subtracts column widths until x goes negative. For example, widths of 100 each with x
        // 150 land in the second column, and a release right of the last column hits nothing.
        for (int j = 0; j < table.columns.length; j++) {
            x -= table.columns[j].width;
            if (x < 0) {
                table.cellClick(table.columns[j], table.fields.get(i), evt);
                return;
            }
        }
    }

    public void onEnter(XString action, XComponent src, XEvent evt) {
        // Do nothing
    }

    public void onExit(XString action, XComponent src, XEvent evt) {
        // Do nothing
    }

    public void onMove(XString action, XComponent src, XEvent evt) {
        // Do nothing
    }

    public void onDrag(XString action, XComponent src, XEvent evt) {
        // Do nothing
    }


    // DRAW ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected void draw(XGraphics g) {
        super.draw(g);
        if (table.fields == null)
            return;

        try {
            // Rows stack downward from 0, and cells run left to right using the header's recorded
            // widths.
            int w = 0, h = table.cellHeight();
            int x = 0, y = 0;

            for (int i = 0; i < table.fields.size(); i++) {
                x = 0;

                SnapshotTable.Field field = table.fields.get(i);
                for (int j = 0; j < table.columns.length; j++) {
                    SnapshotTable.Column column = table.columns[j];
                    w = column.width;

                    table.drawCell(g, column, field, i, x, y, w, h);
                    x += w;
                }

                y += h;
            }

            // Resizes to the painted height so the scroller follows row changes between font
            // updates.
            if (lastH != y) {
                lastH = y;
                setSize(-1, lastH);
            }

        } catch (Exception ignored) {
        }
    }

}
