/*
 * Provides a flow-style container. Gravity sets the alignment of the native panel's FlowLayout,
 * and spacing sets the gaps of the container's FlowLayout. With padding, a second XNativePanel is
 * built as the container that receives the children, and it is nested inside the outer native
 * panel. Each layout call takes effect only when the panel in question uses a FlowLayout.
 */
package com.fendafen.component;

import com.fendafen.object.XScreen;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

// ------------------------------------------------------------------------
//  class definition
// ------------------------------------------------------------------------
public class XPanel extends XContainer {
	// ------------------------------------------------------------------------
	//  Public Methods
	// ------------------------------------------------------------------------
	public XPanel(boolean usePadding) {
		this(usePadding, 0, 0);
	}

	public XPanel(boolean usePadding, int spacingX, int spacingY) {
		// By default, x gravity is 1, and y gravity is 2 with padding or 1 without.
		this(usePadding, spacingX, spacingY, 1, usePadding ? 2 : 1);
	}
	
	public XPanel(boolean usePadding, int spacingX, int spacingY, int gravityX, int gravityY) {
		super(new Object[] { usePadding });
		setSpacing(spacingX, spacingY);
		setGravity(gravityX, gravityY);

		// Nests the inner padding panel inside the outer native, so children added to the
		// container end up inside the outer panel.
		if (usePadding) ((XNativePanel)getNative()).add(getNativeContainer());
	}

	@Override public void setGravity(int gravityX, int gravityY) {
		super.setGravity(gravityX, gravityY);

		LayoutManager layout = ((JPanel)getNative()).getLayout();
		// Gravity 1 maps to LEFT, 2 to CENTER, and any other value to RIGHT.
		if (layout instanceof FlowLayout) ((FlowLayout)layout).setAlignment(getGravityX() == 1 ? FlowLayout.LEFT : getGravityX() == 2 ? FlowLayout.CENTER : FlowLayout.RIGHT);
	}

	@Override public void setSpacing(int spacingX, int spacingY) {
		super.setSpacing(spacingX, spacingY);
		
		// Spacing is applied to the container's layout, while gravity above is applied to the
		// native's layout. With padding, these are two different panels.
		LayoutManager layout = ((JPanel)getNativeContainer()).getLayout();
		if (layout instanceof FlowLayout) {
			((FlowLayout)layout).setHgap((int)(getSpacingX() * XScreen.SCREEN_SCALE));
			((FlowLayout)layout).setVgap((int)(getSpacingY() * XScreen.SCREEN_SCALE));
		}
	}

	@Override protected Component buildNative(Object parameters[]) {
		// The identity test works because the autoboxed true in the constructor is Boolean.TRUE.
		return new XNativePanel(this, parameters[0] == Boolean.TRUE);
	}

	@Override protected Container buildNativeContainer(Object parameters[]) {
		// Without padding, no separate container is built.
		return parameters[0] == Boolean.TRUE ? new XNativePanel(this, true) : null;
	}
}
