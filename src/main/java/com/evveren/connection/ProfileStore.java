/*
 * Keeps one lazily created store that caches Profile objects by username and holds the current
 * user's own profile. That username is built as "user@domain" from the chat properties. getProfile
 * creates and caches a missing entry, then loads it on every call.
 */
package com.evveren.connection;

import com.fendafen.collection.XHash;
import com.fendafen.object.XString;

public class ProfileStore extends XHash<XString, Profile> {
    
    public XString defaults = null;
    public Profile profile = null;
    
    public static synchronized ProfileStore getInstance() {
        if (instance == null)
            instance = new ProfileStore();
        return instance;
    }

    private ProfileStore() {
        defaults = Properties.get("PROFILE_DEFAULT_SETTINGS", "FTTTTFFF|0|0|0");
        // Falls back to "dummy" and "dummy.org" when the chat properties are absent.
        XString username = new XString("%s@%s", Properties.get(Properties.TAG_CHAT_USERNAME, "dummy"), Properties.get(Properties.TAG_CHAT_DOMAIN, "dummy.org"));
        profile = new Profile(username);
    }
    
    @Override public void clear() {
        super.clear();
        profile = null;
        // Dropping the instance makes the next getInstance build a new store and re-read the
        // properties.
        instance = null;
    }
    
    public void load() {
        profile.load(false);
    }
    
    public boolean save() {
        return profile.save();
    }

    public Profile getProfile(XString username) {
        return getProfile(username, false);
    }
    
    public Profile getProfile(XString username, boolean reload) {
        Profile profile = super.get(username);
        if (profile == null) {
            profile = new Profile(username);
            set(username, profile);
        }
        // Runs for cached and new entries alike; reload is passed through to the profile.
        profile.load(reload);
        return profile;
    }
   
    private static ProfileStore instance = null;
}
