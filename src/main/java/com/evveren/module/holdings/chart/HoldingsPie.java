/*
 * Draws a pie chart from the parallel lists colors and values, where each value is a fraction of
 * the whole, then an optional faint white wedge at the angle echo. Slices are painted from the
 * last index to the first, each filled from its running start angle round to 360 degrees. Each
 * later slice paints over the tail of the one before, so every slice stays visible only across its
 * own span. Slices above 13 percent get a centred percentage label.
 */
package com.evveren.module.holdings.chart;

import com.evveren.module.holdings.HoldingsScheme;
import com.fendafen.collection.XArray;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class HoldingsPie {
  /**
   * Indexed in step with values, so it needs at least as many entries as values.
   */
  public XArray<XColor> colors = new XArray<>();
  public XArray<Double> values = new XArray<>();
  /**
   * Angle in degrees for the highlight wedge; anything outside 0 to 360 draws no wedge.
   */
  public double echo = 0.0;
  
  /** Draw */
  public void draw(XGraphics g, HoldingsScheme scheme, int x, int y, int width, int height) {
    XFont font = g.getFont();
    // The radius comes from height alone; the wedge centre below also uses width / 2.
    int r = height / 2;
    double sa = 0.0;
    double ea = 0.0;
 
    g.setFont(font.derive(-2));
    
    for(int i=values.size()-1;i>=0;i--) {
      double value = values.get(i);
      XColor color = colors.get(i);
      
      // A value of 0.25 gives 90 degrees.
      ea = 360 * value;
      
      g.setColor(color);
      g.fillArc(x,y,r*2,r*2,sa,360-sa);
      
      if(value > 0.13) {
        XString text = XNumber.format(value * 100,',',0,1).append('%');
        
        g.setColor(color.border().move(color,0.4));
        // Placed at 60 percent of the radius on the slice's middle angle; the sine is subtracted
        // because screen y grows downward.
        g.drawText(text,
          x + r + r * 0.6 * XMath.cos(sa + ea / 2) - g.getFont().getWidth(text, g) / 2,
          y + r - r * 0.6 * XMath.sin(sa + ea / 2) + g.getFont().getHeight() / 2);
      }
      
      sa += ea;
    }
    
    g.setFont(font);
    
    g.setColor(scheme.background);
    // Two outlines one pixel apart in the background colour soften the pie's rim.
    g.drawOval(x-1,y,r*2,r*2);
    g.drawOval(x,y,r*2,r*2);
    
    if(echo >= 0 && echo <= 360) {
      // The wedge covers the 40 degrees from echo + 50 to echo + 90.
      double sa2 = echo + 90;
      double  ea2 = 40;
      // Fades the wedge near the ends of the range: echo 22.5 gives 0.5 and echo 315 gives 0.5, so
      // alpha is 0.05.
      double a = echo < 45 ? echo / 45 : echo > 270 ? (360-echo) / 90 : 1;
      
      g.setAlpha(0.1 * a);
      g.setGradient(XColor.COLOR_WHITE, null,
          x + width / 2 + r * 0.82 * XMath.cos(sa2),
        y + height / 2 - r * 0.82 * XMath.sin(sa2),
          x + width / 2 + r * 0.75 * XMath.cos(sa2 - ea2),
        y + height / 2 - r * 0.75 * XMath.sin(sa2 - ea2));
      
      g.fillArc(x + width / 2 - r, y + height / 2 - r, r*2, r*2, sa2 - ea2, ea2);
      g.setAlpha(1.0);
    }
  }
}
