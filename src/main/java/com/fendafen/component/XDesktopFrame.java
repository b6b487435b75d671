/*
 * Wraps a Swing JInternalFrame as a desktop window with a header at the top of its content pane
 * and at most one child component in the center. The header carries minimize, maximize and close
 * controls whose shared listener toggles the frame between normal, maximized and minimized, or
 * hides it. The state methods map the numeric states 1, 2 and 3 to Swing's icon and maximum flags
 * and then ask the parent to lay out, which is how a desktop shows or drops a footer icon. The
 * child-container methods all address a single slot, so adding replaces the current child. Size
 * requests are clamped to minimums, and showing the frame can position it relative to another
 * component.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JInternalFrame;

public class XDesktopFrame extends XContainer
{
    // -------------------------------------------------------------------------
    private XFrameHeader header = null;
    /**
     * The single child shown in the content pane's center; null when empty.
     */
    private XComponent   center = null;
    
    // -------------------------------------------------------------------------
    public XDesktopFrame( Object className, int w, int h )
    {
        // A frame built this way is not resizable and shows only the close control.
        this( className, w, h, false );
    }

    public XDesktopFrame( Object className, int w, int h, boolean resizable )
    {
        // The resizable flag also decides whether the minimize and maximize controls appear; close
        // is always shown.
        this( className, w, h, resizable, resizable, resizable, true );
    }
    
    public XDesktopFrame( Object    className,
                          int       w,
                          int       h,
                          boolean   resizable,
                          boolean   iconVisible,
                          boolean   maxVisible,
                          boolean   closeVisible )
    {
        super( null );
        
        XActionListener listener = new XActionListener()
        {
            public void onAction( XString action, XComponent element, XEvent event )
            {
                // Each control toggles: minimize on a minimized frame, or maximize on a maximized
                // one, returns it to normal (1).
                if( action.isEqual( "min" ) )
                    setState( getState() != 3 ? 3 : 1 );
                else if( action.isEqual( "max" ) )
                    setState( getState() != 2 ? 2 : 1 );
                else if( action.isEqual( "close" ) )
                    setVisible( false );
            }
        };
        
        header = new XFrameHeader( this );
        
        if( iconVisible )
            header.add( new XFrameControl( 1, "Minimize", this, "min", listener ) );
        if( maxVisible )
            header.add( new XFrameControl( 2, "Maximize", this, "max", listener ) );
        if( closeVisible )
            header.add( new XFrameControl( 3, "Close", this, "close", listener ) );
        
        JInternalFrame iframe = (JInternalFrame)getNative();
        iframe.setResizable( resizable );
        
        // The native container becomes the content pane, so the header at NORTH and the child at
        // CENTER share its border layout.
        iframe.setContentPane( (Container)getNativeContainer() );
        iframe.getContentPane().add( (Component)header.getNative(), BorderLayout.NORTH );
        
        setText( className );
        setSize( w, h );
        setBackground( XColor.COLOR_BLACK );
    }
    
    // -------------------------------------------------------------------------
    public XFrameHeader getHeader()
    {
        return header;
    }
    
    public boolean getResizable()
    {
        // A maximized frame counts as resizable, which lets the desktop's cascade and tile
        // rearrange it even when Swing resizing is off.
        return ((JInternalFrame)getNative()).isResizable() || getState() == 2;
    }
    
    // -------------------------------------------------------------------------
    // 1 = normal, 2 = maximized, 3 = minimized (iconified)
    public int getState()
    {
        JInternalFrame iframe = (JInternalFrame)getNative();
        // The icon flag is checked first, so a frame that is both iconified and maximized reports
        // 3.
        return iframe.isIcon() ? 3 : ( iframe.isMaximum() ? 2 : 1 );
    }
    
    public void setState( int state )
    {
        // The parent is read before the change and read again afterwards only if it was null.
        XContainer parent = getParent();
        
        // setMaximum and setIcon can throw when vetoed; any exception is ignored and the frame
        // keeps whatever state Swing left it in.
        try
        {
            JInternalFrame iframe = (JInternalFrame)getNative();
            if( state == 1 )
            {
                // Returning to normal clears both flags, maximum first.
                iframe.setMaximum( false );
                iframe.setIcon( false );
            }
            else if( state == 2 )
            {
                iframe.setMaximum( true );
            }
            else if( state == 3 )
            {
                iframe.setIcon( true );
            }
            
            iframe.validate();
            iframe.doLayout();
        }
        catch( Exception ignore ) {}
        
        if( parent == null )
            parent = getParent();
        
        // When the parent is an XDesktop, this layout adds, removes or updates the frame's footer
        // icon.
        if( parent != null )
            parent.layout();
    }
    
    // -------------------------------------------------------------------------
    public int getLayer()
    {
        return ((JInternalFrame)getNative()).getLayer();
    }
    
    public void setLayer( int layer )
    {
        ((JInternalFrame)getNative()).setLayer( layer );
    }
    
    // -------------------------------------------------------------------------
    public void setSize( int w, int h )
    {
        // -2 takes the full screen width, -1 passes through unchanged, and -3 or anything under
        // 128 becomes 128; e.g. 100 gives 128 and 640 stays 640.
        w = ( ( w == -2 ) ? XScreen.getWidth() :
                                            ( ( w == -1 ) ? -1 :
                                                                                ( ( w != -3 ) && ( w >= 128 ) ) ? w : 128 ) );
        
        // Heights follow the same rules, with a 32 minimum and the screen height for -2.
        h = ( ( h == -2 ) ? XScreen.getHeight() :
                                            ( ( h == -1 ) ? -1 :
                                                                                ( ( h != -3 ) && ( h >= 32 ) ) ? h : 32 ) );
        
        super.setSize( w, h );
    }
    
    // -------------------------------------------------------------------------
    public void setBackground( XColor color )
    {
        super.setBackground( color );
        // The content pane gets the native color too, or null when the color is cleared.
        getNativeContainer().setBackground( color != null ? color.getNative() : null );
    }
    
    public XColor getForeground()
    {
        // Without an explicit foreground, one is derived from the background: by 0.37 when the
        // background's limit is the black constant, otherwise by -0.6.
        return super.getForeground() == null && getBackground() != null ?
                        getBackground().derive( getBackground().limit() == XColor.COLOR_BLACK ? 0.37d : -0.6d, true ) :
                        super.getForeground();
    }
    
    // -------------------------------------------------------------------------
    public boolean getFocused()
    {
        // Focused means some component inside the internal frame currently owns focus.
        return ((XNativeDesktopFrame)getNative()).getFocusOwner() != null;
    }
    
    // -------------------------------------------------------------------------
    public boolean getVisible()
    {
        // Requires both that the native frame is on screen and that the inherited visibility flag
        // is set.
        return getNative().isShowing() && super.getVisible();
    }
    
    public void setVisible( boolean visible )
    {
        setVisible( visible, null );
    }
    
    public void setVisible( boolean visible, XComponent target )
    {
        setVisible( visible, target, 0, 0 );
    }
    
    public void setVisible( boolean visible, XComponent target, int xo, int yo )
    {
        // The default alignment of 2 centres the frame on the target in both directions.
        setVisible( visible, target, xo, yo, 2, 2 );
    }
    
    public void setVisible( boolean visible, XComponent target, int xo, int yo, int ha, int va )
    {
        XContainer parent = getParent(); 
        // Showing inside a parent positions the frame first; hiding, or any call without a parent,
        // goes to the inherited setVisible.
        if( parent != null && visible )
        {
            if( target != null )
            {
                // alignment: 2 = center, 3 = right/bottom, otherwise left/top
                int x = xo+target.getScreenX();
                int y = yo+target.getScreenY();
                int w = target.getWidth();
                int h = target.getHeight();
                // e.g. a target at screen x 100 and width 200 with a frame width of 100 and ha 2
                // gives 100+(200-100)/2 = 150, centring the frame over the target.
                xo = x+( ha == 2 ? ( w-getWidth()  )/2 : ( ha == 3 ?  w-getWidth()  : 0 ) );
                yo = y+( va == 2 ? ( h-getHeight() )/2 : ( va == 3 ? h-getHeight() : 0 ) );
            }
            
            // The screen position is made relative to the parent and multiplied by the screen
            // scale before Swing places the frame; without a target, xo and yo are taken as screen
            // coordinates.
            xo = xo-parent.getScreenX();
            yo = yo-parent.getScreenY();
            JInternalFrame iframe = (JInternalFrame)getNative();
            iframe.setLocation( (int)( xo*XScreen.SCREEN_SCALE ), (int)( yo*XScreen.SCREEN_SCALE ) );
            iframe.setVisible( visible );
        }
        else
            super.setVisible( visible );
    }

    // -------------------------------------------------------------------------
    public XString getText()
    {
        return header.getText();
    }
    
    public void setText( Object className )
    {
        // The title goes both to the custom header and to the Swing title, which becomes null when
        // className is null.
        header.setText( className );
        ((JInternalFrame)getNative()).setTitle( className != null ? className.toString() : null );
    }
    
    // -------------------------------------------------------------------------
    public void setFocused( boolean focused )
    {
        if( focused )
        {
            // A minimized frame is restored to normal before it is brought forward.
            if( getState() == 3 )
                setState( 1 );
            
            JInternalFrame iframe = (JInternalFrame)getNative();
            // setSelected can be vetoed; an exception skips the remaining steps silently, but
            // super.setFocused still runs.
            try
            {
                iframe.setVisible( true );
                iframe.setSelected( true );
                iframe.toFront();
                iframe.moveToFront();
                iframe.requestFocus();
                iframe.requestFocusInWindow();
            }
            catch( Exception ignore ) {}
        }
        
        super.setFocused( focused );
    }

    // -------------------------------------------------------------------------
    public int size()
    {
        // The frame holds at most one child, so size is 0 or 1 and only index 0 returns it.
        return center != null ? 1 : 0;
    }
    
    public XComponent get( int index )
    {
        return index == 0 ? center : null;
    }
    
    public boolean contains( XComponent element )
    {
        return element != null && element == center;
    }
    
    public int index( XComponent element )
    {
        return element != null && element == center ? 0 : -1;
    }

    public void addSeparator()
    {
    }

    public XComponent add( XComponent element )
    {
        // add and insert ignore the index and replace any current child.
        return set( element, 0 );
    }

    public XComponent insert( XComponent element, int index )
    {
        return set( element, 0 );
    }

    public XComponent set( XComponent element, int index )
    {
        // The old child's native component leaves the content pane before the new one goes in at
        // CENTER; null just empties the slot and leaves the header in place.
        JInternalFrame iframe = (JInternalFrame)getNative();
        if( center != null )
            iframe.getContentPane().remove( (Component)center.getNative() );
        
        center = element;
        if( center != null )
            iframe.getContentPane().add( (Component)center.getNative(), BorderLayout.CENTER );
        
        return center;
    }

    public XComponent remove( int index )
    {
        // Any index clears the single slot and returns what was there, possibly null.
        XComponent element = center;
        set( null, 0 );
        
        return element;
    }

    public XComponent erase( XComponent element )
    {
        // Returns null and changes nothing when the element is not the current child.
        if( !contains( element ) )
            return null;
        
        set( null, 0 );
        return element;
    }
    
    // -------------------------------------------------------------------------
    protected Component buildNative( Object[] args )
    {
        // The native component must be an XNativeDesktopFrame, since other methods cast it both to
        // that type and to JInternalFrame.
        return new XNativeDesktopFrame( this );
    }

    protected Container buildNativeContainer( Object[] args )
    {
        return new XNativeDesktopFrameContainer( this );
    }
}
