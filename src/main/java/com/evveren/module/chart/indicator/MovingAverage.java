/*
 * Computes a simple moving average, either of stock recent prices or of another indicator's
 * points. Each input is added into every output slot whose window contains it, and a slot is
 * divided once its last contribution has arrived.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockData;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class MovingAverage extends Indicator
{
    /**
     * One option, Period, with default 15.
     */
    public static final IndicatorInfo SMA_INFO =
        new IndicatorInfo("SMA", "Moving Average", 1, 1, null, true, true, false,
            true, true, true, "Period", "15", null, null, null, null);
    
    private int period = 15;
    
    public MovingAverage(ChartHandler h, ChartScheme scheme, int period)
    {
        super(h, scheme, SMA_INFO);
        
        this.period = period;
    }
    
    public XString getFullName()
    {
        return info.name.append(" (", period, ')');
    }

    protected void calculate(XArray<IndicatorPoint> points)
    {
        // With no input points the average runs over the stocks; otherwise it runs over the given
        // points.
        if (points == null)
            calculate(stocks, lines.get(0), period);
        else
            calculate(stocks, points, lines.get(0), period);
    }
    
    public static void calculate(StockData stocks, XArray<IndicatorPoint> output, int period)
    {
        output.clear();
        
        for (int i1 = 0; i1 < stocks.size(); i1++)
        {
            StockPoint stock = stocks.get(i1);
            if (stock == null) continue;

            // Add this price to every average window it belongs to
            for (int i2 = i1; i2 < i1 + period && i2 < stocks.size(); i2++)
            {
                if (i2 < output.size())
                    output.get(i2).value += stock.recentPrice;
                else
                    output.add(new IndicatorPoint(0, 0, 0, stock.recentPrice));
            }
            
            // No later input adds to slot i1, so its sum is complete here; it is divided by the
            // count of inputs, which is min(i1 + 1, period).
            IndicatorPoint point = output.get(i1);
            if (point != null)
                point.set(stocks, stock.time, point.value / (i1 < period ? i1 + 1 : period));
        }
    }
    
    public static void calculate(StockData stocks, XArray<IndicatorPoint> input, XArray<IndicatorPoint> output, int period)
    {
        output.clear();
        
        for (int i1 = 0; i1 < input.size(); i1++)
        {
            IndicatorPoint point1 = input.get(i1);

            for (int i2 = i1; i2 < i1 + period && i2 < input.size(); i2++)
            {
                if (i2 < output.size())
                {
                    output.get(i2).y += point1.y;
                    output.get(i2).value += point1.value;
                }
                else
                    output.add(new IndicatorPoint(point1));
            }
            
            IndicatorPoint point2 = output.get(i1);
            point2.x = point1.x;
            point2.time = point1.time;
            // Both the screen y and the value are averaged with the same divisor as in the stock
            // version.
            point2.y /= (i1 < period ? i1 + 1 : period);
            point2.value /= (i1 < period ? i1 + 1 : period);
        }
    }
}
