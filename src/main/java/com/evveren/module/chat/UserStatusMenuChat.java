package com.evveren.module.chat;

import com.fendafen.component.XMenu;
import com.fendafen.graphics.XGraphics;

/**
 * User status menu for chat.
 */
class UserStatusMenuChat extends XMenu {

	/**
	 * Chat use case scheme.
	 */
	private ChatScheme scheme = null;

	/**
	 * Current user status.
	 */
	public int status  = 3;

	/**
	 * User status menu use case constructor.
	 *
	 * @param scheme chat scheme
	 */
	UserStatusMenuChat(ChatScheme scheme) {
		super("");
		this.scheme = scheme;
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
		graphics.setColor(status == 0
				? scheme.memberOnlineColor : status == 1
				? scheme.memberAwayColor : scheme.memberOfflineColor);
		graphics.fillOval(getHeight() / 2 - 5, getHeight() / 2 - 4, 10.0, 10.0);
	}
}
