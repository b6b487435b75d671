package com.evveren.module.chat;

import com.evveren.connection.ChatHandler;
import com.evveren.manager.MemberSearcher;
import com.evveren.module.one.OneModule;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

/**
 * Toolbar above the active chat: room title on the left, and invite, settings and close buttons on
 * the right. Buttons and menus report back here by action name, so the strings given to them must
 * match the cases in onAction.
 */
public class ChatToolbar extends XPage implements XActionListener, XMotionListener {

	//------------------------------------------------------------------------------------------------------------------------------
	// VARIABLES 
	//------------------------------------------------------------------------------------------------------------------------------
	
	// buttons
	private XButton
		btnAddMember=new XButton(null,XBitmap.get("chat/icon_addPerson.png",true),"inviteMember",this),
		btnSettings=new XButton(null,XBitmap.get("chat/icon_settings.png",true),"settings",this),
		btnClose=new XButton(null,XBitmap.get("chat/icon_closeBtn.png",true),"close",this);
	
	// menu
	private XMenuPopup
		inviteMenu=new XMenuPopup(),
		settingsMenu=new XMenuPopup();
	private XMenu buddyMenu=null;
	
	// content
	private XPage optLeftPanel=new XPage();
	
	private XPanel optRightPanel=new XPanel(true);
	
	private XLabel lblRoomTitle=new XLabel("");
	
	// others
	private ChatModule module=null;
	/**
	 * Read only by draw for the border color, and set once in the constructor.
	 */
	private ChatScheme scheme=null;
	
	//------------------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------------------	
	
	/**
	 * Creates the toolbar showing the room title and the invite, settings and close buttons
	 */
	public ChatToolbar(ChatScheme scheme,ChatModule module) {
		super();
		
		// setup
		this.module=module;
		this.scheme=scheme;
		
		// add components
		optLeftPanel.setCenter(lblRoomTitle);
		// The 6-pixel spacer indents the title from the left edge.
		optLeftPanel.setLeft(new XSpacer(6,0));
		optLeftPanel.setSpacing(5,5);
		// The title is bold and 3 larger than the toolbar font, so a size of 12 gives 15.
		lblRoomTitle.setFont(XFont.bold(getFont().getSize()+3));
		
		optRightPanel.add(btnAddMember);
		optRightPanel.add(new XSpacer(5,0));
		optRightPanel.add(btnSettings);
		optRightPanel.add(new XSpacer(5,0));
		optRightPanel.add(btnClose);
		// The trailing 10-pixel gap keeps the close button off the right edge.
		optRightPanel.add(new XSpacer(10,0));
		
		// create chat menu
		buddyMenu=new XMenu("Invite");
		// Entries go into the Invite submenu with this toolbar as listener. Actions starting with
		// "invite:" are handled in onAction.
		OneModule.get().addBuddyMenu(buddyMenu,null,"invite",this);
		inviteMenu.add(buddyMenu);
		
		// create settings menu
		settingsMenu.add(new XMenuItem("Set Room Name","rename",this));
		settingsMenu.addActionListener(this);
		
		// layout
		setLeft(optLeftPanel);
		setRight(optRightPanel);
		setFooter(new XSpacer(0,5));
	}
	
	//------------------------------------------------------------------------------------------------------------------------------
	// SETTINGS
	//------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * update the active chat
	 */
	void updateActiveChat() {
		// With no active chat, the title and settings button keep their previous state.
		if (module.activeChat==null) return;
		lblRoomTitle.setText(module.activeChat.chat.getSubject());
		// Conference rooms get no settings button, so renaming is reachable here only for other
		// chats.
		btnSettings.setVisible(!module.activeChat.chat.isConference);
	}
	
	/**
	 * Invoked on XModules when the currently selected scheme is changed
	 * @param scheme the active scheme
	 */
	public void updateScheme(ChatScheme scheme) {
		// set new background colors
		btnAddMember.setBackground(scheme.background);
		// Only the button backgrounds follow the new scheme. The border line in draw keeps the
		// color of the scheme given to the constructor.
		btnSettings.setBackground(scheme.background);
		btnClose.setBackground(scheme.background);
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
		if (action.isEqual("addBuddy")) new MemberSearcher(module).setVisible(true,this);
		// change room name
		else if (action.isEqual("rename")) {
			// Rename runs in two passes. Without a parameter it opens a dialog, which answers with
			// the same "rename" action and the typed text as parameter. Empty text leaves the
			// subject unchanged.
			if (event.parameter!=null) {
				XString subject=XString.get(event.parameter);
				if (!subject.isEmpty()) {
					module.activeChat.chat.setSubject(subject);
					// The accordion is refreshed so the new subject shows in the chat list.
					module.accordion.updateChats();
				} 
			} else XDialog.askString(module,"Topic","Please insert chat topic",null,"rename",this);
		}
		// close
		else if (action.isEqual("close")) module.activeChat.onAction(action,source,event);
		// invite member
		else if (action.isEqual("inviteMember")) inviteMenu.setVisible(!inviteMenu.getVisible(),(XComponent)source,0,source.getHeight());
		// settings
		else if (action.isEqual("settings")) settingsMenu.setVisible(!settingsMenu.getVisible(),(XComponent)source,0,source.getHeight());
		// invite
		else if (action.starts("invite:")) {
			// Everything after the ':' is passed as the invitee. The action is dropped when no
			// chat is active.
			if (module.activeChat!=null) module.activeChat.chat.invite(XStringParser.after(action,':'));
		// change status
		} else if (action.starts("status:")) {
			// The status code after the ':' is parsed as an integer. The module is redrawn so
			// status indicators repaint.
			ChatHandler.getInstance().setStatus(XStringParser.afterInteger(action,':'));
			module.redraw();
		// show link
		} else if (action.starts("link:")) {
			// The text after the ':' is shown as an HTML page.
			XLoader.showHTML(XStringParser.after(action,':'));
		}
	}
	
	/**
	 * This method catches release events
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onRelease(XString action,XComponent source,XEvent event) { onAction(action,source,event); }
	
	/**
	 * This method catches the press event
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onPress(XString action,XComponent source,XEvent event) {}
	
	/**
	 * This method catches the enter event
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */	
	public void onEnter(XString action,XComponent source,XEvent event) {}
	
	/**
	 * This method catches the exit event
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onExit(XString action,XComponent source,XEvent event) {}
	
	/**
	 * This method catches move events
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onMove(XString action,XComponent source,XEvent event) {}
	
	/**
	 * This method catches drag events
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onDrag(XString action,XComponent source,XEvent event) {}
	
	//------------------------------------------------------------------------------------------------------------------------------
	// PAINTING
	//------------------------------------------------------------------------------------------------------------------------------	
	
	/**
	 * draw method (called automatically by components that inherit this method
	 * @param graphics current graphics to be drawn
	 */
	protected void draw(XGraphics graphics) {
		// The page is painted first so the border line lies on top of it.
		super.draw(graphics);
		int w=getWidth();
		int h=getHeight();
		
		graphics.setColor(scheme.lineBorder);
		// Draws a 3-pixel line in the border color ending one pixel above the bottom. With h=30 it
		// fills rows 26 to 28, inside the 5-pixel footer spacer.
		graphics.fillRect(0,h-4,w,3);
	}
	
}
