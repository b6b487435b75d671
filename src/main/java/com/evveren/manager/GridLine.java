/*
 * Builds one row of controls for a view frame's screamer module. It waits for the module to finish
 * loading, then takes the scheme's current values as the starting state of a name box, four check
 * boxes and four number boxes. The five buttons send show, send, settings:0, settings:1 and remove
 * to the listener passed in, so the row handles no events itself.
 */
package com.evveren.manager;

import com.evveren.module.one.ViewFrame;
import com.evveren.module.screamer.ScreamerScheme;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XNumberBox;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XBitmap;
import com.fendafen.object.XTimer;

class GridLine extends XPanel
{

  public ViewFrame frame = null;
  public boolean isNew = false;
  
  public GridLine( ViewFrame frame,boolean isNew,XActionListener listener )
  {
    super( true,2,1 );
    
    this.frame = frame;
    this.isNew = isNew;
    
    while( frame.module.isLoading() )XTimer.sleep( 50 );
    
    // The wait loop above checks every 50 ms until the module stops loading, so this cast reads a
    // finished scheme; the constructor does not return while loading goes on. A scheme that is not
    // a ScreamerScheme throws ClassCastException here.
    ScreamerScheme scheme = (ScreamerScheme)frame.module.getScheme();
    
    add( new XTextBox( scheme.name,14 ) );
    add( new XSpacer( 4,4 ) );
    add( new XButton( "View","show",listener ) );
    add( new XButton( "Send",XBitmap.get( "Arrow.gif",true ),"send",listener ) );
    add( new XButton( "Layout","settings:0",listener ) );
    add( new XButton( "Columns","settings:1",listener ) );
    add( new XSpacer( 24,4 ) );
    // The check boxes and number boxes get no listener, so this row only shows the scheme's values
    // when it is built.
    add( new XCheckBox( null,scheme.showTotal ) );
    add( new XSpacer( 24,4 ) );
    add( new XCheckBox( null,scheme.showChangeTicks ) );
    add( new XSpacer( 24,4 ) );
    add( new XCheckBox( null,scheme.showTickBox ) );
    add( new XSpacer( 24,4 ) );
    add( new XCheckBox( null,scheme.show3D ) );
    add( new XSpacer( 24,4 ) );
    add( new XNumberBox( scheme.moduleFontSize,4,32,1,null,null ) );
    add( new XNumberBox( scheme.stockDecimals,0,8,1,null,null ) );
    add( new XNumberBox( scheme.forexDecimals,0,8,1,null,null ) );
    add( new XNumberBox( scheme.futuresDecimals,0,8,1,null,null ) );
    add( new XSpacer( 12,4 ) );
    add( new XButton( null,XBitmap.get( "Close.gif",true ),"remove",listener ) );
    
  }
}
