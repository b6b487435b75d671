/*
 * Draws one labelled row of values in columns, optionally with a color swatch, link coloring or a
 * summary rule.
 */
package com.evveren.module.holdings;

import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

class HoldingsInfoRow {

    public static final Integer TYPE_SUMMARY = 1;
    public static final Integer TYPE_LINK = 2;

    public XColor color = null;
    public Object type = null;
    public Object values[] = null;

    public HoldingsInfoRow(XColor color, Object type, Object... values) {
        this.color = color;
        this.type = type;
        this.values = values;
    }

    public void draw(XGraphics graph, XColor background, int x, int y, int width, int height) {

        if (values.length < 1)
            return;

        // A color passed as the type draws a legend swatch and shifts the columns right by one row
        // height.
        if (type instanceof XColor) {
            graph.setColor((XColor) type);
            graph.fillRect(x + 6, y + 4, height - 6, height - 6);

            x += height;
            width -= height;
        }

        for (int z = 0; z < values.length; z++) {

            // The first column gets 1.5 shares and the rest 1 each, n + 0.5 in all: three values
            // in 350 pixels give 150, 100 and 100.
            int value_width = (int) ((width / (0.5 + (double) values.length)) *
                    (z == 0 ? 1.5 : 1));

            graph.setColor(background);
            graph.fillRect(x, y, value_width, height);

            // type is compared by reference, so only the TYPE_LINK and TYPE_SUMMARY constants
            // themselves match.
            graph.setColor(type == TYPE_LINK && z > 0 ? XColor.COLOR_HYPERLINK : this.color);
            graph.drawTextAligned(values[z], x + 4, y, value_width - 4, height, 1, 2);

            x += value_width;
        }

        if (type == TYPE_SUMMARY) {
            graph.setColor(background.derive(0.1));
            graph.drawLine(x - width + 4, y + 1, x - 8, y + 1);
        }
    }
}
