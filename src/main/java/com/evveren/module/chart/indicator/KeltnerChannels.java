package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class KeltnerChannels extends Indicator
{
    /**
     * Three options with defaults EMA 20, ATR 10 and Multiplier 2.0, passed to the constructor in
     * that order.
     */
    public static final IndicatorInfo KC_INFO =
        new IndicatorInfo("KC", "Keltner Channels", 1, 3, null, true, true, false, false, false, false,
            "EMA", "20", "ATR", "10", "Multiplier", "2.0");
    
    private int ema = 0, atr = 0;
    private double multiplier = 0.0;
    
    public KeltnerChannels(ChartHandler h, ChartScheme scheme, int ema, int atr, double multiplier)
    {
        super(h, scheme, KC_INFO);

        this.ema = ema;
        this.atr = atr;
        this.multiplier = multiplier;
    }
    
    public XString getFullName()
    {
        // Appends the parameters in parentheses, for example (20,10,2.0).
        return info.name.append(" (" + ema, ',', atr, ',', multiplier, ')');
    }
    
    protected void calculate(XArray<IndicatorPoint> points)
    {
        // The loop below reads the EMA point at each stock index, so this must fill one point per
        // stock first.
        ExpMovingAverage.calculate(stocks, lines.get(1), ema);
        
        // Seeded with the first bar's range, so the first smoothing step leaves it unchanged.
        double atrValue = stocks.isEmpty() ? 0 : stocks.get(0).high - stocks.get(0).low;
        
        for (int i = 0; i < stocks.size(); i++)
        {
            StockPoint stock = stocks.get(i);
            IndicatorPoint ma = lines.get(1).get(i);
            
            // Wilder-style smoothing: with atr 10, a previous value of 2.0 and a range of 3.0 the
            // result is (18 + 3) / 10 = 2.1.
            atrValue = (atrValue * (atr - 1) + stock.high - stock.low) / atr;
            
            // With an EMA of 100, a multiplier of 2 and a range of 2.1, the bands are 104.2 and
            // 95.8.
            double upperBand = ma.value + multiplier * atrValue,
                   lowerBand = ma.value - multiplier * atrValue;
            
            lines.get(0).add(new IndicatorPoint(stock.t, getValueY(upperBand), stock.time, upperBand));
            lines.get(2).add(new IndicatorPoint(stock.t, getValueY(lowerBand), stock.time, lowerBand));
        }
    }
}
