/*
 * Shows one room as a split holding its message list and, when shown, its member list. It listens
 * to both the room and the shared ChatHandler, redrawing messages on new posts and refreshing
 * members on roster and buddy updates, and registers its message list on the module's timer;
 * destroy removes all three registrations. Its left, right and close actions reorder or remove it
 * in the module's tab host and then select a tab.
 */
package com.evveren.module.chat;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatListener;
import com.evveren.connection.ChatMember;
import com.evveren.connection.ChatMessage;
import com.evveren.connection.ChatRoom;
import com.fendafen.collection.XHash;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XSplit;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;

public class ChatTab extends XSplit implements ChatListener, XActionListener
{
	public MemberList members = null;
	public ChatRoom chat = null;
	
	private ChatModule module = null;
	protected MessageList messages = null;

	ChatTab(ChatScheme scheme, ChatModule module, XTimer timer, ChatRoom chat)
	{
		super(true, 0.8d, 1.0d);
	
		this.module = module;
		this.chat = chat;
	
		this.members = new MemberList(scheme, module, chat, false, !chat.isConference, true);
		this.messages = new MessageList(scheme, module, chat);

		this.add(this.messages);

		ChatHandler.getInstance().addListener(this);
		this.chat.addListener(this);
		// The message list is called back every 30000 ms through the module's shared timer.
		timer.addListener(null, this.messages, 30000);
	}

	public void destroy(XTimer timer)
	{
		ChatHandler.getInstance().removeListener(this);
		this.chat.removeListener(this);

		if (timer != null)
			timer.removeListener(null, this.messages, -1);
	}

	/**
	 * Subject and color are ignored; only the active tab redraws its messages and refreshes the
	 * toolbar.
	 */
	public void update(Object subject, XColor color)
	{
		if (this.module.activeChat == this)
		{
			this.messages.update(false);
			this.module.toolbar.updateActiveChat();
		}
	}
	
	/**
	 * Visibility is whether the member list is attached to the split, so the split itself holds
	 * this state.
	 */
	boolean getMembersVisible()
	{
		return this.members.getParent() != null;
	}
	
	void setMembersVisible(boolean visible)
	{
		// The menu checkbox mirrors only the active tab.
		if (this.module.activeChat == this)
			this.module.memberBox.setChecked(visible);

		if (visible)
			this.add(this.members);
		else
			this.erase(this.members);

		this.layout();
		this.redraw();
	}

	// ChatListener

	public void messageReceived(final ChatRoom room, ChatMessage message, boolean incoming)
	{
		this.messages.update(false);

		if (incoming)
			this.module.highlightTab(this, true);
	}

	public void shareReceived(XString command, XString user)
	{
	}

	public void memberUpdate(final ChatRoom room, XHash<XString, ChatMember> members)
	{
		this.members.updateMembers(members);
	}
	
	public void userUpdate(final ChatMember member)
	{
	}
	
	public void chatCreated(final ChatRoom room, boolean announce, boolean create)
	{
	}

	public void chatChanged(final ChatRoom room, XString title)
	{
	}

	public void buddyUpdate(XHash<XString, ChatMember> buddies, boolean initialize)
	{
		this.members.updateBuddies(buddies);
	}
	
	public void onAction(XString action, XComponent source, XEvent event)
	{
		if (action.isEqual("left"))
		{
			// Moving left erases the tab and reinserts it one slot earlier, e.g. from index 2 to
			// 1, then selects the tab now at that slot, which is this one.
			int index = this.module.tabs.index(this);

			if (index > 0)
			{
				this.module.tabs.erase(this);
				this.module.tabs.insert(this.chat.getSubject(), this, index - 1);
				this.module.selectTab((ChatTab)this.module.tabs.get(index - 1));
			}
		}
		else if (action.isEqual("right"))
		{
			int index = this.module.tabs.index(this);

			if (index >= 0 && index < this.module.tabs.size() - 1)
			{
				this.module.tabs.erase(this);
				this.module.tabs.insert(this.chat.getSubject(), this, index + 1); 
				this.module.selectTab((ChatTab)this.module.tabs.get(index + 1));
			}
		}
		else if (action.isEqual("close"))
		{
			// The last remaining tab cannot close; otherwise the room is dropped from the handler
			// and the module map, the accordion is refreshed and the first tab is selected.
			if (this.module.tabs.size() > 1)
			{
				if (!this.chat.isConference)
					this.chat.send("left the room");

				ChatHandler.getInstance().chats.remove(this.chat.id);
				this.module.tabs.erase(this);
				this.module.tabs.setAutohide(true);
				this.module.tabs.getHeader().setVisible(false);
				this.module.chats.remove(this.chat);
				this.module.accordion.updateChats();
				this.module.selectTab((ChatTab)this.module.tabs.get(0));
			}
		}
	}
}
