/*
 * Checkbox peer that keeps Swing's painting, adds the owner's drawNative on top, and sizes its
 * left border from the font so the box and label stay spaced at larger font sizes.
 */
package com.fendafen.component;

import com.fendafen.object.XScreen;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/** XNativeCheckBox is a XComponent native CheckBox class. **/
class XNativeCheckBox extends JCheckBox implements XComponentNativeHandler
{
    /**
     * Box size in unscaled pixels, compared against the font size when the left border is
     * computed.
     */
    public static final int CHECK_BOX_SIZE = 14;

    private XComponent component = null;

    //----------------------------------------------------------------------------------------------
    public XNativeCheckBox(XComponent c)
    {
        this.component = c;

        // A null background lets the parent's colour show through behind the box.
        setBackground(null);
        setFocusPainted(false);
    }

    //----------------------------------------------------------------------------------------------
    public XComponent getXComponent() { return component; }

    //----------------------------------------------------------------------------------------------
    public void setFont(Font font)
    {
        super.setFont(font);

        // The border is top = scale, left = (font size − 14 + 2, or 2 when the font size is 14 or
        // less) × scale, bottom = scale, right = 2 × scale. Example: font 18 at scale 1 gives a
        // left border of 6. A null font leaves the border unchanged.
        if(font != null) setBorder(BorderFactory.createEmptyBorder((int)(XScreen.SCREEN_SCALE),
            (int)((font.getSize() > CHECK_BOX_SIZE ? font.getSize() - CHECK_BOX_SIZE + 2 : 2) *
                XScreen.SCREEN_SCALE), (int)(XScreen.SCREEN_SCALE), (int)(2 * XScreen.SCREEN_SCALE)));
    }

    /** Paint the native panel. */
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        //--- Draw component stuff ---
        component.drawNative(g);
    }
}
