/*
 * Computes stochastic RSI on a 0 to 1 scale in two steps. First it computes an RSI per bar from
 * the stocks' recent prices, smoothed with a weight that ramps up to the rsi period. Then it
 * places each RSI between the lowest and highest RSI over the last period bars. Unlike RSI, it
 * gives a value for every bar, so the output has one point per stock.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class StochRSI extends Indicator {

    public static final IndicatorInfo SRSI_INFO = new IndicatorInfo("SRSI", "StochRSI", 1, 1, null, false, false, false, false, false, true, "RSI Period", "10", "Stoch Period", "10", null, null);
    private int rsi = 0;
    private int period = 0;

    public StochRSI(ChartHandler handler, ChartScheme scheme, int rsi, int period) {
        super(handler, scheme, SRSI_INFO);
        this.rsi = rsi;
        this.period = period;
    }

    @Override
    public XString getFullName() {
        return info.name.append(" (", rsi, ',', period, ')');
    }

    @Override
    public double getMinValue() {
        return 0;
    }

    @Override
    public double getMaxValue() {
        return 1;
    }

    @Override
    protected void calculate(XArray<IndicatorPoint> main) {
        // With no stocks the line stays empty.
        if (stocks.isEmpty()) {
            return;
        }
        double u = 0, d = 0, uu = 0, du = 0;
        double[] y = new double[stocks.size()];
        if (y.length > 0) {
            y[0] = 0;
        }
        for (int s = 1; s < stocks.size(); s++) {
            StockPoint np = stocks.get(s - 1);
            StockPoint p = stocks.get(s);
            u = p.recentPrice > np.recentPrice ? p.recentPrice - np.recentPrice : 0;
            d = p.recentPrice < np.recentPrice ? np.recentPrice - p.recentPrice : 0;
            int n = s > rsi ? rsi : s;
            uu = ((n - 1) * uu + u) / n;
            du = ((n - 1) * du + d) / n;
            // Bar 0, and any flat bar with no average gain or loss, gets RSI 0; gains with no
            // average loss give RSI 100.
            y[s] = du != 0 ? 100 - 100 / (1 + (uu / du)) : uu != 0 ? 100 : 0;
        }
        for (int s = 0; s < y.length; s++) {
            double max = y[s];
            double min = y[s];
            // The window is this bar and up to period - 1 earlier ones; with RSIs 30, 50, 40 and
            // period 3, the last bar gives (40 - 30) / (50 - 30) = 0.5.
            for (int j = (s < period ? 0 : s - period + 1); j < s; j++) {
                if ((max < y[j])) {
                    max = y[j];
                }
                if ((min > y[j])) {
                    min = y[j];
                }
            }
            // A flat window yields 0 instead of a division by zero, and so does bar 0, whose
            // window holds one value.
            lines.get(0).add(new IndicatorPoint(this, stocks.get(s).time, (max != min) ? (y[s] - min) / (max - min) : 0));
        }
    }
}
