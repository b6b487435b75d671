/*
 * Wraps a Swing password field as an XComponent with dark or light colouring. It can select its
 * whole content on gaining focus, its column count is scaled from a maximum length, and gravity
 * sets its horizontal text alignment. When both spacings are zero, changing the size or font
 * recomputes an empty border from the box height.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

// ------------------------------------------------------------------------
//  class definition
// ------------------------------------------------------------------------
public class XPasswordBox extends XComponent {
	/**
	 * A single listener shared by every password box. It is added or removed per box in
	 * setAutoSelect.
	 */
	private static final FocusListener focusListener = new FocusListener() {
		@Override public void focusGained(FocusEvent event) {
			((JPasswordField)event.getSource()).selectAll();
		}

		@Override public void focusLost(FocusEvent event) {}
	};
	
	private boolean autoSelect = false;

	// ------------------------------------------------------------------------
	//  Public Methods
	// ------------------------------------------------------------------------
	public XPasswordBox(Object text) {
		this(text, -1);
	}

	public XPasswordBox(Object text, int maximumLength) {
		this(text, maximumLength, null, null);
	}

	public XPasswordBox(Object text, int maximumLength, Object receiver, XActionListener listener) {
		super(null);

		// Since the field starts false, this registers the focus listener.
		setAutoSelect(true);
		setText(text);
		setStyle(1, null);
		// Blends the length with its scaled value, two parts to one. For example, a length of 12
		// at a scale of 1.5 gives (24 + 18) / 3 = 14 columns.
		if (maximumLength >= 0) ((JPasswordField)getNative()).setColumns((int)((maximumLength * 2 + maximumLength * XScreen.SCREEN_SCALE) / 3));

		setAction(receiver);
		addActionListener(listener);
	}

	@Override public void setStyle(int style, XColor color) {
		// Style 1 gives a dark background with white text and a light caret. Any other style gives
		// a white background with black text and a dark caret.
		if (getStyle(style, color) == 1) {
			setBackground(XColor.COLOR_DARK);
			setForeground(XColor.COLOR_WHITE);
			((JPasswordField)getNative()).setCaretColor(XColor.COLOR_LIGHT.getNative());
		}

		else {
			setBackground(XColor.COLOR_WHITE);
			setForeground(XColor.COLOR_BLACK);
			((JPasswordField)getNative()).setCaretColor(XColor.COLOR_DARK.getNative());
		}
	}
	
	public boolean getAutoSelect() {
		return autoSelect;
	}
	
	public void setAutoSelect(boolean autoSelect) {
		// The early return keeps the shared listener from being registered twice on the same
		// field.
		if (this.autoSelect == autoSelect) return;
		this.autoSelect = autoSelect;
		if (this.autoSelect) getNative().addFocusListener(focusListener);
		else getNative().removeFocusListener(focusListener);
	}
	
	@Override public void setSize(int width, int height) {
		super.setSize(width, height);
		updateBorder(height);
	}

	@Override public void setFont(XFont font) {
		super.setFont(font);
		// Zero makes updateBorder use the current height, or the font height if there is none.
		updateBorder(0);
	}

	@Override public XString getText() {
		// Builds the string from the field's char array. Each call returns a new XString.
		return new XString(new String(((JPasswordField)getNative()).getPassword()));
	}

	@Override public void setText(Object text) {
		((JPasswordField)getNative()).setText(text != null ? text.toString() : null);
	}

	@Override public void setGravity(int gravityX, int gravityY) {
		super.setGravity(gravityX, gravityY);
		((JPasswordField)getNative()).setHorizontalAlignment(getGravityX() == 1 ? SwingConstants.LEFT : getGravityX() == 2 ? SwingConstants.CENTER : SwingConstants.RIGHT);
	}

	@Override protected Component buildNative(Object parameters[]) {
		return new XNativePasswordBox(this);
	}
	
	private void updateBorder(int height) {
		// A positive spacing on either axis leaves the existing border alone.
		if (getSpacingX() > 0 || getSpacingY() > 0) return;
		if (height <= 0) height = getHeight();
		// The height is taken from the argument, then the current height, then the font height
		// plus 2.
		if (height <= 0) height = getFont().getHeight() + 2;
		((JComponent)getNative()).setBorder(BorderFactory.createEmptyBorder((int)(4 * XScreen.SCREEN_SCALE), (int)(height / 2 * XScreen.SCREEN_SCALE), (int)(4 * XScreen.SCREEN_SCALE), (int)(height / 4 * XScreen.SCREEN_SCALE)));
	}
}
