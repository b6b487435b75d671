/*
 * Manages a desktop of internal frames, with the child container in the center of the native panel
 * and a footer strip below it that layout keeps in step with which frames are minimized. cascade
 * and tile arrange the visible, resizable frames into overlapping or grid positions. Before they
 * do, they save each frame's prior state and geometry in frameStates, and restore puts those
 * values back and empties the map. A frame is saved only the first time it is arranged, so
 * repeated cascade or tile calls keep the geometry from before the first arrangement until restore
 * runs. Every arranging method ends with layout and redraw.
 */
package com.fendafen.component;

import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class XDesktop extends XContainer
{
    // -------------------------------------------------------------------------
    private static final int CASCADE_DISTANCE = 40;
    
    // -------------------------------------------------------------------------
    private XPanel footer = new XPanel( true, 2, 2 );
    
    /**
     * Saved state, size and position per frame, filled by cascade and tile and consumed and
     * cleared by restore.
     */
    private XHash<XDesktopFrame, FrameState> frameStates = new XHash<XDesktopFrame, FrameState>();

    // -------------------------------------------------------------------------
    public XDesktop()
    {
        super( null );
        
        ((JPanel)getNative()).add( (Component)getNativeContainer(), BorderLayout.CENTER );
        ((JPanel)getNative()).add( (Component)footer.getNative(), BorderLayout.SOUTH );
    }
    
    public void cascade()
    {
        XArray<XDesktopFrame> frames = new XArray<XDesktopFrame>();
        for( int i = 0; i < size(); i++ )
        {
            XDesktopFrame frame = (XDesktopFrame)get( i );
            if( frame != null && frame.getVisible() && frame.getResizable() )
            {
                frames.add( frame );
                // Only the first snapshot is kept, so restore returns to the geometry from before
                // the first cascade or tile.
                if( !frameStates.contains( frame ) )
                    frameStates.set( frame, new FrameState( frame ) );
            }
        }
        
        if( frames.isEmpty() )
            return;
        
        // Every frame gets the same size, shrunk by one step per extra frame so the last one,
        // offset by (n-1)*40, still ends at the desktop edge; e.g. 3 frames on 800x600 give
        // 720x520 at offsets 0, 40 and 80.
        int w = getWidth()-( CASCADE_DISTANCE*(frames.size()-1) );
        int h = getHeight()-( CASCADE_DISTANCE*(frames.size()-1) );
        
        for( int i = 0; i < frames.size(); i++ )
        {
            XDesktopFrame frame = (XDesktopFrame)frames.get( i );
            // State 1 is normal, so maximized or minimized frames are returned to normal before
            // resizing.
            frame.setState( 1 );
            frame.setSize( w, h );
            // The modulo wraps an offset back toward the top-left once it passes the desktop size.
            frame.setXY( ( (i*CASCADE_DISTANCE)%getWidth() ), ( (i*CASCADE_DISTANCE)%getHeight() ) );
        }
        
        layout();
        redraw();
    }
    
    public void tile()
    {
        XArray<XDesktopFrame> frames = new XArray<XDesktopFrame>();
        for( int i = 0; i < size(); i++ )
        {
            XDesktopFrame frame = (XDesktopFrame)get( i );
            if( frame != null && frame.getVisible() && frame.getResizable() )
            {
                frames.add( frame );
                if( !frameStates.contains( frame ) )
                    frameStates.set( frame, new FrameState( frame ) );
            }
        }
        
        if( frames.isEmpty() )
            return;
        
        // cols is the ceiling of the square root and rows the smallest count that still fits every
        // frame: 5 frames give 3 cols by 2 rows, 7 frames give 3 by 3.
        int cols = (int)Math.sqrt( frames.size() );
        if( cols*cols < frames.size() )
            cols += 1;
        
        int rows = (int)Math.sqrt( frames.size() );
        if( rows*cols < frames.size() )
            rows += 1;
        
        int pos_x = 0;
        int pos_y = 0;
        int w = getWidth()/cols;
        int h = getHeight()/rows;
        for( int y = 0; y < rows; y++ )
        {
            for( int x = 0; x < cols; x++ )
            {
                // Frames fill the grid row by row; the last row may be partial, and the inner loop
                // stops at its first empty cell.
                if( (y*cols)+x < frames.size() )
                {
                    XDesktopFrame frame = (XDesktopFrame)frames.get( (y*cols)+x );
                    frame.setState( 1 );
                    frame.setSize( w, h );
                    frame.setXY( pos_x, pos_y );
                    
                    pos_x += w;
                }
                else
                    break;
            }
            
            pos_x = 0;
            pos_y += h;
        }
        
        layout();
        redraw();
    }
    
    public void restore()
    {
        for( int i = 0; i < size(); i++ )
        {
            XDesktopFrame frame = (XDesktopFrame)get( i );
            // Frames that were never arranged have no entry and keep their current layout.
            FrameState state = frameStates.get( frame );
            if( state != null )
            {
                frame.setState( state.state );
                frame.setSize( state.w, state.h );
                frame.setXY( state.x, state.y );
            }
        }
        
        frameStates.clear();
        
        layout();
        redraw();
    }
    
    public void setState( int state )
    {
        // Applies the state to every resizable frame, which includes maximized ones because
        // getResizable counts them; each frame's own setState also asks its parent to lay out.
        for( int i = size()-1; i >= 0; i-- )
        {
            XDesktopFrame frame = (XDesktopFrame)get( i );
            if( frame != null && frame.getResizable() )
                frame.setState( state );
        }
        
        layout();
        redraw();
    }
    
    // -------------------------------------------------------------------------
    public void layout()
    {
        for( int i = 0; i < size(); i++ )
        {
            XDesktopFrame frame = (XDesktopFrame)get( i );
            
            FrameIcon icon = null;
            
            JInternalFrame iframe = (JInternalFrame)frame.getNative();
            // Swing's own desktop icon is always hidden, so minimized frames appear only as
            // FrameIcon entries in the footer.
            iframe.getDesktopIcon().setVisible( false );
            
            // Finds this frame's footer icon by identity, if one exists.
            for( int j = 0; j < footer.size(); j++ )
            {
                if( ((FrameIcon)footer.get( j )).frame == frame )
                {
                    icon = (FrameIcon)footer.get( j );
                    break;
                }
            }
            
            // minimized frames are shown as icons in the footer
            if( frame.getState() != 3 )
            {
                if( icon != null )
                    footer.erase( icon );
            }
            else if( icon == null )
            {
                // A newly minimized frame gets a footer icon, while the icon of a frame that stays
                // minimized has its text refreshed from the frame's title.
                FrameIcon ficon = new FrameIcon( frame );
                footer.add( ficon );
            }
            else
                icon.setText( frame.getText() );
        }
        
        // Runs after the footer has changed, so the inherited layout sees the updated icon strip.
        super.layout();
    }
    
    // -------------------------------------------------------------------------
    protected Component buildNative( Object[] args )
    {
        return new XNativeDesktop( this );
    }

    protected Container buildNativeContainer( Object[] args )
    {
        return new XNativeDesktopContainer( this );
    }
}
