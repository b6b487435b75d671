/*
 * Base class for the small icon buttons in a header: a 24 by 24 spacer that carries a hint, an
 * action and a listener, and tracks whether the pointer is over it. It registers itself as its own
 * motion listener, so onEnter and onExit flip isOver and redraw. Subclasses read isOver and the
 * shared OneScheme in draw to choose active or inactive colours. create maps a type constant to
 * the matching subclass.
 */
package com.evveren.module.one;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XString;

///////////////////////////////////////////////////////////////
/**
 * Header Button.
 */
///////////////////////////////////////////////////////////////
public class HeaderButton extends XSpacer implements XMotionListener
{
	///////////////////////////////////////////////////////////////
	// constants
	public static final int		HEADER_BUTTON_ASK		= 1;

	public static final int		HEADER_BUTTON_HELP		= 2;

	public static final int		HEADER_BUTTON_ALERT		= 3;

	/**
	 * Supplies the icon and border colours that subclasses choose between.
	 */
	protected OneScheme  		scheme		= null;

	/**
	 * True between an enter event and the next exit event.
	 */
	protected boolean 			isOver		= false;

	///////////////////////////////////////////////////////////////
	// factory
	///////////////////////////////////////////////////////////////
	public static HeaderButton create(int type, OneScheme scheme, Object action, XActionListener listener)
	{
		// Any type other than 1, 2 or 3 falls through to null, so callers must check the result.
		switch (type)
		{
			case HEADER_BUTTON_ASK: return (new AskButton(scheme, action, listener));
			case HEADER_BUTTON_HELP: return (new HelpButton(scheme, action, listener));
			case HEADER_BUTTON_ALERT: return (new AlertButton(scheme, action, listener));
		}
		return (null);
	}
	
	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	public HeaderButton(OneScheme scheme, Object hint, Object action, XActionListener listener)
	{
		// Each header button starts at 24 by 24; HelpButton widens itself afterwards.
		super(24, 24);

		this.scheme			= scheme;

		setHint(hint);
		setAction(action);
		addActionListener(listener);
		// Listening to itself is what keeps isOver current; the press, release, move and drag
		// handlers below do nothing.
		addMotionListener(this);
	}

	///////////////////////////////////////////////////////////////
	// onEnter
	///////////////////////////////////////////////////////////////
	public void onEnter(XString action, XComponent component, XEvent event)
	{
		isOver = true;
		// Repaints so the hover colours show at once.
		redraw();
	}

	///////////////////////////////////////////////////////////////
	// onExit
	///////////////////////////////////////////////////////////////
	public void onExit(XString action, XComponent component, XEvent event)
	{
		isOver = false;
		redraw();
	}

	///////////////////////////////////////////////////////////////
	// onPress
	///////////////////////////////////////////////////////////////
	public void onPress(XString action, XComponent component, XEvent event)
	{
	}

	///////////////////////////////////////////////////////////////
	// onRelease
	///////////////////////////////////////////////////////////////
	public void onRelease(XString action, XComponent component, XEvent event)
	{
	}

	///////////////////////////////////////////////////////////////
	// onMove
	///////////////////////////////////////////////////////////////
	public void onMove(XString action, XComponent component, XEvent event)
	{
	}

	///////////////////////////////////////////////////////////////
	// onDrag
	///////////////////////////////////////////////////////////////
	public void onDrag(XString action, XComponent component, XEvent event)
	{
	}

}
