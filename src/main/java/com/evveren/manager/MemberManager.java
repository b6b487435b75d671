/*
 * Edits the buddy list. Rows are added only when the chat handler reports buddy updates, which
 * this frame listens for. Removing a row, or deleting all rows, holds it in a pending list, and
 * alias edits stay in the text boxes. Nothing is sent to the handler until "Apply", which sends
 * the changed aliases and then the removals; "Cancel" only hides the frame. A new manager hides
 * the previous one and unregisters it as a listener, so only the latest one gets updates.
 */
package com.evveren.manager;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatListener;
import com.evveren.connection.ChatMember;
import com.evveren.connection.ChatMessage;
import com.evveren.connection.ChatRoom;
import com.evveren.connection.ProfileStore;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.evveren.module.chat.ChatModule;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XIterator;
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

public class MemberManager extends ModuleFrame implements XActionListener,ChatListener
{

  private XPanel body = new XPanel( false,1,1 );
  /**
   * Rows taken out of the list, waiting for removeBuddy on Apply. buddyUpdate also checks them so
   * a removed buddy is not added back.
   */
  private XArray<ChatMemberLine> removed = new XArray<ChatMemberLine>();
  private static MemberManager instance = null;
  
  public MemberManager( Module module )
  {
    super( module,"Edit Buddies",500,400,false );
    
    if( instance != null )
    {
      instance.setVisible( false );
      // Unregistering stops the hidden frame from adding rows on later buddy updates.
      ChatHandler.getInstance().removeListener( instance );
    }
    instance = this;
    
    XPanel top = new XPanel( true );
    
    top.add( new XSpacer( 8,8 ) );
    top.add( createTitle( "Buddy ID",164 ) );
    top.add( createTitle( "Status",72 ) );
    top.add( createTitle( "Alias",112 ) );
    top.add( createTitle( "Chat",42 ) );
    top.add( createTitle( "Profile",48 ) );
    
    XPanel footer = new XPanel( true,8,8,3,2 );
    footer.add( new XButton( "Add more Buddies","add",this ) );
    footer.add( new XSpacer( 48,8 ) );
    footer.add( new XButton( "Cancel","cancel",this ) );
    footer.add( new XButton( "Delete All","clear",this ) );
    footer.add( new XButton( "Apply","apply",this ) );
    
    XPage main = new XPage();
    main.setHeader( body );
    
    setHeader( top );
    setCenter( new XScroll( main,false,true ) );
    setFooter( footer );
    
    ChatHandler.getInstance().addListener( this );
  }
  
  public void onAction( XString action,XComponent component,XEvent event )
  {
    if( action.isEqual( "add" ) )
    {
      new MemberSearcher( module ).setVisible( true,this );
    }else
    if( action.isEqual( "remove" ) )
    {
      // The button's parent is the row. The row is queued for removal, not removed on the server
      // at once.
      removed.add( ((ChatMemberLine)component.getParent()) );
      body.erase( component.getParent() );
      layout();
    }else
    if( action.isEqual( "clear" ) )
    {
      // Moves every row into the pending list before the panel is emptied.
      for( int i = 0;i < body.size();i++ )
      {
        removed.add( (ChatMemberLine)body.get( i ) );
      }
      body.clear();
      layout();
    }else
    if( action.isEqual( "info" ) )
    {
      ChatMemberLine line = (ChatMemberLine)component.getParent();
      new ProfileViewer( module,ProfileStore.getInstance().getProfile( line.member.id ) ).setVisible( true,this );
    }else
    if( action.isEqual( "chat" ) )
    {
      ChatMemberLine line = (ChatMemberLine)component.getParent();
      ChatRoom chat = ChatHandler.getInstance().createChat( null,line.member );
      // Looks for an active frame with the same numeric code passed to addModule below. If there
      // is none, a module is added with the chat; otherwise the chat goes to the existing chat
      // module.
      ViewFrame frame = OneModule.get().control.active.find( 11 );
      if( frame == null )
      {
        frame = OneModule.get().addModule( 11,chat,null );
      }else
      {
        ((ChatModule)frame.module).createChat( chat,true );
      }
      // addModule may give null, in which case no frame gets focus.
      if( frame != null )frame.setFocused( true );
    }else
    if( action.isEqual( "cancel" ) )
    {
      setVisible( false );
    }else
    if( action.isEqual( "apply" ) )
    {
      for( int i = 0;i < body.size();i++ )
      {
        ChatMemberLine line = (ChatMemberLine)body.get( i );
        // The alias is the trimmed text of the row's third child. Only rows whose text differs
        // from the member's current name send changeBuddy.
        XString name = line.get( 2 ).getText().trim();
        if( line.member.name.isEqual( name ) )continue;
        ChatHandler.getInstance().changeBuddy( line.member.id,name );
      }
      // Removals are sent after the alias changes; those changes include any row still in the
      // list.
      for( int i = 0;i < removed.size();i++ )
      {
        ChatMemberLine line = removed.get( i );
        ChatHandler.getInstance().removeBuddy( line.member.id );
      }
      setVisible( false );
    }
  }
  
  /**
   * Silent updates are ignored. Every other member in the map gets a row, unless a row in the list
   * or in the pending removals already refers to that same object. The match is by object
   * identity, not by id, so a new ChatMember object for an id already shown is added as another
   * row.
   */
  public void buddyUpdate( XHash<XString,ChatMember> map,boolean silent )
  {
    if( silent )return;
    
    XIterator<ChatMember> i = map.iteratorValue();
    while( !i.isEmpty() )
    {
      ChatMember member = i.next();
      boolean isShown = false;
      for( int j = 0;j < body.size() && !isShown;j++ )
      {
        isShown = ((ChatMemberLine)body.get( j )).member == member;
      }
      for( int j = 0;j < removed.size() && !isShown;j++ )
      {
        isShown = removed.get( j ).member == member;
      }
      if( !isShown )
      {
        body.add( new ChatMemberLine( member,this ) );
      }
    }
    setStyle( 0,null );
    layout();
  }
  /**
   * The other chat events do nothing in this frame.
   */
  public void chatCreated( ChatRoom chat,boolean first,boolean created ){}
  public void chatChanged( ChatRoom chat,XString oldId ){}
  public void messageReceived( ChatRoom chat,ChatMessage message,boolean isSound ){}
  public void shareReceived( XString account,XString market ){}
  public void memberUpdate( ChatRoom chat,XHash<XString,ChatMember> changed ){}
  public void userUpdate( ChatMember member ){}
  
  private static XComponent createTitle( Object text,int width )
  {
  	XLabel label = new XLabel( text,1 );
  	label.setFont( XFont.bold( 12 ) );
    label.setSize( width,28 );
    return label;
  }
  
}
