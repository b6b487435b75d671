package com.fendafen.component;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Transparent BorderLayout panel for an XDesktop; the owner draws over it.
 */
class XNativeDesktop extends JPanel implements XComponentNativeHandler
{
    private XComponent component = null;

    //--------------------------------------------------------------------------
    /** Create a default XNativeDesktop.
     @param c is the XDesktop component that owns this native component.
     **/
    public XNativeDesktop(XComponent c)
    {
        super(new BorderLayout());

        this.component = c;

        //--- Make native transparent ---
        setBackground(null);
    }

    //--------------------------------------------------------------------------
    /** Return the XComponent owning this native component. */
    public XComponent getXComponent() { return component; }

    /** Paint the native panel. */
    @Override
    protected void paintComponent(Graphics g)
    {
        // Swing paints first, so the owner's drawing stays on top.
        super.paintComponent(g);

        //--- Draw component stuff ---
        component.drawNative(g);
    }
}
