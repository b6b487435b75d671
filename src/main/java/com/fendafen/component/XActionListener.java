/*
 * Callback that receives an action name, the component that fired it, and the event.
 */
package com.fendafen.component;

import com.fendafen.object.XString;

public interface XActionListener {
	public void onAction(XString action, XComponent sender, XEvent event);
}
