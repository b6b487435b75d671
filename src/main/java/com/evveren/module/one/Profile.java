/*
 * Plain holder for login, connection mode, window bounds, frame state and zoom, together with
 * proxy settings kept in a java.util.Properties. The string constants name the stored keys and the
 * JVM proxy property names that the other fields are saved under or applied to.
 */
package com.evveren.module.one;

import com.fendafen.object.XScreen;

import java.util.Properties;

public final class Profile {

    /**
     * The first three SOCKS names are the standard JVM networking property names, and the two
     * java.net.socks ones are the JVM's SOCKS credential properties.
     */
    public static final String SOCKET_PROTOCOL = "SOCKS";
    public static final String SOCKS_PROXY_VERSION = "socksProxyVersion";
    public static final String SOCKS_PROXY_HOST = "socksProxyHost";
    public static final String SOCKS_PROXY_PORT = "socksProxyPort";
    public static final String SOCKS_PROXY_USERNAME = "java.net.socks.username";
    public static final String SOCKS_PROXY_PASSWORD = "java.net.socks.password";
    public static final String HTTP_PROTOCOL = "http";
    public static final String HTTPS_PROTOCOL = "https";
    /**
     * Each of these begins with a dot, so it reads as a suffix: prefixed with HTTP_PROTOCOL it
     * gives the standard JVM name http.proxyHost, and likewise for HTTPS.
     */
    public static final String WEB_PROXY_HOST = ".proxyHost";
    public static final String WEB_PROXY_PORT = ".proxyPort";
    public static final String WEB_PROXY_USERNAME = ".proxyUser";
    public static final String WEB_PROXY_PASSWORD = ".proxyPassword";

    static final String VERSION  = "version";
    static final String USERNAME = "username";
    static final String PASSWORD = "password";
    static final String WEBSOCKET = "websocket";
    static final String PROXY = "proxy";
    static final String SAVE_MODE = "storeInto";
    static final String BOUNDS_X = "boundsX";
    static final String BOUNDS_Y = "boundsY";
    static final String BOUNDS_W = "boundsW";
    static final String BOUNDS_H = "boundsH";
    static final String FRAME = "frame";
    static final String ZOOM = "zoom";

    static final int FRAME_MAX = 2;

    static final int SAVE_MODE_ASK = 0;

    static final int APPLICATION_WIDTH = 1200;
    static final int APPLICATION_HEIGHT = 880;

    String username;
    String password;
    int saveMode;
    boolean websocketMode;
    boolean proxyMode;
    double boundsX;
    double boundsY;
    double boundsWidth;
    double boundsHeight;
    int frame;
    double zoom;

    /**
     * This is java.util.Properties, not the application's own Properties class.
     */
    Properties proxyProfile;

    public Profile() {
        // A new profile starts at the FRAME_MAX frame value, at the current screen scale, and with
        // an empty set of proxy settings.
        frame = FRAME_MAX;
        zoom = XScreen.SCREEN_SCALE;
        proxyProfile = new Properties();
    }
}
