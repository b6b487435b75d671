/*
 * Two-state toolbar button that shows "Px" in state 0 and "%" otherwise, centred in the 28 by 28
 * area.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

class PercentChartButton extends ChartButton {
    
  public PercentChartButton(ChartModule module, ChartScheme scheme, Object command, Object name, XActionListener listener) {
    super(module, scheme, 2, command, name, listener);
  }

  @Override
  protected void draw(XGraphics graphics) {
    super.draw(graphics);

    graphics.setColor(this.getForeground());
    graphics.drawTextAligned((state == 0) ? "Px" : "%", 1, 0, 28, 27, 2, 2);
  }

}
