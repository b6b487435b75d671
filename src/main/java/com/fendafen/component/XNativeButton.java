package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * Swing button painted by hand from the owner's background colour. Its own mouse listener tracks
 * hover and press to choose that colour.
 */
class XNativeButton extends JButton implements XComponentNativeHandler, MouseListener
{
    /**
     * Unscaled border in pixels; at screen scale 2 it becomes 10 px on each side.
     */
    private static final int BUTTON_BORDER = 5;

    private XComponent component = null;

    private boolean isOver = false;
    private boolean isPressed = false;

    //----------------------------------------------------------------------------------------------
    /** Create a default XNativeButton.
     @param b is the XComponent button owner of this native button.
     **/
    public XNativeButton(XComponent b)
    {
        this.component = b;

        //--- Make native transparent ---
        setOpaque(false);

        //--- Set default button border ---
        setBorder(BorderFactory.createEmptyBorder(
            (int)(BUTTON_BORDER * XScreen.SCREEN_SCALE), (int)(BUTTON_BORDER * XScreen.SCREEN_SCALE),
            (int)(BUTTON_BORDER * XScreen.SCREEN_SCALE), (int)(BUTTON_BORDER * XScreen.SCREEN_SCALE)));
        setHorizontalTextPosition(LEFT);

        //--- Initialize and remove button paint stuff ---
        setFocusPainted(false);
        // Swing's own border and fill are off, so paintComponent alone decides the background.
        setBorderPainted(false);
        setContentAreaFilled(false);

        //--- Listen for mouse events ---
        addMouseListener(this);
    }

    //----------------------------------------------------------------------------------------------
    /** Return the XComponent parent for this NativeButton.
     @return the XComponent parent for this NativeButton.
     **/
    public XComponent getXComponent() { return component; }

    /** Implement MouseListener interface.
     @param e is the MouseEvent object.
     **/
    //------------------------------------------------------------------------------------------
    public void mousePressed(MouseEvent e) { isPressed = true; }
    public void mouseReleased(MouseEvent e) { isPressed = false; }
    public void mouseEntered(MouseEvent e) { isOver = true; }
    public void mouseExited(MouseEvent e) { isOver = false; }
    public void mouseClicked(MouseEvent e) {}

    /** Paint the native panel. */
    @Override
    protected void paintComponent(Graphics g)
    {
        //--- Paint manually to ensure proper borders ---
        XColor color = component.getBackground(), c2 = null;
        int w = getWidth(), h = getHeight();

        //--- Paint background and border ---
        c2 = (! isEnabled() ? color : (isPressed ? XComponent.COLOR_FOCUS :
            (isOver && color != null ? color.derive(0.2, true) : color)));

        // c2 is null only when the owner has no background; then only focus, label and owner
        // drawing appear.
        if(c2 != null)
        {
            // Half transparent normally, opaque while pressed.
            g.setColor(new Color(
                (float)c2.getRed(), (float)c2.getGreen(), (float)c2.getBlue(), (isPressed ? 1 : 0.5F)));

            g.fill3DRect(0, 0, w, h, true);

            g.setColor(new Color(1F, 1F, 1F, 0.07F));

            // Faint highlight over the left half, slanting 24 scaled px inward at the bottom. E.g.
            // w 200 at scale 1 spans 0–100 at the top and 0–76 at the bottom.
            g.fillPolygon(
                new int[] { 0, 0, w / 2, (w / 2) - (int)(24 * XScreen.SCREEN_SCALE) },
                new int[] { h, 0, 0, h }, 4);
        }

        //--- Paint focus ---
        if(isFocusOwner() && isEnabled())
        {
            g.setColor(new Color(
                (float)XComponent.COLOR_FOCUS.getRed(), (float)XComponent.COLOR_FOCUS.getGreen(),
                (float)XComponent.COLOR_FOCUS.getBlue(), 0.7F));

            // w - 1 and h - 1 keep the outline inside the component.
            g.drawRect(0, 0, w - 1, h - 1);
        }

        //--- Paint the button ---
        super.paintComponent(g);

        //--- Paint component stuff ---
        component.drawNative(g);
    }
}
