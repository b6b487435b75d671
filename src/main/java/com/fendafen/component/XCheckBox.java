/*
 * Check box that paints its own square and check mark over the default drawing. The mark is a
 * four-point polygon defined on a 14-unit grid. It is rescaled to the current box size and cached
 * until that size changes.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

import java.awt.Component;

public class XCheckBox extends XComponent {
	/**
	 * Check mark outline, relative to the box center, in units where the box is 14 wide.
	 */
	private static final double[][] CHECK_BOX_MESH = {{-1, 0}, {6, -6}, {-1, 6}, {-5, -4}};
	private static final double CHECK_BOX_MESH_SIZE = 14;
	
	private double[][] mesh = new double[XCheckBox.CHECK_BOX_MESH.length][2];
	/**
	 * -1 never equals a real box size, so the first draw always fills mesh.
	 */
	private double meshSize = -1;
	
	public XCheckBox(Object text, boolean state) {
		this(text, state, null, null);
	}
	
	public XCheckBox(Object text, boolean state, Object action, XActionListener listener) {
		super(null);
		setText(text);
		setChecked(state);
		setAction(action);
		addActionListener(listener);
	}
	
	@Override
	public void setStyle(int type, XColor override) {
		setForeground(getStyle(type, override) == 1 ? XColor.COLOR_LIGHT : XColor.COLOR_DARK);
	}
	
	@Override
	protected Component buildNative(Object[] items) {
		return new XNativeCheckBox(this);
	}
	
	@Override
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		
		int size = getHeight();
		// The box side is the font height plus 2, never under 14. For example, an 18-pixel font
		// gives 20, which scales point (6, -6) to about (8.6, -8.6).
		int check = getFont().getHeight() + 2;
		
		if (check < 14) {
			check = 14;
		}
		
		if (check != meshSize) {
			meshSize = check;
			for (int index = 0; index < XCheckBox.CHECK_BOX_MESH.length; ++index) {
				mesh[index][0] = XCheckBox.CHECK_BOX_MESH[index][0] * meshSize / XCheckBox.CHECK_BOX_MESH_SIZE;
				mesh[index][1] = XCheckBox.CHECK_BOX_MESH[index][1] * meshSize / XCheckBox.CHECK_BOX_MESH_SIZE;
			}
		}
		
		graphics.setColor(XColor.COLOR_LIGHT);
		// The box is centered vertically when the component is taller than it, otherwise pinned to
		// the top, and it starts 2 pixels in from the left.
		graphics.fillRect(2, size > check ? (size - check) / 2 : 0, check, check);
		
		graphics.setColor(getFocused() && getEnabled() ? XComponent.COLOR_FOCUS : XColor.COLOR_GRAY);
		graphics.drawRect(2, size > check ? (size - check) / 2 : 0, check - 1, check - 1);
		
		if (getChecked()) {
			graphics.setColor(getEnabled() ? XColor.COLOR_BLACK : XColor.COLOR_GRAY);
			// Translate to the box center to draw the mesh, then translate back so later drawing
			// keeps the original origin.
			graphics.translate(2 + check / 2, size / 2);
			graphics.fillPolygon(mesh, 0, mesh.length);
			graphics.translate(-2 - check / 2, -size / 2);
		}
	}
}
