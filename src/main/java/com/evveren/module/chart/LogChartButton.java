/*
 * Two-state toolbar button labelled "log" in the foreground colour; in state 0 a horizontal line
 * is drawn across the text.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

class LogChartButton extends ChartButton {
    
  public LogChartButton(ChartModule module, ChartScheme scheme, Object command, Object name, XActionListener listener) {
    super(module, scheme, 2, command, name, listener);
  }

  @Override
  protected void draw(XGraphics graphics) {
    super.draw(graphics);

    graphics.setColor(this.getForeground());
    graphics.drawTextAligned("log", 1, 0, 28, 27, 2, 2);

    // State 0 strikes the label through.
    if (state == 0) {
      graphics.drawLine(4, 16, 24, 16);
    }
  }

}
