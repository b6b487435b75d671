/*
 * Smooths each bar's true range into one line and records its lowest and highest values as the
 * scale bounds. Only the time and the value are set on each point.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class AverageTrueRange extends Indicator
{
  public static final IndicatorInfo ATR_INFO = new IndicatorInfo("ATR", "Average True Range", 1, 1,
                                                                 null,
                                                                 false, true, false, false, false,
                                                                 true,
                                                                 "Period", "14", null, null, null, null);
  private int period = 0;
  private double minY = 0;
  private double maxY = 0;

  public AverageTrueRange(final ChartHandler handler,
                          final ChartScheme scheme,
                          final int period)
  {
    super(handler, scheme, ATR_INFO);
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

  protected void calculate(final XArray<IndicatorPoint> prices)
  {
    // Seeding with the first bar's range makes the first smoothed value equal that range, since
    // (r*(period-1) + r)/period = r.
    double r = stocks.isEmpty() ? 0 : stocks.get(0).high - stocks.get(0).low;
    for (int s=0; s < stocks.size(); s++) {
      StockPoint point = stocks.get(s);
      double tr = point.high - point.low;
      // From the second bar on, the range stretches to the previous close whenever that close lies
      // outside the bar's high-low span.
      if (s > 0) {
        double prevClose = stocks.get(s-1).close;
        tr = Math.max(point.high, prevClose) - Math.min(point.low, prevClose);
      }
      // The running value is weighted by period-1 against the new range; with period 14, r = 2 and
      // tr = 3.4, r becomes (26 + 3.4)/14 = 2.1.
      r = (r*(period-1) + tr)/period;
      lines.get(0).add(new IndicatorPoint(0, 0, point.time, r));
      // The s == 0 test seeds both bounds with the first value, so the initial zeros never widen
      // the range.
      if (minY > r || s == 0)
        minY = r;
      if (maxY < r || s == 0)
        maxY = r;
    }
  }

}
