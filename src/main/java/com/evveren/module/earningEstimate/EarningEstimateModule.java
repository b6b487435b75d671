/*
 * Hosts an earnings-estimate screen: the constructor creates its scheme, build creates the panel
 * and its navigation header from plain settings, and setSymbol and updateScheme then drive those
 * two views. navigation and panel stay null until build, so setSymbol and updateScheme must come
 * after it. moduleCount is shared by all instances, rising in each constructor and falling in
 * destroy.
 */
package com.evveren.module.earningEstimate;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class EarningEstimateModule extends Module {
	/**
	 * Three ';'-separated sections. createSettings keeps the first and last sections and replaces
	 * the middle one, here GOOG; build without settings uses them as they are.
	 */
	public static String DEFAULT_SETTINGS = "1.0|12|12;GOOG;000000|444444|FFFFFF";

	private EarningEstimateScheme scheme = null;

	private EarningEstimateNavigation navigation = null;

	private EarningEstimatePanel panel = null;

	private String symbol;
	private static int moduleCount = 0;

	/**
	 * Allowed number of earning estimate screens.
	 */
	public final static int totalAllowedModules = 2;

	public EarningEstimateModule(Module module) {
		scheme = new EarningEstimateScheme(this, module);
		moduleCount++;
	}

	public static XJsonObject createSettings(Object scheme) {
		XString settings = getPlainSettings(DEFAULTS.get(21));
		System.err.println("EarningEstimate Config=" + settings);
		// Settings that are absent or the literal text "null" in any case fall back to
		// DEFAULT_SETTINGS.
		if (settings == null || settings.toString().equalsIgnoreCase("null")) {
			settings = new XString(DEFAULT_SETTINGS);
		}
		XStringParser parser = new XStringParser(settings);
		XString additional = parser.next(';');
		parser.find(';');
		return getJsonSettings(new XString("%s;%s;%s", additional, scheme, parser.end()));
	}

	@Override
	public ModuleScheme getScheme() {
		return scheme;
	}

	public String getSymbol() {
		return symbol;
	}

	@Override
	public void build(XJsonObject settings) {
		XString psettings = getPlainSettings(settings);
		if (psettings == null || psettings.toString().equalsIgnoreCase("null")) {
			psettings = new XString(DEFAULT_SETTINGS);
		}
		setLoading(0.3, "Building Settings");
		// The scheme is built first because the panel takes scheme.parent; the navigation wraps
		// the panel, and settings are parsed only once both views exist, followed by updateScheme,
		// which uses both.
		scheme.build();

		setLoading(0.5, "Building Layout");
		panel = new EarningEstimatePanel(this, scheme, scheme.parent);
		navigation = new EarningEstimateNavigation(this, panel);

		System.out.println("EarningEstimateModule build settings =" + psettings);

		setLoading(0.7, "Parsing Settings");
		scheme.parsePlainSettings(psettings);

		updateScheme();
		setHeader(navigation);
		getNativeContainer().add(panel);
	}

	@Override
	public void destroy() {
		System.out.println("EarningEstimateModule destroy() called for " + symbol);
		moduleCount--;
	}

	@Override
	public void setSymbol(XString symbol) {
		if (symbol == null) {
			return;
		}
		String s = symbol.getNative();
		if (s != null && !s.isEmpty()) {
			// A null or empty symbol, or the current one in any case, changes nothing; a new
			// symbol is passed to the header and then panel.loadDefault is called.
			if (s.equalsIgnoreCase(this.symbol)) {
				return;
			}

			System.out.println("EarningEstimateModule setSymbol=" + symbol);
			if (this.symbol != null && !this.symbol.isEmpty()) {
				System.out.println("EarningEstimateModule setSymbol, remove old symbol: " + this.symbol);
			}

			this.symbol = s;

			navigation.setSymbol(this.symbol);

			panel.loadDefault();
		} // if (s != null && !s.isEmpty())
	} // public void setSymbol

	public static int getModuleCount() {
		return moduleCount;
	}

	@Override
	public void updateScheme() {

		setBackground(scheme.background);

		redraw();

		// Only a background equal to XColor.COLOR_WHITE sets the flag, which is passed to both the
		// navigation and the panel.
		boolean white = XColor.COLOR_WHITE.equals(scheme.background);

		navigation.updateColors(white);

		panel.updateScheme(white);
	}

}
