package com.evveren.module.chart.annotation;

import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;

/**
 * Trend line with a second line drawn parallel to it at a vertical pixel offset. The offset is not
 * stored; draw() derives it from ratio, the factor between the parallel line's value at point 1
 * and point 1's own value. Dragging the parallel line changes ratio. addToAxis and getDistance
 * reuse the offset from the last draw, so they see a stale offset until draw() runs again.
 */
public class TrendParallel extends Trend {

    /**
     * The parallel line starts at 90% of point 1's value.
     */
    private double ratio = 0.9;
    private double offset = 0;

    public TrendParallel(Chart chart, double x, double y) {
        super(4, chart, x, y);
    }

    public void addToAxis(Axis axis) {
        super.addToAxis(axis);

        // Marks on the axis where the parallel line crosses each endpoint, labelled with that
        // point's value scaled by ratio.
        axis.addSpecialY(chart.getValueY(line.point1.value) + offset, line.point1.value * ratio, getColor());
        axis.addSpecialY(chart.getValueY(line.point2.value) + offset, line.point2.value * ratio, getColor());
    }

    public double getDistance(XEvent e) {
        // The nearer of the main line and the parallel line decides the hit distance.
        return XMath.min(super.getDistance(e),
            XMath.distanceToLine(e.x, e.y, false, x, y + offset, w, h + offset));
    }

    public void handleMove(XEvent e, Annotation active) {
        super.handleMove(e, active);
        // When the pointer is near the pair but more than 8 from the main line, it must be on the
        // parallel line, so the selection switches from 5 to 6.
        if (select == 5 && super.getDistance(e) > 8) {
            select = 6;
        }
    }

    public void handleDrag(XEvent e) {
        super.handleDrag(e);
        if (select == 6) {
            // Moves the pointer along the line's slope to point 1's x, so ratio compares against
            // point 1's value; a vertical line needs no shift.
            double y = e.y + (x != w ? ((x - e.x) * (h - this.y) / (w - x)) : 0);
            double value = chart.getYValue(chart.getPixelY((int)y));
            // A zero value at point 1 gives ratio 0.
            ratio = line.point1.value != 0 ? (value / line.point1.value) : 0;
        }
    }

    public void draw(XGraphics g) {
        super.draw(g);
        // Example: with ratio 0.9 and point 1 at 100, the offset is the pixel height of 90 minus
        // point 1's y, so the copy passes through 90 at point 1's x.
        offset = chart.getYPixel(chart.getValueY(line.point1.value * ratio)) - y;
        g.drawLine(x, y + offset, w, h + offset);
        if (select == 5 || select == 6) {
            g.fillOval(x - 4, y + offset - 4, 9, 9);
            g.fillOval(w - 4, h + offset - 4, 9, 9);
        }
    }
}
