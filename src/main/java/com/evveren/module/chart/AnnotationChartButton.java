/*
 * A chart toolbar button tied to the edit mode state + 3 and drawn with that mode's icon. It
 * cycles its state only when that mode is already the scheme's edit mode; otherwise an action just
 * repaints the module sidebar.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class AnnotationChartButton extends ChartButton {
  public AnnotationChartButton(ChartModule module, ChartScheme scheme,
    Object hint, Object action, XActionListener listener)
  {
    super(module, scheme, 14, hint, action, listener);
  }

  @Override
  public void onAction(XString action, XComponent origin, XEvent event) {
    if (scheme.editMode == state + 3)
      super.onAction(action, origin, event);
    else
      module.sidebar.redraw();
  }

  @Override
  protected void draw(XGraphics g) {
    super.draw(g);

    // Outlines the button at 0.4 alpha while its mode is the current edit mode.
    if (scheme.editMode == state + 3) {
      g.setAlpha(0.4);
      g.setColor(scheme.background.border());
      g.drawRect(1.0, 1.0, 25.0, 25.0);
      g.setAlpha(1.0);
    }

    g.setColor(getForeground());
    ChartToolbar.drawEditMode(g, state + 3, 28, 28);
  }
}
