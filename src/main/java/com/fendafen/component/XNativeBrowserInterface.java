package com.fendafen.component;

import com.fendafen.object.XString;

/** OS independent Browser interface. */
interface XNativeBrowserInterface
{
    /** Return whether the browser is currently loading. */
    boolean isLoading();

    //--------------------------------------------------------------------------
    /** Return browser window title. */
    XString getTitle();

    //--------------------------------------------------------------------------------------
    /** Return URL link address. */
    XString getLink();

    //--------------------------------------------------------------------------------------
    /** Set URL link address. */
    void setLink(Object link);

    //--------------------------------------------------------------------------------------
    /** Reload current link. */
    void reload();

    //--------------------------------------------------------------------------------------
    /** Navigate back. */
    boolean goBack();

    //--------------------------------------------------------------------------------------
    /** Navigate forward. */
    boolean goForward();
}
