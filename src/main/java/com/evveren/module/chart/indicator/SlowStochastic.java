/*
 * Computes a slow stochastic on a 0 to 100 scale in three chained passes that reuse the two output
 * lines. The fast stochastic feeds a fixed 3-period average, and that average feeds a second
 * average with the slow period. The legend reports the last value of each line with its period.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.graphics.Legend;
import com.evveren.module.chart.graphics.LegendItem;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class SlowStochastic extends Indicator {

    public static final IndicatorInfo SS_INFO = new IndicatorInfo("SS", "Slow Stochastic", 1, 2, new Object[]{"%K", "%D"}, false, false, false, true, false, false, "Fast %K", "10", "Slow %D", "10", null, null);
    private int fast = 0;
    private int slow = 0;
    private int period = 3;

    public SlowStochastic(ChartHandler handler, ChartScheme scheme, int fast, int slow) {
        super(handler, scheme, SS_INFO);
        this.fast = fast;
        this.slow = slow;
    }

    @Override
    public XString getFullName() {
        return info.name.append(" (", fast, ',', slow, ')');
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
    public void addSpecialToLegend(Legend legend) {
        legend.add(new LegendItem("Fast %K " + fast + ' ' + getLastValue(0), colors.get(0), 0));
        legend.add(new LegendItem("Slow %D " + slow + ' ' + getLastValue(1), colors.get(1), 0));
    }

    @Override
    protected void calculate(XArray<IndicatorPoint> main) {
        FastStochastic.calculate(stocks, this, lines.get(1), fast);
        MovingAverage.calculate(stocks, lines.get(1), lines.get(0), period);
        MovingAverage.calculate(stocks, lines.get(0), lines.get(1), slow);
    }
}
