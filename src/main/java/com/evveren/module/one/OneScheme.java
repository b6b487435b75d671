/*
 * Holds the main toolbar's display scheme (colors, layout flags, sound mode, time zone, six
 * toolbar stock slots and the hot-key table) and moves it to and from stored settings in either
 * JSON or an older semicolon-delimited plain form. parseAnySettings is the entry point for
 * loading: it picks the parser, falls back to defaults, and makes sure at least one view exists
 * before validation. The build methods write back under the same keys the parse methods read, so a
 * save followed by a load keeps the values. build() has to run before parsing, because
 * parseHotKeys overwrites entries of hotKeys by index and build() is what fills that list.
 */
package com.evveren.module.one;

import com.evveren.connection.Properties;
import com.evveren.connection.StockField;
import com.evveren.manager.HotKey;
import com.evveren.module.Module;
import com.evveren.module.ModuleInfo;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XPair;
import com.fendafen.component.XKey;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XLogger;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XZone;

/**
 * Each {@link Module} has settings related to its display. This
 * class represents the settings for the {@link OneModule}.
 */
public class OneScheme extends ModuleScheme {

    /**
     * Template table of hot keys shared by all instances; build() and parseHotKeys copy each entry
     * rather than handing these objects out, so edits to a scheme's hotKeys never change the
     * defaults.
     */
    public static final HotKey[] HOT_KEYS_DEFAULT;

    /**
     * JSON key used both when reading and when writing the auto-logout interval, so the two stay
     * in step.
     */
    private static final String AUTO_LOGOUT = "auto_logout";

    /**
     * Allowed values for sound, 0 through 5; both layout parsers reset anything outside this range
     * to SOUND_HUMAN.
     */
    public static final int SOUND_NONE = 0;
    public static final int SOUND_BELL = 1;
    public static final int SOUND_HUMAN = 2;
    public static final int SOUND_ROBOT = 3;
    public static final int SOUND_MUSIC = 4;
    public static final int SOUND_HUMAN_ROBOT = 5;    

    static {
        int counter = 0;
        // The fixed entries below add 17 slots (8 single entries plus 9 view keys). The array is
        // therefore filled exactly when two of Module.INFOS are skipped by the type check that
        // follows.
        HOT_KEYS_DEFAULT = new HotKey[Module.INFOS.length + 15];
        for (final ModuleInfo pInfo: Module.INFOS) {
            // Module types 1 and 16 get no launch hot key; every other module gets one, in INFOS
            // order.
            if (pInfo.type != 1 &&
                pInfo.type != 16) {
                // Only the listed module types get a default trigger; the others get a launch
                // entry with a null trigger, which leaves them unbound until the user assigns a
                // key.
                XKey pTrigger = null;
                switch (pInfo.type) {
                    case 2:  pTrigger = new XKey(113, false, false, false); break;
                    case 3:  pTrigger = new XKey(118, false, false, false); break;
                    case 8:  pTrigger = new XKey(115, false, false, false); break;
                    case 9:  pTrigger = new XKey(120, false, false, false); break;
                    case 24: pTrigger = new XKey(117, false, false, false); break;
                    case 29: pTrigger = new XKey(119, false, false, false); break;
                    case 38: pTrigger = new XKey(121, false, false, false); break;
                }
                HOT_KEYS_DEFAULT[counter++] = new HotKey("Launch " + pInfo.name,
                    1, pInfo.type, pTrigger);
        }   }

        // The second HotKey argument is the action and the third the type. getHotKey matches on
        // this pair, so for example getHotKey(5, 1) finds "Refresh Active Module".
        HOT_KEYS_DEFAULT[counter++] = new HotKey("Help",                   7, 0, new XKey(112, false, false, false));
        HOT_KEYS_DEFAULT[counter++] = new HotKey("Ticker Search",          3, 0, new XKey(114, false, false, false));
        HOT_KEYS_DEFAULT[counter++] = new HotKey("Refresh All",            5, 0, null);
        HOT_KEYS_DEFAULT[counter++] = new HotKey("Refresh Active Module",  5, 1, new XKey(116, false, false, false));
        HOT_KEYS_DEFAULT[counter++] = new HotKey("Minimize",               4, 3, null);
        HOT_KEYS_DEFAULT[counter++] = new HotKey("Maximize",               4, 2, new XKey(122, false, false, false));
        HOT_KEYS_DEFAULT[counter++] = new HotKey("Save All",               6, 0, new XKey(123, false, false, false));
        HOT_KEYS_DEFAULT[counter++] = new HotKey("Save Portfolios",        6, 5, null);
        // Nine view hot keys: i = 0 gives "Activate View 1" with type 0 and key code 49, up to i =
        // 8 with key code 57. The third XKey flag is set on every one of them.
        for (int i = 0; i < 9; i++) {
            HOT_KEYS_DEFAULT[counter++] = new HotKey("Activate View " + (i + 1), 2, i, new XKey(49 + i, false, true, false));
    }   }

    // ======================================================================================================

    /**
     * The background color of the module.
     */
    public XColor background = new XColor("000000");

    /**
     * The color of the toolbar.
     */
    public XColor toolbarColor = new XColor("000000");

    /**
     * The text color when the mouse hovers over an icon on the toolbar.
     */
    public XColor activeTextColor = new XColor("888888");

    /**
     * The icon color when the mouse hovers over an icon on the toolbar.
     */
     public XColor activeIconColor = new XColor("888888");

    /**
     * The border color of an icon when the mouse hovers over an icon on the toolbar.
     */
    public XColor activeBorderColor = new XColor("CCCCCC");

    /**
     * The text color when the mouse is not over an icon on the toolbar.
     */
    public XColor inactiveTextColor = new XColor("FFFFFF");

    /**
     * The icon color when the mouse is not over an icon on the toolbar.
     */
    public XColor inactiveIconColor = new XColor("444444");

    /**
     * The border color of an icon when the mouse is not over an icon on the toolbar.
     */
    public XColor inactiveBorderColor = new XColor("999999");
    
    /**
     * The color of an icon when the mouse presses on an icon on the toolbar.
     */    
    public XColor pushedColor = new XColor("3366FF"); 

    /**
     * The color of an invalid symbol.
     */
    public XColor invalidColor = new XColor("FF0000");

    /**
     * The color of the time next to the date at the bottom
     * right of the application.
     */
    public XColor marketTimeColor = new XColor("6699FF");

    /**
     * The color of stock labels on the side of the toolbar.
     */
    public XColor stockLabelColor = new XColor("FFFFFF");

    /**
     * The color of stock prices on the side of the toolbar.
     */
    public XColor stockPriceColor = new XColor("FFFFFF");

    /**
     * The color of stock volume on the side of the toolbar.
     */
    public XColor stockVolumeColor = new XColor("999999");

    /**
     * The color of a stock's change when it is up.
     */
    public XColor upChangeColor = new XColor("00FF00");

    /**
     * The color of a stock's change when it is down.
     */
    public XColor downChangeColor = new XColor("FF0000");

    /**
     * The color of a stock's change when it is zero.
     */
    public XColor noChangeColor = new XColor("CCCCCC");

    /**
     * The original background color for rollback in the Settings window.
     */
    public XColor backgroundOrigin = new XColor(background.build());

    /**
     * The original toolbar color for rollback in the Settings window.
     */
    public XColor toolbarColorOrigin = new XColor(toolbarColor.build());

    // ======================================================================================================

    public XArray<XPair<XString, XString>> stocks = new XArray<XPair<XString, XString>>();

    /**
     * Live hot-key list edited by the settings window; build() fills it with copies of
     * HOT_KEYS_DEFAULT, and parseHotKeys then changes its triggers.
     */
    public XArray<HotKey> hotKeys = new XArray<HotKey>();

    // ======================================================================================================

    /**
     * True if we want to show volume next to prices, false otherwise.
     */
    public boolean showVolume = false;

    /**
     * True if we want to show the time next to the date at at the bottom right,
     * false otherwise.
     */
    public boolean showTime = true;

    public boolean localTime = false;
    
    /**
     * True if we want to be able to use a push button to toggle
     * between a module on the toolbar to a pop-up dialog window,
     * false otherwise.
     */
    public boolean externalToolkit = false;

    public boolean externalBrowser = false;

    public boolean autoHide = false;

    public boolean askSave = true;

    public boolean autoSave = false;

    public boolean ignoreSave = false;

    public boolean swapMarket = true;

    public boolean showStockInfo = true;

    public boolean symphonyLaunch = false;

    // ======================================================================================================

    public XZone zone = null;

    /**
     * Holds one of the SOUND_ constants; parseLayout and parsePlainLayout force it to 0 when
     * sounds are disabled by property.
     */
    public int sound = SOUND_HUMAN;

    public XString fontFamily = XFont.FAMILY_HELVETICA;

    public int skinId = 1;

    /**
     * Starts from the application property and is replaced by the stored "auto_logout" value when
     * the layout JSON carries one.
     */
    public int autoLogout = Properties.getInteger(Properties.AUTO_LOGOUT_INTERVAL, 0);

    public XString viewsURL = new XString("https://assets.example/phpscripts/mosaic/views/%f/ViewId", 4.57);

    // ======================================================================================================

    private OneModuleSettings window = null;

    /**
     * Owning module; setSkin, parseSettings and buildSettings reach views, frames and the toolbar
     * through it.
     */
    private OneModule module = null;

    /**
     * module must be assigned before the settings window is created, because the window is built
     * from this module and this scheme.
     */
    public OneScheme(final OneModule pModule) {
        super(null, 1, null);
        module = pModule;
        window = new OneModuleSettings(module, this);
    }

    @Override
    public
    ModuleSettings getWindow() {
        return (window);
    }
    
    /**
     * Linear search that returns the first hot key whose action and type both match, or null when
     * none does or the list is still empty.
     */
    public
    HotKey getHotKey(final int pAction, final int pType) {
        for (int i = 0; i < hotKeys.size(); i++) {
            final HotKey pHotKey = hotKeys.get(i);
            if (pHotKey.action == pAction && pHotKey.type == pType) {
                return (pHotKey);
        }   }
        return (null);
    }

    @Override
    public
    boolean setSkin(final int pSkinId) {
        // The default overload reskins this scheme and then every frame in the active view only,
        // because pType 0 matches all module types.
        return (setSkin(pSkinId, 0, false, true));
    }

    /**
     * pType 1 restricts the change to this scheme alone. pType 0 matches every frame, and any
     * other value matches only frames whose scheme type equals it. pSkinAll widens the loop from
     * the active view to all views.
     */
    public
    boolean setSkin(final int pSkinId, final int pType, final boolean pSkinAll, final boolean pSkinOne) {
        // With pType 1 the change stops after this scheme. With pSkinOne and another type, this
        // scheme is reskinned and the frame loop still runs.
        if (pType == 1 || pSkinOne) {
            super.setSkin(pSkinId);
            if (pType == 1) {
                return (true);
        }   }
        if (pSkinAll) {
            for (int iViews = 0; iViews < module.control.size(); iViews++) {
                for (int iFrames = 0; iFrames < module.control.get(iViews).frames.size(); iFrames++) {
                    if (pType == 0 || pType == module.control.get(iViews).frames.get(iFrames).module.getScheme().type) {
                        module.control.get(iViews).frames.get(iFrames).module.getScheme().setSkin(pSkinId);   
        }   }   }   }
        else {
            // Without pSkinAll, only the frames of the active view are visited, so frames in other
            // views keep their current skin.
            for (int iFrames = 0; iFrames < module.control.active.frames.size(); iFrames++) {
                if (pType == 0 || pType == module.control.active.frames.get(iFrames).module.getScheme().type) {
                    module.control.active.frames.get(iFrames).module.getScheme().setSkin(pSkinId);
        }   }   }
        return (true);
    }

    /* 
     * This method builds all colors, all hot keys and the settings tabs.
     */
    public
    void build() {

        super.build("ONE_SKIN");

        // The two rollback copies, not background and toolbarColor, are what the settings window
        // edits for these two entries.
        addColor("Background",            backgroundOrigin);
        addColor("Top Banner",            toolbarColorOrigin);
        addColor("Active Menu Text",      activeTextColor);
        addColor("Active Icon Color",     activeIconColor);
        addColor("Active Icon Border",    activeBorderColor);    
        addColor("Inactive Menu Text",    inactiveTextColor);
        addColor("Inactive Icon Color",   inactiveIconColor);     
        addColor("Inactive Icon Border",  inactiveBorderColor);
        addColor("Pushed Icon Color",     pushedColor);    
        addColor("Invalid Symbol Color",  invalidColor);
        addColor("Market Time Color",     marketTimeColor);
        addColor("Stock Label Color",     stockLabelColor);
        addColor("Stock Price Color",     stockPriceColor);
        addColor("Stock Volume Color",    stockVolumeColor);
        addColor("Up Change Color",       upChangeColor);
        addColor("Down Change Color",     downChangeColor);
        addColor("No Change Color",       noChangeColor);

        // Resetting to fresh copies on every build discards any loaded triggers, so build has to
        // come before parsing, not after it.
        hotKeys.clear();
        for (int i = 0; i < HOT_KEYS_DEFAULT.length; i++) {
            hotKeys.add(new HotKey(HOT_KEYS_DEFAULT[i]));
        }

        window.buildLayoutTab();
        window.buildStockTab();
        window.buildTipTab();
        // The profile tab is shown unless the chat property is explicitly false. The about tab
        // depends on the publisher name matching one fixed value.
        if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) {
            window.buildProfileTab();
        }
        if (Properties.getPublisher().isEqual("Money.Net")) {
            window.buildAboutTab();
        }
    }

    /**
     * Picks the parser by content: JSON text goes to parseSettings, other non-null text to the
     * plain-format parser, and null to the stored defaults for this module type.
     */
    public
    void parseAnySettings(XString pSettings) {
        try {
            if (XJsonObject.isJson(pSettings)) {
                parseSettings(new XJsonObject(pSettings));
            }
            else
            if (pSettings != null) {
                parsePlainSettings(pSettings);
            }
            else {
                parseSettings(Module.DEFAULTS.get(type));
            }
        }
        catch (Exception kException) {
            // A parse failure is logged instead of thrown, and notifySettings is raised, so
            // loading continues with whatever was parsed before the error.
            XLogger.exception(kException, "load settings");
            module.notifySettings = true;
        }
        // Runs after both success and failure: if no view was created, parsing null settings
        // installs defaults and adds one empty view, so the module always has a view to show.
        if (module.control.isEmpty()) {
            parseSettings(null);
            module.notifySettings = true;
        }
        validateSettings(1.30d);
    }

    @Override
    public
    void parseSettings(final XJsonObject pSettings) {
        // A JSON wrapper that carries plain-format text is handed to the plain parser, and the
        // JSON sections below are then skipped.
        XString pPlainSettings = Module.getPlainSettings(pSettings);
        if (pPlainSettings != null) {
            parsePlainSettings(pPlainSettings);
            return;
        }
        // Each section parser receives null when pSettings is null and then keeps its current or
        // default values, which is how parseSettings(null) resets the scheme.
        parseBody(pSettings);
        parseLayout(pSettings != null ? pSettings.get("layout") : null);
        parseColors(pSettings != null ? pSettings.get("colors") : null);
        parseStocks(pSettings != null ? pSettings.getArray("stocks") : null);
        parseHotKeys(pSettings != null ? pSettings.getArray("hot_keys") : null);
        module.toolbar.stockInfo.stockTip.setFields(StockField.parseFields(StockField.FIELDS_QUOTE_FULL, 
                pSettings != null ? pSettings.getArray("tip_fields") : null, StockField.FIELDS_TIP_SIMPLE));
        XJsonArray pViews = pSettings != null ? pSettings.getArray("views") : null;
        // Views are appended to module.control and never cleared here. An absent or empty "views"
        // array adds a single default view and shows it if the add succeeded.
        if (pViews == null || pViews.isEmpty()) {
            final View pView = module.control.add(new View(module, null));
            if (pView != null) {
                pView.show();
        }   }
        else {
            for (int i = 0; i < pViews.size(); i++) {
                module.control.add(new View(module, pViews.get(i)));
    }   }   }

    @Override
    protected
    void parseLayout(final XJsonObject pSettings) {
        super.parseLayout(pSettings);
        // Seeding from the current zone means a layout without "time_zone" keeps the zone already
        // in use.
        XString pTimeZoneId = zone != null ? zone.id : null;
        if (pSettings != null) {
            showVolume = pSettings.getBoolean("show_volume", showVolume);
            showTime = pSettings.getBoolean("show_time", showTime);
            localTime = pSettings.getBoolean("local_time", localTime);
            pTimeZoneId = pSettings.getString("time_zone", pTimeZoneId);
            autoHide = pSettings.getBoolean("auto_hide", autoHide);
            autoSave = pSettings.getBoolean("auto_save", autoSave);
            ignoreSave = pSettings.getBoolean("ignore_save", ignoreSave);
            swapMarket = pSettings.getBoolean("swap_market", swapMarket);
            externalToolkit = pSettings.getBoolean("external_toolkit", externalToolkit);
            externalBrowser = pSettings.getBoolean("external_browser", externalBrowser);
            showStockInfo = pSettings.getBoolean("show_stock_info", showStockInfo);
            symphonyLaunch = pSettings.getBoolean("symphony_launch", symphonyLaunch);
            sound = pSettings.getInteger("sound_mode", sound);
            fontFamily = pSettings.getString("font_family", fontFamily);
            skinId = pSettings.getInteger("skin_id", skinId);
            viewsURL = pSettings.getString("views_url", viewsURL);

            autoLogout = pSettings.getInteger(AUTO_LOGOUT, autoLogout);
        }
        // Runs even when pSettings is null so that zone is always set. When localTime is true, the
        // stored zone id is ignored and the default zone is used.
        updateZone(pTimeZoneId, localTime);
        if (Properties.getBoolean("SOUNDS_DISABLE", false) || Properties.getBoolean("MUTE_VOICE_ON_LOAD", false)) {
            sound = 0;
        }
        // Out-of-range modes fall back to SOUND_HUMAN; for example, a stored sound_mode of 7 or -1
        // becomes 2.
        if (sound < 0 || sound > SOUND_HUMAN_ROBOT) {
            sound = 2;
        }
    }

    @Override
    protected
    void parseColors(final XJsonObject pSettings) {
        super.parseColors(pSettings);
        // With no stored shade, the module shade copies the background rollback color.
        if (pSettings != null && pSettings.contains("module_shade")) {
            shade.parse(pSettings.getString("module_shade", null));
        }
        else {
            shade.set(backgroundOrigin);    
    }   }

    /**
     * Always leaves exactly six pairs, which buildStocks relies on: missing or null entries become
     * a null label and a null symbol, and entries past the sixth are ignored.
     */
    private
    void parseStocks(final XJsonArray pSettings) {
        stocks.clear();
        for (int i = 0; i < 6; i++) {
            final XJsonObject pSettingsStock = pSettings != null && i < pSettings.size() ? pSettings.get(i) : null;
            stocks.add(new XPair<XString, XString>(
                    pSettingsStock != null ? pSettingsStock.getString("label", null) : null,
                    pSettingsStock != null ? pSettingsStock.getString("symbol", null) : null));
    }   }

    private
    void parseHotKeys(final XJsonArray pSettings) {
        // Null settings put a fresh default copy back at each index, which assumes hotKeys already
        // holds at least as many entries as the defaults, as build() ensures.
        if (pSettings == null) {
            for (int i = 0; i < HOT_KEYS_DEFAULT.length; i++) {
                hotKeys.set(new HotKey(HOT_KEYS_DEFAULT[i]), i);
            }
            return;
        }
        // Clearing every trigger first means any hot key that no stored entry accepts ends up
        // unbound instead of keeping its default key.
        for (int i = 0; i < hotKeys.size(); i++) {
            hotKeys.get(i).trigger = null;
        }
        for (int i = 0; i < pSettings.size(); i++) {
            final XJsonObject pSettingsHotKey = pSettings.get(i);
            for (int j = 0; j < hotKeys.size(); j++) {
                final HotKey pHotKey = hotKeys.get(j);
                // Each stored entry is given to the first hot key in list order that accepts it,
                // and the search stops there.
                if (pHotKey.parseSettings(pSettingsHotKey)) {
                    if (pHotKey.trigger != null) {
                        // A trigger already held by an earlier hot key in the list is dropped. For
                        // example, if entries 2 and 5 both load the same key, entry 5 is left
                        // unbound, so earlier list positions win conflicts.
                        for (int k = 0; k < j; k++) {
                            final HotKey pHotKey2 = hotKeys.get(k);
                            if (pHotKey2.trigger != null && pHotKey2.trigger.isEqual(pHotKey.trigger)) {
                                pHotKey.trigger = null;
                                break;
            }   }   }   break;
    }   }   }   }

    /**
     * Plain format is a run of ';'-separated sections in a fixed order: header, colors, layout,
     * stocks, an extra section only when version is at least 1.20, then one section per view.
     */
    @Override
    public
    void parsePlainSettings(final XString pSettings) {
        final XStringParser pParser = new XStringParser(pSettings);
        parsePlainHeader(pParser.next(';'));
        parsePlainColors(pParser.next(';'));
        // The plain format has no shade section, so the shade is taken from the background color
        // parsed just before.
        shade.set(backgroundOrigin);
        parsePlainLayout(pParser.next(';'));
        parsePlainStocks(pParser.next(';'));
        // version is compared only after the header section has been parsed; this section is read
        // and discarded.
        if (version >= 1.20) {
            pParser.next(';');
        }
        // Every remaining section becomes one view, converted to JSON settings first, so trailing
        // sections are never treated as layout.
        while (!pParser.isEmpty()) {
            module.control.add(new View(module, View.getJsonSettings(pParser.next(';'))));
    }   }
    
    private 
    void parsePlainLayout(XString pSettings) {
        final XStringParser pParser = new XStringParser(pSettings);
        // Boolean fields are positional. The first three, and one after showTime, are read only to
        // move past them, so the order of the reads must not change.
        pParser.nextBoolean();
        pParser.nextBoolean();
        pParser.nextBoolean();
        showVolume = pParser.nextBoolean();
        autoHide = pParser.nextBoolean();
        autoSave = pParser.nextBoolean();
        ignoreSave = pParser.nextBoolean();
        swapMarket = pParser.nextBoolean();
        boolean mute = pParser.nextBoolean();
        boolean bell = pParser.nextBoolean();
        showTime = pParser.nextBoolean();
        pParser.nextBoolean();
        localTime = pParser.nextBoolean();
        // Skips two '|'-delimited fields before the sound value.
        pParser.find('|');
        pParser.find('|');
        // Before 1.10 the sound mode was stored as two flags: mute gives SOUND_NONE, otherwise
        // bell gives SOUND_BELL, otherwise SOUND_HUMAN.
        if (version < 1.10) {
            sound = mute ? 0 : bell ? 1 : 2;
        }
        else {
            sound = pParser.nextInteger('|');
        }
        // The plain format stores no zone id, so the zone is either the local default or whatever
        // XZone.getZone returns for null.
        updateZone(null, localTime);
        if (Properties.getBoolean("SOUNDS_DISABLE", false) || Properties.getBoolean("MUTE_VOICE_ON_LOAD", false)) {
            sound = 0;
        }
        if (sound < 0 || sound > 5) {
            sound = 2;
        }
    }

    /**
     * Reads six label/symbol pairs in that order, all separated by '|'.
     */
    private
    void parsePlainStocks(final XString pSettings) {
        stocks.clear();
        final XStringParser pParser = new XStringParser(pSettings);
        for (int i = 0; i < 6; i++) {
            stocks.add(new XPair<XString, XString>(pParser.next('|'), pParser.next('|')));
    }   }

    @Override
    public
    XJsonObject buildSettings(final boolean pInclude) {
        // Views are serialized with false, while the scheme body uses the caller's pInclude flag.
        XJsonArray pSettingsViews = new XJsonArray();
        for (int i = 0; i < module.control.size(); i++) {
            pSettingsViews.add(module.control.get(i).buildSettings(false));
        }
        // Keys written here match those read by parseSettings, so a stored result loads back into
        // the same sections.
        XJsonObject pSettings = buildBody(pInclude);
        pSettings.set("colors", buildColors());
        pSettings.set("layout", buildLayout());
        pSettings.set("stocks", buildStocks());
        pSettings.set("hot_keys", buildHotKeys());
        pSettings.set("tip_fields", StockField.buildFields(module.toolbar.stockInfo.stockTip.getFields()));
        pSettings.set("views", pSettingsViews);
        return (pSettings);
    }

    @Override
    protected
    XJsonObject buildLayout() {
        XJsonObject pSettings = super.buildLayout();
        pSettings.set("show_volume",   showVolume);
        pSettings.set("show_time",     showTime);
        pSettings.set("local_time",    localTime);
        pSettings.set("auto_hide",     autoHide);
        pSettings.set("auto_save",     autoSave);
        pSettings.set("ignore_save",   ignoreSave);
        pSettings.set("swap_market",   swapMarket);
        pSettings.set("external_toolkit", externalToolkit);
        pSettings.set("external_browser", externalBrowser);
        pSettings.set("show_stock_info", showStockInfo);
        pSettings.set("symphony_launch", symphonyLaunch);
        pSettings.set("sound_mode",    sound);
        pSettings.set("font_family",   fontFamily);
        pSettings.set("skin_id",       skinId);
        pSettings.set("views_url",     viewsURL);
        pSettings.set(AUTO_LOGOUT,     autoLogout);
        // Screen size is written for reference only; parseLayout does not read it back.
        pSettings.set("screen_width",  XScreen.getWidth());
        pSettings.set("screen_height", XScreen.getHeight());
        // A local-time setting stores no zone id. On reload localTime again selects the default
        // zone, and the seeded fallback in parseLayout covers the missing key.
        if (!localTime && zone != null) {
            pSettings.set("time_zone", zone.id);
        }
        return (pSettings);
    }

    @Override
    public 
    XJsonObject buildColors() {
        XJsonObject pSettings = super.buildColors();
        pSettings.set("module_shade", shade.build());
        return (pSettings);
    }

    /**
     * Reads indexes 0 to 5 directly, so it depends on the six entries that parseStocks or
     * parsePlainStocks always create.
     */
    private
    XJsonArray buildStocks() {
        final XJsonArray pJSON = new XJsonArray();
        for (int i = 0; i < 6; i++) {
            final XPair<XString, XString> pPair = stocks.get(i);
            final XJsonObject pSettingsStock = new XJsonObject();
            // Null labels and symbols are written as empty strings, so after a reload they come
            // back as empty text, not null.
            pSettingsStock.set("label",  pPair.key != null ? pPair.key : "");
            pSettingsStock.set("symbol", pPair.value != null ? pPair.value : "");
            pJSON.add(pSettingsStock);
        }
        return (pJSON);
    }

    private
    XJsonArray buildHotKeys() {
        final XJsonArray pJSON = new XJsonArray();
        for (int i = 0; i < hotKeys.size(); i++) {
            final XJsonObject pSettingsHotKey = hotKeys.get(i).buildSettings();
            // Hot keys whose buildSettings returns null are left out of the array. On reload they
            // keep no trigger, because parseHotKeys clears triggers before matching.
            if (pSettingsHotKey != null) {
                pJSON.add(pSettingsHotKey);
        }   }
        return (pJSON);
    }

    /**
     * pZoneLocal takes priority over pZoneId; an id is looked up only when local time is off.
     */
    protected
    void updateZone(final XString pZoneId, final boolean pZoneLocal) {
        zone = pZoneLocal ? XZone.ZONE_DEFAULT : XZone.getZone(pZoneId);
    }
}
