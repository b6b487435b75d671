/*
 * Menu entry that shows an optional hot-key trigger text at the right-hand side, next to its
 * label.
 */
package com.evveren.module.one;

import com.evveren.manager.HotKey;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

///////////////////////////////////////////////////////////////
/**
 * Hot-Key Menu Item.
 */
///////////////////////////////////////////////////////////////
class HotKeyMenuItem extends XMenuItem
{
	private HotKey		hotKey				= null;

	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	public HotKeyMenuItem(Object text, Object action, XActionListener listener, HotKey hotKey)
	{
		// Sixteen trailing spaces widen the item so the trigger text drawn at the right does not
		// run into the label.
		super(text + "                ", action, listener);
		this.hotKey = hotKey;
	}

	///////////////////////////////////////////////////////////////
	// draw
	///////////////////////////////////////////////////////////////
	protected void draw(XGraphics graphics)
	{
		super.draw(graphics);

		// Nothing extra is drawn when there is no hot key or no trigger.
		if (hotKey == null || hotKey.trigger == null) return;
		
		graphics.setColor(XColor.COLOR_LIGHT);
		// The text box stops 8 pixels short of the right edge and 2 above the bottom.
		graphics.drawTextAligned(hotKey.trigger, 0, 0, getWidth() - 8, getHeight() - 2,
											   3, 2);
	}
}
