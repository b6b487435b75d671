/*
 * Two-point line annotation that stores its ends as time and value and converts them to pixels on
 * each draw, caching those pixels in the inherited bounds, with x and y as the first end and w and
 * h as the second. handleMove picks what the pointer is over, handlePress records offsets,
 * handleDrag moves the chosen part and handleRelease clears the selection and may toggle the
 * context menu. parseSettings and buildSettings round-trip colour and both points through JSON.
 */
package com.evveren.module.chart.annotation;

import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockData;
import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuPopup;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;

public class AnnotationLine extends XBounds implements Annotation {

  /* Variables */
  protected int group = 0;
  protected int type  = 0;
  
  /** Annotation Chart */
  protected Chart chart = null;
  /** Stock Data */
  protected StockData stocks = null;
  /** Chart Scheme */
  protected ChartScheme scheme = null;
  /** Line Color */
  private XColor color = null;
  /** Context Menu */
  protected XMenuPopup menu  = null;
  /** Lines */
  protected Line line  = null;
  /** Selected Point */
  protected int select  = Annotation.SELECT_POINT_2;
  /** Starting Point */
  protected XBounds start  = new XBounds();

  /* Constructor */
  public AnnotationLine(int group, int type, Chart chart, double clientX, double clientY) {
    // Both corners start at the click point, so the line begins with zero length.
    super(clientX, clientY, clientX, clientY);

    // set stock chart
    this.group = group;    
    this.type  = type;
    this.chart = chart;
    this.stocks = this.chart.stocks;
    this.scheme = this.chart.scheme;

    // initialize context menu
    menu = Annotation.buildMenu(this, this.chart);

    // initialize annotation line
    long posTime  = stocks.getXTime(this.chart.getPixelX((int) clientX));
    double posVal = this.chart.getYValue(this.chart.getPixelY((int) clientY));

    // Both ends start at the press position; since select starts as SELECT_POINT_2, a drag right
    // after creation stretches the second end.
    this.line = new Line(posTime, posVal, posTime, posVal);
  }

  @Override
  public int getGroup() {
    return this.group;
  }

  @Override
  public int getType() {
    return this.type;
  }

  @Override
  public Chart getChart() {
    return chart;
  }

  @Override
  public void parseSettings(XJsonObject settings) {
    // Restored lines start with no handles shown.
    select = Annotation.SELECT_NONE;

    if (settings.contains("color")) {
      // The colour object is made only when the key is present; without it getColor falls back to
      // the scheme.
      if (color == null) {
        color = new XColor();
      }
      color.parse(settings.getString("color", null));
    }

    // Missing keys keep the current values as defaults.
    line.point1.time   = settings.getLong("time1", line.point1.time);
    line.point1.value = settings.getDouble("value1", line.point1.value);
    
    line.point2.time   = settings.getLong("time2", line.point2.time);
    line.point2.value = settings.getDouble("value2", line.point2.value);
  }

  @Override
  public XJsonObject buildSettings() {
    XJsonObject settings = new XJsonObject();
    // Colour is written only when it was set here, so lines without one keep following
    // scheme.trendLineColor.
    if (color != null) {
      settings.set("color", color.build());
    }

    settings.set("time1", line.point1.time);
    settings.set("value1", line.point1.value);

    settings.set("time2", line.point2.time);
    settings.set("value2", line.point2.value);

    return settings;
  }

  @Override
  public XColor getColor() {
    return color != null ? color : scheme.trendLineColor;
  }

  @Override
  public void setColor(XColor color) {
    this.color = color;
  }

  /**
   * Marks both end values on the y axis in the line's colour, converting each value to its axis
   * position.
   */
  @Override
  public void addToAxis(Axis axis) {
    // add to y axis
    axis.addSpecialY(chart.getValueY(line.point1.value), line.point1.value, this.getColor());
    axis.addSpecialY(chart.getValueY(line.point2.value), line.point2.value, this.getColor());
  }

  @Override
  public double snapEvent(XEvent event, double pointX, double pointY, long snapTime, double snapVal) {
    // Only an end whose time equals snapTime offers its y position to Chart.updateSnapY; otherwise
    // snapVal comes back unchanged.
    if (line.point1.time == snapTime) {
      snapVal = Chart.updateSnapY(chart.getValueY(line.point1.value), pointY, snapVal);
    }

    if (line.point2.time == snapTime) {
      snapVal = Chart.updateSnapY(chart.getValueY(line.point2.value), pointY, snapVal);
    }

    return snapVal;
  }

  /* Listeners */
  @Override
  public double getDistance(XEvent event) {
    // Uses the pixel ends cached by the last draw, so before the first draw it measures from the
    // creation click point.
    return XMath.distanceToLine(event.x, event.y, false, this.x, this.y, this.w, this.h);
  }

  @Override
  public void handlePress(XEvent event) {
    // Stores each end's pixel position minus the pointer. The SELECT_LINE_1 drag adds these back
    // to the new pointer so the whole line moves as one; for example, an end at x 100 pressed at
    // 110 stores -10, and dragging to 150 puts it at 140.
    start.set(chart.getXPixel(stocks.getTimeX(line.point1.time)) - event.x, 
              chart.getYPixel(chart.getValueY(line.point1.value)) - event.y, 
              chart.getXPixel(stocks.getTimeX(line.point2.time)) - event.x, 
              chart.getYPixel(chart.getValueY(line.point2.value)) - event.y);
  }

  @Override
  public void handleRelease(XEvent event) {
    select = Annotation.SELECT_NONE;

    // Only a short release that is a non-primary button or a repeated click toggles the menu, at
    // the pointer position.
    if ((event.isShort) && ((!event.isPrimary) || (event.count > 1))) {
      menu.setVisible(!menu.getVisible(), chart, event.x, event.y);
    }
  }

  @Override
  public void handleMove(XEvent event, Annotation clicked) {
    if (clicked != this) {
      select = Annotation.SELECT_NONE;
    } else {
      // The first end is tested first, so when both ends lie within 8 it wins; a distance of
      // exactly 8 still selects, and anything farther counts as the line body.
      select = XMath.distance(event.x, event.y, this.x, this.y) <= Annotation.DISTANCE_LIMIT ? Annotation.SELECT_POINT_1 :
               XMath.distance(event.x, event.y, this.w, this.h) <= Annotation.DISTANCE_LIMIT ? Annotation.SELECT_POINT_2 : Annotation.SELECT_LINE_1;
    }
  }
  
  @Override
  public void handleDrag(XEvent event) {
    // SELECT_NONE and codes this line doesn't use leave the points unchanged.
    switch (select) {
      case Annotation.SELECT_POINT_1: {
        line.point1.set(stocks.getXTime(chart.getPixelX(event.x)), chart.getYValue(chart.getPixelY(event.y)));
        break;
      }

      case Annotation.SELECT_POINT_2: {
        line.point2.set(stocks.getXTime(chart.getPixelX(event.x)), chart.getYValue(chart.getPixelY(event.y)));
        break;
      }

      case Annotation.SELECT_LINE_1: {
        // Each stored offset is added to the current pointer and cast to int before the
        // pixel-to-time and pixel-to-value conversion.
        line.set(stocks.getXTime(chart.getPixelX((int) (start.x + event.x))), 
                 chart.getYValue(chart.getPixelY((int) (start.y + event.y))), 
                 stocks.getXTime(chart.getPixelX((int) (start.w + event.x))), 
                 chart.getYValue(chart.getPixelY((int) (start.h + event.y))));
        break;
      }
    }
  }

  @Override
  public void draw(XGraphics graphics) {
    draw(graphics, true, true);
  }

  /**
   * The flags let callers draw the segment and the handles separately.
   */
  protected void draw(XGraphics graphics, boolean drawLine, boolean drawHandles) {
    graphics.setColor(this.getColor());
    // Recomputed every draw so scrolling or rescaling moves the line; getDistance and handleMove
    // rely on these cached pixels.
    this.set(chart.getXPixel(stocks.getTimeX(line.point1.time)), chart.getYPixel(chart.getValueY(line.point1.value)),
             chart.getXPixel(stocks.getTimeX(line.point2.time)), chart.getYPixel(chart.getValueY(line.point2.value)));

    if (drawLine) {
      graphics.drawLine(this.x, this.y, this.w, this.h);
    }

    if (drawHandles) {
      if (select == Annotation.SELECT_POINT_1 || select == Annotation.SELECT_LINE_1) {
        // A 9 by 9 dot centred on the end: offset 4 each way plus one centre pixel.
        graphics.fillOval(this.x - 4, this.y - 4, 4 * 2 + 1, 4 * 2 + 1);
      }
  
      if (select == Annotation.SELECT_POINT_2 || select == Annotation.SELECT_LINE_1) {
        graphics.fillOval(this.w - 4, this.h - 4, 4 * 2 + 1, 4 * 2 + 1);
      }
    }
  }

}
