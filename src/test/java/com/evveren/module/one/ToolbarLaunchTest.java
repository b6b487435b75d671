/*
 * Drives the running program's toolbar, either through its action handler or by clicking its menu
 * items, and then waits for the result: a browser page, a browser child process, or the login
 * window. start launches the program once for the whole class. The application, module and data
 * server are kept in static fields that every test shares. The Order annotations fix the run
 * order, so the auto-logout test, which hides the main window, runs last. stop destroys any
 * leftover browser child processes, hides the login window, and then stops the data server and the
 * program.
 */
package com.evveren.module.one;

import static com.evveren.module.one.Shell.await;
import static com.evveren.module.one.Shell.field;
import static com.evveren.module.one.Shell.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.module.browser.BrowserModule;
import com.evveren.module.browser.BrowserScheme;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XBrowser;
import com.fendafen.component.XEvent;
import com.fendafen.object.XString;
import com.fendafen.object.XSystem;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.Path;
import java.util.Optional;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.DataServer;

/**
 * The toolbar's launch targets, the browser in its own JVM and auto-logout, from the program's
 * start against the web and data server stand-ins.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ToolbarLaunchTest {
	/**
	 * isBrowser looks for this class name in a child process's command line to tell browser
	 * processes from other children.
	 */
	private static final String BROWSER = BrowserModule.class.getName();

	/**
	 * Because the field is static, JUnit creates this directory once for the class, and the
	 * program started in start uses it as its store.
	 */
	@TempDir
	static Path store;
	static OneApplication app;
	static OneModule module;
	static DataServer data;

	@BeforeAll
	static void start() throws Exception {
		// The application instance is read only after the program has started, and awaitModule
		// blocks until that application has its main module.
		data = Shell.startProgram(store);
		app = OneApplication.getInstance();
		module = Shell.awaitModule(app);
	}

	@AfterAll
	static void stop() throws Exception {
		// Destroys browser processes that test 4 started, so they do not outlive the run.
		ProcessHandle.current().children().filter(ToolbarLaunchTest::isBrowser).forEach(ProcessHandle::destroy);
		run(() -> ((LoginWindow) field(app, "window")).getNative().setVisible(false));
		data.stop();
		Shell.stop();
	}

	/**
	 * A null parameter leaves event.parameter null, which is how link actions are sent; onAction
	 * runs through run rather than on the test thread.
	 */
	static void action(String action, String parameter) throws Exception {
		XEvent event = new XEvent();
		event.parameter = parameter != null ? new XString(parameter) : null;
		run(() -> module.toolbar.onAction(new XString(action), module.toolbar, event));
	}

	static void click(String menuItem) throws Exception {
		run(() -> OneAppletTest.menuItem(module.toolbar.getNative(), menuItem).doClick());
	}

	/** Waits for a browser frame of the active view to show the page with that title. */
	static void page(String title) throws Exception {
		// Scans the frames again on every poll because the action may add its frame after this
		// call starts; frames whose module is not a BrowserModule are skipped.
		await("page " + title, () -> {
			for (int i = 0; i < module.control.active.frames.size(); i++) {
				ViewFrame frame = module.control.active.frames.get(i);
				XBrowser browser = frame.module instanceof BrowserModule ? field(frame.module, "browser") : null;
				if (browser != null && title.equals(browser.getTitle().toString())) return true;
			}
			return false;
		});
	}

	/** The command line of a process (Linux), "" once it ended. */
	static String commandLine(ProcessHandle process) {
		return String.join(" ", arguments(process));
	}

	static String[] arguments(ProcessHandle process) {
		try {
			// The cmdline file separates arguments with NUL bytes, so splitting on "\0" gives one
			// argument per element and drops the trailing empty one. If the process ends before
			// the read, the IOException gives an empty array, so commandLine returns "" and
			// isBrowser returns false.
			return new String(Files.readAllBytes(Paths.get("/proc", String.valueOf(process.pid()), "cmdline")), StandardCharsets.UTF_8).split("\0");
		} catch (IOException e) {
			return new String[0];
		}
	}

	static boolean isBrowser(ProcessHandle process) {
		return commandLine(process).contains(BROWSER);
	}

	static ProcessHandle browserProcess(String argument) throws Exception {
		// A one-element array lets the polling lambda keep its last search result; that result was
		// present when the condition last held, which is why get() is called without a check.
		Optional<ProcessHandle>[] found = new Optional[1];
		await("browser process with " + argument, () -> (found[0] = ProcessHandle.current().children()
				.filter(p -> isBrowser(p) && commandLine(p).contains(argument)).findFirst()).isPresent());
		return found[0].get();
	}

	@Test
	@Order(1)
	void researchReportsAndTable() throws Exception {
		// The symbol given as the parameter ends up in the expected page title, and the menu item
		// then opens the table page.
		action("researchAsk", "MSFT");
		page("Research Reports: MSFT");
		click("See table of all Research");
		page("Research Table");
	}

	@Test
	@Order(2)
	void clipsterAlertAndItsPage() throws Exception {
		// the answer shows in a modal dialog, so the action is not waited for
		XEvent event = new XEvent();
		event.parameter = new XString("Apple");
		// invokeLater only queues the action, so Shell.dialog can find the modal dialog while it
		// is open; pressing Ok closes it before the menu click.
		SwingUtilities.invokeLater(() -> module.toolbar.onAction(new XString("clipsterAsk"), module.toolbar, event));
		JDialog dialog = Shell.dialog("Your TV Clipster Alert has been set.");
		Shell.click(dialog.getContentPane(), "Ok");
		click("Manage Alerts");
		page("TV Clipster Alerts");
	}

	@Test
	@Order(3)
	void guidesAndHelpLinks() throws Exception {
		click("Ticker Symbology Guide");
		page("Ticker Symbology Guide");
		click("Reference Guide (how to Use Acme Finance)");
		page("Reference Guide");
		click("F.A.Q.");
		page("F.A.Q.");
		action("link:" + OneToolbar.HELP_URL, null);
		page("Help Center");
	}

	@Test
	@Order(4)
	void browserInItsOwnJvmClosesWithItsParent() throws Exception {
		// The parameters field is static, so get(null) reads it. Setting BROWSER_SEPARATE_JVM to
		// "T" makes the help link start a browser process instead of adding a frame, which is why
		// the frame count must stay the same.
		Field field = Properties.class.getDeclaredField("parameters");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		XHash<Object, XString> parameters = (XHash<Object, XString>) field.get(null);
		parameters.set("BROWSER_SEPARATE_JVM", new XString("T"));
		int frames = module.control.active.frames.size();
		action("link:" + OneToolbar.HELP_URL, null);
		// The child is found by its JSON settings argument, which carries this JVM's pid as
		// parent_pid.
		ProcessHandle child = browserProcess("\"parent_pid\":" + XSystem.getPid());
		String[] arguments = arguments(child);
		// The last argument is the JSON settings, and the link read back from them through
		// getPlainSettings must be the help URL.
		assertEquals(OneToolbar.HELP_URL.toString(), BrowserScheme.getLink(Module.getPlainSettings(new XJsonObject(new XString(arguments[arguments.length - 1])))).toString());
		assertEquals(frames, module.control.active.frames.size());
		child.destroy();

		// the same start with another parent: the browser ends when that parent does
		Process parent = new ProcessBuilder("sleep", "60").start();
		XJsonObject settings = BrowserModule.createSettings(OneToolbar.HELP_URL);
		settings.set("parent_pid", (int) parent.pid());
		assertTrue(XSystem.runProgram(BROWSER, settings));
		ProcessHandle browser = browserProcess("\"parent_pid\":" + parent.pid());
		parent.destroy();
		await("browser closed with its parent", () -> !browser.isAlive());
		parameters.remove("BROWSER_SEPARATE_JVM");
	}

	@Test
	@Order(5)
	void autoLogoutAfterTheIdleTime() throws Exception {
		// The "30m" menu item must set the scheme's autoLogout to 30 minutes.
		click("30m");
		assertEquals(30, ((OneScheme) module.getScheme()).autoLogout);
		// thirty minutes without mouse or keys
		MouseHandler mouse = field(module, "mouseHandler");
		Field idle = MouseHandler.class.getDeclaredField("idleTime");
		idle.setAccessible(true);
		// Setting the idle time to 30 minutes in milliseconds (30 * 60 * 1000 = 1,800,000) avoids
		// waiting; the await then expects the login window shown and the application hidden.
		idle.setLong(mouse, 30 * 60 * 1000L);
		LoginWindow window = field(app, "window");
		await("login window after auto-logout", () -> window.getVisible() && !app.isVisible());
	}
}
