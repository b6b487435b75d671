/*
 * Computes on-balance volume as a running sum: each bar adds its volume when its close rises over
 * the previous close, subtracts it when the close falls, and leaves the sum unchanged on a flat
 * close. The same pass records the smallest and largest sum, which getMinValue and getMaxValue
 * return, so those bounds only hold after calculate has run.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;

public class OnBalanceVolume extends Indicator {

    public static final IndicatorInfo OBV_INFO = new IndicatorInfo("OBV", "On Balance Volume", 3, 1, null, false, true, false, false, false, true, null, null, null, null, null, null);
    private double minY = 0;
    private double maxY = 0;

    public OnBalanceVolume(ChartHandler handler, ChartScheme scheme) {
        super(handler, scheme, OBV_INFO);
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
        double sum = 0;
        for (int s = 0; s < stocks.size(); s++) {
            StockPoint p = stocks.get(s);
            // Each close is compared with the previous bar's close; the first bar has none, so
            // it always adds zero.
            int sign = s == 0 ? 0 : p.close > stocks.get(s - 1).close ? 1 : p.close < stocks.get(s - 1).close ? -1 : 0;
            sum += p.volume * sign;
            // The s == 0 test reseeds both bounds on every run, and because the first sum is
            // always zero, both bounds always include zero. For example, closes 10, 11, 10 with
            // volumes 5, 8, 3 give sums 0, 8, 5, so minY is 0 and maxY is 8.
            if ((minY > sum) || (s == 0)) {
                minY = sum;
            }
            if ((maxY < sum) || (s == 0)) {
                maxY = sum;
            }
            lines.get(0).add(new IndicatorPoint(p.t, 0, p.time, sum));
        }
    }
}
