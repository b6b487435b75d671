/*
 * Callback interface for chat events: room creation, subject changes, received messages, shares,
 * and member, buddy and own-user updates. ChatRoom calls memberUpdate, messageReceived and
 * chatChanged.
 */
package com.evveren.connection;

import com.fendafen.collection.XHash;
import com.fendafen.object.XString;

public interface ChatListener {
    void chatCreated(ChatRoom room, boolean multi, boolean failed);
    void chatChanged(ChatRoom room, XString subject);
    void messageReceived(ChatRoom room, ChatMessage message, boolean sound);
    void shareReceived(XString sender, XString recipient);
    void memberUpdate(ChatRoom room, XHash<XString, ChatMember> members);
    void buddyUpdate(XHash<XString, ChatMember> buddies, boolean online);
    void userUpdate(ChatMember user);
}
