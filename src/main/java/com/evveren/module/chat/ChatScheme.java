/*
 * Holds the chat module's color palette and converts the module's state to and from a
 * ';'-separated plain settings string. The first three fields are header, colors and layout; each
 * further field describes one open room as two flag characters, padding, then '|' parts for member
 * split, member sort and the room id. Parsing clears the module's chats, restores the layout,
 * reopens the rooms and selects one tab. Building walks the tab host in order, so saved tabs
 * reopen in the same order.
 */
package com.evveren.module.chat;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatRoom;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class ChatScheme extends ModuleScheme
{
	/**
	 * Bounds as screen fractions: 5% offsets, with 700 and 900 pixels each divided by screen
	 * width, so on a 1400-wide screen they become 0.5 and about 0.64.
	 */
	private static final XBounds CHAT_BOUNDS = new XBounds(0.05, 0.05, 700.0d / XScreen.getWidth(), 900.0d / XScreen.getWidth());

	public XColor background = new XColor("000000");
	public XColor menuTextColor = new XColor("CCCCCC");
	public XColor chatBackground = new XColor("000000");
	public XColor chatTextColor = new XColor("FFFFFF");
	public XColor chatUserColor = new XColor("FF6600");
	public XColor chatTimeColor = new XColor("808080");
	public XColor chatActiveColor = new XColor("FF6600");

	public XColor tabColor = new XColor("000000");
	public XColor tabTextColor = new XColor("FF6600");
	public XColor tabActiveColor = new XColor("3366FF");
	public XColor lineBorder = new XColor("333333");
	public XColor memberTextColor = new XColor("CCCCCC");
	public XColor memberActiveColor = new XColor("FF6600");
	public XColor memberOnlineColor = new XColor("009900");
	public XColor memberAwayColor = new XColor("FF9900");
	public XColor memberOfflineColor = new XColor("FF3300");
	public XColor memberUnknownColor = new XColor("666666");

	public XColor pendingChatColor = new XColor("FF6600");

	private ChatModule module = null;
	private ChatSettingsWindow window = null;
	
	/**
	 * The settings window is created here so it exists before build adds its layout and profile
	 * tabs.
	 */
	public ChatScheme(ChatModule module)
	{
		super("Member Chat", 11, null);
		this.module = module;
		this.window = new ChatSettingsWindow(module, this);
	}

	public ModuleSettings getWindow() { return this.window; }
	public XBounds getBounds() { return CHAT_BOUNDS; }

	/**
	 * Registers the very XColor objects the module reads under display labels, then adds the
	 * settings window's layout and profile tabs.
	 */
	public void build()
	{
		super.build("CHAT_SKIN");

		this.addColor("Background", this.background);
		this.addColor("Menu Text Color", this.menuTextColor);
		this.addColor("Chat Background", this.chatBackground);
		this.addColor("Chat Text Color", this.chatTextColor);
		this.addColor("Chat User Color", this.chatUserColor);
		this.addColor("Chat Time Color", this.chatTimeColor);
		this.addColor("Chat Active Color", this.chatActiveColor);
		this.addColor("Tab Color", this.tabColor);
		this.addColor("Tab Text Color", this.tabTextColor);
		this.addColor("Tab Notification Color", this.tabActiveColor);
		this.addColor("Line Border Color", this.lineBorder);
		this.addColor("Member User Color", this.memberTextColor);
		this.addColor("Member Active Color", this.memberActiveColor);
		this.addColor("Member Online", this.memberOnlineColor);
		this.addColor("Member Away", this.memberAwayColor);
		this.addColor("Member Offline", this.memberOfflineColor);
		this.addColor("Member Unknown State", this.memberUnknownColor);
		this.addColor("Pending Chat Color", this.pendingChatColor);

		this.window.buildLayoutTab();
		this.window.buildProfileTab();
	}
	
	public void parsePlainSettings(XString configuration)
	{
		// Existing tabs are removed first so reparsing never stacks duplicate tabs or listeners.
		this.module.clearChats();
	
		XStringParser parser = new XStringParser(configuration);
		this.parsePlainHeader(parser.next(';'));
		this.parsePlainColors(parser.next(';'));
		this.parsePlainLayout(parser.next(';'));

		ChatTab tab = null;
	
		// The first entry is always picked. A later entry replaces the pick only if its second
		// flag is T, so the last flagged entry wins. An entry whose tab cannot be created keeps
		// the earlier pick.
		while (!parser.isEmpty())	
			tab = this.parsePlainChat(parser.next(';'), tab);

		// Fall back to the default conference room when no chat could be opened
		if (tab == null)
			tab = this.parsePlainChat(new XString("FTFFFFFF|0.8|1|market@conference.chat.vendor.example"), tab);

		// Selecting sets the module's activeChat, which is what ends the reconnect loop in
		// ChatModule.build.
		if (tab != null)
			this.module.selectTab(tab);

		if (this.module.activeChat != null)
			this.module.memberBox.setChecked(this.module.activeChat.getMembersVisible());

		this.validateSettings(1);
	}

	/**
	 * Reads the first character as side panel visibility, skips to '|', then the split ratio and
	 * the accordion sort; for example 'TFFFFFFF|0.20|1' shows the panel at 0.20 with sort 1.
	 * Buddies are loaded into the accordion before sorting.
	 */
	private void parsePlainLayout(XString configuration)
	{
		XStringParser parser = new XStringParser(configuration);

		this.module.setBuddiesVisible(parser.nextBoolean());
		parser.next('|');
		this.module.split.setSplit(parser.nextDouble('|'));
		this.module.accordion.updateMembers(ChatHandler.getInstance().buddies);
		this.module.accordion.sortMembers(parser.nextInteger(';'));
	}

	/**
	 * For example 'TTFFFFFF|0.75|2|room' opens room with members shown, member split 0.75 and sort
	 * 2, and returns the new tab because its second flag is T; a missing split or sort falls back
	 * to 0.8 and 1.
	 */
	private ChatTab parsePlainChat(XString configuration, ChatTab tab)
	{
		XStringParser parser = new XStringParser(configuration);
		boolean showMembers = parser.nextBoolean();
		boolean first = parser.nextBoolean();
		parser.find('|');
		double split = parser.nextDouble('|', 0.8);
		int sort = parser.nextInteger('|', 1);

		ChatRoom chat = ChatHandler.getInstance().createChat(parser.end());
		ChatTab newTab = this.module.createChat(chat, false);

		if (newTab == null)
			return tab;

		newTab.setSplit(split);
		newTab.setMembersVisible(showMembers);
		newTab.members.updateMembers(newTab.chat.members);
		newTab.members.sortMembers(sort);

		// With an earlier pick and the second flag F the earlier pick is kept, otherwise the new
		// tab.
		return (tab != null && !first) ? tab : newTab;
	}

	/**
	 * Appends one chat entry per tab in tab-host order after header, colors and layout; cache is
	 * passed only to the header.
	 */
	public XString buildPlainSettings(boolean cache)
	{
		XString plain = new XString("%s;%s;%s", this.buildPlainHeader(cache), this.buildPlainColors(), this.buildPlainLayout());
		ChatTab tab = null;

		if (this.module.tabs != null)
		{
			for (int index = 0; index < this.module.tabs.size(); index++)
			{
				tab = (ChatTab)this.module.tabs.get(index);
			
				if (tab != null)
					plain = plain.append(';', this.buildPlainChat(tab));
			}
		}
		return plain;
	}

	private XString buildPlainLayout()
	{
		// Layout entry: side panel flag, seven F padding characters, the split with two decimals
		// (0.2 without a split) and the accordion sort (1 without an accordion).
		return new XString("%cFFFFFFF|%.2f|%d", (this.module.getBuddiesVisible() ? 'T' : 'F'), (this.module.split != null) ? this.module.split.getSplit() : 0.2d, (this.module.accordion != null) ? this.module.accordion.getSort() : 1);
	}
	
	private XString buildPlainChat(ChatTab tab)
	{
		// Chat entry in the shape parsePlainChat reads: members flag, a T only for the checked
		// tab, six F padding characters, split, sort and room id.
		return new XString("%c%cFFFFFF|%.2f|%d|%s", (tab.getMembersVisible() ? 'T' : 'F'), (tab == this.module.tabs.getCheckedItem() ? 'T' : 'F'), tab.getSplit(), tab.members.getSort(), tab.chat.id);
	}
}
