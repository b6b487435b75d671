/*
 * Computes MACD in four lines: the fast EMA (0), the slow EMA (1), their difference drawn as bars
 * (2) and a signal EMA of that difference (3). The difference is taken from values before the two
 * EMAs are rescaled to a shared 0..1 height, and its doubled range is reported as the indicator's
 * min and max.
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

public class MACD extends Indicator
{
    /**
     * Four lines with the keys EMAS, EMAF, MACD and SIGNAL; options Fast Period 12, Slow Period 26
     * and EMA 9.
     */
    public static final IndicatorInfo MACD_INFO =
        new IndicatorInfo("MACD", "MACD", 1, 4, new Object[] { "EMAS", "EMAF", "MACD", "SIGNAL" },
            false, true, false, true, true, false,
                "Fast Period", "12", "Slow Period", "26", "EMA", "9");
    
    private int fast = 0, slow = 0, ema = 0;
    /**
     * Range of the MACD difference from the last calculate, doubled, for the value axis.
     */
    private double minY = 0, maxY = 0;
    
    public MACD(ChartHandler h, ChartScheme scheme, int fast, int slow, int ema)
    {
        super(h, scheme, MACD_INFO);

        this.fast = fast;
        this.slow = slow;
        this.ema = ema;
    }
    
    public XString getFullName()
    {
        return info.name.append(" (", fast, ',', slow, ',', ema, ')');
    }
    
    public double getMinValue()
    {
        return minY;
    }
    
    public double getMaxValue()
    {
        return maxY;
    }
    
    public void addSpecialToLegend(Legend legend)
    {
        // One legend entry per line, using the colour at the same index as draw.
        legend.add(new LegendItem("EMA " + fast + ' ' + getLastValue(0), colors.get(0), 0));
        legend.add(new LegendItem("EMA " + slow + ' ' + getLastValue(1), colors.get(1), 0));
        legend.add(new LegendItem("MACD " + getLastValue(2), colors.get(2), 0));
        legend.add(new LegendItem("Signal " + ema + ' ' + getLastValue(3), colors.get(3), 0));
    }
    
    protected void calculate(XArray<IndicatorPoint> points)
    {
        if (points != null)
        {
            ExpMovingAverage.calculate(stocks, points, lines.get(0), fast);
            ExpMovingAverage.calculate(stocks, points, lines.get(1), slow);
        }
        
        else
        {
            ExpMovingAverage.calculate(stocks, lines.get(0), fast);
            ExpMovingAverage.calculate(stocks, lines.get(1), slow);
        }

        // Pairs the two EMA lines by index, so they must have the same length; the bar's x and
        // time come from the fast line.
        for (int i = 0; i < lines.get(0).size(); i++)
        {
            IndicatorPoint point = lines.get(0).get(i);
            
            double value = point.value - lines.get(1).get(i).value;
            lines.get(2).add(new IndicatorPoint(point.x, 0.0, point.time, value));
            
            // The i == 0 test resets both limits, so values from an earlier calculate do not carry
            // over.
            if (minY > value || i == 0)
                minY = value;
            
            if (maxY < value || i == 0)
                maxY = value;
        }
        
        // For example, a range of -1.5 to 3 is reported as -3 to 6.
        minY *= 2;
        maxY *= 2;
        
        // Rescaled only after the difference has been computed, because only y is changed and the
        // values stay as they were.
        resizeSMAs(lines.get(0), lines.get(1));

        ExpMovingAverage.calculate(stocks, lines.get(2), lines.get(3), ema);
    }
    
    /**
     * Gives both lines a common min and max taken over their values and sets each y to its
     * position in that range: with min 10 and max 20, a value of 15 gets y 0.5. Points with x
     * below zero are left out of the range but are still rescaled.
     */
    public static void resizeSMAs(XArray<IndicatorPoint> fast, XArray<IndicatorPoint> slow)
    {
        double minValue = 0.0, maxValue = 0.0;
        boolean first = true;

        for (int i = 0; i < fast.size(); i++)
        {
            IndicatorPoint point = fast.get(i);
            if (point.x < 0.0)
                continue;
            if (first)
            {
                first = false;
                minValue = maxValue = point.value;
            }
            else
            {
                if (minValue > point.value)
                    minValue = point.value;
                if (maxValue < point.value)
                    maxValue = point.value;
            }
        }
        
        for (int i = 0; i < slow.size(); i++)
        {
            IndicatorPoint point = slow.get(i);
            if (point.x < 0.0)
                continue;
            if (first)
            {
                first = false;
                minValue = maxValue = point.value;
            }
            else
            {
                if (minValue > point.value)
                    minValue = point.value;
                if (maxValue < point.value)
                    maxValue = point.value;
            }
        }
        
        // If no point was counted, or all counted values are equal, the y values are left
        // unchanged.
        if (minValue >= maxValue)
            return;
        
        for (int i = 0; i < fast.size(); i++)
            fast.get(i).y = (fast.get(i).value - minValue) / (maxValue - minValue);

        for (int i = 0; i < slow.size(); i++)
            slow.get(i).y = (slow.get(i).value - minValue) / (maxValue - minValue);
    }

    /**
     * Lines first, then the MACD bars, then the signal line over them.
     */
    protected void draw(XGraphics g, Chart chart)
    {
        chart.drawIndicatorLine(g, lines.get(0), colors.get(0));
        chart.drawIndicatorLine(g, lines.get(1), colors.get(1));
        chart.drawIndicatorBar(g, lines.get(2), colors.get(2));
        chart.drawIndicatorLine(g, lines.get(3), colors.get(3));
    }
}
