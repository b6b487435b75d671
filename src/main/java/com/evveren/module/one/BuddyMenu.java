/*
 * Keeps together the menu container, the two action values and the listener that buddy menu code
 * uses; it has no behaviour of its own.
 */
package com.evveren.module.one;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XContainer;

///////////////////////////////////////////////////////////////
/**
 * Buddy Menu support.
 */
///////////////////////////////////////////////////////////////
class BuddyMenu
{
	public	XContainer 		menu		= null;

	Object			actionAdd	= null;

	/**
	 * A BuddyMenuItem given this prefix fires the action text prefix:memberId.
	 */
	Object			actionPrefix= null;

	public XActionListener			listener	= null;

	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	BuddyMenu(XContainer menu, Object actionAdd, Object actionPrefix, XActionListener listener)
	{
		this.menu			= menu;
		this.actionAdd 		= actionAdd;
		this.actionPrefix	= actionPrefix;
		this.listener 		= listener;
	}
}
