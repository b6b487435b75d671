/*
 * Computes two 0-100 lines for each bar, measuring how recently the highest high and the lowest
 * low occurred within the last period bars. Each point carries its screen position from
 * stocks.getTimeX and getValueY as well as the raw value. The legend shows the last value of each
 * line.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.graphics.Legend;
import com.evveren.module.chart.graphics.LegendItem;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class Aroon extends Indicator
{
  public static final IndicatorInfo A_INFO = new IndicatorInfo("A", "Aroon", 1, 2,
                                                               new Object[] {"UP", "DOWN"},
                                                               false, false, false, false, false,
                                                               false,
                                                               "Period", "25", null, null, null, null);
  private int period = 0;

  public Aroon(final ChartHandler handler,
               final ChartScheme scheme,
               final int period)
  {
    super(handler, scheme, A_INFO);
    this.period = period;
  }

  public XString getFullName()
  {
    return info.name.append(" (", period, ')');
  }

  public double getMinValue()
  {
    return 0;
  }

  public double getMaxValue()
  {
    return 100;
  }

  public void addSpecialToLegend(Legend legend)
  {
    legend.add(new LegendItem("Aroon Up " + getLastValue(0), this.colors.get(0), 0));
    legend.add(new LegendItem("Aroon Down " + getLastValue(1), this.colors.get(1), 0));
  }

  protected void calculate(final XArray<IndicatorPoint> prices)
  {
    for (int s=0; s < stocks.size(); s++) {
      double max = 0, min = 0;
      int maxId = 0, minId = 0;
      for (int i=(s < period ? 0 : s-period+1); i <= s; i++) {
        StockPoint point = stocks.get(i);
        // Using <= lets a later equal high replace an earlier one, so the most recent peak is the
        // one counted.
        if (max <= point.high) {
          max = point.high;
          maxId = i;
        }
        // min starts at 0, so the min <= 0 test forces the first bar of the window to be taken; >=
        // likewise keeps the most recent equal low.
        if (min >= point.low || min <= 0) {
          min = point.low;
          minId = i;
        }
      }
      StockPoint point = stocks.get(s);
      // The bars since each extreme are divided by period even while the window is shorter; with
      // period 25, s = 30 and the high at bar 28, Up is 100 - 100*2/25 = 92.
      double v0 = 100.0 - 100.0*(s - maxId)/period, v1 = 100.0 - 100.0*(s - minId)/period;
      lines.get(0).add(new IndicatorPoint(stocks.getTimeX(point.time), getValueY(v0), point.time, v0));
      lines.get(1).add(new IndicatorPoint(stocks.getTimeX(point.time), getValueY(v1), point.time, v1));
    }
  }

}
