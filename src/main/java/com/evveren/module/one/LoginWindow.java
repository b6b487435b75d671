/*
 * Shows a login frame that prefills credentials and options from a persisted profile,
 * authenticates by fetching a JSON settings document for the username and hashed password, and
 * passes the resulting parameter hash to the application to build. The constructor loads the
 * profile, lays out the form and applies proxy visibility. activate either logs in at once when
 * both credentials are present or shows the frame. onAction is the dispatch point for button, menu
 * and text-box actions, and it branches into success, billing or openurl responses, ordinary
 * errors counted against a retry limit, and cancel. saveProfile copies form fields, zoom, frame
 * bounds and proxy settings back into the shared profile before persisting it.
 */
package com.evveren.module.one;

import com.evveren.connection.Connection;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.ProfileStore;
import com.evveren.utils.Helper;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XIterator;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XFrame;
import com.fendafen.component.XGrid;
import com.fendafen.component.XImage;
import com.fendafen.component.XLabel;
import com.fendafen.component.XMenuCheckBox;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XNumberBox;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XPasswordBox;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextBox;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XLogger;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

final class LoginWindow extends XFrame implements XActionListener {

	// constants
	static final int SAVE_MODE_NEVER = 1;
	private static final int FRAME_NONE = 0;
	private static final int FRAME_MIN = 1;
	private static final int LOGIN_WIDTH = 420;
	/**
	 * Base frame height; initProxies multiplies it by PROXY_HEIGHT_SCALE while proxies are shown,
	 * so 180 becomes 360.
	 */
	private static final int LOGIN_HEIGHT = 180;
	
	/**
	 * Ordinary login failures increment retry; the third one cancels and disposes the application
	 * instead of asking again.
	 */
	private static final int RETRY_LIMIT = 3;
	
	/**
	 * Default settings endpoint; loadParameters uses the SETTINGS_URL system property instead when
	 * it is set.
	 */
	private static final String SETTINGS_URL = "https://secure.vendor.example/phpscripts/mosaic/jnlp.php";
	private static final int PROXY_HEIGHT_SCALE = 2;
	
	/**
	 * Key under which loadParameters stores the server's error text; a null value there means the
	 * login succeeded.
	 */
	private static final String JSON_ERROR_MESSAGE = "JSON_ERROR_MESSAGE";
	
	// components
	private XTextBox username = new XTextBox("", 18, "username", this);
	/**
	 * Shares the login button's action id, so its action runs the same login branch in onAction.
	 */
	private XPasswordBox password = new XPasswordBox("", 18, "login", this);
	
	private final ProxyPanel proxyInfo;
	
	/**
	 * Zoom value offered in the options menu; onAction applies it through XScreen.setScale only
	 * after a successful login.
	 */
	private XNumberBox scale = new XNumberBox(1, 0.5, 4, 0.1, "scale", null);
	private XCheckBox remember = new XCheckBox("Remember Me", false);
	
	private XMenuPopup menu = new XMenuPopup();
	private XMenuCheckBox websocket = new XMenuCheckBox("Use Websocket", false, "websocket", this);
	private XMenuCheckBox proxy = new XMenuCheckBox("Configure Proxies", false, "proxy", this);
	private XButton login = new XButton("Login", "login", this);
	
	/**
	 * Consecutive failed logins; reset to zero on success.
	 */
	private int retry;
	
	// properties
	public XBounds bounds = new XBounds(0, 0, 1200, 880);
	/**
	 * Shared settings object: loaded in the constructor, changed by the action handlers and
	 * written out by saveProfile.
	 */
	Profile profile;
	
	// reference
	private OneApplication application;

	/**
	 * Constructs login window.
	 * @param application module applications
	 */
	LoginWindow(OneApplication application) {
		super("Terminal Login", LOGIN_WIDTH, LOGIN_HEIGHT, false);
		this.application = application;
		
		XFont font = XFont.bold(12);
		XFont font1 = XFont.bold(15);
		
		// profile
		profile = ProfilePersister.load();
		// The proxy panel is built on the same profile instance that saveProfile later persists.
		proxyInfo = new ProxyPanel(profile);
		
		// The zoom is applied before the fields are filled, so the scale box below shows the value
		// actually in effect.
		XScreen.setScale(profile.zoom);
		// Restored frame bounds; saveProfile writes them back, refreshed from the application
		// frame when it is visible.
		bounds.set(profile.boundsX, profile.boundsY, profile.boundsWidth, profile.boundsHeight);
		
		username.setText(profile.username);
		// A remembered password makes the Remember Me box start checked and puts focus on the
		// login button.
		password.setText(profile.password);
		scale.setNumber(XScreen.SCREEN_SCALE);
		
		// init components
		websocket.setFont(font);
		proxy.setFont(font);
		login.setFont(font1);
		login.setSize(100, -1);
	
		// scale selector panel
		XLabel label = new XLabel("Zoom:");
		label.setFont(font);
		label.setForeground(XColor.COLOR_DARK);
		
		XPanel panel = new XPanel(true, 16, 0, 1, 1);
		panel.setSize(200, 44);
		panel.add(label);
		panel.add(scale);
		
		// popup menu
		menu.add(new XMenuItem("Help", "link:http://www.vendor.example/contact", this));
		menu.add(websocket);
		menu.add(proxy);
		menu.add(panel);
		menu.get(0).setFont(font);
		
		
		// layout
		XImage image = new XImage(XBitmap.get("logo.png", true));
		image.setSize(96, 96);
		
		XPanel panel1 = new XPanel(true, 6, 6, 3, 2);
		panel1.add(new XLabel("Username:"));
		panel1.add(username);
		
		XPanel panel2 = new XPanel(true, 6, 6, 3, 2);
		panel2.add(new XLabel("Password:"));
		panel2.add(password);
		
		XPanel panel3 = new XPanel(true, 6, 6, 1, 2);
		panel3.add(remember);
		
		XGrid grid = new XGrid(1, 3, 3, 3);
		grid.add(panel1);
		grid.add(panel2);
		grid.add(panel3);
		
		proxyInfo.add(new XSpacer(4, 0));
		proxyInfo.setVisible(profile.proxyMode);
		
		XPanel panel4 = new XPanel(true);
		panel4.add(image);
		panel4.add(new XSpacer(4, 0));
		panel4.add(grid);
		
		XPanel panel5 = new XPanel(false, 2, 6);
		panel5.add(panel4);
		panel5.add(proxyInfo);
		
		XPanel panel6 = new XPanel(false, 0, 0, 1, 1);
		panel6.add(new XSpacer(3, 3));
		panel6.add(new XButton("Options", XBitmap.get("Arrow.gif", true), "menu", this));
		
		XPanel panel7 = new XPanel(true, 0, 0, 3, 3);
		panel7.add(login);
		
		XGrid grid1 = new XGrid(2, 1);
		grid1.add(panel6);
		grid1.add(panel7);
		
		XPage page = new XPage();
		page.setCenter(grid1);
		page.setLeft(new XSpacer(12, 12));
		page.setRight(new XSpacer(12, 12));
		page.setFooter(new XSpacer(12, 12));
		
		XPage page1 = new XPage();
		page1.setSpacing(0, 4);
		page1.setLeft(new XSpacer(4, 2));
		page1.setRight(new XSpacer(4, 2));
		page1.setCenter(panel5);
		page1.setFooter(page);
		add(page1);
		
		// autofocus
		if (!password.isEmpty()) login.setFocused(true);
		else if (!username.isEmpty()) password.setFocused(true);
		else username.setFocused(true);
		
		// set options
		remember.setChecked(!password.isEmpty());
		websocket.setChecked(profile.websocketMode);
		proxy.setChecked(profile.proxyMode);
		// Syncs profile.proxyMode from the menu check box, then resizes and loads or resets the
		// proxy panel to match.
		initProxies();
	}
	
	private void initProxies() {
		profile.proxyMode = proxy.getChecked();
		proxyInfo.setVisible(profile.proxyMode);
		// With proxies on the height becomes 180 * 2 = 360; otherwise it stays 180.
		setSize(LOGIN_WIDTH, LOGIN_HEIGHT * (profile.proxyMode ? PROXY_HEIGHT_SCALE : 1));

		// load proxies or reset proxies
		if (!profile.proxyMode) {
			XLogger.log(LoginWindow.class + ": Resetting proxies");
			proxyInfo.reset();
		} else {
			XLogger.log(LoginWindow.class + ": Loading proxies");
			proxyInfo.load();
		}
	}
	
	/**
	 * Attempt to login. Shows login window if there is no credentials set.
	 */
	void activate() {
		if (!username.isEmpty() && !password.isEmpty()) {
			// Uses the button's own action id, so an automatic login takes exactly the path of a
			// click.
			onAction(login.getAction(), login, null);
		} else {
			setVisible(true);
		}
	}
	
	/**
	 * Erase saved credentials.
	 */
	void logout() {
		// Clears both persistent stores and drops the remembered password so the next start shows
		// the form.
		PortfolioStore.getInstance().clear();
		ProfileStore.getInstance().clear();
		profile.saveMode = 0;
		password.setText("");
		remember.setChecked(false);
		// Hides the application before showing the login window again.
		application.setVisible(false);
		setVisible(true);
		redraw();
		layout();
	}
	
	/**
	 * Saves profile configuration.
	 */
	public void save() {
		// Keeps the current save mode and reads the application frame's bounds when it is visible.
		saveProfile(profile.saveMode, true, remember.getChecked());
	}
	
	@Override
	public void setVisible(boolean visible, XComponent reference, int x, int y, int dx, int dy) {
		// Ignores the given reference and position and always centers the frame; on a 1920-wide
		// screen the 420-wide frame goes to x = 750.
		super.setVisible(visible, null, (XScreen.getWidth() - getWidth()) / 2, (XScreen.getHeight() - getHeight()) / 2, 1, 1);
		
		// force close layout
		if (!visible && application != null) {
			// A successful login hides the frame through super.setVisible, which skips this
			// override, so the application is not disposed then.
			application.dispose();
		}
	}
	
	/**
	 * Loads parameters from remote url specified in settings.
	 * @param username username
	 * @param hashedPassword hashed password
	 * @return parameters hash
	 */
	XHash<Object, XString> loadParameters(XString username, XString hashedPassword) {
		
		// validate
		if (username == null || username.trim().isEmpty() || hashedPassword == null || hashedPassword.isEmpty()) {
			// A null result makes getErrorMessage return Connection.FAILURE_MESSAGE.
			return null;
		}
		
		// init proxies
		if (!profile.proxyProfile.isEmpty()) {
			XLogger.log(LoginWindow.class + ": loadParameters: proxy profile detected ");
			// The proxy selector is set up before the request so the settings fetch goes through
			// the configured proxies.
			Helper.initProxySelector(profile.proxyProfile);
		}
		
		// check debug flag
		boolean debug = false;
		// A leading '>' or "<debug>" turns on debug values and is stripped: "<debug>user1" becomes
		// "user1".
		if (username.get(0) == '>' || username.starts("<debug>")) {
			debug = true;
			username = XStringParser.after(username, '>');
		}
		
		// load
		XString message = XLoader.loadFromURL(
				new XString(
						"%s?user=%s&auth=%s&version=%f&appType=desktop", 
						System.getProperty("SETTINGS_URL", SETTINGS_URL), 
						XLoader.encode(username.trim()), 
						XLoader.encode(hashedPassword), 
						Double.valueOf(4.57)), 
				null, 
				false);
		
		// validate
		if (message == null || message.trim().isEmpty()) return null;
		
		// parse json object
		XJsonObject json = new XJsonObject(message);
		// A reply lacking "valid" or "message" is treated like no reply and yields the generic
		// failure message.
		if (json.isEmpty() || !json.contains("valid") || !json.contains("message")) return null;
		
		boolean valid = json.getBoolean("valid", false);
		
		// set error message
		XHash hash = new XHash();
		// On success the error entry is set to null, which onAction reads as no error.
		hash.set(JSON_ERROR_MESSAGE, !valid ? json.getString("message", "Error parsing settings") : null);
		// The URL is kept only for failures; the billing and openurl branch opens it in a browser.
		if (!valid) hash.set("JSON_ERROR_URL", json.getString("url", null));
		
		// A reply without params still returns the hash, so its error message, if any, reaches the
		// caller.
		XJsonObject params = json.get("params");
		
		// check parameters
		if (params == null) return hash;
		
		// parse default parameters from profile
		hash.set("websocket", XString.get(profile.websocketMode));
		
		// iterate parameters
		XIterator i = params.iterator();
		// Server parameters are set after the profile's websocket default, so a server "websocket"
		// value replaces it.
		while (!i.isEmpty()) {
			Object key = i.next();
			hash.set(key, params.getString(key, null));
		}
		
		// add debug values
		if (debug) {
			// Debug values are written last and override any server parameters with the same keys.
			hash.set("CONNECTION_DEBUG", new XString("T"));
			hash.set("CONNECTION_TRACE", new XString("-|+"));
			hash.set("URL_DEBUG",  new XString("T"));
			hash.set("DEVELOPER_FLAG",  new XString("T"));
			hash.set("SAVE_ALLOW",  new XString("T"));
			hash.set("BROWSER_SHOW_URL",  new XString("T"));
		}

		return hash;
	}
	
	/**
	 * Returns error message from parameters set.
	 * @param parameters parameter set
	 * @return error message or null if validation success
	 */
	XString getErrorMessage(XHash<Object, XString> parameters) {
		// A null hash gives the generic failure text; otherwise the stored error, which is null on
		// success.
		return parameters != null ? (XString)parameters.get(JSON_ERROR_MESSAGE) : Connection.FAILURE_MESSAGE;
	}
	
	/**
	 * Reads screen scale from profile.
	 */
	static void updateScreenScale() {
		Profile profile = ProfilePersister.load();
		// Any exception from applying the zoom is discarded, so a bad stored zoom leaves the
		// current scale in place.
		try { XScreen.setScale(profile.zoom); } catch (Exception e) {}
	}
	
	// save profile
	private boolean saveProfile(int mode, boolean updateFrame, boolean password) {
		// A blank username field keeps the previously stored name rather than erasing it.
		String name = username.getText().toString().trim();
		if (!name.isEmpty()) profile.username = name;
		
		// When the password is not to be remembered, null is stored in its place.
		profile.password = password ? this.password.getText().toString().trim() : null;
		profile.saveMode = mode;
		profile.zoom = XScreen.SCREEN_SCALE;
		
		// if visible, read position
		if (updateFrame && application.isVisible()) {
			// The frame is read only when asked and visible; otherwise the bounds keep their
			// earlier values.
			bounds.set(
					application.getX(),
					application.getY(),
					application.getWidth(),
					application.getHeight()
				);
			// 2 = maximized, 1 = iconified, 0 = normal
			profile.frame = (application.getExtendedState() & 6) == 6 ? 2 :
							(application.getExtendedState() & 1) == 1 ? 1 : 0;
		}
		
		// Bounds are copied every time, so the last known frame survives a save made while the
		// application is hidden.
		profile.boundsX = bounds.x;
		profile.boundsY = bounds.y;
		profile.boundsWidth = bounds.w;
		profile.boundsHeight = bounds.h;
		
		// save proxies
		if (profile.proxyMode) {
			// With proxies on, the panel stores its entries; with them off, stale proxy entries
			// are cleared before persisting.
			proxyInfo.save();
		} else {
			profile.proxyProfile.clear();
		}
		
		// save profile
		return ProfilePersister.save(profile);
	}

	/**
	 * onAction() interface.
	 */
	@Override
	public void onAction(XString e, XComponent ref, XEvent event) {
		// The username box's action clears the password and moves focus there for a fresh entry.
		if (e.isEqual("username")) {
			password.clear();
			password.setFocused(true);
		} else if (e.isEqual("login")) {
			
			// check parameters
			if (username.getText().trim().isEmpty() || password.isEmpty()) {
				// Stops before any network request when either field is blank.
				XDialog.show(LoginWindow.this, "Authorization failure", "Please insert username and password", true);
				return;
			}
			
			// collect proxy info
			if (profile.proxyMode) proxyInfo.save();
			
			// load parameters into map
			String rawPassword = password.getText().getNative();
			// If hashing returns null no request is made and the null parameters turn into the
			// generic failure message.
			String encodedPassword = Helper.getHashedPassword(rawPassword);
			XHash<Object, XString> parameters = encodedPassword != null ? 
					loadParameters(username.getText(), new XString(encodedPassword)) : null;
			
			// XString.get turns the error into the string compared below; null still means
			// success.
			XString error = XString.get(getErrorMessage(parameters));
			
			// no error, start application, hide window
			if (error == null) {
				
				// modify screen scale
				XScreen.setScale(scale.getDouble());
				
				// save profile
				saveProfile(profile.saveMode, false, remember.getChecked());
				// A success resets the failure count.
				retry = 0;
				
				// init application
				super.setVisible(false, null, 0, 0, 1, 1);
				// Hands the full parameter hash, including any debug values, to the application.
				application.build(parameters);
			}
			
			// check for billing or open url message
			else if (error.upperCase().contains("BILLING") || error.upperCase().contains("OPENURL")) {
				
				// clear profile
				saveProfile(0, false, false);
				
				// open URL in browser
				XString url = parameters != null ? parameters.get("JSON_ERROR_URL") : null;
				// The browser opens only when the reply carried a non-empty URL.
				if (url != null && !url.isEmpty()) XLoader.showHTML(url);
				
				// Billing or openurl replies end the session through the cancel branch with no
				// retry.
				onAction(new XString("cancel"), this, null);
			}
			
			// error
			else {
				
				// show error message
				XDialog.show(this, "Connection failure", error, true);
				
				// show login window again until the retry limit is reached
				if (++retry < RETRY_LIMIT) {
					
					// Shows the form again when the failed attempt was an automatic login with the
					// window hidden.
					if (!getVisible()) setVisible(true);
					
					username.setFocused(true);
					password.clear();
				} else {
					// Third failure: closes both windows instead of prompting again.
					onAction(new XString("cancel"), this, null);
				}
			}
		} else if (e.isEqual("cancel")) {
			setVisible(false);
			
			// close application
			application.dispose();
		} else if (e.isEqual("menu")) {
			// Toggles the options popup just below the button that fired it.
			menu.setVisible(!menu.getVisible(), ref, 0, ref.getHeight());
		} else if (e.starts("link:")) {
			// Opens the address that follows the "link:" prefix in the Help item's action.
			XLoader.showHTML(XStringParser.after(e, ':'));
		} else if (e.isEqual("websocket")) {
			// The websocket choice is stored in the profile at once and used as the default in the
			// next loadParameters.
			profile.websocketMode = websocket.getChecked();
		} else if (e.isEqual("proxy")) {
			// Re-runs initProxies to show or hide the proxy panel and resize the frame.
			initProxies();
		}
	}
}
