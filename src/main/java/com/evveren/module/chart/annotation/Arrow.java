/*
 * Line annotation that adds a filled triangular head at the (w, h) end of the inherited line,
 * turned to follow the line's direction; it uses group 5 and type 8.
 */
package com.evveren.module.chart.annotation;

import com.evveren.module.chart.graphics.Chart;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;

public class Arrow extends AnnotationLine {
    /**
     * Local triangle with its tip at (0, -1) and its base along y = 10.
     */
    private static final double[][] ARROW = new double[][] {{0.0, -1.0}, {-5.0, 10.0}, {6.0, 10.0}};

    public Arrow(Chart chart, double x1, double y1) {

        super(5, 8, chart, x1, y1);
    }

    @Override
    public void draw(XGraphics graphics) {

        this.draw(graphics, true, true);

        double angle = XMath.angle(this.x, this.y, this.w, this.h) + 90.0;

        graphics.translate(this.w, this.h);
        graphics.rotate(angle);
        graphics.fillPolygon(Arrow.ARROW, 0, Arrow.ARROW.length);
        // Undoes the rotation, then the translation, in reverse order so later drawing is not
        // shifted.
        graphics.rotate(-angle);
        graphics.translate(-this.w, -this.h);
    }
}
