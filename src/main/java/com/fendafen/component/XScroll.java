/*
 * Wraps one component in a scroll pane. Two XScrollBar objects are created, and their Swing bars
 * are installed as the pane's horizontal and vertical bars. Style changes are passed straight
 * through to the wrapped child.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;

import java.awt.Component;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

// ------------------------------------------------------------------------
//  class definition
// ------------------------------------------------------------------------
public class XScroll extends XComponent {
	private XComponent child = null;
	private XScrollBar barH = null;
	private XScrollBar barV = null;

	// ------------------------------------------------------------------------
	//  Public Methods
	// ------------------------------------------------------------------------
	public XScroll(XComponent component, boolean showBarH, boolean showBarV) {
		// The child and the two bar flags reach buildNative through this parameter array.
		super(new Object[] { component, showBarH, showBarV });

		barH = new XScrollBar(true);
		barV = new XScrollBar(false);

		child = component;
		((JScrollPane)getNative()).setHorizontalScrollBar((JScrollBar)barH.getNative());
		((JScrollPane)getNative()).setVerticalScrollBar((JScrollBar)barV.getNative());
	}

	@Override public void setStyle(int style, XColor color) {
		if (child != null) child.setStyle(style, color);
	}
	
	public XComponent getChild() {
		return child;
	}
	
	public XScrollBar getScrollBar(boolean isHorizontal) {
		// Passing true returns the horizontal bar, and false returns the vertical one.
		return isHorizontal ? barH : barV;
	}

	@Override protected Component buildNative(Object parameters[]) {
		// The identity tests work because the autoboxed true values are Boolean.TRUE.
		return new XNativeScroll(this, (XComponent)parameters[0], parameters[1] == Boolean.TRUE, parameters[2] == Boolean.TRUE);
	}
}
