/*
 * Interval menu item that shows as checked when the scheme's current interval equals the value
 * stored in its toolbar info.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;

class IntervalMenuItem extends ChartToolbarMenuItem {

  public IntervalMenuItem(ChartToolbarInfo info, ChartScheme scheme, Object command, XActionListener listener) {
    super(info, scheme, command, listener);
  }

  @Override
  public boolean getChecked() {
    return scheme.interval == info.value;
  }
}
