package com.fendafen.component;

import com.fendafen.graphics.XBitmap;
import com.fendafen.object.XSystem;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JFrame;

/** XNative Frame for Windows, Apple, Linux. */
class XNativeFrame extends JFrame implements XComponentNativeHandler
{
    private XComponent component = null;

    /**
     * Last bounds given to setMaximizedBounds. Windows maximizing reads this field; it stays null
     * until set.
     */
    private Rectangle bounds = null;

    //--------------------------------------------------------------------------
    /** Create a default XNativeFrame.
     @param c is the XFrame component that owns this native component.
     **/
    public XNativeFrame(XComponent c)
    {
        this.component = c;

        //--- Set frame defaults ---
        setUndecorated(true);
        setMinimumSize(new Dimension(128, 32));
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //--- Set icon ---
        XBitmap bitmap = XBitmap.get("IconFrame.png", true);

        if(bitmap != null) setIconImage(bitmap.getNative());
    }

    //--------------------------------------------------------------------------
    /** Return the XComponent owning this native component. */
    public XComponent getXComponent() { return component; }

    //--------------------------------------------------------------------------
    /** Override size maximization to work in windows. */
    @Override
    public Rectangle getMaximizedBounds()
    {
        // On Windows the stored bounds win; elsewhere Swing's value is used.
        return (XSystem.isWindows ? bounds : super.getMaximizedBounds());
    }
    @Override
    public synchronized void setMaximizedBounds(Rectangle bounds)
    {
        // Stored as well as passed to Swing, so the Windows branch sees it.
        this.bounds = bounds;
        super.setMaximizedBounds(bounds);
    }

    //--------------------------------------------------------------------------
    /** Set frame state and update the frame controls. */
    @Override
    public synchronized void setExtendedState(int state)
    {
        //--- Set maximized Frame bounds ---
        if(XSystem.isWindows && this.bounds == null && (state & MAXIMIZED_BOTH) == MAXIMIZED_BOTH)
        {
            // Only on Windows, maximizing with no stored bounds: fit to the screen minus its
            // insets, such as a taskbar. This goes straight to Swing, so the field stays null and
            // is worked out again next time.
            Insets screenInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());
            Rectangle bounds = getGraphicsConfiguration().getBounds();

            //--- Use taskbar 'safe' screen area ---
            super.setMaximizedBounds(new Rectangle(screenInsets.left + bounds.x,
                screenInsets.top + bounds.y,
                bounds.width - screenInsets.right - screenInsets.left,
                bounds.height - screenInsets.bottom - screenInsets.top));
        }

        //--- Set frame state ---
        super.setExtendedState(state);

        //--- Tell FrameControl they need update ---
        XFrameHeader header = ((XFrame)component).getHeader();

        // After any state change the header's frame controls are refreshed. Null entries and other
        // components are skipped.
        for(int i = 0; i < header.size(); i++)
        {
            XComponent c = header.get(i);

            if(c == null || !(c instanceof XFrameControl)) continue;

            ((XFrameControl)c).updateControl();
        }
    }
}
