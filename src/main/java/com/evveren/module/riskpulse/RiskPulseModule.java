/*
 * Module that shows a browser pane at a page address read from the properties. build runs the
 * scheme setup, creates the browser, points it at the page and waits for loading before placing
 * it. updateScheme recolours the module and points the browser again.
 */
package com.evveren.module.riskpulse;

import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XBrowser;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;

public class RiskPulseModule extends Module {

	private XBrowser browser = null;
	private RiskPulseScheme scheme = null;

	public RiskPulseModule() {
		scheme = new RiskPulseScheme(this);
	}

	public ModuleScheme getScheme() {
		return scheme;
	}

	public void build(XJsonObject settings) {
		this.setLoading(0.3, "Building Settings");
		scheme.build();

		this.setLoading(0.4, "Parsing Settings");
		scheme.parseSettings(settings);

		this.setLoading(0.5, "Building Layout");
		browser = new XBrowser(null);

		this.setLoading(0.7, "Loading Weather");
		updateMap();
		// Waits at most 1000 × 50 ms, about 50 seconds, then continues whether or not the page has
		// loaded.
		for (int loading = 0; loading < 1000; loading++) {
			if (!browser.isLoading()) break;
			XTimer.sleep(50);
		}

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
		// The shown background is the origin colour moved by 0.2 towards the shade.
		scheme.background.set(scheme.backgroundOrigin.move(scheme.shade, 0.2));
		setBackground(scheme.background);
		setStyle(0, scheme.background);

		updateMap();
	}

	private void updateMap() {
		if (browser == null) return;

		XString url = new XString(Properties.get(Properties.RISK_PULSE_URL, "https://cdn.example/weather/index.php"));
		// The link is set only when it differs, so recolouring does not reload an unchanged page.
		if (!url.isEqual(browser.getLink()))
			browser.setLink(url);
	}

}
