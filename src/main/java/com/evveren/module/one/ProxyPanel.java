package com.evveren.module.one;

import com.evveren.utils.Helper;
import com.fendafen.component.XComponent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XNumberBox;
import com.fendafen.component.XPanel;
import com.fendafen.component.XPasswordBox;
import com.fendafen.component.XTextBox;
import com.fendafen.object.XStringParser;

import java.util.Properties;

/**
 * Proxy editor of the login window: one SOCKS proxy and one web proxy each for http and https.
 * Its only store is the profile's proxy properties.
 */
final class ProxyPanel extends XPanel {

	private static final String[] NAMES = {"SOCKS:", "HTTP:", "HTTPS:"};
	
	/**
	 * Host, port, user and password keys of each proxy, in the order of NAMES.
	 */
	private static final String[][] KEYS = {
		{Profile.SOCKS_PROXY_HOST, Profile.SOCKS_PROXY_PORT, Profile.SOCKS_PROXY_USERNAME, Profile.SOCKS_PROXY_PASSWORD},
		{Profile.HTTP_PROTOCOL + Profile.WEB_PROXY_HOST, Profile.HTTP_PROTOCOL + Profile.WEB_PROXY_PORT,
			Profile.HTTP_PROTOCOL + Profile.WEB_PROXY_USERNAME, Profile.HTTP_PROTOCOL + Profile.WEB_PROXY_PASSWORD},
		{Profile.HTTPS_PROTOCOL + Profile.WEB_PROXY_HOST, Profile.HTTPS_PROTOCOL + Profile.WEB_PROXY_PORT,
			Profile.HTTPS_PROTOCOL + Profile.WEB_PROXY_USERNAME, Profile.HTTPS_PROTOCOL + Profile.WEB_PROXY_PASSWORD}
	};
	
	private static final int SOCKS_VERSION = 5;
	
	// components
	private XTextBox[] hosts = new XTextBox[KEYS.length];
	private XTextBox[] ports = new XTextBox[KEYS.length];
	private XTextBox[] users = new XTextBox[KEYS.length];
	private XPasswordBox[] passwords = new XPasswordBox[KEYS.length];
	private XNumberBox version = new XNumberBox(SOCKS_VERSION, 4, 5, 1, null, null);
	
	// reference
	private final Profile profile;

	ProxyPanel(Profile profile) {
		super(false, 0, 0);
		this.profile = profile;
		
		for (int i = 0; i < KEYS.length; i++) {
			hosts[i] = new XTextBox("", 14);
			ports[i] = new XTextBox("", 5);
			users[i] = new XTextBox("", 8);
			passwords[i] = new XPasswordBox("", 8);
			
			XPanel panel = new XPanel(true, 6, 1, 1, 2);
			panel.add(createLabel(NAMES[i]));
			panel.add(hosts[i]);
			panel.add(new XLabel("Port:"));
			panel.add(ports[i]);
			if (i == 0) {
				panel.add(new XLabel("Ver:"));
				panel.add(version);
			}
			
			XPanel panel1 = new XPanel(true, 6, 1, 1, 2);
			panel1.add(createLabel("User:"));
			panel1.add(users[i]);
			panel1.add(new XLabel("Password:"));
			panel1.add(passwords[i]);
			
			add(panel);
			add(panel1);
		}
	}
	
	/**
	 * Fills the fields from the profile. An empty proxy profile is first seeded from the system
	 * proxy properties, or else from proxy detection.
	 */
	void load() {
		Properties proxies = profile.proxyProfile;
		if (proxies.isEmpty()) {
			proxies.putAll(Helper.extractSystemProxyProperties());
			if (proxies.isEmpty()) Helper.detectProxies(proxies);
		}
		update();
	}
	
	/**
	 * Clears the proxy profile and the fields.
	 */
	void reset() {
		profile.proxyProfile.clear();
		update();
	}
	
	/**
	 * Replaces the proxy profile with the fields. A proxy is kept only with both host and port.
	 */
	void save() {
		Properties proxies = profile.proxyProfile;
		proxies.clear();
		
		for (int i = 0; i < KEYS.length; i++) {
			String host = hosts[i].getText().toString().trim();
			String port = ports[i].getText().toString().trim();
			if (host.isEmpty() || port.isEmpty()) continue;
			
			proxies.setProperty(KEYS[i][0], host);
			proxies.setProperty(KEYS[i][1], port);
			if (i == 0) proxies.setProperty(Profile.SOCKS_PROXY_VERSION, String.valueOf(version.getInteger()));
			
			String user = users[i].getText().toString().trim();
			String password = passwords[i].getText().toString();
			if (!user.isEmpty()) proxies.setProperty(KEYS[i][2], user);
			if (!password.isEmpty()) proxies.setProperty(KEYS[i][3], password);
		}
	}
	
	private void update() {
		Properties proxies = profile.proxyProfile;
		for (int i = 0; i < KEYS.length; i++) {
			hosts[i].setText(proxies.getProperty(KEYS[i][0], ""));
			ports[i].setText(proxies.getProperty(KEYS[i][1], ""));
			users[i].setText(proxies.getProperty(KEYS[i][2], ""));
			passwords[i].setText(proxies.getProperty(KEYS[i][3], ""));
		}
		version.setNumber(XStringParser.parseInteger(proxies.getProperty(Profile.SOCKS_PROXY_VERSION), SOCKS_VERSION));
	}
	
	private static XComponent createLabel(String text) {
		XLabel label = new XLabel(text);
		label.setSize(52, -1);
		return label;
	}
}
