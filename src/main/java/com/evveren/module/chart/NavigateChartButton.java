/*
 * Edit-mode toolbar button whose mode number is state + 1: it draws that mode's icon and frames
 * itself while the scheme is in that mode. Clicks are passed to the base button handler only while
 * its mode is active; otherwise just the sidebar is redrawn.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class NavigateChartButton extends ChartButton {

  public NavigateChartButton(ChartModule module, ChartScheme scheme, Object command, Object name, XActionListener listener) {
    super(module, scheme, 2, command, name, listener);
  }

  @Override
  public void onAction(XString command, XComponent component, XEvent event) {
    // The base handler runs only when scheme.editMode already equals this button's mode.
    if (scheme.editMode == state + 1) {
      super.onAction(command, component, event);
    } else {
      module.sidebar.redraw();
    }
  }

  @Override
  protected void draw(XGraphics graphics) {
    super.draw(graphics);

    if (scheme.editMode == state + 1) {
      // Frames the active mode with a faint border at 40% opacity; alpha goes back to 1 so the
      // icon after it is drawn opaque.
      graphics.setAlpha(0.4);
      graphics.setColor(scheme.background.border());
      graphics.drawRect(1, 1, 25, 25);
      graphics.setAlpha(1);
    }

    graphics.setColor(this.getForeground());
    ChartToolbar.drawEditMode(graphics, state + 1, 28, 28);
  }

}
