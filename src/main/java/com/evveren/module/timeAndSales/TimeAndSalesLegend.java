/*
 * A fixed 320 x 44 footer that explains the three row colours, one line each, drawn with the same
 * scheme colours the body uses for bid, ask and other sales.
 */
package com.evveren.module.timeAndSales;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XGraphics;

class TimeAndSalesLegend extends XSpacer {
  private TimeAndSalesScheme scheme = null;
  
  public TimeAndSalesLegend(TimeAndSalesScheme scheme) {
    super(320, 44);
    this.scheme = scheme;
    setBackground(scheme.legendColor);
  }
  
  @Override
  protected void draw(XGraphics g) {
    super.draw(g);
    g.setColor(scheme.bidColor);
    // The baselines sit at 1.3, 2.6 and 3.9 times the font size, so the lines are spaced evenly in
    // the 44 px height.
    g.drawText("Indicates sale at BID", 5.0, (int)(getFont().getSize() * 1.3));
    g.setColor(scheme.askColor);
    g.drawText("Indicates sale at ASK", 5.0, (int)(getFont().getSize() * 2.6));
    g.setColor(scheme.saleColor);
    g.drawText("Indicates sale at other than BID or ASK", 5.0, (int)(getFont().getSize() * 3.9));
  }
}
