package stubs;

import com.evveren.utils.Helper;
import org.json.simple.JSONObject;

import java.util.Map;

/**
 * Stand-in for the sign-in call of LoginWindow (its SETTINGS_URL): checks user and auth (the hash
 * LoginWindow makes of the password) against stubs/data/users.json and answers the login
 * parameters of stubs/data/params.json ("all", plus "futures" for users with futures), the
 * user's own "params" of users.json and the user's own keys. Ports follow where the stand-ins
 * run (the port of this web service and the system properties below).
 */
public final class SignIn {
    private static final String[][] PORTS = {{"8781", "stubs.data.port"}, {"8782", "stubs.data.ws.port"}, {"8783", "stubs.futures.port"}};

    private SignIn() {
    }

    public static void register(WebService web) {
        web.route("/login", request -> answer(request, web.getPort()));
    }

    /** The user whose auth is the hash of the password, or null. */
    static JSONObject check(String name, String auth) {
        JSONObject user = Data.user(name);
        return user != null && Helper.getHashedPassword((String) user.get("password")).equals(auth) ? user : null;
    }

    @SuppressWarnings("unchecked")
    static String answer(WebService.Request request, int port) {
        String name = request.get("user", "");
        JSONObject user = check(name, request.get("auth", ""));
        JSONObject reply = new JSONObject();
        reply.put("valid", user != null);
        if (user == null) {
            reply.put("message", Data.user(name) == null ? "Unknown user " + name : "Wrong password for " + name);
            return reply.toJSONString();
        }
        JSONObject all = Data.object("params.json");
        JSONObject params = new JSONObject();
        copy((Map<String, Object>) all.get("all"), params, port);
        if (Boolean.TRUE.equals(user.get("futures")))
            copy((Map<String, Object>) all.get("futures"), params, port);
        if (user.get("params") != null)
            copy((Map<String, Object>) user.get("params"), params, port);
        params.put("USER", name);
        params.put("AUTH", request.get("auth", ""));
        params.put("CHATUSER", user.get("id"));
        params.put("CHATAUTH", user.get("password"));
        reply.put("message", "");
        reply.put("params", params);
        return reply.toJSONString();
    }

    @SuppressWarnings("unchecked")
    private static void copy(Map<String, Object> values, JSONObject into, int port) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String value = String.valueOf(e.getValue()).replace("localhost:8780/", "localhost:" + port + "/");
            for (String[] p : PORTS) {
                String to = System.getProperty(p[1], p[0]);
                value = value.equals(p[0]) ? to : value.replace("localhost:" + p[0], "localhost:" + to);
            }
            into.put(e.getKey(), value);
        }
    }
}
