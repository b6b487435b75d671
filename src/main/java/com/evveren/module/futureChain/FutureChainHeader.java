/*
 * Paints the column titles of the futures chain as a strip of fixed text cells. Its width
 * fractions CELL_WIDTH and MAIN_WIDTH are read by FutureChainBody, and both classes compute column
 * widths the same way from the width less 20 px, so the titles line up with the value columns.
 */
package com.evveren.module.futureChain;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;

/**
 * Chain module - header
 */
class FutureChainHeader extends XSpacer {
    public static double CELL_WIDTH = 0.052;
    public static double MAIN_WIDTH = 0.075;
    /**
     * Height of one title row; the component is two rows plus one pixel tall (61 px), and the
     * titles fill only the lower row.
     */
    private static int CELL_HEIGHT = 30;

    private FutureChainModule module = null;
    private FutureChainScheme scheme = null;

    /*--------------------------------------------------------------------------------------------------------------- construct
    */
    public FutureChainHeader(FutureChainModule module, FutureChainScheme scheme) {
        super(-2, (CELL_HEIGHT * 2) + 1);
        this.module = module;
        this.scheme = scheme;

        setFont(XFont.bold(11));
    }
     
    /*--------------------------------------------------------------------------------------------------------------- draw
    */
    @Override
    protected void draw(XGraphics gfx) {
        super.draw(gfx);
        // Keeps the bold font in step with the scheme font size.
        if (getFont().getSize() != scheme.moduleFontSize) {
            setFont(XFont.bold(scheme.moduleFontSize));
        }

        int MAIN_W = getWidth() - 20;
        int CELL_H = CELL_HEIGHT;
        int MAIN = (int)(MAIN_WIDTH * (double)MAIN_W);
        int CELL = (int)(CELL_WIDTH * (double)MAIN_W);
        int OX = 0;
        // Titles are drawn at y = CELL_H, in the second row. The widths mirror the body's columns,
        // including the ones scaled by 1.2, 1.35, 1.6 and 4.
        OX += drawHeader(gfx, "Symbol", false, OX, CELL_H, MAIN, CELL_H);
        OX += drawHeader(gfx, "Last Price", false, OX, CELL_H, CELL, CELL_H);
        OX += drawHeader(gfx, "Chg", false, OX, CELL_H, CELL, CELL_H);
        OX += drawHeader(gfx, "%Chg", false, OX, CELL_H, CELL, CELL_H);
        OX += drawHeader(gfx, "Bid", false, OX, CELL_H, CELL, CELL_H);
        OX += drawHeader(gfx, "Bid size", false, OX, CELL_H, CELL, CELL_H);
        OX += drawHeader(gfx, "Ask", false, OX, CELL_H, CELL, CELL_H);
        OX += drawHeader(gfx, "Ask size", false, OX, CELL_H, CELL, CELL_H);
        OX += drawHeader(gfx, "Settle", false, OX, CELL_H, (int)(CELL_WIDTH * (double)MAIN_W * 1.2), CELL_H);
        OX += drawHeader(gfx, "High", false, OX, CELL_H, CELL, CELL_H);
        OX += drawHeader(gfx, "Low", false, OX, CELL_H, CELL, CELL_H);
        OX += drawHeader(gfx, "Volume", false, OX, CELL_H, (int)(CELL_WIDTH * (double)MAIN_W * 1.2), CELL_H);
        OX += drawHeader(gfx, "Open Interest", false, OX, CELL_H, (int)(CELL_WIDTH * (double)MAIN_W * 1.35), CELL_H);
        OX += drawHeader(gfx, "Last Time", false, OX, CELL_H, (int)(CELL_WIDTH * (double)MAIN_W * 1.6), CELL_H);
        OX += drawHeader(gfx, "Description", false, OX, CELL_H, (int)(CELL_WIDTH * (double)MAIN_W * 4), CELL_H);
        gfx.setColor(scheme.background);
        // Fills a 256 px strip right of the last title with the background across both rows.
        gfx.fillRect(OX + 1, 0, 256, CELL_H * 2);
    }

    /**
     * Every call here passes first as false, so the header colour is used. Text is centred when
     * the cell is wider than it, else placed 2 px from the left. The baseline sits at oy + (cy +
     * size) / 2, so a 30 px row at y 30 with an 11 pt font puts it at 50.
     */
    private int drawHeader(XGraphics gfx, String string, boolean first, int ox, int oy, int cx, int cy) {
        gfx.setColor((first) ? scheme.strikeHeaderColor : scheme.headerColor);
        gfx.fillRect(ox, oy, cx, cy);

        if (string != null) {
            gfx.setColor(scheme.headerTextColor);
            int width = gfx.getFont().getWidth(string, gfx);
            gfx.drawText(string, (cx > width) ? ox + (((cx - width) / 2)) : ox + 2, oy + (cy + gfx.getFont().getSize()) / 2);
        }

        gfx.setColor(scheme.gridLineColor);
        gfx.drawRect(ox, oy, cx, cy);
        return cx;
    }
}
