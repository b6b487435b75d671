/*
 * Two-state toolbar button that draws the base button and then a grid icon in the foreground
 * colour over a 28 by 28 area, passing whether state is 1 so the icon follows the toggle.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

class GridChartButton extends ChartButton {

  public GridChartButton(ChartModule module, ChartScheme scheme, Object command, Object name, XActionListener listener) {
    super(module, scheme, 2, command, name, listener);
  }

  @Override
  protected void draw(XGraphics graphics) {
    super.draw(graphics);

    graphics.setColor(getForeground());
    ChartToolbar.drawGrid(graphics, state == 1, 28, 28);
  }

}
