/*
 * Paints the key/value pairs of a DataList's viewData as a two-column table, one row per pair, and
 * highlights the row under the pointer. draw first sizes the component to rows times row height
 * and repaints, and only the next pass draws cells. onMove and onExit set activeRow, which
 * drawCell reads.
 */
package com.evveren.module.portfolioAnalytics.analysis;

import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class TableBody extends XSpacer implements XMotionListener 
{
    /**
     * Pixels added to the font height to get a row height; a font height of 14 gives 23-pixel
     * rows, both in draw and in onMove.
     */
    private final static int OFFSET = 9;

    private PortfolioAnalyticsModule module = null;
    private DataList rows = null;
    
    private int lastW = 0;
    private int lastH = 0;
    private int activeRow = -1;

    // constructor
    TableBody(PortfolioAnalyticsModule module, DataList rows) 
    {
        super(1,1);
        this.module = module;
        this.rows = rows;
        addMotionListener(this);
    }

    @Override
    protected void draw(XGraphics gr) 
    {
        if (rows.viewData == null || rows.viewData.size() < 1)
            return;

        int CELL_H = getFont().getHeight() + OFFSET;
        int CELL_H2 = CELL_H;

        // resize first if the size changed
        if (lastW != getWidth() || lastH != CELL_H * rows.viewData.size()) 
        {
            // A size change paints nothing this pass: the new size triggers another draw, e.g. 5
            // rows of 23 pixels ask for a height of 115.
            lastW = getWidth();
            lastH = CELL_H * rows.viewData.size();
            setSize(lastW, lastH);
            redraw();
            return;
        }
        super.draw(gr);

        String key;
        String value;
        int vk = 0;
        int vh = 0;
        int x = 0;
        // Starting at -1 puts each row's separator line, drawn at y + 1, on the row's top edge.
        int y = -1;
        // Each cell is half the width minus 10, so at width 300 the key cell spans 0 to 140 and
        // the value cell 140 to 280.
        int w = (getWidth() / 2) - 10;
        int h = CELL_H2;
        XColor color = XColor.COLOR_LIGHT;

        // draw rows
        for (int i = 0; i < rows.viewData.size(); i++) 
        {
            key = rows.viewData.get(i).getKey();
            value = rows.viewData.get(i).getValue();
            x = 0;
            vk = drawCell(gr, key, color, i, x, y, w, h);
            x += vk;
            // A null value leaves only the key cell in that row.
            if (value != null) 
            {
                vh = drawCell(gr, value, color, i, x, y, w, h);
                x += vh;
            }
            y += h;
        }
    }

    /**
     * Fills from y + 2, in the hyperlink colour for the hovered row, centres the text vertically
     * by font size and draws a separator along the top; it returns the width so the caller can
     * place the next cell.
     */
    private int drawCell(XGraphics gr, Object text, XColor color, int i, int x, int y, int w, int h) 
    {
        gr.setColor((i == activeRow) ? XColor.COLOR_HYPERLINK : module.scheme.background);
        gr.fillRect(x, y + 2, w, h);
        gr.setColor(color);
        gr.drawText(text, x + 4, y + (h + getFont().getSize()) / 2);
        gr.setColor(module.scheme.headerColor);
        gr.drawLine(x, y + 1, x + w, y + 1);
        return w;
    }

    @Override
    public void onMove(XString id, XComponent comp, XEvent ev) 
    {
        int CELL_H = getFont().getHeight() + OFFSET;
        int CELL_W = getWidth() - 10;
        // Integer division maps the pointer to a row, e.g. y 50 over 23-pixel rows is row 2; every
        // move repaints, even when the row is unchanged.
        int row = ev.y / CELL_H;
        setCursor(0);
        activeRow = row;
        redraw();
    }

    @Override
    public void onEnter(XString id, XComponent comp, XEvent ev) 
    {
    }

    @Override
    public void onExit(XString id, XComponent comp, XEvent ev) 
    {
        // -1 matches no row, so leaving clears the highlight.
        activeRow = -1;
        redraw();
    }

    @Override
    public void onRelease(XString id, XComponent comp, XEvent ev) 
    {
    }

    @Override
    public void onPress(XString id, XComponent comp, XEvent ev) 
    {
    }

    @Override
    public void onDrag(XString id, XComponent comp, XEvent ev) 
    {
    }
}
