/*
 * Indicator menu entry that shows a five-pointed star beside indicators marked isFamous, drawn
 * bold and blue. A null info builds a disabled grey row instead, which draws a star legend between
 * bracket text.
 */
package com.evveren.module.chart;

import com.evveren.module.chart.indicator.IndicatorInfo;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

class IndicatorMenuItem extends XMenuItem {

  /**
   * Ten vertices of a five-pointed star centred on the origin, alternating outer tips and inner
   * corners within plus or minus 8, so callers translate to the icon centre before filling it.
   */
  private static final double[][] FAMOUS = new double[][] {
    { 0, -8}, {  2,  -2}, {  8,  -2}, {3, 1}, { 5, 8}, 
    { 0,  3}, { -5,  8}, { -3,  1}, { -8, -2}, {-2, -2} };

  private IndicatorInfo info = null;
  
  public IndicatorMenuItem(IndicatorInfo info, ChartScheme scheme, Object command, XActionListener listener) {
    super(info != null ? info.name : "", command, listener);
    this.info = info;

    // Null info is the legend row: smaller derived font, grey and disabled so it can't be chosen.
    if (this.info == null) {
      this.setFont(this.getFont().derive(0, 2));
      this.setForeground(XColor.COLOR_GRAY);
      this.setEnabled(false);
    } else {
      if (this.info.isFamous) {
        this.setFont(this.getFont().derive(0, 1));
        this.setForeground(XColor.COLOR_BLUE);
      }
    }
  }

  @Override
  protected void draw(XGraphics graphics) {
    super.draw(graphics);

    if (info == null) {
      int height = this.getHeight();
      // Moves the origin to 16 pixels in and mid-height so the star and both text pieces sit
      // around it; the matching translate at the end restores the origin for later drawing.
      graphics.translate(16, height / 2);

      graphics.setColor(this.getForeground());
      graphics.drawText("[", -12, graphics.getFont().getHeight() / 2 - 2);

      graphics.setColor(XColor.COLOR_BLUE.average(XColor.COLOR_WHITE));
      graphics.fillPolygon(FAMOUS, 0, FAMOUS.length);

      graphics.setColor(this.getForeground());
      graphics.drawText("= popular ]", 12, graphics.getFont().getHeight() / 2 - 2);

      graphics.translate(-16, -height / 2);
      return;
    }

    // Ordinary indicators get only the base item drawing.
    if (!info.isFamous) {
      return;
    }

    int height = this.getHeight();

    graphics.setColor(this.getForeground());
    // Centres the star in a square of the item's height at its left edge, then undoes the shift.
    graphics.translate(height / 2, height / 2);
    graphics.fillPolygon(FAMOUS, 0, FAMOUS.length);
    graphics.translate(-height / 2, -height / 2);
  }

}
