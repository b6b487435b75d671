/*
 * Menu item that keeps its own checked flag and paints a box with a check mark over the normal
 * item.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class XMenuCheckBox extends XMenuItem {
	
	private static final double[][] MENU_CHECK_BOX_MESH = {
		{-1.0, +0.0},
		{+6.0, -6.0},
		{-1.0, +6.0},
		{-5.0, -4.0}
	};
	
	/**
	 * Shared by every instance and passed as the base listener; it flips the checked state of
	 * whichever component fired.
	 */
	private static final XActionListener actionListener = new XActionListener() {
		
		@Override
		public void onAction (XString text, XComponent component, XEvent event) {
			
			component.setChecked(!component.getChecked());
			
		}
		
	};
	
	private boolean isChecked = false;
	
	public XMenuCheckBox (Object text, boolean state) {
		
		this(text, state, null, null);
		
	}
	
	public XMenuCheckBox (Object text, boolean state, Object action, XActionListener listener) {
		
		super(text, action, actionListener);
		
		addActionListener(listener);
		setChecked(state);
		
	}
	
	@Override
	public boolean getChecked () {
		
		return isChecked;
		
	}
	
	@Override
	public void setChecked (boolean state) {
		
		isChecked = state;
		
	}
	
	/**
	 * The 14-pixel box sits at x 4, centred vertically, so a height of 28 puts it at y 7. The
	 * check polygon is drawn around (11, height / 2), and the translation is undone afterwards.
	 */
	@Override
	protected void draw (XGraphics graphics) {
		
		super.draw(graphics);
		
		int height = getHeight();
		int size	 = 14;
		
		graphics.setColor(XColor.COLOR_LIGHT);
		graphics.drawRect(4, height > size ? (height - size) / 2 : 0, size, size);
		
		if (getChecked()) {
			
			graphics.setColor(getEnabled() ? XColor.COLOR_BLACK : XColor.COLOR_LIGHT);
			graphics.translate(+11, +(height / 2));
			graphics.fillPolygon(MENU_CHECK_BOX_MESH, 0, MENU_CHECK_BOX_MESH.length);
			graphics.translate(-11, -(height / 2));
			
		}
		
	}
	
}
