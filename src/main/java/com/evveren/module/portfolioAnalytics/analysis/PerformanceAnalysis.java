/*
 * Builds and drives a portfolio performance panel: a market-cap grid and an allocation pie with a
 * drill-down menu on top, and cumulative and per-period return charts against a benchmark below.
 * activate starts two independent background queries to the module's server, one for fundamentals
 * and one for historical data. Each response is parsed into a JSON object held in a field, fed to
 * the charts, and its dropped-stock list handed to the module. The historical path stamps each
 * request with a counter and applies a reply on the Swing event thread only if no newer request
 * has started. User actions reach onAction as string commands (list, period:i, showPieMenu,
 * breakdown:id, sendBenchmark) and re-render from the stored JSON; only sendBenchmark fetches
 * again.
 */
package com.evveren.module.portfolioAnalytics.analysis;

import com.evveren.connection.Properties;
import com.evveren.manager.StockBox;
import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.evveren.module.portfolioAnalytics.chart.AllocationPie;
import com.evveren.module.portfolioAnalytics.chart.AllocationPieData;
import com.evveren.module.portfolioAnalytics.chart.MarketCapChart;
import com.evveren.module.portfolioAnalytics.chart.Node;
import com.evveren.module.portfolioAnalytics.chart.ReturnsChart;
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
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XSplit;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class PerformanceAnalysis extends BasicAnalysis implements XActionListener
{
  /**
   * One plotted series: dates and prices are parallel lists filled index by index in setReturn,
   * and legend names the series as Portfolio or Benchmark.
   */
  public class Line
  {
    public XArray<String> dates = new XArray<String>();
    public XArray<Double> prices = new XArray<Double>();
    public XString legend = null;
  }

  /**
   * Index i of the label list shown in axisN maps to index i of DATA_N_VALUES, which loadGridData
   * uses as a JSON key; for example, choosing "P/B Ratio" (index 1) reads "byPBRatio".
   */
  private final Object[] DATA_N_LABELS = loadDataListN(true);
  private final Object[] DATA_N_VALUES = loadDataListN(false);
  private final Object[] DATA_M_LABELS = loadDataListM(true);

  /**
   * Both combo boxes send the "list" action, which rebuilds the market cap grid from the stored
   * fundamentals without refetching.
   */
  private XComboBox axisN  = new XComboBox(DATA_N_LABELS, 0, "list", this);
  private XComboBox axisM = new XComboBox(DATA_M_LABELS, 0, "list", this);

  private XPanel toolbar = new XPanel(true);
  /**
   * Compared against the toolbar children in updateScheme to pick which one is drawn in the border
   * shade.
   */
  private XComponent active = null;

  private XSplit splitModule = null;
  private XSplit splitTop = null;
  private XSplit splitBottom = null;
  private XSplit splitPie = null;

  private XPage chartTitleTop = new XPage();
  private XPanel leftToolbar = new XPanel(true);
  private XPanel chartTabs  = null;
  private DataList dropsList   = null;
  private DataList fundamentalsList = null;
  private XLabel benchmarkLabel = new XLabel("Benchmark: ");
  /**
   * Default benchmark ticker, which getBenchmark writes back into the box whenever the box is
   * empty.
   */
  private String benchmarkValue = "I:SPX";
  private XButton btnBenchmark = new XButton(null, XBitmap.get("icon_go.png", true), "sendBenchmark", this);
  private StockBox benchmarkBox;

  private ReturnsChart returnsChartTop;
  private ReturnsChart returnsChartBottom;
  private XJsonObject jsonFundamentals;
  private XJsonObject jsonHistorical;
  /**
   * Incremented for every historical fetch; a pending reply compares the value it captured against
   * this field on the event thread and is dropped if a newer fetch has started.
   */
  private volatile int historicalRequest = 0;
  private MarketCapChart mcChart;
  private AllocationPie pie;

  private XButton btnPieMenu = new XButton(null, XBitmap.get("MenuLines.png", true), "showPieMenu", this);
  private XLabel lblPieMenu = new XLabel("");

  /**
   * Root of the allocation tree rebuilt by loadPieData; menu actions carry node hash codes that
   * onAction resolves through this node.
   */
  private Node mainNode = new Node();
  private XPage chartContainer = new XPage();
  private XMenuPopup pieMenu = new XMenuPopup();
  private XPage topRightTable = new XPage();
  private XPanel topLeftPanel = new XPanel(false);
  private XPanel topRightTableCont = new XPanel(true);
  /**
   * Node currently shown in the pie; onAction compares against it so that choosing the node
   * already shown does not redraw.
   */
  private Node activeNode = null;
  private PortfolioAnalyticsModule module;

  /**
   * Lays out splitModule as splitTop (equity-style box and allocation box) above chartContainer (a
   * title bar with benchmark controls and period tabs over the two return charts). It ends with
   * updateScheme, which needs chartTabs already filled, and then calls inactive.
   */
  public PerformanceAnalysis(PortfolioAnalyticsModule module) {
    super(module, "performance");
    this.module = module;
    // create containers
    splitModule = new XSplit(false, 0.35, 0.65);
    splitPie = new XSplit(true, 0.6, 0.4);
    splitTop = new XSplit(true, 0.5, 0.5);
    splitBottom = new XSplit(false, 0.5, 0.5);
    chartTabs = new XPanel(true, 2, 4);
    dropsList = new DataList(module);
    mcChart = new MarketCapChart(this.module);
    pie = new AllocationPie(this.module, this);

    benchmarkBox = new StockBox(this.benchmarkValue, "lhs", this);
    benchmarkBox.setAutoClear(false);

    this.mainNode = new Node();
    fundamentalsList = new DataList(this.module);

    this.returnsChartTop = new ReturnsChart(this.module);
    this.returnsChartBottom = new ReturnsChart(this.module);

    // add resize listeners
    this.addResizeListener(this.module);
    splitModule.addResizeListener(this.module);
    splitPie.addResizeListener(this.module);

    // create tabs
    XLabel tab;
    // One clickable tab per RANGES entry, each sending "period:i" with its own index; the first
    // tab gets two extra leading spaces as padding.
    for (int i=0; PortfolioAnalyticsModule.RANGES.length>i; i++) {
      tab = new XLabel((i>0 ? "  " : "    ")+PortfolioAnalyticsModule.RANGES[i]+"  ");
      tab.setAction("period:"+i);
      tab.addActionListener(this);
      chartTabs.add(tab);
    }
    XPanel benchmarkPanel = new XPanel(true, 8, 6);
    benchmarkPanel.add(this.benchmarkLabel);
    benchmarkPanel.add(this.benchmarkBox);
    benchmarkPanel.add(this.btnBenchmark);
    // create toolbar
    this.leftToolbar.add(new XSpacer(5, 0));
    this.leftToolbar.add(this.axisN);
    this.leftToolbar.add(new XSpacer(5, 0));
    this.leftToolbar.add(new XLabel("by"));
    this.leftToolbar.add(new XSpacer(5, 0));
    this.leftToolbar.add(this.axisM);

    this.topLeftPanel.add(new XSpacer(0, 5));
    this.topLeftPanel.add(this.leftToolbar);
    this.topLeftPanel.add(this.mcChart);

    DataBox router = new DataBox(module, "Equity style");
    router.setCenter(this.topLeftPanel);

    this.topRightTableCont.add(this.btnPieMenu);
    this.topRightTableCont.add(new XSpacer(5, 0));
    this.topRightTableCont.add(this.lblPieMenu);
    this.topRightTable.setHeader(this.topRightTableCont);
    this.topRightTable.setCenter(this.pie);
    
    // Only the pie goes in here; setPieData adds the fundamentals list as the second pane when the
    // selected node has fundamentals.
    this.splitPie.add(this.topRightTable);

    DataBox pieBox = new DataBox(module, "Portfolio Allocation");
    pieBox.setCenter(this.splitPie);

    this.chartTitleTop.setRight(this.chartTabs);
    this.chartTitleTop.setLeft(benchmarkPanel);
    this.chartContainer.add(this.chartTitleTop);
    this.splitBottom.add(this.returnsChartTop);
    this.splitBottom.add(this.returnsChartBottom);
    this.chartContainer.setCenter(this.splitBottom);

    this.chartContainer.setLeft(new XSpacer(5, 0));
    this.chartContainer.setRight(new XSpacer(5, 0));

    this.splitTop.add(router);
    this.splitTop.add(pieBox);
    this.splitModule.add(this.splitTop);
    this.splitModule.add(this.chartContainer);
    
    // get(0) is splitTop, added just above, so resizing the top half also notifies the module.
    this.splitModule.get(0).addResizeListener(this.module);
    this.setCenter(this.splitModule);
    this.updateScheme();
    this.inactive();
  }

  /**
   * Reapplies the module's color scheme to every container. It runs at construction and after each
   * period change, so it also restyles the tab for scheme.period in bold header text and the other
   * tabs as hyperlinks.
   */
  public void updateScheme() {
    this.setBackground(this.module.scheme.background);
    this.setStyle(0, this.module.scheme.background);
    this.btnPieMenu.setBackground(this.module.scheme.background);
    this.splitModule.setForeground(this.module.scheme.headerColor);
    this.splitPie.setForeground(this.module.scheme.headerColor);
    this.splitTop.setForeground(this.module.scheme.background);
    this.splitBottom.setForeground(this.module.scheme.headerColor.move(this.module.scheme.background,0.6));

    // A line border on the native Swing panel behind chartContainer frames the charts in the
    // header color.
    Border b = BorderFactory.createLineBorder(this.module.scheme.headerColor.getNative(), 1);
    ((JPanel)this.chartContainer.getNative()).setBorder(b);

    // ajust chart tabs
    if (this.chartTabs != null) {
      for (int i=0; i<PortfolioAnalyticsModule.RANGES.length; i++) {
        this.chartTabs.get(i).setForeground(i==this.module.scheme.period ?
          this.module.scheme.headerTextColor : XColor.COLOR_HYPERLINK);
        this.chartTabs.get(i).setFont(i==this.module.scheme.period ?
          XFont.bold(this.getFont().getSize()) : XFont.plain(this.getFont().getSize()));
      }
    }
    // adjust toolbar
    for (int i=2; i<this.toolbar.size(); i++) {
      XComponent component;
      // Only children from index 2 onward are styled: the child equal to active gets the
      // background's border shade, and the rest get the hyperlink color.
      this.toolbar.get(i).setForeground((component = this.toolbar.get(i)) == this.active ?
        this.module.scheme.background.border() : XColor.COLOR_HYPERLINK);
    }
  }

  /**
   * Returns the upper half to its empty state before a new fundamentals fetch. Clearing
   * jsonFundamentals makes loadGridData return early until the reply arrives, and removing pane 1
   * leaves only the pie.
   */
  public void resetPerformance()
  {
    this.mcChart.setData((double [][])null, true);
    this.pie.setData(null, true);
    this.lblPieMenu.clear();
    this.btnPieMenu.setVisible(false);
    this.leftToolbar.setVisible(false);
    this.pieMenu.setVisible(false);
    this.jsonFundamentals = null;
    if (this.splitPie.size() > 1) {
      this.splitPie.remove(1);
    }
  }

  /**
   * Clears both return charts and hides the tabs and benchmark controls; while jsonHistorical is
   * null, onAction ignores period tab clicks.
   */
  public void resetHistorical()
  {
    this.returnsChartTop.setData("", null, true);
    this.returnsChartBottom.setData("", null, true);
    this.chartTabs.setVisible(false);
    this.benchmarkLabel.setVisible(false);
    this.benchmarkBox.setVisible(false);
    this.btnBenchmark.setVisible(false);
    this.jsonHistorical = null;
  }

  @Override
  public void activate() {
    // The two fetches run independently, so either half of the panel may fill first.
    this.activateMainPerformance();
    this.activateMainHistorical();
  }

  public void activateMainPerformance() {
    this.resetPerformance();
    // prepare url
    XString url = new XString("user=##USER##&auth=##AUTH##"+
      "&tickers="+this.module.getTickers()+
      "&holdings="+this.module.getHoldings()+
      "&query=fundamentals&confidence_level=95"+
      "&horizon="+this.module.getHorizon());

    // The download, the parsing and the chart updates in this task all run on the pool thread; any
    // exception, including a parse failure, is only logged with the query string.
    Helper.submitToPool(() -> {
      try {
        // retrieve from server
        XString response = XLoader.loadFromURL(
          this.module.BASE_URL, Properties.getURL(url, null, null, null), true);
        // set data
        this.jsonFundamentals = new XJsonObject(response);
        // activate calculations
        this.activateFundamentals();
        // Runs after activateFundamentals has stored the dropped list through
        // setDroppedFundamentals.
        this.module.getDroppedFundamentals();
      }
      catch (Exception e) {
        XLogger.log("Error loading "+url);
      }
    });

  }

  public void activateMainHistorical() {
    this.resetHistorical();
    // prepare url
    XString url = new XString("user=##USER##&auth=##AUTH##"+
      "&tickers="+this.module.getTickers()+
      "&holdings="+this.module.getHoldings()+
      "&query=historical_data&confidence_level=95"+
      "&horizon="+this.module.getHorizon()+
      "&risk_free=0.015&targeted_return=0.15"+
      "&benchmark="+this.getBenchmark());
    // Example: two quick benchmark submissions make requests 1 and 2; if reply 1 arrives last, it
    // sees historicalRequest == 2 and is discarded.
    final int request = ++this.historicalRequest;

    Helper.submitToPool(() -> {
      try {
        // retrieve from server
        XString response = XLoader.loadFromURL(
          this.module.BASE_URL, Properties.getURL(url, null, null, null), true);
        // Parsing happens on the pool thread; only the field assignment and the chart updates are
        // deferred to the event thread.
        XJsonObject json = new XJsonObject(response);
        SwingUtilities.invokeLater(() -> {
          if (request != this.historicalRequest) {
            return;
          }
          try {
            // set data
            this.jsonHistorical = json;
            // activate calculations
            this.activateHistorical();
            // The portfolio box is enabled only after a current reply has been applied, because a
            // stale reply returns before this point.
            this.module.enablePortfolioBox(true);
            this.module.getDroppedHistorical(); 
          }
          catch (Exception e) {
            XLogger.log("Error loading "+url);
          }
        });
      }
      catch (Exception e) {
        XLogger.log("Error loading "+url);
      }
    });

  }

  /**
   * With a non-empty reply, fills the grid and the pie from "portfolioBreakdown" and passes the
   * "droppedStocks" names to the module, with an empty string for an entry that has no string.
   * With an empty reply, both charts are cleared using the flag false rather than the true used in
   * resetPerformance.
   */
  private void activateFundamentals() {
    if (this.jsonFundamentals.size() > 0) {
      this.loadGridData();
      this.loadPieData("portfolioBreakdown");
      this.btnPieMenu.setVisible(true);
      List<String> droppedList = new ArrayList<String>();
      XJsonArray drops = this.jsonFundamentals.getArray("droppedStocks");
      for (int i=0; i<drops.size(); i++) {
        droppedList.add(drops.getString(i, "").getNative());
      }
      this.module.setDroppedFundamentals(new ArrayList<String>(droppedList));
    }
    else {
      this.mcChart.setData((double [][])null, false);
      this.pie.setData(null, false);
    }
  }

  /**
   * Draws the charts for the stored scheme.period, reveals the period tabs and benchmark controls,
   * and passes "droppedStocks" to the module; an empty reply instead clears both charts with null
   * titles.
   */
  private void activateHistorical() {
    if (this.jsonHistorical.size() >= 0 && !this.jsonHistorical.isEmpty()) {
      this.loadChartData(this.module.scheme.period);
      this.chartTabs.setVisible(true);
      this.benchmarkLabel.setVisible(true);
      this.benchmarkBox.setVisible(true);
      this.btnBenchmark.setVisible(true);
      List<String> droppedList = new ArrayList<String>();
      XJsonArray drops = this.jsonHistorical.getArray("droppedStocks");
      for (int i=0; i<drops.size(); i++) {
        droppedList.add(drops.getString(i, "").getNative());
      }
      this.module.setDroppedHistorical(new ArrayList<String>(droppedList));
    }
    else {
      this.returnsChartTop.setData(null, null, false);
      this.returnsChartBottom.setData(null, null, false);
    }
  }

  /**
   * An empty box is first refilled with benchmarkValue, so both the box and the query then show
   * "I:SPX".
   */
  public XString getBenchmark()
  {
    if (this.benchmarkBox.getText().isEmpty()) {
      this.benchmarkBox.setText(this.benchmarkValue);
    }
    return this.benchmarkBox.getText();
  }

  // loads market cap grid data for the selected axis

  private void loadGridData()
  {
    // Returns quietly while no fundamentals are loaded, for example between resetPerformance and
    // the server reply.
    if (this.jsonFundamentals == null) {
      return;
    }
    try {
      // "marketCapAnalysis" holds one object per ratio key, and the axisN selection picks which
      // one through DATA_N_VALUES; an empty object at either level clears the chart.
      XJsonObject data = this.jsonFundamentals.get("marketCapAnalysis");
      if (data.isEmpty()) {
        this.mcChart.setData((double [][])null, false);
        return;
      }
      // load based on indexes
      data = data.get(this.DATA_N_VALUES[this.axisN.getCheckedIndex()]);

      // if no data, skip
      if (data.isEmpty()) {
        this.mcChart.setData((double [][])null, false);
        return;
      }
      this.setFundamentals(data);
    }
    catch (Exception e) {
      XLogger.log("Error loading "+e.getMessage());
    }
  }

  /**
   * Fills a 3x3 grid in percent: each key of data, in iterator order, becomes a row, and column x
   * reads keySet[x] from that key's object, or 0.0 when missing. For example, {smallcap:0.1,
   * midcap:0.25, largecap:0.05} gives the row 10, 25, 5. The number of columns read equals the
   * object's size, so an object with two entries leaves the largecap column at 0. More than three
   * rows or entries throws, the exception is logged, and the chart keeps its previous data.
   */
  private void setFundamentals(XJsonObject data)
  {
    if (data.isEmpty()) {
      this.mcChart.setData((double [][])null, false);
      return;
    }

    String [] keySet = new String [] { "smallcap", "midcap", "largecap" };
    double [][] xy = new double [3][3];
    int i = 0;
    try {
      for (XIterator itri = data.iterator();!itri.isEmpty();) {
        XJsonObject sub = data.get(itri.next().toString());
        for (int x=0; x<sub.size(); x++) {
          xy[i][x] = sub.getDouble(keySet[x], 0.0) * 100;
        }
        i++;
      }
      this.mcChart.setData(xy, true);
      // The axis selector stays hidden from resetPerformance onward until a grid has been drawn.
      this.leftToolbar.setVisible(true);
    }
    catch (Exception e) {
      XLogger.log("Error loading "+e.getMessage());
    }
  }

  /**
   * Rebuilds the node tree under mainNode and the drill-down popup from the array at key. Each
   * entry becomes a node. An entry with an "individual" array gets a submenu listing the entry and
   * its children, and each child may have its own "individual" array as a third level, which gets
   * nodes but no menu items. Each action is "breakdown:" plus a node's hash code.
   */
  private void loadPieData(String key) {
    this.pieMenu.clear();
    this.mainNode.setName("Assets");
    this.mainNode.setWeight(1.0);
    this.pieMenu.add(new XMenuItem("Assets ", "breakdown:"+this.mainNode.hashCode(), this));
    this.pieMenu.addSeparator();
    List<Node> nodes = new ArrayList<Node>();
    XJsonArray data = this.jsonFundamentals.getArray(key);
    for (int i=0; i<data.size(); i++) {
      Node node = new Node();
      node.setName(data.get(i).getString("name", "-").getNative());
      node.setWeight(data.get(i).getDouble("weight",0.0));
      XJsonArray individual = data.get(i).getArray("individual");
      if (individual.size() > 0) {
        List<Node> subnodes = new ArrayList<Node>();
        XMenu submenu = new XMenu(data.get(i).getString("name", ""));
        submenu.add(new XMenuItem(data.get(i).getString("name", ""), "breakdown:"+node.hashCode(), this));
        submenu.addSeparator();
        for (int j=0; j<individual.size(); j++) {
          Node subnode = new Node();
          subnode.setName(individual.get(j).getString("name", "-").getNative());
          subnode.setWeight(individual.get(j).getDouble("weight", 0.0));
          submenu.add(new XMenuItem(individual.get(j).getString("name", ""), "breakdown:"+subnode.hashCode(), this));
          // A child's fundamentals are read only when its object contains them.
          if (individual.get(j).get("fundamentals") != null) {
            subnode.setFundamentals(this.loadFundamentals(individual.get(j).get("fundamentals")));
          }
          XJsonArray subIndividual = individual.get(j).getArray("individual");
          List<Node> subsubnodes = new ArrayList<Node>();
          if (subIndividual != null) {
            for (int k=0; k<subIndividual.size(); k++) {
              Node subsubnode = new Node();
              subsubnode.setName(subIndividual.get(k).getString("name", "-").getNative());
              subsubnode.setWeight(subIndividual.get(k).getDouble("weight", 0.0));
              if (subIndividual.get(k).get("fundamentals") != null) {
                subsubnode.setFundamentals(this.loadFundamentals(subIndividual.get(k).get("fundamentals")));
              }
              subsubnodes.add(subsubnode);
            }
            subnode.setNodes(subsubnodes);
          }
          subnodes.add(subnode);
        }
        this.pieMenu.add(submenu);
        node.setNodes(subnodes);
        // An entry's own fundamentals are read only when the entry has children and the object is
        // non-empty.
        if (data.get(i).get("fundamentals") != null && data.get(i).get("fundamentals").size() > 0) {
          node.setFundamentals(this.loadFundamentals(data.get(i).get("fundamentals")));
        }
      }
      else {
        // A childless entry's item carries mainNode's hash code rather than the hash of its own
        // node.
        this.pieMenu.add(new XMenuItem(data.get(i).getString("name", ""), "breakdown:"+mainNode.hashCode(), this));
      }
      nodes.add(node);
    }
    this.mainNode.setNodes(nodes);
    this.lblPieMenu.setText("Assets");
    // The root is shown first, and resetting activeNode here lets onAction detect later changes.
    this.activeNode = this.mainNode;
    this.setPieData(this.mainNode);
  }

  /**
   * Turns a JSON object into key/value string pairs in iterator order, using "-" for values read
   * as missing; an empty object gives an empty list, which setPieData treats as having no
   * fundamentals.
   */
  private List<Pair<String, String>> loadFundamentals(XJsonObject pies) { 
      List<Pair<String, String>> fundamentalsData = new ArrayList<Pair<String, String>>();
      if (!pies.isEmpty()) {
        for (XIterator iter = pies.iterator();!iter.isEmpty();) {
          Object key = iter.next();
          XString value = pies.getString(key, "-");
          fundamentalsData.add(new Pair<String, String>(key.toString(), value.toString()));
        }
      }
      return fundamentalsData;
  }

  private void loadFundamentalsList(List<Pair<String, String>> pieData) { 
      this.fundamentalsList.dataUpdate(pieData);
  }

  /**
   * Period 0 draws daily data and period 1 monthly data; any other index leaves both charts as
   * they are. Each chart gets the benchmark line first and the portfolio line second, with
   * cumulative returns on top and per-period returns below. A series that fails to load arrives as
   * a null entry.
   */
  private void loadChartData(int period) {
    if (this.jsonHistorical == null) {
      return;
    }
    if (period == 0) {
      XArray<Line> lines = new XArray<Line>();
      // daily
      Line line = setReturn(true, true, false);
      lines.add(line);
      line = setReturn(true, true, true);
      lines.add(line);
      this.returnsChartTop.setData("Cumulative Returns", lines, false);
      lines = new XArray<Line>();

      line = setReturn(true, false, false);
      lines.add(line);
      line = setReturn(true, false, true);
      lines.add(line);
      this.returnsChartBottom.setData("Daily Returns", lines, false);
    }
    if (period == 1) {
      XArray<Line> lines = new XArray<Line>();
      // monthly
      Line line = setReturn(false, true, false);
      lines.add(line);
      line = setReturn(false, true, true);
      lines.add(line);
      this.returnsChartTop.setData("Cumulative Returns", lines, false);
      lines = new XArray<Line>();

      line = setReturn(false, false, false);
      lines.add(line);
      line = setReturn(false, false, true);
      lines.add(line);  
      this.returnsChartBottom.setData("Monthly Returns", lines, false);
    }

  }

  /**
   * Redraws the pie only when root has children, so selecting a leaf keeps the previous slices.
   * When root has fundamentals, the list is filled and shown as the second pane at a 0.6 split;
   * otherwise any second pane is removed.
   */
  private void setPieData(Node root) {
    if (root.getNodes().size() > 0) {
      AllocationPieData pd = new AllocationPieData(root);
      this.pie.setData(pd, true);
    }
    if (root.getFundamentals().size() > 0) {
      this.loadFundamentalsList(root.getFundamentals());
      this.splitPie.setSplit(0.6);
      this.splitPie.add(this.fundamentalsList);
    }
    else {
      if (this.splitPie.size() > 1) {
        this.splitPie.remove(1);
      }
    }
    this.lblPieMenu.setText(root.getName());
    this.splitPie.layout();
  }

  /**
   * The three flags pick one of eight arrays: bool chooses daily (true) or monthly, returnTypes
   * chooses cumulative or per-period, and realTypes chooses portfolio or benchmark. For example,
   * (false, true, true) reads "historicalMonthlyCumulativeReturn" with the legend "Portfolio".
   * Each element supplies a date, defaulting to "00-00-0000", and a return, defaulting to 0.0; any
   * exception is logged and null is returned.
   */
  private Line setReturn(boolean bool, boolean returnTypes, boolean realTypes) {
    try {
      XJsonArray data;
      XString type;

      if (bool) {
        if (returnTypes) {
          if (realTypes) {
            data = this.jsonHistorical.getArray("historicalCumulativeReturn");
            type = new XString("Portfolio");
          }
          else {
            data = this.jsonHistorical.getArray("benchmarkCumulativeReturn");
            type = new XString("Benchmark");
          }
        }
        else {
          if (realTypes) {
            data = this.jsonHistorical.getArray("historicalDailyReturn");
            type = new XString("Portfolio");
          }
          else {
            data = this.jsonHistorical.getArray("benchmarkDailyReturn");
            type = new XString("Benchmark");
          }
        }
      }
      else {
        if (returnTypes) {
          if (realTypes) {
            data = this.jsonHistorical.getArray("historicalMonthlyCumulativeReturn");
            type = new XString("Portfolio");
          }
          else {
            data = this.jsonHistorical.getArray("benchmarkMonthlyCumulativeReturn");
            type = new XString("Benchmark");
          }
        }
        else {
          if (realTypes) {
            data = this.jsonHistorical.getArray("historicalMonthlyReturn");
            type = new XString("Portfolio");
          }
          else {
            data = this.jsonHistorical.getArray("benchmarkMonthlyReturn");
            type = new XString("Benchmark");
          }
        }
      }
      Line line = new Line();
      for (int j=0; j<data.size(); j++) {
        line.dates.add(data.get(j).getString("date", "00-00-0000").getNative());
        line.prices.add(data.get(j).getDouble("return", 0.0));
      }
      line.legend = type;
      return line;
    }
    catch (Exception e) {
      XLogger.log("Error loading "+e.getMessage());
      return null;
    }
    
  }

  // data list of N values
  private static Object[] loadDataListN(boolean isLabel)
  {
      // Labels and keys come from one list of branches, so the arrays built by the two field
      // initializers stay index-aligned and a new entry must be added in both branches.
      XArray<String> items = new XArray<String>();
      items.add(isLabel ? "P/E Ratio" : "byPERatio");
      items.add(isLabel ? "P/B Ratio" : "byPBRatio");
      return items.buildArray();
  }

  // data list of M values
  private static Object[] loadDataListM(boolean isLabel)
  {
      // Single-entry list, so axisM starts at index 0 with nothing else to choose.
      XArray<String> items = new XArray<String>();
      items.add(isLabel ? "Market Cap." : "market_cap");
      return items.buildArray();
  }

  @Override
  public void onAction(XString action, XComponent comp, XEvent event) {
    if (action.isEqual("list")) {
      this.loadGridData();
    }
    else if (action.starts("period:")) {
      if (this.jsonHistorical != null && this.jsonHistorical.size() > 0) {
        // Stores the tab index in the shared scheme so that updateScheme and later loads use the
        // same period.
        this.module.scheme.period = XStringParser.afterInteger(action, ':');
        this.loadChartData(this.module.scheme.period);
        this.updateScheme();
      }
    }
    else if (action.isEqual("showPieMenu")) {
      // Toggles the popup, placing it at the button's bottom-left corner.
      this.pieMenu.setVisible(!this.pieMenu.getVisible(), comp , 0, comp.getHeight());
    }
    else if (action.starts("breakdown:")) {
      int gotoID = XStringParser.afterInteger(action, ':');
      // The values -1 and -2 skip the lookup, and choosing the node already shown causes no
      // redraw; a lookup that returns null leaves activeNode null without redrawing.
      if (gotoID != -1 && gotoID != -2 && (this.activeNode != this.mainNode.getNodeByID(gotoID))) {
        this.activeNode = this.mainNode.getNodeByID(gotoID);
        if (this.activeNode != null) {
          this.setPieData(this.activeNode);
        }
      }
      // -2 returns the view to the root node.
      if ((gotoID == -2) && (this.activeNode != this.mainNode)) {
        this.activeNode = this.mainNode;
        this.setPieData(this.activeNode);
      }
    }
    else if (action.isEqual("sendBenchmark")) {
      // Refetches only the historical half; the request counter discards any reply still pending
      // from an earlier benchmark.
      this.activateMainHistorical();
    }
  }
}
