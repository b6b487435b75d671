package com.evveren.module.chat;

import com.evveren.connection.ChatHandler;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

/**
 * Status menu chat use case item widget.
 */
class StatusMenuItem extends XMenuItem {

	/**
	 * Status mesh data.
	 */
	private static final double[][] STATUS_CHECK_MESH = {
		{-1, 0}, {6,-6}, {-1,6}, {-5, -4}
	};

	/**
	 * Current status.
	 */
	private int status = 0;

	/**
	 * Active color scheme.
	 */
	private ChatScheme scheme = null;

	/**
	 * Status menu chat use case item constructor.
	 *
	 * @param scheme color scheme, may be null
	 * @param object item label
	 * @param status status represented by the item
	 * @param action action listener
	 */
	public StatusMenuItem(ChatScheme scheme, Object object, int status, XActionListener action) {
		super(new XString("   %s", object), new XString("status:%d", status), action);
		this.status = status;
		this.scheme = scheme;
	}

	/**
	 * Status menu chat use case item redraw.
	 *
	 * @param graphics graphics context
	 */
	@Override
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		int height = getHeight();
		int width = 12;

		graphics.setColor(scheme != null ? status == 0
									? scheme.memberOnlineColor : status == 1
									? scheme.memberAwayColor : scheme.memberOfflineColor :
									status == 0
									? XColor.COLOR_GREEN : status == 1
									? XColor.COLOR_ORANGE : XColor.COLOR_RED);
		graphics.fillOval(16, (height - width) / 2, width, width);

		graphics.setColor(XColor.COLOR_BLACK);
		graphics.drawOval(16, (height - width) / 2, width, width);

		if (status == ChatHandler.getInstance().user.status) {
			graphics.translate(2 + width / 2, height / 2);
			graphics.fillPolygon(STATUS_CHECK_MESH, 0, STATUS_CHECK_MESH.length);
			graphics.translate(-2 - width / 2, -height / 2);
		}
	}
}
