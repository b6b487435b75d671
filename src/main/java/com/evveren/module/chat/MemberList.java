package com.evveren.module.chat;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatMember;
import com.evveren.connection.ChatRoom;
import com.evveren.connection.ProfileStore;
import com.evveren.manager.AvatarView;
import com.evveren.manager.MemberSearcher;
import com.fendafen.collection.XHash;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XImage;
import com.fendafen.component.XLabel;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuBar;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

/**
 * Panel listing the members of a chat room, or the user's buddies.
 */
public class MemberList extends XPage implements XActionListener {
	
	//------------------------------------------------------------------------------------------------------------------------------
	// VARIABLES
	//------------------------------------------------------------------------------------------------------------------------------
	
	public static final int SORT_BY_NAME=1,SORT_BY_ID=2,SORT_BY_STATUS=3;
	
	// members
	private static final int BORDER_SIZE=0,AVATAR_SIZE=20;
	/**
	 * The grey that the buddy list background is blended toward.
	 */
	private static final XColor COLOR_BUDDY=new XColor("CCCCCC");
	
	private AvatarView
		avatarView=null;
	
	/**
	 * Holds the user-name menu and the status menu. updateScheme recolors its entries.
	 */
	private XMenuBar mainMenu=new XMenuBar();
	
	private XMenu userMenu=new XMenu("");
	
	private UserStatusMenu userStatus=new UserStatusMenu();
	
	private XPanel
		toolbarPanel=new XPanel(true);

	// labels
	private XLabel
		chatListLbl=null,
		socialListLbl=null,
		membersListLbl=null;
	
	// selectors
	private XMenuPopup
		toolsMenu=new XMenuPopup();
	
	// panels
	private XPanel
		mainContainer=new XPanel(false),
		footerContainer=new XPanel(true);
	
	private XPage
		profileContainer=new XPage(),
		chatContainer=new XPage(),
		socialContainer=new XPage(),
		membersContainer=new XPage();
	
	// title panels
	private XPanel
		chatListTitle=new XPanel(true),
		socialListTitle=new XPanel(true),
		membersListTitle=new XPanel(true),
		chatListContent=new XPanel(false);
	
	private XImage
		btnAddBuddy=new XImage(XBitmap.get("chat/icon_addBuddy.png",true));
	
	// list
	private MemberView list=null;
	
	private ChatModule module=null;
	
	/**
	 * The target of "invite:" actions raised on this panel.
	 */
	private ChatRoom chat=null;
	
	/**
	 * Chooses the labels, the hint text, the layout and the background.
	 */
	private boolean isBuddyList=false;
	
	//------------------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Creates a new member list for the specified chat room, or a buddy list
	 */
	public MemberList(ChatScheme scheme,ChatModule module,ChatRoom chat,boolean isBuddyList,boolean option,boolean sortable) {
		super();
		
		// set owner
		this.module=module;
		this.chat=chat;
		this.isBuddyList=isBuddyList;
		
		// user and status menus
		if(ChatHandler.getInstance().user!=null) {
			userMenu.setText(ChatHandler.getInstance().user.name);
			// Status codes 0, 1 and 2 match the dot colors in MemberView: online, away and offline.
			userStatus.status=ChatHandler.getInstance().user.status;
		}
		userStatus.add(new StatusMenuItem(scheme,"Available",0,this));
		userStatus.add(new StatusMenuItem(scheme,"Away",1,this));
		userStatus.add(new StatusMenuItem(scheme,"Offline",2,this));
		userMenu.add(new XMenuItem("My Profile","profile",this));
		userMenu.add(new XMenuItem("Manage Colors","colors",this));
		mainMenu.add(userMenu);
		mainMenu.add(userStatus);
		
		// avatar pane
		avatarView=new AvatarView(ProfileStore.getInstance().profile,false,AVATAR_SIZE,BORDER_SIZE);
		avatarView.setSize(25,25);
		
		// toolbar
		toolbarPanel.add(avatarView);
		toolbarPanel.add(mainMenu);
		
		// set labels
		profileContainer.setHeader(toolbarPanel);
		
		chatListLbl=new XLabel("ROOMS");
		socialListLbl=new XLabel("SOCIAL ACTIVITY");
		membersListLbl=new XLabel(isBuddyList?"MY BUDDIES":"MEMBERS IN ROOM");
		
		// add chats
		chatListTitle.add(new XImage(XBitmap.get("chat/icon_chats.png",true)));
		chatListTitle.add(new XSpacer(5,0));
		chatListTitle.add(chatListLbl);
		chatContainer.setHeader(chatListTitle);
		chatContainer.setCenter(chatListContent);
		chatListContent.setForeground(XColor.COLOR_WHITE);
		
		// add social activity
		
		socialListTitle.add(new XImage(XBitmap.get("chat/icon_settings.png",true)));
		socialListTitle.add(new XSpacer(5,0));
		socialListTitle.add(socialListLbl);
		socialContainer.setHeader(socialListTitle);
		socialContainer.setCenter(new XMenuItem("Recent Activity","activity",this));
		
		// add current chat
		list=new MemberView(module,isBuddyList?"Click on buddy to chat":"Click on member to add to Buddies",isBuddyList);
		
		// Clicking the members title raises "tools", which toggles the sort menu. That menu has no
		// items unless sortable was true.
		membersListTitle.addActionListener(this);
		membersListTitle.setAction("tools");
		membersListTitle.add(new XImage(XBitmap.get("chat/icon_person.png",true)));
		membersListTitle.add(new XSpacer(5,0));
		membersListTitle.add(membersListLbl);
		membersContainer.setHeader(membersListTitle);
		// MemberView sets its own size while drawing, so the scroll pane follows the member count.
		membersContainer.setCenter(new XScroll(list,true,true));

		// buttons
		btnAddBuddy.addActionListener(this);
		// Raises "addBuddy", which opens a MemberSearcher.
		btnAddBuddy.setAction("addBuddy");
		
		footerContainer.setGravity(2,2);
		footerContainer.add(btnAddBuddy);
		footerContainer.setSpacing(0,10);
		
		// main panel
		mainContainer.add(profileContainer);
		mainContainer.add(new XSpacer(0,10));
		mainContainer.add(chatContainer);
		mainContainer.add(new XSpacer(0,8));
		
		// sorting menu
		if (sortable) {
			// The numbers after "sort:" equal SORT_BY_NAME, SORT_BY_ID and SORT_BY_STATUS and are
			// parsed back in onAction, so they must stay in step with those constants.
			toolsMenu.add(new XMenuItem("Sort by Name","sort:1",this));
			toolsMenu.add(new XMenuItem("Sort by ID","sort:2",this));
			toolsMenu.add(new XMenuItem("Sort by Status","sort:3",this));
		}
		
		// set layout
		if (isBuddyList) {
			// Only the buddy list gets the profile and rooms header and the add-buddy footer. A
			// room list shows just the members pane.
			setHeader(mainContainer);
			setFooter(footerContainer);
		}
		
		// updateScheme runs last because it colors list and the mainMenu entries, which must exist
		// by then. It is final because the constructor calls it, so no subclass override can run
		// before the subclass's own fields are set.
		setCenter(membersContainer);
		
		// update scheme
		updateScheme(scheme);
	}
	
	//------------------------------------------------------------------------------------------------------------------------------
	// ACTIONS
	//------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Invoked on XModules when the currently selected scheme is changed
	 * @param scheme the active scheme
	 */
	public final void updateScheme(ChatScheme scheme) {
		// set new background colors
		setBackground(isBuddyList?scheme.background.move(COLOR_BUDDY,0.1):scheme.chatBackground);
		// The list gets the same background as the page so the scrolled area matches. For a buddy
		// list that is the scheme background moved 10% toward COLOR_BUDDY.
		list.setBackground(isBuddyList?scheme.background.move(COLOR_BUDDY,0.1):scheme.chatBackground);
		
		// check menu
		for (int i=0;i<mainMenu.size();i++) mainMenu.get(i).setForeground(scheme.menuTextColor);
	}
	
	/**
	 * Returns the mode last given to the view, which is SORT_BY_NAME at start.
	 */
	public int getSort() { return list.sort; }
	
	/**
	 * Sort members
	 */
	public void sortMembers(int sort) {
		// The mode is stored in the view before resorting, because item comparison reads it from
		// there.
		list.sortMembers(sort);
	}

	/**
	 * update list of related members
	 * @param members a hash containing the new member list
	 */
	public void updateMembers(XHash<XString,ChatMember> members) {
		// update members
		list.setMembers(members);
		// update buddies and menu
		updateBuddies(ChatHandler.getInstance().buddies);
		// update active chat info
		module.toolbar.updateActiveChat();
	}
	
	/**
	 * update list of related buddies
	 * @param buddies a hash containing the new buddy list
	 */
	public void updateBuddies(XHash<XString,ChatMember> buddies) {
		// update members in room
		list.updateMenus();
		// Each item's menu has just been rebuilt from ChatHandler's buddy list, so the list
		// repaints to match.
		list.redraw();
	}

	//------------------------------------------------------------------------------------------------------------------------------
	// EVENTS
	//------------------------------------------------------------------------------------------------------------------------------

	/**
	 * This method catches action events
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onAction(XString action,XComponent source,XEvent event) {
		// show tools menu
		if (action.isEqual("tools")) toolsMenu.setVisible(!toolsMenu.getVisible(),source,0,source.getHeight());
		// hide buddies
		else if (action.isEqual("hideBuddies")) module.setBuddiesVisible(false);
		// hide members
		else if (action.isEqual("hideMembers")) module.activeChat.setMembersVisible(false);
		// add buddy
		else if (action.isEqual("addBuddy")) new MemberSearcher(module).setVisible(true,this);
		// show profile
		else if (action.isEqual("profile")) module.getScheme().getWindow().show(1);
		// show colors
		else if (action.isEqual("colors")) module.getScheme().getWindow().show(0);
		// invite certain user
		else if (action.starts("invite:")) chat.invite(XStringParser.after(action,':'));
		// sort
		else if (action.starts("sort:")) list.sortMembers(XStringParser.afterInteger(action,':'));
	}
}
