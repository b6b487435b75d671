/*
 * Gives static access to configuration parameters. Values come from an applet's parameters when an
 * applet is set, or otherwise from a supplied hash; setNative must be called before any lookup, or
 * every get returns its default. Tag constants name the keys. Typed getters parse the string
 * found, with the given default as fallback. getURL fills a URL template with the user's
 * credentials, a symbol, search text, category and the current time.
 */
package com.evveren.connection;

import com.fendafen.collection.XHash;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.applet.Applet;

public class Properties {

    /**
     * Each row holds two elements: a display label and a login URL.
     */
    public static final Object[][] TRADE_URLS = new Object[][]{
        {"CQG Trading", "https://mdemo.cqg.com/cqg/login"},
        {"AXA", "https://us.axa.com/login.html"},
        {"E*Trade", "https://us.etrade.com/e/t/user/login"},
        {"Edward Jones", "https://accountaccess.edwardjones.com/ca-logon/logon.action"},
        {"Fidelity", "https://login.fidelity.com/ftgw/Fidelity/RtlCust/Login/Init/df.chf.ra/Split?AuthRedUrl=https://incomeplanner.fidelity.com/ftgw/incomeproducts/landing.ips"},
        {"Goldman Sachs", "https://webid2.gs.com/cgi-bin/external/login.cgi?From=aHR0cHM6Ly8zNjAuZ3MuY29tL2dzL3BvcnRhbC9ob21l&auth_mask=8291&icorn_id_cookie_name=GSId&icorn_sso_token_name=GSSSO&failed_cookie_name=GSFailedLogins&version=APACHE_ICORN_V4R1_6"},
        {"Interactive Brokers", "https://cwt1.interactivebrokers.com/webtrader2/servlet/login"},
        {"Legg Mason", "https://individualinvestor.myleggmason.com/portal/server.pt?open=514&objID=37026&parentname=CommunityPage&parentid=7&mode=2"},
        {"LPL Financial", "https://myaccountviewonline.com/AccountView/"},
        {"Merrill Lynch", "https://olui2.fs.ml.com/Login/Login.aspx?TYPE=33554433&REALMOID=06-1d453033-6fa8-4647-8842-41ab72c4d847&GUID=&SMAUTHREASON=0&METHOD=GET&SMAGENTNAME=$SM$3x%2bka3E%2b00RWsXnVxK5aJ5TRc%2bEKpGyve7irUz3xZjOj06TqUhM03sPa84qzRuRt&TARGET=$SM$https%3a%%2f%%2folui2%%2efs%%2eml%%2ecom%%2f"},
        {"Morgan Stanley", "https://secure.ms.com/servlet/public_Login?uri=/clink/clink/webapp/cls_MainShell&failedauth=login&denymsg=No%%20such%%20user&method=GET&msuniqueid=UCw9DgqpDIoAAHKhiFo"},
        {"OptionsXpress", "https://www.optionsxpress.com/login.asp?r=1"},
        {"Raymond James", "https://wallstreet.rjf.com/"},
        {"Schwab", "https://client.schwab.com/Login/SignOn/CustomerCenterLogin.aspx?di=y"},
        {"TD Ameritrade", "https://invest.ameritrade.com/grid/p/login"},
        {"Vanguard", "https://personal.vanguard.com/us/hnwnesc/nesc/LoginPage?TYPE=33554433&REALMOID=06-ced7516c-2a32-4d6e-8e9b-1f2bd8cba6cd&GUID=&SMAUTHREASON=0&METHOD=GET&SMAGENTNAME=personalprd02"},
        {"Wells Fargo", "https://online.wellsfargo.com/signon?LOB=CONS"},
        {"Share Builder", "https://www.sharebuilder.com/sharebuilder/Default.aspx"},
        {"Options City", "https://trader.optionscity.com/#/login"}
    };
            
    static final Object TAG_SERVER_HOST = "SERVERHOST";
    static final Object TAG_SERVER_PORT = "SERVERPORT";
    static final Object TAG_SERVER_TCP_PORT = "SERVER_TCP_PORT_PRIMARY";
    static final Object TAG_SERVER_WS_PORT = "SERVER_WS_PORT_PRIMARY";
    static final Object TAG_USERNAME = "USER";
    /**
     * Private, so the password is read only through getPassword.
     */
    private static final Object TAG_PASSWORD = "AUTH";
    static final Object TAG_PRODUCT_CODE = "PRODUCTCODE";
    static final Object TAG_REPLAY_HOST = "REPLAYHOST";
    public static final Object TAG_REPLAY_PORT = "REPLAYPORT";
    static final Object TAG_CHAT_HOST = "CHATHOST";
    static final Object TAG_CHAT_PORT = "CHATPORT";
    static final Object TAG_CHAT_DOMAIN = "CHATDOMAIN";
    static final Object TAG_CHAT_USERNAME = "CHATUSER";
    static final Object TAG_CHAT_PASSWORD = "CHATAUTH";    
    public static final Object CONFERENCE_PREFIX = "CONFERENCE";    
    static final Object CHAT_ADMIN_PREFIX = "CHAT_ADMIN";
    public static final Object TAG_SUBSCRIBER_MODE = "SUBSCRIBERMODE";        
    /**
     * Integer codes for the subscriber mode setting.
     */
    public static final int SUBSCRIBER_MODE_UNKNOWN = 0;
    public static final int SUBSCRIBER_MODE_LITE = 1;
    public static final int SUBSCRIBER_MODE_PLATINUM = 2;       
    public static final Object TAG_INTRADAY_CHART_URL = "INTRADAYCHARTURL";
    public static final Object TAG_INTERACTIVE_CHART_URL = "INTERACTIVECHARTURL";
    public static final Object TAG_PORTFOLIO_HELP_URL = "REALTIMEPORTFOLIOHELPURL";
    public static final Object TAG_WHATSNEW_URL = "WHATSNEWURL";
    public static final Object TAG_FAQ_URL = "FAQURL";
    public static final Object TAG_OPTIONS_HELP_URL = "OPTIONSHELPURL";
    public static final Object TAG_FUTURES_HELP_URL = "FUTURESHELPURL";
    public static final Object TAG_UPGRADES_DOWNGRADES_URL = "UPGRADESDOWNGRADESURL"; 
    public static final Object TAG_LIVE_SUPPORT_NUMBER = "LIVESUPPORTNUMBER";    
    public static final Object CHAT_MODULE_ALLOW = "CHAT_MODULE_ALLOW";
    public static final Object AUTO_LOGOUT_INTERVAL = "AUTO_LOGOUT_INTERVAL";
    public static final Object AUTO_LOGOUT_MODIFY = "AUTO_LOGOUT_MODIFY";
    public static final Object RISK_PULSE_URL = "RISK_PULSE_URL";
    public static final Object PORTFOLIO_LOCATION = "PORTFOLIO_LOCATION";
    public static final Object CHARTIQ_URL = "CHARTIQ_URL";
    public static final Object SNAP_TAPE_ITEM_LIMIT = "SNAP_TAPE_ITEM_LIMIT";    
    
    public static final double APPLICATION_VERSION = 4.57;
    
    /**
     * When set, the applet takes precedence over the parameters hash in get.
     */
    private static Applet applet = null;
    private static XHash<Object, XString> parameters = null;

    public static void setNative(Applet applet, XHash<Object, XString> parameters) {
        Properties.applet = applet;
        Properties.parameters = parameters;
    }
    
    /**
     * True when either source has been set.
     */
    public static boolean isValid() {
        return applet != null || parameters != null;
    }
    
    /**
     * A null template returns null. Each placeholder is replaced by its encoded value, and a null
     * symbol, expression or type becomes an empty string. The category is upper-cased after
     * encoding. The timestamp is XDate.timestamp() divided by 1000 and cast to int. Example:
     * "q?s=##SYMBOL##" with symbol "ABC" yields "q?s=" followed by the encoded "ABC".
     */
    public static XString getURL(Object template, Object symbol, Object expression, Object type) {
        XString result = XString.get(template);
        if (result != null) { 
            result = result.  replace("##USER##",          XLoader.encode(getUsername())).
                              replace("##AUTH##",          XLoader.encode(getPassword())).
                              replace("##SYMBOL##",        XLoader.encode((symbol != null) ? symbol : "")).
                              replace("##SEARCHTEXT##",    XLoader.encode((expression != null) ? expression : "")).
                              replace("##CATEGORY##",      XLoader.encode((type != null) ? type : "").upperCase()).
                              replace("##TIMESTAMP##",     (int)(XDate.timestamp() / 1000));
        }
        return result;
    }

    /**
     * Reports "Desktop" whenever no applet is set, even if no parameters hash was given either.
     */
    public static XString getBuild() {
        return new XString((applet != null) ? "Applet" : "Desktop");
    }

    public static XString getPublisher() {
        return get("APPLICATION_PUBLISHER", "Example Publisher");
    }

    public static boolean isSaveAllowed() {
        return getBoolean("SAVE_ALLOW", true);
    }
    
    public static XString getUsername() {
        return get(TAG_USERNAME, null);
    }

    public static XString getPassword() {
        return get(TAG_PASSWORD, null);
    }
    
    /**
     * The applet is asked by the tag's string name, while the hash is looked up with the tag
     * object itself, so hash keys must equal the tag objects. With no source set, or no value
     * found, the result is def converted by XString.get.
     */
    public static XString get(Object tag, Object def) {
        Object value = (applet != null) ? applet.getParameter(tag.toString()) :
                       (parameters != null) ? parameters.get(tag) : null;
        return (value != null) ? XString.get(value) : XString.get(def);
    }

    public static boolean getBoolean(Object tag, boolean def) {
        // get is called with a null default, so def applies only through the parser.
        return XStringParser.parseBoolean(get(tag, null), def);
    }

    public static int getInteger(Object tag, int def) {
        return XStringParser.parseInteger(get(tag, null), def);
    }
    
    public static double getDouble(String tag, double def) {
        return XStringParser.parseDouble(get(tag, null), def);
    }

    public static XString getName(Object tag, int id) {
        // Builds an indexed key: tag "CONFERENCE" with id 2 reads "CONFERENCE_NAME_2".
        return get(tag.toString() + "_NAME_" + id, null);
    }
    
    public static XString getValue(Object tag, int id) {
        // Same scheme as getName: tag "CONFERENCE" with id 2 reads "CONFERENCE_VALUE_2".
        return get(tag.toString() + "_VALUE_" + id, null);
    }
    
}
