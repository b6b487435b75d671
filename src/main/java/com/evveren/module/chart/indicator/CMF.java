/*
 * Divides the money-flow volume summed over the last period bars by the total volume of those
 * bars, giving one value per bar on a single line. The line is drawn against a fixed -1 to 1
 * scale.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class CMF extends Indicator
{
  public static final IndicatorInfo CMF_INFO = new IndicatorInfo("CMF", "CMF", 1, 1,
                                                                 null,
                                                                 false, false, false, false, false,
                                                                 true,
                                                                 "Period", "20", null, null, null, null);
  private int period = 0;

  public CMF(final ChartHandler handler,
             final ChartScheme scheme,
             final int period)
  {
    super(handler, scheme, CMF_INFO);
    this.period = period;
  }

  public XString getFullName()
  {
    return info.name.append(" (", period, ')');
  }

  public double getMinValue()
  {
    // The bounds are fixed, not tracked; the ratio stays within them as long as volumes are
    // non-negative and each recentPrice lies between its low and high.
    return -1;
  }

  public double getMaxValue()
  {
    return 1;
  }

  protected void calculate(final XArray<IndicatorPoint> prices)
  {
    for (int s=0; s < stocks.size(); s++) {
      double v = 0, n = 0;
      for (int i=(s < period ? 0 : s-period+1); i <= s; i++) {
        StockPoint point = stocks.get(i);
        // A bar with equal high and low adds its full volume; otherwise it adds
        // volume*((recentPrice - low) - (high - recentPrice))/(high - low), so high 10, low 8 and
        // recentPrice 8.5 add -0.5 of the volume.
        v += point.high == point.low ? point.volume : point.volume*((point.recentPrice - point.low) - (point.high - point.recentPrice))/(point.high - point.low);
        n += point.volume;
      }
      StockPoint point = stocks.get(s);
      // Zero total volume yields 0 instead of a division by zero.
      v = (n > 0 ? v/n : 0);
      lines.get(0).add(new IndicatorPoint(this, point.time, v));
    }
  }

}
