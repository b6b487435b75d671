/*
 * Contract for chart annotations, which are layers that react to pointer events, snap, add marks
 * to an axis and draw themselves. Its static create method turns a chart object code into a
 * concrete annotation, and buildMenu builds the shared context menu. The nested Line and Point
 * types hold positions as a time and a value rather than pixels.
 */
package com.evveren.module.chart.annotation;

import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.evveren.module.chart.graphics.Layer;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuLabel;
import com.fendafen.component.XMenuPopup;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

public interface Annotation extends Layer {

  /**
   * Selection codes: 1 to 4 pick a single point, 5 to 8 a line and 9 a rectangle; SELECT_NONE
   * means nothing is hovered.
   */
  static public int SELECT_NONE   = 0;
  static public int SELECT_POINT_1 = 1;
  static public int SELECT_POINT_2 = 2;
  static public int SELECT_POINT_3 = 3;
  static public int SELECT_POINT_4 = 4;
  static public int SELECT_LINE_1 = 5;
  static public int SELECT_LINE_2 = 6;
  static public int SELECT_LINE_3 = 7;
  static public int SELECT_LINE_4 = 8;
  static public int SELECT_RECT_1 = 9;

  /**
   * Pointer distance, in the same units as event coordinates, within which an endpoint counts as
   * hit.
   */
  static public double DISTANCE_LIMIT = 8;

  /**
   * Codes 3 to 16 each map to one annotation type, with codes 13 to 16 giving ArrowPlain at angles
   * 0, 180, -90 and 90. Any other code returns null, so callers must check before adding the
   * result.
   */
  static Annotation create(int chartObject, Chart chart, int x, int y) {
    switch (chartObject) {
      /* Trend Components */
      case 3:
        return new Trend(chart, x, y);
      case 4:
        return new TrendParallel(chart, x, y);

      case 5:
        return new TrendPlain(true, chart, x, y);
      case 6:
        return new TrendPlain(false, chart, x, y);

      case 7:
        return new Ray(chart, x, y);
      case 8:
        return new Arrow(chart, x, y);

      case 9:
        return new Pitchfork(chart, x, y);
      case 10:
        return new GannFan(chart, x, y);

      /* Retracement */
      case 11:
        return new Retracement(chart, x, y);
      /* Labels */
      case 12:
        return new TextPlain(chart, x, y);
      case 13:
        return new ArrowPlain(0, chart, x, y);
      case 14:
        return new ArrowPlain(180, chart, x, y);
      case 15:
        return new ArrowPlain(-90, chart, x, y);
      case 16:
        return new ArrowPlain(90, chart, x, y);
    }

    return null;
  }

  /**
   * The label text depends on the group: 5 gives Trend, 6 Retracement, 7 Label and anything else a
   * generic title. Both items share one listener bound to this annotation and chart, which acts on
   * the "color" and "remove" commands.
   */
  static XMenuPopup buildMenu(Annotation annotation, Chart chart) {
    AnnotationMenuListener listener = new AnnotationMenuListener(annotation, chart);

    XMenuPopup popup = new XMenuPopup();
    popup.add(new XMenuLabel(annotation.getGroup() == 5 ? "Manage Trend" :
                             annotation.getGroup() == 6 ? "Manage Retracement" :
                             annotation.getGroup() == 7 ? "Manage Label" : "Manage Annotation"));
    popup.add(new XMenuItem("Set Color", "color", listener));
    popup.add(new XMenuItem("Remove", "remove", listener));

    return popup;
  }

  /* Methods */

  void handlePress(XEvent event);

  void handleRelease(XEvent event);

  void handleMove(XEvent event, Annotation annotation);

  void handleDrag(XEvent event);

  int getType();

  XColor getColor();

  void setColor(XColor color);

  double getDistance(XEvent event);

  void addToAxis(Axis axis);

  double snapEvent(XEvent event, double pointX, double pointY, long time, double diff);

  void draw(XGraphics graphics);

  /**
   * Two-point segment; being nested in an interface it is implicitly public and static. Each set
   * method copies values into the two Point objects made by the constructor rather than replacing
   * them, so references to point1 and point2 stay valid.
   */
  public class Line {
    Point point1 = null;
    Point point2 = null;

    public Line(long time1, double value1, long time2, double value2) {
      this.point1 = new Point(time1, value1);
      this.point2 = new Point(time2, value2);
    }

    public void set(Line line) {

    this.set(line.point1, line.point2);
  }

  public void set(Point point1, Point point2) {

    this.point1.set(point1);
    this.point2.set(point2);
  }

  public void set(long time1, double value1, long time2, double value2) {
    this.point1.set(time1, value1);
    this.point2.set(time2, value2);
  }

}

  /**
   * A time and value pair, also implicitly static; its fields are package-private so annotation
   * classes edit them directly.
   */
  public class Point {
    long time = 0;
    double value = 0;
    
    public Point(long time, double value) {
      super();
      this.set(time, value);
    }

    public void set(Point point) {
      this.set(point.time, point.value);
    }

    public void set(long time, double value) {
      this.time  = time;
      this.value = value;
    }
  }
}
