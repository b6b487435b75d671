/*
 * An axis point whose label is the percentage change of its price from the first stock's recent
 * price, rather than the raw value.
 */
package com.evveren.module.chart.graphics;

import com.evveren.module.chart.data.StockData;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.object.XString;

class PercentAxisItem extends AxisPoint
{
    private double price = 0.0;

    public PercentAxisItem (Axis axis, double value, double price)
    {
        super (axis, value);
        this.price = price;
    }
  
    //================
    // XObject Methods
    //================
    
    @Override
    public XString string()
    {
        return string (axis.stocks, price);
    }
    
    public static XString string (StockData stocks, double value)
    {
        StockPoint point = stocks.getXStock (0);
        // For example, a recent price of 50 and a value of 55 give "10.00%"; a missing point or a
        // zero recent price gives "0.00%".
        return new XString ("%.2f%%", (point != null && point.recentPrice != 0 ? (value - point.recentPrice) / point.recentPrice * 100: 0));
    }
}
