/*
 * Provides radio boxes that share an XArray group. Checking one box unchecks every other box in
 * its group. A shared action listener checks a box when it is activated, but never unchecks it.
 * The box draws its own circle, with an inner dot when checked, sized from the font height.
 */
package com.fendafen.component;

import com.fendafen.collection.XArray;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

import java.awt.Component;

import javax.swing.JRadioButton;

// ------------------------------------------------------------------------
//  class definition
// ------------------------------------------------------------------------
public class XRadioBox extends XComponent {
	/**
	 * Activation only ever checks a box. Unchecking happens only when another box in the group
	 * becomes checked.
	 */
	private static final XActionListener actionListener = new XActionListener() {
		@Override public void onAction(XString tag, XComponent component, XEvent event) {
			if (!component.getChecked()) component.setChecked(true);
		}
	};

	private boolean isChecked = false;
	/**
	 * The group this box belongs to. It is shared by reference with every other box in the same
	 * group.
	 */
	private XArray<XRadioBox> group = null;

	// ------------------------------------------------------------------------
	//  Public Methods
	// ------------------------------------------------------------------------
	public static XArray<XRadioBox> createGroup() {
		return new XArray<XRadioBox>();
	}

	public XRadioBox(Object text, boolean isChecked) {
		this(text, isChecked, null);
	}

	public XRadioBox(Object text, boolean isChecked, XArray<XRadioBox> group) {
		this(text, isChecked, group, null, null);
	}

	public XRadioBox(Object text, boolean isChecked, XArray<XRadioBox> group, Object receiver, XActionListener listener) {
		super(null);

		// Without a group, the box gets a group of its own, so it never unchecks any other box.
		this.group = group != null ? group : createGroup();
		this.group.add(this);

		setText(text);
		// Runs after joining the group, so a box created checked unchecks the boxes already in it.
		setChecked(isChecked);
		setAction(receiver);
		addActionListener(actionListener);
		addActionListener(listener);
	}

	@Override public void setStyle(int style, XColor color) {
		setForeground(getStyle(style, color) == 1 ? XColor.COLOR_LIGHT : XColor.COLOR_DARK);
	}

	public XArray<XRadioBox> getGroup() {
		return group;
	}

	@Override public boolean getChecked() {
		return isChecked;
	}

	@Override public void setChecked(boolean isChecked) {
		// The early return also ends the cascade: a box told to uncheck that is already unchecked
		// does nothing further.
		if (this.isChecked == isChecked) return;

		this.isChecked = isChecked;
		redraw();

		if (isChecked) {
			// Only a box becoming checked walks the group. The unchecked boxes do not walk it
			// again.
			for (int index = 0; index < group.size(); index++)
				if (group.get(index) != this) group.get(index).setChecked(false);
		}
	}

	@Override public void setText(Object text) {
		super.setText(text);
		((JRadioButton)getNative()).setText(getText().getNative());
	}

	@Override protected Component buildNative(Object parameters[]) {
		return new XNativeRadioBox(this);
	}

	@Override protected void draw(XGraphics graphics) {
		super.draw(graphics);
		
		int height = getHeight();
		// radius is used as the full width and height of the outer circle.
		int radius = getFont().getHeight() + 2;
		
		graphics.setColor(getFocused() ? XColor.COLOR_LIGHT.move(COLOR_FOCUS, 0.4) : XColor.COLOR_LIGHT);
		// Centres the circle vertically, or pins it to the top when the box is too short. For
		// example, font height 14 gives 16, and a box height of 24 puts the top at 4.
		graphics.fillOval(2, height > radius ? (height - radius) / 2 : 0, radius, radius);
		
		if (getChecked()) {
			graphics.setColor(getEnabled() ? XColor.COLOR_BLACK : XColor.COLOR_GRAY);
			// The dot is inset 3 pixels on each side. In the example above, it sits at (5, 7) with
			// a size of 10.
			graphics.fillOval(5, height > radius ? (height - radius) / 2 + 3 : 3, radius - 6, radius - 6);
		}
	}
}
