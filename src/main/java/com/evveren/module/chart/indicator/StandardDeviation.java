/*
 * Computes a rolling population standard deviation over up to period values, from a main indicator
 * line or the stocks' recent prices. Each bar takes two passes, one for the mean and one for the
 * squared deviations, and early bars divide by the count they have. The bounds feed getMinValue
 * and getMaxValue, and each point's x position comes from stocks.getTimeX for its time.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class StandardDeviation extends Indicator {

    public static final IndicatorInfo SD_INFO = new IndicatorInfo("SD", "Standard Deviation", 1, 1, null, false, true, false, false, true, true, "Period", "10", null, null, null, null);
    private int period = 0;
    private double minY = 0;
    private double maxY = 0;

    public StandardDeviation(ChartHandler handler, ChartScheme scheme, int period) {
        super(handler, scheme, SD_INFO);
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
        int end = main != null ? main.size() : stocks.size();
        for (int s = 0; s < end; s++) {
            double sum = 0;
            // Below period the window is bars 0 to s, so the divisor is s + 1; after that it is
            // the last period bars.
            for (int j = (s < period ? 0 : s - period + 1); j <= s; j++) {
                sum += main != null ? main.get(j).value : stocks.get(j).recentPrice;
            }
            double avg = sum / (s < period ? s + 1 : period);
            sum = 0;
            for (int j = (s < period ? 0 : s - period + 1); j <= s; j++) {
                sum += Math.pow((main != null ? main.get(j).value : stocks.get(j).recentPrice) - avg, 2);
            }
            // Values 2, 4, 6 give mean 4, squared deviations 4, 0, 4, and sd sqrt(8 / 3), about
            // 1.63.
            double sd = Math.sqrt(sum / (s < period ? s + 1 : period));
            if ((minY > sd) || (s == 0)) {
                minY = sd;
            }
            if ((maxY < sd) || (s == 0)) {
                maxY = sd;
            }
            long time = main != null ? main.get(s).time : stocks.get(s).time;
            lines.get(0).add(new IndicatorPoint(stocks.getTimeX(time), 0, time, sd));
        }
    }
}
