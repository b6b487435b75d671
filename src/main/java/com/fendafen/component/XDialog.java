/*
 * Builds popup windows for messages, yes/no questions, text entry, colors and key combinations on
 * a Swing JDialog, with a title header above a single center child. The static ask helpers
 * assemble an XPage holding a body and a footer of XDialogButtons, then call setVisible.
 * setVisible either positions and shows the window or, while the registered root JFrame is
 * minimized, adds the request to the shared store until restore() replays it. Every button or
 * input box hides the dialog first and then hands the result of getNativeParameter to the
 * listener, so each helper's anonymous subclass overrides that method to supply the chosen value.
 */
package com.fendafen.component;

import com.fendafen.collection.XArray;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XObject;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.border.Border;

public class XDialog extends XContainer {
	/**
	 * True from the moment askKey registers its key dispatcher until that dialog is hidden again.
	 */
	public static boolean KEY_CAPTURED = false;

	private static final int DIALOG_WIDTH = 480;
	private static final int DIALOG_HEIGHT_MIN = 120;
	private static final int DIALOG_HEIGHT_MAX = 480;

	/**
	 * Show requests deferred while the root window is minimized, kept in call order for restore().
	 */
	private static final XArray<XDialogStore> store = new XArray<XDialogStore>();
	/**
	 * Fallback parent that setVisible uses when the caller passes none.
	 */
	private static XComponent root = null;
	/**
	 * Frame whose minimized state decides whether setVisible defers; while it is null, nothing is
	 * ever deferred.
	 */
	private static JFrame rootWindow = null;

	public static void setRoot(XComponent component) {
		root = component;
	}

	public static void setNativeRootWindow(JFrame rootFrame) {
		rootWindow = rootFrame;
	}

	/**
	 * Replays each deferred request with its saved parent, offset and gravity, then empties the
	 * store.
	 */
	public static void restore() {
		for (int i = 0; i < store.size(); i++) {
			XDialogStore w = store.get(i);
			w.window.setVisible(true, w.parent, w.x, w.y, w.gravityX, w.gravityY);
		}
		store.clear();
	}

	/**
	 * A single Ok button with a null action, so pressing it only closes the dialog and notifies
	 * nobody.
	 */
	public static void show(XComponent parent, Object title, Object message, boolean isError) {
		ask(parent, title, message, isError, new Object[] {"Ok"}, new Object[] {null}, null);
	}

	/**
	 * buttons and actions are parallel arrays: button j fires actions[j] through actionListener,
	 * so actions needs at least buttons.length entries.
	 */
	public static void ask(XComponent parent, Object title, Object message, boolean isError, Object[] buttons, Object[] actions, XActionListener actionListener) {
		ask(parent, title, message, isError, buttons, actions, actionListener, null);
	}

	/**
	 * The extra listener goes to the header's close control, separately from the buttons'
	 * actionListener; the height follows the message length through calculateHeight.
	 */
	public static void ask(XComponent parent, Object title, Object message, boolean isError, Object[] buttons, Object[] actions, XActionListener actionListener, XActionListener listener) {
		XDialog dialog = new XDialog(title, DIALOG_WIDTH, XDialog.calculateHeight(message), listener);
		// Error dialogs move the header color halfway toward red.
		if (isError) dialog.getHeader().setBackground(XColor.COLOR_RED.move(dialog.getHeader().getBackground(), 0.5));
		XLabelArea marea = new XLabelArea(message);
		marea.setBackground(null);
		marea.setSpacing(8, 8);
		if (isError) marea.setFont(marea.getFont().derive(Font.PLAIN, 1));
		XGrid foot = new XGrid(buttons.length, 1, 2, 2);
		// A null action makes that button only close the dialog.
		for (int j = 0; j < buttons.length; j++) foot.add(new XDialogButton(dialog, buttons[j], actions[j], actionListener));
		XPage page = new XPage();
		page.setSpacing(4, 4);
		page.setHeader(new XSpacer(0, 0));
		page.setFooter(foot);
		page.setRight(new XSpacer(0, 0));
		page.setLeft(new XSpacer(0, 0));
		// The message sits in a scroll pane, so long text stays reachable once the height is
		// capped at DIALOG_HEIGHT_MAX.
		page.setCenter(new XScroll(marea, true, true));
		dialog.add(page);
		dialog.setVisible(true, parent);
	}

	public static void askBoolean(XComponent parent, Object title, Object message, Object yesCommand, XActionListener listener) {
		askBoolean(parent, title, message, yesCommand, null, listener);
	}

	/**
	 * Yes fires yesCommand and No fires noCommand; with a null noCommand, No only closes the
	 * dialog.
	 */
	public static void askBoolean(XComponent parent, Object title, Object message, Object yesCommand, Object noCommand, XActionListener listener) {
		ask(parent, title, message, false, new Object[] {"Yes", "No"}, new Object[] {yesCommand, noCommand}, listener);
	}

	public static void askString(XComponent parent, Object title, Object message, Object base, Object command, XActionListener listener) {
		// The value reported to listeners is the text of the page's child at index 4, which is
		// expected to be the text box set as the page center.
		XDialog dialog = new XDialog(title, DIALOG_WIDTH, DIALOG_HEIGHT_MIN) {
			@Override
			public XObject getNativeParameter() {
				return ((XContainer) this.get(0)).get(4).getText();
			}
		};
		XLabel message_ = new XLabel(message);
		message_.setForeground(XColor.COLOR_WHITE);
		message_.setSpacing(8, 4);
		// The text box fires the same command through the same listener, hiding the dialog first.
		XDialogTextBox text = new XDialogTextBox(dialog, base, command, listener);
		text.setSpacing(4, 2);
		XGrid foot = new XGrid(2, 1, 2, 2);
		foot.add(new XDialogButton(dialog, "Ok", command, listener));
		foot.add(new XDialogButton(dialog, "Cancel", null, null));
		XPage page = new XPage();
		page.setSpacing(8, 8);
		page.setHeader(message_);
		page.setFooter(foot);
		page.setRight(new XSpacer(0, 0));
		page.setLeft(new XSpacer(0, 0));
		page.setCenter(text);
		dialog.add(page);
		dialog.setVisible(true, parent);
	}

	/**
	 * Uses a native JFileChooser instead of an XDialog, so the call blocks until the chooser
	 * closes. The listener runs only on approval with a selected file, and receives the absolute
	 * path as the event parameter.
	 */
	public static void askFile(XComponent parent, Object base, boolean save, Object command, XActionListener listener) {
		JFileChooser fileDialog = new JFileChooser();
		if (base != null) fileDialog.setSelectedFile(new File(base.toString()));
		int status;
		if (save) status = fileDialog.showSaveDialog(parent.getNative());
		else status = fileDialog.showOpenDialog(parent.getNative());
		if (status != JFileChooser.APPROVE_OPTION) return;
		File file = fileDialog.getSelectedFile();
		if (listener != null && file != null) {
			XEvent event = new XEvent();
			event.timestamp = XDate.timestamp();
			event.parameter = XString.get(file.getAbsolutePath());
			listener.onAction(XString.get(command), parent, event);
		}
	}

	public static void askColor(XComponent parent, XColor base, Object command, XActionListener listener) {
		// Reads the color back from the first component of the page's native container, which is
		// the JColorChooser added below before the footer.
		XDialog dialog = new XDialog("Choose a color", 640, 400) {
			@Override
			public XObject getNativeParameter() {
				JColorChooser chooser = (JColorChooser) ((XContainer) this.get(0)).getNativeContainer().getComponent(0);
				XColor result = new XColor();
				result.setNative(chooser.getColor());
				return result.getNative() != null? result: null;
			}
		};
		XGrid foot = new XGrid(2, 1, 2, 2);
		foot.add(new XDialogButton(dialog, "Cancel", null, null));
		foot.add(new XDialogButton(dialog, "Ok", command, listener));
		XPage page = new XPage();
		// With a null base, the chooser starts on white.
		page.getNativeContainer().add(new JColorChooser(base != null? base.getNative(): Color.WHITE), BorderLayout.CENTER);
		page.setFooter(foot);
		dialog.add(page);
		dialog.setVisible(true, parent);
	}

	/**
	 * Captures a key combination through a global KeyEventDispatcher, so keystrokes reach the box
	 * wherever the focus is. Ok reports the key only when isCommand() holds and null otherwise;
	 * Clear empties the key first, so its listener receives null; Cancel just closes.
	 */
	public static void askKey(XComponent parent, XKey key, Object command, XActionListener listener) {
		XDialog dialog = new XDialog("Enter Key", 240, 100) {
			@Override
			public XObject getNativeParameter() {
				XDialogKeyBox key = (XDialogKeyBox) ((XContainer) this.get(0)).get(4);
				return key != null && key.key != null && key.key.isCommand()? key.key: null;
			}
			@Override
			public void setVisible(boolean visible, XComponent parent, int fromX, int fromY, int gravityX, int gravityY) {
				super.setVisible(visible, parent, fromX, fromY, gravityX, gravityY);
				if (visible) return;
				XDialogKeyBox key = (XDialogKeyBox) ((XContainer) this.get(0)).get(4);
				if (key == null) return;
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(key);
				KEY_CAPTURED = false;
			}
		};
		XDialogKeyBox key_ = new XDialogKeyBox(dialog, key, command, listener);
		// Registered before the dialog is shown; it is removed only by the overridden
		// setVisible(false).
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(key_);
		KEY_CAPTURED = true;
		XGrid foot = new XGrid(2, 1, 2, 2);
		foot.add(new XDialogButton(dialog, "Ok", command, listener));
		foot.add(new XDialogButton(dialog, "Clear", command, listener) {
			@Override
			public void fireAction(XEvent event) {
				key_.key = null;
				super.fireAction(event);
			}
		});
		foot.add(new XDialogButton(dialog, "Cancel", null, null));
		XPage page = new XPage();
		page.setSpacing(8, 8);
		page.setCenter(key_);
		page.setFooter(foot);
		dialog.add(page);
		dialog.setVisible(true, parent);
	}

	/**
	 * Starts at 3 lines and adds one for each newline and for each wrap once a line passes 80
	 * characters; the height is then 18 per line plus 60, clamped to 120..480. For 200 characters
	 * with no newline, wraps at indexes 81 and 163 give 5 lines and 5*18+60 = 150, while a short
	 * one-line message gives 114, which is raised to 120.
	 */
	private static int calculateHeight(Object message) {
		XString text = XString.get(message);
		if (text == null) return DIALOG_HEIGHT_MIN;
		int lineCount = 3;
		int charCount = 0;
		int charLimit = 80;
		for (int i = 0; i < text.size(); i++) {
			// The character that triggers a wrap is not counted toward the new line.
			if (text.get(i) == '\n' || charCount > charLimit) {
				lineCount++;
				charCount = 0;
			} else charCount++;
		}
		final int LINE_HEIGHT = 18;
		int height = lineCount * LINE_HEIGHT + 60;
		if (height < DIALOG_HEIGHT_MIN) height = DIALOG_HEIGHT_MIN;
		if (height > DIALOG_HEIGHT_MAX) height = DIALOG_HEIGHT_MAX;
		return height;
	}

	private XFrameHeader header = null;
	/**
	 * The only child; see set().
	 */
	private XComponent center = null;
	/**
	 * Last accepted size, which setVisible uses for placement and setSize keeps when it is passed
	 * -1.
	 */
	private int width = 0;
	private int height = 0;

	public XDialog(Object title, int width, int height) {
		this(title, width, height, null);
	}

	/**
	 * The close control hides the dialog before notifying listener, which may be null.
	 */
	public XDialog(Object title, int width, int height, XActionListener listener) {
		super(null);
		header = new XFrameHeader(this);
		header.add(new XFrameControl(3, "Close", this, null, new XActionListener() {
			@Override
			public void onAction(XString command, XComponent source, XEvent event) {
				XDialog.this.setVisible(false);
				if (listener != null) listener.onAction(command, source, event);
			}
		}));
		JDialog window = (JDialog) this.getNative();
		// The custom native container becomes the content pane, so the header takes NORTH and the
		// child takes CENTER of its BorderLayout.
		window.setContentPane(this.getNativeContainer());
		window.getContentPane().add(header.getNative(), BorderLayout.NORTH);
		this.setText(title);
		this.setSize(width, height);
		this.setBackground(XColor.COLOR_DARK);
	}

	public XFrameHeader getHeader() {
		return header;
	}

	/**
	 * Code -2 takes the screen size, -1 keeps the stored value, and -3 or anything below 128 wide
	 * or 32 high is raised to that minimum; for example, setSize(100, -1) gives a width of 128 and
	 * keeps the previous height.
	 */
	public void setSize(int width, int height) {
		this.width = width == -2? XScreen.getWidth(): width == -1? this.width:
				width != -3 && width >= 128? width: 128;
		this.height = height == -2? XScreen.getHeight(): height == -1? this.height:
				height != -3 && height >= 32? height: 32;
		super.setSize(this.width, this.height);
	}

	public void setBackground(XColor color) {
		super.setBackground(color);
		this.getNativeContainer().setBackground(color != null? color.getNative(): null);
		// The border is the background derived by -0.1, with a width of 2 times SCREEN_SCALE; no
		// background means no border.
		Border border = getBackground() != null? BorderFactory.createLineBorder(getBackground().derive(-0.1, true).getNative(), (int) (2 * XScreen.SCREEN_SCALE)): null;
		((JComponent) ((JDialog) this.getNative()).getContentPane()).setBorder(border);
	}

	public XColor getForeground() {
		return super.getForeground() == null && getBackground() != null? getBackground().derive(0.4, true): super.getForeground();
	}

	public void setVisible(boolean visible) {
		this.setVisible(visible, null);
	}

	public void setVisible(boolean visible, XComponent parent) {
		setVisible(visible, parent, 0, 0);
	}

	public void setVisible(boolean visible, XComponent parent, int fromX, int fromY) {
		setVisible(visible, parent, fromX, fromY, 2, 2);
	}

	/**
	 * Gravity 2 centers the dialog on the parent or the screen, 3 aligns it to the far edge, and
	 * any other value aligns it to the near edge; fromX and fromY are offsets from the parent. For
	 * example, a parent at 100,50 sized 800x600 with a 480x120 dialog and gravity 2 gives 260,290,
	 * which is then scaled by SCREEN_SCALE.
	 */
	public void setVisible(boolean visible, XComponent parent, int fromX, int fromY, int gravityX, int gravityY) {
		if (!visible) {
			super.setVisible(false);
			return;
		}
		// While the root window is minimized, defer showing until restore()
		if (rootWindow != null && (rootWindow.getExtendedState() & JFrame.ICONIFIED) != 0) {
			store.add(new XDialogStore(this, parent, fromX, fromY, gravityX, gravityY));
			return;
		}
		// Falls back to the root component and drops a hidden parent, so the dialog is then placed
		// against the screen.
		if (parent == null) parent = XDialog.root;
		if (parent != null && !parent.getVisible()) parent = null;
		if (parent != null) {
			fromX += parent.getScreenX();
			fromY += parent.getScreenY();
		}
		// Without a parent, the space to the right of and below fromX/fromY is the area the dialog
		// is placed in.
		int widthCurrent = parent != null? parent.getWidth(): XScreen.getWidth() - fromX;
		int heightCurrent = parent != null? parent.getHeight(): XScreen.getHeight() - fromY;
		int x = fromX + (gravityX == 2? (widthCurrent - width) / 2: gravityX == 3? widthCurrent - width: 0);
		int y = fromY + (gravityY == 2? (heightCurrent - height) / 2: gravityY == 3? heightCurrent - height: 0);
		JDialog window = (JDialog) this.getNative();
		try {
			// Positions are kept in unscaled units and converted here; a failure in pack() is only
			// logged, so showing still goes ahead.
			window.setLocation((int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE));
			window.pack();
		} catch (Exception e) {
			XLogger.exception(e, "XDialog set visible prepare");
		}
		window.setVisible(visible);
		try {
			// The window is brought to the front and focused after it is shown; failures are only
			// logged.
			window.toFront();
			window.requestFocus();
		} catch (Exception e) {
			XLogger.exception(e, "XDialog set visible validate");
		}
	}

	public XString getText() {
		return header.getText();
	}

	public void setText(Object text) {
		header.setText(text);
		((JDialog) this.getNative()).setTitle(text != null? text.toString(): null);
	}

	/**
	 * Works as a one-slot container, where every index refers to the center child.
	 */
	public int size() {
		return center != null? 1: 0;
	}

	public XComponent get(int index) {
		return index == 0? center: null;
	}

	public boolean contains(XComponent child) {
		return child != null && child == center;
	}

	public int index(XComponent child) {
		return child != null && child == center? 0: -1;
	}

	public void addSeparator() {
	}

	public XComponent add(XComponent child) {
		return this.set(child, 0);
	}

	public XComponent insert(XComponent child, int index) {
		return this.set(child, 0);
	}

	/**
	 * index is ignored; the previous child leaves the content pane before the new one takes the
	 * CENTER slot, and null just empties it.
	 */
	public XComponent set(XComponent child, int index) {
		JDialog window = (JDialog) this.getNative();
		Container windowContent = window.getContentPane();
		if (center != null) windowContent.remove(center.getNative());
		center = child;
		if (center != null) windowContent.add(center.getNative(), BorderLayout.CENTER);
		return center;
	}

	public XComponent remove(int index) {
		XComponent child = center;
		this.set(null, 0);
		return child;
	}

	public XComponent erase(XComponent child) {
		if (!this.contains(child)) return null;
		this.set(null, 0);
		return child;
	}

	public XObject getNativeParameter() {
		return null;
	}

	/**
	 * getNative() is cast to JDialog throughout, so the component built here must be one.
	 */
	protected Component buildNative(Object[] args) {
		return new XNativeDialog(this);
	}

	protected Container buildNativeContainer(Object[] args) {
		return new XNativeDialogContainer(this);
	}
}
