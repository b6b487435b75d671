/*
 * Draws one or more return series as a line chart on a custom-painted component, with a percent
 * scale on the left, date labels along the bottom, a legend and a hover marker. setData stores the
 * series, recomputes the shared min/max range and asks for a repaint. draw then maps every value
 * through getX and getY, which both read that range and the first series' point count. Mouse
 * motion updates the hover position and the highlighted legend entry, and leaving the component
 * clears the hover. Values are treated as fractions and shown multiplied by 100.
 */
package com.evveren.module.portfolioAnalytics.chart;

import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsScheme;
import com.evveren.module.portfolioAnalytics.analysis.PerformanceAnalysis;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

import java.text.DecimalFormat;

public class ReturnsChart extends XSpacer implements XMotionListener {
    
    private PortfolioAnalyticsScheme scheme;
    /**
     * Series colors by line index; the legend hit test in onMove also expects two entries at fixed
     * offsets from the right edge.
     */
    private static final XColor[] COLORS = {new XColor("5253F9"), new XColor("FF5555")};
    // chart info
    private String title = null;
    private XArray<PerformanceAnalysis.Line> chartLines;
    /**
     * Value range shared by getY, getPrice and the left-axis labels; recomputed in setData
     * whenever lines is non-null.
     */
    private double priceMin = 0;
    private double priceMax = 0;
    /**
     * Index of the legend square under the mouse, or -1; that series' legend text is drawn next to
     * the squares.
     */
    private int activeLegend = -1;
    /**
     * Last mouse x, or -1 once the pointer has left; -1 turns the hover marker off in drawUnsafe.
     */
    private int moveX = -1;  
    private int moveY = -1;   
    private boolean isLoading = true;
    
    public ReturnsChart(PortfolioAnalyticsModule module) {
        super(-2, -2);
        this.scheme = module.scheme;
        addMotionListener(this);
    }
    
    public void setData(String title, XArray<PerformanceAnalysis.Line> lines, boolean isLoading) {
        this.title = title;
        this.chartLines = lines;
        this.isLoading = isLoading;
        if (lines != null) {
            // Max starts at 0 rather than at the lowest double, so the range always reaches at
            // least zero; if all values are negative, priceMax stays 0 and the zero line becomes
            // the top of the plot.
            priceMin = Double.MAX_VALUE;
            priceMax =  0;
            for (int index = 0; index < lines.size(); index++) {
                // Loops over each line's dates and reads the price at the same index, so prices
                // must have at least as many entries as dates.
                for (int date_index = 0; date_index < lines.get(index).dates.size(); date_index++) {
                    double price = lines.get(index).prices.get(date_index);
                    if (priceMin > price) priceMin = price;
                    if (priceMax < price) priceMax = price;  
                }
            }
        }   
        redraw();
    }
    
    @Override
    protected void draw(XGraphics g) {
        // Any exception from painting is swallowed, so on a failure the frame keeps only what was
        // drawn before it.
        try {
            drawUnsafe(g);
        } catch (Exception e) {}
    }
    
    private void drawUnsafe(XGraphics g) {
        super.draw(g);
        
        int width = getWidth();
        // Five pixels are kept free at the bottom; all layout below uses this reduced height.
        int height = getHeight() - 5;
        
        // background
        g.setColor(scheme.background);
        g.fillRect(0, 0, width, height);
        
        // if no data to draw => display message and return
        if (chartLines == null || chartLines.isEmpty() || priceMin >= priceMax) {
            g.setFont(XFont.bold(20));
            g.setColor(scheme.lineTextColor);
            g.drawTextAligned(isLoading ? "Loading..." : "No Data  ", 0, 0, width, height, 2, 2);
            return;
        }
        
        // left part - prices
        int fontHeight = g.getFont().getHeight();
        int priceLabelWidth = 0;        
        // About one label per three text rows, and never fewer than three; e.g. height 300 and
        // font height 15 give 300/15/3 = 6 labels.
        int pricesShow = height / fontHeight / 3; 
        if (pricesShow < 3) pricesShow = 3;
        
        for (int index = 0; index < pricesShow; index++) {
            double price = getPrice(index, pricesShow);
            int y_position = getY(price, height, fontHeight);
            // Labels show the fraction as a percent, e.g. 0.0525 is labelled 5.25.
            XString price_label = getLabel(price * 100);
            int label_width = g.getNative().getFontMetrics().stringWidth(price_label.getNative());
            // grid
            g.setColor(scheme.background.derive(0.1, true));
            g.drawLineDotted(4 + label_width, y_position, width - 4, y_position, 2);
            // label
            g.setColor(scheme.headerTextColor);
            g.drawText(price_label, 2, y_position + fontHeight / 2);
            // price label width
            if (priceLabelWidth < label_width + 2) priceLabelWidth = label_width + 2;
        }
        
        // zero price line
        {
            // The zero reference line is drawn solid and stronger than the dotted grid; if 0 lies
            // below priceMin, getY places it under the plot baseline.
            double price = 0;
            int y_position = getY(price, height, fontHeight);
            XString price_label = getLabel(price);
            int label_width = g.getNative().getFontMetrics().stringWidth(price_label.getNative());
            // grid
            g.setColor(scheme.background.derive(0.2, true));
            g.drawLine(4 + label_width, y_position, width - 4, y_position);
            // label
            g.setColor(scheme.background.derive(0.2, true));
            g.drawText(price_label, 2, y_position + fontHeight / 2);
        }
        
        // bottom - dates
        int date_x = priceLabelWidth;
        // Dates come from the first series only; date_x holds where the last drawn label ends, so
        // a label is skipped when it would overlap it or run past the right edge.
        for (int index = 0; index < Math.min(chartLines.get(0).prices.size(), chartLines.get(0).dates.size()); index ++) {
            int x_position = getX(index, width, priceLabelWidth);
            XString date_label = new XString(chartLines.get(0).dates.get(index));
            int label_width = g.getFont().getWidth(date_label, g);
            // tick mark; the label is drawn only where it fits
            boolean isDrawLabel = x_position - label_width/2 > date_x && x_position + label_width/2 < width;
            g.setColor(scheme.background.derive(isDrawLabel ? 0.2 : 0.1, true));
            // Dates that get a label have a tick one pixel longer at each end than dates without
            // one.
            g.drawLine(x_position, height - fontHeight - (isDrawLabel ? 11 : 10), x_position, height - fontHeight - (isDrawLabel ? 5 : 6));
            // date label
            if (isDrawLabel) {
                g.setColor(scheme.headerTextColor);
                g.drawText(date_label, x_position - label_width/2, height - 2);
                date_x = x_position + label_width;
            }
        }
        
        // borders
        g.setColor(scheme.background.derive(0.2, true));
        // The vertical axis runs from 2*fontHeight down to the same baseline that getY maps
        // priceMin to.
        g.drawLine(priceLabelWidth + 4, fontHeight * 2, priceLabelWidth + 4, height - fontHeight - 8);
        g.drawLine(priceLabelWidth + 4, height - fontHeight - 8, width, height - fontHeight - 8);
        
        // lines
        XPoint legendPoint = new XPoint(width - 30, fontHeight);
        
        for (int line = 0; line < chartLines.size(); line++) {
            
            // set color
            g.setColor(COLORS[line]);
            
            // draw each line
            int points = Math.min(chartLines.get(line).prices.size(), chartLines.get(line).dates.size());
            // Each step draws the segment from point index-1 to index, so a series with n points
            // gives n-1 segments.
            for (int index = 1; index < points; index ++) {
                
                // get point
                Double prevPrice = chartLines.get(line).prices.get(index - 1);
                String prevDate = chartLines.get(line).dates.get(index - 1);
                String nextDate = chartLines.get(line).dates.get(index);
                Double nextPrice = chartLines.get(line).prices.get(index);
                
                // transform to screen coordinates
                int x1 = getX(index-1, width, priceLabelWidth);
                int y1 = getY(prevPrice, height, fontHeight);
                int x2 = getX(index, width, priceLabelWidth);
                int y2 = getY(nextPrice, height, fontHeight);
                               
                // draw hover label
                if (moveX != -1) {
                    DecimalFormat df = new DecimalFormat("##0.00");
                    String prevPriceFormatted = df.format(prevPrice * 100) + "%";
                    String nextPriceFormatted = df.format(nextPrice * 100) + "%";
                    
                    if (index == points - 1 && moveX >= x2 - 2) {
                        
                        g.drawLine(x2 - 1, height - fontHeight - 8, x2 - 1, y2);

                        // price and date labels
                        g.setFont(XFont.bold(getFont().getSize()));
                        int date_width = g.getNative().getFontMetrics().stringWidth(nextDate);
                        int price_width = g.getNative().getFontMetrics().stringWidth(nextPriceFormatted);
                        // Labels start 5 px right of the marker, or flip to its left when they
                        // would run past the right edge.
                        int x3 = price_width + x2 - 1 + 5 >= width ? x2 - 1 - 5 - price_width : x2 - 1 + 5;
                        int x4 = date_width + x2 - 1 + 5 >= width ? x2 - 1 - 5 - date_width : x2 - 1 + 5;
                        // Each series' value label sits on its own row, (line+3)*fontHeight, so
                        // the labels of both series stay apart.
                        g.drawText(nextPriceFormatted, x3, (line+3) * fontHeight);
                        g.setColor(scheme.headerTextColor);
                        g.drawText(nextDate, x4, height - fontHeight - 10);
                        g.setColor(COLORS[line]);
                        
                    } else if (moveX >= x1 && moveX < x2) {

                        g.drawLine(x1, height - fontHeight - 8, x1, y1);

                        // price and date labels
                        g.setFont(XFont.bold(getFont().getSize()));
                        int date_width = g.getNative().getFontMetrics().stringWidth(prevDate);
                        int price_width = g.getNative().getFontMetrics().stringWidth(prevPriceFormatted);
                        int x3 = price_width + x1 + 5 >= width ? x1 - 5 - price_width : x1 + 5;
                        int x4 = date_width + x1 + 5 >= width ? x1 - 5 - date_width : x1 + 5;
                        g.drawText(prevPriceFormatted, x3, (line+3) * fontHeight);
                        g.setColor(scheme.headerTextColor);
                        g.drawText(prevDate, x4, height - fontHeight - 10);
                    }
                }
                
                // draw line segment
                g.setFont(XFont.plain(getFont().getSize()));
                g.drawLine(x1, y1, x2, y2);
            }

            // legend
            g.setColor(COLORS[line]);
            // Legend squares are 10x10 and 15 px apart, starting 30 px from the right edge,
            // matching the hit areas in onMove.
            g.fillRoundRect(legendPoint.x, legendPoint.y, 10, 10, 4, 4);
            legendPoint.x += 15;
            if (line == activeLegend) {
                // The highlighted series' legend text is right-aligned just left of the squares.
                g.drawTextAligned(chartLines.get(line).legend, 0, fontHeight - 3, width - 35, fontHeight, 3, 2);
            }
        }
        // title
        g.setFont(getFont().derive(0, 1));
        g.setColor(scheme.headerTextColor);
        g.drawTextAligned(title, priceLabelWidth + 8, fontHeight, width, height, 1, 1);
    }
    
    private double getPrice(int index, int max) {
        // Gives evenly spaced values from priceMin at index 0 to priceMax at index max-1; with max
        // 3 and a range of 0 to 0.2, this yields 0, 0.1 and 0.2.
        return priceMin + (priceMax - priceMin) * index / (max - 1);
    }
    
    private XString getLabel(double priceLabel) {
        return XNumber.format(priceLabel, ',', 2, 2);
    }
    
    private int getX(int index, int chartWidth, int priceLabelWidth) {
        // Spreads the first series' points across the width right of the label column; e.g. label
        // width 40, width 440 and 5 points give x = 44, 143, 242, 341, 440.
        return priceLabelWidth + 4 + (chartWidth - priceLabelWidth - 4) * index / (Math.min(chartLines.get(0).prices.size(), chartLines.get(0).dates.size()) - 1);
    }
    
    private int getY(double price, int chartHeight, int fontHeight) {
        // Maps priceMin to the bottom baseline chartHeight-fontHeight-8 and priceMax to
        // 2*fontHeight+8; e.g. height 295 and font height 15 give y 272 and 38.
        return (int) ((chartHeight - fontHeight - 8 - ((chartHeight - fontHeight * 3 - 16) * (price - priceMin) / (priceMax - priceMin))));
    }
    
    @Override
    public void onPress(XString id, XComponent component, XEvent event) { }

    @Override
    public void onRelease(XString id, XComponent component, XEvent event) { }

    @Override
    public void onEnter(XString id, XComponent component, XEvent event) { }

    @Override
    public void onExit(XString id, XComponent component, XEvent event) {
        // Resetting the position hides the hover marker on the next paint.
        moveX = -1;
        moveY = -1;
        redraw();
    }

    @Override
    public void onMove(XString id, XComponent component, XEvent event) {
        if (chartLines == null) return;
        // The legend hit band is 10 px tall, starting at the font size, and its x ranges match the
        // squares drawn at 30 and 15 px from the right edge.
        if (event.y >= getFont().getSize() && event.y <= getFont().getSize() + 10) {
            if (event.x >= getWidth()-30 && event.x < getWidth()-20) activeLegend = 0;
            else if (event.x >= getWidth()-15 && event.x <= getWidth()-5) activeLegend = 1; 
            else activeLegend = -1;
            redraw();
        } else {
            activeLegend = -1;
            redraw();
        }
        moveX = event.x;
        moveY = event.y;
    }

    @Override
    public void onDrag(XString id, XComponent component, XEvent event) { }
   
}
