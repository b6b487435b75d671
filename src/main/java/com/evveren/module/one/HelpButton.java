/*
 * Text button that paints the word Help in bold 14 point. It uses the scheme's active icon colour
 * on hover and its up-change colour otherwise.
 */
package com.evveren.module.one;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;

///////////////////////////////////////////////////////////////
/**
 * Help Button.
 */
///////////////////////////////////////////////////////////////
class HelpButton extends HeaderButton
{
	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	public HelpButton(OneScheme scheme, Object action, XActionListener listener)
	{
		super(scheme, "Have a Question?", action, listener);

		// Widened to 36 so the word fits; the inherited constructor has already set 24 by 24.
		setSize(36, 24);
		setFont(XFont.bold(14));
	}

	///////////////////////////////////////////////////////////////
	// draw
	///////////////////////////////////////////////////////////////
	protected void draw(XGraphics graphics)
	{
		super.draw(graphics);

		///////////////////////////////////////////////////////////////
		// vars
		int w = getWidth(), h = getHeight();

		///////////////////////////////////////////////////////////////
		// draw text
		graphics.setAlpha(1.0);
		// Unlike the icon buttons, the colour when the pointer is away is upChangeColor rather
		// than inactiveIconColor.
		graphics.setColor(isOver ? scheme.activeIconColor : scheme.upChangeColor);
		// Aligned within the full width and the height less 5, which lifts the text above the
		// bottom edge.
		graphics.drawTextAligned("Help", 0, 0, w, h - 5, 2, 2);

	}

} // HelpButton
