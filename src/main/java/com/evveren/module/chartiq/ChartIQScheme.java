/*
 * Holds the chart module's colors and country text and turns them into, and back from, a plain
 * settings string of three ';'-separated parts: header, colors and location. ChartIQModule.build
 * calls build before parseSettings, so the Background and Foreground colors are registered before
 * parsing. The Background entry is bound to backgroundOrigin, from which the module derives the
 * shown background.
 */
package com.evveren.module.chartiq;

import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class ChartIQScheme extends ModuleScheme {
	/**
	 * A 720 by 420 pixel box given as screen fractions, with its right edge at 0.99 of the width
	 * and its top at 0.02; on a 1920-wide screen the width is 0.375 and x is 0.99 - 0.375 = 0.615.
	 */
	private static final XBounds			BOUNDS = new XBounds(0.99 - 720.0 / XScreen.getWidth(), 0.02, 720.0 / XScreen.getWidth(), 420.0 / XScreen.getHeight());
	
	public XColor							background = new XColor();
	public XColor							foreground = new XColor();
	public XColor							backgroundOrigin = new XColor();
	
	public XString							country = null;
	
	private ModuleSettings					window = null;

	public ChartIQScheme(ChartIQModule module) {
		super(null, 42, null);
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
		XStringParser main = new XStringParser(settings);
		// Parts are read in the same order buildPlainSettings writes them.
		parsePlainHeader(main.next(';'));
		parsePlainColors(main.next(';'));
		parsePlainLocation(main.next(';'));
	
		validateSettings(1.0);
	}
	
	public XString buildPlainSettings(boolean changing) {
		return new XString("%s;%s;%s", buildPlainHeader(changing), buildPlainColors(), buildPlainLocation());
	}
	
	private void parsePlainLocation(XString part) {
		XStringParser stringParser = new XStringParser(part);
		// Only the first '|'-separated field of the location part is kept as country.
		country = stringParser.next('|');
	}
	
	private XString buildPlainLocation() {
		// A null country is written as an empty part, so the built string still has three fields.
		return new XString("%s", (country != null) ? country : "");
	}
}
