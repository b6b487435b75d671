/*
 * Builds the chat sidebar: a header with the user's avatar, name menu and status menu, a ROOMS
 * section listing chats, a MY BUDDIES section holding a MemberView, and a footer button that opens
 * a member search. Room rows live in two parallel lists, the JList model of display text and
 * listChats of action strings, which updateChats rebuilds together so a row index means the same
 * in both. Row clicks, menu items and the footer button all route through onAction. updateScheme
 * recolors each part from a ChatScheme and then refreshes the profile.
 */
package com.evveren.module.chat;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatMember;
import com.evveren.connection.ChatRoom;
import com.evveren.connection.ProfileStore;
import com.evveren.connection.Properties;
import com.evveren.manager.AvatarView;
import com.evveren.manager.MemberSearcher;
import com.evveren.module.chat.accordion.SideBar;
import com.evveren.module.chat.accordion.SidebarSection;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XIterator;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XImage;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuBar;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class AccordionPanel extends XPage implements XActionListener {
	private static final int BORDER_SIZE = 0;
	private static final int AVATAR_SIZE = 20;
	
	private Icon icon_chats = new ImageIcon(XBitmap.get("chat/icon_chatsS.png", true).getNative());
	private Icon icon_invites = new ImageIcon(XBitmap.get("chat/icon_invites.png", true).getNative());

	private SidebarSection ss1 = null;
	private SidebarSection ss2 = null;
	
	private AvatarView avatarView = null;
	private XMenuBar mainMenu = new XMenuBar();
	private XMenu userMenu = new XMenu("");
	private UserStatusMenuChat userStatus = null;
	
	private JList<String> jListChats = new JList<String>();
	/**
	 * Action string for each row of jListChats at the same index, such as "chat:" plus an id or
	 * plain "chat"; replaced as a whole by updateChats.
	 */
	private List<String> listChats = new ArrayList<String>();

	private JScrollPane scrollRooms = new JScrollPane();
	private JScrollPane scrollBuddies = new JScrollPane();
	
	private XPanel footerContainer = new XPanel(true);	
	
	private MemberView list = null;
	private XPanel toolbarPanel = new XPanel(true);
	private XPage profileContainer = new XPage();
	private XPage profileContainerExt = new XPage();
	
	private XImage btnAddBuddy = new XImage(XBitmap.get("chat/icon_addBuddy.png", true));
	
	private SideBar sideBar = new SideBar(SideBar.SideBarMode.TOP_LEVEL, true, 200, true);
	private ChatRoom chat = null;
	private ChatModule module = null;
	
	/**
	 * Row under the mouse pointer, or -1 when none; written by the motion and exit listeners, read
	 * by the renderer and the release handler.
	 */
	private int  mHoveredJListIndex = -1;
	
	protected AccordionPanel(ChatScheme scheme, ChatModule module, ChatRoom chat) {
		this.module = module;
		this.chat = chat;
		
		userStatus = new UserStatusMenuChat(scheme);
		
		// Fills the room model and listChats first, so the list has rows before its scroll pane is
		// built.
		updateChats();
				
		mainMenu.setFont(XFont.bold(getFont().getSize()));
		userMenu.setFont(mainMenu.getFont());
		// With no logged-in user the menu keeps its empty title and the status keeps its default.
		if (ChatHandler.getInstance().user != null) {
			userMenu.setText(ChatHandler.getInstance().user.name);
			userStatus.status = ChatHandler.getInstance().user.status;
		}
		userStatus.add(new StatusMenuItemChat(scheme, "Available", 0, this));
		userStatus.add(new StatusMenuItemChat(scheme, "Away", 1, this));
		userStatus.add(new StatusMenuItemChat(scheme, "Offline", 2, this));
		
		userMenu.add(new XMenuItem("My Profile", "profile", this));
		userMenu.add(new XMenuItem("Manage Colors", "colors", this));
		
		mainMenu.add(userMenu);
		mainMenu.add(userStatus);
		
		avatarView = new AvatarView(ProfileStore.getInstance().profile, true, AVATAR_SIZE, 0);
		avatarView.setSize(30, 30);
		
		toolbarPanel.add(new XSpacer(5, 0));
		toolbarPanel.add(avatarView);
		toolbarPanel.add(mainMenu);
		
		profileContainer.setHeader(new XSpacer(0, 5));
		profileContainer.setLeft(toolbarPanel);
		profileContainer.setFooter(new XSpacer(0, 5));

		profileContainerExt.setCenter(profileContainer);
		profileContainerExt.setFooter(new XSpacer(0, 2));
		
		scrollRooms.setViewportView(jListChats);
		ss1 = new SidebarSection(sideBar, "ROOMS", scrollRooms, icon_chats);
		sideBar.addSection(ss1);
		// ROOMS starts expanded; MY BUDDIES keeps the state SidebarSection gives it.
		ss1.expand();
		
		// MY BUDDIES content panel
		list = new MemberView(module, "Click on buddy to chat", true);
		scrollBuddies.setViewportView(list.getNative());

		ss2 = new SidebarSection(sideBar, "MY BUDDIES", scrollBuddies, icon_invites);
		sideBar.addSection(ss2);
		
		// The sidebar goes straight into the native container, while the header and footer are set
		// through the page layout at the end of the constructor.
		getNativeContainer().add(sideBar);
		
		jListChats.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				setCursor(Cursor.DEFAULT_CURSOR);
				mHoveredJListIndex = -1;
			}
			public void mouseReleased(MouseEvent e) {
				Point point = new Point(e.getX(), e.getY());
				
				int selectedIndex = jListChats.locationToIndex(point);
				// Acts only when a row was hovered, so a release outside every row does nothing;
				// the row's action string then goes through onAction, just like a menu action.
				if(mHoveredJListIndex != -1) {
					onAction(new XString(listChats.get(selectedIndex)), null, null);
					jListChats.setSelectedIndex(selectedIndex);
				}
			}
		});
		
		jListChats.addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				Point point = new Point(e.getX(), e.getY());
				int index  = jListChats.locationToIndex(point);

				// locationToIndex returns the nearest row even for a point below the last one, so
				// the cell bounds check confirms the pointer is really on a row before marking it
				// hovered.
				if (index > -1 && jListChats.getCellBounds(index, index).contains(point)) {
					mHoveredJListIndex = index;
					jListChats.repaint();
				} else {
					setCursor(Cursor.DEFAULT_CURSOR);
					mHoveredJListIndex = -1;
				}
			}
		});

		jListChats.setCellRenderer( new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				// The hovered row takes the scheme's active tab color; a selected row is drawn one
				// step brighter than its hover or normal color.
				Color c = (mHoveredJListIndex == index) ? scheme.tabActiveColor.getNative() : jListChats.getBackground();				
				this.setBackground(isSelected ? c.brighter() : c);
				
				// Drops the border the default renderer puts on the selected row.
				if( isSelected )
					this.setBorder(null);
				
				return component;
			}
		});

		btnAddBuddy.addActionListener(this);
		btnAddBuddy.setAction("addBuddy");
		
		footerContainer.setGravity(2, 2);
		footerContainer.add(btnAddBuddy);
		footerContainer.setSpacing(0, 5);
		
		setHeader(profileContainerExt);
		setFooter(footerContainer);
		
	}

	/**
	 * Swing parts take native colors through getNative, while the library's own components take
	 * the XColor directly; ss1 and ss2 are set in the constructor, so this is meant for a built
	 * panel.
	 */
	public void updateScheme(ChatScheme scheme) {
		sideBar.setBackground(scheme.tabColor.getNative());
		
		profileContainer.setBackground(scheme.tabColor);
		footerContainer.setBackground(scheme.tabColor);
		
		ss1.titlePanel.setBackground(scheme.tabColor.getNative());
		ss1.titleComponent.setForeground(scheme.chatTextColor.getNative());
		ss1.arrowPanel.setBackground(scheme.tabColor.getNative());
		ss1.contentPane.setBackground(scheme.tabColor.getNative());

		ss2.titlePanel.setBackground(scheme.tabColor.getNative());
		ss2.titleComponent.setForeground(scheme.chatTextColor.getNative());
		ss2.arrowPanel.setBackground(scheme.tabColor.getNative());
		ss2.contentPane.setBackground(scheme.tabColor.getNative());
		
		scrollRooms.setBorder(null);
		scrollBuddies.setBorder(null);
		
		jListChats.setBackground(scheme.background.getNative());
		jListChats.setFont(getFont().getNative());
		
		// Recolors each top-level item of mainMenu, which holds the user menu and the status menu.
		for(int i = 0; i < mainMenu.size(); i++)
			mainMenu.get(i).setForeground(scheme.menuTextColor);

		list.setBackground(scheme.chatBackground);				

		updateProfile();
	}
	
	/**
	 * The name is refreshed only while a user is logged in; the avatar is redrawn from the stored
	 * profile either way.
	 */
	public void updateProfile() {
		if (ChatHandler.getInstance().user != null)
			userMenu.setText(ChatHandler.getInstance().user.name);
		avatarView.updateAvatar(ProfileStore.getInstance().profile);
	}
	
	/**
	 * Builds a new model and action list and swaps both in at the end, keeping row indexes
	 * aligned. Rows come in this order: numbered conference properties, non-conference chats,
	 * stock chats, Abuse Reports for admins, and a final create entry whose action is plain
	 * "chat".
	 */
	public void updateChats() {
		
		DefaultListModel<String> localListModel = new DefaultListModel<String>();
		List<String> newListChats = new ArrayList<String>();
		
		int i = 1;
		
		// Scans conference properties 1 to 255 and stops at the first missing name or value; an
		// entry named "--" is skipped but does not end the scan.
		for(; i < 256; i++) {
			XString name = Properties.getName(Properties.CONFERENCE_PREFIX, i);
			XString value = Properties.getValue(Properties.CONFERENCE_PREFIX, i);
			
			if(name == null || value == null) break;
			
			if(!name.isEqual("--")) {
				localListModel.addElement(name.getNative());
				newListChats.add("chat:" + value);
			}
		}
		
		// 1. fetchMyChats
		XIterator it = ChatHandler.getInstance().chats.iteratorValue();
		ChatRoom chatRoom = null;
		while(!it.isEmpty()) {
			chatRoom = (ChatRoom) it.next();
			// Conference rooms are left out of this pass.
			if(chatRoom.isConference)  continue;
			
			XMenuItem m = new XMenuItem(chatRoom.getSubject(), "chat:" + chatRoom.id, null);
			m.setForeground(XColor.COLOR_WHITE);
			
			localListModel.addElement(chatRoom.getSubject().getNative());
			newListChats.add("chat:" + chatRoom.id);
		}
		
		// 2. fetchStockChats

		it = ChatHandler.getInstance().chats.iteratorValue(); 
		// The second pass walks all chats again, so a stock room that is not a conference gets a
		// row in both passes, the second labeled "Discuss: " plus its subject.
		while(!it.isEmpty()) {
			chatRoom = (ChatRoom) it.next();
			
			if(chatRoom.isStock == false) continue;
			
			localListModel.addElement("Discuss: " + chatRoom.getSubject());
			newListChats.add("chat:" + chatRoom.id);
		}
		
		// Abuse Reports is listed only when a user is logged in and that user's id is in the admin
		// list.
		if(ChatHandler.getInstance().user != null && ChatHandler.getInstance().admins.contains(ChatHandler.getInstance().user.id)) {
			// reported abuses chat
			localListModel.addElement("Abuse Reports");
			newListChats.add("chat:" + ChatHandler.getInstance().abuseChat);
		}
		
		localListModel.addElement("+ Create Private Chat");
		newListChats.add("chat");

		jListChats.setModel(localListModel);
		// Assigned right after the model, so both are replaced in one call.
		listChats = newListChats;
		
		layout();
	}
	
	public int getSort() {
		return list.sort;
	}
	
	void sortMembers(int sort) {			
		list.sortMembers(sort);
	} 
	
	/**
	 * Sets the members, then rebuilds the view's menus and redraws it through updateBuddies.
	 */
	public void updateMembers(XHash<XString,ChatMember> members) {
		list.setMembers(members);

		updateBuddies(ChatHandler.getInstance().buddies);
	}
	
	private void updateBuddies(XHash<XString, ChatMember> members) {
		list.updateMenus();		
		list.redraw();
	}
	

	/**
	 * Checks exact action names first, then prefixes. "chat" and any "chat:" plus an id go to the
	 * module, and "invite:" passes the text after the colon to this panel's chat. "sort:" and
	 * "status:" parse the integer after the colon; for example "sort:2" sorts members by mode 2.
	 */
	public void onAction(XString action, XComponent component, XEvent event) {
		if(action.isEqual("hideBuddies"))
			module.setBuddiesVisible(false);
		else if(action.isEqual("hideMembers"))
			module.activeChat.setMembersVisible(false);
		else if(action.isEqual("addBuddy")) {					
			// A new searcher is created on each click.
			new MemberSearcher(module).setVisible(true, this);
		}
		// Chat Menu
		else if(action.isEqual("profile"))
			module.scheme.getWindow().show(1);				
		else if(action.isEqual("colors"))
			module.scheme.getWindow().show(0);
		else if(action.isEqual("chat")) // invite/create chat
			module.onAction(action, component, event);				
		else if(action.starts("invite:"))
			chat.invite(XStringParser.after(action, ':'));			
		else if(action.starts("sort:"))
			list.sortMembers(XStringParser.afterInteger(action, ':'));
		else if(action.starts("chat:"))
			module.onAction(action, component, event);
		else if(action.starts("status:")) {
			ChatHandler.getInstance().setStatus(XStringParser.afterInteger(action, ':'));
			// Reads the status back from the handler instead of using the parsed code, so the menu
			// shows what the handler holds.
			userStatus.status = ChatHandler.getInstance().user.status;
		}
	}
}
