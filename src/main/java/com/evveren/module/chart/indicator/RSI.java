/*
 * Computes the relative strength index on a 0 to 100 scale, from a main indicator line when one is
 * given or else from each stock's recent price. Average gain and loss are smoothed with a weight n
 * that grows from 1 to period over the first bars. A point is added only where the average loss is
 * nonzero, so the line can start late or have gaps.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class RSI extends Indicator {

    public static final IndicatorInfo RSI_INFO = new IndicatorInfo("RSI", "RSI", 1, 1, null, false, false, false, true, true, true, "Period", "10", null, null, null, null);
    private int period = 0;

    public RSI(ChartHandler handler, ChartScheme scheme, int period) {
        super(handler, scheme, RSI_INFO);
        this.period = period;
    }

    @Override
    public XString getFullName() {
        return info.name.append(" (", period, ')');
    }

    @Override
    public double getMinValue() {
        return 0;
    }

    @Override
    public double getMaxValue() {
        return 100;
    }

    @Override
    protected void calculate(XArray<IndicatorPoint> main) {
        int end = main != null ? main.size() : stocks.size();
        double uu = 0, du = 0;
        for (int s = 1; s < end; s++) {
            double x1 = main != null ? main.get(s - 1).value : stocks.get(s - 1).recentPrice;
            double x2 = main != null ? main.get(s).value : stocks.get(s).recentPrice;
            long time = main != null ? main.get(s).time : stocks.get(s).time;
            double diff = x2 - x1;
            double u = diff > 0 ? diff : 0;
            double d = diff < 0 ? x1 - x2 : 0;
            // n ramps up to period: bar 1 uses n = 1 and takes the raw move, and with period 10,
            // bar 3 gives uu = (2 * uu + u) / 3.
            int n = s > period ? period : s;
            uu = ((n - 1) * uu + u) / n;
            du = ((n - 1) * du + d) / n;
            if (du != 0) {
                // Average gain 2 and average loss 1 give 100 - 100 / 3, about 66.7.
                lines.get(0).add(new IndicatorPoint(this, time, 100 - 100 / (1 + (uu / du))));
            }
        }
    }
}
