/*
 * An axis point whose label is a price formatted with the number of decimals the scheme gives for
 * the current quote.
 */
package com.evveren.module.chart.graphics;

import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockData;
import com.fendafen.object.XMath;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

class PriceAxisItem extends AxisPoint
{
    private double price = 0.0;
    
    public PriceAxisItem (Axis axis, double value, double price)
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
        return string (axis.scheme, axis.stocks, price);
    }
    
    public static XString string (ChartScheme scheme, StockData stocks, double value)
    {
        int decimals = scheme.getDecimals (stocks.quote);
        
        // Small non-zero prices get at least 4 decimals; for example, 0.005 with 2 scheme decimals
        // is shown with 4 decimals instead of rounding to zero.
        if (decimals < 4 && XMath.abs (value) < 0.01 && value != 0)
            decimals = 4;
        
        return XNumber.format (value, ',', decimals, decimals);
    }
}
