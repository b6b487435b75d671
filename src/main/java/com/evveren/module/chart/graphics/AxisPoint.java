/*
 * Draws one tick value of a chart axis: tick marks, labels, grid lines, shaded bands and
 * highlighted markers, all placed from the owning axis's chart pixel mapping and scheme borders.
 * Horizontal-axis drawing uses axisX() as the y pixel of the axis line, and vertical-axis drawing
 * uses axisY() as the x pixel of the price axis. Subclasses change only the label by overriding
 * string(). compare lets points be ordered by value.
 */
package com.evveren.module.chart.graphics;

import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class AxisPoint extends XObject
{
    /**
     * Half-length in pixels of a tick mark on each side of the axis line.
     */
    private static final int STROCK_SIZE = 2;

    public double value = 0.0;
    /**
     * Optional override colour for the highlighted markers; when null, the colour passed to
     * drawXSpecial or drawYSpecial is used.
     */
    public XColor color = null;
    
    protected Axis axis = null;
    
    public AxisPoint (Axis axis, double value)
    {
        this.axis = axis;
        this.value = value;
    }
    
    public void drawXShort (XGraphics g)
    {
        XString string = string();
        int width = g.getFont().getWidth (string, g);
        int height = g.getFont().getHeight();
        int x = axis.chart.getXPixel (value), y = axis.chart.axisX() + STROCK_SIZE + height + 4;
            
        // The label is centred on the tick and clamped into the plot width; for example x=100 and
        // width=40 give 80, raised to BORDER_LEFT if that is larger.
        int tx = fit (x - width / 2, axis.scheme.BORDER_LEFT, axis.chart.axisY() - width);

        g.setColor (axis.scheme.axisLineColor);
        g.drawLine (x, axis.chart.axisX() - STROCK_SIZE, 
                x, axis.chart.axisX() + STROCK_SIZE);

        g.setColor (axis.scheme.axisTextColor);
        g.drawText (string, tx, y);
    }
    
    public void drawXLong (XGraphics g, AxisPoint next, int i, boolean alter)
    {
        XString string = string();
        int width = g.getFont().getWidth (string, g);
        int height = g.getFont().getHeight();
        int x = axis.chart.getXPixel (value), y = axis.chart.axisX() + STROCK_SIZE + height + 6;
        
        if (x < axis.scheme.BORDER_LEFT)
            x = axis.scheme.BORDER_LEFT;
        
        // The band runs to the next point's pixel, or to the price axis for the last point, so
        // consecutive calls tile the axis strip.
        int size = next != null ? axis.chart.getXPixel (next.value) - x : axis.chart.axisY() - x;
        
        // Parsed as (i % 2 == 0) == alter: with alter true, even bands are shaded and odd ones are
        // not, so flipping alter shifts the striping by one band.
        if (i % 2 == 0 == alter)
        {
            g.setAlpha (0.15);
            g.setGradient (null, axis.scheme.background.border(), 0, axis.chart.axisX(), 0, axis.chart.getHeight());
            g.fillRect (x, axis.chart.axisX(), size, axis.scheme.BORDER_BOTTOM);
            g.setAlpha (1);
        }
        
        // The label is skipped when the band is narrower than the text, so crowded bands stay
        // unlabelled.
        if (size < width)
            return;

        g.setColor (axis.scheme.axisTextColor.move (axis.scheme.background, 0.5));
        g.drawText (string, x + (size - width) / 2, y + g.getFont().getHeight());
    }

    public void drawXLine (XGraphics g)
    {
        int x = axis.chart.getXPixel (value);

        // Grid lines outside the plot borders are skipped rather than clipped.
        if (x < axis.scheme.BORDER_LEFT || x > axis.chart.getWidth() - axis.scheme.BORDER_RIGHT - 1)
            return;

        g.drawLine (x, axis.scheme.BORDER_TOP, x, axis.chart.axisX());
    }

    public void drawY (XGraphics g)
    {
        int height = g.getFont().getHeight();
        int y = axis.chart.getYPixel (value);

        // A larger y pixel than the axis line means the value lies below the plot, so nothing is
        // drawn.
        if (y > axis.chart.axisX())
            return;

        int x = axis.chart.axisY() + 4 + 4;
        int ty = y + height / 2 - 1;

        g.setColor (axis.scheme.axisLineColor);
        g.drawLine (axis.chart.axisY() - STROCK_SIZE, y, axis.chart.axisY() + STROCK_SIZE, y);

        g.setColor (axis.scheme.axisTextColor);
        g.drawText (toString(), x, ty - 2);
    }

    public void drawYLine (XGraphics g)
    {
        int y = axis.chart.getYPixel (value);

        if (y < axis.scheme.BORDER_TOP || y > axis.chart.getHeight() - axis.scheme.BORDER_BOTTOM - 1)
            return;

        g.drawLine (axis.scheme.BORDER_LEFT, y, axis.chart.axisY(), y);
    }

    public void drawXSpecial (XGraphics g, XColor color, boolean box, boolean line)
    {
        drawXSpecial (axis, g, string(), axis.chart.getXPixel (value), this.color != null ? this.color : color, box, line);
    }
    
    /**
     * Draws a highlight on the time axis at pixel x: a vertical line from the top border to just
     * below the axis, and/or a filled rounded box holding the text in the background colour. The
     * label position is clamped the same way as in drawXShort.
     */
    public static void drawXSpecial (Axis axis, XGraphics g, Object text, int x, XColor color, boolean box, boolean line)
    {
        if (!box && !line)
            return;
        
        g.setColor (color);
        
        int width = g.getFont().getWidth (text, g);
        int height = g.getFont().getHeight();
        int y = axis.chart.axisX() + STROCK_SIZE + height + 4;
            
        int tx = fit (x - width / 2, axis.scheme.BORDER_LEFT, axis.chart.axisY() - width);

        if (line)
            g.drawLine (x, axis.scheme.BORDER_TOP, x, axis.chart.axisX() + STROCK_SIZE + 4);
        
        if (box)
        {
            g.setAlpha (0.85);
            g.fillRoundRect (tx - 2, y - height + 1, width + 4, height + 2, 5, 5);
            g.setAlpha (1);
            g.setColor (axis.scheme.background);
            g.drawText (text, tx, y);
        }
    }

    public void drawYSpecial (XGraphics g, XColor color, boolean box, boolean line)
    {
        drawYSpecial (axis, g, string(), axis.chart.getYPixel (value), this.color != null ? this.color : color, box, line);
    }

    /**
     * Draws a highlight on the price axis at pixel y: a horizontal line across the plot and/or a
     * rounded box filling the right margin, with the text in the background colour.
     */
    public static void drawYSpecial (Axis axis, XGraphics g, Object text, int y, XColor color, boolean box, boolean line)
    {
        if (y > axis.chart.axisX())
            return;

        g.setColor (color);
        
        int height = g.getFont().getHeight();
        int x = axis.chart.axisY() + 4 + 4;
        
        int ty = y + height / 2 - 1;
        
        if (line)
            g.drawLine (axis.scheme.BORDER_LEFT, y, axis.chart.axisY(), y);

        if (box)
        {
            g.setAlpha (0.85);
            g.fillRoundRect (axis.chart.axisY() + 1, y - height / 2 - 1, axis.scheme.BORDER_RIGHT - 2, height + 2, 5, 5);
            g.setAlpha (1);
            g.setColor (axis.scheme.background);
            g.drawText (text, x, ty);
        }
    }
    
    /**
     * Clamps value into [min, max]; min is tested first, so it wins when min > max.
     */
    private static int fit (int value, int min, int max)
    {
        return value < min ? min : value > max ? max : value;
    }

    //================
    // XObject Methods
    //================
    
    @Override
    public XString string()
    {
        return XNumber.format (value, ',', 0, 6);
    }
    
    @Override
    public int compare (Object object)
    {
        AxisPoint p = (AxisPoint)object;
        // Orders points by ascending value; the cast throws ClassCastException for any other type.
        return value > p.value ? 1 : value < p.value ? -1 : 0;
    }
}
