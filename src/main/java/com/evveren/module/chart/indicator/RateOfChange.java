/*
 * Computes rate of change as a fraction by comparing each value with the one period steps earlier.
 * It works either along a main indicator line or along the stocks' recent prices, and both
 * branches do the same work on different sources. The running minimum and maximum feed getMinValue
 * and getMaxValue.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class RateOfChange extends Indicator {

    public static final IndicatorInfo ROC_INFO =  new IndicatorInfo("ROC", "Rate Of Change", 1, 1, null, false, true, false, false, true, true, "Period", "10", null, null, null, null);
    private int period = 0;
    private double minY = 0;
    private double maxY = 0;

    public RateOfChange(ChartHandler handler, ChartScheme scheme, int period) {
        super(handler, scheme, ROC_INFO);
        this.period = period;
    }

    @Override
    public XString getFullName() {
        return info.name.append(" (", period, ')');
    }

    @Override
    public double getMinValue() {
        return minY;
    }

    @Override
    public double getMaxValue() {
        return maxY;
    }

    @Override
    protected void calculate(XArray<IndicatorPoint> main) {
        if (main != null) {
            for (int s = 0; s < main.size(); s++) {
                IndicatorPoint p = main.get(s);
                // Indices before period compare with the first point, so the line starts at 0 and
                // measures change from the start. A rise from 100 to 110 gives 0.1, not 10, and a
                // zero earlier value gives 0.
                IndicatorPoint prev = main.get(s < period ? 0 : s - period);
                double roc = prev.value != 0 ? (p.value - prev.value) / prev.value : 0;
                lines.get(0).add(new IndicatorPoint(p.x, 0, p.time, roc));
                // s == 0 reseeds both bounds on each run, and since the first value is 0 (or 0 by
                // the zero guard), the bounds always include zero.
                if ((minY > roc) || (s == 0)) {
                    minY = roc;
                }
                if ((maxY < roc) || (s == 0)) {
                    maxY = roc;
                }
            }
        } else {
            for (int s = 0; s < stocks.size(); s++) {
                StockPoint p = stocks.get(s);
                StockPoint prev = stocks.get(s < period ? 0 : s - period);
                double roc = prev.recentPrice != 0 ? (p.recentPrice - prev.recentPrice) / prev.recentPrice : 0;
                lines.get(0).add(new IndicatorPoint(p.t, 0, p.time, roc));
                if ((minY > roc) || (s == 0)) {
                    minY = roc;
                }
                if ((maxY < roc) || (s == 0)) {
                    maxY = roc;
                }
            }
        }
    }
}
