package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.graphics.Legend;
import com.evveren.module.chart.graphics.LegendItem;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

/**
 * Full Stochastic
 */
public class FullStochastic extends Indicator {

    public static final IndicatorInfo FUS_INFO = new IndicatorInfo(
            "FUS", "Full Stochastic", 1, 2, new Object[]{"%K", "%D"},
            false, false, false, false, false, false,
            "Period", "14", "Fast %K", "3", "Slow %D", "3");

    private int period = 0;
    private int fast = 0;
    private int slow = 0;

    public FullStochastic(ChartHandler handler, ChartScheme scheme, int period, int fast, int slow) {
        super(handler, scheme, FUS_INFO);
        this.period = period;
        this.fast = fast;
        this.slow = slow;
    }

    @Override
    public XString getFullName() {
        return info.name.append(" (", period, ',', fast, ',', slow, ')');
    }

    @Override
    public double getMinValue() {
        // The scale is fixed at 0 to 100 rather than tracked from the data.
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
    protected void calculate(XArray<IndicatorPoint> parentLine) {
        // Lines 1 and 0 are passed to these calls in alternating positions, each reusing what the
        // call before left, so the three calls must keep this order; period, fast and slow apply
        // in that sequence.
        FastStochastic.calculate(stocks, this, lines.get(1), period);
        MovingAverage.calculate(stocks, lines.get(1), lines.get(0), fast);
        MovingAverage.calculate(stocks, lines.get(0), lines.get(1), slow);
    }

}
