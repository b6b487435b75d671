/*
 * Draws a bell icon, scaled to the button width, over the base HeaderButton painting, and switches
 * to the scheme's active icon and border colours while the pointer is over the button.
 */
package com.evveren.module.one;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

///////////////////////////////////////////////////////////////
/**
 * Alert Button.
 */
///////////////////////////////////////////////////////////////
class AlertButton extends HeaderButton
{
	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	public AlertButton(OneScheme scheme, Object action, XActionListener listener)
	{
		super(scheme, "Alerts", action, listener);
	}

	///////////////////////////////////////////////////////////////
	// draw
	///////////////////////////////////////////////////////////////
	protected void draw(XGraphics graphics)
	{ 
		super.draw(graphics);

		// Every coordinate comes from the width. At the default 24 pixels, the handle oval sits at
		// (10,1) and is 4 by 6, and the clapper sits at (13,19) and is 4 by 4.
		int unit = getWidth();

		///////////////////////////////////////////////////////////////
		// handle
		graphics.setColor(isOver ? scheme.activeIconColor : scheme.inactiveIconColor);
		// The clapper is painted before the bell body, so the body and base cover its upper part.
		graphics.fillOval(unit / 2 - 2, 1, 4, unit / 4);
		graphics.fillOval((unit * 9) / 16, (unit * 5) / 6 - 1, unit / 6, unit / 6);

		graphics.setColor(isOver ? scheme.activeBorderColor : scheme.inactiveBorderColor);
		graphics.drawOval(unit / 2 - 2, 1, 4, unit / 4);
		graphics.drawOval((unit * 9) / 16, (unit * 5) / 6 - 1, unit / 6, unit / 6);

		///////////////////////////////////////////////////////////////
		// bell
		graphics.setColor(isOver ? scheme.activeIconColor : scheme.inactiveIconColor);
		// At width 24 the body is a 14 by 18 oval at (5,3), whose lower half is squared off by a
		// rect at (5,12), resting on a 16 by 3 base at (4,18).
		graphics.fillRect(unit / 4 - 1, unit / 2, unit / 2 + 2, unit / 4);
		graphics.fillOval(unit / 4 - 1, unit / 8, unit / 2 + 2, (unit * 3) / 4);
		graphics.fillRect(unit / 4 - 2, (unit * 3) / 4, unit / 2 + 4, unit / 8);
		
		graphics.setColor(isOver ? scheme.activeBorderColor : scheme.inactiveBorderColor);
		// The outline is two sides down the squared-off part, the upper half of the oval drawn as
		// a 0 to 180 degree arc, and the base rectangle.
		graphics.drawLine(unit / 4 - 1, unit / 2, unit / 4 - 1, (unit * 3) / 4);
		graphics.drawLine((unit * 3) / 4 + 1, unit / 2, (unit * 3) / 4 + 1, (unit * 3) / 4);
		graphics.drawArc(unit / 4 - 1, unit / 8, unit / 2 + 2, (unit * 3) / 4, 0, 180);
		graphics.drawRect(unit / 4 - 2, (unit * 3) / 4, unit / 2 + 4, unit / 8);
	}

}
