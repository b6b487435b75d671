/*
 * Runs the login window through ordered tests that share one application and window, so each test
 * starts where the previous one left off. It starts with no profile file in a temporary store and
 * tries an empty password, then a wrong one. It then logs in with remember me and a zoom, and
 * restarts to check that the saved login is used without showing the window. The last two tests
 * save websocket and proxy options, from the login window and from the toolbar's proxy dialog, and
 * read them back from a new window and the stored profile.
 */
package com.evveren.module.one;

import static com.evveren.module.one.Shell.field;
import static com.evveren.module.one.Shell.onEdt;
import static com.evveren.module.one.Shell.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Properties;
import com.fendafen.component.XComponent;
import com.fendafen.component.XNumberBox;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

import java.net.Authenticator;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logging in from the login window against the sign-in stand-in, the remembered login at the next
 * start, and the options the profile keeps (zoom, websocket, proxies).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginWindowTest {
	/**
	 * JUnit creates this directory once for the class, and it is passed to Shell.start as the
	 * store.
	 */
	@TempDir
	static Path store;
	static OneApplication app;
	static LoginWindow window;

	@BeforeAll
	static void start() throws Exception {
		Shell.start(store);
		// With no saved profile, the first start shows the login window instead of logging in.
		Files.deleteIfExists(Shell.profileFile());
		// The application is built on the event dispatch thread, where Swing components belong.
		app = onEdt(() -> new OneApplication(null, null));
		window = field(app, "window");
	}

	@AfterAll
	static void stop() throws Exception {
		run(() -> {
			OneModule module = field(app, "module");
			// A module exists only after a successful login.
			if (module != null) module.destroy(false);
			app.setVisible(false);
			((java.awt.Window) window.getNative()).setVisible(false);
			// Undoes the 1.25 zoom set by the third test.
			XScreen.setScale(1);
		});
		Files.deleteIfExists(Shell.profileFile());
		Shell.stop();
	}

	private static void type(String user, String password) throws Exception {
		run(() -> {
			((XComponent) field(window, "username")).setText(user);
			((XComponent) field(window, "password")).setText(password);
		});
	}

	private static void login() {
		// Posted with Shell.later instead of run, so the test thread stays free to find and answer
		// any dialog the login opens.
		Shell.later(() -> window.onAction(new XString("login"), null, null));
	}

	@Test
	@Order(1)
	void emptyFieldAsksForBoth() throws Exception {
		assertTrue(window.getVisible());
		type("alice", "");
		login();
		// An empty password brings up the missing-fields dialog, and the main window stays hidden.
		Shell.click(Shell.dialog("Please insert username and password"), "Ok");
		assertFalse(app.isVisible());
	}

	@Test
	@Order(2)
	void wrongPasswordShowsTheServersMessage() throws Exception {
		type("alice", "alice321");
		login();
		// The dialog text comes from the sign-in server's answer.
		Shell.click(Shell.dialog("Wrong password for alice"), "Ok");
		assertFalse(app.isVisible());
		assertTrue(window.getVisible());
	}

	@Test
	@Order(3)
	void goodPasswordOpensTheMainWindowAndRememberMeLogsInAtTheNextStart() throws Exception {
		type("alice", "alice123");
		// Remember me puts the password into the saved profile. The scale is checked as the zoom
		// both on screen and in the profile.
		run(() -> {
			((XComponent) field(window, "remember")).setChecked(true);
			((XNumberBox) field(window, "scale")).setNumber(1.25);
		});
		login();
		Shell.awaitModule(app);
		assertFalse(window.getVisible());
		assertEquals("alice", Properties.getUsername().toString());
		assertEquals(1.25, XScreen.SCREEN_SCALE);
		Profile saved = ProfilePersister.load();
		assertEquals("alice123", saved.password);
		assertEquals(1.25, saved.zoom);

		// next start: the saved profile logs in without showing the window
		run(() -> ((OneModule) field(app, "module")).destroy(false));
		run(() -> app.setVisible(false));
		app = onEdt(() -> new OneApplication(null, null));
		window = field(app, "window");
		// awaitModule returning while the window is hidden shows that the saved login was used.
		Shell.awaitModule(app);
		assertFalse(window.getVisible());
	}

	@Test
	@Order(4)
	void websocketAndProxyOptionsAreKeptForTheNextStart() throws Exception {
		// This window belongs to the second application. Each checkbox is set and then its action
		// is fired so the window reacts to the change.
		run(() -> {
			((XComponent) field(window, "websocket")).setChecked(true);
			window.onAction(new XString("websocket"), null, null);
			((XComponent) field(window, "proxy")).setChecked(true);
			window.onAction(new XString("proxy"), null, null);
		});
		ProxyPanel panel = field(window, "proxyInfo");
		assertTrue(panel.getVisible());
		// Index 1 of the host and port boxes ends up as the http.proxyPort entry checked below.
		// save() writes the profile before a new window reads it.
		run(() -> {
			((XComponent[]) field(panel, "hosts"))[1].setText("proxy.example.test");
			((XComponent[]) field(panel, "ports"))[1].setText("3128");
			window.save();
		});

		// A fresh LoginWindow builds its state from the saved profile, which is what the asserts
		// read.
		LoginWindow next = onEdt(() -> new LoginWindow(app));
		assertTrue(next.profile.websocketMode);
		assertTrue(((XComponent) field(next, "proxy")).getChecked());
		assertEquals("proxy.example.test", ((XComponent[]) field(field(next, "proxyInfo"), "hosts"))[1].getText().toString());
		assertEquals("3128", next.profile.proxyProfile.getProperty("http.proxyPort"));
	}

	@Test
	@Order(5)
	void toolbarProxyDialogAppliesAndKeepsTheProxies() throws Exception {
		// The default selector is kept so it can be put back after the dialog changes the proxies.
		ProxySelector selector = ProxySelector.getDefault();
		OneModule module = field(app, "module");
		try {
			ProxyDialog dialog = onEdt(() -> new ProxyDialog(module));
			ProxyPanel panel = field(dialog, "panel");
			// Index 2 is the https entry. Apply sets the system property and saves the profile,
			// and both are checked below.
			run(() -> {
				((XComponent[]) field(panel, "hosts"))[2].setText("secure-proxy.example.test");
				((XComponent[]) field(panel, "ports"))[2].setText("8443");
				dialog.onAction(new XString("apply"), null, null);
			});
			assertEquals("secure-proxy.example.test", System.getProperty("https.proxyHost"));
			assertEquals("8443", ProfilePersister.load().proxyProfile.getProperty("https.proxyPort"));
		} finally {
			// Clears every proxy property and restores the selector and authenticator, so these
			// proxy settings do not reach later tests in the JVM.
			for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "java.net.useSystemProxies"})
				System.clearProperty(key);
			ProxySelector.setDefault(selector);
			Authenticator.setDefault(null);
		}
	}
}
