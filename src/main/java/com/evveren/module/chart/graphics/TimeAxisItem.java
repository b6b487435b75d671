/*
 * Labels a point on a time axis. The constructor wraps the time in an XDate and formats it once
 * with StockField.displayDate, and string returns that cached text. The static string formats any
 * time the same way without creating a point.
 */
package com.evveren.module.chart.graphics;

import com.evveren.connection.StockField;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;

class TimeAxisItem extends AxisPoint
{
  public XDate date = null;
  private XString text = null;

  public TimeAxisItem(final Axis axis, final double x, final long time, final Object format)
  {
    super(axis, x);
    this.date = new XDate(time);
    this.text = StockField.displayDate(date, format);
  }

  public XString string()
  {
    return text;
  }

  public static XString string(final long time, final Object format)
  {
    return StockField.displayDate(new XDate(time), format);
  }

}
