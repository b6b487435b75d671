/*
 * Single-state toolbar button that draws the base button and then the remove-layer icon with the
 * flag set to true in the foreground colour.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

class RemoveAllChartButton extends ChartButton {
  
  public RemoveAllChartButton(ChartModule module, ChartScheme scheme, Object command, Object name, XActionListener listener) {
    super(module, scheme, 1, command, name, listener);
  }

  @Override
  protected void draw(XGraphics graphics) {
    super.draw(graphics);

    graphics.setColor(this.getForeground());
    ChartToolbar.drawRemoveLayer(graphics, true, 28, 28);
  }

}
