package com.evveren.module.chat;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatMember;
import com.evveren.connection.ProfileStore;
import com.evveren.manager.ProfileViewer;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

/**
 * One row of a MemberView. It wraps a ChatMember with its own popup menu and orders itself by the
 * view's current sort mode.
 */
class MemberListItem extends XObject implements XActionListener {

	//------------------------------------------------------------------------------------------------------------------------------
	// VARIABLES
	//------------------------------------------------------------------------------------------------------------------------------ 

	// menu
	public XMenuPopup menu=new XMenuPopup();

	// friend
	public ChatMember member=null;

	// others
	private ChatModule module=null;
	private MemberView members=null;

	//------------------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Creates a new instance of the friend list item
	 */
	public MemberListItem(ChatMember member,ChatModule module,MemberView members) {
		this.member=member;
		this.module=module;
		this.members=members;
		// update menu
		updateMenu();
	}

	//------------------------------------------------------------------------------------------------------------------------------
	// EVENTS
	//------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * update menu
	 */
	public void updateMenu() {
		// create the membership menu
		menu.clear();
		// this is a buddy
		if (member.isBuddy) {
			// The menu depends on three cases, checked in order: the member is flagged as a buddy,
			// the member is only present in the handler's buddies, or the member is the user.
			menu.add(new XMenuItem("Start Private Chat","chat",this));
			menu.add(new XMenuItem("Change Alias","alias",this));
			menu.add(new XMenuItem("Remove from Buddies","remove",this));
			menu.add(new XMenuItem("Get Info","info",this));
		// this is not a buddy
		} else {
			// membership menu
			if (ChatHandler.getInstance().buddies.contains(member.id)) {
				// The member is in the buddies hash but not flagged isBuddy. "Remind to Accept"
				// repeats the "add" request.
				menu.add(new XMenuItem("Get Info","info",this));
				menu.add(new XMenuItem("Change Alias","alias",this));
				menu.add(new XMenuItem("Remove from Buddies","remove",this));
				menu.add(new XMenuItem("Remind to Accept","add",this));
			} else if (ChatHandler.getInstance().user==member) {
				// This is a reference comparison, so it matches only when the member is the very
				// object held as user.
				menu.add(new XMenuItem("Get Info","info",this));
			} else {
				menu.add(new XMenuItem("Get Info","info",this));
				menu.add(new XMenuItem("Invite to Buddies","add",this));
			}
		}
	}
	
	/**
	 * This method catches action events
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onAction(XString action,XComponent source,XEvent event) {
		// start a chat with buddy
		if (action.isEqual("chat")) module.createChat(ChatHandler.getInstance().createChat(null,member),true);
		// add buddy
		else if (action.isEqual("add")) ChatHandler.getInstance().addBuddy(member.id,member.name);
		// remove buddy
		else if (action.isEqual("remove")) ChatHandler.getInstance().removeBuddy(member.id);
		// change buddy
		else if (action.isEqual("alias")) {
			// Works in two passes like rename. The dialog is prefilled with the current name and
			// answers with "alias" and the new text as parameter.
			if (event.parameter!=null) ChatHandler.getInstance().changeBuddy(member.id,event.parameter);
			else XDialog.askString(module,"Change Alias","Insert new alias for buddy",member.name,"alias",this);
		} else if (action.isEqual("info")) new ProfileViewer(module,ProfileStore.getInstance().getProfile(member.id)).setVisible(true,module);
	}

	//------------------------------------------------------------------------------------------------------------------------------
	// SORTING
	//------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Compare two buddies
	 * @param other the object to be checked against
	 * @return an integer greater than zero if this element is at least as large as the specified one
	 */
	public int compare(Object other) {
		// other must be a MemberListItem or the cast throws. Null members compare as equal. Name
		// and ID modes compare those fields. Any other mode compares status codes, ties broken by
		// name: online 0 against offline 2 gives -2.
		MemberListItem item=(MemberListItem)other;
		// return difference
		if (member==null||item==null||item.member==null) return 0;
		// select sorting mode
		switch(members.sort) {
			// sort by name
			case MemberList.SORT_BY_NAME: return member.name!=null?member.name.compare(item.member.name):0;
			// sort by id
			case MemberList.SORT_BY_ID: return member.id.compare(item.member.id);
		}
		// sort by status
		return member.status!=item.member.status?member.status-item.member.status:(member.name!=null?member.name.compare(item.member.name):0);
	}
}
