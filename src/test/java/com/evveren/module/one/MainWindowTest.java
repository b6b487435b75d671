/*
 * Runs the main window's jobs as ordered tests that share one application and module, started from
 * a saved login through OneApplication.main. Toolbar actions go through action(), which calls the
 * toolbar's onAction on the event dispatch thread with an optional parameter. Dialogs are answered
 * by posting the triggering call with Shell.later, then clicking a button of the dialog found by
 * its text. Several steps first wait in awaitFrames for the active view and its modules to finish
 * loading, and saves wait in saveNow for the save menu to show its result and reset. State carries
 * across tests: view names saved in one test are read back after later logins, and the last test
 * closes the program.
 */
package com.evveren.module.one;

import static com.evveren.module.one.Shell.await;
import static com.evveren.module.one.Shell.field;
import static com.evveren.module.one.Shell.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Connection;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioListener;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.ProfileStore;
import com.evveren.connection.Properties;
import com.evveren.connection.SettingsLoader;
import com.evveren.manager.HotKeyManager;
import com.evveren.manager.SettingsManager;
import com.evveren.module.ModuleFrame;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XEvent;
import com.fendafen.component.XTabHost;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's jobs, from the program's start (a remembered login) against the sign-in and
 * settings stand-ins; no data server runs.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest {
	/**
	 * The prompt shown while the main window is closing; tests wait for this dialog and count it
	 * by this text.
	 */
	private static final String CLOSE_PROMPT = "Would you like to save changes before closing?";

	@TempDir
	static Path store;
	static OneApplication app;
	static OneModule module;

	@BeforeAll
	static void start() throws Exception {
		Shell.start(store);
		// A saved login lets main() sign in without the login window.
		Shell.saveProfile("alice", "alice123");
		run(() -> OneApplication.main(new String[0]));
		// main() is run on the event dispatch thread, and the instance it created is read back
		// here.
		app = OneApplication.getInstance();
		module = Shell.awaitModule(app);
	}

	@AfterAll
	static void stop() throws Exception {
		run(() -> {
			module.destroy(false);
			app.setVisible(false);
		});
		Shell.stop();
	}

	private static void action(String action) throws Exception {
		action(action, null);
	}

	private static void action(String action, String parameter) throws Exception {
		XEvent event = new XEvent();
		// A null parameter stays null on the event rather than becoming an XString.
		event.parameter = parameter != null ? new XString(parameter) : null;
		run(() -> module.toolbar.onAction(new XString(action), module.toolbar, event));
	}

	private static void saveNow() throws Exception {
		SaveMenu menu = field(module.toolbar, "saveMenu");
		// Saving waits for every module to be built first.
		awaitFrames();
		action("save:0");
		// Green on the save menu marks a finished save. Waiting for the color to clear again means
		// the next save starts from a reset menu.
		await("save result", () -> XColor.COLOR_GREEN.equals(field(menu, "bodyColor")));
		await("save menu reset", () -> field(menu, "bodyColor") == null);
	}

	private static void awaitFrames() throws Exception {
		await("modules built", () -> {
			// A view that is not yet loaded, or any frame whose module is still loading, keeps the
			// wait going.
			if (!module.control.active.isLoaded) return false;
			for (int i = 0; i < module.control.active.frames.size(); i++)
				if (module.control.active.frames.get(i).module.isLoading()) return false;
			return true;
		});
	}

	private static void login(String user, String password) throws Exception {
		LoginWindow window = field(app, "window");
		await("login window", window::getVisible);
		run(() -> {
			((XComponent) field(window, "username")).setText(user);
			((XComponent) field(window, "password")).setText(password);
			window.onAction(new XString("login"), null, null);
		});
		// The module field is replaced, since each login yields a new module.
		module = Shell.awaitModule(app);
	}

	@Test
	@Order(1)
	void toolbarStockHeaderMarketClockAndConnectionStrip() throws Exception {
		assertTrue(module.toolbar.getNative().isShowing());
		// The stock header lists its symbols in order; entries 0 and 5 are checked.
		StockHeaderItem[] stocks = field(module.toolbar.stockInfo, "stocks");
		assertEquals("I:DJI", stocks[0].symbol.toString());
		assertEquals("X:EURUSD", stocks[5].symbol.toString());

		// the server's time line, as the data server sends it: a weekday at 10:00 market time
		Connection.getInstance().serverTime().parseServerTime(new XString("UT 01/05/2024 10:00:00"));
		// The regex accepts 5:59 or 6:00 hours and any seconds, since the countdown may tick
		// between parsing the time and checking it.
		await("countdown to the close", () -> String.valueOf((Object) field(module.toolbar.marketTime, "state"))
				.matches("US Equities Close: 0(5:59|6:00):\\d\\d"));

		OneScheme scheme = (OneScheme) module.getScheme();
		// Only the first 40 characters of the failure message are used to find its dialog.
		String failure = Connection.FAILURE_MESSAGE.toString().substring(0, 40);
		await("failure on the connection strip", () -> {
			// the fourth failed attempt in this JVM also says so in a dialog
			JDialog dialog = Shell.findDialog(failure);
			// The dialog is answered asynchronously so that the wait keeps polling the connection
			// strip.
			if (dialog != null) Shell.later(() -> Shell.find(dialog, "Ok").doClick());
			// The connect button taking the scheme's down color shows the failed connection.
			return scheme.downChangeColor.equals(((XComponent) field(module.toolbar, "connect")).getBackground());
		});
	}

	@Test
	@Order(2)
	void viewsAndModuleFrames() throws Exception {
		ViewControl control = module.control;
		int views = control.size();
		action("viewAdd");
		// The new view becomes the active one.
		assertEquals(views + 1, control.size());
		View view = control.active;
		action("viewRename", "Desk");
		assertEquals("Desk", view.name.toString());
		action("viewMove:-1");
		// The view was added last, at index views, and is then moved one place left to views - 1.
		assertEquals(views - 1, control.index(view));
		action("viewDefault");
		assertTrue(view.isDefault);

		action("add:13");
		// dragging a rectangle on the view opens the add menu; its items place the module there
		run(() -> {
			// A press at 100,80 and a release at 500,380 outline a 400 by 300 rectangle. add:12
			// then places its module there as the view's second frame.
			view.onPress(null, view, point(100, 80));
			view.onRelease(null, view, point(500, 380));
		});
		assertTrue(((XComponent) field(view, "addMenu")).getVisible());
		action("add:12");
		assertEquals(2, view.frames.size());
		ViewFrame dragged = view.frames.get(1);
		assertEquals(List.of(100, 80, 400, 300), List.of(dragged.getX(), dragged.getY(), dragged.getWidth(), dragged.getHeight()));

		action("tile");
		ViewFrame first = view.frames.get(0);
		// Tiling puts the two frames side by side, each about half the view's width and its full
		// height, within 2 pixels.
		assertEquals(view.getWidth() / 2, first.getWidth(), 2);
		assertEquals(view.getHeight(), dragged.getHeight(), 2);
		action("cascade");
		// one behind the other, both as large as the offset leaves
		assertEquals(first.getWidth(), dragged.getWidth());
		// With cascading, one frame sits at x 0, and the other's offset plus the shared width
		// fills the view's width.
		assertEquals(0, Math.min(first.getX(), dragged.getX()));
		assertEquals(view.getWidth(), first.getWidth() + Math.max(first.getX(), dragged.getX()));
		action("restore");
		// Restore puts the dragged frame back on the rectangle it was drawn in.
		assertEquals(List.of(100, 80, 400, 300), List.of(dragged.getX(), dragged.getY(), dragged.getWidth(), dragged.getHeight()));
		// state:3 sets the dragged frame's state to 3, and the frame's own restore action sets it
		// back to 1.
		action("state:3");
		assertEquals(3, dragged.getState());
		run(() -> dragged.onAction(new XString("restore"), null, null));
		assertEquals(1, dragged.getState());
		// Detach applies to every frame of the view; each frame is then attached again through its
		// own action.
		action("detach");
		assertTrue(first.getDetached() && dragged.getDetached());
		run(() -> {
			first.onAction(new XString("attach"), null, null);
			dragged.onAction(new XString("attach"), null, null);
		});
		assertFalse(dragged.getDetached());

		// the frame header's refresh and settings buttons
		await("module built", () -> !dragged.module.isLoading());
		// The header's refresh and settings buttons are found by class and fired; the refresh wait
		// also requires the module to be active again.
		run(() -> control(dragged, RefreshControl.class).fireAction(new XEvent()));
		await("module refreshed", () -> !dragged.module.isLoading() && dragged.module.isActive());
		run(() -> control(dragged, SettingsControl.class).fireAction(new XEvent()));
		// The settings button shows the module scheme's settings window, which is then hidden
		// again.
		assertTrue(dragged.module.getScheme().getWindow().getVisible());
		run(() -> dragged.module.getScheme().getWindow().setVisible(false));

		// Closing the view asks for confirmation. Yes removes it, and the view count returns to
		// what it was before.
		Shell.later(() -> module.toolbar.onAction(new XString("viewClose"), null, new XEvent()));
		Shell.click(Shell.dialog("This view will be deleted permanently"), "Yes");
		assertEquals(views, control.size());
		assertFalse(control.contains(view));
	}

	private static XEvent point(int x, int y) {
		XEvent event = new XEvent();
		event.x = x;
		event.y = y;
		return event;
	}

	/**
	 * Returns the first header component of the given class; if there is none, the AssertionError
	 * names the class.
	 */
	private static XComponent control(ViewFrame frame, Class<?> type) {
		XContainer header = frame.desktopFrame.getHeader();
		for (int i = 0; i < header.size(); i++)
			if (type.isInstance(header.get(i))) return header.get(i);
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	@Order(3)
	void hotKeysSkinsAndSettingsTabs() throws Exception {
		action("hotKeys");
		// HotKeyManager's window is a private static singleton, read through staticField.
		assertTrue(((ModuleFrame) staticField(HotKeyManager.class, "instance")).getVisible());
		// F4 is the default hot key that launches Snap Quote
		View view = module.control.active;
		int frames = view.frames.size();
		MouseHandler keys = field(module, "mouseHandler");
		// An F4 press without modifiers is fed straight to the module's key dispatcher. It adds
		// one frame whose scheme type is 8.
		run(() -> keys.dispatchKeyEvent(new KeyEvent(app, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(frames + 1, view.frames.size());
		assertEquals(8, view.frames.get(frames).module.getScheme().type);

		OneScheme scheme = (OneScheme) module.getScheme();
		awaitFrames();
		// skin:2 sets the skin id and the skin's background color.
		action("skin:2");
		assertEquals(2, scheme.skinId);
		assertTrue(new XColor("1C2833").isEqual(scheme.backgroundOrigin));

		OneModuleSettings window = (OneModuleSettings) scheme.getWindow();
		// layout and banner both open the settings window, on its first and second tab.
		action("layout");
		assertTrue(window.getVisible());
		assertEquals(0, ((XTabHost) field(window, "tabs")).getCheckedIndex());
		action("banner");
		assertEquals(1, ((XTabHost) field(window, "tabs")).getCheckedIndex());
		run(() -> window.setVisible(false));
	}

	@Test
	@Order(4)
	void saveNowClosePromptResetAndRestart() throws Exception {
		action("viewRename", "Kept");
		// save:1 turns on auto save, which the saved settings then record as "auto_save":true.
		action("save:1");
		saveNow();
		// The saved "Settings" text must hold the new view name and the auto-save flag.
		String saved = SettingsLoader.loadSettings("Settings").toString();
		assertTrue(saved.contains("\"Kept\"") && saved.contains("\"auto_save\":true"), saved);

		Shell.later(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
		// Cancel on the close prompt keeps the window open.
		Shell.click(Shell.dialog(CLOSE_PROMPT), "Cancel");
		assertTrue(app.isVisible());

		awaitFrames();
		// reset:false brings back the default "Markets" view. The login below still restores
		// "Kept", so the reset itself was not saved.
		action("reset:false");
		assertEquals("Markets", module.control.get(0).name.toString());

		action("logout");
		login("alice", "alice123");
		assertEquals("Kept", module.control.get(0).name.toString());
		// The auto-save choice also comes back with the login.
		assertTrue(((OneScheme) module.getScheme()).autoSave);
	}

	@Test
	@Order(5)
	void revisionsListAndRestoreOne() throws Exception {
		action("viewRename", "First");
		saveNow();
		action("viewRename", "Second");
		saveNow();

		// The two saves leave revisions for both names.
		action("revisions");
		SettingsManager manager = (SettingsManager) staticField(SettingsManager.class, "instance");
		XContainer body = field(manager, "body");
		await("revision lines", () -> body.size() >= 6);
		// newest first: Portfolios, DefaultSettings, Settings ("Second"), then "First"'s three
		XButton restore = null;
		// Counts the lines named "Settings" and takes the restore button, the third element, of
		// the second one: the older save, holding "First".
		for (int i = 0, settings = 0; i < body.size() && restore == null; i++) {
			XContainer line = (XContainer) body.get(i);
			if (line.get(0).getText().isEqual("Settings") && ++settings == 2) restore = (XButton) line.get(2);
		}
		XButton button = restore;
		run(() -> button.fireAction(new XEvent()));
		// Restoring applies the revision at once.
		assertEquals("First", module.control.get(0).name.toString());

		awaitFrames();
		// Cancelling the revisions manager drops the restored revision and brings back "Second".
		run(() -> manager.onAction(new XString("cancel"), null, null));
		assertEquals("Second", module.control.get(0).name.toString());
	}

	/**
	 * Reads a static field, private ones included, and wraps reflection errors in
	 * IllegalStateException.
	 */
	private static Object staticField(Class<?> type, String name) {
		try {
			java.lang.reflect.Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	@Order(6)
	void restoringPortfoliosReloadsTheStoreTheViewsListenTo() throws Exception {
		PortfolioStore store = PortfolioStore.getInstance();
		// The portfolios are saved first so that there is a revision to restore.
		assertTrue(store.savePortfolios());
		List<Portfolio> heard = new ArrayList<>();
		store.addListener(new PortfolioListener() {
			// Null notices are ignored, so only changes naming a portfolio are counted.
			@Override public void portfolioChanged(Portfolio portfolio) { if (portfolio != null) heard.add(portfolio); }
			@Override public void stockAdded(Portfolio portfolio, PortfolioStock stock) {}
			@Override public void stockRemoved(Portfolio portfolio, PortfolioStock stock) {}
			@Override public void stockChanged(Portfolio portfolio, PortfolioStock stock) {}
			@Override public void stockOrder(Portfolio portfolio, PortfolioStock stock) {}
		});
		// restore(2, 0) must reload the same store object, which then sends as many change notices
		// as it has portfolios.
		run(() -> module.restore(2, 0));
		assertSame(store, PortfolioStore.getInstance());
		assertTrue(store.isLoaded);
		assertEquals(store.size(), heard.size());
	}

	@Test
	@Order(7)
	void resetAllGivesThePublishersPortfolios() throws Exception {
		// defaults left from an earlier session must give way to the login's
		PortfolioStore.getInstance().defaults = new XString("Old|0|FFFFFFFF;IBM");
		awaitFrames();
		// reset:true must replace those stale defaults with the login's portfolios; the first two
		// are checked.
		action("reset:true");
		PortfolioStore store = PortfolioStore.getInstance();
		assertEquals("Tech Leaders", store.get(0).name.toString());
		assertEquals("Banks", store.get(1).name.toString());
	}

	@Test
	@Order(8)
	void logoutAndNewLoginAsAnotherUser() throws Exception {
		action("logout");
		// Logging out hides the main window until the next login.
		assertFalse(app.isVisible());
		login("bob", "bob123");
		assertEquals("bob", Properties.getUsername().toString());
		// The new user's profile id carries its own prefix.
		assertTrue(ProfileStore.getInstance().profile.id.starts("1002@"));
		// The new user gets the default view, not the saved names of the first user.
		assertEquals("Markets", module.control.get(0).name.toString());

		Shell.later(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
		Shell.click(Shell.dialog(CLOSE_PROMPT), "Cancel");
		// A short pause gives a second prompt time to appear; none may be left open.
		Thread.sleep(200);
		assertEquals(0, Shell.countDialogs(CLOSE_PROMPT), "one save prompt per close");
	}

	@Test
	@Order(9)
	@SuppressWarnings("removal")
	void yesOnTheClosePromptSavesThenCloses() throws Exception {
		action("viewRename", "Closing");
		awaitFrames();
		try {
			// A security manager turns System.exit into a SecurityException so the test survives
			// the close; every other permission is granted.
			System.setSecurityManager(new SecurityManager() {
				@Override public void checkPermission(Permission permission) {}
				@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
			});
		} catch (UnsupportedOperationException e) {
			// JDKs that refuse setSecurityManager skip the test instead of failing it.
			Assumptions.abort("exit can't be intercepted on this JDK");
		}
		try {
			Shell.later(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
			JDialog prompt = Shell.dialog(CLOSE_PROMPT);
			// Yes on the prompt saves and then exits with status 0, which reaches the test as the
			// SecurityException thrown from the click.
			assertEquals("exit 0", assertThrows(SecurityException.class, () -> Shell.click(prompt, "Yes")).getMessage());
		} finally {
			// Removes the manager again whatever happened above.
			System.setSecurityManager(null);
		}
		// The save happened before the exit, and the window was disposed.
		assertTrue(SettingsLoader.loadSettings("Settings").toString().contains("\"Closing\""));
		assertFalse(app.isDisplayable());
	}
}
