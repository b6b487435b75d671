/*
 * Wraps a Smack MultiUserChat room and keeps its member table, message history and listener list
 * in step with the server. A room is built from an existing address or a generated one. join()
 * then enters an existing room, or create() makes a new one with an optional invite; both retry
 * after exceptions. Messages arrive through processPacket, presences through processPresence and
 * subject changes through subjectUpdated, and each is passed on to ChatListener callbacks.
 * refresh() rejoins a conference and buffers incoming messages until validate() makes them the
 * history.
 */
package com.evveren.connection;

import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XIterator;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.util.List;

import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;

public class ChatRoom extends XObject implements PresenceListener, SubjectUpdatedListener {
    /**
     * Extra attempts after the first, so join and create each run at most five times.
     */
    private static final int RETRY_LIMIT = 4;
    public XString id = null;
    public XHash<XString, ChatMember> members = new XHash<XString, ChatMember>();
    public XArray<ChatMessage> history = new XArray<ChatMessage>();
    public boolean isStock = false;
    /**
     * Both flags are set from the room address in the constructor, and stock rooms also count as
     * conferences.
     */
    public boolean isConference = false;
    /**
     * True only for private rooms created here. While true, the subject is rebuilt from member
     * names until setSubject succeeds.
     */
    private boolean updateSubject = false;
    private MultiUserChat chat = null;
    private RoomInfo info = null;
    /**
     * The member invited at creation, who counts as in the room for contains() even before
     * joining.
     */
    private ChatMember invited = null;
    /**
     * Time of the newest message before a refresh; messages at or before it do not ring the bell.
     */
    private XDate lastTime = null;
    /**
     * Non-null only between refresh() and validate(); while set, incoming messages collect here
     * instead of in history.
     */
    private XArray<ChatMessage> validated = null;
    private ChatHandler handler = null;
    private XArray<ChatListener> listeners = new XArray<ChatListener>();

    /**
     * Tries 'username~0' through 'username~1023' on the muc subdomain. It returns the first
     * address that is not a known chat and for which the server gives no room info; if none
     * qualifies it falls back to index 0.
     */
    private static XString generateId(ChatHandler handler){
        for(int i = 0; i < 1024; ++i){
            XString room = new XString("%s~%d@muc.%s", handler.username, i, handler.domain);
            if(!handler.chats.contains(room) && getInfo(handler, room) == null)
                return room;
        }
        return new XString("%s~0@muc.%s", handler.username, handler.domain); // So we don't return null.
    }

    /**
     * Returns null when the lookup throws, so a failed query looks the same as a missing room.
     */
    private static RoomInfo getInfo(ChatHandler handler, XString room){
        try{
            return handler.multiManager.getRoomInfo(room.toString());
        }catch(Exception exception){
        }
        
        return null;
    }
    
    /**
     * A null address generates a fresh room, which is never stock or conference because both flags
     * test only a given address.
     */
    public ChatRoom(ChatHandler handler, XString room){
        this.handler = handler;
        id = room != null
            ? room
            : generateId(handler);
        chat = handler.multiManager.getMultiUserChat(id.toString());
        isStock = room != null && room.contains(new XString("@stock.%s", handler.domain));
        isConference = isStock || (room != null && room.contains(new XString("@conference.%s", handler.domain)));

        // Registers this object for participant presences and subject changes on the
        // MultiUserChat.
        chat.addParticipantListener(this);
        chat.addSubjectUpdatedListener(this);
    }

    public boolean join(){
        return join(RETRY_LIMIT);
    }
    
    private boolean join(int retry){
        // Room info is cached. When it cannot be fetched, join fails at once without using any
        // retries.
        if(info == null)
            info = getInfo(handler, id);
        if(info == null){
            return false;
        }
        
        try{
            XString nick = handler.user.name;
            // Joins with the nickname 'userId~name'. Occupant and sender addresses are split on
            // '/' and '~' to recover that id and name.
            chat.join(handler.user.id.toString() + '~' + nick);
            List<String> list = chat.getOccupants();
            
            // The user's own entry is skipped. Members unknown to the handler are created with
            // their nickname and registered globally before joining this room's table.
            for(int i = 0; i < list.size(); ++i){
                XStringParser item = new XStringParser(list.get(i));
                item.find('/');
                XString memberId = item.next('~');
                XString memberName = item.end();
                if(memberId.isEqual(handler.user.id))
                    continue;
                ChatMember member = (ChatMember)handler.members.get(memberId);
                if(member == null){
                    member = new ChatMember(memberId, handler);
                    member.update(memberName, 0);
                    handler.members.set(member.id, member);
                }
                members.set(member.id, member);
            }

            // Listeners receive the full member table once the occupant list is loaded.
            for(int i = 0; i < listeners.size(); ++i){
                ChatListener listener = listeners.get(i);
                listener.memberUpdate(this, members);
            }
            return true;
        }catch(Exception exception){
            XLogger.exception(exception, "ChatRoom join");
            // An exception in joining or in reading occupants reruns the whole join with one fewer
            // retry.
            if(retry > 0)
                return join(retry - 1);
            return false;
        }
    }

    public boolean create(ChatMember inviteMember){
        return create(inviteMember, RETRY_LIMIT);
    }
    
    /**
     * Creates the room with the 'userId~name' nickname and submits an empty submit form to accept
     * the configuration. For an invited member it also sends the invite and a subject built from
     * names.
     */
    private boolean create(ChatMember inviteMember, int retry){
        invited = inviteMember;
        // Only private rooms get automatically maintained subjects.
        updateSubject = !isStock && !isConference;
        try{
            String nick = handler.user.id.toString() + '~' + handler.user.name;
            chat.create(nick);
            chat.sendConfigurationForm(new Form(DataForm.Type.submit));
            if(invited != null){
                chat.invite(invited.id.toString(), "");
                chat.changeSubject(generateSubject(inviteMember).toString());
            }
            
            return true;
        }catch(Exception exception){
            XLogger.exception(exception, "ChatRoom create");
            if(retry > 0)
                return create(inviteMember, retry - 1);
            return false;
        }
    }

    /**
     * A new listener immediately receives the current member table.
     */
    public void addListener(ChatListener listener){
        listeners.add(listener);
        listener.memberUpdate(this, members);
    }
    
    public void removeListener(ChatListener listener){
        listeners.erase(listener);
    }
    
    /**
     * Builds 'user, invited' and then appends the other members' names. Once the text exceeds 32
     * characters it returns at once with '...' added. Example: 'ann, bob' plus further names stops
     * as soon as the running string passes 32 characters.
     */
    private XString generateSubject(ChatMember member){
        XString name = null;
        if(member != null)
            name = new XString("%s, %s",  // Try user name + any friend
                handler.user.name,
                member.name);
        else
            name = handler.user.name;
        XIterator iterator = members.iteratorValue();
        while(!iterator.isEmpty()){
            ChatMember other = (ChatMember)iterator.next();
            if(other == handler.user || other == member)
                continue;
            name = name.append(", ", other.name);
            if(name.size() > 32)
                return name.append("...");
        }
        return name;
    }

    public XString getSubject(){
        return new XString(chat.getSubject());
    }
    
    /**
     * A successful manual subject turns off automatic subjects; if the change throws, they stay
     * on.
     */
    public void setSubject(Object subject){
        try{
            chat.changeSubject(subject.toString());
            updateSubject = false;
        }catch(Exception exception){
        }
    }

    /**
     * Called after each presence change; the subject is rebuilt only while automatic subjects are
     * on.
     */
    public void updateSubject(){
        if(!updateSubject)
            return;
        try{
            chat.changeSubject(generateSubject(invited).toString());
        }catch(Exception exception){
        }
    }

    public void invite(Object memberObject){
        // Null is ignored. The argument's toString() is used as the invitee address, and failures
        // are ignored.
        if(memberObject != null){
            try{
                chat.invite(memberObject.toString(), "");
            }catch(Exception exception){
            }
        }
    }

    public boolean contains(ChatMember member){
        // True for the invited member even before they join, or for any id in the member table.
        return member != null && (member == invited || members.contains(member.id));
    }
    
    public void send(Object message){
        try{
            chat.sendMessage(message.toString());
        }catch(Exception exception){
            // A send failure is logged and reported through the handler's fail().
            XLogger.exception(exception, "ChatRoom send");
            handler.fail();
        }
    }

    public void refresh(){
        // Only conference rooms refresh. The old chat is left, and the listeners move to a fresh
        // MultiUserChat object before the room is rejoined.
        if(!isConference)
            return;
        try{
            chat.leave();
        }catch(Exception exception){
        }
        chat.removeParticipantListener(this);
        chat.removeSubjectUpdatedListener(this);
        chat = handler.multiManager.getMultiUserChat(id.toString());
        chat.addParticipantListener(this);
        chat.addSubjectUpdatedListener(this);

        info = null;
        // Remembered so that messages at or before the last known one do not ring the bell again.
        lastTime = !history.isEmpty() ? history.get(history.size() - 1).time : null;
        members.clear();
        // From here until validate(), messages received after rejoining collect here and history
        // is left as it was.
        validated = new XArray<ChatMessage>();

        join();
    }

    public void validate(){
        // Does nothing unless a refresh is pending. Otherwise history is replaced and each
        // listener is notified with a null message and no sound.
        if(validated == null)
            return;
        history = validated;
        validated = null;
        if(listeners != null)
            for(int i = 0; i < listeners.size(); ++i){
                ChatListener listener = (ChatListener)listeners.get(i);
                if(listener != null)
                    listener.messageReceived(this, null, false);
            }
    }

    public void processPacket(Stanza packet){
        // The sender's resource, after '/', holds the 'id~name' nickname used when joining.
        XStringParser from = new XStringParser(packet.getFrom());
        from.find('/');
        XString memberId = from.next('~');
        XString memberName = from.end();

        // Only messages with a body are handled; other stanzas are ignored.
        if(packet instanceof Message && ((Message)packet).getBody() != null){
            // Looks up the sender in this room, then checks for the user, then the handler's
            // global table. An unknown sender is created and registered globally but not added to
            // this room's members.
            ChatMember member = (ChatMember)members.get(memberId);
            if(member == null){
                member = memberId.isEqual(handler.user.id)
                    ? handler.user
                    : (ChatMember)handler.members.get(memberId);
                if(member == null){
                    member = new ChatMember(memberId, handler);
                    handler.members.set(member.id, member);
                }
            }
            // Delayed messages carry a urn:xmpp:delay stamp. The quoted value after 'stamp=' has
            // 'T' replaced by a space to match 'yyyy-MM-dd HH:mm:ss' and is shifted by
            // XDate.utcOffset(). Without a stamp, ChatMessage uses the current time.
            XString xml = new XString(packet.toXML());
            long timestamp = 0;
            int pos = xml.index("xmlns='urn:xmpp:delay'");
            if(pos >= 0)
                pos = xml.index("stamp=", pos);
            if(pos >= 0){
                XString value = XStringParser.after(xml.cut(pos), '\'');
                if(value != null)
                    value = XStringParser.parse(value, '\'', null);
                if(value != null)
                    timestamp = new XDate(value.replace('T', ' '), "yyyy-MM-dd HH:mm:ss").getTimestamp() + XDate.utcOffset();
            }
            ChatMessage message = new ChatMessage(handler, this, new XString(packet.getTo()), timestamp > 0 ? new XDate(timestamp) : null, member, new XString(((Message)packet).getBody()));
            // Non-buddies take their display name from the nickname. The message time lets
            // update() ignore names older than one already applied.
            if(!member.isBuddy && member != handler.user)
                member.update(memberName , message.time != null ? message.time.getTimestamp() : 0);

            if(validated != null)
                validated.add(message);
            else
                history.add(message);
            
            // The result is passed to listeners as the sound flag.
            boolean important = message.isImportant || (!isConference && members.size() < 2 && member != handler.user);
            if(listeners != null)
                for(int i = 0; i < listeners.size(); ++i){
                    ChatListener listener = (ChatListener)listeners.get(i);
                    if(listener != null)
                        listener.messageReceived(this, message, important);
                }
            // The bell rings only for important messages, only when the profile enables chat
            // sound, and only when the message is newer than lastTime.
            if(important
                && ProfileStore.getInstance().profile.chatSound
                && (lastTime == null
                || message.time == null
                || message.time.compare(lastTime) > 0))
                handler.bell();
        }
    }

    /**
     * Ignores the user's own presence. An available presence adds the sender to the room, creating
     * a global member if needed; any other presence removes the sender. Listeners then receive the
     * member table, and the subject is rebuilt if it is automatic.
     */
    public void processPresence(Presence packet){
        XStringParser from = new XStringParser(packet.getFrom());
        from.find('/');
        XString memberId = from.next('~');
        XString memberName = from.end();
        if(memberId.isEqual(handler.user.id))
            return;

        if(packet.isAvailable()){
            ChatMember member = (ChatMember)members.get(memberId);
            if(member == null){
                member = (ChatMember)handler.members.get(memberId);
                if(member == null){
                    member = new ChatMember(memberId, handler);
                    member.update(memberName, 0);
                    handler.members.set(member.id, member);
                }
                members.set(member.id, member);
            }
        }else
            members.remove(memberId);
        
        if(listeners != null)
            for(int i = 0; i < listeners.size(); ++i){
                ChatListener listener = (ChatListener)listeners.get(i);
                if(listener != null)
                    listener.memberUpdate(this, members);
            }
        
        updateSubject();
    }

    /**
     * Forwards the new subject to each listener.
     */
    public void subjectUpdated(String subject, String from){
        for(int i = 0; i < listeners.size(); ++i)
            listeners.get(i).chatChanged(this, new XString(subject));
    }
}
