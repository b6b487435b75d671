package com.evveren.module.one;

import static org.junit.jupiter.api.Assertions.fail;

import com.evveren.utils.Helper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import stubs.DataServer;
import stubs.WebService;

/**
 * Test support for the shell: the sign-in and settings stand-ins in this JVM (their store in a
 * temp folder, the data server ports pointed at a closed port), the login profile file, waiting,
 * dialogs and private fields.
 */
final class Shell {
	/**
	 * saved holds each property's earlier value at the same index as in this array, which is how
	 * stop knows what to restore.
	 */
	private static final String[] PROPERTIES = {"SETTINGS_URL", "stubs.store", "stubs.data.port", "stubs.data.ws.port"};
	private static final String[] saved = new String[PROPERTIES.length];
	/**
	 * Set by start and stopped by stop; stop skips it while it is still null.
	 */
	private static WebService web;

	private Shell() {}

	static void start(Path store) throws Exception {
		for (int i = 0; i < PROPERTIES.length; i++) saved[i] = System.getProperty(PROPERTIES[i]);
		String closed;
		// A port taken from a socket that is closed at once has no listener, so connections to it
		// are refused until something binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = String.valueOf(socket.getLocalPort());
		}
		web = WebService.create(0);
		web.start();
		System.setProperty("SETTINGS_URL", "http://localhost:" + web.getPort() + "/login");
		System.setProperty("stubs.store", store.toString());
		System.setProperty("stubs.data.port", closed);
		System.setProperty("stubs.data.ws.port", closed);
	}

	static void stop() {
		if (web != null) web.stop();
		for (int i = 0; i < PROPERTIES.length; i++) {
			// A property that was absent before start is cleared, because System.setProperty does
			// not take a null value.
			if (saved[i] == null) System.clearProperty(PROPERTIES[i]);
			else System.setProperty(PROPERTIES[i], saved[i]);
		}
	}

	static Path profileFile() {
		return Paths.get(Helper.USER_HOME, Helper.HOME_DIR, "profile.properties");
	}

	/** A saved profile: with a password it logs in by itself at the next start. */
	static void saveProfile(String user, String password) throws Exception {
		// Deleting first makes load return the default profile, so the saved file differs from the
		// defaults only in user, password and frame.
		Files.deleteIfExists(profileFile());
		Profile profile = ProfilePersister.load();
		profile.username = user;
		profile.password = password;
		profile.frame = 0;
		ProfilePersister.save(profile);
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		// One-element arrays carry the result and any exception out of the lambda run on the event
		// thread, because captured locals must be effectively final.
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		// An exception thrown by call is rethrown on the caller's thread, so it fails the test
		// rather than staying on the event thread.
		if (error[0] != null) throw error[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	static void run(Runnable action) throws Exception {
		onEdt(() -> {
			action.run();
			return null;
		});
	}

	/** For actions that open a modal dialog. */
	static void later(Runnable action) {
		// invokeAndWait would block until a modal dialog closed, so such actions are queued and
		// the test goes on to find and answer the dialog.
		SwingUtilities.invokeLater(action);
	}

	static void await(String what, BooleanSupplier condition) throws Exception {
		// A condition that is already true returns without sleeping; otherwise it is checked every
		// 50 ms, and fail throws once the 20 seconds have passed.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** The application's main window built and its active view loaded. */
	/** The web stand-in, a data server on a free port, and the program started on bob's saved login. */
	static DataServer startProgram(Path store) throws Exception {
		start(store);
		DataServer data = new DataServer(0, -1);
		// The real TCP port replaces the closed one that start set, while the WebSocket port
		// property stays closed.
		System.setProperty("stubs.data.port", String.valueOf(data.getTcpPort()));
		saveProfile("bob", "bob123");
		// main is run on the event thread and waited for, so the window is built on that thread.
		run(() -> OneApplication.main(new String[0]));
		return data;
	}

	static OneModule awaitModule(OneApplication app) throws Exception {
		// module is read by name on each poll because the application sets it only once the window
		// has built it, and it is checked for null before the cast.
		await("main window", () -> app.isVisible() && field(app, "module") != null
				&& !((OneModule) field(app, "module")).isLoading());
		OneModule module = field(app, "module");
		await("active view", () -> module.control.active != null && module.control.active.isLoaded);
		return module;
	}

	/** The visible dialog that shows text, waited for. */
	static JDialog dialog(String text) throws Exception {
		JDialog[] found = new JDialog[1];
		// The assignment inside the condition keeps the dialog that ended the wait, so it can be
		// returned without a second search.
		await("dialog with " + text, () -> (found[0] = findDialog(text)) != null);
		return found[0];
	}

	/**
	 * Returns the first showing JDialog, in Window.getWindows order, whose text components contain
	 * the text anywhere inside.
	 */
	static JDialog findDialog(String text) {
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing() && text(window).contains(text)) return (JDialog) window;
		return null;
	}

	static int countDialogs(String text) {
		int count = 0;
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing() && text(window).contains(text)) count++;
		return count;
	}

	static void click(Container container, String button) throws Exception {
		JButton found = find(container, button);
		// fail throws, so the click only runs when a button was found.
		if (found == null) fail("no button " + button);
		run(found::doClick);
	}

	static JButton find(Container container, String button) {
		for (Component c : container.getComponents()) {
			// Matches the exact button text without trimming and searches depth-first, so the
			// first match in component order wins.
			if (c instanceof JButton && button.equals(((JButton) c).getText())) return (JButton) c;
			if (c instanceof Container) {
				JButton found = find((Container) c, button);
				if (found != null) return found;
			}
		}
		return null;
	}

	static String text(Container container) {
		StringBuilder text = new StringBuilder();
		for (Component c : container.getComponents()) {
			// Only JTextComponent text is collected, each followed by a newline, so a JLabel's
			// text is not included; a text component is also a Container, so its children are
			// searched as well.
			if (c instanceof JTextComponent) text.append(((JTextComponent) c).getText()).append('\n');
			if (c instanceof Container) text.append(text((Container) c));
		}
		return text.toString();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) {
		// getDeclaredField sees only fields declared in one class, so the search walks up the
		// superclass chain until a class declares the name.
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				// next superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// No class in the chain declares the field.
		throw new IllegalArgumentException(name);
	}
}
