/*
 * Shows a histogram of portfolio returns as a JFreeChart bar chart inside a Swing panel added to
 * this page. setData turns each histogram bin into a category labelled by its bounds, uses the
 * bin's frequency as the bar height, builds a new chart, styles it through updateScheme and
 * replaces the panel's content. When no histogram is set, the panel is hidden and draw paints a
 * loading or no-data message instead.
 */
package com.evveren.module.portfolioAnalytics.chart;

import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.fendafen.collection.XJsonArray;
import com.fendafen.component.XPage;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;

import java.awt.BorderLayout;
import java.text.DecimalFormat;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.general.DatasetUtilities;

public class RiskChart extends XPage {

    private PortfolioAnalyticsModule module;
    // histogram info
    private XJsonArray histogram;
    /**
     * Replaced by every non-null setData and null until the first one.
     */
    private org.jfree.chart.JFreeChart chart;
    /**
     * Three-decimal format for bin bounds, e.g. -0.02 and 0.015 give the category label "-0.020 -
     * 0.015".
     */
    private DecimalFormat df = new DecimalFormat("####0.000");
    private boolean isLoading = true;
    /**
     * Holds the ChartPanel and stays hidden until data arrives, so the message painted by draw
     * remains visible.
     */
    private JPanel panel = new JPanel(new BorderLayout());    
    
    public RiskChart(PortfolioAnalyticsModule module) {
        this.module = module;
        panel.setVisible(false);
    }
    
    /**
     * Copies the module's colors and the component's font size onto the chart; it reads chart
     * directly, so setData must have built one first.
     */
    public void updateScheme() {
        // chart
        chart.getPlot().setBackgroundPaint(module.scheme.background.getNative());
        chart.setBackgroundPaint(module.scheme.background.getNative());
        chart.setBorderPaint(module.scheme.background.getNative());
        chart.getPlot().setOutlineVisible(false);
        // The dataset has a single series, so the legend is removed.
        chart.removeLegend();
        // domain axis
        CategoryPlot catPlot = (CategoryPlot) chart.getPlot();
        CategoryAxis catAxis = catPlot.getDomainAxis();
        catAxis.setLabelPaint(module.scheme.headerTextColor.getNative());
        catAxis.setLabelFont(XFont.bold(getFont().getSize()).getNative());
        catAxis.setTickLabelPaint(module.scheme.headerTextColor.getNative());
        // Bin labels are long range strings, so they are tilted 45 degrees.
        catAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45); 
        // range axis
        NumberAxis rangeAxis = (NumberAxis) catPlot.getRangeAxis();
        rangeAxis.setLabelPaint(module.scheme.headerTextColor.getNative());
        rangeAxis.setLabelFont(XFont.bold(getFont().getSize()).getNative());
        rangeAxis.setTickLabelPaint(module.scheme.headerTextColor.getNative());
        // title
        chart.getTitle().setPaint(module.scheme.headerTextColor.getNative());
        chart.getTitle().setFont(XFont.bold(getFont().getSize()).getNative());
    }
    
    public void setData(XJsonArray histogram, boolean isLoading) {
        this.histogram = histogram;
        this.isLoading = isLoading;
        
        // A null histogram hides the chart and repaints so that draw shows the message.
        if (this.histogram == null) {
           this.panel.setVisible(false);
           redraw();
           return;
        }
          
        String columns[] = {"Category"};
        // One series row with one column per bin; a missing bound or frequency counts as 0.
        double[][] values = new double[1][histogram.size()];
        String[] categories = new String[histogram.size()];
        for (int index = 0; index < histogram.size(); index++) {
            double priceFrom = histogram.get(index).getDouble("lower_bond", 0.0);
            double priceTo = histogram.get(index).getDouble("upper_bond", 0.0);
            int frequency = histogram.get(index).getInteger("frequency", 0);
            String label = df.format(priceFrom) + " - " + df.format(priceTo);
            values[0][index] = frequency;
            categories[index] = label;
        }
        // A new chart is built on every call instead of the existing dataset being updated.
        chart = ChartFactory.createBarChart("Portfolio Returns Histogram",
            "Probability [%]", "Frequency", DatasetUtilities.createCategoryDataset(columns, categories, values), 
            PlotOrientation.VERTICAL, true, true, false);
        
        updateScheme();
        
        ChartPanel chartPanel = new ChartPanel(chart);
        // The previous chart panel is removed first, so only the latest chart is shown.
        panel.removeAll();
        panel.add(chartPanel, BorderLayout.CENTER);
        getNativeContainer().add(panel);
        panel.setVisible(true);
    }
    
    @Override
    protected void draw(XGraphics g) {
        super.draw(g);
        
        int width = getWidth();
        int height = getHeight();
        
        // if no data to draw => display message
        if (histogram == null) {
            g.setFont(XFont.bold(20));
            g.setColor(module.scheme.lineTextColor);
            g.drawTextAligned(isLoading ? "Loading..." : "No Data  ", 0, 0, width, height, 2, 2);
            return;
        }
    }

}
