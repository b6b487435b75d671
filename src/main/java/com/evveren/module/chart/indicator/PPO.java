/*
 * Computes a percentage price oscillator from fast and slow exponential moving averages. The fast
 * and slow averages fill the first two lines, and the third line holds how many percent the fast
 * one is above the slow one at each index. The oscillator's range is tracked during the pass and
 * doubled afterwards for getMinValue and getMaxValue. Both averages are then passed to
 * MACD.resizeSMAs, and draw plots them as lines and the oscillator as bars. The legend shows the
 * last value of each of the three lines.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.graphics.Chart;
import com.evveren.module.chart.graphics.Legend;
import com.evveren.module.chart.graphics.LegendItem;
import com.fendafen.collection.XArray;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class PPO extends Indicator {

    public static final IndicatorInfo PPO_INFO = new IndicatorInfo("PPO", "PPO", 1, 3, new Object[]{"EMAF", "EMAS", "PPO"}, false, true, false, false, true, false, "Fast Period", "9", "Slow Period", "26", null, null);
    private int fast = 0;
    private int slow = 0;
    private double minY = 0;
    private double maxY = 0;

    public PPO(ChartHandler handler, ChartScheme scheme, int fast, int slow) {
        super(handler, scheme, PPO_INFO);
        this.fast = fast;
        this.slow = slow;
    }

    @Override
    public XString getFullName() {
        return info.name.append(" (", fast, ',', slow, ')');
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
        legend.add(new LegendItem("EMA " + fast + ' ' + getLastValue(0), colors.get(0), 0));
        legend.add(new LegendItem("EMA " + slow + ' ' + getLastValue(1), colors.get(1), 0));
        legend.add(new LegendItem("PPO " + getLastValue(2), colors.get(2), 0));
    }

    @Override
    protected void calculate(XArray<IndicatorPoint> main) {
        if (main != null) {
            ExpMovingAverage.calculate(stocks, main, lines.get(0), fast);
            ExpMovingAverage.calculate(stocks, main, lines.get(1), slow);
        } else {
            ExpMovingAverage.calculate(stocks, lines.get(0), fast);
            ExpMovingAverage.calculate(stocks, lines.get(1), slow);
        }
        for (int s = 0; s < lines.get(0).size(); s++) {
            IndicatorPoint p = lines.get(0).get(s);
            // Fast 102 against slow 100 gives 102 * 100 / 100 - 100 = 2, and a zero slow value
            // yields 0 instead of a division by zero. The slow line is indexed by the fast line's
            // index, so it must be at least as long as the fast line.
            double sub = lines.get(1).get(s).value != 0 ? p.value * 100.0 / lines.get(1).get(s).value - 100 : 0;
            lines.get(2).add(new IndicatorPoint(p.x, 0, p.time, sub));
            if ((minY > sub) || (s == 0)) {
                minY = sub;
            }
            if ((maxY < sub) || (s == 0)) {
                maxY = sub;
            }
        }
        // Doubling happens after the loop, so a range of -1.5 to 3 becomes -3 to 6.
        minY *= 2;
        maxY *= 2;
        MACD.resizeSMAs(lines.get(0), lines.get(1));
    }

    @Override
    protected void draw(XGraphics canvas, Chart chart) {
        chart.drawIndicatorLine(canvas, lines.get(0), colors.get(0));
        chart.drawIndicatorLine(canvas, lines.get(1), colors.get(1));
        chart.drawIndicatorBar(canvas, lines.get(2), colors.get(2));
    }
}
