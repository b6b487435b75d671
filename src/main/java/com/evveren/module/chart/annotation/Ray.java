/*
 * Line annotation drawn as a half-line from (x, y) through (w, h) to the chart edge; the static
 * drawRay also draws GannFan's rays. It uses group 5 and type 3.
 */
package com.evveren.module.chart.annotation;

import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XGraphics;

public class Ray extends AnnotationLine {

    public static void drawRay(XGraphics graphics, Chart chart, double x1, double y1, double x2, double y2) {

        // Goes to the right edge when heading right and to the left edge when heading left,
        // following the slope; a vertical ray goes to the bottom or top, and identical points give
        // a zero-length line. Example: (10, 10) through (20, 15) on a 100-wide chart ends at (100,
        // 55).
        double x = (x1 < x2) ? chart.getWidth() : ((x1 > x2) ? 0.0 : x1);
        double y = (x == x1) ? ((y1 < y2) ? chart.getHeight() : ((y1 > y2) ? 0.0 : y1)) : (y1 + (x - x1) * (y2 - y1) / (x2 - x1));

        graphics.drawLine(x1, y1, x, y);
    }

    public Ray(Chart chart, double x1, double y1) {

        super(5, 3, chart, x1, y1);
    }

    @Override
    public void addToAxis(Axis axis) {

        axis.addSpecialY(this.chart.getValueY(this.line.point1.value), this.line.point1.value, this.getColor());
    }

    @Override
    public double snapEvent(XEvent event, double eventDeltaY, double deltaY, long time, double y) {

        // Snaps only at the start point's time.
        return (this.line.point1.time == time) ? Chart.updateSnapY(this.chart.getValueY(this.line.point1.value), deltaY, y) : y;
    }

    @Override
    public void draw(XGraphics graphics) {

        this.draw(graphics, false, true);

        // The segment body is not drawn; the ray replaces it.
        Ray.drawRay(graphics, this.chart, this.x, this.y, this.w, this.h);
    }
}
