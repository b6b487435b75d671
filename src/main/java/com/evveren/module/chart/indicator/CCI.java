/*
 * Computes a commodity channel index line, comparing each bar's typical price with its rolling
 * average and scaling the gap by the mean absolute deviation over the last period bars. A
 * zero-valued point is added for every bar first, and the values are filled in during a second
 * pass. min and max are tracked for scaling.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class CCI extends Indicator
{
  public static final IndicatorInfo CCI_INFO = new IndicatorInfo("CCI", "CCI", 1, 1,
                                                                 null,
                                                                 false, true, false, false, false,
                                                                 true,
                                                                 "Period", "18", null, null, null, null);
  private int period = 0;
  private double minY = 0;
  private double maxY = 0;

  public CCI(final ChartHandler handler,
             final ChartScheme scheme,
             final int period)
  {
    super(handler, scheme, CCI_INFO);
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
    double[] typicals = new double[stocks.size()];
    double[] averages = new double[stocks.size()];
    double[] deviations = new double[stocks.size()];
    for (int s=0; s < stocks.size(); s++) {
      deviations[s] = 0;
      averages[s] = 0;
      typicals[s] = 0;
    }
    double v;

    for (int s=0; s < stocks.size(); s++) {
      StockPoint point = stocks.get(s);
      lines.get(0).add(new IndicatorPoint(0, 0, point.time, 0));
      typicals[s] = point.typical;
      // Each typical price is added forward into the next period slots, so when bar s is reached
      // averages[s] already holds the sum of bars s-period+1 through s.
      for (int i=s; i < s+period && i < stocks.size(); i++) {
        averages[i] += typicals[s];
      }
      // The sum becomes a mean by dividing by the number of bars added: s+1 early on, period
      // afterwards.
      averages[s] /= s < period ? s+1 : period;
    }
    // With no bars there are no points, and returning here avoids touching element 0.
    if (lines.get(0).isEmpty()) return;
    // The first point gets the fixed value 200/3 instead of a computed one, and both bounds are
    // seeded from it because the loop below starts at bar 1.
    lines.get(0).get(0).value = 200.0/3;
    maxY = 200.0/3;
    minY = 200.0/3;

    for (int s=1; s < stocks.size(); s++) {
      for (int i=(s < period ? 0 : s-period+1); i <= s; i++) {
        // Mean absolute deviation, comparing each bar's typical price with the current average.
        deviations[s] += Math.abs(typicals[i] - averages[s]);
      }
      deviations[s] /= s < period ? s+1 : period;
      // Zero deviation yields 0; otherwise the gap is divided by 0.015 times the deviation, so a
      // gap of 3 with a deviation of 2 gives 3/0.03 = 100.
      v = deviations[s] == 0 ? 0 : (typicals[s] - averages[s])/(deviations[s]*0.015);
      lines.get(0).get(s).value = v;
      if (minY > v)
        minY = v;
      if (maxY < v)
        maxY = v;
    }
  }

}
