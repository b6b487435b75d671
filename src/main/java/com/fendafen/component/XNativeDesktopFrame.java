/*
 * Internal-frame peer with no Swing title bar, a scaled empty border and a one-pixel outline drawn
 * from the owner's background. Moves are clamped inside the parent container. Each resize tells
 * every XFrameControl in the owning XDesktopFrame's header to update.
 */
package com.fendafen.component;

import com.fendafen.object.XScreen;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

class XNativeDesktopFrame extends JInternalFrame
    implements XComponentNativeHandler, ComponentListener
{
    private XComponent component = null;

    //----------------------------------------------------------------------------------------------
    public XNativeDesktopFrame(XComponent c)
    {
        // No title, and the resizable, closable, maximizable and iconifiable flags are all off.
        super(null, false, false, false, false);

        this.component = c;

        setLayer(0);
        setMinimumSize(new Dimension(128, 32));
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

        // A 6-pixel margin on every side, multiplied by the screen scale.
        setBorder(BorderFactory.createEmptyBorder(
            (int)(6 * XScreen.SCREEN_SCALE), (int)(6 * XScreen.SCREEN_SCALE),
            (int)(6 * XScreen.SCREEN_SCALE), (int)(6 * XScreen.SCREEN_SCALE)));

        //--- Hide default systemPane ---
        ((BasicInternalFrameUI)getUI()).setNorthPane(null);

        //--- Set icon ---
        URL iconURL = XNativeDesktopFrame.class.getResource("/com/resource/IconFrame.png");

        // The icon is set only when the resource is found on the classpath.
        if(iconURL != null) setFrameIcon(new ImageIcon(iconURL));

        //--- Start listening for component events ---
        addComponentListener(this);
    }

    //----------------------------------------------------------------------------------------------
    public XComponent getXComponent() { return component; }

    //----------------------------------------------------------------------------------------------
    public void setLocation(int x, int y)
    {
        //--- Make sure the frame cannot be dragged over the edges of parent container ---
        Container parent = getParent();

        if(parent != null)
        {
            // Example: a parent 800 wide and a frame 300 wide limit x to 500.
            if(x > parent.getWidth() - getWidth())
                x = parent.getWidth() - getWidth();

            if(y > parent.getHeight() - getHeight())
                y = parent.getHeight() - getHeight();
        }
        // Applied after the far-edge limits, so a frame larger than its parent is pinned to 0
        // rather than going negative.
        if(x < 0) x = 0; if(y < 0) y = 0;

        super.setLocation(x, y);
    }

    //------------------------------------------------------------------------------------------
    /** Handle resize events. */
    public void componentResized(ComponentEvent e)
    {
        //--- Tell FrameControl they need update ---
        XFrameHeader header = ((XDesktopFrame)component).getHeader();

        for(int i = 0; i < header.size(); i++)
        {
            XComponent c = header.get(i);

            // Only XFrameControl entries are told to update. Nulls and other header items are
            // skipped.
            if(c == null || !(c instanceof XFrameControl)) continue;

            ((XFrameControl)c).updateControl();
        }
    }

    public void componentMoved(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}
    public void componentHidden(ComponentEvent e) {}

    /** Paint the native panel. */
    @Override
    protected void paintComponent(Graphics g)
    {
        // Requires the owner's background to be non-null.
        super.paintComponent(g);

        //--- Draw border ---
        g.setColor(component.getBackground().derive(0.1, true).getNative());

        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }
}
