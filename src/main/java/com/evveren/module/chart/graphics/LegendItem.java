/*
 * One row of a Legend: coloured text plus, for remove-type items, a small cross button at the
 * row's right edge. Legend.add must have set the legend reference before draw runs, because draw
 * reads the scheme colours through it.
 */
package com.evveren.module.chart.graphics;

import com.evveren.module.chart.indicator.Indicator;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class LegendItem extends XObject
{
    public XString text = null;
    public XColor color = null;
    public int type = Legend.LEGEND_SIMPLE;
    public Indicator indicator = null;
    
    protected Legend legend = null;
    
    public LegendItem (Object text, XColor color, int type)
    {
        this (text, color, type, null);
    }

    public LegendItem (Object text, XColor color, int type, Indicator indicator)
    {
        this.text = XString.get (text);
        this.color = color;
        this.type = type;
        this.indicator = indicator;
    }

    public int getWidth (XGraphics g, XFont font)
    {
        // Remove-type items reserve room for a square button as wide as the font height, plus 4
        // pixels of gap.
        return font.getWidth (text, g) + (type == Legend.LEGEND_REMOVE ? font.getHeight() + 4 : 0);
    }
    
    public void draw (XGraphics g, double x, double y, double w, double h)
    {
        int height = g.getFont().getHeight();

        // Without its own colour, the text uses a colour derived from the scheme background.
        g.setColor (color != null ? color : legend.scheme.background.derive (0.5, true));
        g.drawText (text, x, y + height);

        if (type == Legend.LEGEND_REMOVE)
        {
            g.setAlpha (0.8);
            g.setColor (legend.scheme.background.derive (0.4, true));
            // The button is a square as tall as the font, set against the right edge x + w, with a
            // cross drawn as two diagonals inset by 2 pixels.
            g.fillRect (x + w - height, y + 2, height, height);
            g.setAlpha (0.2);
            g.setColor (legend.scheme.background.border());
            g.drawRect (x + w - height, y + 2, height, height);
            g.drawLine (x + w - height + 2, y + 4, x + w - 2, y + height);
            g.drawLine (x + w - height + 2, y + height, x + w - 2, y + 4);
            g.setAlpha (1);
        }
    }
}
