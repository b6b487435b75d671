/*
 * Holds the arguments of one show request that was deferred while the root window was minimized,
 * so that XDialog.restore() can repeat the call.
 */
package com.fendafen.component;

import com.fendafen.object.XObject;

class XDialogStore extends XObject {
	public XDialog window = null;
	public XComponent parent = null;
	public int x = 0;
	public int y = 0;
	public int gravityX = 2;
	public int gravityY = 2;

	public XDialogStore(XDialog window, XComponent parent, int x, int y, int gravityX, int gravityY) {
		this.window = window;
		this.parent = parent;
		this.x = x;
		this.y = y;
		this.gravityX = gravityX;
		this.gravityY = gravityY;
	}
}
