/*
 * Runs a single-symbol quote panel with a toolbar for picking a ticker and setting a trade size
 * alert, a title and field grid for the current quote, and a tape of recent trades. setSymbol
 * moves the Connection quote listener to the new ticker and keeps a most-recent-first list of up
 * to 15 tickers. Every quote callback ends in quoteUpdate, which refreshes the tape, redraws, and
 * may raise a throttled sound and AlertWindow entry. Layout sizes and visibility follow
 * SnapQuoteScheme through updateScheme.
 */
package com.evveren.module.snapQuote;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.connection.StockField;
import com.evveren.manager.StockBox;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.one.OneModule;
import com.fendafen.collection.XArray;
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
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XSound;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class SnapQuoteModule extends Module implements QuoteListener, XActionListener {
	
	private XPanel toolbar = null;
	private StockBox stockBox = null;
	private XComboBox lastBox = null;
	private XTextBox alertBox = null;
	private AlertWindow alert = null;

	private SnapQuoteTitle title = null;
	public SnapQuoteInfo info = null;
	private SnapQuoteTape tape = null;
	
	public XString symbol = null;
	public XArray<XString> symbols = null;
	
	public Quote quote = null;
	
	private SnapQuoteScheme scheme = null;
	
	/**
	 * Holds the time in milliseconds of the last size alert. A value of 0 lets the next qualifying
	 * quote alert at once.
	 */
	private long lastAlertTime = 0;
	
	/**
	 * Starts from the skin stored under DEFAULTS key 8, converting plain-text settings to JSON
	 * when needed. It then replaces the symbols array with the single given symbol.
	 */
	public static XJsonObject createSettings(Object symbol) {
		XJsonObject skin = DEFAULTS.get(8);
		
		XJsonObject settings = (skin != null && !Module.isJsonSettings(skin)) ?
				SnapQuoteScheme.getJsonSettings(Module.getPlainSettings(skin)) : new XJsonObject(skin);
		
		XJsonArray symbols = settings.getArray("symbols");
		
		if (symbols == null) {
			symbols = new XJsonArray();
			settings.set("symbols", symbols);
		}
		
		symbols.clear();
		symbols.add(symbol);
		
		return settings;
	}
	
	public SnapQuoteModule() {
		scheme = new SnapQuoteScheme(this);
	}

	public ModuleScheme getScheme() {
		return scheme;
	}
	
	/**
	 * The components are created before scheme.parseSettings runs. Parsing calls setSymbol, which
	 * uses symbols, tape and lastBox, and it also writes info.fields.
	 */
	public void build(XJsonObject settings) {
		setLoading(0.3, "Building Settings");

		scheme.build();
		
		setLoading(0.5, "Building Layout");
		
		toolbar = new XPanel(true, 2, 2);
		
		lastBox = new XComboBox(null, 0, "stock", this);
		alertBox = new XTextBox(null, 8, "alert", this);
		
		alert = new AlertWindow(this);

		title = new SnapQuoteTitle(this, scheme);
		info = new SnapQuoteInfo(this, scheme);
		
		tape = new SnapQuoteTape(this, scheme);
		
		symbols = new XArray<XString>();
				
		setLoading(0.7, "Parsing Settings");
		
		scheme.parseSettings(settings);
		
		stockBox = new StockBox("", "stock", this);
		
		toolbar.add(stockBox);
		toolbar.add(new XButton("Go", "stock", this));
		
		toolbar.add(new XSpacer(16, 4));
		toolbar.add(new XLabel("Last tickers: "));
		toolbar.add(lastBox);
		
		toolbar.add(new XSpacer(16, 4));
		toolbar.add(new XLabel("Size Alert: "));
		toolbar.add(alertBox);
		toolbar.add(new XButton("Set", "alert", this));
		toolbar.add(new XButton("Clear", "clear", this));
		
		XPage body = new XPage();
		
		body.setHeader(title);
		body.setCenter(info);
		
		setHeader(toolbar);
		setCenter(body);

		setFooter(tape);
		
		updateScheme();
	}
	
	public void destroy() {
		setSymbol(null);
	}
	
	public void refresh() {
		if (info != null && symbol != null) {
			Connection.getInstance().removeQuoteListener(symbol, this);
			Connection.getInstance().addQuoteListener(symbol, this);
		}
	}
	
	/**
	 * Choosing the current symbol again does nothing. Otherwise the quote is reset to null so old
	 * data is not shown under the new ticker. A null symbol only unsubscribes.
	 */
	public void setSymbol(XString symbol) {
		if (this.symbol != null && this.symbol.isEqual(symbol)) {
			return;
		}
		
		if (this.symbol != null) {
			Connection.getInstance().removeQuoteListener(this.symbol, this);
		}
		
		this.symbol = symbol;
		
		quoteUpdate(null);
		
		if (this.symbol == null) {
			return;
		}
		
		lastAlertTime = 0;
		
		Connection.getInstance().addQuoteListener(this.symbol, this);
		
		// Erasing and then inserting at index 0 moves a repeated ticker to the front instead of
		// listing it twice.
		symbols.erase(this.symbol);
		
		symbols.insert(this.symbol, 0);
		
		while (symbols.size() > 15) {
			symbols.remove(symbols.size() - 1);
		}
		
		lastBox.setItems(symbols.buildArray());
	}
	
	public void updateScheme() {
		setBackground(scheme.background);
		setStyle(0, scheme.background);
		
		if (alertBox != null) {
			alertBox.setText(scheme.alertSize > 0 ? StockField.displayLong(scheme.alertSize, false) : "");
		}
		
		if (toolbar != null && toolbar.size() > 3) {
			// Index 3 is the "Last tickers: " label, after the stock box, Go button and spacer, so
			// the add order in build must be kept.
			toolbar.get(3).setForeground(scheme.background.border());
		}
		
		if (title != null) {
			// A 12-point font gives a title 28 pixels tall when short and 64 when full. The tape
			// gets 12 * 3 + 8 = 44.
			title.setSize(-1, scheme.isShort ? scheme.moduleFontSize + 16 : (scheme.moduleFontSize * 3 + 28));
		}
		
		if (tape != null) {
			tape.setVisible(scheme.showTape);
			
			tape.setSize(-1, scheme.moduleFontSize * 3 + 8);
		}
		
		layout();
	}
	
	public void setViewMode(boolean view) {
		if (toolbar != null) {
			toolbar.setVisible(!view);
		}
		
	}
	
	
	public void quoteSnapshot(Quote quote) {
		quoteUpdate(quote);
	}
	
	public void quoteInvalid(Quote quote) {
		quoteUpdate(quote);
	}
	
	public void quoteUpdate(Quote quote) {
		this.quote = quote;
		
		tape.update(this.quote);
		
		redraw();
		
		// An alert needs a positive threshold strictly below the quote's lastSize. With alertSize
		// 10000, a 10000-share trade does not alert but a 10001-share trade does.
		if (quote == null || scheme.alertSize <= 0 || scheme.alertSize >= quote.lastSize) {
			return;
		}
		
		long time = XDate.timestamp();
		
		// at most one size alert every 5 seconds
		if (lastAlertTime > time - 5000) {
			return;
		}
		
		lastAlertTime = time;
		
		if (!OneModule.get().isMute()) {
			XSound.play("sounds/alert.wav", true);
		}

		alert.addSizeAlert(quote);
		
		if (!alert.getVisible()) {
			alert.setVisible(true);
		}
	}
	
	public void onAction(XString action, XComponent picked, XEvent event) {
		if (action.isEqual("stock")) {
			// A pick from the recent list uses its checked item. The Go button and the stock box
			// use the typed text.
			XString symbol = (picked == lastBox) ? XString.get(picked.getCheckedItem()) : stockBox.getText();
			
			stockBox.clear();
			
			if (symbol.isEmpty()) {
				return;
			}
			
			setSymbol(symbol);
		}
		
		else if (action.isEqual("alert")) {
			XString string = alertBox.getText();
			
			if (string != null) {
				// Strips commas and spaces and expands suffixes, so "10k" becomes 10000 and "2M"
				// becomes 2000000.
				string = string.replace(",", "").replace(" ", "").lowerCase().
						replace("k", "000").replace("m", "000000").replace("b", "000000000");
			}
			
			scheme.alertSize = (string != null) ? XStringParser.parseLong(string, 0) : 0;
			
			// Resetting the throttle and running quoteUpdate again tests the new threshold against
			// the current quote right away.
			lastAlertTime = 0;
			
			updateScheme();
			
			quoteUpdate(quote);
		}
		
		else if (action.isEqual("clear")) {
			alertBox.clear();
			
			// The text box was created with the "alert" action, so firing it runs the parse above
			// again on the emptied text.
			alertBox.fireAction(event);
		}
	}
	
	protected void draw(XGraphics g) {
		super.draw(g);
		
		int w = getWidth();
		int h = getHeight();
		
		g.setGradient(scheme.background, scheme.background.derive(0.2, true), 0, 0, w, h); 
		g.fillRect(0, 0, w, h);
	}
}
