/*
 * Acts as the top-level desktop module. build starts the connection, profile and portfolio loads
 * on a worker pool, loads per-module defaults and saved settings, creates the toolbar and the view
 * control, and then registers itself and the toolbar as news, chat and connection listeners.
 * ViewControl holds the views, and most commands (symbol linking, portfolio changes, hot keys,
 * incoming shares, launches) go out to the frames of its active view. The instance is kept in a
 * static field so other classes reach it through get(). Module defaults live in the shared
 * DEFAULTS map, which resetDefaults fills from properties, loadDefaults fills from the saved
 * DefaultSettings, and saveSettings writes back along with the settings and portfolios.
 */
package com.evveren.module.one;

import com.evveren.connection.AutoLogoutListener;
import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatListener;
import com.evveren.connection.ChatMember;
import com.evveren.connection.ChatMessage;
import com.evveren.connection.ChatRoom;
import com.evveren.connection.Connection;
import com.evveren.connection.NewsListener;
import com.evveren.connection.NewsStory;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.Profile;
import com.evveren.connection.ProfileStore;
import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.evveren.connection.SettingsLoader;
import com.evveren.manager.HotKey;
import com.evveren.manager.PortfolioCreator;
import com.evveren.module.Module;
import com.evveren.module.ModuleInfo;
import com.evveren.module.ModuleScheme;
import com.evveren.module.Shareable;
import com.evveren.module.chat.ChatModule;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XPair;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XSound;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XSystem;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registered with Connection as a news listener, with ChatHandler as a chat listener, as the
 * action listener of the nickname dialog, and on its own timer under the name "speak".
 */
public class OneModule extends Module implements NewsListener, ChatListener, XActionListener, XTimerListener {
    /**
     * Values compared against HotKey.action in applyHotKey; what hotKey.type means depends on
     * which of these is set.
     */
    protected static final int
            HOT_ACTION_MODULE_CREATE = 1,
            HOT_ACTION_VIEW_ACTIVATE = 2,
            HOT_ACTION_STOCK_SEARCH = 3,
            HOT_ACTION_WINDOW_STATE = 4,
            HOT_ACTION_REFRESH = 5,
            HOT_ACTION_SAVE = 6,
            HOT_ACTION_HELP = 7;

    /**
     * Selectors for launch; every one except LAUNCH_TEAR_SHEET is mapped there to a property
     * holding a URL pattern.
     */
    public static final int
            LAUNCH_TEAR_SHEET = 1,
            LAUNCH_TICKER_NEWS = 2,
            LAUNCH_TICKER_MORE = 3,
            LAUNCH_TOP_NEWS = 4,
            LAUNCH_TOP_NEWS_SEARCH = 5,
            LAUNCH_RESEARCH = 6,
            LAUNCH_RESEARCH_FILTER = 7,
            LAUNCH_CLIPSTER = 8,
            LAUNCH_CLIPSTER_ALERT = 9,
            LAUNCH_SPEED_DESK = 10,
            LAUNCH_THEORETICAL_VALUE = 11,
            LAUNCH_IMPLIED_VOLATILITY = 12,
            LAUNCH_MORNINGSTAR = 13;

    /**
     * NEW_STORY_TIME is the age window in milliseconds within which a story counts as new for the
     * chime and for speech; SAVE_TIME_LIMIT is the elapsed milliseconds isSaveNeeded compares
     * against.
     */
    private static final int
            NEW_STORY_TIME = 60000,
            SAVE_TIME_LIMIT = -1;

    private XTimer timer = null;
    private OneScheme scheme = null;

    public OneToolbar toolbar = null;
    public ViewControl control = null;
    private MouseHandler mouseHandler = null;
    public XSound newsPlayer = null;

    public boolean
            notifyPortfolios = false,
            notifySettings = false;

    /**
     * Counts loader tasks still running; build increments it before each submit and polls until it
     * reaches zero, because incrementing inside a task could let the wait pass before the task
     * started.
     */
    private AtomicInteger threadCount = new AtomicInteger();
    /**
     * lastStoryId is the id of the newest story seen by the previous newsUpdate; lastSaveTime
     * starts at construction time and moves forward only after a fully successful saveSettings.
     */
    private long
            lastStoryId = 0,
            lastSaveTime = XDate.timestamp();

    /**
     * Latest story list from the news feed, read by onTimer; it stays null until the first
     * newsUpdate, and onTimer checks for that.
     */
    private XArray<NewsStory> news = null;
    /**
     * Menus that buddyUpdate rebuilds whenever the buddy list changes.
     */
    private XArray<BuddyMenu> buddyMenus = null;
    /**
     * URL fragments from the EXTERNAL_URLS property; a URL containing any of them is opened
     * outside the application.
     */
    private XArray<XString> externalLinks = null;

    /**
     * Set by the constructor, so get() returns the most recently constructed module, or null
     * before any exists.
     */
    private static OneModule instance = null;

    public static OneModule get() {
        return instance;
    }

    /**
     * Publishes the instance before creating the scheme, so get() already returns it while
     * OneScheme is constructed.
     */
    public OneModule() {
        XLogger.log("System information:\n%s\nMarketDesk version: %.2f", XSystem.getInfo(), 4.57);
        instance = this;
        scheme = new OneScheme(this);
    }

    @Override public ModuleScheme getScheme() {
        return scheme;
    }

    /**
     * Runs once at startup and reports progress through setLoading. The steps are ordered so that
     * property defaults exist before saved settings are parsed, the counted loaders finish before
     * the initial module opens, and listeners are added only after the toolbar and views exist.
     */
    @Override public void build(XJsonObject info) {
        setLoading(0.1, "Initializing Components");

        XDialog.setRoot(this);

        Connection connection = Connection.getInstance();
        ChatHandler chat = ChatHandler.getInstance();
        ProfileStore profileStore = ProfileStore.getInstance();
        PortfolioStore portfolioStore = PortfolioStore.getInstance();

        // initialize:
        timer = new XTimer();
        buddyMenus = new XArray<>();
        externalLinks = new XArray<>();

        // EXTERNAL_URLS is a '|'-separated list; for example "alpha|beta" yields the two fragments
        // alpha and beta.
        XStringParser externalLinkParser = new XStringParser(Properties.get("EXTERNAL_URLS", null));
        while (!externalLinkParser.isEmpty()) externalLinks.add(externalLinkParser.next('|'));

        // Configures the speech engine that onTimer uses through newsPlayer.speak, taking its
        // address, customer and domain from properties.
        XSound.setSpeakEngine(
                Properties.get("VOICE_URL", "http://webvoice.tingwo.co/"),
                Properties.get("VOICE_CUSTOMER", "<voice-customer-id>"),
                Properties.get("VOICE_DOMAIN", "www.marketdesk.example"));

        // connection and data load:
        setLoading(0.2, "Starting Connection");
        // Connecting is not counted in threadCount, so build does not wait for it.
        Helper.submitToPool(() -> Connection.getInstance().connect());

        boolean chatAllowed = Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true);

        // The counter is decremented right after the profile loads and before chat.connect, so the
        // later wait covers the profile load but not the chat connection.
        if (chatAllowed) {
            threadCount.getAndIncrement();
            Helper.submitToPool(() -> {
                profileStore.load();
                threadCount.getAndDecrement();
                chat.connect();
            });
        }

        setLoading(0.25, "Loading Defaults");
        // Property defaults go in first; loadDefaults then overwrites them with the saved user
        // defaults unless RESET_DEFAULTS is set.
        resetDefaults();
        if (!Properties.getBoolean("RESET_DEFAULTS", false)) loadDefaults();

        setLoading(0.35, "Loading Portfolios");
        // The portfolio load is counted, so the wait before the initial module also waits for it.
        threadCount.getAndIncrement();
        Helper.submitToPool(() -> {
            portfolioStore.loadPortfolios();
            threadCount.getAndDecrement();
        });

        // create gui:
        setLoading(0.4, "Creating Toolbar");
        // The scheme is built before the toolbar, which receives it along with the shared timer.
        scheme.build();

        control = new ViewControl(this);
        toolbar = new OneToolbar(this, scheme, timer);

        newsPlayer = new XSound(null, false);

        // load settings:
        setLoading(0.5, "Loading Settings");
        XString settings = SettingsLoader.loadSettings("Settings");

        setLoading(0.65, "Parsing Settings");
        // Same order as in reset and restore: parse the settings into the scheme, then build the
        // views.
        scheme.parseAnySettings(settings);
        control.build();

        // The loop below blocks this thread in 100 ms steps until both counted loaders have
        // finished.
        setLoading(0.75, "Waiting for Data Loaders");
        while (threadCount.get() > 0) XTimer.sleep(100);

        // launch initial module:
        XStringParser launch = new XStringParser(Properties.get("MODULE_UNIT", null));
        // MODULE_UNIT has the form unit:data; for "abc:xyz" the unit is abc and the data is xyz,
        // and nothing is launched when the unit comes back null.
        XString unit = launch.next(':');
        XString data = launch.end();

        if (unit != null) {
            int type = getModuleType(unit);
            // A type of 0 skips the launch; otherwise the loop below polls every 100 ms until the
            // active view reports it is loaded, then an existing frame of this type is reused or a
            // new one is added with data as its argument.
            if (type != 0) {
                while (!control.active.isLoaded) XTimer.sleep(100);

                ViewFrame frame = control.active.find(type);
                if (frame == null) frame = addModule(type, data, null);

                if (frame != null) frame.setFocused(true);
            }
        }

        // finish setup:
        setLoading(0.85, "Starting Action Handlers");

        // Runs as a pool task until destroy stops it.
        mouseHandler = new MouseHandler(this, scheme);
        Helper.submitToPool(mouseHandler);

        setHeader(toolbar);

        // The font family is applied to the whole component tree before updateScheme recolors it
        // and layout runs.
        XFont.setFamily(scheme.fontFamily);
        XComponent.updateFonts(this);
        updateScheme();
        layout();

        setLoading(0.9, "Updating Portfolios");

        // Reached only after the loader wait, so isLoaded reflects the finished portfolio load.
        // When nothing loaded, the toolbar's import prompt is offered if the store reports
        // importable portfolios and the portfolios were not flagged as corrupted; otherwise the
        // built-in defaults are loaded.
        if (!portfolioStore.isLoaded) {
            if (!notifyPortfolios && portfolioStore.hasScreamerPortfolios()) {
                toolbar.onAction(new XString("importScreamer"), this, null); // ask to import
            } else {
                portfolioStore.loadDefaults();
            }
        }

        // Listeners are added only now, so early callbacks such as chatCreated and newsUpdate find
        // control and toolbar already set.
        connection.addNewsListener(this);
        if (chatAllowed) chat.addListener(this);
        connection.addConnectionListener(toolbar);
        connection.addConnectionListener(toolbar.marketTime);
        connection.serverTime().addListener(toolbar.stockInfo);

        // Calls onTimer every 5000 ms to speak news.
        timer.addListener("speak", this, 5000);

        showNotifications();

        // checkNick returns null for an acceptable nick; otherwise the user is asked, and the
        // answer comes back to onAction under the action "nick".
        if (chatAllowed && Properties.getBoolean("CHAT_VALIDATE_NICKNAME", false)) { // ask for a valid nickname:
            if (profileStore.profile.checkNick(profileStore.profile.nick.value, false) != null) {
                XDialog.askString(this, "Chat Nickname", "Please enter your nickname for chat", null, "nick", this);
            }
        }

        if (Properties.getBoolean("SHOW_PORTFOLIO_MANAGER", false)) {
            new PortfolioCreator(this).setVisible(true, control.active, 0, 0, 2, 2);
        }

        // A count of 1 reads "1 day left"; larger counts use "days".
        int trialDays = Properties.getInteger("TRIAL_DAY_COUNT", 0);
        if (trialDays > 0) {
            XDialog.ask(this, Properties.getPublisher() + " Trial", "You have " + trialDays + (trialDays > 1 ? " days " : " day ") + "left in your trial", true,
                    new Object[] {"Activate subscription now", "Continue with trial"},
                    new Object[] {"browse:" + Properties.get("TRIAL_SUBSCRIPTION_URL", "http://marketdesk.example"), null},
                    toolbar);
        }

        // The start-up page becomes a 720 by 300 frame centered in the active view, marked
        // isPersistant false and put on layer 1; in a 1280 by 800 view it lands at 280, 250.
        // showBrowser returns null when the page opened outside, which the check below covers.
        XString startUpUrl = Properties.get("START_UP_URL", null);
        if (startUpUrl != null) {
            ViewFrame browser = showBrowser(startUpUrl, false);
            if (browser != null) {
                browser.setSize(720, 300);
                browser.setXY((control.active.getWidth() - browser.getWidth()) / 2,
                        (control.active.getHeight() - browser.getHeight()) / 2);
                browser.module.getScheme().isPersistant = false;
                browser.desktopFrame.setLayer(1);
            }
        }
        if (scheme.symphonyLaunch) {
            showBrowser(OneToolbar.SYMPHONY_URL, false);
        }
    }

    /**
     * Undoes build in reverse. The null checks cover a destroy after a build that stopped before
     * creating the timer, mouse handler, toolbar or view control, and chat is detached under the
     * same property that guarded its registration.
     */
    @Override public void destroy() {
        Connection connection = Connection.getInstance();

        connection.removeNewsListener(this);
        connection.disconnect(true);
        if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) {
            ChatHandler.getInstance().removeListener(this);
            ChatHandler.getInstance().disconnect(true);
        }

        if (timer != null) timer.stop();
        if (mouseHandler != null) mouseHandler.stop();

        if (toolbar != null) {
            connection.removeConnectionListener(toolbar);
            connection.removeConnectionListener(toolbar.marketTime);
            connection.serverTime().removeListener(toolbar.stockInfo);
        }

        if (control != null) control.clear();
    }

    /**
     * Reconnects, then asks every frame in every view, not only the active one, to refresh; an
     * exception from one module is ignored so the rest still refresh.
     */
    @Override public void refresh() {
        Connection.getInstance().reconnect(true);

        // reload each module that has refresh option too:
        for (int i = 0; i < control.size(); i++) {
            for (int k = 0; k < control.get(i).frames.size(); k++) {
                try {
                    control.get(i).frames.get(k).module.refresh();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Idle limit in milliseconds; 0 leaves auto logout off because updateMouse requires a positive
     * value.
     */
    private long autoLogoutInterval;
    /**
     * Receives timeout() from updateMouse; it stays null until setAutoLogoutListener is called.
     */
    private AutoLogoutListener autoLogoutListener;

    void setAutoLogoutListener(AutoLogoutListener autoLogoutListener){
        this.autoLogoutListener = autoLogoutListener;
    }

    @Override public void setSymbol(XString symbol) {
        setSymbol(symbol, false);
    }

    /**
     * Sends the symbol to every frame of the active view, or only to linked frames when linkedOnly
     * is set; null and the "$CASH" symbol are ignored.
     */
    public void setSymbol(XString symbol, boolean linkedOnly) {
        if (symbol == null || symbol.isEqual("$CASH")) return;

        for (int i = 0; i < control.active.frames.size(); i++) {
            ViewFrame frame = control.active.frames.get(i);
            if (linkedOnly && !frame.isLinked) continue;
            frame.module.setLink(symbol);
        }
    }

    /**
     * Passes the file to each frame of the active view whose module implements Shareable and skips
     * the others.
     */
    public void share(File file) {
        for (int i = 0; i < control.active.frames.size(); i++) {
            ViewFrame frame = control.active.frames.get(i);
            if (!(frame.module instanceof Shareable)) continue;
            ((Shareable) frame.module).share(file);
        }
    }

    @Override public void setPortfolio(Portfolio portfolio) {
        for (int i = 0; i < control.active.frames.size(); i++) { // active view only
            control.active.frames.get(i).module.setPortfolio(portfolio);
        }
    }
    /**
     * Takes minutes and stores milliseconds: 5 becomes 5 * 60 * 1000 = 300000.
     */
    void setAutoLogoutInterval(int interval){
        autoLogoutInterval = interval * 60 * 1000;
        XLogger.log("Set auto logout interval to %s min", interval);
    }



    /**
     * Derives the working colors from the origin colors on every call, moving them toward shade by
     * 0.1 for the background and 0.2 for the toolbar, so repeated calls do not compound the shift.
     */
    @Override public void updateScheme() {
        scheme.background.set(scheme.backgroundOrigin.move(scheme.shade, 0.1));
        scheme.toolbarColor.set(scheme.toolbarColorOrigin.move(scheme.shade, 0.2));

        Connection.getInstance().serverTime().setZone(scheme.zone);

        setBackground(scheme.background);
        setStyle(0, scheme.backgroundOrigin);

        // The early return lets this run before the toolbar and views exist, in which case only
        // the module background and the server time zone are set.
        if (toolbar == null || control == null) return;

        toolbar.updateScheme();

        // Each item of every view gets the origin background; an exception from one item is
        // ignored so the rest are still updated.
        for (int i = 0; i < control.size(); i++) {
            for (int k = 0; k < control.get(i).size(); k++) {
                try {
                    control.get(i).get(k).setBackground(scheme.backgroundOrigin);
                } catch (Exception e) {

                }
            }
        }

        // On macOS the frames themselves are also given the origin background.
        if (XSystem.isMac) {
            for (int i = 0; i < control.size(); i++) {
                for (int k = 0; k < control.get(i).frames.size(); k++) {
                    try {
                        control.get(i).frames.get(k).setBackground(scheme.backgroundOrigin);
                    } catch (Exception e) {

                    }
                }
            }
        }
        layout();
        redraw();
    }

    /**
     * True only when nothing is loading, properties allow saving, and more than SAVE_TIME_LIMIT ms
     * have passed since the last successful save.
     */
    boolean isSaveNeeded() {
        return !isLoading() && Properties.isSaveAllowed() && (XDate.timestamp() - lastSaveTime > SAVE_TIME_LIMIT);
    }

    /**
     * Saves settings, then defaults, then portfolios. The first failure or exception returns false
     * and keeps the earlier lastSaveTime.
     */
    boolean saveSettings() {
        try {
            if (!SettingsLoader.saveSettings("Settings", scheme.buildSettings(false).string()
            )) return false;

            if (!SettingsLoader.saveSettings("DefaultSettings", buildDefaults().string()
            )) return false;

            if (!PortfolioStore.getInstance().savePortfolios()) return false;

            lastSaveTime = XDate.timestamp();
        } catch (Exception e) {
            XLogger.exception(e, "OneModule saveSettings");
            return false;
        }
        return true;
    }

    /**
     * Sound level 0 means mute; newsUpdate plays a chime only at level 1, and onTimer speaks only
     * at level 3 or 5.
     */
    public boolean isMute() {
        return scheme.sound == 0;
    }

    /**
     * For type 29 with an argument whose quote type is 15, a successful launch of the external
     * page takes the place of the module and null is returned. Otherwise the argument is turned
     * into settings for a new frame in the active view.
     */
    public ViewFrame addModule(int type, Object arg, Module shareCreator) {
        if (type == 29) {
            if ((Quote.getType(XString.get(arg)) == 15)) {
                if (launch(LAUNCH_MORNINGSTAR, arg)) return null;
            }
        }
        return addModule(type, Module.settings(type, arg), shareCreator, false);
    }

    /**
     * Returns null while the view control or its active view is missing; sync is passed through to
     * the view.
     */
    private ViewFrame addModule(int type, XJsonObject info, Module shareCreator, boolean sync) {
        if (control == null || control.active == null) return null;
        return control.active.addModule(type, info, sync, shareCreator);
    }

    public boolean launch(int module, Object args) {
        return launch(module, args, null, null);
    }

    /**
     * Picks the property for the chosen selector, lets Properties.getURL fill it from args,
     * portfolio and view, and returns false when no URL comes back. LAUNCH_TEAR_SHEET and unknown
     * values leave the pattern null.
     */
    public boolean launch(int module, Object args, Object portfolio, Object view) {
        XString urlPattern = null;
        switch (module) {
            case LAUNCH_TICKER_NEWS:
                urlPattern = Properties.get("SYMBOL_NEWS_URL", null);
                break;
            case LAUNCH_TICKER_MORE:
                urlPattern = Properties.get("SYMBOL_MORE_URL", null);
                break;
            case LAUNCH_TOP_NEWS:
                urlPattern = Properties.get("TOP_NEWS_URL", null);
                break;
            case LAUNCH_TOP_NEWS_SEARCH:
                urlPattern = Properties.get("TOP_NEWS_SEARCH_URL", null);
                break;
            case LAUNCH_RESEARCH:
                urlPattern = Properties.get("RESEARCH_URL", null);
                break;
            case LAUNCH_RESEARCH_FILTER:
                urlPattern = Properties.get("RESEARCH_FILTER_URL", null);
                break;
            case LAUNCH_CLIPSTER:
                urlPattern = Properties.get("CLIPSTER_URL", null);
                break;
            case LAUNCH_CLIPSTER_ALERT:
                urlPattern = Properties.get("CLIPSTER_ALERT_URL", null);
                break;
            case LAUNCH_SPEED_DESK:
                urlPattern = Properties.get("SPEED_DESK_URL", null);
                break;
            case LAUNCH_THEORETICAL_VALUE:
                urlPattern = Properties.get("THEORETICAL_VALUE_URL", null);
                break;
            case LAUNCH_IMPLIED_VOLATILITY:
                urlPattern = Properties.get("IMPLIED_VOLATILITY_URL", null);
                break;
            case LAUNCH_MORNINGSTAR:
                urlPattern = Properties.get("MORNINGSTAR_URL", null);
                break;
        }

        XString url = Properties.getURL(urlPattern, args, portfolio, view);
        if (url == null) return false;

        // Most selectors open the URL in a browser with fromToolkit set, so the toolkit setting
        // applies; the two cases below fetch the URL first.
        switch (module) {
            // The alert counts as set only if the trimmed response is exactly SUCCESS. A null or
            // other response is shown as an error together with the response text, and false is
            // returned.
            case LAUNCH_CLIPSTER_ALERT: {

                XString response = XLoader.loadFromURL(url, null, false);
                boolean isFatal = response == null || !response.trim().isEqual("SUCCESS");

                XDialog.show(null, "MarketDesk TV Clipster Alert",
                        isFatal ? "Could not set TV Clipster Alert\n" + response :
                                "Your TV Clipster Alert has been set.\nGo to www.marketdesk.example/clipster to manage alerts.",
                        isFatal);

                return !isFatal;
            }
            // This URL returns JSON whose "url" field is the page to open; without that field
            // nothing opens and false is returned.
            case LAUNCH_MORNINGSTAR: {

                XString data = new XJsonObject(XLoader.loadFromURL(url, null, false)).getString("url", null);
                if (data == null) return false;

                showBrowser(data, false, false);
                return true;
            }
            default: {
                showBrowser(url, false, true);
                return true;
            }
        }
    }

    /**
     * Opens the URL as a general link, so the externalBrowser setting applies rather than
     * externalToolkit.
     */
    public ViewFrame showBrowser(XString url, boolean forceExternal) {
        return showBrowser(url, forceExternal,  false);
    }

    /**
     * The URL opens outside when forced, when the matching scheme setting asks for it, when
     * BROWSER_USE_INTERNAL is false, or when it contains an EXTERNAL_URLS fragment. Opening
     * outside returns null; otherwise the new frame is added as module type 16 and returned.
     */
    protected ViewFrame showBrowser(XString url, boolean forceExternal, boolean fromToolkit) {
        if (url == null) return null;

        boolean useExternal = forceExternal | ((fromToolkit ? scheme.externalToolkit : scheme.externalBrowser) ||
                !Properties.getBoolean("BROWSER_USE_INTERNAL", true));

        if (!useExternal) {
            for (int i = 0; i < externalLinks.size(); i++) {
                if (url.contains(externalLinks.get(i))) {
                    useExternal = true;
                    break;
                }
            }
        }
        if (useExternal) {
            // Toolkit URLs opened outside lose their module=true parameter: "p?module=true&x=1"
            // becomes "p?x=1", "p?a=1&module=true" becomes "p?a=1", and "p?module=true" becomes
            // "p".
            XLoader.showHTML(
                    fromToolkit && url.contains("module=") ? url.replace("&module=true", "").replace("?module=true&", "?").replace("?module=true", "") : url);
            return null;
        } else {
            return addModule(16, url, null);
        }
    }

    /**
     * Builds the menu immediately from the current buddies and keeps it so buddyUpdate can rebuild
     * it; nothing happens when chat is disabled.
     */
    public void addBuddyMenu(XContainer parent, Object actionAdd, Object actionPrefix, XActionListener listener) {
        if (!Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) return;

        BuddyMenu menu = new BuddyMenu(parent, actionAdd, actionPrefix, listener);
        buddyMenus.add(menu);
        updateBuddyMenu(menu, sortBuddies(ChatHandler.getInstance().buddies));
    }

    /**
     * Matches by identity of the menu component and removes only the first match.
     */
    public void eraseBuddyMenu(XComponent menu) {
        if (!Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) return;

        for (int i = 0; i < buddyMenus.size(); i++) {
            if (buddyMenus.get(i).menu != menu) continue;
            buddyMenus.remove(i);
            break;
        }
    }


    /**
     * Shows a restore prompt for each flag that is set; choosing Restore sends the "revisions"
     * action to the toolbar.
     */
    private void showNotifications() {
        if (notifyPortfolios) {
            XDialog.ask(this, "Settings corrupted",
                    "It looks like your portfolios are corrupted\n" +
                            "Please restore your previous configuration or contact support at support@marketdesk.example",
                    true, new Object[] {"Restore", "Close"}, new Object[] {"revisions", null}, toolbar);
        }
        if (notifySettings) {
            XDialog.ask(this, "Settings corrupted",
                    "It looks like your settings are corrupted\n" +
                            "Please restore your previous configuration or contact support at support@marketdesk.example",
                    true, new Object[] {"Restore", "Close"}, new Object[] {"revisions", null}, toolbar);
        }
    }

    /**
     * Calls the auto logout listener when lastActionTime exceeds the interval, then forwards the
     * position to the active view. The listener is called on every update for as long as that
     * condition holds.
     */
    void updateMouse(int posX, int posY, long lastActionTime) {

        if (autoLogoutListener != null && autoLogoutInterval > 0 && lastActionTime > autoLogoutInterval) {
            autoLogoutListener.timeout();
        }
        if (control != null && control.active != null) control.active.updateMouse(posX, posY, lastActionTime);
    }

    /**
     * hotKey.type is read differently for each action: a module type, a view index, a window
     * state, a refresh scope (0 for everything, 1 for the active frame), or the argument for the
     * toolbar's save.
     */
    public void applyHotKey(HotKey hotKey) {
        switch (hotKey.action) {
            case HOT_ACTION_MODULE_CREATE:
                addModule(hotKey.type, null, null);
                break;
            case HOT_ACTION_VIEW_ACTIVATE: {
                View view = control.get(hotKey.type);
                if (view != null) view.show();
                break;
            }
            case HOT_ACTION_STOCK_SEARCH:
                // Opens the symbol lookup page with no symbol and empty portfolio and view
                // arguments.
                launch(LAUNCH_TICKER_MORE, null, "", "");
                break;
            case HOT_ACTION_WINDOW_STATE:
                if (OneApplication.getInstance() != null) {
                    OneApplication.getInstance().setState(hotKey.type);
                }
                break;
            case HOT_ACTION_REFRESH:
                if (hotKey.type == 0) {
                    refresh();
                } else if (hotKey.type == 1 && control != null) {
                    ViewFrame frame = control.active.getActive();
                    if (frame != null) frame.module.refresh();
                }
                break;
            case HOT_ACTION_SAVE:
                if (toolbar != null) toolbar.save(hotKey.type);
                break;
            case HOT_ACTION_HELP:
                showBrowser(OneToolbar.HELP_URL, false);
        }
    }

    /**
     * Walks the list from its end, treating the last element as the newest, and stops at the first
     * story that was already seen or is older than NEW_STORY_TIME. One chime plays if any story in
     * that run has type 1. With a market time of 1000000, stories stamped at 940000 or later
     * qualify.
     */
    @Override public void newsUpdate(XArray<NewsStory> allNews, XArray<XString> archive, int change) {
        news = allNews;

        // Only sound level 1 chimes. This return also leaves lastStoryId unchanged, so stories
        // that arrive at other levels can still chime later if they are within the window.
        if (scheme.sound != 1) return;
        long time = Connection.getInstance().serverTime().marketTime();
        for (int i = allNews.size() - 1; i >= 0; i--) {
            NewsStory story = allNews.get(i);
            if (story.id > lastStoryId && story.timestamp >= time - NEW_STORY_TIME) {
                if (story.type == 1) {
                    XSound.play("sounds/ding.wav", true);
                    break;
                }
            } else {
                break;
            }
        }
        // An empty list resets the marker to 0.
        lastStoryId = allNews.isEmpty() ? 0 : allNews.get(allNews.size() - 1).id;
    }

    /**
     * A removal reuses newsUpdate with change 0 to refresh the stored list and the marker.
     */
    @Override public void newsRemove(XArray<NewsStory> allNews, XArray<XString> archive, NewsStory item) {
        newsUpdate(allNews, archive, 0);
    }

    /**
     * Only rooms opened by others open or focus a frame. An existing type 11 frame is cast to
     * ChatModule and given the room; otherwise a new frame is created with the room.
     */
    @Override public void chatCreated(ChatRoom room, boolean priv, boolean incoming) {
        if (!incoming) return;

        ViewFrame frame = control.active.find(11);
        if (frame == null) {
            frame = addModule(11, room, null);
        } else {
            ((ChatModule) frame.module).createChat(room, true);
        }
        if (frame != null) frame.setFocused(true);
    }
    @Override public void chatChanged(ChatRoom room, XString title) {

    }

    @Override public void messageReceived(ChatRoom room, ChatMessage message, boolean privateRoom) {

    }

    @Override public void memberUpdate(ChatRoom room, XHash<XString, ChatMember> members) {

    }

    @Override public void userUpdate(ChatMember item) {

    }

    /**
     * Each menu is rebuilt from a freshly sorted copy of the buddies.
     */
    @Override public void buddyUpdate(XHash<XString, ChatMember> buddies, boolean changed) {
        for (int i = 0; i < buddyMenus.size(); i++) {
            updateBuddyMenu(buddyMenus.get(i), sortBuddies(buddies));
        }
    }

    /**
     * The first character of data selects the kind. M adds a module to the active view, T goes to
     * control.parseShare, and P goes to the portfolio store. Each is refused with a dialog at 40
     * modules in the active view, 20 views, or the store's portfolio limit respectively.
     */
    @Override public void shareReceived(XString source, XString data) {
        String error = (((data.get(0) == 'M') && (control.active.size() >= 40)) ?
                "You have too many modules on view.\nPlease close some modules and try again" :
                (((data.get(0) == 'T') && (control.size() >= 20)) ?
                        "You have too many views.\nPlease remove some views and try again" :
                        (((data.get(0) == 'P') && (PortfolioStore.getInstance().size() >= PortfolioStore.getInstance().portfolioLimit)) ?
                                "You have too many portfolios.\nPlease remove some portfolios and try again" :
                                null)));

        if (error != null) {
            XDialog.show(this, Properties.getPublisher().append(" - Can't receive share"), error, true);
            return;
        }

        // The JSON after the first ':' has " from " and the sender appended to its name, or else
        // to its module_name; for example "Tech" becomes "Tech from " followed by the source.
        XJsonObject info = new XJsonObject(XStringParser.after(data, ':'));
        if (info.contains("name")) {
            info.set("name", info.getString("name", "").append(" from ", source));
        } else if (info.contains("module_name")) {
            info.set("module_name", info.getString("module_name", "").append(" from ", source));
        }

        switch (data.get(0)) {
            case 'M':
                addModule(0, info, null, true);
                break;
            case 'T':
                control.parseShare(info);
                break;
            case 'P':
                PortfolioStore.getInstance().addShare(info);
                break;
        }
    }

    /**
     * Bubble sort by ascending status, then by lower-case name. Passes stop early once a pass
     * makes no swap, and at most size passes run; for example statuses 2, 1 are swapped into 1, 2.
     */
    private XArray<XPair<XString, ChatMember>> sortBuddies(XHash<XString, ChatMember> allBuddies) {
        XArray<XPair<XString, ChatMember>> buddies = allBuddies.buildArray();
        if (buddies.size() < 2) return buddies;

        for (int i = 0; i < buddies.size(); i++) {
            boolean ordered = true;
            for (int k = 0; k < buddies.size() - 1; k++) {
                XPair<XString, ChatMember> first = buddies.get(k);
                XPair<XString, ChatMember> second = buddies.get(k + 1);

                if (first.value.status > second.value.status || (first.value.status == second.value.status &&
                        first.value.name.lowerCase().compare(second.value.name.lowerCase()) >= 0)) {
                    ordered = false;
                    buddies.set(first, k + 1);
                    buddies.set(second, k);
                }
            }
            if (ordered) break;
        }
        // Removes status 3 entries after sorting; i-- keeps the element that shifts into slot i
        // from being skipped.
        for (int i = 0; i < buddies.size(); i++) {
            if (buddies.get(i).value.status == 3) buddies.remove(i--);
        }
        return buddies;
    }

    /**
     * Clears and refills the menu: an optional add item, a separator only when both the add item
     * and at least one buddy exist, then one item per buddy built with actionPrefix and the
     * listener.
     */
    private void updateBuddyMenu(BuddyMenu buddyMenu, XArray<XPair<XString, ChatMember>> buddies) {
        if (!Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) return;

        buddyMenu.menu.clear();

        if (buddyMenu.actionAdd != null) {
            buddyMenu.menu.add(new XMenuItem("Add Buddy or select from list below", buddyMenu.actionAdd, buddyMenu.listener));
        }
        if (!buddies.isEmpty() && buddyMenu.actionAdd != null) buddyMenu.menu.addSeparator();

        for (int i = 0; i < buddies.size(); i++) {
            buddyMenu.menu.add(new BuddyMenuItem(buddies.get(i).value, buddyMenu.actionPrefix, buddyMenu.listener));
        }
    }

    /**
     * Handles the nickname dialog started in build. An invalid nick reopens the dialog with
     * checkNick's error and the rejected text, repeating until a valid nick is given or the dialog
     * returns null. A valid nick is stored and the profile is saved on the pool.
     */
    @Override public void onAction(XString action, XComponent item, XEvent event) {
        if (!Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) return;

        if (action.isEqual("nick")) {
            XString nick = (XString) event.parameter;
            if (nick == null) return;

            Profile profile = ProfileStore.getInstance().profile;

            XString error = profile.checkNick(nick, true);
            if (error != null) {
                XDialog.askString(this, "Chat Nickname", new XString("%s. Please enter valid nickname", error),
                        nick, "nick", this);
                return;
            }
            profile.nick.value = nick;
            Helper.submitToPool(profile::save);
        }
    }

    /**
     * Runs every 5 s and speaks at most one story per tick: the first story in list order that has
     * type 1, is under NEW_STORY_TIME old by local time, and has not yet been spoken. It does so
     * only at sound level 3 or 5 and only while nothing is playing.
     */
    @Override public void onTimer(XString name, long tm, boolean paused) {
        if (paused || news == null || newsPlayer.isPlaying() || (scheme.sound != 3
                && scheme.sound != 5)) return;

        long marketTime = XDate.timestamp();
        for (int i = 0; i < news.size(); i++) {
            NewsStory story = news.get(i);
            if (story.timestamp > marketTime - NEW_STORY_TIME) {
                if (story.type == 1 && !story.isSpoken) {
                    // The story is marked before speaking so the next tick moves on to another
                    // story.
                    story.isSpoken = true;
                    newsPlayer.speak(story.getSpeech(), true);
                    break;
                }
            }
        }
    }



    // DEFAULTS SYSTEM:

    private static final double VERSION = 1.1;

    /**
     * Accepts either the JSON form {"defaults":[{"module_type":..,"settings":{..}}]} or a line
     * form with one type|settings per line. JSON entries with type 0 or no settings are skipped,
     * and a parse error is logged while the entries already read are kept.
     */
    private void loadDefaults() {
        XString s = SettingsLoader.loadSettings("DefaultSettings");

        try {
            if (XJsonObject.isJson(s)) {
                XJsonArray items = new XJsonObject(s).getArray("defaults");
                for (int i = 0; i < items.size(); i++) {
                    XJsonObject item = items.get(i);
                    int type = item.getInteger("module_type", 0);
                    XJsonObject info = item.get("settings");
                    if (type != 0 && info != null) DEFAULTS.set(type, info);
                }
            } else {
                XStringParser parser = new XStringParser(s);
                while (!parser.isEmpty()) {
                    int type = parser.nextInteger('|');
                    DEFAULTS.set(type, Module.getJsonSettings(parser.next('\n')));
                }
            }
        } catch (Exception e) {
            XLogger.exception(e, "load defaults");
        }
    }

    /**
     * Writes only custom entries. resetDefaults marks property-derived defaults with is_custom
     * false so they are not saved, and loaded entries without the flag count as custom.
     */
    private XJsonObject buildDefaults() {
        XJsonArray items = new XJsonArray();
        for (ModuleInfo info : INFOS) {
            XJsonObject entry = DEFAULTS.get(info.type);
            if (entry == null || !entry.getBoolean("is_custom", true)) continue;

            XJsonObject object = new XJsonObject();
            object.set("module_type", info.type);
            object.set("settings", entry);
            items.add(object);
        }
        XJsonObject result = new XJsonObject();
        result.set("version", VERSION);
        result.set("defaults", items);
        return result;
    }

    /**
     * Looks up tag + "_DEFAULT_SETTINGS" for each module, accepting JSON or encoded settings.
     * Profile defaults change only when chat is allowed, and both stores fall back to their
     * current defaults when their property is absent.
     */
    void resetDefaults() {
        for (ModuleInfo info : INFOS) {
            XString data = Properties.get(info.tag.append("_DEFAULT_SETTINGS"), null);
            if (data == null) continue;

            XJsonObject entry = XJsonObject.isJson(data) ? new XJsonObject(data) : Module.getJsonSettings(SettingsLoader.decodeSettings(data));
            entry.set("is_custom", false);
            DEFAULTS.set(info.type, entry);
        }
        if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) {
            ProfileStore.getInstance().defaults = SettingsLoader.decodeSettings(Properties.get("PROFILE_DEFAULT_SETTINGS", ProfileStore.getInstance().defaults));
        }
        PortfolioStore.getInstance().defaults = SettingsLoader.decodeSettings(Properties.get("PORTFOLIO_DEFAULT_SETTINGS", PortfolioStore.getInstance().defaults));
    }

    /**
     * Clears the views and rebuilds them from the ONE_DEFAULT_SETTINGS property; portfolios are
     * replaced by the defaults only when asked.
     */
    public void reset(boolean allWithPortfolios) {
        control.clear();
        resetDefaults();
        scheme.parseAnySettings(SettingsLoader.decodeSettings(Properties.get("ONE_DEFAULT_SETTINGS", null)));
        control.build();
        updateScheme();

        if (allWithPortfolios) {
            PortfolioStore.getInstance().clear();
            PortfolioStore.getInstance().loadDefaults();
        }
        showNotifications();
    }

    /**
     * Selects the revision before reloading so the loads read it. -1 restores settings and
     * portfolios, 1 settings only, and 2 portfolios only; other values only change the revision
     * and show notifications.
     */
    public void restore(int type, int revision) {
        SettingsLoader.setRevision(type, revision);

        if (type == -1) {
            control.clear();
            scheme.parseAnySettings(SettingsLoader.loadSettings("Settings"));
            control.build();
            updateScheme();

            PortfolioStore.getInstance().clear();
            PortfolioStore.getInstance().loadPortfolios();
        } else if (type == 1) {
            control.clear();
            scheme.parseAnySettings(SettingsLoader.loadSettings("Settings"));
            control.build();
            updateScheme();
        } else if (type == 2) {
            PortfolioStore.getInstance().clear();
            PortfolioStore.getInstance().loadPortfolios();
        }
        showNotifications();
    }

    /**
     * Logs and shows the user, server, connection status, version, publisher, build and system
     * information.
     */
    void showSystem() {
        XString s = new XString().append(
                "User: ", Properties.getUsername(), '\n',
                "Server: ", Connection.getInstance().server, '\n',
                "Connection: ", Connection.getInstance().getStatus(), '\n',
                "Version: ", 4.57, '\n',
                "Publisher: ", Properties.getPublisher(), '\n',
                "Build: ", Properties.getBuild(), '\n',
                XSystem.getInfo());

        XLogger.log("System:\n----------------\n%s\n----------------", s);
        XDialog.show(this, "System", s, false);
    }

    /**
     * Collects the colors of this module and of every frame in every view, then logs and shows
     * them.
     */
    void showColors() {
        XString s = new XString().append("Module ", scheme.type, ' ', scheme.name, ":\n", scheme.buildColors());

        for (int i = 0; i < control.size(); i++) {
            for (int k = 0; k < control.get(i).frames.size(); k++) {
                ViewFrame frame = control.get(i).frames.get(k);
                s = s.append("\n\nModule ", frame.module.getScheme().type, ' ', frame.module.getScheme().name, ":\n", frame.module.getScheme().buildColors());
            }
        }
        XLogger.log("Colors:\n----------------\n%s\n----------------", s);
        XDialog.show(this, "Colors", s, false);
    }

    /**
     * Dumps the portfolios, the profile (empty when chat is off), the settings, the saved
     * defaults, each view's settings and each module's current default to the log and a dialog.
     */
    void showSettings() {
        XString s =
        new XString().append(
                "Portfolios:\n", PortfolioStore.getInstance().build(), "\n\n",
                "Profile:\n", Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true) ? ProfileStore.getInstance().profile.build() : "", "\n\n",
                "Settings:\n", scheme.buildSettings(false), "\n\n",
                "Defaults:\n", buildDefaults());

        for (int i = 0; i < control.size(); i++) {
            View view = control.get(i);
            s = s.append("\n\nView ", view.id, ' ', view.name, ":\n", view.buildSettings(false)
            );
        }

        for (ModuleInfo info : INFOS) {
            s = s.append("\n\n Defaults ", info.type, ' ', info.unit, ":\n", DEFAULTS.get(info.type)
            );
        }

        XLogger.log("Settings:\n----------------\n%s\n----------------", s);
        XDialog.show(this, "Settings", s, false);
    }
}
