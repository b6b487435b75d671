/*
 * Menu item for one chart type: checked when scheme.chartType equals info.value, with its icon
 * drawn by the same ChartToolbar routine the toolbar button uses.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

class LineMenuItem extends ChartToolbarMenuItem {

  public LineMenuItem(ChartToolbarInfo info, ChartScheme scheme, Object command, XActionListener listener) {
    super(info, scheme, command, listener);
  }

  @Override
  public boolean getChecked() {
    return scheme.chartType == info.value;
  }

  @Override
  protected void drawIcon(XGraphics graphics, int width, int height) {
    drawIcon(info.value, graphics, width, height);
  }

  /**
   * Static so the icon can be drawn for any line type without an item; it only forwards to
   * ChartToolbar.drawLineType.
   */
  protected static void drawIcon(int lineType, XGraphics graphics, int width, int height) {
    ChartToolbar.drawLineType(graphics, lineType, width, height);
  }

}
