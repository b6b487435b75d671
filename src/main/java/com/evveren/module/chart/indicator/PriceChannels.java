/*
 * Computes a price channel for each bar from the highest high and lowest low over that bar and up
 * to period - 1 bars before it. These give the upper and lower lines, with their midpoint between
 * them. Early bars use the fewer bars that exist.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class PriceChannels extends Indicator {

    public static final IndicatorInfo PC_INFO = new IndicatorInfo("PC", "Price Channels", 1, 3, null, true, true, false, false, false, false, "Period", "20", null, null, null, null);
    private int period = 0;

    public PriceChannels(ChartHandler handler, ChartScheme scheme, int period) {
        super(handler, scheme, PC_INFO);
        this.period = period;
    }

    @Override
    public XString getFullName() {
        return info.name.append(" (", period, ')');
    }

    @Override
    protected void calculate(XArray<IndicatorPoint> main) {
        for (int s = 0; s < stocks.size(); s++) {
            StockPoint p = stocks.get(s);
            double high = p.high;
            double low = p.low;
            // Only earlier bars are scanned, because the current bar already seeds high and low;
            // with period 3 at bar 5 the loop checks bars 3 and 4. A period of 1 or less scans
            // nothing, so the channel is the bar's own range.
            for (int j = (s < period ? 0 : s - period + 1); j < s; j++) {
                StockPoint o = stocks.get(j);
                if ((high < o.high)) {
                    high = o.high;
                }
                if ((low > o.low)) {
                    low = o.low;
                }
            }
            lines.get(0).add(new IndicatorPoint(stocks, p.time, high));
            lines.get(1).add(new IndicatorPoint(stocks, p.time, (high + low) / 2));
            lines.get(2).add(new IndicatorPoint(stocks, p.time, low));
        }
    }
}
