package com.fendafen.component;

import com.fendafen.object.XString;

/**
 * Key listener.
 *
 * <p>A key listener.</p>
 */
public interface XKeyListener
{
	/**
	* A key event handler.
	*
	* @param	key      key symbol
	* @param	source   source of the event
	* @param	e        event
	*/
	public void onKey(XString key, XComponent source, XEvent e);
}
