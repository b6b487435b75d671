/*
 * Paints the six column titles of the spreads table. Each draw sizes the header to the module
 * width and one row height and uses the same column-width arithmetic as TableBody, so titles line
 * up with the cells below.
 */
package com.evveren.module.spreads.future;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XGraphics;

class TableHeader extends XSpacer
{
	private static final int COLUMN_COUNT = 6;
    private FutureSpreadsModule module;

    TableHeader (FutureSpreadsModule module)
    {
        super(20, 20);
        this.module = module;
    }

    @Override
    protected void draw (XGraphics g)
    {
        int rowHeight = getFont ().getHeight () + 8;
        setSize(module.getWidth(), rowHeight);
        int x = 0;
        // Uniform base width with the same per-column offsets as TableBody, so a module width of
        // 610 gives headers 110, 145, 90, 70, 70 and 115 wide.
        int columnWidth = (module.getWidth() - 10) / COLUMN_COUNT;
        x += drawHeader (g, "Formula", x, 0, columnWidth + 10, rowHeight);
        x += drawHeader (g, "Desc", x, 0, columnWidth + 45, rowHeight);
        x += drawHeader (g, "%Chg", x, 0, columnWidth - 10, rowHeight);
        x += drawHeader (g, "Last", x, 0, columnWidth - 30, rowHeight);
        x += drawHeader (g, "Settle", x, 0, columnWidth - 30, rowHeight);
        x += drawHeader (g, "Last Update", x, 0, columnWidth + 15, rowHeight);
    }
    
    /**
     * Centres the label horizontally when it fits the cell and left-aligns it otherwise; the text
     * y is the cell's middle plus half the font size, so h = 20 and size 12 give y + 16.
     */
    private int drawHeader (XGraphics g, Object label, int x, int y, int width, int h)
    {
    	g.setColor (module.scheme.headerColor);
        g.fillRect (x, y, width, h);
        g.setColor (module.scheme.headerTextColor);
        int w = g.getFont ().getWidth (label, g);
        g.drawText (label, width > w ? x + (width - w) / 2 : x, y + (h + g.getFont ().getSize ()) / 2);

        g.setColor (module.scheme.background);
        g.drawRect (x, y, width, h);
        return width;
    }

}
