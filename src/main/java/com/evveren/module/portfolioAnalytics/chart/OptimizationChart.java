/*
 * Shows an efficient-frontier chart, built with JFreeChart in a Swing panel added to the page's
 * native container. While there is no frontier, it paints a loading or explanation message
 * instead. setData turns each frontier entry into a curve of volatility/return points plus a
 * straight allocation line, and adds the assets as unconnected points with rotated name labels. It
 * then recolours the chart through updateScheme, which dereferences chart and so works only after
 * setData has built one. Once a frontier is set, draw paints nothing of its own and the embedded
 * panel shows the chart.
 */
package com.evveren.module.portfolioAnalytics.chart;

import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XPage;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.function.LineFunction2D;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.TextAnchor;

//=============================================================================


/**
 * Custom class for the optimization chart. For rendering uses JFreeChart library.
 */
public class OptimizationChart extends XPage {
	
    // members
    public boolean[]                   visible      = new boolean[PortfolioAnalyticsModule.RANGES_OPT.length];
    public XColor[]                    colors       = new XColor[PortfolioAnalyticsModule.RANGES_OPT.length];
    private JFreeChart                 chart        = null;
    private XJsonArray                 frontier     = null;
    private boolean                    isLoading    = true; //flag for the "loading" message
    private XString                    explanation  = new XString(""); //explanation for "no data" or other messages
    private JPanel                     panel        = new JPanel(new BorderLayout()); //the main panel of XPage
    
    // evveren
    private PortfolioAnalyticsModule   module       = null;
       
    //-------------------------------------------------------------------------
    
    public OptimizationChart(PortfolioAnalyticsModule module) {
        this.module = module;
        // Hidden until setData builds a chart, so draw's message shows first.
        panel.setVisible(false);
    }
    
    /**
     * Applies the module scheme to the background, border, legend, both axes and title, with bold
     * labels at the page font size. The casts hold because createXYLineChart builds an XYPlot
     * whose range axis is a NumberAxis.
     */
    public void updateScheme() {
        chart.getPlot().setBackgroundPaint(module.scheme.background.getNative());
        chart.setBackgroundPaint(module.scheme.background.getNative());
        chart.setBorderPaint(module.scheme.background.getNative());
        chart.getPlot().setOutlineVisible(false);
        chart.getLegend().setBackgroundPaint(module.scheme.background.getNative());
        chart.getLegend().setItemPaint(module.scheme.headerTextColor.getNative());
        chart.getLegend().setFrame(new BlockBorder(module.scheme.headerTextColor.getNative()));
        XYPlot plot = (XYPlot) chart.getPlot();
        ValueAxis domainAxis = plot.getDomainAxis();
        domainAxis.setLabelPaint(module.scheme.headerTextColor.getNative());
        domainAxis.setLabelFont(XFont.bold(getFont().getSize()).getNative());
        domainAxis.setTickLabelPaint(module.scheme.headerTextColor.getNative());
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setLabelPaint(module.scheme.headerTextColor.getNative());
        rangeAxis.setLabelFont(XFont.bold(getFont().getSize()).getNative());
        rangeAxis.setTickLabelPaint(module.scheme.headerTextColor.getNative());
        chart.getTitle().setPaint(module.scheme.headerTextColor.getNative());
        chart.getTitle().setFont(XFont.bold(getFont().getSize()).getNative());
    }
    
    /**
     * Calculates and loads the series data, graph rendering and message rendering.
     * @param frontier the main solver results given to the page for calculation of the chart.
     * @param allocations the assets data, already with the statistics.
     * @param isLoading flag for loading message.
     * @param explanation the "no data" or other message to be displayed.
     */
    //TODO: better implementation using the "explanation" object (e.g. explanation object used as a flag + group the frontier and other series into a defined object so it does not depend on the solver parameters)
    public void setData(XJsonArray frontier, XJsonArray allocations, boolean isLoading, XString explanation) {
        this.frontier    = frontier;
        this.isLoading   = isLoading;
        this.explanation = explanation;
        // A null frontier hides any earlier chart and repaints so that draw shows the message.
        if (this.frontier == null) {
            panel.setVisible(false);
            redraw();
            return;
        }
        
        XYSeriesCollection data = new XYSeriesCollection();
        
        // With two frontier entries, the series are added as frontier 0, CAL 0, frontier 1, CAL 1
        // and then Assets, giving indices 0 to 4 that the renderer settings below rely on.
        for (int i = 0; i < frontier.size(); i++) {
            XYSeries series = new XYSeries(i == 0 ? "Efficient Frontier" : "Unconstrained Efficient Frontier");
            // Every curve is cut to the shorter data list of entries 0 and 1, so a non-empty
            // frontier needs at least two entries; lists of 40 and 35 points both give 35-point
            // curves.
            for (int k = 0; k < Math.min(frontier.get(0).getArray("data").size(), frontier.get(1).getArray("data").size()); k++) {
                XJsonObject object = frontier.get(i).getArray("data").get(k);
                // Missing vol or return keys default to 0.
                series.add(object.getDouble("vol",0), object.getDouble("return",0));
            }
            data.addSeries(series);
            // Samples intercept + slope * x from 0 to the curve's largest volatility, at as many
            // points as the curve has; intercept 2, slope 0.5 and maximum 20 give a line from (0,
            // 2) to (20, 12).
            data.addSeries(DatasetUtilities.sampleFunction2DToSeries(new LineFunction2D(frontier.get(i).getDouble("intercept",0), frontier.get(i).getDouble("slope",0)), 0.0, series.getMaxX(), series.getItemCount(), i == 0 ? "CAL" : "Unconstrained CAL"));
        }
        
        if (allocations != null) {
            XYSeries series = new XYSeries("Assets");
            for (int i = 0; i < allocations.size(); i++) {
                // Each asset needs a statsSummary object, whose volatility and mean become its x
                // and y.
                XJsonObject object = allocations.get(i).get("statsSummary");
                series.add(object.getDouble("volatility", 0), object.getDouble("mean", 0));
            }
            data.addSeries(series);
        }

        // Empty title, with the legend and tooltips on and URLs off.
        chart = ChartFactory.createXYLineChart("", "Volatility [%]", "Expected Return [%]", data, PlotOrientation.VERTICAL, true, true, false);
        
        XYPlot plot = (XYPlot) chart.getXYPlot();
        
        XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
        // Series 0 to 3 draw as lines without markers, and series 4, the assets, draws markers
        // without connecting lines.
        r.setSeriesShapesVisible(0, false);
        r.setSeriesShapesVisible(1, false);
        r.setSeriesShapesVisible(2, false);
        r.setSeriesShapesVisible(3, false);
        r.setSeriesLinesVisible(4, false);
        
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        StandardXYToolTipGenerator tooltip = new StandardXYToolTipGenerator() {
            @Override
            public String generateToolTip(XYDataset dataset, int series, int item) {
                // Produces text such as "Series: CAL | Value: 12.5;8.25", with volatility before
                // return and at most two decimals.
                return "Series: " + dataset.getSeriesKey(series) + " | Value: " + format.format(dataset.getXValue(series, item)) + ";" + format.format(dataset.getYValue(series, item));
            }
        };
        
        r.setSeriesToolTipGenerator(0,tooltip);
        r.setSeriesToolTipGenerator(1,tooltip);
        r.setSeriesToolTipGenerator(2,tooltip);
        r.setSeriesToolTipGenerator(3,tooltip);
        r.setSeriesToolTipGenerator(4,tooltip);

        plot.setRenderer(r);
        
        if (allocations != null) {
            for (int i = 0; i < allocations.size(); i++) {
                XJsonObject object = allocations.get(i).get("statsSummary");
                // Labels each asset point with its name, or an empty string when the name is
                // missing, anchored at the text's top left and turned by 0.3 radians.
                XYTextAnnotation xyTextAnnotation = new XYTextAnnotation(allocations.get(i).getString("name","").getNative(), object.getDouble("volatility", 0), object.getDouble("mean", 0));
                xyTextAnnotation.setFont(new Font("SansSerif", Font.PLAIN, 10));
                xyTextAnnotation.setPaint(Color.WHITE);
                xyTextAnnotation.setTextAnchor(TextAnchor.TOP_LEFT);
                xyTextAnnotation.setRotationAnchor(TextAnchor.TOP_LEFT);
                xyTextAnnotation.setRotationAngle(0.3);
                plot.addAnnotation(xyTextAnnotation);
            }
        }
        
        // Must follow the plot and renderer setup, since it reads the chart's plot, axes, legend
        // and title.
        updateScheme();

        ChartPanel cp = new ChartPanel(chart);
        // Removes the previous ChartPanel so that repeated setData calls leave one chart in the
        // panel.
        panel.removeAll();
        panel.add(cp, BorderLayout.CENTER);
        getNativeContainer().add(panel);
        panel.setVisible(true);
    }

    //-------------------------------------------------------------------------

    protected void draw(XGraphics g) {
        super.draw(g);
        
        int width  = getWidth();
        int height = getHeight();
        
        if (frontier == null) {
            g.setFont(XFont.bold(20));
            g.setColor(module.scheme.lineTextColor);
            // The loading flag takes precedence over the explanation, and an empty explanation
            // falls back to "No Data".
            g.drawTextAligned(isLoading ? "Loading..." : (explanation.isEmpty() ? "No Data" : explanation),0, 0, width, height, 2, 2);
            return;
        }
    }
    
    //=========================================================================
}

//=============================================================================
