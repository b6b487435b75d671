/*
 * Callback receiving a command, its source component and the event.
 */
package com.fendafen.component;

import com.fendafen.object.XString;

public interface XFocusListener {
	void onFocus(XString command, XComponent source, XEvent event);
}
