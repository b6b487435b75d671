/*
 * A top-level window on a Swing JFrame, with a title header carrying optional minimize, maximize
 * and close controls above a single center child. The header controls share one listener that
 * toggles the window state or hides the frame, and an XFrameResizeListener receives the window's
 * mouse and motion events. setVisible places the window relative to a parent or the screen and
 * then shows it, with none of the deferral XDialog applies while its root window is minimized.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;

public class XFrame extends XContainer {
	private XFrameHeader header = null;
	private XComponent center = null;

	public XFrame(Object title, int width, int height) {
		this(title, width, height, false);
	}

	/**
	 * One flag sets resizability and whether the minimize and maximize controls appear; the close
	 * control stays.
	 */
	public XFrame(Object title, int width, int height, boolean resizable) {
		this(title, width, height, resizable, resizable, resizable, true);
	}

	public XFrame(Object title, int width, int height, boolean resizable, boolean minimize, boolean maximize, boolean close) {
		super(null);
		JFrame window = (JFrame) this.getNative();
		window.setResizable(resizable);
		XActionListener controlListener = new XActionListener() {
			@Override
			public void onAction(XString command, XComponent source, XEvent event) {
				// Minimize switches between state 3 and 1, maximize switches between 2 and 1, and
				// close hides the frame.
				if (command.isEqual("min")) setState(getState() != 3? 3: 1);
				else if (command.isEqual("max")) setState(getState() != 2? 2: 1);
				else if (command.isEqual("close")) XFrame.this.setVisible(false);
			}
		};
		header = new XFrameHeader(this);
		if (minimize) header.add(new XFrameControl(1, "Minimize", this, "min", controlListener));
		if (maximize) header.add(new XFrameControl(2, "Maximize", this, "max", controlListener));
		if (close) header.add(new XFrameControl(3, "Close", this, "close", controlListener));
		window.setContentPane(this.getNativeContainer());
		window.getContentPane().add(header.getNative(), BorderLayout.NORTH);
		XFrameResizeListener mouseListener = new XFrameResizeListener(window);
		window.addMouseListener(mouseListener);
		window.addMouseMotionListener(mouseListener);
		this.setText(title);
		this.setSize(width, height);
		this.setBackground(XColor.COLOR_BLACK);
	}

	public XFrameHeader getHeader() {
		return header;
	}

	/**
	 * A maximized frame counts as resizable even when the window itself is not.
	 */
	public boolean getResizable() {
		return ((JFrame) this.getNative()).isResizable() || getState() == 2;
	}

	/**
	 * Maps the extended state to 3 for minimized, 2 for maximized and 1 otherwise; only exact
	 * matches count, so a state with both bits set reports 1.
	 */
	public int getState() {
		JFrame window = (JFrame) this.getNative();
		return window.getExtendedState() == JFrame.ICONIFIED? 3: window.getExtendedState() == JFrame.MAXIMIZED_BOTH? 2: 1;
	}

	public void setState(int state) {
		// Any exception from setExtendedState is ignored.
		try {
			((JFrame) this.getNative()).setExtendedState(state == 3? JFrame.ICONIFIED: state == 2? JFrame.MAXIMIZED_BOTH: JFrame.NORMAL);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the same size codes as XDialog, except that -1 is passed on as -1 instead of being
	 * replaced by a stored value; for example, (50, -2) becomes 128 wide with the screen height.
	 */
	public void setSize(int width, int height) {
		super.setSize(
				width == -2? XScreen.getWidth(): width == -1? -1:
						width != -3 && width >= 128? width: 128,
				height == -2? XScreen.getHeight(): height == -1? -1:
						height != -3 && height >= 32? height: 32);
	}

	public void setBackground(XColor color) {
		super.setBackground(color);
		this.getNativeContainer().setBackground(color != null? color.getNative(): null);
	}

	public XColor getForeground() {
		// The default foreground is the background derived by 0.37 when its limit() is black, and
		// by -0.6 otherwise.
		return super.getForeground() == null && getBackground() != null? getBackground().derive(getBackground().limit() == XColor.COLOR_BLACK? 0.37: -0.6, true): super.getForeground();
	}

	/**
	 * Counts as focused when any component of the native frame owns keyboard focus.
	 */
	public boolean getFocused() {
		return ((XNativeFrame) this.getNative()).getFocusOwner() != null;
	}

	/**
	 * Requires the native window to be showing on screen as well as the component's own visible
	 * flag.
	 */
	public boolean getVisible() {
		return this.getNative().isShowing() && super.getVisible();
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
	 * Unlike XDialog, there is no fallback to a root component and the screen size is not reduced
	 * by the offset. For example, a 640x480 frame with no parent on a 1920x1080 screen at gravity
	 * 2 lands at 640,300 before scaling by SCREEN_SCALE.
	 */
	public void setVisible(boolean visible, XComponent parent, int fromX, int fromY, int gravityX, int gravityY) {
		if (!visible) {
			super.setVisible(false);
			return;
		}
		if (parent != null) {
			fromX += parent.getScreenX();
			fromY += parent.getScreenY();
		}
		int widthCurrent = parent != null? parent.getWidth(): XScreen.getWidth();
		int heightCurrent = parent != null? parent.getHeight(): XScreen.getHeight();
		int x = fromX + (gravityX == 2? (widthCurrent - this.getWidth()) / 2: gravityX == 3? widthCurrent - this.getWidth(): 0);
		int y = fromY + (gravityY == 2? (heightCurrent - this.getHeight()) / 2: gravityY == 3? heightCurrent - this.getHeight(): 0);
		JFrame window = (JFrame) this.getNative();
		window.setLocation((int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE));
		window.setVisible(visible);
	}

	public XString getText() {
		return header.getText();
	}

	public void setText(Object text) {
		header.setText(text);
		((JFrame) this.getNative()).setTitle(text != null? text.toString(): null);
	}

	/**
	 * A single-slot container like XDialog: index arguments are ignored and every accessor refers
	 * to the center child.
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
	 * The old child is removed from the content pane before the new one is added at CENTER; null
	 * leaves the slot empty.
	 */
	public XComponent set(XComponent child, int index) {
		JFrame window = (JFrame) this.getNative();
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

	/**
	 * getNative() is cast to JFrame throughout and getFocused casts it to XNativeFrame, so the
	 * component built here must be of that type.
	 */
	protected Component buildNative(Object[] args) {
		return new XNativeFrame(this);
	}

	protected Container buildNativeContainer(Object[] args) {
		return new XNativeFrameContainer(this);
	}
}
