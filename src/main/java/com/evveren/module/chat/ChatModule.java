/*
 * Builds and runs a chat panel: a split holding an optional side accordion and a page of room
 * tabs, with an input box and a row of buttons in the footer. build creates every component,
 * applies stored settings through the scheme, and keeps reconnecting the shared ChatHandler until
 * settings parsing leaves an active tab. Room tabs are kept both in the chats map, keyed by room,
 * and in the tab host; createChat, selectTab and clearChats keep those two and activeChat in step.
 * Button, menu and tab-host events all arrive at onAction as action strings, while ChatListener
 * callbacks create or retitle tabs and refresh the accordion.
 */
package com.evveren.module.chat;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatListener;
import com.evveren.connection.ChatMember;
import com.evveren.connection.ChatMessage;
import com.evveren.connection.ChatRoom;
import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XIterator;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuCheckBox;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XSplit;
import com.fendafen.component.XTabHost;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XBitmap;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XTimer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class ChatModule extends Module implements ChatListener, XActionListener
{
	/**
	 * Tab host of ChatTab pages; its order is what the scheme saves and what ChatTab's left and
	 * right actions rearrange.
	 */
	public XTabHost tabs = null;
	/**
	 * Outer split that holds the accordion and then tabsContainer when the side panel shows, or
	 * only tabsContainer otherwise; getBuddiesVisible relies on that child count.
	 */
	public XSplit split = null;
	public ChatToolbar toolbar = null;

	private XTextBox inputBox = null;
	/**
	 * Shared 30-second timer; each ChatTab registers its message list on it and removes the entry
	 * in its destroy.
	 */
	private XTimer timer = null;
	private XPanel optionsPanel = null;
	private XPage tabsContainer = null;
	private XButton btnSend = null;
	private XButton btnShowView = null;
	private XButton btnMenuVert = null;

	private XMenuPopup toolsMenu = null;
	private XMenuPopup viewsMenu = null;
	private XMenuCheckBox buddyBox = null;
	protected XMenuCheckBox memberBox = null;
	protected ChatMember activeMember = null;
	/**
	 * Tab that typed text is sent to; build keeps reconnecting until settings parsing has set it
	 * through selectTab.
	 */
	protected ChatTab activeChat = null;
	protected AccordionPanel accordion = null;
	/**
	 * Maps each room to its tab so createChat reuses an existing tab instead of opening a second
	 * one for the same room.
	 */
	protected XHash<ChatRoom, ChatTab> chats = null;

	public ChatScheme scheme = null;

	/**
	 * Keeps the first three ';' fields of the stored defaults (header, colors, layout) and appends
	 * a single chat entry for the given room: members hidden, the selected flag set, split 0.8 and
	 * sort 1. The parameter must be a ChatRoom, or the cast throws.
	 */
	public static XJsonObject createSettings(Object parameter)
	{
		XStringParser settings = new XStringParser(Module.getPlainSettings(DEFAULTS.get(11)));
		return Module.getJsonSettings(new XString("%s;%s;%s;FTFFFFFF|0.8|1|%s", settings.next(';'), settings.next(';'), settings.next(';'), ((ChatRoom)parameter).id));
	}

	public ChatModule()
	{
		super();

		// The scheme exists before build so getScheme works early; its constructor also creates
		// the settings window bound to this module.
		this.scheme = new ChatScheme(this);
	}

	public ModuleScheme getScheme() { return this.scheme; }

	/**
	 * Runs once to create components, load settings and assemble the layout, reporting progress
	 * through the setLoading fractions.
	 */
	public void build(XJsonObject configuration)
	{
		this.setLoading(0.3, "Building Settings");
		// Colors and settings tabs are registered before the configuration is parsed, so parsed
		// values land in existing entries.
		this.scheme.build();

		this.setLoading(0.4, "Creating components");

		this.optionsPanel = new XPanel(true);
		this.tabsContainer = new XPage();

		this.btnSend = new XButton(null, XBitmap.get("chat/icon_send.png", true), "send", this);
		this.btnShowView = new XButton(null, XBitmap.get("chat/icon_reader.png", true), "showPanel", this);
		this.btnMenuVert = new XButton(null, XBitmap.get("chat/icon_menuV.png", true), "tools", this);
		this.toolsMenu = new XMenuPopup();
		this.viewsMenu = new XMenuPopup();

		this.buddyBox = new XMenuCheckBox("Show Menu", false, "showBuddies", this);
		this.memberBox = new XMenuCheckBox("Show Room Members", false, "showMembers", this);

		this.toolbar = new ChatToolbar(this.scheme, this);
		this.tabs = new XTabHost();
		this.split = new XSplit(true, 0.8d, 0);
		this.chats = new XHash<ChatRoom, ChatTab>();
		this.inputBox = new XTextBox("", 8, "send", this);
		this.timer = new XTimer(30000);
		// The accordion, split, chats map and tab host must all exist before parseSettings,
		// because the scheme's layout and chat parsing call into them.
		this.accordion = new AccordionPanel(this.scheme, this, null);
	
		this.tabs.setAutohide(true);
		this.split.setForeground(scheme.background);

		this.setLoading(0.5, "Parsing Settings");
		this.scheme.parseSettings(configuration);

		// Reconnect and reparse until a chat tab becomes active
		while (this.activeChat == null && this.isActive())
		{
			this.setLoading(0.6, "Waiting for Connection");
			// Each pass starts from a fresh connection rather than waiting on a stale one.
			ChatHandler.getInstance().disconnect(false);
			ChatHandler.getInstance().connect();
		
			// Polls once a second and stops after 10 checks, about ten seconds, before the outer
			// loop tries again; the loop also ends once the module is no longer active.
			for (int index = 0; index < 10; index++)
			{
				if (ChatHandler.getInstance().isConnected())
					break;

				XTimer.sleep(1000);
			}

			// Rooms are reopened only with a live connection; if parsing still selects no tab, the
			// loop reconnects once more.
			if (this.isActive() && ChatHandler.getInstance().isConnected())
				this.scheme.parseSettings(configuration);
		}

		this.setLoading(0.8, "Building Layout");

		// With the CHAT_ALLOW_POST property false (it defaults to true) the box shows a notice and
		// both typing and the send button are disabled.
		if (!Properties.getBoolean("CHAT_ALLOW_POST", true))
		{
			this.inputBox.setText("Market Chat for members only");
			this.inputBox.setEnabled(false);

			this.btnSend.setEnabled(false);
		}

		this.optionsPanel.add(this.btnSend);
		this.optionsPanel.add(new XSpacer(3, 0));
		this.optionsPanel.add(new XSpacer(3, 0));
		this.optionsPanel.add(this.btnShowView);
		this.optionsPanel.add(new XSpacer(3, 0));
		this.optionsPanel.add(this.btnMenuVert);

		this.viewsMenu.add(this.buddyBox);
		this.viewsMenu.add(this.memberBox);
	
		this.toolsMenu.add(new XMenuItem("Help", "support", this));
		this.toolsMenu.add(new XMenuItem("Chat Disclaimer", "disclaim", this));

		this.tabsContainer.setHeader(this.toolbar);
		this.tabsContainer.setCenter(this.tabs);

		XPage page = new XPage();
		page.setCenter(this.inputBox);
		page.setRight(this.optionsPanel);

		// Runs after every component exists, since updateScheme dereferences the buttons, input
		// box and tabsContainer without null checks.
		this.updateScheme();

		this.setCenter(this.split);
		this.setFooter(page);
	
		this.tabs.addActionListener(this);
	}
	
	/**
	 * Detaches from the handler, stops the timer, then lets clearChats unhook each tab from its
	 * room and the timer.
	 */
	public void destroy()
	{
		ChatHandler.getInstance().removeListener(this);

		if (this.timer != null)
			this.timer.stop();

		this.clearChats();
	}

	/**
	 * Called from the scheme before saved rooms are reopened and from destroy; the null checks let
	 * it run before build has created the map or tab host.
	 */
	public void clearChats()
	{
		if (this.chats != null)
		{
			XIterator<ChatTab> iterator = this.chats.iteratorValue();

			while (!iterator.isEmpty())
			{
				ChatTab tab = iterator.next();
				tab.chat.removeListener(this);
				// The tab drops its handler and room listeners and its message list's timer entry.
				tab.destroy(this.timer);
			}

			// The map is emptied only after the loop so the iteration never walks a changing map.
			this.chats.clear();
		}
		
		if (this.tabs != null)
			this.tabs.clear();
	}

	/**
	 * Pushes the current scheme colors to the module's components and to every open tab, then
	 * redraws; refresh calls it after the accordion profile updates.
	 */
	public void updateScheme()
	{
		this.setBackground(this.scheme.background);		
		this.setStyle(0, scheme.background);
		this.split.setForeground(scheme.background);
		this.btnShowView.setBackground(this.scheme.background);
		this.btnMenuVert.setBackground(this.scheme.background);
		this.btnSend.setBackground(this.scheme.background);

		// The input box border uses the tab notification color, while tabsContainer gets a rounded
		// 4-pixel line border in the line border color.
		Border tabBorder = BorderFactory.createLineBorder(this.scheme.tabActiveColor.getNative());
		((JComponent)this.inputBox.getNative()).setBorder(tabBorder);

		LineBorder lineBorder = new LineBorder(this.scheme.lineBorder.getNative(), 4, true);
		((JComponent)this.tabsContainer.getNative()).setBorder(lineBorder);
		this.tabsContainer.setBackground(this.scheme.background);

		if (this.accordion != null)
			this.accordion.updateScheme(this.scheme);

		if (this.toolbar != null)
			this.toolbar.updateScheme(this.scheme);

		if (this.tabs != null)
		{
			this.tabs.setForeground(scheme.tabTextColor);
		}

		if (this.chats != null)
		{
			XIterator<ChatTab> iterator = this.chats.iteratorValue();

			while (!iterator.isEmpty())
			{
				// Each tab gets the new scheme for its member list, a message redraw and the line
				// border color as foreground.
				ChatTab tab = iterator.next();
				tab.members.updateScheme(scheme);
				tab.messages.update(false);
			
				tab.setForeground(this.scheme.lineBorder);
			}
		}

		this.redraw();
	}

	public void refresh()
	{
		if (this.accordion != null)
			this.accordion.updateProfile();

		this.updateScheme();
	}

	/**
	 * The side panel counts as visible only when the split has two children, which
	 * setBuddiesVisible produces only when the accordion is shown.
	 */
	public boolean getBuddiesVisible()
	{
		return this.split != null && this.split.size() == 2;
	}

	/**
	 * Rebuilds the split from scratch so the accordion, when shown, always comes first and
	 * tabsContainer last; the menu checkbox is set first so it also matches when called from
	 * settings parsing.
	 */
	void setBuddiesVisible(boolean visible)
	{
		this.buddyBox.setChecked(visible);		
		this.split.clear();

		if (visible)
			this.split.add(this.accordion);

		this.split.add(this.tabsContainer);

		this.layout();
		this.redraw();
	}

	/**
	 * Returns the room's tab, creating, storing and listening to it the first time; returns null
	 * for a null room or before build has created the map, tab host and toolbar. Only a newly
	 * created non-conference tab posts the joined message, and dynamic true also selects the tab.
	 */
	public ChatTab createChat(ChatRoom chat, boolean dynamic)
	{
		if (chat == null || this.chats == null || this.tabs == null || this.toolbar == null)
			return null;

		boolean update = false;
		ChatTab tab = this.chats.get(chat);

		if (tab == null)
		{
			tab = new ChatTab(this.scheme, this, timer, chat);
			this.chats.set(chat, tab);

			chat.addListener(this);
			update = true;

			if (!chat.isConference)
				chat.send("joined the room");
		}

		// A tab can be in the map but missing from the host, so it is added back under the room's
		// subject.
		if (!this.tabs.contains(tab))
			this.tabs.add(chat.getSubject(), tab);

		tab.update(chat.getSubject(), scheme.tabTextColor);

		if (dynamic)
			this.selectTab(tab);

		// A new tab shows its member list; an existing one keeps its current state.
		tab.setMembersVisible(update || tab.getMembersVisible());

		this.layout();

		// The tab strip header stays hidden however many tabs are open.
		this.tabs.getHeader().setVisible(false);

		return tab;
	}

	/**
	 * Stores the chosen member and redraws only the currently checked tab's messages.
	 */
	void activateMember(ChatMember member)
	{
		this.activeMember = member;

		ChatTab tab = (ChatTab)this.tabs.getCheckedItem();

		if (tab != null)
			tab.messages.update(false);
	}

	/**
	 * Sets activeChat together with the host's checked item, so sending, the toolbar and the
	 * selected tab always refer to the same tab; tab must not be null.
	 */
	void selectTab(ChatTab tab)
	{
		this.tabs.setCheckedItem(tab);
		this.activeChat = tab;
		tab.setForeground(this.scheme.lineBorder);

		this.toolbar.updateActiveChat();
		this.inputBox.setFocused(true);
	}

	void highlightTab(ChatTab tab, boolean highlight)
	{
	}

	// ChatListener

	public void messageReceived(final ChatRoom room, ChatMessage message, boolean incoming)
	{
	}

	public void shareReceived(XString command, XString user)
	{
	}

	public void memberUpdate(final ChatRoom room, XHash<XString, ChatMember> members)
	{
	}
	
	public void userUpdate(final ChatMember member)
	{
	}
	
	/**
	 * A room reported by the handler gets a tab only when create is set, and that tab is not
	 * selected.
	 */
	public void chatCreated(final ChatRoom room, boolean announce, boolean create)
	{
		if (create)
			this.createChat(room, false);
	}

	/**
	 * Retitles the room's tab when one exists, and refreshes the accordion's chat list either way.
	 */
	public void chatChanged(final ChatRoom room, XString title)
	{
		ChatTab tab = this.chats.get(room);

		if (tab != null)
		{
			tab.update(title, scheme.tabTextColor);
		}

		this.accordion.updateChats();
	}

	public void buddyUpdate(XHash<XString, ChatMember> buddies, boolean initialize)
	{
		this.accordion.updateMembers(buddies);		
	}

	private void showDisclaimer()
	{
		XDialog.show(this, "Chat Legal Disclaimer", "Member Chat is intended for the personal use of non professionals\n"
			+ "and is for entertainment purposes only.\n"
			+ "Member Chat is not intended for business purposes, trading, or advice.\n"
			+ "By accessing Member Chat, you agree not to redistribute the information found therein.\n"
			+ "Please report any inappropriate posts or solicitation.\n"
			+ "Member Chat privileges may be revoked and membership cancelled\n"
			+ "at the sole discretion of " + Properties.getPublisher() + " for any reason including reports of abuse\n" 
			+ "or any violation of the laws or regulations of any applicable jurisdiction.\n" 
			+ Properties.getPublisher() + " is not an investment advisor\n"
			+ "and does not endorse or review any information contained herein.", false);
	}

	private void showSupport()
	{
		XDialog.show(this, "Support", "For Immediate Help: support@vendor.example", false);
	}

	/**
	 * Dispatches every button, menu item and tab-host action by its action string; 'chat:' actions
	 * carry a room id after the colon.
	 */
	public void onAction(XString action, XComponent source, XEvent event)
	{
		if (action.isEqual("send"))
		{
			XString text = this.inputBox.getText();

			// Nothing is sent when the text is empty or no tab is active, but the box is cleared
			// in every case.
			if (this.activeChat != null && !text.isEmpty())
				this.activeChat.chat.send(text);

			this.inputBox.clear();
		}
		else if (action.isEqual("tools"))
		{
			// Toggles the popup, anchored at the left edge just below the clicked button.
			this.toolsMenu.setVisible(!this.toolsMenu.getVisible(), source, 0, source.getHeight());
		}
		else if (action.isEqual("showPanel"))
		{
			this.viewsMenu.setVisible(!this.viewsMenu.getVisible(), source, 0, source.getHeight());
		}
		else if (action.isEqual("showBuddies"))
		{
			// The checkbox already holds its new state when the action fires, so it gives the
			// wanted visibility.
			this.setBuddiesVisible(source.getChecked());
		}
		else if (action.isEqual("showMembers"))
		{
			this.activeChat.setMembersVisible(source.getChecked());
		}
		else if (action.isEqual("support"))
		{
			this.showSupport();
		}
		else if (action.isEqual("disclaim"))
		{
			this.showDisclaimer();
		}
		else if (action.isEqual("chat"))
		{
			// A plain 'chat' action opens a new private chat and selects it at once.
			this.createChat(ChatHandler.getInstance().createChat("Private Chat", null), true);
		
			this.accordion.updateChats();
		}
		else if (action.starts("chat:"))
		{
			// For example 'chat:abc' opens or reuses room abc without selecting it, then the block
			// below syncs the members checkbox, redraws messages and selects the tab.
			ChatTab tab = this.createChat(ChatHandler.getInstance().createChat(XStringParser.after(action, ':')), false);

			if (tab != null)
			{
				this.highlightTab(tab, false);
				this.memberBox.setChecked(tab.getMembersVisible());
				tab.messages.update(false);
				this.selectTab(tab);
			}

			this.accordion.updateChats();
		}
	}
}
