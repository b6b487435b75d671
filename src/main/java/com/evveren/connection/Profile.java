/*
 * Holds one user's profile: flags for searchability, share notices and sounds, three policy values
 * for buddy, chat and share, and profile fields keyed by field id. load reads stored settings,
 * JSON or a legacy text format converted by getJsonSettings, falls back to the store's defaults,
 * and then derives the nick; save pushes avatar, nick and searchability to ChatHandler before
 * storing the output of build. The instance held as ProfileStore's profile counts as the user's
 * own and reloads only when forced; other profiles reload once their data is older than
 * RELOAD_INTERVAL.
 */
package com.evveren.connection;

import com.fendafen.collection.XIterator;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XNumericHash;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class Profile extends XObject
{
	/**
	 * Values for buddyPolicy, chatPolicy and sharePolicy; each starts as POLICY_ASK_USER.
	 */
	public static final int POLICY_ASK_USER = 0;
	public static final int POLICY_ACCEPT_ALL = 1;
	public static final int POLICY_REJECT_ALL = 2;
	
	// 1 minute profile data reload
	private static final int RELOAD_INTERVAL = 60000;
	
	public XString id = null;
	public XString userID = null;
	
	public boolean isSearchable = true;
	public boolean notifyShare = true;
	public boolean buddySound = true;
	public boolean chatSound = true;
	public boolean shareSound = true;
	
	public int buddyPolicy = POLICY_ASK_USER;
	public int chatPolicy = POLICY_ASK_USER;
	public int sharePolicy = POLICY_ASK_USER;
		
	public ProfileField nick = null;
	/**
	 * Keyed by ProfileField id; nick refers to the entry with id 1.
	 */
	public XNumericHash<ProfileField> fields = new XNumericHash<ProfileField>();
	
	/**
	 * isLoaded is set after any load attempt, even a failed parse; loadTime holds XDate.timestamp
	 * of the last load for the RELOAD_INTERVAL check.
	 */
	private boolean isLoaded = false;
	private long loadTime = 0;
	
	/**
	 * Legacy layout: five booleans read in turn, then find('|') before three integers ended by
	 * '|', '|' and ';', then the rest split on ';' with each piece made a field by
	 * ProfileField.getJsonSettings.
	 */
	private static XJsonObject getJsonSettings(XString data)
	{
		 XJsonObject root = new XJsonObject();

		 XStringParser parser = new XStringParser(data);
		 
		 root.set("is_searchable", parser.nextBoolean());
		 root.set("notify_share", parser.nextBoolean());
		 root.set("buddy_sound", parser.nextBoolean());
		 root.set("chat_sound", parser.nextBoolean());
		 root.set("share_sound", parser.nextBoolean());
		 
		 parser.find('|');
		 
		 root.set("buddy_policy", parser.nextInteger('|'));
		 root.set("chat_policy", parser.nextInteger('|'));
		 root.set("share_policy", parser.nextInteger(';'));
		 
		 XJsonArray list = new XJsonArray();
		 while (!parser.isEmpty())
		 {
			 XString object = parser.next(';');
			 list.add(ProfileField.getJsonSettings(object));
		 }
		 
		 root.set("fields", list);
		 
		 return root;
	}
	
	/**
	 * userID is the id up to '@', so "user@host" gives "user".
	 */
	public Profile(XString id)
	{
		this.id = id;
		userID = id.cut(0, id.index('@'));
	}
	
	public boolean load(boolean force)
	{
		boolean isMine = ProfileStore.getInstance().profile == this;
		
		// Another user's profile loaded 90000 ticks ago is reloaded; the own profile reloads only
		// when force is passed.
		if (!isMine && XDate.timestamp() - loadTime > RELOAD_INTERVAL) force = true;
		if (isLoaded && !force) return true;
		
		XString data = SettingsLoader.loadProfile(userID);
		// With no stored data the store's defaults are parsed instead.
		if (data == null) data = ProfileStore.getInstance().defaults;
		
		try
		{
			XJsonObject object = XJsonObject.isJson(data) ? new XJsonObject(data) : getJsonSettings(data);
			isSearchable = object.getBoolean("is_searchable", isSearchable);
			notifyShare = object.getBoolean("notify_share", notifyShare);
			buddySound = object.getBoolean("buddy_sound", buddySound);
			chatSound = object.getBoolean("chat_sound", chatSound);
			shareSound = object.getBoolean("share_sound", shareSound);
		
			buddyPolicy = object.getInteger("buddy_policy", buddyPolicy);
			chatPolicy = object.getInteger("chat_policy", chatPolicy);
			sharePolicy = object.getInteger("share_policy", sharePolicy);
			
			XJsonArray array = object.getArray("fields");
			if (array != null)
			{	
				for (int i = 0; i < array.size(); i++)
				{
					ProfileField field = new ProfileField(array.get(i));
					// Fields merge by id; entries for ids absent from the data keep their earlier
					// values.
					fields.set(field.id, field);
				}
			}
		
			// The nick is derived only when the chat module is allowed; the own profile passes
			// reset as true.
			if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true))
				updateNick(isMine);
		}
		catch (Exception e)
		{
			// Errors are logged, yet the profile still counts as loaded and load returns true.
			XLogger.exception(e, "load profile");
		}
		
		loadTime = XDate.timestamp();
		isLoaded = true;
		return true;
	}
	
	public boolean save()
	{
		// Nothing is saved before a load.
		if (!isLoaded) return false;
		
		// The field with id 4 goes to saveAvatar; when that succeeds its value is blanked before
		// build runs.
		ProfileField field = fields.get(4);
		
		if (field != null && !field.isEmpty() && ChatHandler.getInstance().saveAvatar(field.value))
			field.value = XString.STRING_EMPTY;
		
		// publish nick change
		if (ChatHandler.getInstance().user != null && nick != null)
			ChatHandler.getInstance().user.update(nick.value, ChatHandler.getInstance().user.updateTime);
		// notify user searchability change
		ChatHandler.getInstance().setSearchable(isSearchable);
		
		// build produces the JSON that SettingsLoader.saveProfile stores.
		return SettingsLoader.saveProfile(build().string());
	}
	
	/**
	 * Flags and policies are always written; fields only when not empty.
	 */
	public XJsonObject build()
	{
		XJsonArray list = new XJsonArray();
		XIterator<ProfileField> iterator = fields.iteratorValue();
		while (!iterator.isEmpty())
		{
			ProfileField field = iterator.next();
			if (!field.isEmpty()) list.add(field.build());
		}
		
		XJsonObject root = new XJsonObject();
		root.set("version", 1.0);
		root.set("is_searchable", isSearchable);
		root.set("notify_share", notifyShare);
		
		root.set("buddy_sound", buddySound);
		root.set("chat_sound", chatSound);
		root.set("share_sound", shareSound);
		
		root.set("buddy_policy", buddyPolicy);
		root.set("chat_policy", chatPolicy);
		root.set("share_policy", sharePolicy);
		root.set("fields", list);

		return root;
	}
	
	/**
	 * Returns an error message, or null when accepted: "abc1" passes, "1234" fails for lacking
	 * letters, and 41 characters is too long. With server true the result of
	 * SettingsLoader.checkNickname is returned.
	 */
	public XString checkNick(XString value, boolean server)
	{
		// nick allows only latin letters (upper, lower cases), digits [0-9]
		if (value == null || value.trim().isEmpty())
			return new XString("Nickname can't be empty");
		if (value.size() > 40)
			return new XString("Nickname too long");
		
		int letters = 0;
		for (int i = 0; i < value.size(); i++)
		{
			char c = value.get(i);
			if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || 
				  (c >= '0' && c <= '9')))
				return new XString("Nickname contains invalid characters");
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) letters++;
		}
		
		if (letters <= 0) return new XString("Nickname should contain letters");
		
		if (server)
			return SettingsLoader.checkNickname(value);
		
		return null;
	}
	
	/**
	 * The nick is field 1, created from FIELDS[1] when missing; only an empty nick is filled in.
	 */
	private void updateNick(boolean reset)
	{
		nick = fields.get(1);
		if (nick == null)
		{
			nick = new ProfileField(ProfileField.FIELDS[1]);
			fields.set(nick.id, nick);
		}
		if (nick.isEmpty())
		{	
			ChatMember member = ChatHandler.getInstance() != null ? 
								ChatHandler.getInstance().members.get(id) : 
								null;
			
			// The chat member's name is used, or "Anonym" when there is none; with reset the
			// TAG_USERNAME setting wins and this is its fallback.
			XString tag = member == null || member.name == null || member.name.isEmpty() ? new XString("Anonym") : member.name;
			// own profile takes the login name from settings
			nick.value = reset ? Properties.get(Properties.TAG_USERNAME, tag) : tag;
			nick.isPublic = true;
			// cut the domain part of an email address
			if (nick.value.index('@') > 0)
				nick.value = nick.value.cut(0, nick.value.index('@'));
		}
	}
}
