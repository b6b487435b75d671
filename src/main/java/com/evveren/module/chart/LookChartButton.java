/*
 * Two-state toolbar button that draws an eye, an outlined oval with a filled pupil, and crosses it
 * with a diagonal line while state is 0.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

class LookChartButton extends ChartButton {
    
  public LookChartButton(ChartModule module, ChartScheme scheme, Object command, Object name, XActionListener listener) {
    super(module, scheme, 2, command, name, listener);
  }

  @Override
  protected void draw(XGraphics graphics) {
    super.draw(graphics);

    graphics.setColor(this.getForeground());
    graphics.drawOval(4, 7, 20, 14);
    graphics.fillOval(10, 10, 8, 8);

    if (state == 0) {
      graphics.drawLine(24, 4, 4, 24);
    }
  }

}
