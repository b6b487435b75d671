/*
 * Describes user profile fields. A catalogue of known fields gives each one a fixed id, an input
 * type and a title. Per-user instances add a value and a public flag. Instances are read from
 * JSON, either directly or through getJsonSettings, which turns a '|'-separated settings string
 * into the same JSON shape. build writes id, is_public and value back, and the JSON constructor
 * re-derives type and title from the catalogue by id, so an id outside the catalogue becomes a
 * custom field.
 */
package com.evveren.connection;

import com.fendafen.collection.XJsonObject;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class ProfileField extends XObject {
    
    public final static int FIELD_NONE = 0;
    public final static int FIELD_NICK = 1;
    public final static int FIELD_NAME = 2;
    public final static int FIELD_LAST_NAME = 3;
    public final static int FIELD_AVATAR_URL = 4;
    public final static int FIELD_GENDER = 5;
    public final static int FIELD_BIRTH_DATE = 6;
    public final static int FIELD_EMAIL = 7;
    public final static int FIELD_CELL_PHONE = 8;
    public final static int FIELD_ADDRESS = 9;
    public final static int FIELD_LOCATION = 10;
    public final static int FIELD_OCCUPATION = 11;
    public final static int FIELD_COMPANY = 12;
    public final static int FIELD_EDUCATION = 13;
    public final static int FIELD_SKILLS = 14;
    public final static int FIELD_INTERESTS = 15;
    public final static int FIELD_ABOUT = 16;
    public final static int FIELD_WEBSITE = 17;
    public final static int FIELD_FACEBOOK = 18;
    public final static int FIELD_TWITTER = 19;
    public final static int FIELD_LINKED = 20;
    public final static int FIELD_HOBBY = 21;
    
    public final static int TYPE_NONE = 0;
    public final static int TYPE_LINE = 1;
    public final static int TYPE_TEXT = 2;
    public final static int TYPE_FILE = 3;
    public final static int TYPE_LINK = 4;
    public final static int TYPE_EMAIL = 5;
    public final static int TYPE_PHONE = 6;
    public final static int TYPE_COMBO = 7;
    public final static int TYPE_DATE = 8;
    
    /**
     * Indexed by id: each entry sits at the position equal to its FIELD_ constant, and the JSON
     * constructor relies on this when it reads FIELDS[id]. A new field must be appended here with
     * the next id.
     */
    public final static ProfileField FIELDS[] = {
        new ProfileField(FIELD_NONE, TYPE_NONE, "Unknown"),
        new ProfileField(FIELD_NICK, TYPE_LINE, "Nickname"),
        new ProfileField(FIELD_NAME, TYPE_LINE, "Name"),
        new ProfileField(FIELD_LAST_NAME, TYPE_LINE, "Last Name"),
        new ProfileField(FIELD_AVATAR_URL, TYPE_FILE, "Profile Pic"),
        new ProfileField(FIELD_GENDER, TYPE_COMBO, "Gender"),
        new ProfileField(FIELD_BIRTH_DATE, TYPE_DATE, "Birth Date"),
        new ProfileField(FIELD_EMAIL, TYPE_EMAIL, "Email"),
        new ProfileField(FIELD_CELL_PHONE, TYPE_PHONE, "Cell Phone"),
        new ProfileField(FIELD_ADDRESS, TYPE_LINE, "Address"),
        new ProfileField(FIELD_LOCATION, TYPE_LINE, "Location"),
        new ProfileField(FIELD_OCCUPATION, TYPE_TEXT, "Occupation"),
        new ProfileField(FIELD_COMPANY, TYPE_LINE, "Company"),
        new ProfileField(FIELD_EDUCATION, TYPE_LINE, "Education"),
        new ProfileField(FIELD_SKILLS, TYPE_TEXT, "Skills"),
        new ProfileField(FIELD_INTERESTS, TYPE_TEXT, "Interests"),
        new ProfileField(FIELD_ABOUT, TYPE_TEXT, "About Me"),
        new ProfileField(FIELD_WEBSITE, TYPE_LINK, "Website"),
        new ProfileField(FIELD_FACEBOOK, TYPE_LINK, "Facebook"),
        new ProfileField(FIELD_TWITTER, TYPE_LINK, "Twitter"),
        new ProfileField(FIELD_LINKED, TYPE_LINK, "Linked In"),
        new ProfileField(FIELD_HOBBY, TYPE_TEXT, "Hobbies")
    };
    
    /**
     * Reads an integer id up to the first '|', then a boolean for the public flag, then moves to
     * the next '|' and keeps the rest of the string as the value. The keys match those the JSON
     * constructor reads.
     */
    protected static XJsonObject getJsonSettings(XString settings) {
        XJsonObject object = new XJsonObject();
        XStringParser parser = new XStringParser(settings);
        object.set("id", parser.nextInteger('|'));
        object.set("is_public", parser.nextBoolean());
        parser.find('|');
        object.set("value", parser.end());
        return object;
    }
    
    /**
     * Until a constructor sets them, these defaults describe an empty, non-public field of type
     * none.
     */
    public int id = FIELD_NONE;
    public int type = TYPE_NONE;
    public XString title = null;
    public boolean isPublic = false;
    public XString value = null;
    
    /**
     * Copies references, so the copy shares its title and value objects with the source.
     */
    public ProfileField(ProfileField field) {
        id = field.id;
        type = field.type;
        title = field.title;
        isPublic = field.isPublic;
        value = field.value;
    }

    public ProfileField(XJsonObject object) {
        id = object.getInteger("id", -1);
        // The id selects the catalogue entry: id 7 gives FIELDS[7], type TYPE_EMAIL and title
        // "Email". An id of 30, or -1 when "id" is missing, falls outside the range and gets
        // TYPE_NONE with a title built from "Custom Field %d" and that id.
        type = (id >= 0 && id < FIELDS.length) ? FIELDS[id].type : TYPE_NONE;
        title = (id >= 0 && id < FIELDS.length) ? FIELDS[id].title : new XString("Custom Field %d", id);
        isPublic = object.getBoolean("is_public", false);
        // A missing value becomes an empty string rather than null.
        value = object.getString("value", "");
    }
    
    /**
     * Used only for catalogue entries, which keep isPublic false and value null, so isEmpty is
     * true for each of them.
     */
    private ProfileField(int id, int type, Object title) {
        this.id = id;
        this.type = type;
        this.title = XString.get(title);
    }
    
    public boolean isEmpty() {
        return value == null || value.isEmpty();
    }
    
    /**
     * Type and title are left out because reading the object back rebuilds them from the id.
     */
    public XJsonObject build() {
        XJsonObject object = new XJsonObject();
        object.set("id", id);
        object.set("is_public", isPublic);
        object.set("value", value);
        return object;
    }
}
