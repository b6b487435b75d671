/*
 * Labels a point on a volume axis. The instance string passes the stored volume to the static
 * string, which formats it with XNumber.format using a comma separator and a true flag.
 */
package com.evveren.module.chart.graphics;

import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

class VolumeAxisItem extends AxisPoint
{
  private long volume = 0;

  public VolumeAxisItem(final Axis axis, final double x, final long volume)
  {
    super(axis, x);
    this.volume = volume;
  }

  public XString string()
  {
    return string(volume);
  }

  public static XString string(final long volume)
  {
    return XNumber.format(volume, ',', true);
  }

}
