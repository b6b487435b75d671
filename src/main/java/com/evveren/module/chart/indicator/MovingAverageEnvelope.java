/*
 * Builds a moving-average envelope from a moving average and two bands around it. The average is
 * taken over the chart's stocks, or over a main indicator line when one is given, and goes into
 * the middle line. The lower and upper bands are then derived point by point at a fixed percentage
 * from it. The bands are filled after the average exists, so all three lines share the same length
 * and times.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class MovingAverageEnvelope extends Indicator {

    public static final IndicatorInfo MAE_INFO = new IndicatorInfo("MAE", "Moving AVG Envelope", 1, 3, null, true, true, false, false, true, false, "Period", "10", "Deviance %", "1.0", null, null);
    private int period = 0;
    private double deviance = 0;

    public MovingAverageEnvelope(ChartHandler handler, ChartScheme scheme, int period, double deviance) {
        super(handler, scheme, MAE_INFO);
        this.period = period;
        this.deviance = deviance;
    }

    @Override
    public XString getFullName() {
        return info.name.append(" (", period, ',', deviance, ')');
    }

    @Override
    protected void calculate(XArray<IndicatorPoint> main) {
        if (main != null) {
            MovingAverage.calculate(stocks, main, lines.get(1), period);
        } else {
            MovingAverage.calculate(stocks, lines.get(1), period);
        }
        for (int s = 0; s < lines.get(1).size(); s++) {
            IndicatorPoint p = lines.get(1).get(s);
            // With deviance 1.0 and an average of 200, the lower band is 200 * 99 / 100 = 198 and
            // the upper band is 200 * 101 / 100 = 202.
            lines.get(0).add(new IndicatorPoint(this.main, p.time, p.value * (100 - deviance) / 100));
            lines.get(2).add(new IndicatorPoint(this.main, p.time, p.value * (100 + deviance) / 100));
        }
    }
}
