/*
 * Paints one info box: a background fill, then an optional square pie on the left and the rows
 * stacked to its right, each one font line plus 4 pixels high, and finally the border and title
 * bar on top.
 */
package com.evveren.module.holdings;

import com.evveren.module.holdings.chart.HoldingsPie;
import com.fendafen.collection.XArray;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class HoldingsInfoBox {

    public XString title = null;
    public double weight = 1.0;
    public HoldingsPie pie = null;
    public XArray<HoldingsInfoRow> rows = new XArray<>();

    public HoldingsInfoBox(Object title, double weight, HoldingsPie pie) {
        this.title = XString.get(title);
        this.weight = weight;
        this.pie = pie;
    }

    public void draw(XGraphics graph, HoldingsScheme scheme,
                     int x, int y, int width, int height) {

        int save_x = x;
        int save_y = y;
        int save_width = width;
        int save_height = height;

        // The title bar is the font height plus 8, e.g. 22 for a 14-pixel font; content starts 2
        // pixels below it.
        int title_height = graph.getFont().getHeight() + 8;

        graph.setColor(scheme.background);
        graph.fillRect(save_x, save_y, save_width, save_height);

        x += 2;  //rect left
        y += (2 + title_height); //rect top

        width -= 4;
        height -= (4 + title_height);

        if (pie != null) {
            // The pie is a square sized by the smaller of the remaining width and height, and the
            // rows take whatever width is left.
            int wh = height < width ? height : width;
            pie.draw(graph, scheme, x, y, wh, wh);
            x += wh;
            width -= wh;
        }

        if (rows != null) {

            int row_height = graph.getFont().getHeight() + 4;

            x += 4; //rect left
            y += 2; //rect top
            width -= 8;
            height -= 4;

            for (int z = 0; z < rows.size(); z++) {
                HoldingsInfoRow row = rows.get(z);
                row.draw(graph, scheme.background, x, y, width, row_height);
                y += row_height;
            }

        }

        graph.setColor(scheme.background);
        // Repaints a 16-pixel strip centred on the right edge to hide row text that ran past it;
        // border and title follow so they stay on top.
        graph.fillRect(save_x + save_width - 8, save_y, 16.0, save_height);

        graph.setColor(scheme.headerColor);
        graph.drawRect(save_x, save_y, save_width - 1, save_height - 1);
        graph.fillRect(save_x, save_y, save_width, title_height);

        graph.setColor(scheme.headerTextColor);
        graph.drawTextAligned(title, save_x + 10, save_y, save_width - 10, title_height - 2,
                1, 2);
    }
}
