package stubs;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads the stand-ins' data set from stubs/data/ (folder set by the system property stubs.data).
 */
public final class Data {
    public static final File DIR = new File(System.getProperty("stubs.data", "stubs/data"));

    private Data() {
    }

    public static Object read(String name) {
        try {
            return new JSONParser().parse(Files.readString(new File(DIR, name).toPath()));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    public static JSONArray array(String name) {
        return (JSONArray) read(name);
    }

    public static JSONObject object(String name) {
        return (JSONObject) read(name);
    }

    /** The user whose "user" field is name, or null. */
    public static JSONObject user(String name) {
        for (Object o : array("users.json")) {
            JSONObject user = (JSONObject) o;
            if (user.get("user").equals(name)) return user;
        }
        return null;
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }
}
