package com.fendafen.component;

import com.fendafen.object.XString;

/** MotionHandler callback interface. */
public interface XMotionListener
{
    /** Perform a motion action callback. */
    void onPress(XString command, XComponent source, XEvent event);

    //------------------------------------------------------------------------------------------
    /** Perform a motion action callback. */
    void onRelease(XString command, XComponent source, XEvent event);

    //------------------------------------------------------------------------------------------
    /** Perform a motion action callback. */
    void onEnter(XString command, XComponent source, XEvent event);

    //------------------------------------------------------------------------------------------
    /** Perform a motion action callback. */
    void onExit(XString command, XComponent source, XEvent event);

    //------------------------------------------------------------------------------------------
    /** Perform a motion action callback. */
    void onMove(XString command, XComponent source, XEvent event);

    //------------------------------------------------------------------------------------------
    /** Perform a motion action callback. */
    void onDrag(XString command, XComponent source, XEvent event);
}
