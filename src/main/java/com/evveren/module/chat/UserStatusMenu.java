package com.evveren.module.chat;

import com.fendafen.component.XMenu;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

/**
 * User status menu widget.
 */
class UserStatusMenu extends XMenu {

	/**
	 * Current user status.
	 */
	public int status  = 0x03;

	/**
	 * User status menu constructor.
	 */
	public UserStatusMenu() {
		super("");
		setSize(25, -1);
	}

	/**
	 * Redraw widget.
	 *
	 * @param graphics graphics context
	 */
	@Override
	protected void draw(XGraphics graphics) {
		super.draw(graphics);

		graphics.setColor(
				status == 0 ? XColor.COLOR_GREEN : status == 1
				? XColor.COLOR_ORANGE :	status == 2
				? XColor.COLOR_RED : XColor.COLOR_LIGHT);
		graphics.fillOval(getHeight() / 2 - 5, getHeight() / 2 - 4, 10.0, 10.0);
	}
}
