/*
 * Draws a 140-pixel-high line chart of the module's spread rows: six labelled dotted grid lines
 * spanning min to max, then one segment per pair of neighboring rows for both "Settle" and "Last",
 * framed by two vertical axis lines. update() rereads min and max from module.data and must be
 * called after that data changes. axisW caches the widest price label; it is reset to -1 when the
 * font or range changes and measured again on the next draw.
 */
package com.evveren.module.spreads.future;

import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

final class Chart extends XSpacer {

    private static final int LINE_COUNT = 6;

    private double min, max;
    private int axisW;
    private final FutureSpreadsModule module;

    public Chart(FutureSpreadsModule module) {
        super(-2, 140);
        this.module = module;

        setFont(XFont.bold(10));
    }

    public void setFont(XFont font) {
        axisW = -1;                   // Force measuring axis on next draw;
        super.setFont(font);
    }

    public void update() {
        min = module.data.getDouble("min", 0);
        max = module.data.getDouble("max", 0);

        axisW = -1;                     // Force measuring axis on next draw;

        redraw();
    }

    protected void draw(XGraphics g) {
        super.draw(g);
        
        int w = this.getWidth();
        int h = this.getHeight();

        XJsonArray data = module.getSpreadRows();

        // getX divides by row count minus one and getY divides by max - min, so fewer than two
        // rows or an empty range shows "Loading..." instead.
        if (data.size() < 2 || min >= max) {
            g.setFont(XFont.bold(20));
            g.setColor(module.scheme.chartTextColor);
            g.drawTextAligned("Loading...", 0, 0, w, h, 2, 2);
            return;
        }
        
        int fh = g.getFont().getHeight();

        if (axisW < 0) {
            for (int i = 0; i < LINE_COUNT; i++) {
                XString s = getLabel(getPrice(i));
                int wl = g.getFont().getWidth(s, g);
                if (axisW < wl) {
                    axisW = wl;
                }
            }
        }

        g.setColor(module.scheme.chartTextColor);

        for (int i = 0; i < LINE_COUNT; i++) {
            double price = getPrice(i);
            int y = getY(price, h, fh);

            g.setColor(module.scheme.chartTextColor);
            // Each label sits just above its grid line, inside a column axisW + 4 pixels wide.
            g.drawTextAligned(getLabel(price), 2, y - fh - 2, axisW + 4, fh, 3, 1);

            g.setColor(module.scheme.chartGridColor);

            g.drawLineDotted(8, y, w - 8, y, 4);
        }        
        
        g.setStroke(2);
                        
        for (int i = 1, i_max = data.size(); i < i_max; i++) {
            int x1 = getX(i - 1, w), x2 = getX(i, w);
            
            XJsonObject p1 = data.get(i - 1);
            XJsonObject p2 = data.get(i);
            
            g.setColor(module.scheme.chartBaselineColor);
            g.drawLine(x1, getY(p1.getDouble("Settle", 0), h, fh), x2, getY(p2.getDouble("Settle", 0), h, fh));
            
            g.setColor(module.scheme.chartLineColor);
            g.drawLine(x1, getY(p1.getDouble("Last", 0), h, fh), x2, getY(p2.getDouble("Last", 0), h, fh));
        }
        
        g.setStroke(1);
        g.setColor(module.scheme.chartAxisColor);        
        g.drawLine(axisW + 8, 4, axisW + 8, h - 4);
        g.drawLine(w - 8, 4, w - 8, h - 4);
    }

    private double getPrice(int i) {
        // Splits the range into five equal steps: min 100 and max 200 give 100, 120, 140, 160, 180
        // and 200 for i from 0 to 5.
        return min + (max - min)*i/(LINE_COUNT - 1);
    }

    private XString getLabel(double price) {
        return XNumber.format(price, ',', 0, 2);
    }

    private int getX(int i, int w) {
        // Spreads rows evenly between axisW + 8 and w - 8. With w = 408, axisW = 40 and 3 rows,
        // this gives x = 48, 224 and 400.
        return axisW + 8 + (w - axisW - 16)*i/(module.getSpreadRows().size() - 1);
    }

    private int getY(double price, int h, int fh) {
        // Maps min to h - fh - 8 and max to 2*fh. With h = 140 and fh = 12, min lands at y = 120
        // and max at y = 24.
        return (int) (h - fh - 8 - (h - fh*3 - 8)*(price - min)/(max - min));        
    }

}
