package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class BollingerBands extends Indicator
{
  public static final IndicatorInfo BB_INFO = new IndicatorInfo("BB", "Bollinger Bands", 1, 3,
                                                                null,
                                                                true, true, false, true, true,
                                                                false,
                                                                "Period", "20", "Deviance", "2.0", null, null);
  private int period = 20;
  private double deviance = 2.0;

  public BollingerBands(final ChartHandler handler,
                        final ChartScheme scheme,
                        final int period,
                        final double deviance)
  {
    super(handler, scheme, BB_INFO);
    this.period = period;
    this.deviance = deviance;
  }

  public XString getFullName()
  {
    return info.name.append(" (", period, ',', deviance, ')');
  }

  protected void calculate(final XArray<IndicatorPoint> prices)
  {
    if (prices != null)
      MovingAverage.calculate(stocks, prices, lines.get(1), period);
    else
      MovingAverage.calculate(stocks, lines.get(1), period);

    for (int s=0; s < lines.get(1).size(); s++) {
      IndicatorPoint point = lines.get(1).get(s);
      double d = 0;
      for (int i=(s < period ? 0 : s-period+1); i <= s; i++) {
        // The same source as the average is used, so the spread is measured around it; index i
        // must exist in prices as well as in the line.
        d += Math.pow((prices != null ? prices.get(i).value : stocks.get(i).recentPrice) - point.value, 2);
      }
      // The divisor is the number of bars summed, s+1 early on and period afterwards; with an
      // average of 50, d 1.5 and deviance 2, the bands are 47 and 53.
      d = Math.sqrt(d/(s < period ? s+1 : period));
      lines.get(0).add(new IndicatorPoint(main, point.time, point.value - d*deviance));
      lines.get(2).add(new IndicatorPoint(main, point.time, point.value + d*deviance));
    }
  }

}
