/*
 * Settings for the browser module: fixed window bounds, a background and a foreground colour, and
 * a country string. The plain settings string holds three ';'-separated parts, header, colours and
 * location, read and written in that order, and parsing ends with validation.
 */
package com.evveren.module.riskpulse;

import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class RiskPulseScheme extends ModuleScheme {

	/**
	 * The window is 1280 by 960 pixels as fractions of the screen, with its right edge at 99%: on
	 * a 2560-wide screen the width is 0.5 and x is 0.49.
	 */
	private static final XBounds BOUNDS = new XBounds(0.99 - 1280d/XScreen.getWidth(), 0.02, 1280d/XScreen.getWidth(), 960d/XScreen.getHeight());

	public XColor background = new XColor();
	public XColor foreground = new XColor();
	public XColor backgroundOrigin = new XColor();

	public XString country = null;

	private ModuleSettings window = null;

	public RiskPulseScheme(RiskPulseModule module) {
		super(null, 38, null);
		window = new ModuleSettings(module, this);
	}

	public ModuleSettings getWindow() {
		return window;
	}

	public XBounds getBounds() {
		return BOUNDS;
	}

	public void build() {
		super.build("WEATHER_SKIN");

		addColor("Background", backgroundOrigin);
		addColor("Foreground", foreground);
		window.buildLayoutTab();
	}

	public void parsePlainSettings(XString settings) {
		XStringParser parser = new XStringParser(settings);
		// The order must match buildPlainSettings, or each part is handed to the wrong parser.
		this.parsePlainHeader(parser.next(';'));
		this.parsePlainColors(parser.next(';'));
		this.parsePlainLocation(parser.next(';'));

		validateSettings(1.0);
	}

	public XString buildPlainSettings(boolean linked) {
		return new XString("%s;%s;%s", this.buildPlainHeader(linked), this.buildPlainColors(), this.buildPlainLocation());
	}

	/*** PLAIN LOCATION PARSING ***/
	private void parsePlainLocation(XString component) {
		XStringParser settings = new XStringParser(component);
		// Only the text up to the first '|' of the location part becomes the country.
		country = settings.next('|');
	}

	private XString buildPlainLocation() {
		// A null country is written as an empty part, so the string still has all three parts.
		return new XString("%s", (country != null ? country : ""));
	}

}
