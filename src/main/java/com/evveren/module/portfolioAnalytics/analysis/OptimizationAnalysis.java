/*
 * Optimization tab. activate builds a query from the module's tickers, holdings, horizon and the
 * target return, then loads the reply on a pool thread. The reply fills an efficient-frontier
 * chart and two side panels: the user's portfolio at the top and a combo-selected optimized
 * allocation at the bottom. A request counter, checked under the object's lock, discards replies
 * from superseded requests. Each panel shows stats rows in a horizontal table and either a pie
 * (type "L") or a scrolled bar chart. The combo and the go button route back through onAction.
 */
package com.evveren.module.portfolioAnalytics.analysis;

import com.evveren.connection.Properties;
import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.evveren.module.portfolioAnalytics.chart.AllocationPie;
import com.evveren.module.portfolioAnalytics.chart.AllocationPieData;
import com.evveren.module.portfolioAnalytics.chart.BarsChart;
import com.evveren.module.portfolioAnalytics.chart.HorizontalTable;
import com.evveren.module.portfolioAnalytics.chart.Node;
import com.evveren.module.portfolioAnalytics.chart.OptimizationChart;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XIterator;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSplit;
import com.fendafen.component.XTextBox;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

public class OptimizationAnalysis extends BasicAnalysis implements XActionListener {

    /**
     * Names and ids of the optimized allocations, kept parallel by index with "yourPortfolio"
     * excluded. The combo's checked index is looked up in DATA_N_VALUES.
     */
    private Object[] DATA_N_BOTTOM = null;
    private Object[] DATA_N_VALUES = null;
    
    private XSplit splitChart = null;
    private XSplit splitAllocation = null;
    
    private XPage sideBarTop = new XPage();
    private XPage sideBarBottom = new XPage();
    
    private XJsonArray jsonOptFrontier = null;
    private XJsonArray jsonOptAllocation = null;
    
    private AllocationPie piePortfolio;
    private AllocationPie pieAllocation;
    private BarsChart barPortfolio;
    private BarsChart barAllocation;
    
    private XJsonObject jsonOptimization;
    
    private OptimizationChart optimizationChart;
    
    private XTextBox targetBox;
    
    private XLabel targetLabel = new XLabel("Targeted Return:");
    private XButton btnTarget = new XButton(null, XBitmap.get("icon_go.png", true), "sendTarget", this);
    /**
     * Default target return; it replaces box text that fails to parse or falls outside 0 to 1.
     */
    private double targetValue = 0.15;
    /**
     * Incremented by each activate. A reply is applied only while its captured value still equals
     * this.
     */
    private int requestSeq = 0;
    
    private XLabel optLabelTop = new XLabel("");
    /**
     * DATA_N_BOTTOM is still null when this initializer runs, so the combo has no items until
     * loadSideTab sets them.
     */
    private XComboBox optComboBottom = new XComboBox(DATA_N_BOTTOM, 0, "optBottom", this);
    
    private HorizontalTable dataListTop = null;
    private HorizontalTable dataListBottom = null;
    
    private PortfolioAnalyticsModule module;

    public OptimizationAnalysis(PortfolioAnalyticsModule module) {
        super(module, "optimization");

        this.module = module;
        splitChart = new XSplit(true, 0.3, 0.7);
        splitAllocation = new XSplit(false, 0.5, 0.5);
        dataListTop = new HorizontalTable(module);
        dataListBottom = new HorizontalTable(module);
        optimizationChart = new OptimizationChart(module);
        
		piePortfolio = new AllocationPie(this.module, this);
		pieAllocation = new AllocationPie(this.module, this);
		
		barPortfolio = new BarsChart(this.module, this);
		barAllocation = new BarsChart(this.module, this);
        
        targetBox = new XTextBox(targetValue, 5);
        
        sideBarTop.setHeader(optLabelTop);
        sideBarTop.setFooter(dataListTop);
        
        sideBarBottom.setHeader(optComboBottom);
        sideBarBottom.setFooter(dataListBottom);
        
        splitAllocation.add(sideBarTop);
        splitAllocation.add(sideBarBottom);
        
		XPanel targetUpper = new XPanel(true, 8, 6);
		targetUpper.add(targetLabel);
		targetUpper.add(targetBox);
		targetUpper.add(btnTarget);
		
		XPage chartBottom = new XPage();
		chartBottom.setHeader(targetUpper);
		chartBottom.setCenter(optimizationChart);
		
		DataBox assetAllocation = new DataBox(module, "Asset Allocation");
		assetAllocation.setCenter(splitAllocation);
		DataBox meanVariance = new DataBox(module, "Mean Variance Analysis");
		meanVariance.setCenter(chartBottom);
		
        splitChart.add(assetAllocation);
        splitChart.add(meanVariance);
        
        setCenter(splitChart);
        
        // Applies fonts and colors once at construction. This no-argument overload is separate
        // from the inherited updateScheme(PortfolioAnalyticsScheme), which stays empty here.
        updateScheme();
    }
    
    public void updateScheme()
    {
    	if (dataListTop != null)
    	{
    		dataListTop.setFont(XFont.plain(module.scheme.moduleFontSize));
    	}

    	if (dataListBottom != null)
    	{
    		dataListBottom.setFont(XFont.plain(module.scheme.moduleFontSize));
    	}
    	
    	splitChart.setForeground(module.scheme.background);
    	splitAllocation.setForeground(module.scheme.headerColor);

    	splitChart.setFont(XFont.plain(module.scheme.moduleFontSize));
    }

    @Override
    public void activate() {
    	final int seq;
    	// The increment and reset share the lock that guards reply handling. A slower older reply
    	// therefore sees a changed counter and cannot refill views that were just cleared.
    	synchronized (this) {
    		seq = ++requestSeq;
    		reset();
    	}
    	// getTarget may rewrite the text box before its text is added to the query.
    	XString url = new XString("user=##USER##&auth=##AUTH##&tickers=" + module.getTickers()
                + "&holdings=" + module.getHoldings()
                + "&query=optimization"
                + "&confidence_level=95"
                + "&horizon=" + module.getHorizon()
                + "&risk_free=0.015"
				+ "&targeted_return=" + getTarget()
                + "&benchmark=I:SPX");

    	// The load and parse run on a pool thread. A null or empty reply, or any exception, ends
    	// in the no-data state with close=false, unless a newer request has started.
    	Helper.submitToPool(() -> {
	        try	        
	        {
	        	// Runs before the load and outside the lock, so the label updates even when the
	        	// reply is later discarded.
	        	optLabelTop.setText(module.getPortfolioLabel());
	        	
	        	XString jsonString = XLoader.loadFromURL(
	        			module.BASE_URL,
	        			Properties.getURL(url, null, null, null), true);
	    		
	            synchronized (this) {
		            // A newer activate has bumped requestSeq, so this reply is dropped without
		            // touching any view.
		            if (seq != requestSeq) {
		                return;
		            }

		            if (jsonString == null || jsonString.isEmpty()) {
		                chartsNoData(false);
		                return;
		            }

		            // Frontier points come from "efficientFrontier" and the allocation list from
		            // "optimization". The whole object is kept for chartsNoData's "explanation"
		            // lookup.
		            jsonOptimization = new XJsonObject(jsonString);
		            jsonOptFrontier = jsonOptimization.getArray("efficientFrontier");
		            jsonOptAllocation = jsonOptimization.getArray("optimization");
		            
		            activateOptimization();
		            
		            module.enablePortfolioBox(true);
		
		            module.getDroppedOptimization();
	            }
	        }
	        catch (Exception e)
	        {
	            synchronized (this) {
		            if (seq == requestSeq) {
		                chartsNoData(false);
		            }
	            }
	            XLogger.log("Error loading " + url);
	        }
    	});
    }
    
    private void activateOptimization()
    {
    	loadSideTab();
		// The chart and target controls appear only when both arrays have entries. Otherwise the
		// charts fall back to the no-data state with close=false, after loadSideTab has already
		// filled the side panels.
		if (jsonOptFrontier.size() >= 0 && !jsonOptFrontier.isEmpty() && 
			jsonOptAllocation.size() >= 0 && !jsonOptAllocation.isEmpty()) {
			loadChartData();
			targetLabel.setVisible(true);
			targetBox.setVisible(true);
			btnTarget.setVisible(true);
		} else {
			chartsNoData(false);
		}
		
		// Symbols listed under "droppedStocks" are read as plain strings, with "" for unreadable
		// items, and handed to the module as a new list.
		List<String> dropped = new ArrayList<String>();
		XJsonArray array = jsonOptimization.getArray("droppedStocks");
		for (int i = 0; i < array.size(); i++) {
			dropped.add(array.getString(i, "").getNative());
		}
		module.setDroppedOptimization(new ArrayList<>(dropped));
    }

	/**
	 * Parses the box text. A parse failure or a value below 0 or above 1 puts the default back
	 * into the box. The box text, not val, is returned. For example, "0.2" is sent as typed, while
	 * "1.5" is replaced by the default before being returned.
	 */
	public XString getTarget() {
		double val = targetValue;
		try {
			if (targetBox.getText() != null &&
					!targetBox.getText().isEmpty()) {
				val = Double.parseDouble(targetBox.getText().getNative());
			}
		} catch (Exception e) {
			val = targetValue;
			targetBox.setText(targetValue);
		}
		if (val < 0 || val > 1.0) {
			targetBox.setText(targetValue);
		}
		return targetBox.getText();
	}

    @Override
    public void reset()
    {
		// Clears the combo, both stat tables, the cached arrays and the charts (close=true). It
		// hides the target controls until a reply with a non-empty frontier and allocation shows
		// them again.
		optComboBottom.setItems(null);
        dataListTop.dataUpdate(null);
        dataListBottom.dataUpdate(null);
        
        jsonOptFrontier = null;
        jsonOptAllocation = null;
        chartsNoData(true);
        
        targetLabel.setVisible(false);
        targetBox.setVisible(false);
        btnTarget.setVisible(false);
    }

    /**
     * Puts the pies back as the side panel centers, which replaces any bar-chart scroll.
     * jsonOptimization is not cleared by reset, so the last reply's explanation still reaches the
     * chart. close is true from reset and false for an empty, failed or chartless reply.
     */
    private void chartsNoData(boolean close) {
		XString explanation = jsonOptimization != null ? jsonOptimization.getString("explanation", "") : new XString("");
    	optimizationChart.setData(null, null, close, explanation);
		piePortfolio.setData(null, close);
		sideBarTop.setCenter(piePortfolio);
		pieAllocation.setData(null, close);
		sideBarBottom.setCenter(pieAllocation);
    }

    /**
     * Combo items are rebuilt before the bottom panel is filled, because loadDataListBottom
     * matches the checked index against the new DATA_N_VALUES.
     */
    private void loadSideTab() {
        if (jsonOptAllocation != null) {
	        DATA_N_BOTTOM = loadOptList(jsonOptAllocation, true);
	        DATA_N_VALUES = loadOptList(jsonOptAllocation, false);
	        optComboBottom.setItems(DATA_N_BOTTOM);
	        
	        loadDataListTop();
	        loadDataListBottom();
        }
    }

    /**
     * Collects names (name=true) or ids of each entry whose id is not "yourPortfolio", in reply
     * order, with "-" for missing fields. The two results therefore align: ids [yourPortfolio, a,
     * b] give [a, b], and combo index 1 maps to b.
     */
    private static Object[] loadOptList(XJsonArray jsonOptAllocation, boolean name) {
        XArray<Object> list = new XArray<>();
        for (int i=0; i<jsonOptAllocation.size(); i++) {
        	if (!jsonOptAllocation.get(i).getString("id", "-").equals("yourPortfolio")) {
        		list.add(name ? jsonOptAllocation.get(i).getString("name", "-") : jsonOptAllocation.get(i).getString("id", "-"));
        	}
        }
        return list.buildArray();
    }

	/**
	 * Scans for the "yourPortfolio" entry; if several match, the last one wins. Without a stats
	 * object the table keeps whatever reset left in it.
	 */
	private void loadDataListTop()
	{
        XJsonObject statsSummary = null;
        XJsonArray assetAllocation = null;
        XString type = new XString("LS");
		for (int i=0; i<jsonOptAllocation.size(); i++) {
			if (jsonOptAllocation.get(i).getString("id", "-").equals("yourPortfolio")) {
		        assetAllocation = jsonOptAllocation.get(i).getArray("assetAllocation");
		        statsSummary = jsonOptAllocation.get(i).get("statsSummary");
		        type = jsonOptAllocation.get(i).getString("type", "LS");
			}
		}
		if (statsSummary != null) {
			dataListTop.dataUpdate(loadDataList(statsSummary));
		}
    	if (assetAllocation != null && assetAllocation.size() > 0) {
    		// One root weighted 1.0 with a child per symbol. A missing weight defaults to 1.0, so
    		// weights need not sum to 1.
    		Node root = new Node();
    		root.setName("My Portfolio");
    		root.setWeight(1.0);
    		List<Node> nodeList = new ArrayList<>();
    		for (int i=0; i<assetAllocation.size(); i++) {
    			Node n = new Node();
    			n.setName(assetAllocation.get(i).getString("symbol", "-").getNative());
    			n.setWeight(assetAllocation.get(i).getDouble("weight", 1.0));
    			nodeList.add(n);
    		}
    		root.setNodes(nodeList);
    		// Only type "L" gets a pie; any other type, including the "LS" default, gets a bar
    		// chart in a vertical scroll.
    		if (type.equals("L")) {
	    		piePortfolio.setData(new AllocationPieData(root), true);
	    		sideBarTop.setCenter(piePortfolio);
    		} else {
    			barPortfolio.setData(new AllocationPieData(root), true);
    			sideBarTop.setCenter(new XScroll(barPortfolio, false, true));
    		}
    		
    		// Layout runs before redraw so the newly set center is sized before it is painted.
    		sideBarTop.layout();
    		sideBarTop.redraw();
    	} else {
    		// No allocation entries leaves an empty pie with close=false, the same state as a
    		// failed reply.
    		piePortfolio.setData(null, false);
    		sideBarTop.setCenter(piePortfolio);
    	}
	}

	/**
	 * Fills the bottom panel for the combo's checked index. A negative or out-of-range index
	 * matches no entry and leaves the empty pie. It is also called on every combo change, using
	 * only the cached reply.
	 */
	private void loadDataListBottom()
	{
        XJsonObject statsSummary = null;
        XJsonArray assetAllocation = null;
        XString type = new XString("LS");
		int checked = optComboBottom.getCheckedIndex();
		for (int i=0; i<jsonOptAllocation.size(); i++) {
			if (checked >= 0 && checked < DATA_N_VALUES.length
					&& jsonOptAllocation.get(i).getString("id", "-").equals(DATA_N_VALUES[checked])) {
		        assetAllocation = jsonOptAllocation.get(i).getArray("assetAllocation");
		        statsSummary = jsonOptAllocation.get(i).get("statsSummary");
		        type = jsonOptAllocation.get(i).getString("type", "LS");
			}
		}
		if (statsSummary != null) {
			dataListBottom.dataUpdate(loadDataList(statsSummary));
		}
    	if (assetAllocation != null && assetAllocation.size() > 0) {
    		Node root = new Node();
    		root.setName("Asset Allocation");
    		root.setWeight(1.0);
    		List<Node> nodeList = new ArrayList<>();
    		for (int i=0; i<assetAllocation.size(); i++) {
    			Node n = new Node();
    			n.setName(assetAllocation.get(i).getString("symbol", "-").getNative());
    			n.setWeight(assetAllocation.get(i).getDouble("weight", 1.0));
    			nodeList.add(n);
    		}
    		root.setNodes(nodeList);
    		if (type.equals("L")) {
	    		pieAllocation.setData(new AllocationPieData(root), true);
	    		sideBarBottom.setCenter(pieAllocation);
    		} else {
    			barAllocation.setData(new AllocationPieData(root), true);
    			sideBarBottom.setCenter(new XScroll(barAllocation, false, true));
    		}
    		sideBarBottom.layout();
    		sideBarBottom.redraw();
    	} else {
    		pieAllocation.setData(null, false);
    		sideBarBottom.setCenter(pieAllocation);
    	}
	}
    
    /**
     * Turns each key of the stats object into a (key, value-as-text) pair in iteration order.
     * Missing values read as "-", and an empty object yields an empty list.
     */
    private List<Pair<String, String>> loadDataList(XJsonObject stats)
    {
	    List<Pair<String, String>> db = new ArrayList<>();

        if (!stats.isEmpty())
        {
            XIterator iter = stats.iterator();

            while (!iter.isEmpty())
            {
                Object _key = iter.next();
                XString _value = stats.getString(_key, "-");

                Pair<String, String> el = new Pair<>(_key.toString(), _value.toString());
                db.add(el);
            }
        }
        return db;
    }

    private void loadChartData()
    {
    	// Frontier and allocations are both passed to the chart, with close=false and no
    	// explanation text.
    	optimizationChart.setData(jsonOptFrontier, jsonOptAllocation, false, new XString(""));
    }

    @Override
    public void onAction(XString actionString, XComponent component, XEvent event)
    {
		// "optBottom" refreshes only the bottom panel from cached data. "sendTarget" reruns the
		// full request, which first resets every view and then reads the box through getTarget.
		if (actionString.isEqual("optBottom")) {
			loadDataListBottom();
		} else if (actionString.isEqual("sendTarget")) {
			activate();
		}
    }
}
