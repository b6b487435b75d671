/*
 * A window of six BarChart panels for one symbol: quarterly and yearly views of revenue, net
 * income and profit margin, under a header naming the two periods. It subscribes to Connection
 * fundamentals for the symbol when built and unsubscribes when hidden. Each update it receives
 * goes to every chart, and each chart takes its own series.
 */
package com.evveren.module.tearsheet.window;

import com.evveren.connection.Connection;
import com.evveren.connection.Fundamentals;
import com.evveren.connection.FundamentalsListener;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.evveren.module.tearsheet.TearsheetScheme;
import com.fendafen.component.XComponent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

public class BarChartWindow extends ModuleFrame implements FundamentalsListener {
    private XString symbol = null;
    private BarChart[] charts = new BarChart[6];
    
    public BarChartWindow(Module module, TearsheetScheme scheme, Object title, XString symbol) {
        super(module, title, 960, 680, false);
        
        this.symbol = symbol;
        
        // Charts are created in quarter/year pairs, in the same order as the two header labels.
        charts[0] = new BarChart(scheme, BarChart.TYPE_QUAD_REVENUE, "Revenue");
        charts[1] = new BarChart(scheme, BarChart.TYPE_YEAR_REVENUE, "Revenue");
        charts[2] = new BarChart(scheme, BarChart.TYPE_QUAD_INCOME, "Net Income");
        charts[3] = new BarChart(scheme, BarChart.TYPE_YEAR_INCOME, "Net Income");
        charts[4] = new BarChart(scheme, BarChart.TYPE_QUAD_PROFIT, "Profit Margin %");
        charts[5] = new BarChart(scheme, BarChart.TYPE_YEAR_PROFIT, "Profit Margin %");
        
        XGrid title2 = new XGrid(2, 1, 8, 8);
        
        title2.add(new XLabel("Financial Quarters", 2));
        title2.add(new XLabel("Financial Years", 2));
        
        for(int i=0; i<title2.size(); i++) {
            XComponent c = title2.get(i);
            
            c.setFont(XFont.bold(14));
            c.setForeground(XColor.COLOR_HYPERLINK);
        }
        
        // Sized from charts.length/2 so the six charts fill three pairs in the order they were
        // created.
        XGrid center  = new  XGrid(2, charts.length/2, 8, 8);
        
        for(int i=0; i<charts.length; i++) {
            center.add(charts[i]);
        }
        
        setHeader(title2);
        setCenter(center);
        title2.setBackground(scheme.background);
        center.setBackground(scheme.background);
        
        // Registered last, after every chart exists, because fundamentalsUpdate touches all six
        // entries of charts.
        Connection.getInstance().addFundamentalsListener(this.symbol, true, this);
    }
    
    @Override
    public void setVisible(boolean visible, XComponent component, int x, int y, int w, int h) {
        super.setVisible(visible, component, x, y, w, h);
        
        // Hiding the window drops the subscription for this symbol.
        if(!visible) Connection.getInstance().removeFundamentalsListener(symbol, this);
    }
    
    @Override
    public void fundamentalsUpdate(Fundamentals f) {
        // Every chart receives the same Fundamentals and picks its own series by type.
        for(int i=0; i<charts.length; i++) {
            charts[i].update(f);
        }
    }
}
