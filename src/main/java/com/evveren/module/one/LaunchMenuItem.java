/*
 * Menu entry that draws a launch icon at its right end: two offset squares with an arrow to the
 * upper right, inside a square as tall as the item.
 */
package com.evveren.module.one;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

///////////////////////////////////////////////////////////////
/**
 * Launch Menu Item.
 */
///////////////////////////////////////////////////////////////
class LaunchMenuItem extends XMenuItem
{
	private static final int		BORDER				= 6;

	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	LaunchMenuItem(Object text, Object action, XActionListener listener)
	{
		// Nine trailing spaces keep room on the right for the icon.
		super(XString.get(text).append("         "), action, listener);
	}

	///////////////////////////////////////////////////////////////
	// draw
	///////////////////////////////////////////////////////////////
	protected void draw(XGraphics graphics)
	{
		super.draw(graphics);

		int width		= getWidth();
		int height 		= getHeight();

		// Falls back to the light colour when no background is set, so derive always has a colour
		// to work from.
		XColor background = (getBackground() != null) ? getBackground() : XColor.COLOR_LIGHT;

		XColor darker = background.derive(-0.4, true);

		// translate graphics
		graphics.translate(width - height, 0);

		// After the translate, x runs from 0 to the height across the icon square; at height 24
		// the squares are 14 pixels wide, at (6,8) and (8,6).
		graphics.setColor(darker);
		graphics.fillRect(BORDER, BORDER + 2, height- BORDER - 4, height- BORDER - 4);
		graphics.fillRect(BORDER + 2, BORDER, height- BORDER - 4, height- BORDER - 4);

		graphics.setColor(background);
		graphics.drawRect(BORDER + 1, BORDER - 1, height- BORDER - 3, height- BORDER - 3);

		// At height 24 the diagonal runs from (9,17) to (19,7), and strokes from (16,7) and
		// (19,10) meet at its end to form the arrow head.
		graphics.drawLine(BORDER + 3, height- BORDER - 1, height - 6 + 1, + BORDER + 1);
		graphics.drawLine(height- BORDER - 2, + BORDER + 1, height - 6 + 1, + BORDER + 1);
		graphics.drawLine(height- BORDER + 1, BORDER + 4, height - 6 + 1, BORDER + 1);

		// translate graphics
		graphics.translate(height - width, 0);

	}
}
