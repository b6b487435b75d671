package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class BollingerBandB extends Indicator
{
  public static final IndicatorInfo BBB_INFO = new IndicatorInfo("BBB", "Bollinger Band %B", 1, 1,
                                                                 null,
                                                                 false, true, false, false, false,
                                                                 true,
                                                                 "Period", "20", "Deviance", "2.0", null, null);
  private int period = 0;
  private double deviance = 0;
  private double minY = 0;
  private double maxY = 0;

  public BollingerBandB(final ChartHandler handler,
                        final ChartScheme scheme,
                        final int period,
                        final double deviance)
  {
    super(handler, scheme, BBB_INFO);
    this.period = period;
    this.deviance = deviance;
  }

  public XString getFullName()
  {
    return info.name.append(" (", period, ',', deviance, ')');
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
    MovingAverage.calculate(stocks, lines.get(0), period);
    for (int s=0; s < lines.get(0).size(); s++) {
      IndicatorPoint point = lines.get(0).get(s);
      double d = 0;
      // Squared distances from the point's value are summed over the last period bars, or over the
      // bars from 0 while fewer exist.
      for (int i=(s < period ? 0 : s-period+1); i <= s; i++) {
        d += Math.pow(stocks.get(i).recentPrice - point.value, 2);
      }
      // Divides by the number of bars actually summed, s+1 while the window is short and period
      // afterwards, then takes the square root.
      d = Math.sqrt(d/(s < period ? s+1 : period));
      point.y = 0;
      // A band width 2*d*deviance of zero gives 0 instead of a division by zero; with centre 100,
      // d 2, deviance 2 and price 102, the result is (102 - 96)/8 = 0.75.
      point.value = (d*deviance == 0 ? 0 : ((stocks.get(s).recentPrice - (point.value - d*deviance))/(2*d*deviance)));
      if (minY > point.value || s == 0)
        minY = point.value;
      if (maxY < point.value || s == 0)
        maxY = point.value;
    }
  }

}
