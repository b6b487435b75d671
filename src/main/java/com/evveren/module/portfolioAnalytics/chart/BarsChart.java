/*
 * Draws a horizontal percentage bar chart with one row per entry, split at the centre of the
 * width. Positive values grow rightward from the middle in green, and negative values grow
 * leftward toward it in red. setData stores the lists and a loading flag, then repaints. draw
 * first scans every entry to fix the bar scale and the label offset, then paints the rows. A
 * primary-button release is mapped to a row by its height, and that row's name is passed to
 * OneModule with this chart's module.
 */
package com.evveren.module.portfolioAnalytics.chart;

import com.evveren.module.one.OneModule;
import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

//=============================================================================
/** 
 * Custom chart to display a percentage bar chart for different asset allocation values.
 */
public class BarsChart extends XSpacer implements XMotionListener {

    private PortfolioAnalyticsModule module = null;
    
    /**
     * Name and percentage lists are read at the same index. Null makes draw show a message and
     * makes getTicker return null.
     */
    private AllocationPieData	   data     = null;
    private boolean                isLoading= true;
    
    /**
     * Width of the longest name plus 20 pixels, recomputed on each draw and used to place the
     * percentage text beyond the name.
     */
    private double                 symbolMax= 0;
    /**
     * Largest absolute value as a fraction, recomputed on each draw, so that the largest bar spans
     * exactly half the width.
     */
    private double                 valueMax = 0;

    //-------------------------------------------------------------------------

    public BarsChart(PortfolioAnalyticsModule module, XActionListener actionListener) {
        super(1, 1);

        this.module = module;

        addMotionListener(this);
        addActionListener(actionListener);
    }
    
    public void setData(AllocationPieData data, boolean isLoading) {
        this.data      = data;
        this.isLoading = isLoading;
        redraw();
    }
    
    //-------------------------------------------------------------------------

    protected void draw(XGraphics g) {
        super.draw(g);
        int y = 0;
        int letterHeight = getFont().getHeight();
        int w = getWidth();
        int h = getHeight();
        if (data == null) {
            g.setFont(XFont.bold(20));
            g.setColor(module.scheme.lineTextColor);
            g.drawTextAligned(isLoading ? "Loading..." : "No Data  ",0, 0, w, h, 2, 2);
            return;
        }
        XColor color = module.scheme.background.derive(0.4, true);
        int lineH= getLineH();
        // The i == 0 tests reset both maxima on the first entry, so values from an earlier draw do
        // not carry over.
        for (int i = 0; i < data.percentage.size(); i++) {		//finding the max percentage value and the width of the longest string for the symbols
            double val = Math.abs(data.percentage.get(i)/100d);
            if (i == 0 || valueMax < val) {
                valueMax = val;
            }
            if (i == 0 || symbolMax < g.getNative().getFontMetrics().stringWidth(data.name.get(i)) + 20) {
                symbolMax = g.getNative().getFontMetrics().stringWidth(data.name.get(i)) + 20;
            }
        }

        // draw the bars and their labels
        for (int i = 0; i < data.percentage.size(); i++) {
            Double val   = data.percentage.get(i)/100;
            String name = data.name.get(i);
            if (val >= 0) {
                // With entries 25 and 50, valueMax is 0.5, so 25 gives percent 50 and a bar w/4
                // wide from the centre, while 50 fills the right half.
                double percent = (val*100)/valueMax;
                g.setColor(new XColor(0,0.443,0.333)); //green
                g.fillRect(w/2, y, (w/2*percent)/100, lineH);
                g.setColor(XColor.COLOR_WHITE);
                g.drawTextAligned(name,w/2+5,y,w/4,lineH,1,2);
                g.drawTextAligned(XNumber.format(val*100, ',', 2, 2).append('%'),w/2+symbolMax,y,w/4,lineH,1,2);
            }
            if (val < 0) {
                // This is the empty share of the left half: with valueMax 0.5, a value of -25
                // gives 50, so the bar runs from w/4 to the centre, and -50 fills the half.
                double percent = (100+(val*100/valueMax));
                g.setColor(new XColor(0.616,0.114,0.204)); //red
                g.fillRect(Math.ceil((w/2*percent)/100), y, Math.ceil((w/2*(100-percent))/100), lineH);
                g.setColor(XColor.COLOR_WHITE);
                g.drawTextAligned(name,0,y,w/2-5,lineH,3,2);
                g.drawTextAligned(XNumber.format(val*100, ',', 2, 2).append('%'),0,y,w/2-8-symbolMax,lineH,3,2);
            }
            g.setColor(color);
            g.drawLine(0, y, w, y);
            y+=lineH;
        }
        g.setColor(color);
        g.drawRect(0, 0, w-1, y);
    }
    
    /**
     * Requires data to be non-null. Height 200 over 4 names gives rows of 50 pixels, and an empty
     * list divides by 1.
     */
    private int getLineH() {
        return getHeight()/(data.name.size() > 0 ? data.name.size() : 1);
    }
    
    /**
     * Only y matters, so y = 120 with 50-pixel rows is row 2.
     */
    private int getLine(int x, int y) {
        return y/getLineH();
    }
    
    private String getTicker(int x, int y) {
        if (data == null) return null;
        int line = getLine(x, y);
        // Spare height left by integer division yields null: height 203 over 4 rows gives y = 201
        // as row 4.
        return line >= 0 && line < data.name.size() ? data.name.get(line) : null;
    }
    
    //=========================================================================
    // XMotionListener
    
    public void onEnter (XString text, XComponent sender, XEvent event) {}
    public void onExit  (XString text, XComponent sender, XEvent event) {}
    public void onMove  (XString text, XComponent sender, XEvent event) {}
    public void onDrag  (XString text, XComponent sender, XEvent event) {}
    public void onPress (XString text, XComponent sender, XEvent event) {}
    
    public void onRelease(XString text, XComponent sender, XEvent event) {
        if (event.isPrimary == false) return;
        
    	String ticker = getTicker(event.x, event.y);
    	if (ticker != null) {
            OneModule.get().addModule(29,ticker,module);
        }
    }
}

//=============================================================================
