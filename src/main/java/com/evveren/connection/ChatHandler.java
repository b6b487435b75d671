/*
 * Keeps one XMPP session (Smack) for the application. It logs in with settings read from
 * Properties, keeps the roster-backed buddy list, a cache of known members and a table of chat
 * rooms, and turns incoming stanzas into listener calls and dialogs. A timer drives reconnection
 * on the "update" tick, and a room refresh followed by a single validation on the "refresh" tick.
 * Invitations, subscription requests and share messages either open an XDialog that answers back
 * into onAction with an emit such as "join:", "add:", "share:" or "reject", or go straight to
 * onAction, depending on the profile policy. Room creation, joining, packet routing and timed room
 * work all lock the shared mutex around the chats table, while connect and disconnect synchronize
 * on the instance.
 */
package com.evveren.connection;

import com.evveren.module.one.OneModule;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XIterator;
import com.fendafen.collection.XSet;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XBitmap;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XObject;
import com.fendafen.object.XSound;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

import java.net.URL;
import java.util.Collection;

import javax.swing.ImageIcon;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.sasl.provided.SASLPlainMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.search.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.Form;

public class ChatHandler extends XObject implements XTimerListener, XActionListener, org.jivesoftware.smack.ConnectionListener, ChatManagerListener,
        ChatMessageListener, RosterListener, InvitationListener, StanzaListener, StanzaFilter {

    /**
     * Periods passed to XTimer.addListener for the "update", "refresh" and "validate"
     * registrations handled in onTimer.
     */
    private static final int UPDATE_INTERVAL = 5000;
    private static final int REFRESH_INTERVAL = 300000;
    private static final int VALIDATE_INTERVAL = 5000;
    /**
     * A member search that throws is run again up to this many times, so it gets at most three
     * attempts in all.
     */
    private static final int SEARCH_RETRY_LIMIT = 2;

    public XString host = null;
    public int port = -1;
    public XString domain = null;
    public XString username = null;
    public XString password = null;
    public XString abuseChat = null;
    public boolean isActive = false;
    /**
     * Filled once in the constructor from numbered CHAT_ADMIN_PREFIX properties.
     */
    public XSet<XString> admins = null;
    /**
     * Roster members keyed by id. These are the same ChatMember objects held in members, and
     * entriesUpdated rebuilds this map against the server roster.
     */
    public XHash<XString, ChatMember> buddies = null;
    /**
     * Every ChatMember this handler has built, keyed by id, including the own user and former
     * buddies. This class never removes an entry, so rooms and buddies share one object per id.
     */
    public XHash<XString, ChatMember> members = null;
    /**
     * Rooms keyed by room id. Reads and writes in room creation, joining, routing and timed
     * refresh are made while holding mutex.
     */
    public XHash<XString, ChatRoom> chats = null;
    /**
     * Stays null when username or domain is missing. connect returns false in that case before it
     * touches user, so user is set whenever a connection is attempted.
     */
    public ChatMember user = null;

    /**
     * Once failedCount reaches this value, the "update" tick stops calling connect. A direct call
     * to connect can still try again.
     */
    private static final double MAX_FAILED_ATTEMPTS = 3;

    private XTimer timer = null;
    private XArray<ChatListener> listeners = null;
    protected XMPPTCPConnection connection = null;
    private Roster roster = null;
    private VCardManager cardManager = null;
    private ChatManager chatManager = null;
    protected MultiUserChatManager multiManager = null;
    /**
     * The chat and display name of the last share accepted for handling. Each new share overwrites
     * them, so a "reject" or "share:" answer always replies to the most recent sender.
     */
    private Chat shareChat = null;
    private XString shareSender = null;
    /**
     * Failed connect attempts since the last successful login. Any nonzero value makes isConnected
     * false, even if the socket is still up.
     */
    private int failedCount;
    /**
     * Login time from XDate.timestamp. processMessage stays quiet about share replies that arrive
     * within 5000 of it.
     */
    private long connectTime;

    /**
     * Lock for the chats table and the room joins and creates done alongside it. It is separate
     * from the instance monitor used by connect and disconnect.
     */
    private final XObject mutex = new XObject();
    private static ChatHandler instance;

    /**
     * Lazy singleton. The method is synchronized so that concurrent first calls cannot build two
     * handlers.
     */
    public static synchronized ChatHandler getInstance() {
        if (instance == null) {
            instance = new ChatHandler();
        }
        return instance;
    }

    /**
     * Only reads configuration and builds empty maps. No network work happens until connect.
     */
    private ChatHandler() {
        host = Properties.get(Properties.TAG_CHAT_HOST, null);
        port = Properties.getInteger(Properties.TAG_CHAT_PORT, -1);
        domain = Properties.get(Properties.TAG_CHAT_DOMAIN, null);
        username = Properties.get(Properties.TAG_CHAT_USERNAME, null);
        password = Properties.get(Properties.TAG_CHAT_PASSWORD, null);
        abuseChat = Properties.get("ABUSE_REPORT_ROOM", "abuse@conference.chat.example");

        admins = new XSet<XString>();

        // Admin entries are read from index 1 up to 255 and stop at the first missing name or
        // value. If entries 1, 2 and 4 exist, only 1 and 2 are loaded.
        for (int i = 1; i < 256; i++) {
            XString name = Properties.getName(Properties.CHAT_ADMIN_PREFIX, i);
            XString value = Properties.getValue(Properties.CHAT_ADMIN_PREFIX, i);

            if (name != null && value != null) {
                admins.put(value);
            } else {
                break;
            }
        }

        buddies = new XHash<XString, ChatMember>();
        members = new XHash<XString, ChatMember>();
        chats = new XHash<XString, ChatRoom>();
        // The own account joins members under "username@domain", so lookups by the own id find
        // this object.
        if (username != null && domain != null) {
            user = new ChatMember(username.append('@').append(domain), this);
            members.set(user.id, user);
        }
        timer = new XTimer(1000);
        listeners = new XArray<ChatListener>();
    }

    /**
     * A connection counts only if no failure is recorded and Smack reports it both connected and
     * authenticated.
     */
    public boolean isConnected() {
        return failedCount == 0 && connection != null && connection.isConnected()
                && connection.isAuthenticated();
    }

    /**
     * Connects and logs in, or returns true at once if already connected. Returns false without
     * trying if any connection setting is missing. On failure it bumps failedCount and tears the
     * connection down, leaving the update timer to retry.
     */
    public synchronized boolean connect() {
        if (isConnected()) {
            return true;
        } else if (host == null || port < 0 || domain == null
                || username == null || password == null) {
            return false;
        }

        // Timer registrations are reset, then "update" is added again, so repeated connects
        // re-register the same ticks.
        timer.removeListener(null, this, -1);
        timer.addListener("update", this, UPDATE_INTERVAL);

        // The periodic refresh is only registered when CHAT_CONNECTION_VALIDATE is set. A
        // successful connect still runs one refresh directly below.
        if (Properties.getBoolean("CHAT_CONNECTION_VALIDATE", false)) {
            timer.addListener("refresh", this, REFRESH_INTERVAL);
        }

        user.update(ProfileStore.getInstance().profile.nick.value, 0);
        XLogger.log("chat connecting to " + host + ':' + port + ':' + domain + " as " + username);

        try {
            // A fresh timestamp resource is made for each attempt and used both in the
            // configuration and in login, so the two always match.
            XString resource = new XString(XDate.timestamp() + "");

            // An existing connection object is reused. disconnect sets the field to null, so a new
            // one is built after every teardown.
            if (connection == null) {
                // This is a process-wide Smack default, so it affects every connection made in
                // this JVM, not just this one.
                SmackConfiguration.setDefaultPacketReplyTimeout(15000);

                connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                        .setHost(host.toString()).
                                setPort(port).
                                setServiceName(domain.toString()).
                                setResource(resource.toString()).
                                build());
            }

            // The PLAIN mechanism is registered before login so that the server can offer it.
            SASLAuthentication.registerSASLMechanism(new SASLPlainMechanism());

            connection.connect();
            connection.login(username.toString(), password.toString(), resource.toString());

            // These managers are bound to the current connection. They are fetched again on every
            // connect because a torn-down connection is replaced.
            roster = Roster.getInstanceFor(connection);
            cardManager = VCardManager.getInstanceFor(connection);
            chatManager = ChatManager.getInstanceFor(connection);
            multiManager = MultiUserChatManager.getInstanceFor(connection);
            connectTime = XDate.timestamp();

            // Manual mode makes Smack leave subscription requests alone, so processPacket decides
            // on them using buddyPolicy.
            roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
            connection.addConnectionListener(this);
            // The handler is both the listener and the filter. accept returns true, so every
            // stanza reaches processPacket.
            connection.addSyncStanzaListener(this, this);
            roster.addRosterListener(this);
            chatManager.addChatListener(this);
            multiManager.addInvitationListener(this);

            // The buddy list is filled from the roster only on the first connect. Later changes
            // arrive through the RosterListener callbacks.
            if (buddies.isEmpty()) {
                entriesUpdated(null);
            }

            // Reached only if every step above succeeded. Any exception leaves failedCount as it
            // was.
            failedCount = 0;
        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler connect");
        }

        isActive = true;
        // Example: an exception on login leaves the connection unauthenticated, so failedCount
        // goes from 0 to 1, the log says "failed", and the method returns false.
        if (!isConnected()) {
            failedCount++;
        }
        XLogger.log("chat connection to " + host + ':' + port + ':' + domain + ' ' + (failedCount > 0 ? "failed" : "established"));

        if (failedCount == 0) {
            // Statuses 2 and 3 become 0 (available) after a reconnect, while 0 and 1 are kept. A
            // user who was away stays away.
            setStatus(user.status == 2 || user.status == 3 ? 0 : user.status);

            // Runs the refresh path at once, which refreshes all rooms and then registers the
            // single "validate" tick.
            onTimer(new XString("refresh"), REFRESH_INTERVAL, false);
        } else {
            // A non-manual disconnect keeps the "update" tick, which retries until failedCount
            // reaches MAX_FAILED_ATTEMPTS.
            disconnect(false);
        }

        return failedCount == 0;
    }

    /**
     * Closes the session. With isManual true, the timer registrations are dropped as well, so no
     * automatic reconnect follows. Returns false only when there was no connection object.
     */
    public synchronized boolean disconnect(boolean isManual) {
        if (isManual) {
            timer.removeListener(null, this, -1);
        }

        if (connection == null) {
            return false;
        }

        try {
            // Status 2 sends an unavailable presence if the session is still usable. Listeners
            // hear about the change either way.
            setStatus(2);
            // Listeners are detached before the socket closes, so the close itself does not call
            // back into fail.
            connection.removeConnectionListener(this);
            connection.removeSyncStanzaListener(this);

            if (roster != null) {
                roster.removeRosterListener(this);
            }

            if (chatManager != null) {
                chatManager.removeChatListener(this);
            }

            if (multiManager != null) {
                multiManager.removeInvitationListener(this);
            }

            connection.disconnect();
        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler disconnect");
        }

        // Cleared even when teardown threw, so the next connect builds a new connection.
        connection = null;
        XLogger.log("chat connection to " + host + ':' + port + ':' + domain + " closed");
        return true;
    }

    /**
     * Used by the connection-error callbacks. It does not count as manual, so the "update" tick
     * stays and reconnects.
     */
    void fail() {
        disconnect(false);
    }

    /**
     * Plays the alert sound unless the module reports mute.
     */
    void bell() {
        if (!OneModule.get().isMute()) {
            XSound.play("sounds/alert.wav", true);
        }
    }

    /**
     * Sets the own status and announces it. 0 sends available, 1 sends available in away mode, and
     * any other value sends unavailable. Each presence is sent with priority 128.
     */
    public void setStatus(int status) {
        user.status = status;

        // Listeners are told before the connection check, so the local view changes even while
        // offline.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).userUpdate(user);
        }

        if (!isConnected()) {
            return;
        }

        try {
            connection.sendStanza(user.status == 0
                    ? new Presence(Presence.Type.available, null, 128, Presence.Mode.available)
                    : (user.status == 1
                    ? new Presence(Presence.Type.available, null, 128, Presence.Mode.away)
                    : new Presence(Presence.Type.unavailable)));
        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler set status");
        }
    }

    /**
     * Asks the server to add a roster entry. Returns false for the own id or for someone already
     * flagged as a buddy. The buddies map only changes once the roster push reaches entriesAdded.
     */
    public boolean addBuddy(XString username, Object name) {
        if (username.isEqual(user.id) || (buddies.contains(username)
                && buddies.get(username).isBuddy)) {
            return false;
        }

        try {
            roster.createEntry(username.toString(), name != null ? name.toString() : null, null);
        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler add buddy");
            return false;
        }

        return true;
    }

    /**
     * Renames a buddy in the roster and locally, then refreshes the subject of every room that
     * contains that buddy. Unknown ids are ignored.
     */
    public void changeBuddy(XString username, Object name) {
        ChatMember buddy = buddies.get(username);

        if (buddy == null) {
            return;
        }

        try {
            // A null or empty name skips the rename but still runs the room subject refresh below.
            if (name != null && !name.toString().isEmpty()) {

                RosterEntry entry = roster.getEntry(username.toString());

                if (entry == null) {
                    return;
                }

                entry.setName(name.toString());
                buddy.setName(XString.get(name));

                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).buddyUpdate(buddies, true);
                }
            }

            // Rooms are walked without holding mutex here.
            XIterator it = chats.iteratorValue();
            while (!it.isEmpty()) {
                ChatRoom room = (ChatRoom) it.next();

                if (room.contains(buddy)) {
                    room.updateSubject();
                }
            }

        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler change buddy");
        }
    }

    /**
     * Deletes the roster entry, then resyncs at once instead of waiting for the server's roster
     * push.
     */
    public void removeBuddy(XString username) {
        try {
            RosterEntry entry = roster.getEntry(username.toString());

            if (entry == null) {
                return;
            }

            roster.removeEntry(entry);
            entriesUpdated(null);
        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler remove buddy");
        }
    }

    /**
     * Joins or creates the room named by abuseChat and posts one line into it. For example, member
     * "a@x" named "Ann" with message "hi" gives "abuse: a@x(Ann): hi". Returns false when the room
     * cannot be had, for example when offline.
     */
    public boolean reportAbuse(ChatMember member, ChatMessage message) {
        ChatRoom room = createChat(abuseChat);
        if (room == null) {
            return false;
        }
        room.send("abuse: " + member.id + "(" + member.name + "): "
                + (message != null ? message.message : "none"));
        return true;
    }

    /**
     * Loads the own vCard, sets the avatar from the given URL and saves it back. Returns false on
     * any exception.
     */
    boolean saveAvatar(XString url) {
        try {
            VCard vcard = cardManager.loadVCard(user.id.toString());
            vcard.setAvatar(new URL(url.toString()));
            cardManager.saveVCard(vcard);
        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler save avatar");
            return false;
        }

        return true;
    }

    /**
     * Starts with 8 retries, so the vCard is fetched up to nine times.
     */
    public XBitmap loadAvatar(XString jid) {
        return loadAvatar(jid, 8);
    }

    /**
     * A vCard that has no avatar returns null at once without retrying. Only exceptions lead to a
     * recursive retry with one fewer attempt left.
     */
    private XBitmap loadAvatar(XString jid, int retryCount) {
        try {
            VCard vcard = cardManager.loadVCard(jid.toString());
            byte[] avatar = vcard.getAvatar();

            if (avatar == null) {
                return null;
            }

            // The bitmap is made at 4 by 4 and then given the decoded avatar bytes as its native
            // image.
            XBitmap bitmap = new XBitmap(4, 4, null, null);
            bitmap.setNative(new ImageIcon(avatar).getImage());
            return bitmap;
        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler load avatar");
        }

        return retryCount > 0 ? loadAvatar(jid, retryCount - 1) : null;
    }

    /**
     * Reads the "isSearchable" vCard field. With SHOW_ALL_SEARCH_MATCHES on, a missing field
     * counts as searchable; with it off, only "T" does. For example, a missing field gives true
     * when the flag is on and false when it is off. Errors give false.
     */
    private boolean getSearchable(Object user) {
        try {
            VCard vcard = cardManager.loadVCard(user.toString());
            String isSearchable = vcard.getField("isSearchable");
            return Properties.getBoolean("SHOW_ALL_SEARCH_MATCHES", false)
                    ? isSearchable == null || isSearchable.equals("T")
                    : isSearchable != null && isSearchable.equals("T");
        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler dequeue searchable");
        }

        return false;
    }

    /**
     * Stores the own searchable flag as "T" or "F" in the own vCard.
     */
    void setSearchable(boolean isSearchable) {
        try {
            VCard vcard = cardManager.loadVCard(user.id.toString());
            vcard.setField("isSearchable", isSearchable ? "T" : "F");
            cardManager.saveVCard(vcard);
        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler set searchable");
        }
    }

    /**
     * Lookup order is the cached member name, then the roster entry name, then the id itself. The
     * id is also returned when the id, roster or connection is missing.
     */
    private XString getNick(Object username) {
        ChatMember chatMember = members.get(XString.get(username));

        if (chatMember != null) {
            return chatMember.name;
        } else if (username == null || roster == null || connection == null) {
            return XString.get(username);
        }

        RosterEntry entry = roster.getEntry(username.toString());

        if (entry != null) {
            return new XString(entry.getName());
        }

        return XString.get(username);
    }

    /**
     * Changes the roster name stored on the server. Nothing happens when offline or when the id is
     * not in the roster.
     */
    void setNick(Object username, Object nick) {
        if (connection == null) {
            return;
        }

        RosterEntry entry = roster.getEntry(username.toString());

        if (entry == null) {
            return;
        }

        try {
            entry.setName(nick.toString());
        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler set nick");
        }
    }

    /**
     * Runs the search on the shared pool so the caller is not blocked. Results come back through
     * listener on the pool thread.
     */
    public void searchMembers(final Object keyword, final Object emit, final XActionListener listener) {
        Helper.submitToPool(() -> searchMembersInline(keyword, emit, listener, SEARCH_RETRY_LIMIT));
    }

    /**
     * Sends one onAction per accepted row, with the ChatMember as event.parameter, and then one
     * final onAction with a null parameter that marks the end. A retry sends its own end event,
     * and the return after it stops a second one.
     */
    private void searchMembersInline(Object keyword, Object emit, XActionListener listener, int retryCount) {
        XEvent event = new XEvent();

        try {
            // The keyword is trimmed and lowercased once, and this normalized value is the one
            // passed on to a retry.
            keyword = XString.get(keyword).trim().lowerCase();
            UserSearchManager manager = new UserSearchManager(connection);
            // The search service is expected at "search." followed by the service name of the
            // connection.
            String address = "search." + connection.getServiceName();
            Form form = manager.getSearchForm(address).createAnswerForm();
            // Answers to the search form: Username false, Name and Email true, with the keyword in
            // the "search" field.
            form.setAnswer("Username", false);
            form.setAnswer("Name", true);
            form.setAnswer("Email", true);
            form.setAnswer("search", keyword.toString());

            ReportedData searchResults = manager.getSearchResults(form, address);

            if (searchResults.getRows() != null) {
                for (ReportedData.Row row : searchResults.getRows()) {
                    String jidValue = firstValue(row, "JID");

                    // A row without a JID is skipped; a missing Name or Email counts as empty.
                    if (jidValue.isEmpty()) {
                        continue;
                    }

                    XString username = new XString(jidValue);
                    XString alias = new XString(firstValue(row, "Name")).trim();
                    XString email = new XString(firstValue(row, "Email"));

                    // && binds tighter than ||, so a row is skipped when neither alias nor email
                    // contains the keyword, or when neither matches it exactly and the user is not
                    // searchable. For example, keyword "ann" with alias "Anna" is shown only if
                    // getSearchable is true, while alias "ann" is always shown.
                    if (!(alias.lowerCase().contains(keyword) || email.lowerCase().contains(keyword))
                            || !(alias.lowerCase().isEqual(keyword) || email.lowerCase().isEqual(keyword))
                            && !getSearchable(username)) {
                        continue;
                    }

                    ChatMember member = new ChatMember(username, this);
                    // An empty alias falls back to a name that XStringParser takes from the email
                    // at '@'.
                    member.name = alias.isEmpty() ? XStringParser.parse(email, '@', email) : alias;
                    member.email = email;

                    // The same XEvent object is filled again for each callback, so listeners must
                    // copy what they need before returning.
                    event.timestamp = XDate.timestamp();
                    event.parameter = member;
                    listener.onAction(XString.get(emit), null, event);
                }
            }
        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler searchMembersInline");
            if (retryCount > 0) {
                searchMembersInline(keyword, emit, listener, retryCount - 1);
                return;
            }
        }

        event.timestamp = XDate.timestamp();
        event.parameter = null;
        listener.onAction(XString.get(emit), null, event);
    }

    /**
     * Gives the first value of a row field, or "" when the field is absent or empty.
     */
    private static String firstValue(ReportedData.Row row, String field) {
        Collection<String> values = row.getValues(field);
        return values == null || values.isEmpty() ? "" : values.iterator().next();
    }

    /**
     * Returns the room with this id. An existing one is reused; a new one is joined, or created if
     * it is a stock room that the join failed on. Returns null when offline or when the room
     * cannot be joined or created. Listeners get chatCreated in both cases, with isNew telling
     * them apart.
     */
    public ChatRoom createChat(Object roomName) {
        ChatRoom room;
        boolean isNew;

        synchronized (mutex) {
            if (!isConnected()) {
                return null;
            }

            XString name = XString.get(roomName);
            room = chats.get(name);
            isNew = room == null;

            if (room == null) {
                try {
                    room = new ChatRoom(this, name);
                } catch (Exception e) {
                    XLogger.exception(e, "ChatHandler createChat: id = %s", roomName);
                    return null;
                }
            }

            // Only new rooms are joined. A room already in chats is handed back as it is.
            if (isNew && !room.join()) {
                if (!room.isStock || !room.create(null)) {
                    return null;
                }

                room.setSubject(name.cut(0, name.index('@')).replace('_', ':').upperCase().toString());
            }

            // Existing rooms are stored again too, which is harmless because the key is the same.
            chats.set(room.id, room);

            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    ChatListener listener = listeners.get(i);

                    if (listener != null) {
                        listener.chatCreated(room, isNew, false);
                    }
                }
            }
        }

        return room;
    }

    /**
     * Opens a one-to-one room with member. It reuses a non-conference room that has at most two
     * members and already contains member, and otherwise creates a new room for them. Returns null
     * when offline or when creation fails.
     */
    public ChatRoom createChat(Object roomName, ChatMember member) {
        ChatRoom room;
        boolean isNew;

        synchronized (mutex) {
            if (!isConnected()) {
                return null;
            }

            room = null;

            XIterator it = chats.iteratorValue();
            while (!it.isEmpty()) {
                ChatRoom r = (ChatRoom) it.next();

                if (!r.isConference && r.members.size() <= 2 && r.contains(member)) {
                    room = r;
                    break;
                }
            }

            isNew = room == null;

            if (room == null) {
                room = new ChatRoom(this, null);
            }

            if (isNew && !room.create(member)) {
                return null;
            }

            // A given subject is applied to a reused room as well as to a new one.
            if (roomName != null) {
                room.setSubject(roomName);
            }

            chats.set(room.id, room);

            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).chatCreated(room, isNew, false);
            }
        }

        return room;
    }

    /**
     * Sends the share text straight to a buddy over a plain one-to-one chat. On the receiving
     * side, processMessage decides what to do with it by its prefix. Ids that are not buddies are
     * ignored.
     */
    public void share(XString username, XString share) {
        ChatMember member = buddies.get(username);

        if (member == null) {
            return;
        }

        XLogger.log("ChatHandler share: %s %s", member.id, share);

        try {
            chatManager.createChat(member.id.toString(), null).sendMessage(share.toString());
        } catch (Exception e) {
            XLogger.exception(e, "ChatHandler share");
        }
    }

    /**
     * The new listener at once receives the current buddy map, with isSame false, and the own
     * user, so it does not have to wait for the next change.
     */
    public void addListener(ChatListener listener) {
        listeners.add(listener);

        listener.buddyUpdate(buddies, false);
        listener.userUpdate(user);
    }

    public void removeListener(ChatListener listener) {
        listeners.erase(listener);
    }

    // XTimerListener implementation

    @Override
    public void onTimer(XString emit, long periodicity, boolean controlled) {
        // Controlled ticks are ignored. Only uncontrolled ticks do work here.
        if (controlled) {
            return;
        }

        // Refreshes every room and registers "validate", which runs once and then removes itself.
        // As a result each refresh is followed by one validation pass.
        if (emit.isEqual("refresh")) {
            if (!isConnected()) {
                return;
            }

            synchronized (mutex) {
                XIterator it = chats.iteratorValue();
                while (!it.isEmpty()) {
                    ((ChatRoom) it.next()).refresh();
                }
            }

            timer.addListener("validate", this, VALIDATE_INTERVAL);
        } else if (emit.isEqual("validate")) {
            synchronized (mutex) {
                XIterator it = chats.iteratorValue();
                while (!it.isEmpty()) {
                    ((ChatRoom) it.next()).validate();
                }
            }

            timer.removeListener("validate", this, VALIDATE_INTERVAL);
        } else if (emit.isEqual("update")) {
            // The keep-alive path. connect returns at once when connected, and otherwise
            // reconnects until the failure limit is reached.
            if (isActive && failedCount < MAX_FAILED_ATTEMPTS) {
                connect();
            }
        }
    }

    // XActionListener implementation

    @Override
    public void onAction(XString emit, XComponent sender, XEvent event) {
        // Handles answers from dialogs and direct calls. "reject" and "share:" reply over the
        // stored shareChat, "join:" joins a room, and "add:" accepts a buddy request.
        if (emit.isEqual("reject")) {
            try {
                shareChat.sendMessage("R:rejected share");
            } catch (Exception e) {
            }
        } else if (emit.starts("share:")) {

            // Listeners get the stored sender and the text that XStringParser.after takes from the
            // emit, then the sender is told that the share was received.
            XString share = XStringParser.after(emit, ':');

            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).shareReceived(shareSender, share);
            }

            try {
                shareChat.sendMessage("R:received share");
            } catch (Exception e) {
            }
        } else if (emit.starts("join:")) {
            synchronized (mutex) {
                XString roomName = XStringParser.after(emit, ':');
                ChatRoom room = chats.get(roomName);
                boolean isNew = room == null;

                if (room == null) {
                    room = new ChatRoom(this, roomName);
                }

                // A room already known is announced again without joining. A new room is stored
                // only if the join succeeds. The third argument is true here, whereas createChat
                // passes false.
                if (!isNew || room.join()) {
                    chats.set(room.id, room);

                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).chatCreated(room, isNew, true);
                    }
                }
            }
        } else if (emit.starts("add:")) {
            XString id = XStringParser.after(emit, ':');

            // First approves the other side's subscription, then asks for one in return, so both
            // rosters end up subscribed to each other.
            Presence subscribed = new Presence(Presence.Type.subscribed);
            subscribed.setMode(Presence.Mode.available);
            subscribed.setPriority(24);
            subscribed.setTo(id.toString());
            try {
                connection.sendStanza(subscribed);
            } catch (Exception ex) {
            }

            Presence subscribe = new Presence(Presence.Type.subscribe);
            subscribe.setTo(id.toString());
            try {
                connection.sendStanza(subscribe);
            } catch (Exception ex) {
            }
        }
    }

    // ConnectionListener implementation

    @Override
    public void connected(XMPPConnection xmppc) {
    }

    @Override
    public void authenticated(XMPPConnection xmppc, boolean bln) {
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectingIn(int i) {
    }

    /**
     * Both error callbacks go through fail, which tears the session down but keeps the "update"
     * tick so that connect runs again.
     */
    @Override
    public void connectionClosedOnError(Exception excptn) {
        XLogger.exception(excptn, "chat connection close error");
        fail();
    }

    @Override
    public void reconnectionFailed(Exception excptn) {
        XLogger.exception(excptn, "chat reconnection fail");
        fail();
    }

    // ChatManagerListener implementation

    @Override
    public void chatCreated(Chat chat, boolean bln) {
        // Each new one-to-one chat gets this handler as its message listener, so share messages
        // reach processMessage.
        chat.addMessageListener(this);
    }

    // ChatMessageListener implementation

    @Override
    public void processMessage(Chat chat, Message message) {
        // Messages without a body carry nothing to handle here and are skipped.
        String body = message.getBody();

        if (body == null) {
            return;
        }

        // The resource after '/' is dropped, so the bare id can be looked up in buddies.
        XString author = XStringParser.parse(message.getFrom(), '/', message.getFrom());
        ChatMember buddy = buddies.get(author);
        XString name = buddy != null ? buddy.name : getNick(author);

        // "R:" messages are replies to shares sent from here. They are only shown when notifyShare
        // is on and at least 5000 has passed since login.
        if (body.startsWith("R:")) {
            if (ProfileStore.getInstance().profile.notifyShare && XDate.timestamp() - connectTime >= 5000) {
                XDialog.show(null, Properties.getPublisher() + " Screen Share Notification", new XString("%s %s", name,
                        XStringParser.after(body, ':')), false);
            }
            return;
        }

        // The body prefix picks the share type: "M:" gives module, "T:" gives view and "P:" gives
        // portfolio.
        XString type = message.getBody().startsWith("M:") ? new XString("module")
                : message.getBody().startsWith("T:") ? new XString("view")
                : message.getBody().startsWith("P:") ? new XString("portfolio")
                : null;
        // The checks run in order: an unknown prefix, then sharePolicy 2, then no listeners. For
        // example, body "X:1" is answered with "R:rejected invalid share".
        XString rejection = type == null ? new XString("rejected invalid share")
                : ProfileStore.getInstance().profile.sharePolicy == 2 ? new XString("rejects all shares")
                : listeners.isEmpty() ? new XString("didn't receive share") : null;

        if (rejection != null) {
            try {
                chat.sendMessage("R:" + rejection);
            } catch (Exception e) {
            }
            return;
        }

        if (ProfileStore.getInstance().profile.shareSound) {
            bell();
        }

        // These fields are stored before the dialog opens, because onAction answers through them
        // later.
        this.shareChat = chat;
        this.shareSender = name;

        // Policy 0 asks the user; any other policy that gets this far accepts at once. Either way
        // the emit carries the full body after "share:".
        if (ProfileStore.getInstance().profile.sharePolicy == 0) {
            XDialog.askBoolean(null, Properties.getPublisher() + " Screen Share Request", new XString(
                    "%s shared %s with you.\nDo you want to receive it?", name, type), "share:" + message.getBody(),
                    "reject", this);
        } else {
            onAction(new XString("share:" + message.getBody()), null, null);
        }
    }

    // RosterListener implementation

    @Override
    public void entriesAdded(Collection<String> addresses) {
        // Every roster callback ignores the address list and runs a full resync.
        entriesUpdated(addresses);
    }

    @Override
    public void entriesUpdated(Collection<String> addresses) {
        // isSame stays true only when no buddy was dropped and none was added. Updating the fields
        // of existing buddies does not clear it.
        boolean isSame = true;
        XArray<XString> toRemove = null;

        XIterator it = buddies.iterator();
        while (!it.isEmpty()) {
            XString username = (XString) it.next();

            // Buddies missing from the roster are marked not-buddy with status 3 and are only
            // collected here. They are removed after the loop so that the map is not changed while
            // it is being iterated.
            if (!roster.contains(username.toString())) {
                isSame = false;

                if (toRemove == null) {
                    toRemove = new XArray<XString>();
                }

                ChatMember buddy = members.get(username);

                if (buddy != null) {
                    buddy.isBuddy = false;
                    buddy.status = 3;
                }

                toRemove.add(username);
            }
        }

        if (toRemove != null) {
            for (int i = 0; i < toRemove.size(); i++) {
                buddies.remove(toRemove.get(i));
            }
        }

        for (RosterEntry entry : roster.getEntries()) {
            XString jid = new XString(entry.getUser());
            ChatMember buddy = buddies.get(jid);

            if (buddy == null) {
                isSame = false;
                // A member already cached, for example from a room, is promoted instead of being
                // duplicated, so both maps hold the same object.
                buddy = members.get(jid);

                if (buddy == null) {
                    buddy = new ChatMember(jid, this);
                    members.set(buddy.id, buddy);
                }

                buddies.set(buddy.id, buddy);
            }

            // Every roster entry refreshes its member from the entry and the roster, new or not.
            buddy.update(entry, roster);
        }

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).buddyUpdate(buddies, isSame);
        }
    }

    @Override
    public void entriesDeleted(Collection<String> addresses) {
        entriesUpdated(addresses);
    }

    @Override
    public void presenceChanged(Presence presence) {
        // A presence change also triggers a full resync, which lets the status of each buddy
        // follow the roster.
        entriesUpdated(null);
    }

    // InvitationListener implementation

    @Override
    public void invitationReceived(XMPPConnection conn, MultiUserChat room, String inviter, String reason,
            String password, Message message) {
        // Invitations are dropped when offline or when chatPolicy is 2. Policy 0 asks the user,
        // and any other value joins at once through the "join:" path.
        if (!isConnected() || ProfileStore.getInstance().profile.chatPolicy == 2) {
            return;
        } else if (ProfileStore.getInstance().profile.chatSound) {
            bell();
        }

        if (ProfileStore.getInstance().profile.chatPolicy == 0) {
            XDialog.askBoolean(null, Properties.getPublisher() + " Chat Invitation",
                    new XString("%s invites you to chat. Do you want to join the chat?", getNick(inviter)),
                    "join:" + room.getRoom(), this);
        } else {
            onAction(new XString("join:%s", room.getRoom()), null, null);
        }
    }

    // StanzaListener implementation

    @Override
    public void processPacket(Stanza packet) {
        if (packet instanceof Message) {
            synchronized (mutex) {
                int slashPosition = packet.getFrom().lastIndexOf('/');
                XString roomId = new XString(slashPosition >= 0 ? packet.getFrom().substring(0, slashPosition) : "");
                ChatRoom chat = chats.get(roomId);

                if (chat != null) {
                    chat.processPacket(packet);
                }
            }
        } else if (packet instanceof Presence) {
            final Presence presence = (Presence) packet;
            RosterEntry rosterEntry = roster.getEntry(packet.getFrom());

            // Subscription requests are handled in three ways. If this side already subscribes to
            // the sender (roster type "to"), the request is approved. With buddyPolicy 2 it is
            // refused. Otherwise the user is asked (policy 0), or the request is accepted through
            // "add:".
            if (presence.getType().equals(Presence.Type.subscribe)) {
                if (rosterEntry != null && rosterEntry.getType() == RosterPacket.ItemType.to) {
                    Presence subscribed = new Presence(Presence.Type.subscribed);
                    subscribed.setMode(Presence.Mode.available);
                    subscribed.setPriority(24);
                    subscribed.setTo(presence.getFrom());
                    try {
                        connection.sendStanza(subscribed);
                    } catch (Exception ex) {
                    }
                } else if (ProfileStore.getInstance().profile.buddyPolicy == 2) {
                    Presence p = new Presence(Presence.Type.unsubscribed);
                    p.setMode(Presence.Mode.available);
                    p.setPriority(24);
                    p.setTo(presence.getFrom());
                    try {
                        connection.sendStanza(p);
                    } catch (Exception ex) {
                    }
                } else {
                    if (ProfileStore.getInstance().profile.buddySound) {
                        bell();
                    }
                    if (ProfileStore.getInstance().profile.buddyPolicy == 0) {
                        XDialog.askBoolean(null, Properties.getPublisher() + " - Add to Buddies", new XString(
                                "%s invites you to Buddies.\nDo you want to add this user to buddies?", getNick(packet.getFrom())),
                                "add:" + packet.getFrom(), this);
                    } else {
                        onAction(new XString("add:%s", packet.getFrom()), null, null);
                    }
                }
            } else if (presence.getType().equals(Presence.Type.unsubscribe)) {
                // An unsubscribe is confirmed, and the sender's roster entry is removed as well.
                Presence p = new Presence(Presence.Type.unsubscribed);
                p.setMode(Presence.Mode.available);
                p.setPriority(24);
                p.setTo(presence.getFrom());
                try {
                    connection.sendStanza(p);
                } catch (Exception ex) {
                }

                if (rosterEntry != null) {
                    try {
                        roster.removeEntry(rosterEntry);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    // StanzaFilter implementation
    @Override
    public boolean accept(Stanza packet) {
        // Accepts every stanza. processPacket itself picks out messages and presences.
        return true;
    }
}
