/*
 * Shows the page at the configured chart URL in an embedded browser, colored from its
 * ChartIQScheme. build registers the scheme's colors, parses the saved settings, creates the
 * browser and points it at the URL. It then waits up to 1000 steps of 50 ms (about 50 seconds) for
 * loading before placing the browser in the center. updateScheme and refresh act on that browser
 * afterwards, and both do nothing to the browser before build has created it.
 */
package com.evveren.module.chartiq;

import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XBrowser;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;

public class ChartIQModule extends Module {
	private XBrowser						browser = null;
	private ChartIQScheme					scheme = null;
	
	public ChartIQModule() {
		scheme = new ChartIQScheme(this);
	}
	
	public ModuleScheme getScheme() {
		return scheme;
	}
	
	public void build(XJsonObject json) {
		setLoading(0.3, "Building Settings");
		scheme.build();
		setLoading(0.4, "Parsing Settings");
		scheme.parseSettings(json);
		
		setLoading(0.5, "Building Layout");
		browser = new XBrowser(null);
		
		setLoading(0.7, "Loading Weather");
		updateMap();
		for (int i = 0; i < 1000 && browser.isLoading(); i++)
			XTimer.sleep(50);
		
		setCenter(browser);
		
		updateScheme();
	}
	
	public void destroy() {
	}
	
	public void refresh() {
		if (browser != null)
			browser.reload();
	}
	
	public void updateScheme() {
		// Reads from backgroundOrigin, the stored user color, rather than from background, so each
		// call starts from the setting and not from the previous result.
		scheme.background.set(scheme.backgroundOrigin.move(scheme.shade, 0.2));
		setBackground(scheme.background);
		setStyle(0, scheme.background);
		
		updateMap();
	}
	
	private void updateMap() {
		if (browser != null) {
			XString url = new XString(Properties.get(Properties.CHARTIQ_URL, "http://localhost:8080"));
			// The link is set only when it differs, so updateScheme does not reload the page each
			// time it runs.
			if (!url.isEqual(browser.getLink()))
				browser.setLink(url);
		}
	}
}
