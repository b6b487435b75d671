/*
 * Marks one chart position as a draggable annotation. The position is kept in point as a time and
 * a value, while the inherited x and y hold its pixel location, rebuilt from point on every draw.
 * Because getDistance measures from those last drawn pixels, hit tests follow the latest draw. The
 * mouse handlers change select and point, settings carry the time, value and optional color, and
 * addToAxis puts a marker at the value.
 */
package com.evveren.module.chart.annotation;

import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockData;
import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuPopup;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XMath;

public class AnnotationPoint extends XPoint implements Annotation {
    protected int group = 0;
    protected int type = 0;
    protected Chart chart = null;
    protected StockData stocks = null;
    protected ChartScheme scheme = null;
    private XColor color = null;
    protected XMenuPopup menu = null;
    protected Point point = null;
    /**
     * Starts at 1 so a newly placed point shows its handle; parseSettings, handleRelease and a
     * handleMove naming another annotation set it back to 0.
     */
    protected int select = 1;  // 0 - none, 1 - self

    public AnnotationPoint(int group, int type, Chart chart, double x, double y) {

        super(x, y);
        this.group = group;
        this.type = type;
        this.chart = chart;
        this.stocks = chart.stocks;
        this.scheme = chart.scheme;
        this.menu = Annotation.buildMenu(this, this.chart);

        // Pixel to data: getPixelX and getPixelY map the pixel (cast to int, so fractions drop) to
        // chart coordinates, then getXTime and getYValue give the time and value; draw runs the
        // inverse chain.
        this.point = new Point(this.stocks.getXTime(this.chart.getPixelX((int) this.x)), this.chart.getYValue(this.chart.getPixelY((int) this.y)));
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

        return this.chart;
    }

    @Override
    public void parseSettings(XJsonObject settings) {

        // Points restored from settings start unselected.
        this.select = 0;
        // Without a "color" key the color stays null and the scheme default is used; an existing
        // XColor is parsed into rather than replaced, and missing time or value keys keep the
        // constructor's values.
        if (settings.contains("color")) {
            if (this.color == null) {
                this.color = new XColor();
            }
            this.color.parse(settings.getString("color", null));
        }
        this.point.time = settings.getLong("time", this.point.time);
        this.point.value = settings.getDouble("value", this.point.value);
    }

    @Override
    public XJsonObject buildSettings() {

        XJsonObject settings = new XJsonObject();

        // Only an explicitly set color is written, so a point on the scheme default keeps
        // following the scheme after a reload.
        if (this.color != null) {
            settings.set("color", this.color.build());
        }

        settings.set("time", this.point.time);
        settings.set("value", this.point.value);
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

        axis.addSpecialY(this.chart.getValueY(this.point.value), this.point.value, this.getColor());
    }

    @Override
    public double snapEvent(XEvent event, double eventDeltaY, double deltaY, long time, double y) {

        // Snaps only when the point's time equals the given time; any other time returns y
        // unchanged.
        return (this.point.time == time) ? Chart.updateSnapY(this.chart.getValueY(this.point.value), deltaY, y) : y;
    }

    @Override
    public double getDistance(XEvent event) {

        return XMath.distance(event.x, event.y, this.x, this.y);
    }

    @Override
    public void handlePress(XEvent event) {
    }

    @Override
    public void handleRelease(XEvent event) {

        this.select = 0;
        // Release always clears the selection; the menu toggles only on a short release that is
        // not primary or has a count above 1.
        if (event.isShort && (!event.isPrimary || (event.count > 1))) {
            this.menu.setVisible(!this.menu.getVisible(), this.chart, event.x, event.y);
        }
    }

    @Override
    public void handleMove(XEvent event, Annotation annotation) {

        this.select = (annotation == this) ? 1 : 0;
    }

    @Override
    public void handleDrag(XEvent event) {

        // Moves the point straight to the pointer with no grip offset, unlike the rectangle's body
        // drag.
        this.point.set(this.stocks.getXTime(this.chart.getPixelX(event.x)), this.chart.getYValue(this.chart.getPixelY(event.y)));
    }

    @Override
    public void draw(XGraphics graphics) {

        this.draw(graphics, true);
    }

    protected void draw(XGraphics graphics, boolean handles) {

        graphics.setColor(this.getColor());
        this.set(this.chart.getXPixel(this.stocks.getTimeX(this.point.time)), this.chart.getYPixel(this.chart.getValueY(this.point.value)));

        if (handles && (this.select == 1)) {
            // A 9-pixel disc starting 4 pixels up and left, so it spans x-4 to x+5 around the
            // point.
            graphics.fillOval(this.x - 4.0, this.y - 4.0, 9.0, 9.0);
        }
    }
}
