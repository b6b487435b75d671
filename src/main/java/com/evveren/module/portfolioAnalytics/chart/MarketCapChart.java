/*
 * Draws a 3 by 3 grid of percentages indexed by style row and market-capitalization column. It
 * adds a header row of cap sizes, a header column of styles and axis titles. setData replaces the
 * matrix reference, and draw walks both indices from -1 so that -1 produces the headers. Mouse
 * motion turns the pointer into the row and column held in active. The draw helpers use active to
 * shade the hovered cell, the cells before it in its row and column, and the matching headers;
 * leaving the page clears it.
 */
package com.evveren.module.portfolioAnalytics.chart;

import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

import java.text.DecimalFormat;

//=============================================================================
/**
 * Custom page for the market capitalization chart. Chart is a 3x3 matrix, where mouse hover over each cell changes its color and highlights all cells preceding it in row and column.
 */
public class MarketCapChart extends XPage implements XMotionListener {
    
    // constants
    private final int            VERTICAL     = 0;
    private final int            HORIZONTAL   = 1;
    private final String[]       MARKET_CAP   = {"Small","Medium","Large"};
    private final String[]       RATIO        = {"Value","Blend","Growth"};
    
    // members
    private double[][]           MATRIX       = {{0,0,0},{0,0,0},{0,0,0}};
    /**
     * Hovered row and column, both -1 when nothing is hovered; onMove sets them together.
     */
    private int[]                active       = {-1,-1};
    private DecimalFormat        df           = new DecimalFormat("####0.00");
    private boolean              isLoading    = true;
    
    // evveren
    private PortfolioAnalyticsModule module;
    
    //-------------------------------------------------------------------------

    public MarketCapChart (PortfolioAnalyticsModule module) {
        this.module = module;
        addMotionListener(this);
    }
    
    public void setData(double[][] data, boolean isLoading) {
    	// Stores the given array reference, which drawCell reads as MATRIX[row][column], so it
    	// needs 3 rows of at least 3 values. Null shows the loading or no-data message.
    	MATRIX  = data;
        this.isLoading = isLoading;
        redraw();
    }
    
    //-------------------------------------------------------------------------

    protected void draw(XGraphics g) {
        super.draw(g);
        
        int width = getWidth() - 10;
        int height = getHeight() - 30;
        int cellW = width/(MARKET_CAP.length+1);
        int cellH = height/(RATIO.length+1);
        // The grid starts one text line plus 3 pixels from the top and left, leaving room for the
        // axis titles drawn after the loop.
        int x0 = getFont().getHeight() + 3;
        int y0 = getFont().getHeight() + 3;
        int x  = x0;
        int y  = y0;
        
        if (MATRIX == null) {
            g.setFont(XFont.bold(20));
            g.setColor(module.scheme.lineTextColor);
            g.drawTextAligned(isLoading ? "Loading..." : "No Data  ",0, 0, width, height, 2, 2);
            return;
        }

        for (int r = -1; r < MARKET_CAP.length; r++) {
            for (int c = -1; c < RATIO.length; c++) {
                if (r < 0) {
                    drawHeader(g, r, c, x,y,cellW,cellH, HORIZONTAL);
                } else if (c < 0) {
                    drawHeader(g, r, c, x,y,cellW,cellH, VERTICAL);
                } else {
                    drawCell(g, r, c, x,y,cellW,cellH);
                }
                // x advances even at the corner r = -1, c = -1, which drawHeader skips, so the
                // columns stay aligned with their headers.
                x += cellW;
            }
            x=x0; y+=cellH;
        }
        
        g.drawTextAligned("Market Capitalization", x0, 0, width, 0, 2, 2);
        g.rotate(-90);
        g.drawTextAligned("Style", -height, 0, height, 0, 2, 2);
        // Rotating back by 90 restores the orientation that the -90 rotation changed for the
        // vertical title.
        g.rotate(90);
    }

    protected void drawHeader(XGraphics g, int r, int c, int x, int y, int cellW, int cellH, int type) {
        if (r < 0 && c < 0) return;
        
        // Header-row cells shade by column and header-column cells by row: the hovered index moves
        // 0.1 toward the text colour, other even indices 0.03, and odd indices not at all.
        g.setColor(r >= 0 ? (active[0] == r ? module.scheme.headerColor.move(module.scheme.headerTextColor,0.1) : (r % 2 == 0 ? module.scheme.headerColor.move(module.scheme.headerTextColor,0.03) : module.scheme.headerColor)) : (active[1] == c ? module.scheme.headerColor.move(module.scheme.headerTextColor,0.1) : (c % 2 == 0 ? module.scheme.headerColor.move(module.scheme.headerTextColor,0.03) : module.scheme.headerColor)));
        g.fillRect(x,y,cellW,cellH);

        g.setFont(XFont.bold(this.getFont().getSize()));
        
        g.setColor(module.scheme.headerTextColor);
        
        if (type == HORIZONTAL) {
            g.drawTextAligned(MARKET_CAP[r>=0?r:c],x,y,cellW,cellH,2,2);
        } else {
            g.drawTextAligned(RATIO[r>=0?r:c],x,y,cellW,cellH,2,2);
        }
    }
    
    protected void drawCell(XGraphics g, int r, int c, int x, int y, int cellW, int cellH) {
        
        // The hovered cell moves 0.2 toward the text colour, and cells left of it in its row or
        // above it in its column move 0.1; with active (2,1), cells (2,0), (0,1) and (1,1) get the
        // lighter shade.
        g.setColor(active[0] == r && active[1] == c ? module.scheme.background.move(module.scheme.headerTextColor,0.2) : ((active[0] == r && active[1] > c || active[1] == c && active[0] > r ) ? module.scheme.background.move(module.scheme.headerTextColor,0.1) : module.scheme.background));
        g.fillRect(x,y,cellW,cellH);
        
        g.setColor(module.scheme.gridLineColor);
        g.drawRect(x,y,cellW-1,cellH-1);
        
        g.setFont(getFont());
        
        int letter = g.getFont().getHeight();
        
        // Values above 100 are capped at 1, so 40 moves the overlay colour 0.4 toward black before
        // it is laid over the cell at half opacity.
        double width = MATRIX[r][c]/100 > 1 ? 1 : ((double) MATRIX[r][c]/100);
        XColor c1 = module.scheme.lineColorOrigin.move(XColor.COLOR_BLACK,width);
        g.setColor(c1);
        g.setAlpha(0.5);
        g.fillRect(x,y,cellW,cellH);
        g.setAlpha(1);
        // When two lines fit, y moves down to centre a two-line block, and the baseline then sits
        // one line below it.
        if (cellH > g.getFont().getHeight()*2) {
            y += (cellH - letter*2)/2;
        }
        g.setColor(module.scheme.headerTextColor);
        g.drawText(df.format(MATRIX[r][c]) + "%",x+8,y+letter);
    }
    
    //=========================================================================
    // XMotionListener
    
    public void onEnter (XString text, XComponent sender, XEvent event) {        
        onMove (text, sender, event);
    }
    
    public void onExit (XString text, XComponent sender, XEvent event) {
        active[0] = -1; 		//row
        active[1] = -1;  		//column
        redraw();
    }
        
    public void onPress (XString text, XComponent sender, XEvent event) {}
    
    public void onMove (XString text, XComponent sender, XEvent event) {
        if (getHeight()-1 <= 0) return;
        // The header counts as index 0 and is then subtracted: with height 212, y = 100 gives 400
        // / 200 - 1 = row 1. Both axes use MARKET_CAP's length, which equals RATIO's.
        int row = ((MARKET_CAP.length+1) * event.y)/(getHeight()-12)-1;
        int col = ((MARKET_CAP.length+1) * event.x)/(getWidth()+10)-1;
        if (row < 0 || row >= MARKET_CAP.length || col < 0 || col >= MARKET_CAP.length) {
            row = col = -1;
        }
        // Repaints only when the hovered cell changes.
        if (active[0] == row && active[1] == col) return;
        active[0] = row;
        active[1] = col;

        redraw();
    }
    
    public void onDrag (XString text, XComponent sender, XEvent event) {}
    
    public void onRelease (XString text, XComponent sender, XEvent event) {
        // A primary release with a count below 2 is ignored; other releases update the hover state
        // as a move would.
        if (event.isPrimary == true && event.count < 2) return;
        onMove(text,sender,event);
    }

}

//=============================================================================
