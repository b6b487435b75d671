package stubs;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the settings store behind SettingsLoader (login parameter SETTINGS_STORE_URL).
 * USER/AUTH must be a pair the sign-in accepts. Each user's texts are kept by TAG as numbered
 * revisions in one JSON file under the folder named by the system property stubs.store
 * (stubs/store by default): a GET answers the newest text (with REVISION, the newest with an id up
 * to it), a POST of DATA adds a revision. TAG=Revisions lists the restorable ones, TAG=Profile
 * keeps chat profiles by chat id (PROFILE), TAG=Nickname checks a nick against the other users'
 * saved profiles. APP (the Screamer import) selects that application's own texts.
 */
public final class SettingsStore {
    private static final int KEEP = 30;
    private static final List<String> RESTORABLE = List.of("Settings", "DefaultSettings", "Portfolios");

    private SettingsStore() {
    }

    public static void register(WebService web) {
        web.route("/settings", SettingsStore::answer);
    }

    static synchronized Object answer(WebService.Request request) throws Exception {
        JSONObject user = SignIn.check(request.get("USER", ""), request.get("AUTH", ""));
        if (user == null)
            return new WebService.Reply(403, "text/plain", "USER/AUTH refused".getBytes(StandardCharsets.UTF_8));
        String name = (String) user.get("user");
        String app = request.get("APP", null);
        if (app != null) name += "." + app.replaceAll("\\W", "");
        String tag = request.get("TAG", "");
        boolean post = "POST".equals(request.method);
        if (tag.equals("Revisions"))
            return revisions(name);
        if (tag.equals("Nickname"))
            return nickTaken(user, request.get("NICK", "")) ? "Nickname " + request.get("NICK", "") + " is taken" : "";
        if (tag.equals("Profile") && !request.get("PROFILE", "").equals(user.get("id"))) {
            if (post)
                return new WebService.Reply(403, "text/plain", "not your profile".getBytes(StandardCharsets.UTF_8));
            JSONObject owner = byId(request.get("PROFILE", ""));
            return owner == null ? "" : text((String) owner.get("user"), tag, Long.MAX_VALUE);
        }
        if (post) {
            save(name, tag, request.get("DATA", ""));
            return "OK";
        }
        return text(name, tag, Long.parseLong(request.get("REVISION", String.valueOf(Long.MAX_VALUE))));
    }

    /** The newest text of tag with an id up to revision, or "". */
    static String text(String name, String tag, long revision) throws Exception {
        JSONArray all = (JSONArray) load(name).get("revisions");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject r = (JSONObject) all.get(i);
            if (tag.equals(r.get("tag")) && (Long) r.get("id") <= revision) return (String) r.get("data");
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    private static void save(String name, String tag, String data) throws Exception {
        JSONObject store = load(name);
        JSONArray all = (JSONArray) store.get("revisions");
        long id = (Long) store.get("next");
        JSONObject r = new JSONObject();
        r.put("id", id);
        r.put("tag", tag);
        r.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        r.put("data", data);
        all.add(r);
        if (all.stream().filter(o -> tag.equals(((JSONObject) o).get("tag"))).count() > KEEP)
            all.remove(all.stream().filter(o -> tag.equals(((JSONObject) o).get("tag"))).findFirst().get());
        store.put("next", id + 1);
        Data.write(file(name), store.toJSONString());
    }

    @SuppressWarnings("unchecked")
    private static String revisions(String name) throws Exception {
        JSONArray all = (JSONArray) load(name).get("revisions");
        JSONArray list = new JSONArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject r = (JSONObject) all.get(i);
            if (!RESTORABLE.contains(r.get("tag"))) continue;
            JSONObject item = new JSONObject();
            item.put("id", r.get("id"));
            item.put("tag", r.get("tag"));
            item.put("timestamp", r.get("timestamp"));
            list.add(item);
        }
        return list.toJSONString();
    }

    /** Whether another user's saved profile has this nick (field 1). */
    private static boolean nickTaken(JSONObject me, String nick) throws Exception {
        for (Object o : Data.array("users.json")) {
            JSONObject user = (JSONObject) o;
            String profile = text((String) user.get("user"), "Profile", Long.MAX_VALUE);
            if (user.get("user").equals(me.get("user")) || !profile.startsWith("{")) continue;
            Object fields = ((JSONObject) new JSONParser().parse(profile)).get("fields");
            for (Object f : fields == null ? new JSONArray() : (JSONArray) fields) {
                JSONObject field = (JSONObject) f;
                if (Long.valueOf(1).equals(field.get("id")) && nick.equalsIgnoreCase(String.valueOf(field.get("value"))))
                    return true;
            }
        }
        return false;
    }

    private static JSONObject byId(String id) {
        for (Object o : Data.array("users.json"))
            if (id.equals(((JSONObject) o).get("id"))) return (JSONObject) o;
        return null;
    }

    private static File file(String name) {
        return new File(System.getProperty("stubs.store", "stubs/store"), name + ".json");
    }

    @SuppressWarnings("unchecked")
    private static JSONObject load(String name) throws Exception {
        File file = file(name);
        if (file.isFile()) return (JSONObject) new JSONParser().parse(Files.readString(file.toPath()));
        JSONObject store = new JSONObject();
        store.put("next", 1L);
        store.put("revisions", new JSONArray());
        return store;
    }
}
