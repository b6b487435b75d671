/*
 * Computes a parabolic stop-and-reverse series with one point per stock bar, drawn as dots. The
 * constructor turns both percentage parameters into fractions, and getFullName turns them back
 * into percentages. Calculate walks the bars once and tracks several values: the trend direction
 * and its age, the running extremes of the current trend, an acceleration that grows with each new
 * extreme up to the maximum, and the previous bar's extreme point, toward which the SAR steps.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.collection.XArray;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class ParabolicSAR extends Indicator {

    public static final IndicatorInfo PSAR_INFO = new IndicatorInfo("PSAR", "Parabolic SAR", 1, 1, null, true, true, false, true, false, true, "Maximum %", "20", "Increase %", "2", null, null);
    private double maximum = 0;
    private double increase = 0;

    public ParabolicSAR(ChartHandler handler, ChartScheme scheme, double maximum, double increase) {
        super(handler, scheme, PSAR_INFO);
        // Stored as fractions, so the defaults 20 and 2 become 0.2 and 0.02.
        this.maximum = maximum / 100;
        this.increase = increase / 100;
    }

    @Override
    public XString getFullName() {
        return info.name.append(" (", maximum * 100, ',', increase * 100, ')');
    }

    @Override
    protected void calculate(XArray<IndicatorPoint> main) {
        double sar = 0;
        double ep = 0;
        double af = 0;
        double max = 0;
        double curHigh = 0;
        double curLow = 0;
        double lowHigh = 0;
        double lowLow = 0;
        // Sign gives the direction, and the value is 1 or -1 on the first bar of a trend, then
        // grows in magnitude by one for each bar the trend lasts; the test for exactly 1 or -1
        // below detects a fresh trend.
        int trend = 1;
        for (int s = 0; s < stocks.size(); s++) {
            StockPoint p = stocks.get(s);
            if ((lowHigh < p.high)) {
                lowHigh = p.high;
                if ((trend > 0)) {
                    max += increase;
                }
            }
            // A lowLow of zero or less counts as unset, so after each reset the next bar's low is
            // taken.
            if ((lowLow > p.low) || (lowLow <= 0)) {
                lowLow = p.low;
                if ((trend < 0)) {
                    max += increase;
                }
            }
            // extreme point of this bar; the SAR below still uses the previous bar's one
            double newEp = trend > 0 ? lowHigh : lowLow;
            // A fresh trend restarts the SAR at the previous extreme point and the acceleration at
            // one step. On the very first bar, which has no prior extreme, the SAR starts at that
            // bar's low in an uptrend. Otherwise the SAR moves toward the extreme by the
            // acceleration: sar 100, ep 110 and af 0.04 give 100.4.
            if ((trend == 1) || (trend == -1)) {
                if (p.time > stocks.get(0).time) {
                    sar = ep;
                    max = increase;
                    lowHigh = 0;
                    lowLow = 0;
                } else {
                    sar = trend > 0 ? lowLow : lowHigh;
                }
            } else {
                sar += (ep - sar) * af;
            }
            // Caps the acceleration at the maximum, which is 0.2 by default.
            if ((max > maximum)) {
                max = maximum;
            }
            curHigh = p.high;
            curLow = p.low;
            af = max;
            // ep and af are updated only after this bar's SAR is set, so each SAR uses the
            // previous bar's values.
            ep = newEp;
            lines.get(0).add(new IndicatorPoint(stocks, p.time, sar));
            // A low below the SAR ends an uptrend and a high above it ends a downtrend; in both
            // cases the reversal applies from the next bar.
            if (trend > 0) {
                if (p.low < sar) {
                    trend = -1;
                } else {
                    trend++;
                }
            } else {
                if (p.high > sar) {
                    trend = 1;
                } else {
                    trend--;
                }
            }
        }
    }

    @Override
    protected void draw(XGraphics canvas, Chart chart) {
        chart.drawIndicatorPoints(canvas, lines.get(0), colors.get(0), 2);
    }
}
