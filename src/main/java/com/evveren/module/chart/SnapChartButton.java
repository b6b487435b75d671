/*
 * Two-state toolbar button that draws a snap icon: a dot, a small cross and a short diagonal
 * between them. In state 0 a red diagonal is laid over it.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

class SnapChartButton extends ChartButton {
  
  public SnapChartButton(ChartModule module, ChartScheme scheme, Object command, Object name, XActionListener listener) {
    super(module, scheme, 2, command, name, listener);
  }

  @Override
  protected void draw(XGraphics graphics) {
    super.draw(graphics);

    graphics.setColor(this.getForeground());

    graphics.fillOval(4, 20, 4, 4);

    graphics.drawLine(20, 4, 24, 8);
    graphics.drawLine(24, 4, 20, 8);

    graphics.drawLine(10, 18, 18, 10);

    // State 0 marks snapping off with a red stroke across the icon.
    if (state == 0) {
      graphics.setColor(XColor.COLOR_RED);
      graphics.drawLine(8, 8, 20, 20);
    }
  }

}
