package com.evveren.connection;

import com.fendafen.collection.XJsonObject;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XString;

/**
 * Per-user settings store over HTTP. The address comes from SETTINGS_STORE_URL (with ##USER## and
 * ##AUTH##); every call appends TAG=&lt;name&gt;. Loads are GETs answered with the stored text (empty
 * when nothing is stored); REVISION=&lt;id&gt; asks for the newest text of that tag with id up to it.
 * Saves POST DATA=&lt;text&gt;. The store's own tags: Profile (PROFILE=&lt;chat user&gt;), Nickname
 * (NICK=&lt;nick&gt;, empty answer when free, otherwise the error text) and Revisions (JSON array of
 * {id, tag, timestamp}).
 */
public class SettingsLoader
{
    private static final Object TAG_URL = "SETTINGS_STORE_URL";
    private static final Object DEFAULT_URL = "https://settings.example/phpscripts/getSettings.php?USER=##USER##&AUTH=##AUTH##";
    private static final String PORTFOLIOS = "Portfolios";
    private static final int TYPE_SETTINGS = 1;
    private static final int TYPE_PORTFOLIOS = 2;

    private static volatile int settingsRevision;
    private static volatile int portfoliosRevision;

    /**
     * Returns null when nothing is stored or the load failed.
     */
    public static XString loadSettings(Object name)
    {
        int revision = PORTFOLIOS.equals(name.toString()) ? portfoliosRevision : settingsRevision;
        return load(revision != 0 ? url(name).append("&REVISION=", revision) : url(name));
    }

    public static boolean saveSettings(String name, XString data)
    {
        return save(url(name), data);
    }

    /**
     * JSON and null pass unchanged; other text is URL-decoded.
     */
    public static XString decodeSettings(XString value)
    {
        return value == null || XJsonObject.isJson(value) ? value : XLoader.decode(value);
    }

    public static XString loadProfile(XString userId)
    {
        return load(url("Profile").append("&PROFILE=", XLoader.encode(userId)));
    }

    public static boolean saveProfile(XString data)
    {
        return save(url("Profile").append("&PROFILE=", XLoader.encode(Properties.get(Properties.TAG_CHAT_USERNAME, ""))), data);
    }

    /**
     * Returns null when the nick is free, otherwise the message to show.
     */
    public static XString checkNickname(XString nick)
    {
        XString result = XLoader.loadFromURL(url("Nickname").append("&NICK=", XLoader.encode(nick)), null, false);
        if (result == null)
            return new XString("Nickname check failed");
        return result.trim().isEmpty() ? null : result;
    }

    public static XString loadRevisions()
    {
        return load(url("Revisions"));
    }

    /**
     * 1 for settings, 2 for portfolios, -1 for anything else.
     */
    public static int getRevisionTag(XString tag)
    {
        if (tag.isEqual("Settings") || tag.isEqual("DefaultSettings"))
            return TYPE_SETTINGS;
        return tag.isEqual(PORTFOLIOS) ? TYPE_PORTFOLIOS : -1;
    }

    /**
     * type -1 sets both; revision 0 means the latest.
     */
    public static void setRevision(int type, int revision)
    {
        if (type != TYPE_PORTFOLIOS)
            settingsRevision = revision;
        if (type != TYPE_SETTINGS)
            portfoliosRevision = revision;
    }

    private static XString url(Object tag)
    {
        return Properties.getURL(Properties.get(TAG_URL, DEFAULT_URL), null, null, null).append("&TAG=", XLoader.encode(tag));
    }

    private static XString load(XString url)
    {
        XString data = XLoader.loadFromURL(url, null, false);
        return data == null || data.isEmpty() ? null : data;
    }

    private static boolean save(XString url, XString data)
    {
        return XLoader.loadFromURL(url, "DATA=" + XLoader.encode(data), true) != null;
    }
}
