package com.evveren.module.chart.annotation;

import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;

/**
 * Single-point line spanning the whole chart, horizontal or vertical as chosen at construction.
 * Only the horizontal form adds an axis mark and snaps the pointer to its value. Distance is
 * measured across the line on one axis only, so any spot along its length counts as a hit.
 */
public class TrendPlain extends AnnotationPoint {

    private boolean isHorizontal = false;

    public TrendPlain(boolean isHorizontal, Chart chart, double x, double y) {
        super(5,
            isHorizontal ? 5 : 6, chart, x, y);
        this.isHorizontal = isHorizontal;
    }

    public void addToAxis(Axis axis) {
        if (isHorizontal) super.addToAxis(axis);
    }

    public double snapEvent(XEvent e, double x, double y, long time, double v) {
        // A horizontal line snaps y toward its own value; a vertical one returns v unchanged.
        return isHorizontal ? Chart.updateSnapY(chart.getValueY(point.value), y, v) : v;
    }

    public double getDistance(XEvent e) {
        return isHorizontal ? XMath.abs(e.y - y) : XMath.abs(e.x - x);
    }

    public void draw(XGraphics g) {
        draw(g, true);

        if (isHorizontal) {
            g.drawLine(0, y, chart.getWidth(), y);
        } else {
            g.drawLine(x, 0, x, chart.getHeight());
        }
    }
}
