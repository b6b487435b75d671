/*
 * Menu item whose check mark mirrors one display flag of the chart scheme, picked by info.value;
 * flag 2 shows as checked when clearView is off, the reverse of that field.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;

class FlagMenuItem extends ChartToolbarMenuItem {

  public FlagMenuItem(ChartToolbarInfo info, ChartScheme scheme, Object command, XActionListener listener) {
    super(info, scheme, command, listener);
  }

  @Override
  public boolean getChecked() {
    switch (info.value) {
      case 0: return scheme.showGradient;
      case 1: return scheme.showGrid;
      case 2: return !scheme.clearView;

      case 3: return scheme.isPercent;
      case 4: return scheme.logScale;

      case 5: return scheme.snapPoints;
      case 6: return scheme.showDayEnd;
      case 7: return scheme.showPost;
      case 8: return scheme.showClose;
    }
    // Any info.value outside 0 to 8 leaves the item unchecked.
    return false;
  }
}
