/*
 * Rectangle annotation drawn as six horizontal levels between its two corners at fixed ratios,
 * each labelled with its percentage, with axis markers at the matching values. It uses group 6 and
 * type 11.
 */
package com.evveren.module.chart.annotation;

import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class Retracement extends AnnotationRect {
    private static final XFont FONT = XFont.plain(12);
    private static final double[] RATIOS = new double[] {1.0, 0.618, 0.5, 0.382, 0.236, 0.0};
    /**
     * Built once from RATIOS in the same order, so index i of each array matches.
     */
    private static final XString[] LABELS = new XString[] {XNumber.format(Retracement.RATIOS[0] * 100.0, ' ', 0, 1).append('%'), XNumber.format(Retracement.RATIOS[1] * 100.0, ' ', 0, 1).append('%'), XNumber.format(Retracement.RATIOS[2] * 100.0, ' ', 0, 1).append('%'), XNumber.format(Retracement.RATIOS[3] * 100.0, ' ', 0, 1).append('%'), XNumber.format(Retracement.RATIOS[4] * 100.0, ' ', 0, 1).append('%'), XNumber.format(Retracement.RATIOS[5] * 100.0, ' ', 0, 1).append('%')};

    public Retracement(Chart chart, double x1, double y1) {

        super(6, 11, chart, x1, y1);
    }

    @Override
    public void addToAxis(Axis axis) {

        double y1 = this.chart.getValueY(this.line.point1.value);
        double y2 = this.chart.getValueY(this.line.point2.value);

        for (int i = 0; i < Retracement.RATIOS.length; i++) {
            // Ratio 1.0 lands on point2's value and 0.0 on point1's; for values 100 and 200, ratio
            // 0.618 gives 161.8.
            axis.addSpecialY(y1 + (y2 - y1) * Retracement.RATIOS[i], this.line.point1.value + (this.line.point2.value - this.line.point1.value) * Retracement.RATIOS[i], this.getColor());
        }
    }

    @Override
    public void draw(XGraphics graphics) {

        this.draw(graphics, false, true);

        graphics.setFont(Retracement.FONT);

        for (int i = 0; i < Retracement.RATIOS.length; i++) {
            // Levels run from the (x, y) corner toward h, with each label 1 pixel right of x and
            // just above its line.
            double y = this.y + (this.h - this.y) * Retracement.RATIOS[i];
            graphics.drawLine(this.x, y, this.w, y);
            graphics.drawText(Retracement.LABELS[i], this.x + 1.0, y - 1.0);
        }
    }
}
