/*
 * Shows a comparison table of stock quotes, a toolbar for adding tickers, and a row of suggested
 * competitor links. Tickers typed in or clicked as links go through setSymbol to
 * ComparisonTable.addStock, which calls back updateCompetitors. That method keeps a fundamentals
 * subscription for one symbol, and fundamentalsUpdate turns that symbol's competitor list into
 * links, skipping tickers already in the table. build must run before anything that uses toolbar,
 * label, competitors or table.
 */
package com.evveren.module.comparison;

import com.evveren.connection.Connection;
import com.evveren.connection.Fundamentals;
import com.evveren.connection.FundamentalsListener;
import com.evveren.manager.StockBox;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XHyperlink;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class ComparisonModule extends Module implements FundamentalsListener, XActionListener {
/**
 * Most competitor links shown at once; the loop in fundamentalsUpdate stops once this many are
 * added.
 */
private static final int COMPETITORS_LIMIT = 16;

	private XPanel toolbar = null;
	private XLabel label = null;
	private XPanel competitors = null;
	private StockBox stockBox = null;

	/**
	 * Public because ComparisonScheme and ComparisonSettingsWindow read and replace its fields and
	 * quotes.
	 */
	public ComparisonTable table = null;

	private ComparisonScheme scheme = null;
	private XString symbol = null;
	private Fundamentals fundamentals = null;

	/**
	 * Starts from this module's stored defaults and leaves the given symbol as the only entry of
	 * "symbols", creating that array when the defaults lack one.
	 */
	public static XJsonObject createSettings(Object symbol) {
		XJsonObject settings = new XJsonObject(DEFAULTS.get(Integer.valueOf(31)));
		XJsonArray array = settings.getArray("symbols");
		if (array == null) {
			array = new XJsonArray();
			settings.set("symbols", array);
		}
		array.clear();
		array.add(symbol);
		return settings;
	}

	public ComparisonModule() {
		super();

		scheme = new ComparisonScheme(this);
	}

	//---------------------------------------------------------------------------
	// Override Methods
	//---------------------------------------------------------------------------

	public ModuleScheme getScheme() {
		return scheme;
	}

	/**
	 * Order matters: label, competitors and table are created before parseSettings, because
	 * parsing adds symbols through table.addStock, which calls updateCompetitors and so touches
	 * competitors and label.
	 */
	public void build(XJsonObject settings) {
		setLoading(0.3, "Building Settings");
		scheme.build();

		setLoading(0.5, "Building Layout");
		toolbar = new XPanel(true, 8, 6);
		label = new XLabel("Competitors:");
		competitors = new XPanel(true, 8, 0);
		table = new ComparisonTable(scheme, this);
		label.setVisible(false);

		setLoading(0.7, "Parsing Settings");
		scheme.parseSettings(settings);

		stockBox = new StockBox("", "stock", this);
		toolbar.add(stockBox);
		toolbar.add(new XButton("Add", "stock", this));
		toolbar.add(new XSpacer(4));
		toolbar.add(label);
		toolbar.add(competitors);

		setHeader(toolbar);
		setCenter(table);

		updateScheme();
	}

	public void destroy() {
		table.destroy();
		// With a null symbol and change set, this drops the fundamentals subscription and clears
		// the competitor links.
		updateCompetitors(null, true);
	}

	public void setSymbol(XString symbol) {
		setSymbol(symbol, true);
	}

	/**
	 * The input may be a comma-separated list: " msft, aapl" adds "MSFT" then "AAPL". Empty pieces
	 * are skipped, and the first refusal at the table's symbol limit shows a dialog and drops the
	 * remaining pieces.
	 */
	private void setSymbol(XString symbol, boolean change) {
		XStringParser parser = new XStringParser(symbol);
		while (parser.isEmpty() == false) {
			if (table.addStock(parser.next(',').trim().upperCase(), change) == false) {
				XDialog.show(this, "Tickers Limit", "You have reached the limit of how many tickers you can have in this module.", true);
				break;
			}
		}
	}

	public void updateScheme() {
		scheme.background.set(scheme.backgroundOrigin);
		scheme.lineColor.set(scheme.lineColorOrigin);
		scheme.gridLineColor.set(scheme.gridLineColorOrigin);
		setBackground(scheme.background);
		setStyle(0, scheme.background);
		if (label != null) {
			label.setForeground(scheme.background.derive(0.4, true));
		}
		if (table != null) {
			table.setFont(XFont.plain(scheme.moduleFontSize));
		}
		redraw();
	}

	public void setViewMode(boolean mode) {
		if (toolbar != null) {
			toolbar.setVisible(!mode);
		}
	}

	//---------------------------------------------------------------------------
	// Methods
	//---------------------------------------------------------------------------

	public void updateCompetitors(XString symbol, boolean change) {
		// With change set and a new symbol, the fundamentals listener moves to that symbol and the
		// old links are cleared until its data arrives. Otherwise the cached fundamentals are
		// applied again, so a ticker just added to the table leaves the links. Because addStock
		// calls this for each symbol, adding "GOOG,MSFT" with change set leaves the links
		// following MSFT.
		if (change == true && (this.symbol == null || this.symbol.isEqual(symbol) == false)) {
			if (this.symbol != null) {
				Connection.getInstance().removeFundamentalsListener(this.symbol, this);
			}
			this.symbol = symbol;
			competitors.clear();
			label.setVisible(false);
			layout();
			if (this.symbol != null) {
				Connection.getInstance().addFundamentalsListener(this.symbol, false, this);
			}
		} else {
			fundamentalsUpdate(fundamentals);
		}
	}

	//---------------------------------------------------------------------------
	// Fundamental Listener
	//---------------------------------------------------------------------------

	public void fundamentalsUpdate(Fundamentals fundamentals) {
		// Ignores data for any symbol other than the one currently followed.
		if (fundamentals == null || fundamentals.symbol.isEqual(symbol) == false) {
			return;
		}
		this.fundamentals = fundamentals;
		competitors.clear();
		for (int i = 0; i < this.fundamentals.competitors.size(); i++) {
			XString symbol = this.fundamentals.competitors.get(i);
			boolean exist = false;
			for (int k = 0; k < table.quotes.size(); k++) {
				if (table.quotes.get(k).symbol.isEqual(symbol)) {
					exist = true;
					break;
				}
			}
			// Only tickers not yet in the table become links, and each sends "stock:" plus the
			// ticker back into onAction.
			if (exist == false) {
				XHyperlink hyperlink = new XHyperlink(symbol, null);
				hyperlink.setAction("stock:" + symbol);
				hyperlink.addActionListener(this);
				competitors.add(hyperlink);
				if (competitors.size() >= COMPETITORS_LIMIT) {
					break;
				}
			}
		}
		label.setVisible(!competitors.isEmpty());
		layout();
	}

	//---------------------------------------------------------------------------
	// XActionListener
	//---------------------------------------------------------------------------

	public void onAction(XString broadcaster, XComponent source, XEvent event) {
		// The stock box and the Add button both broadcast "stock", so either one adds the typed
		// text with change set and readies the box for the next entry.
		if (broadcaster.isEqual("stock")) {
			setSymbol(stockBox.getText(false));
			stockBox.clear();
			stockBox.setFocused(true);
		} else if (broadcaster.starts("stock:")) {
			setSymbol(XStringParser.after(broadcaster, ':'), false);
		}
	}
}
