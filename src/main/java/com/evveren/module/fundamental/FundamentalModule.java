/*
 * Joins the fundamental view to the module framework. It owns a settings scheme, a navigation bar
 * and a content panel, and a static counter tracks live instances: the constructor raises it and
 * destroy lowers it. build creates the toolbar and panel, so it must run before setSymbol, which
 * uses them without null checks. setSymbol locks the toolbar and shows the loading state on the
 * calling thread, then loads the stock on a pooled thread.
 */
package com.evveren.module.fundamental;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.utils.Helper;
import com.fendafen.collection.XJsonObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class FundamentalModule extends Module {
	public static final int TOTAL_ALLOWED_MODULES = 2;

	private static int MODULE_COUNT = 0;

	private FundamentalScheme scheme = null;
	private FundamentalNavigation toolbar = null;
	private FundamentalPanel panel = null;

	public static XJsonObject createSettings(Object symbol) {
		XString strSettings = Module.getPlainSettings(Module.DEFAULTS.get(19));
		double dVer = XStringParser.parseDouble(strSettings, 1.0);
		// Settings older than version 1.1 are replaced by a fixed 1.1 string holding the symbol.
		// Newer settings keep their first two fields and take the symbol as the third.
		if (dVer < 1.1) {
			return Module.getJsonSettings(new XString("1.1|12|12;;%s", symbol));
		}
		XStringParser sp = new XStringParser(strSettings);
		return Module.getJsonSettings(new XString("%s;%s;%s", sp.next(';'), sp.next(';'), symbol));
	}

	public static int getModuleCount() {
		return MODULE_COUNT;
	}

	public FundamentalModule(Module parent) {
		scheme = new FundamentalScheme(this, parent);
		MODULE_COUNT++;
	}

	public ModuleScheme getScheme() {
		return scheme;
	}

	public void build(XJsonObject settings) {
		setLoading(0.3d, "Building Settings");
		// Build the module schema.
		scheme.build();

		setLoading(0.5d, "Building Layout");
		// Build module content.
		toolbar = new FundamentalNavigation(this, scheme);
		panel = new FundamentalPanel(this, scheme);

		setLoading(0.7d, "Parsing Settings");
		// Fill module content based on saved settings/preferences.
		scheme.parseSettings(settings);

		// Update the module configuration right away.
		updateScheme();

		// Build the header and center content.
		setHeader(toolbar);
		setCenter(panel);
	}

	public void destroy() {
		MODULE_COUNT--;
	}

	public void setSymbol(XString symbol) {
		if ((symbol == null) || (symbol.isEmpty())) {
			return;
		}
		scheme.symbol = symbol;
		toolbar.stockName.setText(scheme.symbol);
		toolbar.lock(true);
		panel.displayLoading();
		Helper.submitToPool(() -> {
			// Runs on a pool thread. The toolbar is unlocked only if loadStock returns normally.
			panel.loadStock(scheme.symbol);
			toolbar.lock(false);
		});
	}

	public void updateScheme() {
		// The toolbar and panel are null-checked below because this can run before build has
		// created them.
		setBackground(scheme.background);
		setStyle(0, scheme.background);
		if (toolbar != null) {
			toolbar.stockName.setForeground(scheme.symbolColor);
		}
		if (panel != null) {
			panel.updateScheme();
		}
		redraw();
	}

}
