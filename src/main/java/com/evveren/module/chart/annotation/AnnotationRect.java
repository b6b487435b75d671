/*
 * Rectangle annotation anchored to two chart positions, line.point1 and line.point2, each a time
 * and a value. The inherited bounds hold two pixel corners, (x, y) for point1 and (w, h) for
 * point2, not an origin and a size; draw rebuilds them from line every frame. handleMove stores
 * the corner or body under the pointer in select, handlePress records corner offsets in start, and
 * handleDrag reads select (and start, for the body) to change line. Settings store both points and
 * an optional color, and addToAxis marks both values.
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

public class AnnotationRect extends XBounds implements Annotation {
    protected int group = 0;
    protected int type = 0;
    protected Chart chart = null;
    protected StockData stocks = null;
    protected ChartScheme scheme = null;
    private XColor color = null;
    protected XMenuPopup menu = null;
    protected Line line = null;
    /**
     * Corner codes: 1 is (x, y), 2 is (w, y), 3 is (w, h), 4 is (x, h). Starting at 3 means a drag
     * with no prior move stretches point2's corner.
     */
    protected int select = 3;  // 0 - none, 1 - point 1, 2 - point 2, 3 - point 3, 4 - point 4, 9 - all points
    /**
     * For a body drag, holds the pixel offsets from the press position to each corner: x and y to
     * point1's corner, w and h to point2's.
     */
    protected XBounds start = new XBounds();

    public AnnotationRect(int group, int type, Chart chart, double x1, double y1) {

        // Both corners start at the press pixel, so the rectangle begins with zero size.
        super(x1, y1, x1, y1);
        this.group = group;
        this.type = type;
        this.chart = chart;
        this.stocks = chart.stocks;
        this.scheme = chart.scheme;
        this.menu = Annotation.buildMenu(this, this.chart);

        long time = this.stocks.getXTime(this.chart.getPixelX((int) x1));
        double value = this.chart.getYValue(this.chart.getPixelY((int) y1));

        // Both points come from the same press position and separate only when a corner is
        // dragged.
        this.line = new Line(time, value, time, value);
    }

     @Override
     public int getGroup() {

        return this.group;
    }

    @Override
    public Chart getChart() {

        return this.chart;
    }

    @Override
    public int getType() {

        return this.type;
    }

     @Override
     public void parseSettings(XJsonObject settings) {

         // Restored rectangles start unselected; a missing key keeps the constructor's value for
         // that field.
         this.select = 0;
        if (settings.contains("color")) {
            if (this.color == null) {
                this.color = new XColor();
            }
            this.color.parse(settings.getString("color", null));
        }
        this.line.point1.time = settings.getLong("time1", this.line.point1.time);
        this.line.point1.value = settings.getDouble("value1", this.line.point1.value);
        this.line.point2.time = settings.getLong("time2", this.line.point2.time);
        this.line.point2.value = settings.getDouble("value2", this.line.point2.value);
    }

    @Override
    public XJsonObject buildSettings() {

        XJsonObject settings = new XJsonObject();

        // Only an explicitly set color is saved, so an unset one keeps following
        // scheme.trendLineColor.
        if (this.color != null) {
            settings.set("color", this.color.build());
        }

        settings.set("time1", this.line.point1.time);
        settings.set("value1", this.line.point1.value);
        settings.set("time2", this.line.point2.time);
        settings.set("value2", this.line.point2.value);
        return settings;
    }

    @Override
    public XColor getColor() {

        return (this.color != null) ? this.color : this.scheme.trendLineColor;
    }

    @Override
    public void setColor(XColor color) {

        this.color = color;
    }

    @Override
    public void addToAxis(Axis axis) {

        // One marker per edge value; equal values give two markers at the same height.
        axis.addSpecialY(this.chart.getValueY(this.line.point1.value), this.line.point1.value, this.getColor());
        axis.addSpecialY(this.chart.getValueY(this.line.point2.value), this.line.point2.value, this.getColor());
    }

    @Override
    public double snapEvent(XEvent event, double eventDeltaY, double deltaY, long time, double y) {

        // Rectangles never snap; y passes through unchanged.
        return y;
    }

    @Override
    public double getDistance(XEvent event) {

       // The corners may lie in either order, so the smaller coordinate and the absolute size are
       // used, e.g. x 50 and w 10 give left 10 and width 40.
       return XMath.distanceToRect(event.x, event.y, (this.x < this.w) ? this.x : this.w, (this.y < this.h) ? this.y : this.h, XMath.abs(this.w - this.x), XMath.abs(this.h - this.y));
    }

    @Override
    public void handlePress(XEvent event) {

        // Example: a press at (30, 30) with corners at (10, 20) and (60, 80) stores (-20, -10, 30,
        // 50).
        this.start.set(this.chart.getXPixel(this.stocks.getTimeX(this.line.point1.time)) - event.x, this.chart.getYPixel(this.chart.getValueY(this.line.point1.value)) - event.y,
                this.chart.getXPixel(this.stocks.getTimeX(this.line.point2.time)) - event.x, this.chart.getYPixel(this.chart.getValueY(this.line.point2.value)) - event.y);
    }

    @Override
    public void handleRelease(XEvent event) {

        // Release always clears the selection; the menu toggles only on a short release that is
        // not primary or has a count above 1.
        this.select = 0;
        if (event.isShort && (!event.isPrimary || (event.count > 1))) {
            this.menu.setVisible(!this.menu.getVisible(), this.chart, event.x, event.y);
        }
    }

    @Override
    public void handleMove(XEvent event, Annotation annotation) {

        this.select = 0;
        if (annotation == this) {
            // Corners are tested in order 1 to 4 within 8 pixels and the first match wins, so on a
            // zero-size rectangle corner 1 wins; anywhere else on this annotation selects the
            // whole body (9).
            this.select = (XMath.distance(event.x, event.y, this.x, this.y) <= 8.0) ? 1 : ((XMath.distance(event.x, event.y, this.w, this.y) <= 8.0) ? 2 : ((XMath.distance(event.x, event.y, this.w, this.h) <= 8.0) ? 3 : ((XMath.distance(event.x, event.y, this.x, this.h) <= 8.0) ? 4 : 9)));
        }
    }

    @Override
    public void handleDrag(XEvent event) {

        // Corners 2 and 4 mix the two points: corner 2 writes point2's time and point1's value,
        // and corner 4 the reverse. Code 0 changes nothing.
        switch (this.select) {
            case 1:
                this.line.point1.set(this.stocks.getXTime(this.chart.getPixelX(event.x)), this.chart.getYValue(this.chart.getPixelY(event.y)));
                break;
            case 2:
                this.line.point2.time = this.stocks.getXTime(this.chart.getPixelX(event.x));
                this.line.point1.value = this.chart.getYValue(this.chart.getPixelY(event.y));
                break;
            case 3:
                this.line.point2.set(this.stocks.getXTime(this.chart.getPixelX(event.x)), this.chart.getYValue(this.chart.getPixelY(event.y)));
                break;
            case 4:
                this.line.point1.time = this.stocks.getXTime(this.chart.getPixelX(event.x));
                this.line.point2.value = this.chart.getYValue(this.chart.getPixelY(event.y));
                break;
            case 9:
                // Adding the stored offsets back to the pointer keeps the grip: continuing the
                // press example, a pointer at (40, 35) puts the corners at (20, 25) and (70, 85).
                this.line.set(this.stocks.getXTime(this.chart.getPixelX((int) (this.start.x + event.x))), this.chart.getYValue(this.chart.getPixelY((int) (this.start.y + event.y))),
                        this.stocks.getXTime(this.chart.getPixelX((int) (this.start.w + event.x))), this.chart.getYValue(this.chart.getPixelY((int) (this.start.h + event.y))));
                break;
        }
    }

    @Override
    public void draw(XGraphics graphics) {

        this.draw(graphics, true, true);
    }

    protected void draw(XGraphics graphics, boolean border, boolean handles) {

        graphics.setColor(this.getColor());
        // Recomputed every frame from the data, so the pixel corners follow any change in the
        // chart's mapping.
        this.set(this.chart.getXPixel(this.stocks.getTimeX(this.line.point1.time)), this.chart.getYPixel(this.chart.getValueY(this.line.point1.value)),
                this.chart.getXPixel(this.stocks.getTimeX(this.line.point2.time)), this.chart.getYPixel(this.chart.getValueY(this.line.point2.value)));

        if (border) {
            // Normalised like getDistance, so a rectangle dragged up or left still draws with a
            // positive width and height.
            graphics.drawRect((this.x < this.w) ? this.x : this.w, (this.y < this.h) ? this.y : this.h, XMath.abs(this.w - this.x), XMath.abs(this.h - this.y));
        }

        // Code 9 lights all four handles; a corner code lights only its own.
        if (handles) {
            if ((this.select == 1) || (this.select == 9)) {
                graphics.fillOval(this.x - 4.0, this.y - 4.0, 9.0, 9.0);
            }
            if ((this.select == 2) || (this.select == 9)) {
                graphics.fillOval(this.w - 4.0, this.y - 4.0, 9.0, 9.0);
            }
            if ((this.select == 3) || (this.select == 9)) {
                graphics.fillOval(this.w - 4.0, this.h - 4.0, 9.0, 9.0);
            }
            if ((this.select == 4) || (this.select == 9)) {
                graphics.fillOval(this.x - 4.0, this.h - 4.0, 9.0, 9.0);
            }
        }
    }
}
