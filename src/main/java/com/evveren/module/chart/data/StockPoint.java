/*
 * Holds one chart bar built from a market quote. The inherited price fields (open, high, low,
 * close, volume, recentPrice) keep raw values, while the single-letter fields keep the same values
 * mapped into chart coordinates by calculate. The constructor seeds the bar from a quote, and
 * update folds later quotes into it and reruns calculate so the mapped values stay in step. Bars
 * sort by recentTime and count as equal when the timestamps stored by calculate match.
 */
package com.evveren.module.chart.data;

import com.evveren.connection.Quote;
import com.evveren.connection.ServerTime;
import com.evveren.connection.StockField;
import com.evveren.module.chart.ChartScheme;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class StockPoint extends Quote {
    /**
     * Chart-space copies set by calculate: t is the x position passed in, p, o, h, c and l are
     * price y values, and v is the volume y value; s and e are only copied from another StockPoint
     * in this class.
     */
    public double t  = 0;
    public double p  = 0;
    public double o  = 0;
    public double h  = 0;
    public double l  = 0;
    public double c  = 0;
    public double s  = 0;
    public double e  = 0;
    public double v  = 0;
    public boolean isDay = false;
    /**
     * Epoch timestamp of recentTime and the result of ServerTime.compareToTradeTime, both filled
     * by calculate; isEqual relies on time.
     */
    public long time   = 0;
    public int market = 0;

    public StockPoint(Quote quote, StockData data, boolean preClose) {
        super(quote);
        isDay = data.isDay;
        receiveTime = recentTime;
        // For intraday bars not built as a previous close, all four prices collapse to the latest
        // trade and volume to its size, so the bar starts from this single tick.
        if (!preClose) if (!isDay) {
            close = low = high = open = recentPrice;
            volume = lastSize;
        }
        // Copying another StockPoint keeps its chart coordinates and its own isDay, overriding the
        // flag taken from data above.
        if (quote instanceof StockPoint) {
            StockPoint point = (StockPoint)quote;
            t = point.t;
            p = point.p;
            o = point.o;
            h = point.h;
            l = point.l;
            c = point.c;
            s = point.s;
            e = point.e;
            v = point.v;
            time   = point.time;
            market = point.market;
            isDay  = point.isDay;
        }
        else {
            // Zero or negative prices from a plain quote fall back to recentPrice, so the bar does
            // not start with an empty open, high, low or close.
            if (open  <= 0) open  = recentPrice;
            if (high  <= 0) high  = recentPrice;
            if (low   <= 0) low   = recentPrice;
            if (close <= 0) close = recentPrice;
        }
    }

    /**
     * Needs rerunning whenever raw prices or the StockData scaling change, since the y values are
     * snapshots of getPriceY and getVolumeY.
     */
    public void calculate(StockData stocks, ServerTime time, double x) {
        t = x;
        p = stocks.getPriceY(recentPrice);
        o = stocks.getPriceY(open);
        h = stocks.getPriceY(high);
        c = stocks.getPriceY(close);
        l = stocks.getPriceY(low);
        v = stocks.getVolumeY(volume);
        this.time = recentTime.getTimestamp();
        market = time.compareToTradeTime(this.time, false);
    }

    /**
     * Folds a newer tick into this bar. set(quote) overwrites the inherited fields, so the kept
     * open, extended high and low, new close and summed volume are computed first and written back
     * after. Example: bar 10/12/9/11 with volume 500 plus a tick at 13 of size 200 gives
     * 10/13/9/13 with volume 700; t is kept.
     */
    public void update(StockData stocks, ServerTime time, Quote quote) {
        double open = this.open;
        double high = (this.high < quote.recentPrice) ? quote.recentPrice : this.high;
        double low  = (this.low  > quote.recentPrice) ? quote.recentPrice : this.low;
        double close= quote.recentPrice;
        long volume = this.volume + quote.lastSize;
        set(quote);
        this.open  = open;
        this.high  = high;
        this.low   = low;
        this.close = close;
        this.volume= volume;
        receiveTime = recentTime;
        calculate(stocks, time, t);
    }

    @Override
    public XString string() {
        return string(null);
    }

    public XString string(ChartScheme scheme) {
        // Without a scheme two decimals are used; day bars show the date, intraday bars the time
        // of day.
        int decimals = (scheme == null) ? 2 : scheme.getDecimals(this);
        XString format = (isDay) ?
            StockField.displayDate(recentTime, "MM/dd/yyyy") :
            StockField.displayDate(recentTime, "HH:mm:ss"  );
        return new XString("%c: %s O: %s H: %s L: %s C: %s V: %s",
            Character.valueOf((isDay) ? 'D' : 'T'), format, XNumber.format(open,  ',', decimals, decimals),
                XNumber.format(high,  ',', decimals, decimals),
                XNumber.format(low,   ',', decimals, decimals),
                XNumber.format(close, ',', decimals, decimals),
                XNumber.format(volume,',', true));
    }

    @Override
    public boolean isEqual(Object o) {
        // Two bars are equal when their calculate timestamps match; other objects fall back to the
        // Quote comparison.
        if (o instanceof StockPoint)
            return (time == ((StockPoint)o).time);
        return super.isEqual(o);
    }

    @Override
    public int compare(Object o) {
        // Orders by recentTime; the argument must be a StockPoint.
        return recentTime.compare(((StockPoint)o).recentTime);
    }
}
