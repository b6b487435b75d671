/*
 * XComponent wraps one AWT/Swing Component and keeps its own copy of font, colours, text, hint and
 * layout hints, pushing each change into the native component. Sizes and positions are logical
 * units, converted to device pixels by multiplying or dividing by XScreen.SCREEN_SCALE. Subclasses
 * create the native in buildNative, which the constructor calls before setFont dereferences it, so
 * the override must return a non-null Component. The first listener of each kind installs one
 * native adapter. The fire methods then pass each event to every registered listener along with
 * the action string. The static helpers install global UIManager defaults and walk component trees
 * to apply or refresh fonts.
 */
package com.fendafen.component;

import com.fendafen.collection.XArray;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XObject;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class XComponent extends XObject {

	/* ====== Constants ====== */

	public static final int SIZE_NOCHANGE = -1;
	/**
	 * Size sentinels for setSize, alongside SIZE_NOCHANGE. They are negative so that any
	 * non-negative argument is read as a logical size.
	 */
	public static final int SIZE_MAXIMIZE = -2;
	public static final int SIZE_MINIMIZE = -3;
	
	/**
	 * GRAVITY_NOCHANGE tells setGravity to keep that axis. START, CENTER and ENDING become Swing
	 * alignments 0, 0.5 and 1, and any other value also becomes 1.
	 */
	public static final int GRAVITY_NOCHANGE = 0;
	public static final int GRAVITY_START = 1;
	public static final int GRAVITY_CENTER = 2;
	public static final int GRAVITY_ENDING = 3;
	
	/**
	 * STYLE_AUTO is resolved by getStyle from a colour; the other two are returned as given.
	 */
	public static final int STYLE_AUTO = 0;
	public static final int STYLE_DARK = 1;
	public static final int STYLE_LIGHT = 2;
	
	/**
	 * setCursor maps each of these to an AWT predefined cursor. A value outside 0 to 7 is stored
	 * but leaves the native cursor unchanged.
	 */
	public static final int CURSOR_DEFAULT = 0;
	public static final int CURSOR_CROSSHAIR = 1;
	public static final int CURSOR_HAND = 2;
	public static final int CURSOR_TEXT = 3;
	public static final int CURSOR_RESIZE_TOP = 4;
	public static final int CURSOR_RESIZE_BOTTOM = 5;
	public static final int CURSOR_RESIZE_LEFT = 6;
	public static final int CURSOR_RESIZE_RIGHT = 7;
	
	public static final int FRAME_UNKNOWN = 0;
	public static final int FRAME_NORMAL = 1;
	public static final int FRAME_MAXIMIZE = 2;
	public static final int FRAME_MINIMIZE = 3;
	
	public static final int FRAME_WIDTH_MIN = 128;
	public static final int FRAME_HEIGHT_MIN = 32;
	
	/**
	 * A single shared instance: setFonts compares with == to find components still on the default,
	 * so a separately built equal font does not count as default.
	 */
	public static final XFont FONT_DEFAULT = XFont.get(12, 0);
	public static final XColor COLOR_FOCUS = XColor.COLOR_ORANGE;
	
	/**
	 * Target dimension for SIZE_MAXIMIZE. It is computed once at class load: the screen width on
	 * Mac, Integer.MAX_VALUE elsewhere.
	 */
	private static final int SIZE_BIG = XSystem.isMac ? XScreen.getWidth() : Integer.MAX_VALUE;
	
	/* ====== Static Methods ====== */
	
	public static void setLookAndFeel(boolean dark) {
		// The cross-platform look and feel is installed first and any failure is swallowed, so the
		// key overrides below are still attempted.
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch(Exception e) {}
		// UIManager.put edits the shared defaults table, so these values reach components whose UI
		// is installed after this call, not ones already built.
		try {
			Color defbg = new Color(0.7f, 0.7f, 0.7f);
			Color whitebg = new Color(1f, 1f, 1f);
			Color blackfg = new Color(0.3f, 0.3f, 0.3f);
			Color blueblu = new Color(0.2f, 0.6f, 0.8f);

			// Basic
			UIManager.put("Button.background", defbg);
			UIManager.put("Button.select", Color.white);
			UIManager.put("Button.focus", Color.white);
			UIManager.put("Button.foreground", Color.black);
			
			// ComboBox
			UIManager.put("ComboBox.background", Color.white);
			UIManager.put("ComboBox.foreground", Color.black);
			UIManager.put("ComboBox.buttonBackground", defbg);
			UIManager.put("ComboBox.selectionBackground", defbg);

			// TextField
			UIManager.put("TextField.background", Color.white);
			UIManager.put("TextField.foreground", Color.black);
			
			// List
			UIManager.put("List.selectionBackground", Color.black);
			UIManager.put("List.selectionForeground", Color.white);
			// Border thickness scales with the screen and is truncated to int: scale 1.5 gives 1
			// pixel, scale 2.0 gives 2.
			UIManager.put("List.focusCellHighlightBorder", BorderFactory.createLineBorder(defbg, (int)(1 * XScreen.SCREEN_SCALE)));
			
			// ToolTip
			UIManager.put("ToolTip.font", XFont.plain(12).getNative());
			UIManager.put("ToolTip.border", BorderFactory.createLineBorder(blueblu, (int)(1 * XScreen.SCREEN_SCALE)));
			UIManager.put("ToolTip.background", whitebg);
			
			// MenuBar
			UIManager.put("MenuBar.borderPainted", false);
			UIManager.put("MenuBar.selectionBackground", whitebg);
			UIManager.put("MenuBar.selectionForeground", blackfg);
			
			// Menu
			UIManager.put("Menu.borderPainted", false);
			UIManager.put("Menu.background", whitebg);
			UIManager.put("Menu.foreground", blackfg);
			UIManager.put("Menu.selectionBackground", blueblu);
			UIManager.put("Menu.selectionForeground", whitebg);
			
			// PopupMenu
			UIManager.put("PopupMenu.border", BorderFactory.createLineBorder(blueblu, (int)(1 * XScreen.SCREEN_SCALE)));
			UIManager.put("PopupMenu.background", whitebg);
			UIManager.put("PopupMenu.foreground", blackfg);
			
			// PopupMenu (Separator)
			UIManager.put("Separator.foreground", blueblu);
			
			// MenuItem
			UIManager.put("MenuItem.borderPainted", false);
			UIManager.put("MenuItem.background", whitebg);
			UIManager.put("MenuItem.foreground", blackfg);
			UIManager.put("MenuItem.selectionBackground", blueblu);
			UIManager.put("MenuItem.selectionForeground", whitebg);
			
			// CheckBoxMenuItem
			UIManager.put("CheckBoxMenuItem.borderPainted", false);
			UIManager.put("CheckBoxMenuItem.background", whitebg);
			UIManager.put("CheckBoxMenuItem.foreground", blackfg);
			UIManager.put("CheckBoxMenuItem.selectionBackground", blueblu);
			UIManager.put("CheckBoxMenuItem.selectionForeground", whitebg);
			
			// RadioButtonMenuItem
			UIManager.put("RadioButtonMenuItem.borderPainted", false);
			UIManager.put("RadioButtonMenuItem.background", whitebg);
			UIManager.put("RadioButtonMenuItem.foreground", blackfg);
			UIManager.put("RadioButtonMenuItem.selectionBackground", blueblu);
			UIManager.put("RadioButtonMenuItem.selectionForeground", whitebg);
			
			// ScrollBar
			UIManager.put("ScrollBar.width", 10);
			UIManager.put("ScrollBar.minimumThumbSize", new Dimension(20, 20));
		}
		catch(Exception e) {}
		
		// The dark block runs after the common block, so any key set in both, such as
		// List.selectionForeground, takes the dark value.
		if(dark) {
			try {
				// General
				Color bg = XColor.COLOR_LIGHT.getNative();
				Color fg = XColor.COLOR_BLACK.getNative();
				// Going by use rather than the names, the background keys receive COLOR_BLACK's
				// native colour and the foreground keys receive COLOR_LIGHT's.
				UIManager.put("ColorChooser.background", fg);
				UIManager.put("ColorChooser.foreground", bg);
				UIManager.put("Panel.background", fg);
				UIManager.put("Panel.foreground", bg);
				UIManager.put("ScrollPane.background", fg);
				UIManager.put("ScrollPane.foreground", bg);
				UIManager.put("Label.background", fg);
				UIManager.put("Label.foreground", bg);
				UIManager.put("CheckBox.background", fg);
				UIManager.put("CheckBox.foreground", bg);
				UIManager.put("RadioButton.background", fg);
				UIManager.put("RadioButton.foreground", bg);
				UIManager.put("ProgressBar.background", fg);
				UIManager.put("ProgressBar.foreground", bg);
				UIManager.put("Slider.background", fg);
				UIManager.put("Slider.foreground", bg);
				UIManager.put("OptionPane.background", fg);
				UIManager.put("OptionPane.foreground", bg);
				UIManager.put("OptionPane.messageForeground", bg);
				UIManager.put("TitledBorder.titleColor", bg);

				// TabbedPane
				UIManager.put("TabbedPane.opaque", false);
				UIManager.put("TabbedPane.tabsOpaque", false);
				UIManager.put("TabbedPane.contentOpaque", false);
				UIManager.put("TabbedPane.tabsOverlapBorder", true);
				UIManager.put("TabbedPane.foreground", bg);
				UIManager.put("TabbedPane.focus", fg);

				// TextArea
				UIManager.put("TextArea.background", Color.darkGray);
				UIManager.put("TextArea.foreground", Color.white);

				// TextPane
				UIManager.put("TextPane.background", Color.darkGray);
				UIManager.put("TextPane.foreground", Color.white);
				
				// List
				UIManager.put("List.background", Color.darkGray);			
				UIManager.put("List.foreground", Color.white);
				// In dark mode this re-put turns the List selection foreground from white to
				// lightGray; the selection background stays black.
				UIManager.put("List.selectionBackground", Color.black);
				UIManager.put("List.selectionForeground", Color.lightGray);
			}
			catch(Exception e) {}
		}
	}
	
	/**
	 * Recursively assigns a font by component kind: tab hosts, labels, check and radio boxes get
	 * font; text boxes, text areas and list boxes get textFont; buttons get buttonFont. A null
	 * argument leaves its group untouched. With def false, only components whose font is still the
	 * FONT_DEFAULT instance are changed, which keeps fonts set explicitly.
	 */
	public static void setFonts(XComponent component, boolean def, XFont font, XFont textFont, XFont buttonFont) {
		if(component == null) {
			return;
		}
		
		if(component instanceof XTabHost
		|| component instanceof XLabel
		|| component instanceof XCheckBox
		|| component instanceof XRadioBox) {
			if(font != null && (def || component.getFont() == FONT_DEFAULT)) {
				component.setFont(font);
			}
		}
		else if(component instanceof XTextBox
		|| component instanceof XTextArea
		|| component instanceof XListBox) {
			if(textFont != null && (def || component.getFont() == FONT_DEFAULT)) {
				component.setFont(textFont);
			}
		}
		else {
			// Any other kind of component keeps its font here but is still descended into below.
			if(component instanceof XButton) {
				if(buttonFont != null && (def || component.getFont() == FONT_DEFAULT)) {
					component.setFont(buttonFont);
				}
			}
		}
		
		// XPage is tested before XScroll and XContainer, so a page is walked only through its five
		// slots, in the order 0, 1, 4, 2, 3, not by size(). An empty slot stops at the null check
		// at the top.
		if(component instanceof XPage) {
			XPage child = (XPage)component;
			setFonts(child.get(0), def, font, textFont, buttonFont);
			setFonts(child.get(1), def, font, textFont, buttonFont);
			setFonts(child.get(4), def, font, textFont, buttonFont);
			setFonts(child.get(2), def, font, textFont, buttonFont);
			setFonts(child.get(3), def, font, textFont, buttonFont);
		}
		else if(component instanceof XScroll) {
			setFonts(((XScroll)component).getChild(), def, font, textFont, buttonFont);
		}
		else if(component instanceof XContainer) {
			XContainer container = (XContainer)component;
			for(int i = 0; i < container.size(); i++) {
				setFonts(container.get(i), def, font, textFont, buttonFont);
			}
		}
	}

	/**
	 * Walks the same tree as setFonts, re-applying each component's stored font to its native.
	 */
	public static void updateFonts(XComponent component) {
		if(component == null) {
			return;
		}
		// Setting the font to itself re-sends the stored font's native form. A stored null stays
		// null while the native receives FONT_DEFAULT's native.
		component.setFont(component.getFont());
		
		if(component instanceof XPage) {
			XPage child = (XPage)component;
			updateFonts(child.get(0));
			updateFonts(child.get(1));
			updateFonts(child.get(4));
			updateFonts(child.get(2));
			updateFonts(child.get(3));
		}
		else if(component instanceof XScroll) {
			updateFonts(((XScroll)component).getChild());
		}
		else if(component instanceof XContainer) {
			XContainer container = (XContainer)component;
			for(int i = 0; i < container.size(); i++) {
				updateFonts(container.get(i));
			}
		}
	}
	
	/* ====== Objects ====== */
	
	private Component component = null;
	/**
	 * Gravity starts at GRAVITY_START on both axes, and spacing is kept in logical units. Both
	 * apply to the native only once setGravity or setSpacing runs.
	 */
	private int gravityX = GRAVITY_START;
	private int gravityY = GRAVITY_START;
	private int spacingX = 0;
	private int spacingY = 0;
	/**
	 * The last cursor mode requested, so setCursor can skip a repeat.
	 */
	private int cursor = CURSOR_DEFAULT;
	private XFont font = null;
	private XColor background = null;
	private XColor foreground = null;
	private XString text = null;
	/**
	 * Passed as the first argument to every listener callback in the fire methods.
	 */
	private XString action = null;
	private XString hint = null;
	private XTooltip tooltip = null;
	
	/**
	 * One XGraphics object is reused for every paint; drawNative rebinds it to the current native
	 * Graphics.
	 */
	private XGraphics graphics = null;
	/**
	 * Each list stays null until its first add, which is also when the matching native adapter is
	 * attached; a null list means no adapter exists.
	 */
	private XArray<XActionListener> actionListeners = null;
	private XArray<XMotionListener> motionListeners = null;
	private XArray<XResizeListener> resizeListeners = null;
	private XArray<XKeyListener> keyListeners = null;
	private XArray<XScrollListener> scrollListeners = null;
	private XArray<XFocusListener> focusListeners = null;
	
	/* ====== Functions ====== */
	
	protected XComponent(Object[] args) {
		// Created before buildNative so that it is ready if a paint reaches drawNative.
		graphics = new XGraphics();
		// buildNative runs inside the superclass constructor, before a subclass's own field
		// initializers, so an override cannot depend on those fields.
		setNative(buildNative(args));
		// Needs the native from the step above; with a null native this call throws.
		setFont(FONT_DEFAULT);
	}
	
	/**
	 * Base hook returning null; every concrete subclass must override it because the constructor's
	 * setFont dereferences the result.
	 */
	protected Component buildNative(Object[] args) {
		return null;
	}
	
	public Component getNative() {
		return component;
	}
	
	public void setNative(Component component) {
		this.component = component;
	}
	
	/**
	 * Readies the shared graphics before delegating: bind the native Graphics, apply this
	 * component's font, reset alpha to 1 and select the background colour, then call draw.
	 */
	protected void drawNative(Graphics g) {
		graphics.setNative(g);
		graphics.setFont(getFont());
		graphics.setAlpha(1);
		graphics.setColor(getBackground());
		draw(graphics);
	}
	
	/**
	 * Empty paint hook; subclasses draw through the prepared XGraphics.
	 */
	protected void draw(XGraphics g) {

	}
	
	public void redraw() {
		// repaint only schedules a paint, which later reaches drawNative through whatever native
		// painting path this component uses.
		component.repaint();
	}

	public void layout() {
		// validate runs first, then doLayout makes the native lay out its children.
		component.validate();
		component.doLayout();
	}
	
	public XGraphics getGraphics() {
		return graphics;
	}
	
	/**
	 * Maps the native parent back to its wrapper. It returns null when there is no parent or when
	 * the parent is a plain AWT container that does not implement XComponentNativeHandler.
	 */
	public XContainer getParent() {
		Container container = component.getParent();
		return container != null && container instanceof XComponentNativeHandler ? (XContainer)((XComponentNativeHandler)container).getXComponent() : null;
	}
	
	public void clear() {
		// Text-bearing components reset through setText, so buttons also clear their native label.
		setText(null);
	}
	
	public boolean isEmpty() {
		// Empty means no text at all, or text whose isEmpty is true.
		return getText() == null || getText().isEmpty();
	}
	
	public int getWidth() {
		// Device pixels are converted to logical units and truncated: 301 pixels at scale 2.0
		// gives 150.
		return (int)(component.getWidth() / XScreen.SCREEN_SCALE);
	}
	
	public int getHeight() {
		return (int)(component.getHeight() / XScreen.SCREEN_SCALE);
	}
	
	/**
	 * Starts from the preferred size, falling back to the current size if that is null, and edits
	 * each axis. SIZE_MINIMIZE gives 0, SIZE_MAXIMIZE gives SIZE_BIG, SIZE_NOCHANGE keeps the
	 * value, and anything else becomes value times scale, truncated. For example, setSize(100,
	 * SIZE_NOCHANGE) at scale 1.5 sets the preferred width to 150.
	 */
	public void setSize(int width, int height) {
		Dimension dimension = component.getPreferredSize();
		if(dimension == null) {
			dimension = component.getSize();
		}
		
		if(width == SIZE_MINIMIZE) {
			dimension.width = 0;
		}
		else if(width == SIZE_MAXIMIZE) {
			dimension.width = SIZE_BIG;
		}
		else if(width != SIZE_NOCHANGE) {
			dimension.width = (int)(width * XScreen.SCREEN_SCALE);
		}
		
		if(height == SIZE_MINIMIZE) {
			dimension.height = 0;
		}
		else if(height == SIZE_MAXIMIZE) {
			dimension.height = SIZE_BIG;
		}
		else if(height != SIZE_NOCHANGE) {
			dimension.height = (int)(height * XScreen.SCREEN_SCALE);
		}
		
		component.setPreferredSize(dimension);
		
		// The actual size is set only when both arguments are explicit sizes. A sentinel on either
		// axis changes only the preferred size and leaves the final size to the layout.
		if(width >= 0 && height >= 0) {
			component.setSize(dimension);
		}
	}

	public int getX() {
		// Position relative to the parent, in logical units.
		return (int)(component.getLocation().x / XScreen.SCREEN_SCALE);
	}
	
	public int getY() {
		return (int)(component.getLocation().y / XScreen.SCREEN_SCALE);
	}
	
	public void setXY(int x, int y) {
		component.setLocation((int)(x * XScreen.SCREEN_SCALE), (int)(y * XScreen.SCREEN_SCALE));
	}
	
	public int getScreenX() {
		// getLocationOnScreen throws when the component is not showing, so a hidden component
		// reports its parent-relative position instead.
		return component.isShowing() ? (int)(component.getLocationOnScreen().x / XScreen.SCREEN_SCALE) : getX();
	}
	
	public int getScreenY() {
		return component.isShowing() ? (int)(component.getLocationOnScreen().y / XScreen.SCREEN_SCALE) : getY();
	}
	
	public void setScreenXY(int x, int y) {
		Container parent = component.getParent();
		// The target is converted to parent-relative pixels by subtracting the parent's on-screen
		// origin. A missing or hidden parent counts as sitting at 0,0. Example: scale 2, x 100,
		// parent at screen x 50 gives a location of 200 minus 50, which is 150.
		Point location = parent != null && parent.isShowing() ? parent.getLocationOnScreen() : new Point(0, 0);
		component.setLocation((int)(x * XScreen.SCREEN_SCALE) - location.x, (int)(y * XScreen.SCREEN_SCALE) - location.y);
	}
	
	public int getSpacingX() {
		return spacingX;
	}
	
	public int getSpacingY() {
		return spacingY;
	}
	
	/**
	 * A negative argument keeps that axis. Containers only store the values; other components
	 * apply them as button margins or as an empty border.
	 */
	public void setSpacing(int x, int y) {
		if(x >= 0) {
			spacingX = x;
		}
		if(y >= 0) {
			spacingY = y;
		}
		
		if(this instanceof XContainer) {
			return;
		}
		
		if(component instanceof AbstractButton) {
			Insets margin = ((AbstractButton)component).getMargin();
			// Spacing 4 by 2 at scale 1.5 gives left and right margins of 6 and top and bottom
			// margins of 3.
			margin.left = margin.right = (int)(spacingX * XScreen.SCREEN_SCALE);
			margin.top = margin.bottom = (int)(spacingY * XScreen.SCREEN_SCALE);
			((AbstractButton)component).setMargin(margin);
		}
		else if(component instanceof JComponent) {
			((JComponent)component).setBorder(BorderFactory.createEmptyBorder((int)(spacingY * XScreen.SCREEN_SCALE), (int)(spacingX * XScreen.SCREEN_SCALE), (int)(spacingY * XScreen.SCREEN_SCALE), (int)(spacingX * XScreen.SCREEN_SCALE)));
		}
	}
	
	public int getGravityX() {
		return gravityX;
	}
	
	public int getGravityY() {
		return gravityY;
	}
	
	public void setGravity(int x, int y) {
		if(x != GRAVITY_NOCHANGE) {
			gravityX = x;
		}
		if(y != GRAVITY_NOCHANGE) {
			gravityY = y;
		}
		
		// Containers are aligned through their native container, not the wrapped component; this
		// local shadows the field.
		Component component = this instanceof XContainer ? ((XContainer)this).getNativeContainer() : this.component;
		if(component instanceof JComponent) {
			((JComponent)component).setAlignmentX(gravityX == GRAVITY_START ? 0 : gravityX == GRAVITY_CENTER ? 0.5f : 1);
			((JComponent)component).setAlignmentY(gravityY == GRAVITY_START ? 0 : gravityY == GRAVITY_CENTER ? 0.5f : 1);
		}
	}
	
	/**
	 * Returns the last requested mode, which may be one the switch below ignored.
	 */
	public int getCursor() {
		return cursor;
	}
	
	public void setCursor(int mode) {
		// The mode is stored before the switch runs, so a repeat of an unknown mode also returns
		// early here.
		if(cursor == mode) {
			return;
		}
		cursor = mode;
		
		switch(cursor) {
		case CURSOR_DEFAULT:
			component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			break;
		case CURSOR_CROSSHAIR:
			component.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
			break;
		case CURSOR_HAND:
			component.setCursor(new Cursor(Cursor.HAND_CURSOR));
			break;
		case CURSOR_TEXT:
			component.setCursor(new Cursor(Cursor.TEXT_CURSOR));
			break;
		case CURSOR_RESIZE_TOP:
			component.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
			break;
		case CURSOR_RESIZE_BOTTOM:
			component.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
			break;
		case CURSOR_RESIZE_LEFT:
			component.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
			break;
		case CURSOR_RESIZE_RIGHT:
			component.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
			break;
		}
	}
	
	/**
	 * An explicit style is returned unchanged. STYLE_AUTO becomes STYLE_DARK for a null colour, or
	 * for one whose limit() is the very XColor.COLOR_BLACK instance, and STYLE_LIGHT otherwise.
	 */
	public int getStyle(int style, XColor color) {
		return style != STYLE_AUTO ? style : color != null && color.limit() != XColor.COLOR_BLACK ? STYLE_LIGHT : STYLE_DARK;
	}
	
	/**
	 * No-op hook for subclasses.
	 */
	public void setStyle(int style, XColor color) {

	}
	
	public XColor getBackground() {
		return background;
	}
	
	public void setBackground(XColor color) {
		background = color;
		// A null colour clears the native background; AWT then reports the parent's background for
		// it.
		component.setBackground(background != null ? background.getNative() : null);
	}
	
	public XColor getForeground() {
		return foreground;
	}
	
	public void setForeground(XColor color) {
		foreground = color;
		component.setForeground(foreground != null ? foreground.getNative() : null);
	}
	
	public XFont getFont() {
		return font;
	}
	
	public void setFont(XFont font) {
		this.font = font;
		// A null font is stored as null, but the native still receives FONT_DEFAULT's font.
		component.setFont(this.font != null ? this.font.getNative() : FONT_DEFAULT.getNative());
	}
	
	public boolean getFocused() {
		return component.hasFocus();
	}
	
	public void setFocused(boolean focused) {
		// Only requests focus; passing false does nothing and does not move focus away.
		if(focused) {
			component.requestFocus();
		}
	}
	
	public boolean getVisible() {
		return component.isVisible();
	}
	
	public void setVisible(boolean isVisible) {
		component.setVisible(isVisible);
	}
	
	public boolean getEnabled() {
		return component.isEnabled();
	}
	
	public void setEnabled(boolean isEnabled) {
		component.setEnabled(isEnabled);
	}
	
	public boolean getChecked() {
		// Only button-like natives have a checked state; all others report false and ignore
		// setChecked.
		return component instanceof AbstractButton ? ((AbstractButton)component).isSelected() : false;
	}
	
	public void setChecked(boolean bool) {
		if(component instanceof AbstractButton) {
			((AbstractButton)component).setSelected(bool);
		}
	}
	
	/**
	 * Index-based selection hooks: the base class reports -1 and no item, and ignores the setters.
	 */
	public int getCheckedIndex() {
		return -1;
	}

	public void setCheckedIndex(int index) {

	}

	public Object getCheckedItem() {
		return null;
	}

	public void setCheckedItem(Object value) {

	}
	
	public XString getText() {
		return text;
	}
	
	public void setText(Object value) {
		// Text is stored for every component but is pushed to the native only for buttons.
		text = XString.get(value);
		if(component instanceof AbstractButton) {
			((AbstractButton)component).setText(text != null ? text.getNative() : null);
		}
	}
	
	public XString getAction() {
		return action;
	}
	
	public void setAction(Object value) {
		// This string is never shown; it only travels with events to listeners.
		action = XString.get(value);
	}
	
	public XString getHint() {
		return hint;
	}
	
	public void setHint(Object value) {
		hint = XString.get(value);
		// The hint becomes the Swing tooltip text for JComponent natives.
		if(component instanceof JComponent) {
			((JComponent)component).setToolTipText(hint != null ? hint.getNative() : null);
		}
	}
	
	public XTooltip getTooltip() {
		return tooltip;
	}

	public void setTooltip(XTooltip tooltip) {
		this.tooltip = tooltip;
		// Setting a tooltip overwrites any hint text through setHint, and clearing the tooltip
		// sets the hint to null.
		setHint(this.tooltip != null ? "" : null);
	}

	public void addActionListener(XActionListener listener) {
		if(listener == null) {
			return;
		}
		if(actionListeners == null) {
			actionListeners = new XArray<XActionListener>();
			// JMenu is tested before AbstractButton because JMenu is itself an AbstractButton.
			// Menus and natives without action events get a mouse adapter flagged true; buttons,
			// text fields and combo boxes get their own action event.
			if(component instanceof JMenu) {
				component.addMouseListener(new XComponentMotionListener(this, true));
			}
			else if(component instanceof AbstractButton) {
				((AbstractButton)component).addActionListener(new XComponentActionListener(this));
			}
			else if(component instanceof JTextField) {
				((JTextField)component).addActionListener(new XComponentActionListener(this));
			}
			else if(component instanceof JComboBox) {
				((JComboBox)component).addActionListener(new XComponentActionListener(this));
			}
			else {
				component.addMouseListener(new XComponentMotionListener(this, true));
			}
		}
		// Later adds only append, since the adapter above is attached once per component.
		actionListeners.add(listener);
	}
	
	public void addMotionListener(XMotionListener listener) {
		if(listener == null) {
			return;
		}
		if(motionListeners == null) {
			motionListeners = new XArray<XMotionListener>();
			// The same adapter instance receives both mouse and mouse-motion events, feeding all
			// the motion fire methods.
			XComponentMotionListener xlistener = new XComponentMotionListener(this, false);
			component.addMouseListener(xlistener);
			component.addMouseMotionListener(xlistener);
		}
		motionListeners.add(listener);
	}
	
	public void addResizeListener(XResizeListener listener) {
		if(listener == null) {
			return;
		}
		if(resizeListeners == null) {
			resizeListeners = new XArray<XResizeListener>();
			XComponentResizeListener xlistener = new XComponentResizeListener(this);
			component.addComponentListener(xlistener);
		}
		resizeListeners.add(listener);
	}
	
	public void addKeyListener(XKeyListener listener) {
		if(listener == null) {
			return;
		}
		if(keyListeners == null) {
			keyListeners = new XArray<XKeyListener>();
			component.addKeyListener(new XComponentKeyListener(this));
		}
		keyListeners.add(listener);
	}
	
	public void addScrollListener(XScrollListener listener) {
		if(listener == null) {
			return;
		}
		if(scrollListeners == null) {
			scrollListeners = new XArray<XScrollListener>();
			// Scroll bars report adjustments; every other native reports mouse-wheel movement.
			if(component instanceof JScrollBar) {
				((JScrollBar)component).addAdjustmentListener(new XComponentScrollListener(this));
			}
			else {
				component.addMouseWheelListener(new XComponentScrollListener(this));
			}
		}
		scrollListeners.add(listener);
	}
	
	public void addFocusListener(XFocusListener listener) {
		if(listener == null) {
			return;
		}
		if(focusListeners == null) {
			focusListeners = new XArray<XFocusListener>();
			component.addFocusListener(new XComponentFocusListener(this));
		}
		focusListeners.add(listener);
	}

	public void removeActionListener(XActionListener listener) {
		// Removal only erases from the list. The native adapter stays attached, so later events
		// reach the fire method and find fewer listeners or none.
		if(actionListeners != null) {
			actionListeners.erase(listener);
		}
	}
	
	public void removeMotionListener(XMotionListener listener) {
		if(motionListeners != null) {
			motionListeners.erase(listener);
		}
	}
	
	public void removeResizeListener(XResizeListener listener) {
		if(resizeListeners != null) {
			resizeListeners.erase(listener);
		}
	}

	public void removeKeyListener(XKeyListener listener) {
		if(keyListeners != null) {
			keyListeners.erase(listener);
		}
	}

	public void removeScrollListener(XScrollListener listener) {
		if(scrollListeners != null) {
			scrollListeners.erase(listener);
		}
	}
	
	public void removeFocusListener(XFocusListener listener) {
		if(focusListeners != null) {
			focusListeners.erase(listener);
		}
	}
	
	public void fireAction(XEvent evt) {
		if(actionListeners != null) {
			// Listeners are called in the order they were added, and size() is re-read on each
			// pass.
			for(int i = 0; i < actionListeners.size(); i++) {
				actionListeners.get(i).onAction(action, this, evt);
			}
		}
	}
	
	/**
	 * Press, release, enter, exit, move and drag all notify the one motionListeners list, each
	 * through its own callback.
	 */
	public void firePress(XEvent evt) {
		if(motionListeners != null) {
			for(int i = 0; i < motionListeners.size(); i++) {
				motionListeners.get(i).onPress(action, this, evt);
			}
		}
	}
	
	public void fireRelease(XEvent evt) {
		if(motionListeners != null) {
			for(int i = 0; i < motionListeners.size(); i++) {
				motionListeners.get(i).onRelease(action, this, evt);
			}
		}
	}
	
	public void fireEnter(XEvent evt) {
		if(motionListeners != null) {
			for(int i = 0; i < motionListeners.size(); i++) {
				motionListeners.get(i).onEnter(action, this, evt);
			}
		}
	}
	
	public void fireExit(XEvent evt) {
		if(motionListeners != null) {
			for(int i = 0; i < motionListeners.size(); i++) {
				motionListeners.get(i).onExit(action, this, evt);
			}
		}
	}
	
	public void fireMove(XEvent evt) {
		if(motionListeners != null) {
			for(int i = 0; i < motionListeners.size(); i++) {
				motionListeners.get(i).onMove(action, this, evt);
			}
		}
	}
	
	public void fireDrag(XEvent evt) {
		if(motionListeners != null) {
			for(int i = 0; i < motionListeners.size(); i++) {
				motionListeners.get(i).onDrag(action, this, evt);
			}
		}
	}

	/**
	 * Resize callbacks receive only the component: no action string and no event.
	 */
	public void fireResize() {
		if(resizeListeners != null) {
			for(int i = 0; i < resizeListeners.size(); i++) {
				resizeListeners.get(i).onResize(this);
			}
		}
	}
	
	public void fireKey(XEvent evt) {
		if(keyListeners != null) {
			for(int i = 0; i < keyListeners.size(); i++) {
				keyListeners.get(i).onKey(action, this, evt);
			}
		}
	}

	public void fireScroll(XEvent evt) {
		if(scrollListeners != null) {
			for(int i = 0; i < scrollListeners.size(); i++) {
				scrollListeners.get(i).onScroll(action, this, evt);
			}
		}
	}
	
	public void fireFocus(XEvent evt) {
		if(focusListeners != null) {
			for(int i = 0; i < focusListeners.size(); i++) {
				focusListeners.get(i).onFocus(action, this, evt);
			}
		}
	}
}
