/*
 * Draws a ring-shaped pie of the analyst ratings and animates a faint light sweep over it. setData
 * must supply an AnalystPieData before the first draw, because draw reads its size and slices.
 * Each draw adds up the slice values, paints the slices into an offscreen bitmap it reuses, copies
 * the bitmap to the screen and cuts out a center disk. A timer "echo" event advances the sweep
 * phase and asks for a redraw.
 */
package com.evveren.module.analystEstimate;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

public class AnalystEstimatePie extends XSpacer implements XTimerListener {
    private AnalystEstimateModule module = null;
    private AnalystEstimateScheme scheme = null;
    private XBitmap bitmap = null;
    private double lastW = 0;

    /**
     * Sweep phase that steps from 0 to 600 in steps of 3 and then wraps to 0.
     */
    private double echo = 0;
    private XTimer timer = null;

    private AnalystPieData pieData = null;


    public AnalystEstimatePie(AnalystEstimateModule schemeValues, AnalystEstimateScheme schemeNewValues) {
        super(-2, -2);
        module = schemeValues;
        scheme = schemeNewValues;
        timer = new XTimer(50 + 0);
        timer.addListener("echo", this, 50);
    }

    public void updateScheme() {
        redraw();
    }

    /**
     * Each timer tick advances the phase by 3, so one full cycle takes 200 ticks. During the sweep
     * window of 0 to 360 the value is also used as the sweep angle.
     */
    public void updateEcho() {
        echo += 3;
        if (echo > 600) {
            echo = 0;
        }

        redraw();
    }

    protected void draw(XGraphics graphics) {

        super.draw(graphics);

        int x = 10;
        int y = 0;
        int w = pieData.w;
        int h = pieData.h;

        XColor color =   XColor.COLOR_BLACK ;
        // Radius of the outer slices, two fifths of the smaller side; the 100 by 100 data gives
        // 40, so the ring spans 80 pixels.
        int size = w < h ? w * 2 / 5 : h * 2 / 5;


        // Has to run before drawPie, which divides every slice value by the total it computes.
        updateWeight();





        // A new bitmap is made only when the pie size changes; otherwise the existing one is
        // repainted.
        if (bitmap == null ||
                bitmap.getWidth() != w ||
                bitmap.getHeight() != h) {

            bitmap = new XBitmap(w, h, graphics.getColor(), graphics.getFont());
        }

        drawPie(bitmap.getGraphics(), w, h, x, y, size, color);

        graphics.drawBitmap(bitmap, x, y, w, h);


        // The center disk has diameter size, half the ring's diameter, and turns the pie into a
        // ring.
        graphics.setColor(scheme.containerBackground);
        graphics.fillOval(w / 2 - size / 2 + x, h / 2 - size / 2 + y, size, size);
        graphics.setColor(color);
        graphics.drawOval(w / 2 - size / 2 + x, h / 2 - size / 2 + y, size, size);

        // rotating highlight sweep, active during the first 360 of every 600 steps
        if (echo >= 0 && echo <= 360) {
            double angle = echo + 90;
            double arc = 40;
            // Alpha fades in over phases 0 to 45, holds at 0.1, and fades out from 270 to 360. For
            // example, phase 20 gives about 0.044 and phase 315 gives 0.05.
            graphics.setAlpha(0.1 * (echo < 45 ? echo / 45 : echo > 270 ? (360 - echo) / 90 : 1));
            graphics.setGradient(XColor.COLOR_WHITE, null,
                    w / 2 + size * 0.82 * XMath.cos(angle) + x,
                    h / 2 - size * 0.82 * XMath.sin(angle) + y,
                    w / 2 + size * 0.75 * XMath.cos(angle - arc) + x,
                    h / 2 - size * 0.75 * XMath.sin(angle - arc) + y);
            graphics.fillArc(w / 2 - size + x, h / 2 - size + y, size * 2, size * 2, angle - arc, arc);
        }
    }

    private void drawPie(XGraphics graphics, int w, int h, int x, int y, int size, XColor color) {
        graphics.setColor(scheme.containerBackground);
        graphics.fillRect(x, y, w, h);

        double angleX = 0;


        for (int i = 0; i < pieData.name.size(); i++) {
            double num = pieData.percentage.get(i).doubleValue();
            XColor valueColor = pieData.color.get(i);

            // Scales each value to degrees by the total. For example, 50, 20 and 30 out of 100
            // give 180, 72 and 108 degrees.
            double angle = 360 * num / (lastW > 0 ? lastW : 1);

            graphics.setColor(valueColor);
            // Each slice fills from its start angle to 360, and the next slice paints over the
            // part past its own start. So 50/20/30 ends as 0–180, 180–252 and 252–360.
            graphics.fillArc(w / 2 - size, h / 2 - size, size * 2, size * 2, angleX, 360 - angleX);

            graphics.setColor(color);
            // A one-degree line in the outline color marks where each slice ends.
            graphics.fillArc(w / 2 - size, h / 2 - size, size * 2, size * 2, (angleX + angle) - 1, 1);
            graphics.setColor(color);


            angleX += angle;

        }


    }


    private void updateWeight() {
        double count = 0.0;
        for (int i = 0; i < pieData.name.size(); i++) {
            count += pieData.percentage.get(i).doubleValue();
        }
        lastW = count;

    }

    public void setData(AnalystPieData data) {
        pieData = data;
    }

    /**
     * Ignores the tick when stopOn is set and reacts only to "echo" events.
     */
    public void onTimer(XString event, long time, boolean stopOn) {
        if (stopOn) return;
        if (event.isEqual("echo")) {
            updateEcho();
        }
    }
}
