/*
 * Plots momentum as the change from the value period steps earlier, using either the given
 * indicator points or the stocks' recent prices. It tracks the min and max of the result for the
 * axis, and the y of every point is left at 0.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class Momentum extends Indicator
{
    /**
     * One option, Period, with default 12.
     */
    public static final IndicatorInfo M_INFO =
        new IndicatorInfo("M", "Momentum", 1, 1, null, false, true, false,
            false, true, true, "Period", "12", null, null, null, null);
    
    private int period = 0;
    private double minY = 0.0, maxY = 0.0;
    
    public Momentum(ChartHandler h, ChartScheme scheme, int period)
    {
        super(h, scheme, M_INFO);
        
        this.period = period;
    }
    
    public XString getFullName()
    {
        return info.name.append(" (", period, ')');
    }
    
    public double getMinValue()
    {
        return minY;
    }
    
    public double getMaxValue()
    {
        return maxY;
    }
    
    protected void calculate(XArray<IndicatorPoint> points)
    {
        if (points != null)
        {
            for (int i = 0; i < points.size(); i++)
            {
                IndicatorPoint point = points.get(i);
                
                // During the first period steps the base is the first point: with period 12, index
                // 5 compares with index 0, while index 20 compares with index 8.
                double value = point.value - points.get(i < period ? 0 : i - period).value;
                
                lines.get(0).add(new IndicatorPoint(point.x, 0.0, point.time, value));
                
                // The i == 0 test resets both limits on each calculate.
                if (minY > value || i == 0)
                    minY = value;
                if (maxY < value || i == 0)
                    maxY = value;
            }
        }
        
        else
        {
            // Same as above, but using recent prices and the stocks' own x positions.
            for (int i = 0; i < stocks.size(); i++)
            {
                StockPoint point = stocks.get(i);
                
                double value = point.recentPrice - stocks.get(i < period ? 0 : i - period).recentPrice;
                
                lines.get(0).add(new IndicatorPoint(point.t, 0.0, point.time, value));
                
                if (minY > value || i == 0)
                    minY = value;
                if (maxY < value || i == 0)
                    maxY = value;
            }
        }
    }
}
