/*
 * Connects to the chat server's component port, does the component handshake in the constructor (a
 * lowercase hex SHA-1 of the stream id followed by the secret), and then answers iq stanzas on a
 * daemon thread until the stream ends, when the socket is closed. start() keeps one instance per
 * JVM and builds a new one only once the previous socket has closed. The constructor and the
 * serving thread share one pull parser, which reads each stanza into an Element tree. send is
 * synchronized so that writes don't interleave. Get and set iqs are answered by answer, and result
 * and error iqs are dropped.
 */
package stubs;

import org.json.simple.JSONObject;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the XMPP user directory (XEP-0055) at search.&lt;chat domain&gt;, which prosody lacks:
 * an external component (XEP-0114) on prosody's component port. It answers disco#info, the search
 * form (search text, Username/Name/Email switches) and the results (jid, Name, Email) over the
 * users' ids, names and e-mails in stubs/data/users.json.
 */
public class SearchComponent {
    public static final String DOMAIN = System.getProperty("stubs.chat.domain", "chat.localhost");
    public static final int PORT = Integer.getInteger("stubs.chat.component.port", 5347);
    public static final String SECRET = System.getProperty("stubs.chat.component.secret", "stubs-search");
    private static final String SEARCH = "jabber:iq:search";
    private static final String DATA = "jabber:x:data";
    private static SearchComponent running;

    private final Socket socket;
    private final OutputStream out;
    private final XmlPullParser parser = new MXParser();
    private final String name = "search." + DOMAIN;

    /** Connects once per JVM and serves in a daemon thread; fails when the server can't be reached. */
    public static synchronized SearchComponent start() throws Exception {
        if (running == null || running.socket.isClosed()) running = new SearchComponent();
        return running;
    }

    private SearchComponent() throws Exception {
        socket = new Socket("127.0.0.1", PORT);
        out = socket.getOutputStream();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        send("<?xml version='1.0'?><stream:stream xmlns='jabber:component:accept'"
                + " xmlns:stream='http://etherx.jabber.org/streams' to='" + name + "'>");
        while (parser.next() != XmlPullParser.START_TAG) ;
        String id = parser.getAttributeValue(null, "id");
        byte[] digest = MessageDigest.getInstance("SHA-1").digest((id + SECRET).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        send("<handshake>" + hex + "</handshake>");
        Element reply = next();
        if (reply == null || !reply.name.equals("handshake"))
            throw new IOException("component handshake refused: " + (reply == null ? "closed" : reply.name));
        Thread thread = new Thread(this::serve, "search component");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        try {
            for (Element stanza; (stanza = next()) != null; )
                if (stanza.name.equals("iq") && !stanza.attr("type").startsWith("result")
                        && !stanza.attr("type").equals("error"))
                    send(answer(stanza));
        } catch (Exception e) {
            System.out.println("search component stopped: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private String answer(Element iq) {
        Element query = iq.children.isEmpty() ? null : iq.children.get(0);
        String head = "<iq type='result' id='" + esc(iq.attr("id")) + "' from='" + name + "' to='" + esc(iq.attr("from")) + "'>";
        if (query != null && query.ns.equals("http://jabber.org/protocol/disco#info") && iq.attr("type").equals("get"))
            return head + "<query xmlns='http://jabber.org/protocol/disco#info'><identity category='directory' type='user'"
                    + " name='User Search'/><feature var='" + SEARCH + "'/><feature var='" + DATA + "'/></query></iq>";
        if (query != null && query.ns.equals(SEARCH) && iq.attr("type").equals("get"))
            return head + "<query xmlns='" + SEARCH + "'><instructions>Search users by name or e-mail</instructions>"
                    + "<x xmlns='" + DATA + "' type='form'><title>User Search</title>"
                    + "<field type='hidden' var='FORM_TYPE'><value>" + SEARCH + "</value></field>"
                    + "<field type='text-single' var='search' label='Search'/>"
                    + "<field type='boolean' var='Username' label='Username'><value>1</value></field>"
                    + "<field type='boolean' var='Name' label='Name'><value>1</value></field>"
                    + "<field type='boolean' var='Email' label='Email'><value>1</value></field></x></query></iq>";
        if (query != null && query.ns.equals(SEARCH) && iq.attr("type").equals("set")) {
            Map<String, String> form = new LinkedHashMap<>();
            Element x = query.child("x");
            if (x != null)
                for (Element field : x.children)
                    if (field.name.equals("field")) {
                        Element value = field.child("value");
                        form.put(field.attr("var"), value == null ? "" : value.text.toString().trim());
                    }
            StringBuilder items = new StringBuilder();
            for (JSONObject user : search(form))
                items.append("<item><field var='jid'><value>").append(esc(user.get("id") + "@" + DOMAIN))
                        .append("</value></field><field var='Name'><value>").append(esc(user.get("name")))
                        .append("</value></field><field var='Email'><value>").append(esc(user.get("email")))
                        .append("</value></field></item>");
            return head + "<query xmlns='" + SEARCH + "'><x xmlns='" + DATA + "' type='result'>"
                    + "<field type='hidden' var='FORM_TYPE'><value>" + SEARCH + "</value></field>"
                    + "<reported><field var='jid' label='JID' type='jid-single'/><field var='Name' label='Name' type='text-single'/>"
                    + "<field var='Email' label='Email' type='text-single'/></reported>" + items + "</x></query></iq>";
        }
        return "<iq type='error' id='" + esc(iq.attr("id")) + "' from='" + name + "' to='" + esc(iq.attr("from")) + "'>"
                + "<error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>";
    }

    /** Users whose id, name or e-mail (as the form's switches allow) contain the search text. */
    static List<JSONObject> search(Map<String, String> form) {
        String text = form.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        if (text.isEmpty()) return found;
        for (Object o : Data.array("users.json")) {
            JSONObject user = (JSONObject) o;
            if (on(form, "Username") && String.valueOf(user.get("id")).contains(text)
                    || on(form, "Name") && String.valueOf(user.get("name")).toLowerCase(Locale.ROOT).contains(text)
                    || on(form, "Email") && String.valueOf(user.get("email")).toLowerCase(Locale.ROOT).contains(text))
                found.add(user);
        }
        return found;
    }

    private static boolean on(Map<String, String> form, String name) {
        String value = form.get(name);
        return "1".equals(value) || "true".equals(value);
    }

    private synchronized void send(String xml) throws IOException {
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The next stanza of the stream, or null at its end. */
    private Element next() throws Exception {
        for (int event = parser.next(); ; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) return read();
            if (event == XmlPullParser.END_DOCUMENT || event == XmlPullParser.END_TAG && parser.getDepth() <= 1) return null;
        }
    }

    private Element read() throws Exception {
        Element element = new Element(parser.getName(), parser.getNamespace());
        for (int i = 0; i < parser.getAttributeCount(); i++)
            element.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) element.children.add(read());
            else if (event == XmlPullParser.TEXT) element.text.append(parser.getText());
            else if (event == XmlPullParser.END_DOCUMENT) throw new IOException("stream ended");
        }
        return element;
    }

    private static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    private static class Element {
        final String name;
        final String ns;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Element> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        Element(String name, String ns) {
            this.name = name;
            this.ns = ns;
        }

        String attr(String key) {
            return attrs.getOrDefault(key, "");
        }

        Element child(String childName) {
            for (Element child : children) if (child.name.equals(childName)) return child;
            return null;
        }
    }
}
