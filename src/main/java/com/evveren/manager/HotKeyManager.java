/*
 * Shows one frame that lists every hot key as an editable row. Each row gets the default trigger
 * at the same index to use for reset. Rows change the HotKey objects directly, so "Apply" only
 * hides the frame, while "Cancel" first puts back the triggers each row started with. Only one
 * manager is kept: building a new one hides the previous one.
 */
package com.evveren.manager;

import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

public class HotKeyManager extends ModuleFrame implements XActionListener
{

  private XPanel body = new XPanel( false,1,1 );
  /**
   * Latest manager built; the constructor hides the one it replaces.
   */
  private static HotKeyManager instance = null;
  
  public HotKeyManager( Module module,XArray<HotKey> keys,HotKey[] keysDefault )
  {
    super( module,"Manage Hot Keys",480,480,false );
    
    setFont( XFont.bold( 11 ) );
    
    if( instance != null )instance.setVisible( false );
    instance = this;
    
    for( int i = 0;i < keys.size();i++ )
    {
      // keysDefault is indexed in parallel with keys. It must have at least keys.size() entries,
      // or an ArrayIndexOutOfBoundsException is thrown.
      body.add( new HotKeyLine( keys.get( i ),keysDefault[i].trigger ) );
    }
    
    XPanel top = new XPanel( true );
    
    top.add( createTitle( "Action",300 ) );
    top.add( createTitle( "Hot Key",130 ) );
    
    XPanel footer = new XPanel( true,8,8,3,2 );
    footer.add( new XButton( "Reset to Defaults","reset",this ) );
    footer.add( new XSpacer( 20,8 ) );
    footer.add( new XButton( "Cancel","cancel",this ) );
    footer.add( new XButton( "Clear All","clear",this ) );
    footer.add( new XButton( "Apply","apply",this ) );
    
    XPage main = new XPage();
    main.setHeader( body );
    
    setHeader( top );
    setCenter( new XScroll( main,false,true ) );
    setFooter( footer );
  }
  
  public void onAction( XString action,XComponent component,XEvent event )
  {
    // Reset, like Clear All, changes the live HotKey objects at once and leaves the frame open.
    if( action.isEqual( "reset" ) )
    {
      for( int i = 0;i < body.size();i++ )
      {
        ((HotKeyLine)body.get( i )).reset();
      }
    }else if( action.isEqual( "cancel" ) )
    {
      for( int i = 0;i < body.size();i++ )
      {
        ((HotKeyLine)body.get( i )).cancel();
      }
      // The triggers are restored before the frame hides, so the edits made in this session are
      // undone.
      setVisible( false );
    }else if( action.isEqual( "clear" ) )
    {
      for( int i = 0;i < body.size();i++ )
      {
        ((HotKeyLine)body.get( i )).clear();
      }
    }else if( action.isEqual( "apply" ) )
    {
    	// Hides the frame and keeps the edits already written into the HotKey objects.
    	setVisible( false );
    }
  }
  
  /**
   * Bold column heading with a fixed width and a height of 28.
   */
  private static XComponent createTitle( Object text,int width )
  {
  	XLabel label = new XLabel( text,1 );
  	label.setFont( XFont.bold( 12 ) );
    label.setSize( width,28 );
    return label;
  }
  
}
