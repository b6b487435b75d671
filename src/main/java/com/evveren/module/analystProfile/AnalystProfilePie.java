/*
 * Draws a ring-shaped pie chart from AnalystPieData with a rotating highlight. An XTimer calls
 * onTimer, which advances the echo phase and asks for a redraw. draw sums the slice values, paints
 * the slices into a cached off-screen bitmap, copies it at fixed offsets, covers the middle with a
 * background disc holding the centre text, and overlays a faint white gradient wedge while the
 * phase is inside its sweep. setData has to be called before the first draw, because draw reads
 * pieData directly.
 */
package com.evveren.module.analystProfile;

import com.evveren.module.analystEstimate.AnalystPieData;
import com.fendafen.collection.XArray;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

public class AnalystProfilePie extends XSpacer implements XTimerListener {

    private AnalystProfileModule module = null;

    private AnalystProfileScheme scheme = null;

    private XBitmap bitmap = null;
    private int updateId = -1;
    private double lastW = 0;
    private double[] arc = new double[]{0, 0};
    private double echo = 0;

    private XArray<XBounds> labels = new XArray<XBounds>();

    private XTimer timer = null;

    //data
    private AnalystPieData pieData = null;
    private XString type = null;

    public AnalystProfilePie(AnalystProfileModule module, AnalystProfileScheme scheme) {

        super(-2, -2);

        this.module = module;
        this.scheme = scheme;

        this.timer = new XTimer(50);
        // onTimer filters on the name "echo", so only this listener drives the animation.
        this.timer.addListener("echo", this, 50);

    }

    public void updateEcho() {

        // The phase rises by 3 per tick and wraps after passing 600. The highlight shows for
        // phases 0 to 360 (121 ticks) and stays hidden for 363 to 600 (80 ticks), which gives a
        // pause between sweeps.
        this.echo += 3;

        if (this.echo > 600) {
            this.echo = 0;
        }

        redraw();

    }

    public void setData(AnalystPieData pieData) {
        this.pieData = pieData;
    }

    @Override
    protected void draw(XGraphics g) {

        super.draw(g);

        int margin = 15;
        int marginTopBottom = -7;

        int w = this.pieData.w;
        int h = this.pieData.h;
        XColor color = this.scheme.containerBackground;

        // size is the pie radius: two fifths of the smaller side, so a 70×70 pie gets 28 and is 56
        // across.
        int size = (w < h ? (w * 2 / 5) : (h * 2 / 5));
        updateWeight();

        // The bitmap is recreated only when the pie dimensions change; otherwise it is reused on
        // every frame.
        if (this.bitmap == null || this.bitmap.getWidth() != w || this.bitmap.getHeight() != h) {
            this.bitmap = new XBitmap(w, h, g.getColor(), g.getFont());
        }

        this.drawPie(this.bitmap.getGraphics(), w, h, margin, marginTopBottom, size, color);

        g.drawBitmap(this.bitmap, margin, marginTopBottom, w, h);

        //center
        g.setColor(this.scheme.containerBackground);
        // The background disc is size+11 across, centred on the pie, which leaves a ring of about
        // (size-10)/2, i.e. 9 for size 28.
        g.fillOval(w / 2 - size / 2 + margin - 5, h / 2 - size / 2 + marginTopBottom - 5, size + 11, size + 11);
        
        g.setColor(color);
        g.drawOval(w / 2 - size / 2 + margin - 5, h / 2 - size / 2 + marginTopBottom - 5, size + 10, size + 10);
        //center text
        g.setFont(g.getFont().derive(0, 1));
        g.setColor(this.pieData.centerTextColor);
        // The centre text is drawn one step larger than the current font, in the colour carried by
        // the pie data.
        g.drawTextAligned(this.pieData.centerText, size / 2 + 3, -2, w, h - g.getFont().getHeight(), 2, 2);

        if (this.echo >= 0 && this.echo <= 360) {

            double angle = this.echo + 90;
            double angle2 = 40;

            // Alpha fades in over phases 0 to 45, stays at 0.1 until 270, then fades out to zero
            // at 360; phase 315 gives 0.1×45/90 = 0.05.
            g.setAlpha(0.1 * (this.echo < 45 ? (this.echo / 45) : (this.echo > 270 ? ((360 - this.echo) / 90) : 1)));
            g.setGradient(XColor.COLOR_WHITE, null, w / 2 + size * 0.82 * XMath.cos(angle) + margin, h / 2 - size * 0.82 * XMath.sin(angle) + marginTopBottom, w / 2 + size * 0.75 * XMath.cos(angle - angle2) + margin, h / 2 - size * 0.75 * XMath.sin(angle - angle2) + marginTopBottom);
            // The wedge is 40 degrees wide and ends at the phase plus 90, so it sweeps around the
            // ring as echo grows.
            g.fillArc(w / 2 - size + margin, h / 2 - size + marginTopBottom, size * 2, size * 2, angle - angle2, angle2);
        }

    }

    /**
     * Each slice's sweep is 360×value/total, so values 66 and 34 give 237.6 and 122.4. Each slice
     * is filled from its start to the end of the circle, and later slices paint over that tail. A
     * one-degree background-coloured arc marks the end of each slice. A zero total is divided as 1
     * to avoid dividing by zero.
     */
    private void drawPie(XGraphics g, int w, int h, int margin, int marginTopBottom, int size, XColor color) {
        g.setColor(this.scheme.containerBackground);
        g.fillRect(margin - 10, marginTopBottom, w, h);

        double prev = 0;

        for (int i = 0; i < this.pieData.name.size(); i++) {

            double iw = this.pieData.percentage.get(i).doubleValue();
            XColor c = this.pieData.color.get(i);

            double o = 360 * iw / (lastW > 0 ? lastW : 1);

            g.setColor(c);
            g.fillArc(w / 2 - size, h / 2 - size, size * 2, size * 2, prev, 360 - prev);
            g.setColor(this.scheme.containerBackground);
            g.fillArc(w / 2 - size, h / 2 - size, size * 2, size * 2, (prev + o - 1), 1);

            g.setColor(color);
            prev += o;
        }

    }

    /**
     * Stores the sum of all slice values in lastW; drawPie uses it to turn each value into a share
     * of the circle, e.g. 100 for the rate pie.
     */
    private void updateWeight() {

        double sum = 0;

        for (int i = 0; i < this.pieData.name.size(); i++) {

            double iw = this.pieData.percentage.get(i).doubleValue();

            sum += iw;
        }

        this.lastW = sum;

    }

    @Override
    public void onTimer(XString name, long inteval, boolean isCanceled) {

        // Ticks from a cancelled timer are ignored, so the phase stops advancing.
        if (isCanceled) {
            return;
        }

        if (name.isEqual("echo")) {
            updateEcho();
        }

    }

}
