/*
 * Desktop pane peer with a transparent background that paints its owner's drawNative after Swing's
 * own painting.
 */
package com.fendafen.component;

import java.awt.Graphics;

import javax.swing.JDesktopPane;

class XNativeDesktopContainer extends JDesktopPane implements XComponentNativeHandler
{
    private XComponent component = null;

    //----------------------------------------------------------------------------------------------
    public XNativeDesktopContainer(XComponent c)
    {
        this.component = c;

        //--- Make native transparent ---
        setBackground(null);
    }

    //----------------------------------------------------------------------------------------------
    public XComponent getXComponent() { return component; }

    /** Paint the native panel. */
    @Override
    protected void paintComponent(Graphics g)
    {
        // Swing paints the pane and its frames' background first, so the owner's drawing lands on
        // top.
        super.paintComponent(g);

        //--- Draw component stuff ---
        component.drawNative(g);
    }
}
