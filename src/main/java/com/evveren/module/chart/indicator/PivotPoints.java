/*
 * Computes pivot levels in blocks of period bars. At the start of each block, the previous block's
 * high, low and last close give a pivot, two resistance levels and two support levels, which are
 * held for every bar of the new block. Output starts at bar period, so the first block, which has
 * no prior block, gets no points. The pivot is drawn as a line and the four other levels as dots,
 * with the outer two larger.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.collection.XArray;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class PivotPoints extends Indicator {

    public static final IndicatorInfo PP_INFO = new IndicatorInfo("PP", "Pivot Points", 1, 5, null, true, true, false, false, false, false, "Period", "10", null, null, null, null);
    private int period = 0;

    public PivotPoints(ChartHandler handler, ChartScheme scheme, int period) {
        super(handler, scheme, PP_INFO);
        this.period = period;
    }

    @Override
    public XString getFullName() {
        return info.name.append(" (", period, ')');
    }

    @Override
    protected void calculate(XArray<IndicatorPoint> main) {
        double high = 0;
        double low = 0;
        double close = 0;
        double r1 = 0;
        double r2 = 0;
        double s1 = 0;
        double s2 = 0;
        double p = 0;
        for (int s = 0; s < stocks.size(); s++) {
            StockPoint o = stocks.get(s);
            // modRes marks the first bar of each block; period must be positive, because an int
            // remainder by zero throws ArithmeticException.
            boolean modRes = s % period == 0;
            if (modRes) {
                // High 12, low 8 and close 10 give p 10, r1 12, s1 8, r2 14 and s2 6. On bar 0 all
                // inputs are still zero, but those levels are never output.
                p = (high + low + close) / 3;
                r1 = p * 2 - low;
                s1 = p * 2 - high;
                r2 = p + (high - low);
                s2 = p - (high - low);
                // The new block's range starts from this bar, so the two checks below do nothing
                // on it.
                high = o.high;
                low = o.low;
            }
            if ((high < o.high)) {
                high = o.high;
            }
            if ((low > o.low)) {
                low = o.low;
            }
            close = o.close;
            if (s >= period) {
                lines.get(0).add(new IndicatorPoint(stocks, o.time, r2));
                lines.get(1).add(new IndicatorPoint(stocks, o.time, r1));
                lines.get(2).add(new IndicatorPoint(stocks, o.time, p));
                lines.get(3).add(new IndicatorPoint(stocks, o.time, s1));
                lines.get(4).add(new IndicatorPoint(stocks, o.time, s2));
            }
        }
    }

    @Override
    protected void draw(XGraphics canvas, Chart chart) {
        chart.drawIndicatorPoints(canvas, lines.get(0), colors.get(0), 3);
        chart.drawIndicatorPoints(canvas, lines.get(1), colors.get(1), 2);
        chart.drawIndicatorLine(canvas, lines.get(2), colors.get(2));
        chart.drawIndicatorPoints(canvas, lines.get(3), colors.get(3), 2);
        chart.drawIndicatorPoints(canvas, lines.get(4), colors.get(4), 3);
    }
}
