/*
 * Edits one hot key in place, as a row with a label, a button that shows the current key, and a
 * clear button. Edits are written straight into the shared HotKey, and the row keeps the trigger
 * it started with so cancel can restore it. A new key is checked against the triggers of sibling
 * rows in the parent container. A clash is settled through a yes/no dialog, which answers with the
 * "confirm" action.
 */
package com.evveren.manager;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XKey;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.object.XString;

class HotKeyLine extends XPanel implements XActionListener
{

	public HotKey hotKey = null;
	/**
	 * Trigger at construction time; cancel() puts it back.
	 */
	private XKey trigger = null;
	private XKey reset = null;
	/**
	 * Key held while the duplicate dialog is open; the "confirm" action applies it.
	 */
	private XKey confirm = null;
  
  public HotKeyLine( HotKey hotKey,XKey reset )
  {
    super( true,3,1 );
    
    this.hotKey = hotKey;
    this.trigger = this.hotKey.trigger;
    this.reset = reset;
    
    add( new XLabel( this.hotKey.label ) );
    add( new XButton( "","edit",this ) );
    add( new XSpacer( 2,2 ) );
    add( new XButton( null,XBitmap.get( "Close.gif",true ),"remove",this ) );
    
    this.get( 0 ).setSize( 290,-1 );
    this.get( 1 ).setSize( 120,20 );
    
    update();
  }
  
  public void clear()
  {
  	hotKey.trigger = null;
  	update();
  }
  
  public void reset()
  {
    hotKey.trigger = this.reset;
    update();
  }
  
  public void cancel()
  {
  	hotKey.trigger = this.trigger;
  	update();
  }
  
  private void update()
  {
    this.get( 1 ).setText( XKey.string( hotKey.trigger,true ) );
  }
  
  /**
   * Without override, a duplicate pauses the edit behind a dialog. With override, the first
   * duplicate found is cleared and override is then turned off. Example: row B holds Ctrl+K and
   * the user picks Ctrl+K on row A. The first call stores it in confirm and asks. On "confirm" the
   * call clears B and gives Ctrl+K to A.
   */
  private void apply( XKey key,boolean override )
  {
  	// A confirm with nothing pending does nothing.
  	if( override && key == null )return;
  	
    // A null key skips the duplicate scan, so clearing a key never asks.
    XContainer body = (key != null) ? getParent() : null;
    if( body != null )
    {
      //check for duplicates
      for( int i = 0;i < body.size();i++ )
      {
        // Casts every child of the parent, so the parent must hold only HotKeyLine rows.
        HotKeyLine line = (HotKeyLine)body.get( i );
        if( line == this || line.hotKey.trigger == null ||
            !line.hotKey.trigger.isEqual( key ) ) continue;
        
        if( !override )
        {
        	confirm = key;
        	XDialog.askBoolean( this,"Hot Key Duplicate","The same Hot Key is applied to \""+line.hotKey.label+
																	"\"\nWould you like to reset that Hot Key?","confirm",this );
        	return;
        }
        line.hotKey.trigger = null;
        line.update();
        // Clearing override means a second duplicate in the same scan opens another dialog instead
        // of being cleared without asking.
        override = false;
      }
    }
    confirm = null;
  	hotKey.trigger = key;
    update();
  }
  
  public void onAction( XString action,XComponent component,XEvent event )
  {
  	if( action.isEqual( "key" ) )
    {
    	apply( (XKey)event.parameter,false );
    }else if( action.isEqual( "confirm" ) )
    {
    	apply( confirm,true );
    }else if( action.isEqual( "edit" ) )
    {
      XDialog.askKey( this,hotKey.trigger,"key",this );
    }else if( action.isEqual( "remove" ) )
    {
      clear();
    }
  }
  
}
