/*
 * Portfolio analytics screen: a toolbar for picking a portfolio and a horizon, plus three analysis
 * tabs that read tickers, holdings and horizon from this module. setPortfolio rebuilds the
 * comma-joined ticker and holding strings, resets every tab and activates only the visible one.
 * Other tabs are activated on first selection, which loadedTabs tracks. Tabs report the tickers
 * they dropped through the setDropped methods, and the matching getDropped methods append them to
 * a text shown from the info button. build must run first, since it creates the combo box and tabs
 * that setPortfolio and refresh use.
 */
package com.evveren.module.portfolioAnalytics;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.portfolioAnalytics.analysis.BasicAnalysis;
import com.evveren.module.portfolioAnalytics.analysis.OptimizationAnalysis;
import com.evveren.module.portfolioAnalytics.analysis.PerformanceAnalysis;
import com.evveren.module.portfolioAnalytics.analysis.RiskAnalysis;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XResizeListener;
import com.fendafen.component.XTabHost;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

import java.util.ArrayList;
import java.util.List;

public class PortfolioAnalyticsModule extends Module 
		implements XActionListener, XResizeListener {
	/**
	 * getHorizon accepts values from 1 up to this limit; anything else puts horizonValue back in
	 * the box.
	 */
	private int MAX_HORIZON = 480;
	
	public XString BASE_URL = Properties.get("PORTFOLIO_ANALYSIS_API_URL","https://quant.analytics.example/portfolio_analysis/");
	
	private static final int TOOLBAR_FULL_WIDTH = 680;

	private int portfolioCurrentIndex = -1;
	
	public static final XString[] RANGES = new XString[]
		{
			new XString("DAILY"),
			new XString("MONTHLY")
		};
	
	
    public static XString[] RANGES_OPT  = new XString[]
    {
        new XString("CAL"),
        new XString("Efficient Frontier"),
        new XString("Unconstrained CAL"),
        new XString("Unconstrained Efficient Frontier")
    };

	/**
	 * Tabs activated since the last reset; onAction uses it so a tab is activated only on its
	 * first selection after each portfolio load.
	 */
	private List<BasicAnalysis> loadedTabs = new ArrayList<>();

	private int horizonValue = 24;
	private XLabel horizonLabel = new XLabel("Horizon:");
	private XTextBox horizonBox;
	private XButton btnHorizon = new XButton(
			null, 
			XBitmap.get("icon_go.png", true), 
			"sendHorizon",
			this);

	private XButton btnDropMenu = new XButton(
					null, 
					XBitmap.get("icon_info.png", true), 
					"showDropMenu",
					this);
	private XPage dropPanel = new XPage();
	/**
	 * Tickers each tab reported as dropped; the setDropped methods replace these with the caller's
	 * own list reference, and reset clears whichever list is held.
	 */
	private List<String> droppedFundamentals = new ArrayList<>();
	private List<String> droppedHistorical = new ArrayList<>();
	private List<String> droppedRisk = new ArrayList<>();
	private List<String> droppedOptimization = new ArrayList<>();

	private XLabel lblPortfolio = new XLabel("Portfolio:");
	/**
	 * Text for the dropped tickers dialog; it stays null until the first reset, so the getDropped
	 * methods need setPortfolio to have run.
	 */
	private StringBuilder dropBuilder;
	String tickersStr;
	String holdingsStr;
	
	private XPage toolbar = new XPage();
	public XTabHost tabs = null;

	private BasicAnalysis tabActive = null;
	
	private XComboBox portfolioBox = null;
	
	public PortfolioAnalyticsScheme scheme = null;

	/**
	 * Starts from the module's DEFAULTS entry and sets portfolioActive only when a value is given;
	 * null keeps the default.
	 */
	public static XJsonObject createSettings(Object portfolioActive) {
		XJsonObject json = new XJsonObject(DEFAULTS.get(39));
		
		if(portfolioActive == null)
			return json;
		
		json.set("portfolioActive", portfolioActive);
		return json;
	}
	
	public PortfolioAnalyticsModule() {
		scheme = new PortfolioAnalyticsScheme(this);
		this.addResizeListener(this);
	}

	@Override
	public ModuleScheme getScheme() {
		return scheme;
	}

	@Override
	public void build(XJsonObject settings) {
		this.setLoading(0.3, "Building Settings");
		scheme.build();
		
		this.setLoading(0.5, "Building Layout");
		horizonBox = new XTextBox(horizonValue, 3);
		XPanel left = new XPanel(true, 8, 6);
		// Choosing an entry fires the "list" action, which onAction handles.
		portfolioBox = new XComboBox(PortfolioStore.getInstance().buildArray(), 0, "list", this);
		portfolioBox.setSize(180, -1);
		
		left.add(lblPortfolio);
		left.add(portfolioBox);		
		left.add(btnDropMenu);		
		
		XPanel right = new XPanel(true, 8, 6);
		right.add(horizonLabel);
		right.add(horizonBox);
		right.add(btnHorizon);
		
		this.toolbar.setLeft(left);
		this.toolbar.setRight(right);

		this.tabs = new XTabHost();		
		
		this.tabs.add("Performance", new PerformanceAnalysis(this));
		this.tabs.add("Risk", new RiskAnalysis(this));
		this.tabs.add("Optimization", new OptimizationAnalysis(this));
		this.tabs.setAction("tabs");
		this.tabs.addActionListener(this);
		
		this.addResizeListener(this);
		
		this.setLoading(0.7, "Parsing Settings");
		// parseSettings ends by calling setPortfolio, so the combo box and all three tabs must
		// already exist here. It can also change the checked tab, which is why tabActive is read
		// afterwards.
		scheme.parseSettings(settings);
		this.tabActive = (BasicAnalysis)this.tabs.getCheckedItem();
		this.dropPanel.setVisible(false);

		this.setHeader(this.toolbar);
		this.setCenter(this.tabs);
		this.updateScheme();
	}

	@Override
	public void updateScheme() {
		btnDropMenu.setBackground(this.scheme.background);
		this.setBackground(this.scheme.background);
		portfolioBox.setFont(XFont.get(scheme.moduleFontSize, scheme.moduleFontBold ? 1 : 0));
		lblPortfolio.setFont(XFont.get(scheme.moduleFontSize, scheme.moduleFontBold ? 1 : 0));
		
		// The null check covers calls made before build has created the tabs.
		if(this.tabs != null)
			for(int index = 0; index < this.tabs.size(); index++)
				((BasicAnalysis)this.tabs.get(index)).updateScheme(this.scheme);
	}
	
	@Override
	public void refresh()
	{
		setPortfolio(portfolioBox.getCheckedIndex());
	}
	
	/**
	 * Clears all per-portfolio state: each tab's results, the dropped lists, the dropped text and
	 * loadedTabs. It also hides the info button until a tab reports a drop.
	 */
	public void reset()
	{		
		((BasicAnalysis) this.tabs.get(0)).reset();
		((BasicAnalysis) this.tabs.get(1)).reset();
		((BasicAnalysis) this.tabs.get(2)).reset();
		droppedFundamentals.clear();
		droppedHistorical.clear();
		droppedRisk.clear();
		droppedOptimization.clear();
		btnDropMenu.setVisible(false);
		dropBuilder = new StringBuilder();
		loadedTabs.clear();
	}
	@Override
	public void setViewMode(boolean viewMode)
	{
		if(this.toolbar != null)
			this.toolbar.setVisible(!viewMode);
		if(this.tabs != null)
			this.tabs.getHeader().setVisible(!viewMode);
	}

	public void setPortfolio(int index)
	{
		// Disables portfolio selection and the info button; nothing in this method turns them back
		// on, so a later enablePortfolioBox(true) is needed.
		enablePortfolioBox(false);

		// The combo box and the saved index are rewritten only when the index changes, but the
		// data reloads either way, which refresh relies on.
		if(portfolioCurrentIndex != index)
		{
			portfolioCurrentIndex = index;
			portfolioBox.setCheckedIndex(index);
			scheme.portfolioActive=portfolioCurrentIndex;
		}
	
		reset();
		dropPanel.add(new XLabel("Dropped stock"));

		Portfolio pfl = (Portfolio) this.portfolioBox.getCheckedItem();
		
		
		List<String> tickers = new ArrayList<>();
		List<String> holdings = new ArrayList<>();
		
		List<String> shortListTicker = new ArrayList<>();
		List<String> shortListHolding = new ArrayList<>();
		
		// without any holdings, every stock is weighted equally
		boolean hasHolding=false;
		// Group entries and entries with a null or empty symbol are skipped.
		for(int i = 0; i < pfl.size(); i++) {
			if(pfl.get(i).type != PortfolioStock.TYPE_GROUP && pfl.get(i).symbol != null && !pfl.get(i).symbol.isEmpty()) {
				// If any stock has holdings, only stocks with holdings are sent. For example, AAA
				// with 50 shares and BBB without give "AAA" and "50", while neither having shares
				// gives "AAA,BBB" and "10000,10000".
				if(pfl.get(i).hasHoldings()) {
					hasHolding=true;
					tickers.add(pfl.get(i).symbol.getNative());
					holdings.add(String.valueOf(pfl.get(i).shares));
				}else{
					shortListTicker.add(pfl.get(i).symbol.getNative());
					shortListHolding.add("10000");
				}
			}
		}
		if(!hasHolding) {
			tickers=shortListTicker;
			holdings=shortListHolding;
		}

		this.tickersStr=String.join(",", tickers);
		this.holdingsStr=String.join(",",holdings);
		
		((BasicAnalysis)this.tabs.get(this.tabs.getCheckedIndex())).activate();
		
		// Recording the visible tab stops onAction from activating it a second time when it is
		// reselected.
		loadedTabs.add((BasicAnalysis)this.tabs.get(this.tabs.getCheckedIndex()));
	}

	/**
	 * Returns the box text rather than the parsed value; input that fails to parse or is out of
	 * range first puts horizonValue back. For example, "600" or "abc" both reset the box to 24,
	 * while "36" is returned unchanged.
	 */
	public XString getHorizon() {
		
		int h = horizonValue;
		
		try {
			if(horizonBox.getText() != null && !horizonBox.getText().isEmpty())
				h = Integer.parseInt(horizonBox.getText().getNative());				
		} catch(Exception e) {
			h = horizonValue;
			// on parse error reset box to the default
			horizonBox.setText(horizonValue);
		}
		
		if(h <= 0 || h > MAX_HORIZON) // out of range: reset to the default
			horizonBox.setText(horizonValue);
		
		return horizonBox.getText();
	}

	public String getTickers() {
		return this.tickersStr;
	}

	public String getHoldings() {
		return this.holdingsStr;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setDroppedFundamentals(List<String> droppedTickers) {
		this.droppedFundamentals = droppedTickers;
	}

	public void setDroppedHistorical(List<String> droppedTickers) {
		this.droppedHistorical = droppedTickers;
	}

	public void setDroppedRisk(List<String> droppedTickers) {
		this.droppedRisk = droppedTickers;
	}

	public void setDroppedOptimization(List<String> droppedTickers) {
		this.droppedOptimization = droppedTickers;
	}

	public void enablePortfolioBox(boolean enable) 
	{
		this.portfolioBox.setEnabled(enable);
		this.btnDropMenu.setEnabled(enable);
	}
	
	public Object getPortfolioLabel()
	{
		return this.portfolioBox.getCheckedItem();
	}
	
	private void setCompact(boolean compact)
	{
		toolbar.setVisible(!compact);
	}

	/**
	 * The info button is visible only while the dropped text is non-empty, and each getDropped
	 * call checks this again.
	 */
	private void showDroppedTickersBtn() {
		
		int size = dropBuilder.length();
		btnDropMenu.setVisible(size>0);
	}
	/**
	 * Adds a titled, comma-separated section only when the list has entries; the three methods
	 * below follow the same pattern for their own lists.
	 */
	public void getDroppedFundamentals() {
		if(!droppedFundamentals.isEmpty()) {
			dropBuilder.append("Portfolio Fundamentals: \n");
			dropBuilder.append(String.join(",",droppedFundamentals));
			dropBuilder.append("\n");
		}
		showDroppedTickersBtn();
	}

	public void getDroppedHistorical() {
		
		if(!droppedHistorical.isEmpty()) {
			dropBuilder.append("Portfolio Historical Returns: \n");
			dropBuilder.append(String.join(",",droppedHistorical));
			dropBuilder.append("\n");
		}showDroppedTickersBtn();
	}

	public void getDroppedRisk() {
		if(!droppedRisk.isEmpty()) {
			dropBuilder.append("Portfolio Risk Analysis: \n");
			dropBuilder.append(String.join(",",droppedRisk));
			dropBuilder.append("\n");
		}
		showDroppedTickersBtn();
	}

	public void getDroppedOptimization() {
		if(!droppedOptimization.isEmpty()) {
			dropBuilder.append("Portfolio Optimization: \n");
			dropBuilder.append(String.join(",",droppedOptimization));
			dropBuilder.append("\n");
		}
		showDroppedTickersBtn();
	}

	@Override
	public void onAction(XString action, XComponent component, XEvent event) {
		if(action.isEqual("tabs"))
		{
			BasicAnalysis tab = (BasicAnalysis)tabs.getCheckedItem();

			// Reselecting the active tab does nothing; a newly selected tab is activated only if
			// it has not loaded since the last reset.
			if(tab != null && this.tabActive != tab)
			{
				tabActive = tab;
				if(!loadedTabs.contains(tab)) {
					((BasicAnalysis)this.tabs.get(this.tabs.getCheckedIndex())).activate();
					loadedTabs.add(tab);
				}

			}
		}else if(action.isEqual("list")) 
		{
			// Reloads only when the portfolio really changes, so choosing the same entry again
			// keeps the current results.
			if(this.portfolioCurrentIndex != this.portfolioBox.getCheckedIndex())
				setPortfolio(this.portfolioBox.getCheckedIndex());
		}else if(action.isEqual("showDropMenu"))
		{
			XDialog.show(this, "Dropped Tickers", dropBuilder, false);
		}else if(action.isEqual("sendHorizon")) {
			// Applying a horizon reloads the current portfolio through refresh, which resets every
			// tab.
			refresh();
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void onResize(XComponent component) {
		// Below 680 pixels the toolbar is hidden; onResize and setViewMode both set its
		// visibility, so whichever runs last wins.
		if(this.toolbar != null)
			setCompact(this.getWidth() < TOOLBAR_FULL_WIDTH);
		this.layout();
	}
}
