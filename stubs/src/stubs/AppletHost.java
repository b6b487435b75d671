package stubs;

import com.evveren.module.one.OneApplet;
import com.evveren.utils.Helper;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Stands in for the browser plug-in host of OneApplet, and does only its part: an AppletStub that
 * answers the applet parameters (the login parameters the sign-in stand-in gives the user),
 * init(), and the applet shown in a frame. Args: [user [password [sign-in URL]]].
 */
public class AppletHost implements AppletStub {
    private final Map<?, ?> parameters;

    public AppletHost(Map<?, ?> parameters) {
        this.parameters = parameters;
    }

    public static void main(String[] args) throws Exception {
        show(signIn(args.length > 2 ? args[2] : "http://localhost:" + WebService.PORT + "/login",
                args.length > 0 ? args[0] : "alice", args.length > 1 ? args[1] : "alice123"));
    }

    /** The login parameters the sign-in call gives the user, as LoginWindow asks for them. */
    public static Map<?, ?> signIn(String url, String user, String password) throws Exception {
        String query = "?user=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&auth="
                       + URLEncoder.encode(Helper.getHashedPassword(password), StandardCharsets.UTF_8) + "&appType=applet";
        try (InputStream in = new URL(url + query).openStream()) {
            JSONObject reply = (JSONObject) new JSONParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!Boolean.TRUE.equals(reply.get("valid")))
                throw new IllegalArgumentException(String.valueOf(reply.get("message")));
            return (Map<?, ?>) reply.get("params");
        }
    }

    /** Hands the parameters to a new applet, initialises it and shows it in a frame. */
    public static OneApplet show(Map<?, ?> parameters) {
        OneApplet applet = new OneApplet();
        applet.setStub(new AppletHost(parameters));
        applet.init();
        JFrame frame = new JFrame("TradeDesk Applet");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        frame.setSize(1200, 880);
        frame.setVisible(true);
        applet.start();
        return applet;
    }

    @Override
    public String getParameter(String name) {
        Object value = parameters.get(name);
        return value != null ? value.toString() : null;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public URL getDocumentBase() {
        return null;
    }

    @Override
    public URL getCodeBase() {
        return null;
    }

    @Override
    public AppletContext getAppletContext() {
        return null;
    }

    @Override
    public void appletResize(int width, int height) {
    }
}
