/*
 * Frame control that draws a two-link chain icon for its ViewFrame and tints its background toward
 * green while that frame's isLinked flag is set. Because draw paints with getBackground, the tint
 * follows the flag each time the control repaints.
 */
package com.evveren.module.one;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XFrameControl;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

///////////////////////////////////////////////////////////////
/**
 * Link Control.
 */
///////////////////////////////////////////////////////////////
class LinkControl extends XFrameControl
{
	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	public LinkControl(ViewFrame frame, Object action, XActionListener listener)
	{
		super(0, "Link", frame, action, listener);
	}

	///////////////////////////////////////////////////////////////
	// getBackground
	///////////////////////////////////////////////////////////////
	public XColor getBackground()
	{
		// The cast needs the frame to be a ViewFrame, which the constructor's parameter type
		// ensures; when linked, the colour is moved 0.8 toward green.
		return(((ViewFrame)frame).isLinked ? super.getBackground().move(XColor.COLOR_GREEN, 0.8) : super.getBackground());
	}

	///////////////////////////////////////////////////////////////
	// draw
	///////////////////////////////////////////////////////////////
	protected void draw(XGraphics graphics)
	{
		super.draw(graphics);

		///////////////////////////////////////////////////////////////
		// draw
		///////////////////////////////////////////////////////////////
		// trans background
		graphics.setColor(getBackground());
		// Clears the control to the background, which may be tinted.
		graphics.fillRect(0, 0, getWidth(), getHeight());

		///////////////////////////////////////////////////////////////
		// draw link
		int w = 5;
		int h = 6;

		// Moves the origin to (8,8) and turns by -45 so the links lie on a diagonal; the rotate
		// and translate at the end undo this in reverse order.
		graphics.translate(8, 8);
		graphics.rotate(-45);

		graphics.setColor(getForeground());
		// Two 5 by 6 rounded links, one spanning x -6 to -1 and the other x 1 to 6, each centred
		// on y 0.
		graphics.drawRoundRect(-w - 1, -h / 2, w, h, h, h);
		graphics.drawRoundRect(1, -h / 2, w, h, h, h);

		graphics.setColor(getBackground());
		// Clears the gap between the links, after which a short bar from -2 to 2 joins them.
		graphics.fillRect(-2, -1, 5, 3);
		graphics.setColor(getForeground());
		graphics.drawLine(-2, 0, 2, 0);

		graphics.rotate(45);
		graphics.translate(-8, -8);
	}

}
