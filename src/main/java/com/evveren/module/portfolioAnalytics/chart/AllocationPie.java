/*
 * Draws a donut chart of an AllocationPieData: slices sized by percentage, a label box with a
 * leader line for each slice, a hollow centre, and a faint rotating sweep driven by a timer. The
 * pointer position picks the active slice or the centre, which highlights it and shows its name
 * and percentage in the middle. Releasing the mouse raises a breakdown action naming the active
 * node. drawPie, drawLabels and onMove all walk the slices in reverse index order from angle 0, so
 * a slice's angles agree between drawing and hit testing.
 */
package com.evveren.module.portfolioAnalytics.chart;

import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

public class AllocationPie extends XSpacer implements XTimerListener, XMotionListener 
{
    /**
     * Index of the hovered slice, -2 when the pointer is in the hollow centre, -1 otherwise.
     */
    private int active = -1;
    /**
     * Hash code of the hovered slice's node, with -2 for the centre and -1 otherwise; this is what
     * the breakdown action carries.
     */
    private int activeId = -1;
    /**
     * Sweep angle in degrees, advanced 3 per tick and wrapped to 0 past 600; values above 360 hide
     * the sweep, giving an 80-tick pause after each 121-tick turn.
     */
    private double echo = 0;

    private XTimer timer = null;

    private boolean isLoading = true;
    private AllocationPieData pieData = null;
    /**
     * Bounds of the labels already placed in the current drawLabels pass, used to push each new
     * label away from them.
     */
    private XArray<XBounds> labels = new XArray();

    private PortfolioAnalyticsModule module = null;

    // contructor
    public AllocationPie(PortfolioAnalyticsModule module, XActionListener listener) 
    {
        super(-2, -2);
        this.module = module;

        // timer
        timer = new XTimer(50);
        // Each echo firing reaches onTimer, which advances the sweep.
        timer.addListener("echo", this, 50);

        // listeners
        addMotionListener(this);
        // The listener given here receives the breakdown actions raised on release.
        addActionListener(listener);
    }

    public void updateScheme() 
    {
        redraw();
    }

    private void updateEcho() 
    {
        echo += 3;
        if (echo > 600)
            echo = 0;
        redraw();
    }

    public void setData(AllocationPieData data, boolean isLoading) 
    {
        this.pieData = data;
        this.isLoading = isLoading;
        redraw();
    }

    @Override
    protected void draw(XGraphics gr) 
    {
        super.draw(gr);

        AllocationPieData data = pieData;
        double angleFrom = 0;
        int off = 0;
        int offH = 0;
        int radio = 0;
        int w = getWidth() - 1;
        int h = getHeight() - 1;

        // no data avaliable
        if (data == null) 
        {
            gr.setFont(XFont.bold(20));
            gr.setColor(module.scheme.lineTextColor);
            // Without data, the text reads Loading... or No Data depending on the flag passed to
            // setData.
            gr.drawTextAligned(((isLoading) ? "Loading..." : "No Data  "), 0, 0, w, h, 2, 2);
            return;
        }

        XColor darkColor = module.scheme.background.derive(0.4, true);
        // The outer radius is two fifths of the smaller side, e.g. 399 by 299 gives 119.
        radio = (w < h) ? (w * 2) / 5 : (h * 2) / 5;

        // draw components and tags
        drawPie(gr, w, h, radio, darkColor);
        drawLabels(gr, w, h, radio, darkColor);

        // background
        gr.setAlpha(1);
        gr.setColor(module.scheme.background.derive(0.05, true));
        // This oval spans radio, half the pie's diameter, so the hole's radius is radio / 2, the
        // same bound onMove uses for the centre.
        gr.fillOval(w / 2 - radio / 2, h / 2 - radio / 2, radio, radio);
        gr.setColor(darkColor);
        gr.drawOval(w / 2 - radio / 2, h / 2 - radio / 2, radio, radio);

        // active label
        gr.setFont(gr.getFont().derive(0, 1));
        gr.setColor(module.scheme.lineTextColor);
        // With the pointer in the hole, a back arrow and a faint light overlay mark the centre.
        if (active == -2) 
        {
            gr.drawBitmap(XBitmap.GOBACK, w / 2 - 16 / 2, h / 2 - 16 / 2, 16, 16);
            gr.setAlpha(0.1);
            gr.setColor(XColor.COLOR_LIGHT);
            gr.fillOval(w / 2 - radio / 2, h / 2 - radio / 2, radio, radio);
        }

        // centred label
        drawCenteredLabel(gr, w, h);

        // draw echo
        if (echo >= 0 && echo <= 360) 
        {
            // The sweep's leading edge is 90 degrees ahead of echo, and the filled arc trails it
            // by 40 degrees, shaded from white on the leading side.
            angleFrom = echo + 90;
            double d1 = 40;
            // Opacity ramps from 0 to 0.1 over the first 45 degrees, holds at 0.1, then fades over
            // the last 90, e.g. echo 300 gives 0.1 * 60 / 90, about 0.067.
            gr.setAlpha( 0.1 * ((echo < 45) ? echo / 45 : ((echo > 270) ? (360 - echo) / 90 : 1)) );
            gr.setGradient(XColor.COLOR_WHITE, null, 
                            w / 2 + 0.82 * radio * XMath.cos(angleFrom) + off, 
                            h / 2 - 0.82 * radio * XMath.sin(angleFrom) + offH, 
                            w / 2 + 0.75 * radio * XMath.cos(angleFrom - d1) + off, 
                            h / 2 - 0.75 * radio * XMath.sin(angleFrom - d1) + offH);
            gr.fillArc(w / 2 - radio + off, h / 2 - radio + offH, radio * 2, radio * 2, angleFrom - d1, d1);
        }
    }

    /**
     * Paints each slice as an arc from its start angle all the way to 360, and the next slice,
     * drawn later from a later start, covers the rest, so each slice keeps only its own range.
     * With percentages 50, 30, 20 at indices 0, 1, 2, index 2 is drawn first and keeps 0 to 72
     * degrees, index 1 keeps 72 to 180 and index 0 keeps 180 to 360; that last slice also fills
     * any gap when percentages sum below 100.
     */
    private void drawPie(XGraphics gr, int w, int h, int radio, XColor darkColor) 
    {
        AllocationPieData data = pieData;
        double percent, relative, angleFrom = 0;
        int off = 0, offH = 0;
        double d;

        // background
        gr.setColor(module.scheme.background);
        gr.fillRect(0, 0, w, h);

        // components of the pie
        for (int i = data.name.size() - 1; i >= 0; i--) 
        {
            percent = (double) data.percentage.get(i);
            // The colour moves from the background toward the line colour in proportion to the
            // slice's share, capped at 1; the active slice is then moved 40 percent toward light.
            relative = percent / 100 > 1 ? 1 : percent / 100;
            XColor color = module.scheme.background.move(module.scheme.lineColor, relative);

            d = 360 * (percent / 100);
            // componente activo
            if (active == i)
                gr.setColor(color.move(XColor.COLOR_LIGHT, 0.4));
            else
                gr.setColor(color);
            gr.fillArc(w / 2 - radio + off, h / 2 - radio + offH, radio * 2, radio * 2, 
                                angleFrom, 360 - angleFrom);
            // A 1-degree arc in the dark colour marks each slice's far edge.
            gr.setColor(darkColor);
            gr.fillArc(w / 2 - radio + off, h / 2 - radio + offH, radio * 2, radio * 2, 
                                angleFrom + d - 1, 1);
            angleFrom += d;
        }
        gr.setColor(darkColor);
        gr.drawOval(w / 2 - radio + off, h / 2 - radio + offH, radio * 2, radio * 2);
    }

    /**
     * Loops over every slice but prints only the active one, its name just above the centre and
     * its percentage one line below, so nothing shows when active is -1 or -2.
     */
    private void drawCenteredLabel(XGraphics gr, int w, int h) 
    {
        AllocationPieData data = pieData;
        double percent;
        
        for (int i = data.name.size() - 1; i >= 0; i--) 
        {
            percent = (double) data.percentage.get(i);
            String title = (String) data.name.get(i);

            if (active == i) 
            {
                gr.setColor(XColor.COLOR_WHITE);
                XString label = XNumber.format(percent, ',', 0, 2).append('%');
                gr.drawTextAligned(title, 0, -5, w, h, 2, 2);
                gr.drawTextAligned(label, 0, getFont().getHeight() - 5, w, h, 2, 2);
            }
        }
    }

    private void drawLabels(XGraphics gr, int w, int h, int radio, XColor darkColor) 
    {
        // Cleared on each paint, so collisions are checked only against this pass's labels.
        labels.clear();
        XFont fontNormal = gr.getFont();
        XFont fontSmall = XFont.plain(gr.getFont().getSize() - 3);
        int off = 4;
        int offH = 4;
        double angleFrom = 0;
        double percent;
        double d = 0;
        String title;
        XString label;

        for (int i = pieData.name.size() - 1; i >= 0; i--) 
        {
            percent = (double) pieData.percentage.get(i);
            d = 360 * (percent / 100);
            title = (String) pieData.name.get(i);

            // checks bounds
            boolean upper = ((angleFrom + d / 2 - 0.5) < 180) ? true : false;
            boolean left = ((angleFrom + d / 2 - 0.5) > 90 && (angleFrom + d / 2 - 0.5) <= 270) ? true : false;
            int xr = (int) (XMath.cos(angleFrom + d / 2 - 0.5) * radio);
            // yr is negated because screen y grows downward, so a positive sine points up.
            int yr = -(int) (XMath.sin(angleFrom + d / 2 - 0.5) * radio);

            // calculates label bounds
            label = XNumber.format(percent, ',', 0, 2).append('%');
            XBounds r1 = new XBounds();
            // Width fits the longer of title and percentage and height fits two text lines, each
            // with 4 pixels of padding on both sides.
            r1.w = (int) XMath.max(gr.getNative().getFontMetrics().stringWidth(title), gr.getNative().getFontMetrics().stringWidth(label.getNative())) + off * 2;
            r1.h = gr.getFont().getHeight() * 2 + offH * 2;
            
            // The box corner starts at 1.05 times the radius along the anchor angle, flipped left
            // or up as needed so the box extends away from the pie.
            r1.x = (int) ((w / 2) + xr * 1.05) + (left ? -r1.w : 0) + off;
            r1.y = (int) ((h / 2) + yr * 1.05) + (upper ? -r1.h : 0) + offH;
            
            // bounds checking: move the label until it overlaps no other label or gets stuck in a corner
            boolean collapse;
            do 
            {
                collapse = false;
                // check collapses
                for (int j = 0; j < labels.size(); j++) 
                {
                    XBounds r2 = (XBounds) labels.get(j);
                    // Overlap is tested by whether any corner of either box lies inside the other.
                    if (r2.contains(r1.x, r1.y) || r2.contains(r1.x + r1.w, r1.y)
                            || r2.contains(r1.x, r1.y + r1.h) || r2.contains(r1.x + r1.w, r1.y + r1.h)
                            || r1.contains(r2.x, r2.y) || r1.contains(r2.x + r2.w, r2.y) || r1.contains(r2.x, r2.y + r2.h) || r1.contains(r2.x + r2.w, r2.y + r2.h)) 
                    {
                        collapse = true;
                        // On overlap the box steps half its height outward both horizontally and
                        // vertically and is clamped to the component; the search stops once the
                        // box is pinned in a corner, otherwise the scan restarts over all earlier
                        // labels.
                        r1.x += (left ? -r1.h / 2 : +r1.h / 2);
                        r1.y += (upper ? -r1.h / 2 : +r1.h / 2);
                        if (r1.x < 0)
                            r1.x = 0;
                        if (r1.x + r1.w > w)
                            r1.x = w - r1.w;
                        if (r1.y < 0)
                            r1.y = 0;
                        if (r1.y + r1.h > h)
                            r1.y = h - r1.h;
                        collapse = !((r1.x <= 0 || r1.x >= w - r1.w) && (r1.y <= 0 || r1.y >= h - r1.h));
                        break;
                    }
                }
            } while (collapse);
            
            // bond limit check
            if (r1.x > w - r1.w)
                r1.x = w - r1.w;
            // The lower bounds are checked last, so a box wider than the component, first set to a
            // negative x, ends at x 0.
            if (r1.x < 0)
                r1.x = 0;
            if (r1.y > h - r1.h)
                r1.y = h - r1.h;
            if (r1.y < 0)
                r1.y = 0;

            // draw lines
            gr.setAlpha(0.5);
            gr.setColor(darkColor);
            // The leader runs from the rim point to the box's inner side, meeting it at mid-height
            // when the rim point lies within the box's vertical span and otherwise at the edge
            // nearer the pie.
            gr.drawLine(w / 2 + xr, h / 2 + yr,
                        (left) ? r1.x + r1.w - off : r1.x + off, 
                        ((h / 2 + yr) > r1.y && (h / 2 + yr) < r1.y + r1.h) ? r1.y + r1.h / 2 
                        : ((upper) ? r1.y + r1.h - offH : r1.y + offH));

            // label
            gr.setAlpha(1);
            gr.setColor(module.scheme.headerColor);
            // A corner radius of half the box height gives rounded ends.
            gr.fillRoundRect(r1.x, r1.y, r1.w, r1.h, r1.h / 2, r1.h / 2);
            gr.setColor(darkColor);
            gr.drawRoundRect(r1.x, r1.y, r1.w, r1.h, r1.h / 2, r1.h / 2);

            // title
            gr.setColor(module.scheme.headerTextColor);
            gr.drawText(title, r1.x + off, r1.y + r1.h / 2 - 1);
            gr.setFont(fontSmall);
            // The percentage is drawn 3 points smaller near the bottom, then the font is restored
            // for the next label.
            gr.drawText(label, r1.x + off, r1.y + r1.h - offH);
            gr.setFont(fontNormal);

            // add bounds
            labels.add(r1);
            // operate
            angleFrom += d;
        }
    }

    @Override
    public void onTimer(XString id, long elapsedTime, boolean firstTime) 
    {
        // The first firing is ignored; later echo firings advance the sweep.
        if (firstTime) 
        {
            return;
        }
        if (id.isEqual("echo")) 
        {
            updateEcho();
        }
    }

    @Override
    public void onPress(XString id, XComponent comp, XEvent ev) 
    {
    }

    @Override
    public void onRelease(XString id, XComponent comp, XEvent ev) 
    {
        if (pieData == null)
            return;
        // The action carries activeId, so a release over the centre sends breakdown:-2 and one
        // outside the ring sends breakdown:-1.
        setAction("breakdown:" + activeId);
    }

    @Override
    public void onEnter(XString id, XComponent comp, XEvent ev) 
    {
    }

    @Override
    public void onExit(XString id, XComponent comp, XEvent ev) 
    {
    }

    @Override
    public void onMove(XString id, XComponent comp, XEvent ev) 
    {
        // no data avaliable
        if (pieData == null)
            return;
        double d = 0;
        double distP = 0;
        int f = -1;
        int fi = -1;
        double angleFrom = 0;
        double r1 = 0;
        int w = getWidth() - 1;
        int h = getHeight() - 1;
        int rp = (w < h) ? (w * 2) / 5 : (h * 2) / 5;
        int dp = (int) XMath.distance(w / 2, h / 2, ev.x, ev.y);

        // Only the ring between radio / 2 and radio selects a slice; within radio / 2 is the
        // centre, and from radio outward nothing is active.
        if (dp > rp / 2 && dp < rp) 
        {
            r1 = XMath.angle(w / 2, h / 2, ev.x, ev.y);
            // Negative angles are negated and others are subtracted from 360, then compared with
            // cumulative ranges in drawPie's reverse order, each range excluding its start and
            // including its end.
            r1 = (r1 < 0) ? -r1 : 360 - r1;
            for (int i = pieData.name.size() - 1; i >= 0; i--) 
            {
                distP = (double) (pieData.percentage.get(i));
                d = 360 * (distP / 100);
                if (r1 > angleFrom && r1 <= angleFrom + d) 
                {
                    f = i;
                    breakdown:
                    {
                        // The node at the slice's index is its source child, since
                        // AllocationPieData builds names and percentages in child order.
                        Node node = (Node) pieData.node.getNodes().get(i);
                        fi = node.hashCode();
                    }
                    break;
                }
                angleFrom += d;
            }
        }
        else if (dp <= rp / 2) 
        {
            f = -2;
            fi = f;
        }
        // Repaints only when the active target changes.
        if (active == f)
            return;
        active = f;
        activeId = fi;
        redraw();
    }

    @Override
    public void onDrag(XString id, XComponent comp, XEvent ev) 
    {
    }
}
