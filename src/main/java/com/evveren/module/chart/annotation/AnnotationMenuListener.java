/*
 * Acts on the annotation context menu: "color" opens a colour dialog that reports back as
 * "colorSet", which applies a non-null colour, and "remove" removes the layer. Each change then
 * asks the chart handler to redraw the charts.
 */
package com.evveren.module.chart.annotation;

import com.evveren.module.chart.graphics.Chart;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;

class AnnotationMenuListener implements XActionListener {

  private Annotation annotation = null;
  private Chart chart = null;

  public AnnotationMenuListener(Annotation annotation, Chart chart) {
    this.annotation = annotation;
    this.chart = chart;
  }

  @Override
  public void onAction(XString command, XComponent component, XEvent event) {
    if (command.isEqual("color")) {
      // Passes this listener and the "colorSet" command to the dialog, so the chosen colour comes
      // back through onAction.
      XDialog.askColor(chart, annotation.getColor(), "colorSet", this);

    } else if (command.isEqual("colorSet")) {
      // A null parameter leaves the colour unchanged and skips the redraw.
      if (event.parameter != null) {
        annotation.setColor((XColor) event.parameter);
        chart.handler.redrawCharts(false, true);
      }

    } else if (command.isEqual("remove")) {
      // Removes the annotation from the handler's layers before the redraw so it is no longer
      // drawn.
      chart.handler.removeLayer(annotation);
      chart.handler.redrawCharts(false, true);
    }
  }
}
