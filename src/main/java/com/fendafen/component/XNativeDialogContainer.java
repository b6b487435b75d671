/*
 * Opaque BorderLayout panel used as dialog content. It paints its owner's drawNative after Swing's
 * own painting.
 */
package com.fendafen.component;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JPanel;

class XNativeDialogContainer extends JPanel implements XComponentNativeHandler
{
    private XComponent component = null;

    //----------------------------------------------------------------------------------------------
    public XNativeDialogContainer(XComponent c)
    {
        // BorderLayout lets a single child fill the whole dialog.
        super(new BorderLayout());

        this.component = c;
    }

    //----------------------------------------------------------------------------------------------
    public XComponent getXComponent() { return component; }

    /** Paint the native panel. */
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        //--- Draw component stuff ---
        component.drawNative(g);
    }
}
