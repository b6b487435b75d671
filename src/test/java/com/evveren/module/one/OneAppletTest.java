package com.evveren.module.one;

import static com.evveren.module.one.Shell.await;
import static com.evveren.module.one.Shell.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evveren.connection.Connection;
import com.evveren.module.ModuleFrame;
import com.fendafen.object.XSystem;

import java.awt.Component;
import java.awt.Container;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.AppletHost;
import stubs.DataServer;
import stubs.WebService;

/**
 * The applet start as the README's host does it: the sign-in's parameters handed to OneApplet
 * through an AppletStub, against the web and data server stand-ins in this JVM.
 */
class OneAppletTest {
	static WebService web;
	static DataServer data;
	static OneModule module;

	@BeforeAll
	static void start() throws Exception {
		int wsPort;
		// Binding port 0 makes the OS pick a free port; the socket is closed at once so DataServer
		// can bind that number for its WebSocket side.
		try (ServerSocket socket = new ServerSocket(0)) {
			wsPort = socket.getLocalPort();
		}
		data = new DataServer(0, wsPort);
		System.setProperty("stubs.data.port", String.valueOf(data.getTcpPort()));
		System.setProperty("stubs.data.ws.port", String.valueOf(wsPort));
		web = WebService.create(0);
		web.start();
		// Copied into a HashMap so the test can add a parameter on top of what the sign-in
		// returned.
		Map<Object, Object> parameters = new HashMap<>(AppletHost.signIn("http://localhost:" + web.getPort() + "/login", "bob", "bob123"));
		parameters.put("CHAT_MODULE_ALLOW", "F");
		AppletHost.show(parameters);
		module = OneModule.get();
		// active is checked for null before isLoaded, since it stays null until the module has
		// built its view.
		await("applet module", () -> !module.isLoading() && module.control.active != null && module.control.active.isLoaded);
	}

	@AfterAll
	static void stop() throws Exception {
		// Shell.run waits for destroy to finish on the event thread before the servers are
		// stopped.
		run(() -> module.destroy(false));
		data.stop();
		web.stop();
		System.clearProperty("stubs.data.port");
		System.clearProperty("stubs.data.ws.port");
	}

	@Test
	void connectsOverWebSocketWithTheParameters() throws Exception {
		assertEquals(XSystem.APPLICATION_APPLET, XSystem.getApplicationType());
		await("authorized connection", () -> Connection.getInstance().isConnected());
		assertEquals("WebSocket", Connection.getInstance().getType());
		// The data server must see exactly one client, the applet's own connection.
		assertEquals(1, data.clients());
		assertNull(menuItem(module.toolbar.getNative(), "Logout"));
	}

	@Test
	void configureProxiesOpensTheProxyDialog() throws Exception {
		JMenuItem item = menuItem(module.toolbar.getNative(), "Configure Proxies");
		assertNotNull(item);
		run(item::doClick);
		// The dialog may appear after the click returns, so the frames of the active view are
		// polled until a visible ProxyDialog shows up.
		await("proxy dialog", () -> {
			for (int i = 0; i < module.control.active.size(); i++) {
				ModuleFrame frame = ModuleFrame.getFrame(module.control.active.get(i));
				if (frame instanceof ProxyDialog && frame.getVisible()) return true;
			}
			return false;
		});
	}

	/** The menu item with that text anywhere in the menus under root, or null. */
	static JMenuItem menuItem(Component root, String text) {
		// Text is trimmed before comparing, so a label with padding still matches, and an item
		// without text is skipped; a JMenu is also a JMenuItem, so a menu whose own title matches
		// is returned before its items are searched.
		if (root instanceof JMenuItem && ((JMenuItem) root).getText() != null && text.equals(((JMenuItem) root).getText().trim())) return (JMenuItem) root;
		// A JMenu's items sit in its popup and are reached through getMenuComponents, not
		// getComponents; other containers give their children, and a leaf gives an empty array,
		// which ends the recursion.
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
				: root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component child : children) {
			JMenuItem found = menuItem(child, text);
			if (found != null) return found;
		}
		return null;
	}
}
