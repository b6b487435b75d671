/*
 * Draws forward price curves as line series on a grid, one series per range slot, with each slot's
 * visibility and colour set from outside through the public arrays. setData stores the series,
 * computes the price range over the visible series only and asks for a redraw. The draw pass
 * paints the background, labelled price grid lines, month ticks, axes, the visible series and a
 * title. getX and getY map indexes and prices into pixels right of the widest price label and
 * between the title band and the month labels.
 */
package com.evveren.module.currency.currencies;

import com.evveren.module.currency.CurrencyScheme;
import com.fendafen.collection.XArray;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class ForwardChart extends XSpacer {

    /**
     * Indexed by range slot, like the outer list given to setData; setData and the drawing loop
     * read visible[i] for each outer entry, so the outer list must be no longer than these arrays.
     */
    public boolean[] visible = new boolean[ForwardCurves.RANGES.length];
    public XColor[] colors = new XColor[ForwardCurves.RANGES.length];

    /**
     * Null draws as Loading..., while an empty list or a list with no visible series draws as No
     * Data.
     */
    private XArray<XArray<CurrencyTable.Field>> fields = null;
    private XString symbol = null;
    private double priceMin = 0;
    private double priceMax = 0;

    private CurrencyScheme scheme = null;

    public ForwardChart(CurrencyScheme scheme) {
        super(-2, -2);
        this.scheme = scheme;
    }

    public void setData(XString symbol, XArray<XArray<CurrencyTable.Field>> fields) {
        this.symbol = symbol;
        this.fields = fields;
        if(this.fields != null) {
            // Starting from Double.MAX_VALUE and 0 leaves priceMin above priceMax when no series
            // is visible, which drawUnsafe treats as No Data; a single distinct price gives min
            // equal to max and is treated the same way.
            priceMin = Double.MAX_VALUE;
            priceMax = 0;
            for (int i = 0; i < this.fields.size(); i++) {
                if (this.visible[i]) {
                    for (int j = 0; j < this.fields.get(i).size(); j++) {
                        var price = fields.get(i).get(j).price;
                        if (priceMin > price) priceMin = price;
                        if (priceMax < price) priceMax = price;
                    }
                }
            }
        }
        redraw();
    }

    @Override
    protected void draw(XGraphics g) {
        // Any exception from drawing is swallowed, leaving whatever was painted before it.
        try { drawUnsafe(g); } catch(Exception ignored) {}
    }

    private void drawUnsafe(XGraphics g) {
        super.draw(g);

        int xlen = getWidth();
        int ylen = getHeight();
        g.setColor(scheme.background);
        g.fillRect(0, 0, xlen, ylen);

        if(this.fields == null || this.fields.isEmpty() || this.priceMin >= this.priceMax) {
            g.setFont(XFont.bold(20));
            g.setColor(scheme.lineTextColor);
            g.drawTextAligned(this.fields == null ? "Loading..." : "No Data for " + symbol,
                    0, 0, xlen, ylen, 2, 2);
        } else {
            int yHeight = g.getFont().getHeight();
            int strWidth = 0;

            // One grid line per three text heights, at least three: a 300 pixel chart with 15
            // pixel text gets 300 / 15 / 3 = 6 lines.
            int lineCount = ylen / yHeight / 3;
            if(lineCount < 3) lineCount = 3;
            for(int i = 0; i < lineCount; i++) {
                double realPrice = getPrice(i, lineCount);
                int yPos = getY(realPrice, ylen, yHeight);
                XString str = getLabel(realPrice);
                int labelWidth = g.getFont().getWidth(str, g);
                g.setColor(scheme.background.derive(0.1, true));
                g.drawLineDotted(labelWidth + 4, yPos, xlen - 4, yPos, 2);
                g.setColor(scheme.headerTextColor);
                g.drawText(str, 2, yPos + yHeight / 2);
                // strWidth ends as the widest price label plus 2 and becomes the left margin for
                // the axis and every x position.
                if(strWidth < labelWidth + 2) strWidth = labelWidth + 2;
            }

            // strHeight holds the right edge of the last printed month label, starting at the
            // price label margin; a label whose left edge would not clear it is skipped and gets a
            // shorter, fainter tick, so month labels never overlap.
            int strHeight = strWidth;
            for(int i = 0; i < fields.get(0).size(); i++) {
                CurrencyTable.Field f = fields.get(0).get(i);
                int xPos = getX(i, xlen, strWidth);
                XString label = new XString("Month %d", i);
                int labelWidth = g.getFont().getWidth(label, g);
                boolean canPrint = (xPos - labelWidth / 2) > strHeight;
                g.setColor(scheme.background.derive(canPrint ? 0.2 : 0.1, true));
                g.drawLine(xPos, ylen - yHeight - (canPrint ? 12 : 10),
                        xPos, ylen - yHeight - (canPrint ? 4 : 6));
                if (canPrint) {
                    g.setColor(scheme.headerTextColor);
                    g.drawText(label, xPos - labelWidth / 2, ylen - 2);
                    strHeight = xPos + labelWidth / 2;
                }
            }

            g.setColor(scheme.background.derive(0.2, true));
            // The axes meet at y = ylen - yHeight - 8, where getY places priceMin.
            g.drawLine(strWidth + 4, yHeight * 2, strWidth + 4, ylen - yHeight - 8);
            g.drawLine(strWidth + 4, ylen - yHeight - 8, xlen, ylen - yHeight - 8);

            g.setStroke(2.0);
            for(int i = 0; i < this.fields.size(); i++) {
                if (this.visible[i]) {
                    g.setColor(this.colors[i]);
                    for(int j = 1; j < this.fields.get(i).size(); j++) {
                        CurrencyTable.Field lastField = this.fields.get(i).get(j - 1);
                        CurrencyTable.Field currField = this.fields.get(i).get(j);
                        g.drawLine(getX(j - 1, xlen, strWidth), getY(lastField.price, ylen, yHeight),
                                   getX(j,     xlen, strWidth), getY(currField.price, ylen, yHeight));
                    }
                }
            }
            g.setStroke(1.0);

            g.setFont(getFont().derive(4, 1));
            g.setColor(scheme.headerTextColor);
            g.drawTextAligned(symbol.append(" Forward Curve"),
                    0, 0, xlen, ylen, 2, 1);
        }
    }

    //==============================================================================================

    private double getPrice(int index, int count) {
        // Evenly spaced from priceMin at index 0 to priceMax at index count - 1; with min 60, max
        // 80 and 5 lines, index 1 gives 65. count is at least 3 here, so the division is never by
        // zero.
        return priceMin + (priceMax - priceMin) * index / (count - 1);
    }

    private XString getLabel(double price) {
        return XNumber.format(price, ',', 0, 0);
    }

    private int getX(int index, int width, int strWidth) {
        // All series share the x spacing of the first series. For example, strWidth 40, width 500
        // and 13 points put index 0 at 44 and index 12 at 500. A single point sits at the left edge.
        return strWidth + 4 + (width - strWidth - 4) * index / Math.max(1, fields.get(0).size() - 1);
    }

    private int getY(double price, int height, int yHeight) {
        // priceMin maps to height - yHeight - 8 and priceMax to 2 * yHeight + 8; with height 300
        // and yHeight 15 these are 277 and 38.
        return (int) (height - yHeight - 8 -
               (double)(height - yHeight * 3 - 16) * (price - priceMin) / (priceMax - priceMin));
    }

}
