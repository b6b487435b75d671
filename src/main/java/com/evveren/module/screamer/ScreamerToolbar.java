/*
 * Toolbar panel for the stock screen that lets the user add stocks or groups to the table, pick a
 * portfolio, open management and help menus, and import or export a portfolio. Every button, menu
 * item and the portfolio box report to onAction under a string id, and onAction dispatches on that
 * id. File import and export take two passes through onAction: the first, with no event parameter,
 * opens a file dialog under the same id, and the second, with the chosen file in event.parameter,
 * does the work. The toolbar also listens to the portfolio store, and when the portfolio list
 * changes it keeps the box, the table and the news line on a portfolio that still exists.
 */
package com.evveren.module.screamer;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioListener;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.Properties;
import com.evveren.manager.PortfolioManager;
import com.evveren.manager.PortfolioStockManager;
import com.evveren.manager.StockBox;
import com.evveren.module.one.OneModule;
import com.evveren.module.screamer.table.StockTable;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuCheckBox;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuLabel;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class ScreamerToolbar extends XPanel implements XActionListener, PortfolioListener {

	public StockBox stockBox = new StockBox("", "addStock", this);
	
	private XButton addStock = new XButton("Add", "addStock", this);
	private XButton addGroup = new XButton("Add Group", "addGroup", this);
	private XButton manage = new XButton("Manage", XBitmap.get("Arrow.gif", true), "manage", this);
	private XButton analyze = new XButton("Portfolio Analytics", "analyze", this);
				
	private XMenuPopup manageMenu = new XMenuPopup();
	private XMenuPopup helpMenu = new XMenuPopup();
	
	private XComboBox portfolioBox = null;

	private ScreamerScheme scheme = null;
	private ScreamerModule module = null;
	private StockTable	table = null;
	private NewsLine news = null;
	
	public ScreamerToolbar(ScreamerScheme scheme, ScreamerModule module, StockTable table, NewsLine news) {
		super(true, 8, 6);
		this.scheme = scheme;
		this.module = module;
		this.table = table;
		this.news = news;
		
		// Starts on the first portfolio, and selection changes reach onAction under the id "list".
		this.portfolioBox = new XComboBox(PortfolioStore.getInstance().buildArray(), 0, "list", this);
		this.portfolioBox.setSize(100, -1);
		
		buildMenus();
		add(this.stockBox);
		add(this.addStock);
		add(this.addGroup);
		add(new XSpacer(8));
		add(this.portfolioBox);
		add(this.manage);
		add(this.analyze);		

		// Registration makes portfolioChanged run whenever the store's portfolio list changes.
		PortfolioStore.getInstance().addListener(this);
	}
	
	public void updateScheme() {
		// Index 6 is the "Show News" checkbox, counting the entries buildMenus adds to manageMenu
		// (label, two items, two submenus, label, checkbox), so adding or moving an entry before
		// it breaks this lookup.
		this.manageMenu.get(6).setChecked(this.scheme.showNews);
	}
	
	private void buildMenus() {
		XMenu importMenu = new XMenu("Import");
		XMenu exportMenu = new XMenu("Export");
		importMenu.add(new XMenuItem("from CSV", "importCSV", this));
		importMenu.add(new XMenuItem("from JSON", "importJSON", this));
		exportMenu.add(new XMenuItem("to CSV", "exportCSV", this));
		exportMenu.add(new XMenuItem("to JSON", "exportJSON", this));		
		this.manageMenu.add(new XMenuLabel("Portfolios"));
		this.manageMenu.add(new XMenuItem("Manage Portfolios", "portfolios", this));
		this.manageMenu.add(new XMenuItem("Manage Alerts", "alerts", this));
		this.manageMenu.add(importMenu);
		this.manageMenu.add(exportMenu);
		this.manageMenu.add(new XMenuLabel("Settings"));
		this.manageMenu.add(new XMenuCheckBox("Show News", this.scheme.showNews, "news", this));
		this.manageMenu.add(new XMenuItem("Layout", "settings:0", this));
		this.manageMenu.add(new XMenuItem("Columns", "settings:1", this));
		this.manageMenu.add(new XMenuItem("Rollover Info", "settings:2", this));
		this.manageMenu.add(new XMenuItem("Configuration", "settings:3", this));
		// Help links appear only for properties that are set, so the help menu can have fewer
		// entries than there are calls here.
		addMenuLink("Instructions", Properties.TAG_PORTFOLIO_HELP_URL); 
		addMenuLink("Legend", "MOREINFOLEGENDURL"); 
		addMenuLink("What's New", Properties.TAG_WHATSNEW_URL); 
		addMenuLink("FAQ", Properties.TAG_FAQ_URL); 
		addMenuLink("Options Help", Properties.TAG_OPTIONS_HELP_URL); 
		addMenuLink("Futures Help", Properties.TAG_FUTURES_HELP_URL); 
		if (this.scheme.subscriberMode == 1)
			this.helpMenu.add(new XMenuItem("Upgrade For Live Support", "link:" + Properties.get(Properties.TAG_UPGRADES_DOWNGRADES_URL, "http://www.portal.example/scripts/wrap?name=content/iupdown&wrap=yes"), this));
		else if (this.scheme.subscriberMode == 2) {
			// In mode 2 the support number is shown as an item with no action id or listener, so
			// choosing it does nothing; if the property is missing, no item is added.
			XString liveSupportNumber = Properties.get(Properties.TAG_LIVE_SUPPORT_NUMBER, null);
			if (liveSupportNumber != null)
				this.helpMenu.add(new XMenuItem(liveSupportNumber + " for Live Help", null, null));
		}
	}
	
	private void addMenuLink(Object header, Object tag) {
		XString url = Properties.get(tag, null);
		if (url != null)
			this.helpMenu.add(new XMenuItem(header, "link:" + url, this));		 
	}
	
	@Override
	public void onAction(XString id, XComponent component, XEvent event) {
		if (id.isEqual("addStock")) {
			// The box is read and cleared before adding, and the text is split on commas, trimmed
			// and upper-cased, so " ibm, msft" adds "IBM" then "MSFT"; blank text adds one empty
			// entry.
			XStringParser stocks = new XStringParser(this.stockBox.getText(false));
			this.stockBox.setText("");
			if (stocks.isEmpty())
				this.table.addStock(XString.STRING_EMPTY);
			else
				while (! stocks.isEmpty())
					this.table.addStock(stocks.next(',').trim().upperCase());
		}
		else if (id.isEqual("addGroup")) {
			// The trimmed text is passed on even when empty.
			XString name = this.stockBox.getText(false).trim();
			this.stockBox.setText("");
			this.table.addGroup(name);
		}
		else if (id.isEqual("manage")) {
			// Toggles the popup, placed at the left edge of the Manage button and just below it.
			this.manageMenu.setVisible(!this.manageMenu.getVisible(), this.manage, 0, this.manage.getHeight());
		}
		else if (id.isEqual("analyze")) {
			// The index of the selected portfolio is passed, not the portfolio itself.
			OneModule.get().addModule(39, this.portfolioBox.getCheckedIndex(), this.module);
		}
		else if (id.isEqual("portfolios")) {
			new PortfolioManager(this.module).setVisible(true, this.module);
		}
		else if (id.isEqual("alerts")) {
			new PortfolioStockManager(this.module, null, false).setVisible(true, this.module);
		}
		else if (id.isEqual("news")) {
			// component is the "Show News" checkbox, so its new state is copied into the scheme
			// before the module refreshes.
			this.scheme.showNews = component.getChecked();
			this.module.updateScheme();
		}
		else if (id.isEqual("list")) {
			// Switching portfolio updates both the table and the news line so they show the same
			// portfolio.
			Portfolio portfolio = (Portfolio)this.portfolioBox.getCheckedItem();
			this.table.setPortfolio(portfolio, false);
			this.news.setPortfolio(portfolio);
		}
		else if (id.isEqual("importCSV")) {
			// First pass: no file chosen yet, so ask for one to open under the same id.
			if (event == null || event.parameter == null) {
				XDialog.askFile(this, null, false, "importCSV", this);
			}
			else {
				Portfolio portfolio = Portfolio.importFromCSV(event.parameter, null);
				// The imported portfolio is selected only if it parsed and the store's add
				// returned non-null.
				if (portfolio != null && PortfolioStore.getInstance().add(portfolio) != null)
					this.portfolioBox.setCheckedItem(portfolio);
			}
		}
		else if (id.isEqual("exportCSV")) {
			if (event == null || event.parameter == null) {
				// Export needs a selected portfolio, and its name suggests the file name, e.g.
				// "Growth.csv".
				Portfolio portfolio = (Portfolio)this.portfolioBox.getCheckedItem();
				if (portfolio != null)
					XDialog.askFile(this, portfolio.name + ".csv", true, "exportCSV", this);
			}
			else
				this.table.exportToCSV(event.parameter);
		}
		else if (id.isEqual("importJSON")) {
			if (event == null || event.parameter == null) {
				XDialog.askFile(this, null, false, "importJSON", this);
			}
			else {
				Portfolio portfolio = Portfolio.importFromJSON(event.parameter, null);
				if (portfolio != null && PortfolioStore.getInstance().add(portfolio) != null)
					this.portfolioBox.setCheckedItem(portfolio);
			}
		}
		else if (id.isEqual("exportJSON")) {
			if (event == null || event.parameter == null) {
				Portfolio portfolio = (Portfolio)this.portfolioBox.getCheckedItem();
				if (portfolio != null)
					XDialog.askFile(this, portfolio.name + ".json", true, "exportJSON", this);
			}
			else
				this.table.exportToJSON(event.parameter);
		}
		else if (id.isEqual("settings")) {
			// This exact-match test comes before the "settings:" prefix test, so a bare "settings"
			// id opens the window with no page argument.
			this.module.getScheme().getWindow().show();
		}
		else if (id.starts("settings:")) {
			// The integer after the colon picks what show receives, e.g. "settings:2" passes 2.
			this.module.getScheme().getWindow().show(XStringParser.afterInteger(id, ':'));
		}
		else if (id.starts("link:")) {
			// The part of the id after ':' is opened in the browser.
			OneModule.get().showBrowser(XStringParser.after(id, ':'), false);
		}
	}

	@Override
	public void portfolioChanged(Portfolio portfolio) {
		// The listener is removed while the box is refilled and reselected so those changes do not
		// reach onAction as a "list" action, and it is added back at the end.
		this.portfolioBox.removeActionListener(this);
		this.portfolioBox.setItems(PortfolioStore.getInstance().buildArray());
		// A negative index means the table's portfolio is no longer in the store.
		int index = PortfolioStore.getInstance().index(this.table.getPortfolio());
		if (! PortfolioStore.getInstance().isEmpty()) {
			// A negative index falls back to the first entry; if the store is empty nothing is
			// selected and the table keeps its portfolio.
			this.portfolioBox.setCheckedIndex(index > 0 ? index : 0);
			if (index < 0) {
				// The table's portfolio is gone, so the table and news line move to the entry just
				// selected.
				Portfolio selectedPortfolio = (Portfolio)this.portfolioBox.getCheckedItem();
				this.table.setPortfolio(selectedPortfolio, false);
				this.news.setPortfolio(selectedPortfolio);
			}
		}
		this.portfolioBox.addActionListener(this);
	}

	/**
	 * Only whole-list changes matter here; stock-level events are ignored.
	 */
	@Override
	public void stockAdded(Portfolio portfolio, PortfolioStock stock) {}

	@Override
	public void stockRemoved(Portfolio portfolio, PortfolioStock stock) {}

	@Override
	public void stockChanged(Portfolio portfolio, PortfolioStock stock) {}

	@Override
	public void stockOrder(Portfolio portfolio, PortfolioStock stock) {}

}
