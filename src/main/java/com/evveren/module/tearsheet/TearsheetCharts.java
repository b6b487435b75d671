/*
 * Draws a strip of three pie charts with legends for country, sector and holdings weights. update
 * stores the data and resizes the strip: zero height when all three lists are empty, otherwise
 * twelve rows. setFont also resizes, and both ask the module to lay out again. draw splits the
 * width 30/35/35 percent. Each label's color is chosen at random once and cached, so a label keeps
 * its color across redraws.
 */
package com.evveren.module.tearsheet;

import com.evveren.connection.Fundamentals;
import com.evveren.connection.Quote;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XPair;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class TearsheetCharts extends XSpacer
{
    private Quote quote = null;
    private Fundamentals fundamentals = null;
    private TearsheetModule module = null;
    private TearsheetScheme scheme = null;
    private XHash<XString, XColor> colors = new XHash<XString, XColor>();

    public TearsheetCharts(TearsheetModule module, TearsheetScheme scheme)
    {
        super(-2, 0);
        this.module = module;
        this.scheme = scheme;
    }

    @Override
    public void setFont(XFont font)
    {
        super.setFont(font);
        updateSize();
    }

    public void update(Quote quote, Fundamentals fundamentals)
    {
        this.quote = quote;
        this.fundamentals = fundamentals;
        updateSize();
    }

    private void updateSize()
    {
        // With a font height of 12 this gives (12 + 4) × 12 + 4 = 196 pixels.
        int height = (fundamentals == null) || (fundamentals.locations.isEmpty() && fundamentals.sectors.isEmpty() && fundamentals.holdings.isEmpty()) ? 0 : (getFont().getHeight() + 4) * 12 + 4;
        setSize(-2, height);
        if (module != null) module.layout();
    }

    @Override
    protected void draw(XGraphics graphics)
    {
        super.draw(graphics);
        if (fundamentals == null) return;
        int width = getWidth(), height = getHeight();

        drawChart(graphics, (int)(width * 0.0), 0, (int)(width * 0.30), height, "Countries", fundamentals.locations);
        drawChart(graphics, (int)(width * 0.3), 0, (int)(width * 0.35), height, "Sectors", fundamentals.sectors);
        drawChart(graphics, (int)(width * 0.65), 0, (int)(width * 0.35), height, "Holdings", fundamentals.holdings);
    }

    private void drawChart(XGraphics graphics, int x, int y, int width, int height, Object title, XArray<XPair<XString, Double>> values)
    {
        graphics.setColor(scheme.background); graphics.fillRect(x, y, width, height);
        // Four pixels of left padding and 20 reserved on the right; that strip is cleared at the
        // end, cutting off overflowing legend text.
        if (values.isEmpty()) return; x += 4; width -= 20;
        int size = height * 2 / 5, line = graphics.getFont().getHeight() + 4;
        // size is the pie radius, line is the row height, and came is the legend's x: 1.75 radii
        // in for fewer than four entries, otherwise the pie's right edge.
        int came = (values.size() < 4) ? (x + (size * 7 / 4)) : x + (size * 2);
        double start = 0;

        graphics.setColor(scheme.infoTitleColor); graphics.drawTextAligned(title, x, y, size * 2, line * 3 / 2, 2, 2);

        // Entries are walked from last to first. Each arc fills from start to the end of the
        // circle, so later arcs paint over part of the earlier ones. With weights 0.5, 0.3, 0.2
        // the circle is first filled whole, then from 72°, then from 180°.
        for (int i = values.size() - 1; i >= 0; i--)
        {
            XPair<XString, Double> pair = values.get(i);
            double extent = 360.0 * (Double) pair.value;
            // Legend rows are counted from the last entry, which sits two rows below the top.
            int reach = y + line * (values.size() - i + 1);
            graphics.setColor(getColor(pair.key).move(scheme.infoValueColor.border(), 0.4)); graphics.fillArc(x, y + line * 2, size * 2, size * 2, start, 360 - start);

            // A legend row is drawn only if it fits both horizontally and vertically.
            if ((came < x + width - line * 2) && (reach < y + height + line))
            {
                XString label = (values.size() <= 1) ? new XString("100%") : XNumber.format(((Double) pair.value).doubleValue() * 100, ',', 1, 1).append('%');
                int wide = graphics.getFont().getWidth(label, graphics);

                // The swatch reuses the slice color still set from the fillArc.
                graphics.fillOval(came + 4, reach - line + 8, line - 8, line - 8);
                graphics.setColor(scheme.infoTextColor); graphics.drawText(pair.key, came + line, reach);

                graphics.setColor(scheme.background); graphics.fillRect(x + width - wide, reach - line + 4, wide, line - 4);
                graphics.setColor(scheme.infoValueColor); graphics.drawText(label, x + width - wide, reach);
            }

            start += extent;
        }

        // A second pass labels every slice over 6% at 0.8 of the radius along its middle angle; it
        // is skipped for a single entry, whose legend already reads 100%.
        if (values.size() > 1)
        {
            start = 0;
            graphics.setColor(scheme.infoValueColor);

            for (int i = values.size() - 1; i >= 0; i--)
            {
                XPair<XString, Double> pair = values.get(i);
                double extent = 360.0 * (Double) pair.value;

                if ((Double) pair.value > 0.06)
                {
                    XString label = XNumber.format(((Double) pair.value).doubleValue() * 100, ',', 0, 1).append('%');
                    int wide = graphics.getFont().getWidth(label, graphics);
                    graphics.drawText(label, x + size + size * 0.8 * XMath.cos(start + extent / 2.0) - wide / 2, y + line * 2 + size - size * 0.8 * XMath.sin(start + extent / 2.0) + line / 2);
                }

                start += extent;
            }
        }

        graphics.setColor(scheme.background); graphics.fillRect(x + width, y, 20, height);
    }

    /**
     * The first lookup picks a random color and stores it under the label's name.
     */
    private XColor getColor(XString name)
    {
        XColor color = this.colors.get(name);
        if (color != null) return color;
        color = XColor.random(false);
        this.colors.set(name, color);
        return color;
    }
}
