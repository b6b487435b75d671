/*
 * Shows three top-active charts (value, percent, volume) over one shared SectorData that is fed by
 * quote snapshots. build creates the scheme, data and components before parsing settings, because
 * the scheme's parsing writes into the toolbar, tabs and stock tip. Each update cycle clears the
 * data and requests quotes. Snapshots accumulate until the data reports it is complete, while a
 * refresh timer listener recalculates with partial data. A separate update listener restarts the
 * cycle.
 */
package com.evveren.module.topActive;

import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.connection.StockField;
import com.evveren.manager.StockTip;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.radar.sector.SectorData;
import com.evveren.module.topActive.chart.TopActiveChart;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XTabHost;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

public class TopActiveModule extends Module implements XTimerListener, QuoteListener {
	private TopActiveScheme scheme = null;
	public TopActiveToolbar toolbar = null;
	public StockTip stockTip = null;
	private VitalSummary vital = null;
	public XTabHost tabs = null;
	private TopActiveChart panelValue = null;
	private TopActiveChart panelRatio = null;
	private TopActiveChart panelVolume = null;
	private XTimer timer = null;
	public SectorData data = null;
	private static final int REFRESH_TIMEOUT = 10000;
	/**
	 * True while the refresh listener is registered, so repeated updateStocks calls do not add it
	 * twice.
	 */
	private boolean isCheckingTimeout = false;

	public TopActiveModule() {
		this.scheme = new TopActiveScheme(this);
	}

	public ModuleScheme getScheme() {
		return this.scheme;
	}

	public void build(XJsonObject content) {
		setLoading(0.3D, "Building Settings");
		this.scheme.build();

		setLoading(0.4D, "Creating Data");
		this.data = new SectorData();

		setLoading(0.5D, "Creating Components");
		this.toolbar = new TopActiveToolbar(this);
		this.stockTip = new StockTip(this.scheme, StockField.FIELDS_TIP_SIMPLE,
				this.scheme.background, this.scheme.topTitleColor, this.scheme.topTextColor,
				this.scheme.upChangeColor, this.scheme.downChangeColor);
		this.vital = new VitalSummary(this.scheme, this.data);
		this.timer = new XTimer(10000L);
		this.tabs = new XTabHost();
		this.panelValue = new TopActiveChart(this, this.scheme, this.data, 0);
		this.panelRatio = new TopActiveChart(this, this.scheme, this.data, 1);
		this.panelVolume = new TopActiveChart(this, this.scheme, this.data, 2);
		this.tabs.add(this.panelValue);
		this.tabs.add(this.panelRatio);
		this.tabs.add(this.panelVolume);

		setLoading(0.6D, "Parsing Settings");
		this.scheme.parseSettings(content);

		setLoading(0.8D, "Building Layout");
		// Runs after parseSettings so the parsed font size and colors take effect.
		updateScheme();
		setHeader(this.toolbar);
		setCenter(this.tabs);
		setFooter(this.vital);

		this.timer.addListener("update", this, 60000L);
	}

	public void destroy() {
		this.timer.removeListener(null, this, -1L);
	}

	public void refresh() {
		updateStocks();
	}

	public void updateScheme() {
		this.scheme.background.set(this.scheme.backgroundOrigin);
		setBackground(this.scheme.background);
		setStyle(0, this.scheme.background);

		// The null and size checks let this run before build has created the tabs, charts and
		// summary.
		if ((this.tabs != null) && (this.tabs.size() >= 3)) {
			this.tabs.getHeader(0).setFont(XFont.plain(this.scheme.moduleFontSize));
			this.tabs.getHeader(1).setFont(XFont.plain(this.scheme.moduleFontSize));
			this.tabs.getHeader(2).setFont(XFont.plain(this.scheme.moduleFontSize));
		}

		if (this.panelValue != null) {
			this.panelValue.setFont(XFont.plain(this.scheme.moduleFontSize));
		}
		if (this.panelRatio != null) {
			this.panelRatio.setFont(XFont.plain(this.scheme.moduleFontSize));
		}
		if (this.panelVolume != null) {
			this.panelVolume.setFont(XFont.plain(this.scheme.moduleFontSize));
		}

		if (this.vital != null) {
			this.vital.setSize(-2, this.scheme.moduleFontSize + 9);
			this.vital.setFont(XFont.bold(this.scheme.moduleFontSize));
		}

		layout();
		redraw();
	}

	public void setViewMode(boolean enabled) {
		this.toolbar.setVisible(!enabled);
	}

	public void setTop(int top) {
		// %% yields a literal percent sign, so top 25 gives Top 25 $, Top 25 % and Top 25 Volume.
		this.tabs.getHeader(0).setText(new XString("Top %d $", new Object[] { Integer.valueOf(top) }));
		this.tabs.getHeader(1).setText(new XString("Top %d %%", new Object[] { Integer.valueOf(top) }));
		this.tabs.getHeader(2).setText(new XString("Top %d Volume", new Object[] { Integer.valueOf(top) }));

		this.panelValue.setTopCount(top);
		this.panelRatio.setTopCount(top);
		this.panelVolume.setTopCount(top);
	}

	/**
	 * dataList is one entry of DATA_LIST_VALUES; it becomes the new symbol set before quotes are
	 * requested.
	 */
	public void setData(Object dataList) {
		this.data.clear(this, (XString[][]) null);
		this.data.importData(dataList, TopActiveScheme.DATA_LIST_VALUES, null);

		redraw();
		updateStocks();
	}

	public void updateStocks() {
		this.data.clear(this, (XString[][]) null);
		this.data.request(this, (XString[][]) null);

		if (!this.isCheckingTimeout) {
			this.timer.addListener("refresh", this, 10000L);
			this.isCheckingTimeout = true;
		}
		redraw();
	}

	public void quoteSnapshot(Quote stock) {
		this.data.updateStock(stock);
		// Calculation and redraw wait for isUpdated(true), so earlier snapshots only accumulate.
		if (!(this.data.isUpdated(true))) {
			return;
		}
		this.data.calculate();

		redraw();
	}

	/**
	 * Invalid quotes take the same path, so they are stored and checked like snapshots.
	 */
	public void quoteInvalid(Quote stock) {
		quoteSnapshot(stock);
	}

	/**
	 * Streaming updates are ignored; only snapshots change the data.
	 */
	public void quoteUpdate(Quote stock) {
	};

	public void onTimer(XString param, long interval, boolean isStopped) {
		if ((isStopped) || (this.data == null)) {
			return;
		}
		if (param.isEqual("refresh")) {
			// Once isUpdated(false) holds, the refresh check is removed, and the next updateStocks
			// may register it again.
			if (this.data.isUpdated(false)) {
				this.timer.removeListener("refresh", this, 10000L);
				this.isCheckingTimeout = false;
			}
			// on timeout, calculate with whatever quotes have arrived so far
			if (this.data.isUpdated(true)) {
				return;
			}
			this.data.calculate();

			redraw();
		} else if ((param.isEqual("update")) && (this.toolbar != null)) {
			updateStocks();
		}
	}
}
