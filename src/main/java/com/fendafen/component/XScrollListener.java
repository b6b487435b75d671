package com.fendafen.component;

import com.fendafen.object.XString;

/**
 * Interface, scroll event listener.
 */
public interface XScrollListener {

	/** Called on scroll event. */
	public void								onScroll( XString action, XComponent component, XEvent event );
}
