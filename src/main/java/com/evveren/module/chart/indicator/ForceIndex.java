package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.graphics.Legend;
import com.evveren.module.chart.graphics.LegendItem;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

/**
 * Force Index
 */
public class ForceIndex extends Indicator {

    public static final IndicatorInfo FI_INFO = new IndicatorInfo(
            "FI", "Force Index", 3, 2, new Object[]{"FI", "EMA"},
            false, true, false, false, false, false,
            "Period", "13", null, null, null, null);

    /**
     * Smoothing length, shown in the full name and in the EMA legend label.
     */
    private int period = 0;
    private double minY = 0;
    private double maxY = 0;

    public ForceIndex(ChartHandler handler, ChartScheme scheme, int period) {
        super(handler, scheme, FI_INFO);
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
    public void addSpecialToLegend(Legend legend) {
        legend.add(new LegendItem("Force Index " + getLastValue(0), colors.get(0), 0));
        legend.add(new LegendItem("EMA " + period + ' ' + getLastValue(1), colors.get(1), 0));
    }

    @Override
    protected void calculate(XArray<IndicatorPoint> parentLine) {
        for (int i = 0; i < stocks.size(); i++) {
            StockPoint stock = stocks.get(i);
            double v = 0;
            // The first bar has no previous close, so its value stays 0; for example, closes of 10
            // then 12 with a volume of 500 give 1000.
            if (i != 0) {
                StockPoint prev = stocks.get(i - 1);
                v = (stock.close - prev.close) * stock.volume;
            }
            if (minY > v || i == 0) {
                minY = v;
            }
            if (maxY < v || i == 0) {
                maxY = v;
            }
            lines.get(0).add(new IndicatorPoint(stock.t, 0, stock.time, v));
        }

        ExpMovingAverage.calculate(stocks, lines.get(0), lines.get(1), period);
    }

}
