/*
 * Paints the frame control labelled Pop Out. It uses the same cleared background and two offset
 * squares as AttachControl, but the arrow head sits at the upper-right end of the diagonal.
 */
package com.evveren.module.one;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XFrameControl;
import com.fendafen.graphics.XGraphics;

///////////////////////////////////////////////////////////////
/**
 * Detach Control.
 */
///////////////////////////////////////////////////////////////
class DetachControl extends XFrameControl
{
	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	public DetachControl(Object action, XActionListener listener)
	{
		super(0, "Pop Out", null, action, listener);
	}

	///////////////////////////////////////////////////////////////
	// draw
	///////////////////////////////////////////////////////////////
	protected void draw(XGraphics graphics)
	{
		super.draw(graphics);

		///////////////////////////////////////////////////////////////
		// draw
		graphics.setColor(getBackground());
		// Clears the whole control to the background before drawing the icon.
		graphics.fillRect(0, 0, getWidth(), getHeight());

		graphics.setColor(getForeground());
		graphics.fillRect(2, 4, 10, 10);
		graphics.fillRect(4, 2, 10, 10);

		graphics.setColor(getBackground());
		// The background-coloured outline marks the edge of the front square.
		graphics.drawRect(3, 1, 11, 11);

		graphics.drawLine(5, 10, 12, 3);
		// Both strokes start at (12,3), which turns the diagonal into an arrow pointing up and to
		// the right.
		graphics.drawLine(12, 3, 9, 3);
		graphics.drawLine(12, 3, 12, 6);

	}
}
