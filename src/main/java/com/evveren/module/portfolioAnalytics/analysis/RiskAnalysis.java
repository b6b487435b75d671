/*
 * Shows a portfolio's value-at-risk results. activate clears the view, then sends a riskmetrics
 * query built from the module's tickers, holdings and horizon on a pool thread, and parses the
 * reply into a histogram for RiskChart and two option lists. Each side tab pairs a combo box of
 * option names with a DataList showing the key/value fields of the selected option. Picking
 * another name reloads only that tab through onAction. Parsing, reset and onAction all lock this
 * instance, so a reply and a user's pick do not interleave.
 */
package com.evveren.module.portfolioAnalytics.analysis;

import com.evveren.connection.Properties;
import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.evveren.module.portfolioAnalytics.chart.RiskChart;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XIterator;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSplit;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

public class RiskAnalysis extends BasicAnalysis implements XActionListener 
{
    // build option arrays to use xcombo box
    private Object[] DATA_N_TOP = null;
    private Object[] DATA_N_BOTTOM = null;

    // components
    private XPanel toolbar = new XPanel(true,16,4);
    private XSplit splitChart = null;
    private XSplit splitMetrics = null;
    private XPage sideBarTop = new XPage();
    private XPage sideBarBottom = new XPage();
    private XComponent active = null;

    /**
     * Parsed sections of the latest reply: the VaR object feeds the side tabs and the histogram
     * array feeds the chart.
     */
    private XJsonObject jsonRiskVar;
    private XJsonArray jsonRiskHistogram;
    // store array JSON
    private XJsonArray optionsActiveTop = null;
    private XJsonArray optionsActiveBottom = null;
    private XJsonObject jsonRisk;
    private DataList dataListTop = null;
    private DataList dataListBottom = null;


    /**
     * Built while DATA_N_TOP and DATA_N_BOTTOM are still null, because field initializers run in
     * declaration order; real items arrive later through loadSideTab, and the ids optTop and
     * optBottom are what onAction matches.
     */
    private XComboBox optComboTop = new XComboBox(DATA_N_TOP, 0, "optTop", this);
    private XComboBox optComboBottom = new XComboBox(DATA_N_BOTTOM, 0, "optBottom", this);
    private RiskChart riskChart;

    private PortfolioAnalyticsModule module;

    // constructor
    public RiskAnalysis(PortfolioAnalyticsModule module) 
    {
        super(module, "risk");
        this.module = module;

        // split pane
        splitChart = new XSplit(true, 0.3, 0.7);
        splitMetrics = new XSplit(false, 0.5, 0.5);

        // data lists
        dataListTop = new DataList(module);
        dataListBottom = new DataList(module);

        // chart
        riskChart = new RiskChart(module);

        // Top tab and bottom
        sideBarTop.setHeader(optComboTop);
        sideBarTop.setCenter(dataListTop);
        sideBarBottom.setHeader(optComboBottom);
        sideBarBottom.setCenter(dataListBottom);

        splitMetrics.add(sideBarTop);
        splitMetrics.add(sideBarBottom);

        splitChart.add(splitMetrics);
        splitChart.add(riskChart);

        // center
        DataBox box = new DataBox(module, "Value at Risk");
        box.setCenter(splitChart);
        setCenter(box);

        // Runs only after both splits exist, since updateScheme writes to them.
        updateScheme();
    }

    public void updateScheme() 
    {
        // Items before index 2 keep their colours; from index 2 on, the item equal to active takes
        // the scheme's border colour and the rest the hyperlink colour.
        for (int i = 2; i < toolbar.size(); i++) {
            XComponent component = toolbar.get(i);
            component.setForeground((component == active) ? module.scheme.background.border() : XColor.COLOR_HYPERLINK);
        }
        splitChart.setForeground(module.scheme.headerColor);
        splitMetrics.setForeground(module.scheme.headerColor);
    }

    @Override
    public void activate() 
    {
        // Clearing first flags the chart as loading and empties both tabs, so nothing from the
        // previous portfolio shows while the request runs.
        reset();
        // Confidence level, risk-free rate, targeted return and benchmark are fixed; only tickers,
        // holdings and horizon come from the module.
        XString query = new XString("user=##USER##&auth=##AUTH##&" +
                                    "tickers=" + module.getTickers() + "&" +
                                    "holdings=" + module.getHoldings() + "&" +
                                    "query=riskmetrics&" +
                                    "confidence_level=95&" +
                                    "horizon=" + module.getHorizon() + "&" +
                                    "risk_free=0.015&" +
                                    "targeted_return=0.15&" +
                                    "benchmark=I:SPX");
        // The request and parsing run on a pool thread, so activate returns at once.
        Helper.submitToPool(
            () -> 
            {
                try 
                {
                    XString response = XLoader.loadFromURL(module.BASE_URL, Properties.getURL(query, null, null, null), true);
                    // A missing or empty reply ends loading with no chart data; the side tabs stay
                    // as reset left them.
                    if (response == null || response.isEmpty()) 
                    {
                        riskChart.setData(null, false);
                        return;
                    }
                    // Inside the lambda, this is the RiskAnalysis instance, so this block shares
                    // its lock with reset and onAction and the combo boxes are not read while
                    // their items are replaced.
                    synchronized (this)
                    {
                        jsonRisk = new XJsonObject(response);
                        jsonRiskVar = jsonRisk.get("VaR");
                        // The histogram series sits one level down, under histogram inside the
                        // histogram object.
                        jsonRiskHistogram = jsonRisk.get("histogram").getArray("histogram");
                        activateRiskMetrics();
                    }
                    module.enablePortfolioBox(true);
                    module.getDroppedRisk();
                }
                catch (Exception ex) 
                {
                    // Any loading or parsing failure, such as a missing histogram object, ends
                    // with an empty chart and logs the query text.
                    riskChart.setData(null, false);
                    XLogger.log("Error loading " + query);
                }
            }
        );
    }

    private void activateRiskMetrics() 
    {
        // Runs under the lock taken in activate; the side tabs are filled before the chart.
        loadSideTab();

        // charts
        riskChart.setData(jsonRiskHistogram, false);
        riskChart.layout();

        // module
        List<String> droppedStocks = new ArrayList<String>();
        // Each droppedStocks entry is read as a string, with an empty string as the fallback, and
        // the module receives a new list.
        XJsonArray array = jsonRisk.getArray("droppedStocks");
        for (int i = 0; i < array.size(); i++)
            droppedStocks.add( array.getString(i,"").getNative() );

        module.setDroppedRisk(new ArrayList(droppedStocks));
    }

    @Override
    public synchronized void reset() 
    {
        riskChart.setData(null,true);
        optComboTop.setItems(null);
        optComboBottom.setItems(null);
        dataListTop.dataUpdate(null);
        dataListBottom.dataUpdate(null);
        jsonRiskHistogram = null;
    }

    private void loadSideTab() 
    {
        // Without a VaR section, both tabs keep what reset left: no items and empty lists.
        if (jsonRiskVar != null) 
        {
            // Top 
            optionsActiveTop = jsonRiskVar.getArray("VaRAndExpectedShortfall");
            // Combo items are the options' names; setItems must run before loadDataListTop, which
            // reads the checked index of the refilled combo box.
            DATA_N_TOP = loadOptList(optionsActiveTop, true);
            optComboTop.setItems(DATA_N_TOP);
            
            // Bottom tab
            optionsActiveBottom = jsonRiskVar.getArray("marginalVaRAndComponentVaR");
            DATA_N_BOTTOM = loadOptList(optionsActiveBottom, true);
            optComboBottom.setItems(DATA_N_BOTTOM);

            loadDataListTop();
            loadDataListBottom();
        }
    }

    /**
     * Returns one entry per array element, its name field when isTitle is true and otherwise its
     * value field, with "-" when absent, so the result lines up index for index with the array.
     */
    private static Object[] loadOptList(XJsonArray array, boolean isTitle) 
    {
        XArray options = new XArray();
        for (int i = 0; i < array.size(); i++) 
        {
            options.add(isTitle ? array.get(i).getString("name", "-") : array.get(i).getString("value", "-"));
        }
        return options.buildArray();
    }

    private void loadDataListTop() 
    {
        // Checked index i selects optionsActiveTop entry i, and only that option's value object is
        // listed.
        XJsonObject json = optionsActiveTop.get(optComboTop.getCheckedIndex()).get("value");
        dataListTop.dataUpdate(loadDataList(json));
    }

    private void loadDataListBottom() 
    {
        XJsonObject json = optionsActiveBottom.get(optComboBottom.getCheckedIndex()).get("value");
        dataListBottom.dataUpdate(loadDataList(json));
    }

    /**
     * Turns a flat JSON object into rows in its iteration order: each key becomes the left cell
     * and its value, read as a string with "-" as the fallback, the right cell; an empty object
     * gives an empty list.
     */
    private List<Pair<String,String>> loadDataList(XJsonObject json) 
    {
        List<Pair<String,String>> data = new ArrayList<Pair<String,String>>();
        if (!json.isEmpty()) 
        {
            XIterator iterator = json.iterator();
            while (!iterator.isEmpty()) 
            {
                Object key = iterator.next();
                XString value = json.getString(key, "-");
                data.add(new Pair(key.toString(), value.toString()));
            }
        }
        return data;
    }
    
    @Override
    public synchronized void onAction(XString id, XComponent comp, XEvent ev) 
    {
        // Each pick reloads only its own tab, under the same lock as the background parse.
        if (id.isEqual("optTop")) 
        {
            loadDataListTop();
        }
        else if (id.isEqual("optBottom")) 
        {
            loadDataListBottom();
        }
    }
}
