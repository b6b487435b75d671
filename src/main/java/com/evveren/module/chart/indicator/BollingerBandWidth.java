package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.fendafen.collection.XArray;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;

public class BollingerBandWidth extends Indicator
{
  public static final IndicatorInfo BBW_INFO = new IndicatorInfo("BBW", "Bollinger Band Width", 1, 1,
                                                                 null,
                                                                 false, true, false, false, false,
                                                                 true,
                                                                 "Period", "20", "Deviance", "2.0", null, null);
  private int period = 20;
  private double deviance = 2.0;
  private double minY = 0;
  private double maxY = 0;

  public BollingerBandWidth(final ChartHandler handler,
                            final ChartScheme scheme,
                            final int period,
                            final double deviance)
  {
    super(handler, scheme, BBW_INFO);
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
      // Deviations are taken around the point's value over the last period bars, or from bar 0
      // while fewer are available.
      for (int i=(s < period ? 0 : s-period+1); i <= s; i++) {
        d += XMath.pow(stocks.get(i).recentPrice - point.value, 2);
      }
      // Raising the mean squared deviation to the power 0.5 gives the standard deviation; the
      // divisor is the count of bars summed.
      d = XMath.pow(d/(s < period ? s+1 : period), 0.5);
      point.y = 0;
      // This is the distance between the upper and lower bands; d 1.5 with deviance 2 gives 6.
      point.value = 2*d*deviance;
      if (minY > point.value || s == 0)
        minY = point.value;
      // The s == 0 test seeds both bounds with the first width, so the initial zeros never widen
      // the range.
      if (maxY < point.value || s == 0)
        maxY = point.value;
    }
  }

}
