/*
 * A button that is colored by its type and draws a small icon near its right edge. Trailing spaces
 * in the label reserve room for the icon. setStyle picks the background from the type and the text
 * color from the style, and draw paints the button before the icon, in coordinates shifted 18
 * pixels from the right edge and centered vertically.
 */
package com.evveren.module.tearsheet;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class TearsheetButton extends XButton
{
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FINANCIAL = 1;
    public static final int TYPE_RESEARCH = 2;
    public static final int TYPE_HEAT_MAP = 3;

    /**
     * The two arrow polygons are built once in the static block from POLYGON_ARROW. The down arrow
     * is scaled 4 by 5, flipped vertically and offset by (3, 3); the up arrow uses offset (7, -3).
     */
    private static final double[][] ARROW_DOWN = new double[XGraphics.POLYGON_ARROW.length][2];
    private static final double[][] ARROW_UP = new double[XGraphics.POLYGON_ARROW.length][2];

    private int type = TYPE_NONE;

    static
    {
        for (int i = 0; i < XGraphics.POLYGON_ARROW.length; i++)
        {
            ARROW_DOWN[i][0] = XGraphics.POLYGON_ARROW[i][0] * 4 + 3;
            ARROW_DOWN[i][1] = -XGraphics.POLYGON_ARROW[i][1] * 5 + 3;

            ARROW_UP[i][0] = XGraphics.POLYGON_ARROW[i][0] * 4 + 7;
            ARROW_UP[i][1] = XGraphics.POLYGON_ARROW[i][1] * 5 - 3;
        }
    }

    public TearsheetButton(Object text, int type, Object name, XActionListener listener)
    {
        super(new XString(" %s      ", text), name, listener);
        this.type = type;
    }

    @Override
    public void setStyle(int bitmask, XColor color)
    {
        // Style 1 gets white text; every other style gets black.
        setForeground(getStyle(bitmask, color) == 1 ? XColor.COLOR_WHITE : XColor.COLOR_BLACK);
        setBackground(type == TYPE_FINANCIAL ? XColor.COLOR_ORANGE : ((type == TYPE_RESEARCH) ? XColor.COLOR_HYPERLINK : ((type == TYPE_HEAT_MAP) ? XColor.COLOR_GREEN : XColor.COLOR_GRAY)));
    }

    @Override
    protected void draw(XGraphics graphics)
    {
        super.draw(graphics);
        int w = getWidth(), h = getHeight();
        graphics.setColor(getForeground().border());
        // Icons are drawn around this origin, e.g. at (82, 10) for a 100×20 button. The reverse
        // translate at the end must undo it for later drawing.
        graphics.translate(w - 18, h / 2);

        switch (type)
        {
        case TYPE_FINANCIAL:
            // Three bars of rising height.
            graphics.fillRect(0, 0, 2, 4);
            graphics.fillRect(4, -2, 2, 6);
            graphics.fillRect(8, -4, 2, 8);
            break;

        case TYPE_RESEARCH:
            graphics.fillPolygon(ARROW_DOWN, 0, ARROW_DOWN.length);
            graphics.fillPolygon(ARROW_UP, 0, ARROW_UP.length);
            break;

        case TYPE_HEAT_MAP:
            graphics.fillRect(0, -4, 4, 8);
            graphics.fillRect(5, -4, 5, 3);
            graphics.fillRect(5, 0, 2, 4);
            graphics.fillRect(8, 0, 2, 4);
            break;
        }

        graphics.translate(18 - w, -h / 2);
    }
}
