/*
 * Line annotation with a third chart position, point, drawn as a median segment plus five parallel
 * lines running to the chart edge. handlePress records a grip offset and, after the first press,
 * the third point's distance and angle relative to the line. handleDrag uses these to carry the
 * third point along when select is 2, or moves it to the pointer when select is 3 or 5. draw
 * refreshes position, the third point's pixels, which getDistance and the grip offset read.
 * Settings add time3 and value3.
 */
package com.evveren.module.chart.annotation;

import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XMath;

public class Pitchfork extends AnnotationLine {
    /**
     * True until the first press or parseSettings; while it is true, a press keeps the default
     * distance and angle.
     */
    private boolean isNew = true;
    /**
     * Distance and angle of the third point from point2, measured in the coordinates from getTimeX
     * and getValueY, before pixel mapping.
     */
    private double distance = 0.1;
    private double angle = 90.0;
    private XPoint drag = new XPoint();
    private XPoint position = new XPoint();
    /**
     * Starts at time 0 and value 0 until settings or a drag set it.
     */
    private Point point = new Point(0L, 0.0);

    public Pitchfork(Chart chart, double x1, double y1) {

        super(6, 9, chart, x1, y1);
    }

    @Override
    public void parseSettings(XJsonObject settings) {

        super.parseSettings(settings);
        this.point.time = settings.getLong("time3", this.point.time);
        this.point.value = settings.getDouble("value3", this.point.value);
        // A restored pitchfork measures its real offset on the next press.
        this.isNew = false;
    }

    @Override
    public XJsonObject buildSettings() {

        XJsonObject settings = super.buildSettings();
        settings.set("time3", this.point.time);
        settings.set("value3", this.point.value);
        return settings;
    }

    @Override
    public void addToAxis(Axis axis) {

        super.addToAxis(axis);
        axis.addSpecialY(this.chart.getValueY(this.point.value), this.point.value, this.getColor());
    }

    @Override
    public double getDistance(XEvent event) {
        // Either the line or the third point's last drawn pixel can be hit.
        return XMath.min(super.getDistance(event), XMath.distance(event.x, event.y, this.position.x, this.position.y));
    }

    @Override
    public void handlePress(XEvent event) {

        super.handlePress(event);

        // Grip offset between the pointer and the third point, so a drag does not jump it under
        // the cursor.
        this.drag.set(event.x - this.position.x, event.y - this.position.y);

        if (!this.isNew) {
            // Keeps the third point's current distance from point2 and its angle relative to
            // point1 and point2, for use by later drags.
            this.distance = XMath.distance(this.stocks.getTimeX(this.line.point2.time), this.chart.getValueY(this.line.point2.value), this.stocks.getTimeX(this.point.time), this.chart.getValueY(this.point.value));
            this.angle = XMath.angle(this.stocks.getTimeX(this.line.point1.time), this.chart.getValueY(this.line.point1.value),
                    this.stocks.getTimeX(this.line.point2.time), this.chart.getValueY(this.line.point2.value),
                    this.stocks.getTimeX(this.point.time), this.chart.getValueY(this.point.value));
        }
        else {
            this.isNew = false;
        }
    }

    @Override
    public void handleMove(XEvent event, Annotation annotation) {

        super.handleMove(event, annotation);

        // Code 5 survives only while the pointer is within 8 pixels of the line itself; otherwise
        // it becomes 3. Both codes move the third point and show its handle.
        if ((this.select == 5) && (super.getDistance(event) > 8.0)) {
           this.select = 3;
        }
    }

    @Override
    public void handleDrag(XEvent event) {

        super.handleDrag(event);

        switch (this.select) {
            case 2:
                // Rebuilds the third point from point2, the stored distance, and the line's new
                // angle plus the stored angle, so it turns with the line. With the defaults it
                // sits 0.1 units from point2.
                double angle = XMath.angle(this.stocks.getTimeX(this.line.point1.time), this.chart.getValueY(this.line.point1.value),
                        this.stocks.getTimeX(this.line.point2.time), this.chart.getValueY(this.line.point2.value));
                this.point.set(this.stocks.getXTime(this.stocks.getTimeX(this.line.point2.time) - (this.distance * XMath.cos(this.angle + angle))),
                        this.chart.getYValue(this.chart.getValueY(this.line.point2.value) - (this.distance * XMath.sin(this.angle + angle))));
                break;
            case 3:
                // Codes 3 and 5 apply the grip offset from handlePress.
                this.point.set(this.stocks.getXTime(this.chart.getPixelX((int) (event.x - this.drag.x))), this.chart.getYValue(this.chart.getPixelY((int) (event.y - this.drag.y))));
                break;
            case 5:
                this.point.set(this.stocks.getXTime(this.chart.getPixelX((int) (event.x - this.drag.x))), this.chart.getYValue(this.chart.getPixelY((int) (event.y - this.drag.y))));
                break;
        }
    }

    @Override
    public void draw(XGraphics graphics) {

        super.draw(graphics, true, true);

        this.position.set(this.chart.getXPixel(this.stocks.getTimeX(this.point.time)), this.chart.getYPixel(this.chart.getValueY(this.point.value)));

        // Median segment from position's mirror image through (w, h) to position.
        graphics.drawLine(2.0*this.w - this.position.x, 2.0*this.h - this.position.y, this.position.x, this.position.y);

        for (int i = 0; i < 5; i++) {

            // Starts step half the span at a time: i = 0 is the mirror, 2 is (w, h), 4 is
            // position. Example: (x, y) = (0, 0), (w, h) = (100, 50), position (100, 80) gives
            // starts at y 20, 35, 50, 65 and 80.
            double x1 = 2.0*this.w - this.position.x + i * (this.position.x - this.w) / 2.0;
            double y1 = 2.0*this.h - this.position.y + i * (this.position.y - this.h) / 2.0;
            // Each line runs parallel to (x, y) to (w, h), out to the chart edge in that
            // direction; in the example a 400-wide chart sends the first line to (400, 170).
            // Vertical lines go to the top or bottom instead.
            double x2 = (this.x < this.w) ? this.chart.getWidth() : ((this.x > this.w) ? 0.0 : x1);
            double y2 = (x2 != x1) && (x2 != this.x) ? (y1 + (x2 - x1) * (this.h - this.y) / (this.w - this.x)) : ((this.y < this.h) ? this.chart.getHeight() : ((this.y > this.h) ? 0.0 : y1));

            graphics.drawLine(x1, y1, x2, y2);
        }

        if ((this.select == 5) || (this.select == 3)) {
            // Handle for the third point when it is the active part.
            graphics.fillOval(this.position.x - 4.0, this.position.y - 4.0, 9.0, 9.0);
        }
    }
}
