/*
 * Indicator that sums money-flow volume over the last period bars for each bar, giving one line,
 * and tracks that line's lowest and highest values for scaling. Each bar's contribution is its
 * volume times ((recentPrice - low) - (high - recentPrice)) / (high - low). When high equals low,
 * the bar adds its whole volume.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class ADL extends Indicator
{
  public static final IndicatorInfo ADL_INFO = new IndicatorInfo("ADL", "ADL", 3, 1,
                                                                 null,
                                                                 false, true, false, false, false,
                                                                 true,
                                                                 "Period", "20", null, null, null, null);
  private int period = 0;
  private double minY = 0;
  private double maxY = 0;

  public ADL(final ChartHandler handler,
             final ChartScheme scheme,
             final int period)
  {
    super(handler, scheme, ADL_INFO);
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
    for (int s=0; s < stocks.size(); s++) {
      double v = 0;
      // Early bars use a shorter window starting at index 0; high 10, low 8, recentPrice 9.5 and
      // volume 1000 add 1000*(1.5 - 0.5)/2 = 500.
      for (int i=(s < period ? 0 : s-period+1); i <= s; i++) {
        StockPoint point = stocks.get(i);
        v += point.high == point.low ? point.volume : point.volume*((point.recentPrice - point.low) - (point.high - point.recentPrice))/(point.high - point.low);
      }
      // The s == 0 test seeds both bounds with the first value, so the initial zeros never widen
      // the range.
      if (minY > v || s == 0)
        minY = v;
      if (maxY < v || s == 0)
        maxY = v;
      StockPoint point = stocks.get(s);
      lines.get(0).add(new IndicatorPoint(point.t, 0, point.time, v));
    }
  }

}
