/*
 * Line annotation drawn as a fan of nine rays from the (x, y) end, each carried to the chart edge
 * by Ray.drawRay; the segment itself is not drawn. It uses group 6 and type 10.
 */
package com.evveren.module.chart.annotation;

import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.graphics.XGraphics;

public class GannFan extends AnnotationLine {

    public GannFan(Chart chart, double x1, double y1) {

        super(6, 10, chart, x1, y1);
    }

    @Override
    public void addToAxis(Axis axis) {

        // Only the fan's origin value goes to the axis.
        axis.addSpecialY(this.chart.getValueY(this.line.point1.value), this.line.point1.value, this.getColor());
    }

    @Override
    public void draw(XGraphics graphics) {

        this.draw(graphics, false, true);

        // Example with (x, y) = (0, 0) and (w, h) = (80, 40): the first four rays pass through
        // (10, 40), (20, 40), (26.7, 40) and (40, 40), the fifth through (80, 40), and the last
        // four through (80, 20), (80, 13.3), (80, 10) and (80, 5).
        Ray.drawRay(graphics, this.chart, this.x, this.y, this.x + (this.w - this.x) / 8.0, this.h);
        Ray.drawRay(graphics, this.chart, this.x, this.y, this.x + (this.w - this.x) / 4.0, this.h);
        Ray.drawRay(graphics, this.chart, this.x, this.y, this.x + (this.w - this.x) / 3.0, this.h);
        Ray.drawRay(graphics, this.chart, this.x, this.y, this.x + (this.w - this.x) / 2.0, this.h);
        Ray.drawRay(graphics, this.chart, this.x, this.y, this.w, this.h);
        Ray.drawRay(graphics, this.chart, this.x, this.y, this.w, this.y + (this.h - this.y) / 2.0);
        Ray.drawRay(graphics, this.chart, this.x, this.y, this.w, this.y + (this.h - this.y) / 3.0);
        Ray.drawRay(graphics, this.chart, this.x, this.y, this.w, this.y + (this.h - this.y) / 4.0);
        Ray.drawRay(graphics, this.chart, this.x, this.y, this.w, this.y + (this.h - this.y) / 8.0);
    }
}
