/*
 * A chart point that pairs its screen position (x, y) with the time and value it stands for. The
 * set variants compute the position either on the stock data's price axis or on an indicator's own
 * value axis, and compare orders points by time.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.data.StockData;
import com.fendafen.graphics.XPoint;

public class IndicatorPoint extends XPoint
{
    public long time = 0;
    public double value =  0;

    public IndicatorPoint(StockData stocks, long time, double value)
    {
        set(stocks, time, value);
    }
    
    public IndicatorPoint(Indicator indicator, long time, double value)
    {
        set(indicator, time, value);
    }
    
    public IndicatorPoint(double x, double y, long time, double value)
    {
        set(x, y, time, value);
    }

    public IndicatorPoint(IndicatorPoint point)
    {
        set(point.x, point.y, point.time, point.value);
    }
    
    public void set(StockData stocks, long time, double value)
    {
        set(stocks.getTimeX(time), stocks.getPriceY(value), time, value);
    }
    
    public void set(Indicator indicator, long time, double value)
    {
        set(indicator.stocks.getTimeX(time), indicator.getValueY(value), time, value);
    }
    
    public void set(double x, double y, long time, double value)
    {
        this.x = x;
        this.y = y;
        this.value = value;
        this.time = time;
    }

    @Override
    public int compare(Object object)
    {
        // Returns only the sign of the difference, since the long difference could not be returned
        // as an int. The argument must be an IndicatorPoint, or the cast throws.
        long temp = time - ((IndicatorPoint)object).time;
        return (temp > 0 ? 1 : (temp < 0 ? -1 : 0));
    }
}
