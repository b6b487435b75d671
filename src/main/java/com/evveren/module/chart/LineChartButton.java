/*
 * Nine-state toolbar button that draws the base button and then the icon of the current line type
 * in the foreground colour.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

class LineChartButton extends ChartButton {
    
  public LineChartButton(ChartModule module, ChartScheme scheme, Object command, Object name, XActionListener listener) {
    super(module, scheme, 9, command, name, listener);
  }

  @Override
  protected void draw(XGraphics graphics) {
    super.draw(graphics);

    graphics.setColor(this.getForeground());
    // State is shifted by one, so state 0 draws line type 1 and state 8 draws type 9.
    ChartToolbar.drawLineType(graphics, state + 1, 28, 28);
  }

}
