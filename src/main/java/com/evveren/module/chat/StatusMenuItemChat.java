package com.evveren.module.chat;

import com.evveren.connection.ChatHandler;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

/**
 * Status menu item widget for chat.
 */
class StatusMenuItemChat extends XMenuItem {

	private static final double[][] STATUS_CHECK_MESH = {
		{-1, 0}, {6,-6}, {-1,6}, {-5, -4}
	};

	private ChatScheme scheme = null;
	private int status = 3;

	/**
	 * Status menu item widget constructor.
	 *
	 * @param scheme chat scheme
	 * @param object item label
	 * @param status status represented by the item
	 * @param action action listener
	 */
	StatusMenuItemChat(ChatScheme scheme, Object object, int status, XActionListener action) {
		super(new XString("   %s", object), new XString("status:%d", status), action);
		this.scheme = scheme;
		this.status = status;
	}

	/**
	 * Redraw widget.
	 *
	 * @param graphics graphics context
	 */
	@Override
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		int h = getHeight();
		int s = 12;
		graphics.setColor(status == 0
				? scheme.memberOnlineColor : status == 1
				? scheme.memberAwayColor : scheme.memberOfflineColor);
		graphics.fillOval(16, (h - s) / 2, s, s);
		graphics.setColor(XColor.COLOR_BLACK);
		graphics.drawOval(16, (h - s) / 2, s, s);

		if (status == ChatHandler.getInstance().user.status) {
			graphics.translate(2 + s / 2, h / 2);
			graphics.fillPolygon(STATUS_CHECK_MESH, 0, STATUS_CHECK_MESH.length);
			graphics.translate(-2 - s / 2, -h / 2);
		}
	}
}
