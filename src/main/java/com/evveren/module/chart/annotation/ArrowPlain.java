/*
 * Rectangle annotation drawn as a filled arrow shape fitted into the rectangle and rotated by a
 * fixed angle, which also picks the type code given to the rectangle. It adds no axis markers and
 * shows its border only while selected.
 */
package com.evveren.module.chart.annotation;

import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;

public class ArrowPlain extends AnnotationRect {
    private double angle = 0.0;
    private double[][] arrow = new double[XGraphics.POLYGON_ARROW.length][2];

    public ArrowPlain(double angle, Chart chart, double x1, double y1) {

        // The angle picks the type: below 0 gives 15, below 90 gives 13, below 180 gives 16,
        // otherwise 14. For example, 45 gives 13 and 180 gives 14.
        super(7, (angle < 0.0) ? 15 : ((angle < 90.0) ? 13 : ((angle < 180.0) ? 16 : 14)), chart, x1, y1);
        this.angle = angle;
    }

    @Override
    public void addToAxis(Axis axis) {
    }

    @Override
    public void draw(XGraphics graphics) {

        this.draw(graphics, this.select != 0, true);

        // Half-extents of the box projected onto the rotated axes: at angle 0, xn = |x-w|/2 and yn
        // = |y-h|/2, so a 40 by 20 box gives 20 and 10.
        double xn = XMath.abs(((this.x - this.w) / 2.0) * XMath.cos(this.angle) + ((this.y - this.h) / 2.0) * XMath.sin(this.angle));
        double yn = XMath.abs(((this.x - this.w) / 2.0) * XMath.sin(this.angle) + ((this.y - this.h) / 2.0) * XMath.cos(this.angle));

        // Scales the shared polygon into this instance's buffer, reused on every frame.
        for (int i = 0; i < XGraphics.POLYGON_ARROW.length; i++) {
            this.arrow[i][0] = XGraphics.POLYGON_ARROW[i][0] * xn;
            this.arrow[i][1] = XGraphics.POLYGON_ARROW[i][1] * yn;
        }

        // The arrow is centred on the middle of the rectangle before rotating.
        graphics.translate((this.x + this.w) / 2.0, (this.y + this.h) / 2.0);
        graphics.rotate(this.angle);
        graphics.fillPolygon(this.arrow, 0, this.arrow.length);
        graphics.rotate(-this.angle);
        graphics.translate(-(this.x + this.w) / 2.0, -(this.y + this.h) / 2.0);
    }
}
