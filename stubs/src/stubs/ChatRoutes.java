package stubs;

import org.json.simple.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the chat admin service behind the chat's "Delete" (CHAT_DELETE_URL): a signed-in
 * chat admin (CHAT_ADMIN_VALUE_i of the login parameters) removes a sender's message from the
 * history of the conference rooms on the XMPP server (prosody, through prosodyctl's shell).
 */
public final class ChatRoutes {
    private ChatRoutes() {
    }

    public static void register(WebService web) {
        web.route("/chat/delete", ChatRoutes::delete);
    }

    @SuppressWarnings("unchecked")
    static String delete(WebService.Request request) throws Exception {
        JSONObject user = SignIn.check(request.get("user", ""), request.get("auth", ""));
        if (user == null) return "not signed in";
        Map<String, Object> params = (Map<String, Object>) Data.object("params.json").get("all");
        String domain = (String) params.get("CHATDOMAIN");
        String admin = user.get("id") + "@" + domain;
        if (params.keySet().stream().noneMatch(k -> k.startsWith("CHAT_ADMIN_VALUE_") && admin.equals(params.get(k))))
            return "not a chat admin";
        String sender = request.get("sender", "");
        String lua = "local n = 0; for room in prosody.hosts[" + lua("conference." + domain) + "].modules.muc.each_room() do"
                + " local h = room._history or {}; for i = #h, 1, -1 do local s = h[i].stanza;"
                + " local nick = select(3, require 'util.jid'.split(s.attr.from)) or '';"
                + " if nick:sub(1, " + (sender.length() + 1) + ") == " + lua(sender + "~")
                + " and s:get_child_text('body') == " + lua(request.get("message", "")) + " then table.remove(h, i); n = n + 1 end"
                + " end end return n";
        String out = prosodyctl("shell", ">" + lua);
        String count = out.replaceAll("(?s).*Result: (\\d+).*", "$1");
        return count.equals(out) ? "failed: " + out.trim() : "deleted " + count + " message(s) of " + sender;
    }

    /** Runs prosodyctl with the stand-ins' prosody configuration (stubs/xmpp/start) and gives its output. */
    static String prosodyctl(String... args) throws Exception {
        String[] command = new String[args.length + 3];
        command[0] = "prosodyctl";
        command[1] = "--config";
        command[2] = new File("stubs/xmpp/prosody.cfg.lua").getAbsolutePath();
        System.arraycopy(args, 0, command, 3, args.length);
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        String data = System.getenv("STUBS_XMPP_DATA");
        builder.environment().put("STUBS_XMPP_DATA", data != null ? data : new File("target/xmpp").getAbsolutePath());
        Process process = builder.start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    /** A Lua string literal holding text, every byte but letters and digits escaped. */
    private static String lua(String text) {
        StringBuilder literal = new StringBuilder("\"");
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (Character.isLetterOrDigit(c) && c < 128) literal.append((char) c);
            else literal.append('\\').append(String.format("%03d", c));
        }
        return literal.append('"').toString();
    }
}
