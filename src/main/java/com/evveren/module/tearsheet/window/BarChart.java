/*
 * Draws one bar chart of a dated financial series from Fundamentals, with the series chosen by the
 * type constant given at construction. update picks the series, computes a padded value range and
 * repaints. draw then lays out horizontal grid lines with value labels on the right, and one bar
 * per data point with its date below and its value above; it shows a placeholder message when
 * there is nothing to plot. Year types label dates with the year only, and quarter types with the
 * full date.
 */
package com.evveren.module.tearsheet.window;

import com.evveren.connection.Fundamentals;
import com.evveren.connection.StockField;
import com.evveren.module.tearsheet.TearsheetScheme;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XPair;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

class BarChart extends XSpacer {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_QUAD_REVENUE = 1;
    public static final int TYPE_QUAD_INCOME = 2;
    public static final int TYPE_QUAD_PROFIT = 3;
    public static final int TYPE_YEAR_REVENUE = 4;
    public static final int TYPE_YEAR_INCOME = 5;
    public static final int TYPE_YEAR_PROFIT = 6;
    
    /**
     * Bars take these colours in order and wrap around, so the fifth bar reuses the first colour.
     */
    private static final XColor[] BAR_COLORS = { XColor.COLOR_GREEN, XColor.COLOR_BLUE, XColor.COLOR_ORANGE, XColor.COLOR_RED };

    private XArray<XPair<XDate, Double>> values = null;
    private double valueMin = 0;
    private double valueMax = 0;
    private TearsheetScheme scheme = null;
    private int type = TYPE_UNKNOWN;
    private XString title = null;
    private XString format = null;
    
    public BarChart(TearsheetScheme scheme, int type, Object title) {
        super(-2, -2);
        
        this.scheme = scheme;
        this.type = type;
        this.title = XString.get(title);
        this.format = new XString(this.type == TYPE_YEAR_REVENUE || this.type == TYPE_YEAR_INCOME || this.type == TYPE_YEAR_PROFIT ? "yyyy" : "yyyy-MM-dd");
        
        setFont(XFont.bold(11));
        setBackground(scheme.background);
    }
    
    public void update(Fundamentals f) {
        // A null Fundamentals, or a type matching none of the constants, leaves values null, which
        // draw shows as the loading message.
        values = f == null ? null : this.type == TYPE_QUAD_REVENUE ? f.quadRevenue : this.type == TYPE_QUAD_INCOME ? f.quadIncome : this.type == TYPE_QUAD_PROFIT ? f.quadProfit : this.type == TYPE_YEAR_REVENUE ? f.yearRevenue : this.type == TYPE_YEAR_INCOME ? f.yearIncome : this.type == TYPE_YEAR_PROFIT ? f.yearProfit : null;
        
        if(values != null) {
            for(int i=0; i<values.size(); i++) {
                XPair<XDate, Double> v = values.get(i);
                
                // The first element seeds both bounds, so bounds left over from an earlier update
                // are replaced.
                if(i == 0 || valueMin > v.value) valueMin = v.value;
                if(i == 0 || valueMax < v.value) valueMax = v.value;
            }
            
            // The range is padded by a fifth on both sides so bars stay clear of the plot edges
            // and the smallest bar keeps some height: values from 10 to 60 give a range of 0 to
            // 70.
            double offset = (valueMax - valueMin)/5;
            
            valueMin -= offset;
            valueMax += offset;
        }
        else {
            valueMin = 0;
            valueMax = 0;
        }
        
        redraw();
    }
    
    @Override protected void draw(XGraphics g) {
        super.draw(g);
        
        int h = getHeight();
        int w = getWidth();
        // The right margin fits the formatted maximum, used as the widest axis label, plus 16
        // pixels.
        int right = g.getFont().getWidth(XNumber.format(valueMax, ',', 0, 2, true), g) + 16;
        // Twice the font height serves as the title position and as the top, left and bottom
        // margins.
        int left = g.getFont().getHeight()*2;
        
        g.setColor(scheme.background.derive(0.075, true));
        g.fill3DRect(0, 0, w, h, true);
        
        g.setColor(scheme.stockTextColor);
        g.drawText(title, left, left);
        
        // When every value is equal there is no range to scale, so that case is treated like an
        // empty series.
        if(values == null || values.isEmpty() || valueMin >= valueMax) {
            g.setColor(scheme.stockTextColor.move(scheme.background, 0.6));
            g.setFont(XFont.bold(20));
            g.drawTextAligned(values == null ? "Loading data..." : "No Data", 0, left, w, h - left, 2, 2);
        
            return;
        }
        
        // Aims for one grid line per two font heights of plot height, with at least three so step
        // - 1 is never zero: a 300-pixel chart with a 12-pixel font gives (300-72)/12/2 = 9 lines.
        int step = (h - left*3)/g.getFont().getHeight()/2;
        
        if(step < 3) step = 3;
        
        for(int i=0; i<step; i++) {
            double value = valueMin + (valueMax - valueMin)*i/(step - 1);
            // i = 0 maps valueMin to y = h - left, and the last line maps valueMax to y = 2*left.
            int y = h - left - (h - left*3)*i/(step - 1);
            
            g.setColor(scheme.axisTextColor);
            g.drawText(XNumber.format(value, ',', 0, 2, true), w - right + 4, y + left/4);
            g.setColor(scheme.axisLineColor.move(scheme.background, 0.7));
            g.drawLine(left, y, w - right, y);
        }
        
        // Each bar is span*2 wide, about half of its slot; span is kept at 1 or more so a crowded
        // chart still shows bars.
        int span = (w - right - left)/values.size()/4;
        
        if(span < 1) span = 1;
        
        for(int i=0; i<values.size(); i++) {
            XPair<XDate, Double> v = values.get(i);
            // Bar centres divide the plot width into size + 1 equal parts, leaving one empty part
            // at each end.
            int x = left + (w - right - left)*(i + 1)/(values.size() + 1);
            int y = (int)(h - left - (h - left*3)*(v.value - valueMin)/(valueMax - valueMin));
            
            g.setColor(BAR_COLORS[i%BAR_COLORS.length].move(scheme.background, 0.4));
            g.fillRect(x - span, y, span*2, h - left - y);

            XString date = StockField.displayDate(v.key, format);
            int width = g.getFont().getWidth(date, g);
            
            g.setColor(scheme.axisTextColor);
            g.drawText(date, x - width/2, h - left/3);
            
            // Profit types show one decimal with a percent sign, and the other series show three
            // decimals.
            XString value = (type == TYPE_QUAD_PROFIT || type == TYPE_YEAR_PROFIT) ? XNumber.format(v.value, ',', 0, 1, true).append(Character.valueOf('%')) : XNumber.format(v.value, ',', 0, 3, true);
            int y2 = y - 1;
            width = g.getFont().getWidth(value, g);
            
            g.setColor(scheme.axisTextColor);
            g.drawText(value, x - width/2, y2);
        }
    }
}
