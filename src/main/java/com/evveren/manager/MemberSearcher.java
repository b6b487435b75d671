/*
 * Searches for chat members and invites buddies. A user ID can be typed in to invite directly, or
 * a name or email searched. Search results come back one at a time as "result" actions, with a
 * null member marking the end. Each result becomes a row with a profile button and an add/remove
 * toggle. The row's id and name are stored in the button's action string and read back out of it
 * when the button is pressed.
 */
package com.evveren.manager;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatMember;
import com.evveren.connection.Profile;
import com.evveren.connection.ProfileStore;
import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class MemberSearcher extends ModuleFrame implements XActionListener
{

  /**
   * The Invite and Search buttons reuse these boxes' action names, so the box and its button start
   * the same action.
   */
  private XTextBox buddyId = new XTextBox( "",16,"invite",this );
  private XTextBox search = new XTextBox( "",16,"search",this );
  private XLabel message = new XLabel( "",2 );
  private XPanel members = new XPanel( false );
  
  public MemberSearcher( Module module )
  {
    super( module,"Search Buddies",440,600,false );
    
    XGrid grid = new XGrid( 3,2,1,1 );
    grid.add( new XLabel( "Invite by user ID" ) );
    grid.add( buddyId );
    grid.add( new XButton( "Invite",buddyId.getAction(),this ) );
    grid.add( new XLabel( "Search by Name or Email" ) );
    grid.add( search );
    grid.add( new XButton( "Search",search.getAction(),this ) );
    
    message.setVisible( false );
    
    XPage page = new XPage();
    page.setHeader( members );
    
    setHeader( grid );
    setCenter( new XScroll( page,false,true ) );
    setFooter( message );
  }
  
  public void onAction( XString action,XComponent component,XEvent event )
  {
    if( action.isEqual( "invite" ) )
    {
      // Text that does not parse gives 0, which fails the check below and shows the "Invalid User
      // ID" dialog.
      int userId = XStringParser.parseInteger( buddyId.getText().trim(),0 );
      if( userId > 0 )
      {
        // Builds the address as "<id>@<domain>". For example, user 42 becomes "42@" followed by
        // the handler's domain. The result decides whether a success or failure dialog is shown.
        if( ChatHandler.getInstance().addBuddy( new XString( "%d@%s",userId,ChatHandler.getInstance().domain ),null ) )
        {
          XDialog.show( this,
                        Properties.getPublisher().append( " - Buddy Request" ),
                        new XString( "User %d is invited to your buddies",userId ),
                        false );
        }else
        {
          XDialog.show( this,
                        Properties.getPublisher().append( " - Buddy Request" ),
                        new XString( "Failed to invite user %d to your buddies",userId ),
                        true );
        }
      }else
      {
        XDialog.show( this,
                      Properties.getPublisher().append( " - Invalid User ID" ),
                      new XString( "User ID should look like %s or %s",ChatHandler.getInstance().username,ChatHandler.getInstance().user.id ),
                      true );
      }
      // The ID box is cleared in every case, whether the invite worked, failed or was rejected.
      buddyId.clear();
    }else if( action.isEqual( "search" ) )
    {
      // Disabling the search box blocks a second search until the null end marker turns it back
      // on.
      if( search.getEnabled() )
      {
        search.setEnabled( false );
        members.clear();
        message.setText( "Loading..." );
        message.setVisible( true );
        ChatHandler.getInstance().searchMembers( search.getText(),"result",this );
      }
    }else if( action.isEqual( "result" ) )
    {
      ChatMember member = (ChatMember)event.parameter;
      // A null member ends the search. The status line hides if rows were found and shows "Nobody
      // found" otherwise.
      if( member == null )
      {
        search.setEnabled( true );
        if( members.size() > 0 )
        {
          message.setVisible( false );
        }else
        {
          message.setText( "Nobody found" );
        }
      }else
      {
        // A member already in the buddies gets a "-" button that removes them; anyone else gets a
        // "+" button that invites them.
        boolean isBuddy = ChatHandler.getInstance().buddies.contains( member.id );
        XLabel name = new XLabel( member.name );
        XButton info = new XButton( " ? ","info:"+member.id,this );
        // Action format is verb:id:name, the form the add: and remove: cases below split apart.
        XButton add = new XButton( isBuddy ? " - " : " + ",new XString( "%s:%s:%s",isBuddy ? "remove" : "add",member.id,member.name ),this );
        name.setSize( - 3,-3 );
        info.setFont( XFont.bold( 14 ) );
        add.setFont( XFont.bold( 14 ) );
        info.setHint( "View Profile" );
        add.setHint( isBuddy ? "Remove Buddy" : "Invite Buddy" );
        // The user's own entry cannot be added or removed.
        if( member.id.equals( ChatHandler.getInstance().user.id ) )
        {
          add.setEnabled( false );
        }
        XGrid grid = new XGrid( 2,1,2,0 );
        grid.add( info );
        grid.add( add );
        XPage page = new XPage();
        page.setLeft( new XSpacer( 8,8 ) );
        page.setCenter( name );
        page.setRight( grid );
        members.add( page );
        members.add( new XSpacer( 2,2 ) );
        message.setText( "Loading more..." );
      }
      setStyle( 0,null );
      layout();
    }else if( action.starts( "info:" ) )
    {
      // The id is the text after the colon in "info:<id>".
      Profile profile = ProfileStore.getInstance().getProfile( XStringParser.after( action,':' ),false );
      new ProfileViewer( module,profile ).setVisible( true,this );
    }else if( action.starts( "add:" ) )
    {
      // Skips the verb, then reads the id up to the next colon; everything after that is the name.
      XStringParser parser = new XStringParser( action );
      parser.find( ':' );
      XString id = parser.next( ':' );
      XString name = parser.end();
      ChatHandler.getInstance().addBuddy( id,name );
      // The button now sends the opposite action, so the next click undoes this one.
      component.setText( "-" );
      component.setAction( "remove:"+id+':'+name );
    }else if( action.starts( "remove:" ) )
    {
      XStringParser parser = new XStringParser( action );
      parser.find( ':' );
      XString id = parser.next( ':' );
      XString name = parser.end();
      ChatHandler.getInstance().removeBuddy( id );
      component.setText( "+" );
      component.setAction( "add:"+id+':'+name );
    }
  }
  
}
