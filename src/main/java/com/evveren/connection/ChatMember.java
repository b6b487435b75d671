/*
 * Represents one chat participant, keyed by id, whose name, buddy flag and status are refreshed
 * from roster entries with presence or from room nicknames. Both paths pass names through setName.
 * setName falls back to the id, strips any domain after '@', and pushes the result to the handler
 * when the member is the logged-in user. Equality is by id, and ordering is by name for different
 * ids.
 */
package com.evveren.connection;

import com.fendafen.graphics.XColor;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;

public class ChatMember extends XObject {
    static final public int STATUS_ONLINE = 0;
    static final public int STATUS_AWAY = 1;
    static final public int STATUS_OFFLINE = 2;
    static final public int STATUS_UNKNOWN = 3;
    
    public XString id = null;
    public XString name = null;
    public XString email = null;
    public boolean isBuddy = false;
    public boolean isAdmin = false;
    public int status = STATUS_UNKNOWN;
    public XColor color = XColor.COLOR_BLACK;
    public long updateTime = 0;
    
    private ChatHandler handler = null;
    
    public ChatMember(XString memberId, ChatHandler chatHandler){
        id = memberId;
        isAdmin = chatHandler.admins.contains(id);
        color = XColor.random(false);
        handler = chatHandler;
    }
    
    protected void update(RosterEntry contact, Roster state){
        // The logged-in user's own entry is not overwritten by roster data.
        if(handler.user == this)
            return;

        setName(XString.get(contact.getName()));
        isBuddy = isBuddy || contact.getType() == RosterPacket.ItemType.both;
        
        Presence presence = state.getPresence(id.toString());
        // Away is checked before available. With no presence the status is unknown, and an
        // unavailable presence counts as offline only for members who are already buddies.
        status = presence == null
            ? STATUS_UNKNOWN
            : presence.isAway()
            ? STATUS_AWAY
            : presence.isAvailable()
            ? STATUS_ONLINE
            : isBuddy
            ? STATUS_OFFLINE
            : STATUS_UNKNOWN;
        // Any known status, including away or online presence from a non-buddy, marks the member
        // as a buddy.
        isBuddy = status != STATUS_UNKNOWN; 
    }
    
    // Updates the name from a room nick; older updates are ignored.
    public void update(XString memberName, long updateTime){
        // The timestamp guard keeps an older replayed message from overwriting a newer nickname.
        if(updateTime < this.updateTime)
            return;
        setName(memberName);
        isBuddy = false;
        status = STATUS_UNKNOWN;
        this.updateTime = updateTime;
    }
    
    public void setName(XString newName){
        // A non-empty name is kept when the new one is null or empty.
        if(name != null && !name.isEmpty() && (newName == null || newName.isEmpty()))
            return;
        
        name = newName;
        if(name == null || name.isEmpty())
            name = id;
        // Example: 'user@host' becomes 'user'.
        if(name.contains("@"))
            name = name.cut(0, name.index("@"));
        if(handler.user == this)
            handler.setNick(id, name);
    }
    
    @Override
    public boolean isEqual(Object object){
        return id.isEqual(object instanceof ChatMember
            ? ((ChatMember)object).id
            : object);
    }
    
    @Override
    public int compare(Object object){
        // Members with the same id compare equal; others are ordered by name.
        return !id.isEqual(((ChatMember)object).id)
            ? name.compare(((ChatMember)object).name)
            : 0;
    }
}
