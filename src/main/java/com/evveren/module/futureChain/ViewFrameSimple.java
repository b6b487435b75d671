/*
 * Frames a module and adds a popup menu that opens when a non-primary mouse button is released on
 * the frame header. Menu actions change the frame's layer, its attached state and its window
 * state, or open a member search. Hiding the frame also destroys the module it holds.
 */
package com.evveren.module.futureChain;

import com.evveren.connection.Properties;
import com.evveren.manager.MemberSearcher;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.View;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuCheckBox;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XMotionListener;
import com.fendafen.object.XString;

public class ViewFrameSimple extends ModuleFrame implements XActionListener, XMotionListener
{

	private XMenuPopup menu;

	public ViewFrameSimple(OneModule module, View view, Module store) {
		super(store, "", 0,0, true);
		menu = new XMenuPopup();

		// The share submenu appears only when the chat property allows it (default true), which
		// shifts the positions of the later menu items.
		if( Properties.getBoolean( Properties.CHAT_MODULE_ALLOW, true ) ) {
			XMenu send = new XMenu("Share Current Module with Buddies");
			menu.add( send );
			module.addBuddyMenu(send, "addBuddy", "send", this);
		}

		// The check box starts checked when the frame is already on layer 1.
		menu.add( new XMenuCheckBox("Always on Top", (desktopFrame.getLayer() == 1), "top", this) );
		menu.add( new XMenuItem("Duplicate", "copy", this) );
		menu.add( new XMenuItem("Pop Out", "detach", this) );
		menu.add( new XMenuItem("Minimize", "min", this) );
		menu.add( new XMenuItem("Maximize", "max", this) );
		menu.add( new XMenuItem("Restore Size", "restore", this) );
		menu.add( new XMenuItem("Close", "close", this) );

		// Both the desktop and the screen frame headers get the listener, so the menu can be
		// opened from either one.
		desktopFrame.getHeader().addMotionListener( this );
		screenFrame.getHeader().addMotionListener( this );

		setCenter( this.module );
		setVisible( true );
	}
	
	@Override
	public void setVisible( boolean se, XComponent source, int x, int y, int method, int extra ) { 
		super.setVisible( se, source, x, y, method, extra );	
		// Hiding the frame, including through the Close item, destroys its module.
		if(!se) module.destroy( false );
	}

	
	@Override
	public void setDetached( boolean set )
	{
		super.setDetached( set );

		// Counting from the end keeps the index right with or without the share submenu, because
		// Pop Out is fifth from last in both the seven-item and the eight-item menu. The guard
		// skips the update while the menu is not yet built.
		if( menu == null || menu.size() < 6 ) return;
		
		XMenuItem item = (XMenuItem)menu.get(menu.size() - 5);
		item.setAction( set ? "attach" : "detach" );
		item.setText( set ? "Pop In" : "Pop Out" );
	}

	
	@Override
	public void onAction( XString action, XComponent source, XEvent event )
	{
		if( action.isEqual("top") )
		{
			// Layer 1 keeps the frame on top, and 0 returns it to the normal layer.
			desktopFrame.setLayer( source.getChecked() ? 1 : 0 );
		}
		else if ( action.isEqual("detach") )
		{
			setDetached( true );
		}
		else if ( action.isEqual("attach") )
		{
			setDetached( false );
		}
		else if( action.isEqual("restore") )
		{
			setState( 1 );
		}
		else if( action.isEqual("min") )
		{
			setState( 3 );
		}
		else if( action.isEqual("max") )
		{
			setState( 2 );
		}
		else if( action.isEqual("close") )
		{
			setVisible(false);
		}
		else if( action.isEqual("addBuddy") )
		{
			new MemberSearcher( module ).setVisible( true, this );
		}
	}
	
	
	@Override
	public void onPress( XString action, XComponent source, XEvent event ) { }


	@Override
	public void onRelease( XString action, XComponent source, XEvent event )
	{
		// Only a non-primary release opens the menu, at the pointer position on the header.
		if( !event.isPrimary )
		{
			menu.setVisible( true, getHeader(), event.x, event.y );
		}
	}
	
	
	@Override
	public void onEnter( XString action, XComponent source, XEvent event ) { }
	
	@Override
	public void onExit( XString action, XComponent source, XEvent event ) { }
	
	@Override
	public void onMove( XString action, XComponent source, XEvent event ) { }
	
	@Override
	public void onDrag( XString action, XComponent source, XEvent event ) { }
}
