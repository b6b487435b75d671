/*
 * Computes a money flow index from recent-price changes weighted by volume, always from the stock
 * data, on a fixed 0..100 scale.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class MoneyFlowIndex extends Indicator
{
    /**
     * One option, Period, with default 14.
     */
    public static final IndicatorInfo MFI_INFO =
        new IndicatorInfo("MFI", "Money Flow Index", 1, 1, null, false, false, false,
            false, false, true, "Period", "14", null, null, null, null);

    private int period = 0;
    
    public MoneyFlowIndex(ChartHandler h, ChartScheme scheme, int period)
    {
        super(h, scheme, MFI_INFO);

        this.period = period;
    }
    
    public XString getFullName()
    {
        return info.name.append(" (", period, ')');
    }
    
    public double getMinValue()
    {
        return 0.0;
    }
    
    public double getMaxValue()
    {
        return 100.0;
    }
    
    protected void calculate(XArray<IndicatorPoint> points)
    {
        double posFlow = 0.0, negFlow = 0.0;
        
        // Starts at the second bar, since each step needs the previous price, so the output has
        // one point fewer than the stocks.
        for (int i = 1; i < stocks.size(); i++)
        {
            StockPoint point1 = stocks.get(i - 1);
            StockPoint point2 = stocks.get(i);
            
            double pos = point2.recentPrice > point1.recentPrice ? point2.recentPrice - point1.recentPrice : 0.0;
            double neg = point2.recentPrice < point1.recentPrice ? point1.recentPrice - point2.recentPrice : 0.0;

            // n grows 1, 2, 3 and so on up to period, so early bars average over fewer bars; at i
            // = 1 the flows are just the first move times its volume.
            int n = i > period ? period : i;
            
            posFlow = ((n - 1) * posFlow + pos * point2.volume) / n;
            negFlow = ((n - 1) * negFlow + neg * point2.volume) / n;

            // Equal to 100 - 100 / (1 + pos/neg): with no down flow the ratio is infinite and the
            // result is 100, and with no flow at all the result is 50.
            lines.get(0).add(new IndicatorPoint(this, point2.time,
                posFlow + negFlow == 0.0 ? 50.0 : (1.0 - 1.0 / (1.0 + posFlow / negFlow)) * 100.0));
        }
    }
}
