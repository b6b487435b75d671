/*
 * Paints key/value pairs as equal-width columns, with the key in an upper cell and the value in a
 * lower, differently shaded cell. dataUpdate swaps in a list and repaints. setFont resizes the
 * height to three padded text lines, and draw splits that height into thirds for its two cell
 * rows.
 */
package com.evveren.module.portfolioAnalytics.chart;

import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;

import java.util.List;

import javafx.util.Pair;

//=============================================================================
/**
 * Custom spacer to display key/value pairs in form of a horizontal table.
 */
public class HorizontalTable extends XSpacer {
    private List<Pair<String, String>> viewData;
    private PortfolioAnalyticsModule   module   = null;

    //-------------------------------------------------------------------------

    public HorizontalTable(PortfolioAnalyticsModule module) {
        super(-2, 0);

        this.module = module;
    }
    
    public void setFont (XFont font) {
    	super.setFont(font);
    	// Three rows of font height plus 4 pixels each; draw divides this by 3 to get the cell
    	// height.
    	setSize(-2, (font.getHeight()+4)*3);
    }
    
    public void dataUpdate(List<Pair<String, String>> data) {
    	viewData = data;
    	redraw();
    }

    //-------------------------------------------------------------------------

    protected void draw(XGraphics g) {
        super.draw(g);
        if (viewData == null) return;

        int x = 0;
        int y = 5;
        int width  = getWidth();
        int height = getHeight();
        int cellH  = height/3;
        // Each pair gets an equal share of the width, and an empty list divides by 1.
        int cellW  = width/(viewData.size() > 0 ? viewData.size() : 1);
        
        for (Pair<String,String> data: viewData) {
        	g.setColor(module.scheme.background.derive(0.1, true));
            g.fillRect(x, y, cellW - 1 ,cellH);
            
            g.setColor(module.scheme.background.derive(0.05, true));
            g.fillRect(x, y + cellH, cellW - 1 ,cellH);
            
            g.setColor(module.scheme.headerTextColor);
            g.drawText(data.getKey(),x+6,y+cellH-3);

            g.setColor(module.scheme.headerTextColor);
            g.drawText(data.getValue(),x+6,y+cellH*2-3);
            
            x += cellW;
        }
        // Fills with the background from the end of the last column, covering the remainder of
        // integer division: 305 pixels over 3 pairs leaves 2.
        g.setColor(module.scheme.background);
        g.fillRect(x,y,width, height);
    }
}

//=============================================================================
