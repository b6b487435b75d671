/*
 * Menu separator component whose native peer is an XNativeMenuSeparator, built on demand by
 * buildNative, with null passed to the XComponent constructor.
 */
package com.fendafen.component;

import java.awt.Component;

class XMenuSeparator extends XComponent
{
    //----------------------------------------------------------------------------------------------
    public XMenuSeparator() { super((Object[])null); }

    //----------------------------------------------------------------------------------------------
    /** Build native MenuSeparator. */
    @Override
    protected Component buildNative(Object ... params) { return new XNativeMenuSeparator(this); }
}
