package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;

public class LinearRegression extends Indicator
{
    /**
     * No options; every label and default is null.
     */
    public static final IndicatorInfo LR_INFO = new IndicatorInfo("LR", "Linear Regression", 1, 3, null,
        true, true, false, false, true, false, null, null, null, null, null, null);
    
    public LinearRegression(ChartHandler h, ChartScheme scheme)
    {
        super(h, scheme, LR_INFO);
    }
    
    protected void calculate(XArray<IndicatorPoint> points)
    {
        final int size = points != null ? points.size() : stocks.size();
        
        double Sx = 0, Sy = 0, Sxx = 0, Sxy = 0;
        
        for (int i = 0; i < size; i++)
        {
            double x = stocks.getTimeX(points != null ? points.get(i).time : stocks.get(i).time),
                   y = main.getValueY(points != null ? points.get(i).value : stocks.get(i).close);

            Sx += x;
            Sy += y;
            Sxx += x * x;
            Sxy += x * y;
        }
        
        // d is the sum of squared x deviations, a the slope and b the intercept. For x 0, 1, 2 and
        // y 1, 3, 5: Sx = 3, Sy = 9, Sxx = 5, Sxy = 13, d = 2, a = 2, b = 1. If every x is equal,
        // d is 0 and the line is flat at the mean y.
        double d = Sxx - Sx * Sx / size,
               a = d != 0 ? (Sxy - Sx * Sy / size) / d : 0,
               b = (Sy - a * Sx) / size,
               c1 = b, c2 = b;
        
        // Shift the lower and upper lines so that all points lie between them
        for (int i = 0; i < size; i++)
        {
            double x, y1, y2;

            if (points != null)
            {
                IndicatorPoint point = points.get(i);
                x = stocks.getTimeX(point.time);
                y1 = y2 = main.getValueY(point.value);
            }
            else
            {
                StockPoint stock = stocks.get(i);
                x = stocks.getTimeX(stock.time);
                y1 = stocks.getPriceY(stock.low);
                y2 = stocks.getPriceY(stock.high);
            }

            // c1 is lowered until the line is at or below every y1 (the low, or the point itself).
            if (a * x + c1 > y1)
                c1 -= (a * x + c1 - y1);
            // c2 is raised until the line is at or above every y2 (the high, or the point itself).
            if (a * x + c2 < y2)
                c2 -= (a * x + c2 - y2);
        }

        for (int i = 0; i < size; i++)
        {
            long time = points != null ? points.get(i).time : stocks.get(i).time;
            double x = stocks.getTimeX(time);
            // The y of each line is converted back to a value so the legend and axes can show it.
            lines.get(0).add(new IndicatorPoint(x, a * x + c1, time, main.getYValue(a * x + c1)));
            lines.get(1).add(new IndicatorPoint(x, a * x + b, time, main.getYValue(a * x + b)));
            lines.get(2).add(new IndicatorPoint(x, a * x + c2, time, main.getYValue(a * x + c2)));
        }
    }
}
