/*
 * Builds the application's top toolbar and routes every menu, text-box and button command it owns
 * through one action handler. The constructor creates the menus, the ticker box, the stock header,
 * the market clock and the status strip, then registers timer hooks for the save reminder and for
 * stream restarts. Each menu item carries an action string such as "save:1" or "add:29". onAction
 * matches that string exactly or by prefix and dispatches to the module, the scheme, the view
 * control or the portfolio store. updateScheme copies the shared scheme's values back into the
 * check boxes, radio groups, players and height, so it relies on the build methods having created
 * those controls first.
 */
package com.evveren.module.one;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.Connection;
import com.evveren.connection.ConnectionListener;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.Properties;
import com.evveren.connection.ReplayConnector;
import com.evveren.connection.TcpConnector;
import com.evveren.manager.AlertManager;
import com.evveren.manager.HotKeyManager;
import com.evveren.manager.MemberManager;
import com.evveren.manager.MemberSearcher;
import com.evveren.manager.PortfolioManager;
import com.evveren.manager.PortfolioStockManager;
import com.evveren.manager.QuoteGridManager;
import com.evveren.manager.SettingsManager;
import com.evveren.manager.StockBox;
import com.evveren.module.Module;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XSet;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuBar;
import com.fendafen.component.XMenuCheckBox;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuLabel;
import com.fendafen.component.XMenuRadioBox;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XSound;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XSystem;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

import javax.swing.JMenu;

/**
 * Provides menu control and browser controls at top of application.
 */
public class OneToolbar extends XPage implements ConnectionListener, XTimerListener, XActionListener {

    /**
     * URL for accessing Symphony webclient. Optional system property "SYMPHONY_URL"
     */
    public static final XString SYMPHONY_URL = Properties.get("SYMPHONY_URL", "https://my.symphony.com");

    /**
     * URL for contacting support. Optional system property "ASK_URL"
     */
    public static final XString HELP_URL = Properties.get("ASK_URL", "https://www.acmefinance.example/contact");

    /**
     * The autosave and save-reminder period is 5 * 60 * 1000 = 300000 ms. It is registered as the
     * "save" timer hook in the constructor and re-registered by save().
     */
    private static final int SAVE_INTERVAL = 5 * 60 * 1000; // millis
    private static final String NEWS_ALERTS = "newsAlerts";
    private static final boolean VIEW_PREVIEW = true;
    private static final String PROXY = "proxy";
    private static final String REPLAY = "replay";

    /**
     * Each row pairs a menu label with the action the ticker box sends for it. "stock:N" rows open
     * module N for the typed symbol. "tearsheet" and "symbolLink" have their own branches in
     * onAction.
     */
    private static final Object[][] STOCK_BOX_ITEMS = new Object[][] {
            {"Tearsheet", "tearsheet"},
            {"Analyst Estimates", "stock:27"},
            {"Institutional Holdings", "stock:30"},
            {"Add to Quote Grid", "stock:2"},
            {"News", "stock:5"},
            {"Chart", "stock:3"},
            {"Option Chain", "stock:7"},
            {"View CDS", "stock:43"},
            {"Update Linked Modules", "symbolLink"}
    };

    /**
     * The auto-logout value is stored as a multiple of this span. Radio index i stands for i * 30,
     * so AUTO_LOGOUT_INTERVALS and autoLogoutRadio must both keep five entries for updateScheme's
     * index math to stay in range.
     */
    private static final int AUTO_LOGOUT_SPAN = 30;
    private static final String[] AUTO_LOGOUT_INTERVALS = new String[] {"Never", "30m", "1hr", "1.5hr", "2hr"};

    private XMenuBar mainMenu = new XMenuBar();
    private SaveMenu saveMenu = null;
    private XMenu sendMenu = null;
    private XMenu templateMenu = null;
    private XMenu viewMenu = new XMenu("Views");
    private XMenu researchMenu = new XMenu("Research");
    private XMenu clipsterMenu = new XMenu("TV Clipster");
    private XMenuCheckBox soundMenu = null;
    private XMenuCheckBox autohideMenu = null;
    private XMenuCheckBox toolkitMenu = null;
    private XMenuCheckBox browserMenu = null;
    private XMenuCheckBox symphonyMenu = null;
    private XMenuItem futureMenu = null;
    StockHeader stockInfo = null;
    MarketTime marketTime = null;

    private StockBox stockBox = null;
    private MenuTextBox research = null;
    private MenuTextBox clipster = null;
    private XSpacer connect = null;
    private SoundChooser soundBox = null;
    /**
     * These three radios share saveRadio[0]'s group. Index 0 means ignore, 1 means remind and 2
     * means autosave, and updateScheme depends on that order when it re-checks them.
     */
    private XMenuRadioBox saveRadio[] = new XMenuRadioBox[] {null, null, null};
    private XMenuRadioBox fontRadio[] = new XMenuRadioBox[] {null, null};
    private XMenuCheckBox portfolioCheck = null;
    private XMenuRadioBox autoLogoutRadio[] = new XMenuRadioBox[] {null, null, null, null, null};
    /**
     * Filled in skin order by buildControlMenu, so the radio for skin i sits at index i - 1.
     */
    private XArray<XMenuRadioBox> skinRadio = new XArray<XMenuRadioBox>();

    /**
     * The stream players are created stopped. updateScheme starts or stops them from scheme.sound,
     * and onTimer restarts the selected one on the reconnect schedule.
     */
    private XSound humanPlayer = new XSound(Properties.get("HUMAN_STREAM_URL", "http://voice.acmefinance.example:8000/stream"), false);
    private XSound musicPlayer = new XSound(Properties.get("MUSIC_STREAM_URL", "http://voice.acmefinance.example:8000/classical"), false);

    /**
     * When this set is non-null, the "sound" hook fires every minute and restarts the stream only
     * on the listed minutes. When it is null, a fixed interval is used instead.
     */
    private XSet<Integer> minutes = null;
    private OneModule module = null;
    private OneScheme scheme = null;
    private XTimer timer = null;

    public OneToolbar(OneModule module, OneScheme scheme, XTimer timer) {
        this.module = module;
        this.scheme = scheme;
        this.timer = timer;

        // Top toolbar
        setSize(-2, -1);

        // The Speed Desk and Excel entries are top-level menus given an action of their own, so
        // clicking the title dispatches through onAction like any item.
        XMenu speedDeskMenu = new XMenu("Speed Desk");
        speedDeskMenu.setAction("add:24");
        speedDeskMenu.addActionListener(this);

        XMenu excelMenu = new XMenu("Excel");
        excelMenu.setAction("link:https://www.acmefinance.example/excel");
        excelMenu.addActionListener(this);

        saveMenu = new SaveMenu(scheme);
        ToolMenu toolMenu = new ToolMenu(scheme);
        mainMenu.add(saveMenu);
        mainMenu.add(toolMenu);
        mainMenu.add(viewMenu);
        XMenu modulesMenu = new XMenu("Modules");
        mainMenu.add(modulesMenu);
        XMenu toolkitSubMenu = new XMenu("Toolkit");
        mainMenu.add(toolkitSubMenu);
        mainMenu.add(speedDeskMenu);
        mainMenu.add(researchMenu);
        mainMenu.add(clipsterMenu);
        mainMenu.add(excelMenu);
        // The bold font is applied after every top-level menu has been added, because the loop
        // walks the bar's current children.
        for (int i = 0; i < mainMenu.size(); i++)
            mainMenu.get(i).setFont(XFont.bold(14));

        stockBox = new StockBox("", STOCK_BOX_ITEMS, "tearsheet", this);
        research = new MenuTextBox("Enter a ticker (e.g. AAPL)", "research", this);
        clipster = new MenuTextBox("Enter Keyword or Company Name", "clipster", this);
        stockInfo = new StockHeader(module, scheme);
        marketTime = new MarketTime(module, scheme, timer);
        connect = new XSpacer(-2, 2);
        soundBox = new SoundChooser(scheme, "sound", this);

        XPanel menuPane = new XPanel(true, 4, 0, 1, 2);
        menuPane.add(new XSpacer(2, 2));
        menuPane.add(stockBox);
        menuPane.add(new XSpacer(8, 2));
        menuPane.add(mainMenu);
        menuPane.add(HeaderButton.create(2, scheme, "link:" + HELP_URL, this));
        menuPane.add(soundBox);
        menuPane.add(HeaderButton.create(3, scheme, NEWS_ALERTS, this));
        // The trial notice appears only for a positive day count. For 1 it reads "1 Day Left"; for
        // 3 the "s" is added and it reads "3 Days Left". Clicking it opens the subscription page
        // through the "browse:" branch.
        int trialDayCount = Properties.getInteger("TRIAL_DAY_COUNT", 0);
        if (trialDayCount > 0) {
            XLabel count = new XLabel(new XString("%d Day%s Left - Activate Now", trialDayCount, trialDayCount > 1 ? "s" : ""));
            count.setForeground(XColor.COLOR_ORANGE);
            count.setFont(XLabel.FONT_DEFAULT.derive(0, 1));
            count.setAction("browse:" + Properties.get("TRIAL_SUBSCRIPTION_URL", "http://acmefinance.example"));
            count.addActionListener(this);
            menuPane.add(count);
        }

        // Each build method fills the container it is given and sets the fields that updateScheme
        // later reads, such as saveRadio, portfolioCheck, fontRadio and the settings check boxes.
        // The build methods must run before any call to updateScheme.
        buildSaveMenu(saveMenu);
        buildControlMenu(toolMenu);
        buildViewMenu(viewMenu);
        buildModuleMenu(modulesMenu);
        modulesMenu.addSeparator();
        buildDesktopMenu(modulesMenu);
        buildToolkitMenu(toolkitSubMenu);
        buildResearchMenu(researchMenu);
        buildClipsterMenu(clipsterMenu);

        setLeft(menuPane);
        setCenter(stockInfo);
        setRight(marketTime);
        setFooter(connect);

        // The save hook is registered whatever the save mode. onTimer decides on each tick whether
        // to save, ask or do nothing.
        this.timer.addListener("save", this, SAVE_INTERVAL);

        // SOUND_RECONNECT_MINUTES is a ';'-separated list of minute numbers. For example, "0;30"
        // fills the set with {0, 30}, and the stream is restarted at the top and bottom of each
        // hour.
        XString reconnect = Properties.get("SOUND_RECONNECT_MINUTES", null);
        if (reconnect != null && !reconnect.trim().isEmpty()) {
            minutes = new XSet<Integer>();
            XStringParser parser = new XStringParser(reconnect);
            while (!parser.isEmpty())
                minutes.put(parser.nextInteger(';'));
            // An empty parse leaves no "sound" hook at all, and the fixed-interval fallback is not
            // used in that case.
            if (!minutes.isEmpty())
                this.timer.addListener("sound", this, 60000L);
        } else {
            // The fallback interval is read in seconds and converted to milliseconds. The default
            // of 900 s gives a 900000 ms hook, and zero or a negative value disables restarts.
            long interval = Properties.getInteger("SOUND_RECONNECT_INTERVAL", 15 * 60);
            if (interval > 0)
                this.timer.addListener("sound", this, interval * 1000L);
        }
    }

    /**
     * Pushes the current scheme into the toolbar. It sets colors, syncs every check box and radio
     * with the stored settings, refreshes the connection strip, starts or stops the audio streams
     * to match scheme.sound, and recomputes the toolbar height.
     */
    public void updateScheme() {
        setStyle(0, scheme.toolbarColor);
        for (int i = 0; i < mainMenu.size(); i++)
            mainMenu.get(i).setForeground(scheme.inactiveTextColor);

        // Autosave takes precedence. Otherwise ignoreSave picks between the remind radio and the
        // ignore radio, mirroring the initial states set in buildSaveMenu.
        if (scheme.autoSave)
            saveRadio[2].setChecked(true);
        else if (!scheme.ignoreSave)
            saveRadio[1].setChecked(true);
        else
            saveRadio[0].setChecked(true);
        portfolioCheck.setChecked(PortfolioStore.getInstance().autosave);
        // Helvetica maps to index 0; any other family checks the second radio.
        fontRadio[scheme.fontFamily.isEqual(XFont.FAMILY_HELVETICA) ? 0 : 1].setChecked(true);
        // Walks the configured skins from 1 until a name is missing, and checks only the radio
        // whose number equals scheme.skinId.
        for (int i = 1; Properties.getName("ONE_SKIN", i) != null; i++)
            skinRadio.get(i - 1).setChecked(scheme.skinId == i);

        Connection connection = Connection.getInstance();
        stockInfo.update();
        // Replays the current status through the listener method so the status strip's color
        // matches the live connection.
        onConnectionStatus(connection, connection.getStatus(), false);
        soundMenu.setEnabled(!Properties.getBoolean("SOUNDS_DISABLE", false));
        soundMenu.setChecked(!module.isMute());
        autohideMenu.setChecked(scheme.autoHide);
        toolkitMenu.setChecked(!scheme.externalToolkit);
        browserMenu.setChecked(!scheme.externalBrowser);
        symphonyMenu.setChecked(scheme.symphonyLaunch);

        // The label changes only for an authorized account. Otherwise it keeps the "Unavailable"
        // text it was built with.
        if (connection.isAuthorizedCQGData())
            futureMenu.setText((connection.isCQGDataServerRunning() ? "Turn Off" : "Turn On") + " Real-Time Futures Data For Excel");

        // The radio exists only when the property allows changing the interval, so the lookup is
        // guarded by the same flag used when the radios are built. For example, a stored 90 gives
        // index 90 / 30 = 3, the "1.5hr" entry.
        if (Properties.getBoolean(Properties.AUTO_LOGOUT_MODIFY, true))
            autoLogoutRadio[scheme.autoLogout / AUTO_LOGOUT_SPAN].setChecked(true);
        // The interval is passed to the module even when the menu is hidden, so a stored value
        // still takes effect.
        module.setAutoLogoutInterval(scheme.autoLogout);

        redraw();
        soundBox.updateScheme();

        // Sound modes 2 and 5 keep the voice stream playing and mode 4 keeps the music stream
        // playing. Any other mode stops both. The isPlaying checks avoid restarting a stream that
        // is already running on every scheme refresh.
        if (scheme.sound == 2 || scheme.sound == 5) {
            if (!humanPlayer.isPlaying())
                humanPlayer.play(true, true);

        } else {
            humanPlayer.stop();
        }

        if (scheme.sound == 4) {
            if (!musicPlayer.isPlaying())
                musicPlayer.play(true, true);
        } else {
            musicPlayer.stop();
        }

        // The module's news player is left alone only in modes 3 and 5; every other mode stops it.
        if (scheme.sound != 3 && scheme.sound != 5)
            module.newsPlayer.stop();

        // The height scales with the module font size and has a floor of 36. A size of 12 gives 12
        // * 3 + 20 = 56, while a size of 5 gives 35, which is raised to 36.
        int height = scheme.moduleFontSize * 3 + 12 + 8;
        if (height < 36)
            height = 36;
        // Takes the child at index 2 and, when it is a non-empty panel, gives its first component
        // the same height as the toolbar.
        XPanel panel = (XPanel) get(2);

        if (panel != null && !panel.isEmpty())
            panel.get(0).setSize(-1, height);

        setSize(-2, height);
    }

    /**
     * Rebuilds the Views menu from scratch so the view list and the enabled states of the up, down
     * and add entries follow the current views. The template and share submenus are created once
     * and then reused.
     */
    void updateViewMenu() {
        viewMenu.clear();
        buildViewMenu(viewMenu);
    }

    private void buildSaveMenu(XContainer pane) {
        // The first radio is passed a null group and creates the group; the other two join it
        // through getGroup, so exactly one save mode shows as checked.
        saveRadio[0] = new XMenuRadioBox("I will save manually. Do not remind me", !scheme.autoSave && scheme.ignoreSave, null, "save:3", this);
        saveRadio[1] = new XMenuRadioBox("I will save manually. However, please remind me", !scheme.autoSave && !scheme.ignoreSave,
                saveRadio[0].getGroup(), "save:2", this);
        saveRadio[2] = new XMenuRadioBox("Autosave every 5 minutes", scheme.autoSave, saveRadio[0].getGroup(), "save:1", this);
        portfolioCheck = new XMenuCheckBox("Autosave Portfolios", PortfolioStore.getInstance().autosave, "save:6", this);
        pane.add(new XMenuItem("Save Now", "save:0", this));
        pane.addSeparator();
        pane.add(saveRadio[0]);
        pane.add(saveRadio[1]);
        pane.add(saveRadio[2]);
        pane.addSeparator();
        pane.add(new XMenuItem("Save Portfolios Now", "save:5", this));
        pane.add(portfolioCheck);
        pane.addSeparator();
        pane.add(new XMenuItem("Reset all Settings - Portfolios are Not Affected", "reset", this));
        pane.add(new XMenuItem("Reset all Settings and Delete Portfolios", "resetAll", this));
        // Logout appears only when the application type is not 1, while Configure Proxies in
        // buildControlMenu appears only when it is 1.
        if (XSystem.getApplicationType() != 1) {
            pane.addSeparator();
            pane.add(new XMenuItem("Logout", "logout", this));
        }
    }

    private void buildViewMenu(XContainer pane) {
        // Templates are read once, numbered from 1 and stopping at the first missing name, with an
        // upper limit of 1023 entries. Template i sends "template:i".
        if (templateMenu == null) {
            templateMenu = new XMenu("Templates");
            for (int i = 1; i < 1024; i++) {
                XString name = Properties.getName("ONE_TAB_TEMPLATE", i);
                if (name == null)
                    break;
                templateMenu.add(new XMenuItem(name, new XString("template:%d", i), this));
            }
        }

        // Before doing anything,
        // Test if we are first or last view
        boolean firstView = false;
        boolean lastView = false;

        pane.add(new XMenuLabel("My Views"));

        // Finds the active view's position. First and last are used to disable the move up and
        // move down entries. For example, with three views and the active one at index 2, only
        // Move Up stays enabled.
        for (int i = 0; i < module.control.size(); i++) {
            if (module.control.get(i) == module.control.active) {
                firstView = i == 0;
                lastView = i == module.control.size() - 1;
            }
        }

        pane.add(new ViewMenuItem(module, scheme, this, pane));
        XMenuItem viewAdd = new XMenuItem("Add a New View", "viewAdd", this);
        XMenuItem viewUp = new XMenuItem("Move Current View Up", "viewMove:-1", this);
        XMenuItem viewDown = new XMenuItem("Move Current View Down", "viewMove:1", this);
        // New views, whether blank or from a template, are offered only while fewer than 20 views
        // exist.
        viewAdd.setEnabled(module.control.size() < 20);
        templateMenu.setEnabled(module.control.size() < 20);
        viewUp.setEnabled(!firstView);
        viewDown.setEnabled(!lastView);

        pane.addSeparator();
        pane.add(new XMenuLabel("View Controls"));

        pane.add(viewAdd);
        if (!templateMenu.isEmpty())
            pane.add(templateMenu);

        // The share submenu is built lazily and only when chat is allowed. Its buddy entries send
        // "send:..." actions, which onAction confirms before sharing.
        if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) {
            if (sendMenu == null) {
                sendMenu = new XMenu("Share Current View" + (VIEW_PREVIEW ? " with Buddies" : ""));
                module.addBuddyMenu(sendMenu, "addBuddy", "send", this);
            }

            pane.add(sendMenu);
        }

        pane.add(new XMenuItem("Rename Current View", "viewRename", this));
        pane.add(viewUp);
        pane.add(viewDown);
        pane.add(new XMenuItem("Set Current View as Default", "viewDefault", this));
        pane.add(new XMenuItem("Delete Current View Permanently", "viewClose", this));
    }

    void buildModuleMenu(XContainer pane) {
        pane.add(new XMenuLabel("Add"));
        pane.add(buildModuleMenuItem(2));
        pane.add(buildModuleMenuItem(6));
        pane.add(buildModuleMenuItem(31));
        pane.add(buildModuleMenuItem(8));
        pane.addSeparator();
        pane.add(buildModuleMenuItem(27));
        pane.add(buildModuleMenuItem(39));
        pane.add(buildModuleMenuItem(30));
        pane.add(buildModuleMenuItem(9));
        pane.add(buildModuleMenuItem(22));
        pane.add(buildModuleMenuItem(29));
        pane.add(buildModuleMenuItem(34));
        pane.addSeparator();
        pane.add(buildModuleMenuItem(3));
        pane.add(buildModuleMenuItem(17));
        pane.addSeparator();
        pane.add(buildModuleMenuItem(5));
        pane.add(buildModuleMenuItem(24));
        pane.addSeparator();
        pane.add(buildModuleMenuItem(7));
        pane.add(buildModuleMenuItem(15));
        pane.add(buildModuleMenuItem(32));
        pane.add(buildModuleMenuItem(40));
        pane.add(buildModuleMenuItem(20));
        pane.add(buildModuleMenuItem(43));
        pane.addSeparator();
        pane.add(buildModuleMenuItem(33));
        pane.add(buildModuleMenuItem(12));
        pane.add(buildModuleMenuItem(35));
        pane.add(buildModuleMenuItem(4));
        pane.addSeparator();
        pane.add(buildModuleMenuItem(13));
        // With chat disallowed, the Chat submenu still exists but holds only the final link entry.
        XMenu chatPane = new XMenu("Chat");
        if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) {
            chatPane.add(buildModuleMenuItem(11));
            chatPane.add(new XMenuItem("Slack", "link:" + "https://slack.com/signin", this));
        }
        chatPane.add(new XMenuItem("Symphony", "link:" + SYMPHONY_URL, this));

        pane.add(chatPane);

        pane.addSeparator();
        pane.add(buildModuleMenuItem(38));
        pane.addSeparator();

        // Each row of TRADE_URLS supplies a label at [0] and a URL at [1], which is opened through
        // the "link:" branch.
        XMenu tradePane = new XMenu("Trade execution");
        for (int i = 0; i < Properties.TRADE_URLS.length; i++)
            tradePane.add(new XMenuItem(Properties.TRADE_URLS[i][0], "link:" + Properties.TRADE_URLS[i][1], this));
        pane.add(tradePane);
    }

    private void buildToolkitMenu(XContainer pane) {
        // Toolkit entries are numbered from 1 until a name is missing. An entry with no URL
        // becomes a non-clickable heading; any other entry launches its resolved URL through the
        // "toolkit:" branch.
        for (int i = 1; Properties.getName("TOOLKIT_ITEM", i) != null; i++) {
            XString name = Properties.getName("TOOLKIT_ITEM", i);
            XString url = Properties.getValue("TOOLKIT_ITEM", i);
            if (url == null || url.isEmpty())
                pane.add(new XMenuLabel(name));
            else
                pane.add(new LaunchMenuItem(name, new XString("toolkit:%s", Properties.getURL(url, null, null, null)), this));
        }
    }

    private void buildDesktopMenu(XContainer pane) {
        pane.add(new XMenuLabel("Modify Position of all Open Modules in current view"));
        pane.add(new XMenuItem("Tile all modules", "tile", this));
        pane.add(new XMenuItem("Stagger/Cascade all modules", "cascade", this));
        pane.add(new XMenuItem("Restore position of all modules", "restore", this));
        pane.add(new XMenuItem("Minimize all modules", "state:3", this));
        pane.add(new XMenuItem("Popout all modules", "detach", this));
    }

    private void buildResearchMenu(XContainer pane) {
        pane.add(new XMenuLabel("Search Research Reports"));
        // On macOS a plain item opens a text dialog ("researchAsk") instead of embedding the text
        // box in the menu. The same switch is used for the clipster menu.
        pane.add(XSystem.isMac ? new XMenuItem("Research Reports", "researchAsk", this) : research);

        pane.add(new XMenuLabel("Research Table"));
        pane.add(new XMenuItem("See table of all Research", "launch:7", this));
    }

    private void buildClipsterMenu(XContainer pane) {
        pane.add(new XMenuLabel("Add TV Clipster Alert"));
        pane.add(XSystem.isMac ? new XMenuItem("Search by Keyword or Company Name", "clipsterAsk", this) : clipster);

        pane.add(new XMenuLabel("TV Clipster Alerts"));
        pane.add(new XMenuItem("Manage Alerts", "launch:8", this));

        pane.add(new XMenuItem("Hedge Fund Intelligence", "browse:https://www.acmefinance.example/absolute-return", this));
    }

    private void buildControlMenu(XContainer pane) {
        // Skin radios are created unchecked and share the skinRadio list as their group;
        // updateScheme later checks the active one.
        XMenu skinMenu = new XMenu("Set Color Skin for All Modules");
        for (int i = 1; Properties.getName("ONE_SKIN", i) != null; i++)
            skinMenu.add(new XMenuRadioBox(Properties.getName("ONE_SKIN", i), false, skinRadio, "skin:" + i, this));

        // The font radio group follows the same pattern as the save radios. The action carries the
        // family name, which the "fontFamily:" branch applies.
        fontRadio[0] = new XMenuRadioBox("Helvetica", scheme.fontFamily.isEqual(XFont.FAMILY_HELVETICA), null, "fontFamily:" + XFont.FAMILY_HELVETICA, this);
        fontRadio[1] = new XMenuRadioBox("Arial", scheme.fontFamily.isEqual(XFont.FAMILY_ARIAL), fontRadio[0].getGroup(), "fontFamily:" + XFont.FAMILY_ARIAL, this);
        XMenu fontMenu = new XMenu("Configure Font Family");
        fontMenu.add(fontRadio[0]);
        fontMenu.add(fontRadio[1]);

        XMenu look = new XMenu("Configure Look & Feel");
        look.add(skinMenu);
        look.add(new XMenuItem("Configure Colors", "layout", this));
        look.add(new XMenuItem("Configure Top Banner", "banner", this));
        look.add(fontMenu);

        XMenu importMenu = new XMenu("Import Holdings from a File");
        importMenu.add(new XMenuItem("Import Holdings via TXT File", "importCSV", this));
        importMenu.add(new XMenuItem("Give me an example of the TXT import format", "sampleCSV", this));

        pane.add(new XMenuLabel("Manage"));
        pane.add(new XMenuItem("My Alerts/Holdings", "alerts", this));
        pane.add(new XMenuItem("My News Alerts", NEWS_ALERTS, this));
        pane.add(new XMenuItem("My Portfolios", "portfolios", this));
        pane.add(new XMenuItem("My Quote Grids", "grids", this));
        if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) {
            pane.add(new XMenuItem("My Buddies", "buddies", this));
            pane.add(new XMenuItem("My Buddy/Chat Profile", "profile", this));
        }
        pane.add(new XMenuItem("My Hot Keys", "hotKeys", this));
        pane.add(new XMenuItem("My Settings Revisions", "revisions", this));

        // The Settings menu
        soundMenu = new XMenuCheckBox("Sounds On", !module.isMute(), "mute", this);
        autohideMenu = new XMenuCheckBox("Autohide Controls", scheme.autoHide, "autohide", this);
        // The toolkit and browser boxes show the inverse of the stored external flags, and
        // onAction stores the inverse back.
        toolkitMenu = new XMenuCheckBox("Open Toolkit in App", !scheme.externalToolkit, "externalToolkit", this);
        browserMenu = new XMenuCheckBox("Use in App Browser", !scheme.externalBrowser, "externalBrowser", this);
        symphonyMenu = new XMenuCheckBox("Launch Symphony at Startup", scheme.symphonyLaunch, "symphony", this);
        futureMenu = new XMenuItem("Real-Time Futures Data For Excel Unavailable", "switchFuturesServer", this);
        pane.add(new XMenuLabel("Settings"));
        pane.add(soundMenu);
        pane.add(autohideMenu);

        if (Properties.getBoolean(Properties.AUTO_LOGOUT_MODIFY, true)) {
            XMenu autoLogoutMenu = new XMenu("Auto-Logout Interval");
            // Builds five radios whose actions carry i * 30. The one matching scheme.autoLogout
            // starts checked, and every radio after the first joins radio 0's group.
            for (int i = 0, n = autoLogoutRadio.length; i < n; i++) {
                autoLogoutRadio[i] = new XMenuRadioBox (AUTO_LOGOUT_INTERVALS[i],
                        scheme.autoLogout == i * AUTO_LOGOUT_SPAN, i == 0 ? null : autoLogoutRadio[0].getGroup(),
                        "autologout:" + (i * AUTO_LOGOUT_SPAN), this);
                autoLogoutMenu.add(autoLogoutRadio[i]);
            }
            pane.add(autoLogoutMenu);
        }

        if (XSystem.getApplicationType() == 1)
            pane.add(new XMenuItem("Configure Proxies", PROXY, this));

        pane.add(toolkitMenu);
        pane.add(browserMenu);
        pane.add(symphonyMenu);
        pane.add(look);
        pane.add(futureMenu);

        // The Import/Export menu
        pane.add(new XMenuLabel("Import My Holdings"));
        pane.add(importMenu);
        pane.add(new XMenuItem("Import Holdings from Screamer", "importScreamer", this));
        pane.add(new XMenuItem("Ask Acme Finance to help you import", "link:" + HELP_URL, this));
        pane.add(new XMenuLabel("Export Data"));
        pane.add(new XMenuItem("Export Live Streaming & Historical data to Excel", "link:" + "https://www.acmefinance.example/excel", this));

        // The Help menu
        pane.add(new XMenuLabel("How to Use Acme Finance"));
        pane.add(new XMenuItem("Ticker Symbology Guide", "link:" +
                Properties.get("SYMBOLOGY_GUIDE_URL", "https://www.acmefinance.example/v7/pdf/AcmeFinance-Symbology-Guide.pdf"), this));
        pane.add(new XMenuItem("Reference Guide (how to Use Acme Finance)", "link:" + Properties.get("REFERENCE_GUIDE_URL", "https://www.acmefinance.example/pdf/reference_guide.pdf"), this));
        pane.add(new XMenuItem("F.A.Q.", "link:" + Properties.get("FAQ_URL", "https://www.acmefinance.example/faq"), this));

        // The Account menu
        pane.add(new XMenuLabel("My Account"));
        pane.add(new XMenuItem("Manage my Acme Finance Account", "link:https://www.acmefinance.example/account", this));
        pane.add(new XMenuItem("Refer a Friend", "link:https://secure.acmefinance.example/refer", this));

        // About menu
        pane.add(new XMenuLabel("About Acme Finance"));
        pane.add(new XMenuItem("About Acme Finance", "about", this));
        pane.add(new XMenuItem(XSystem.getApplicationType() == 1 ? "Download" : "Update", "link:" + "http://www.acmefinance.example/download", this));

        // Developer
        if (Properties.getBoolean("DEVELOPER_FLAG", false)) {
            pane.add(new XMenuLabel("Developer Tools"));
            pane.add(new XMenuCheckBox("Replay Mode", false, REPLAY, this));
            pane.add(new XMenuItem("Reset Defaults", "defaultsReset", this));
            pane.add(new XMenuItem("Show System", "showSystem", this));
            pane.add(new XMenuItem("Show Colors", "showColors", this));
            pane.add(new XMenuItem("Show Settings", "showSettings", this));
        }
    }

    /**
     * The int parameter shadows the module field inside this method. It builds a hot-key menu item
     * labeled with the module's name, sending "add:N", with the key read from scheme.getHotKey(1,
     * N).
     */
    private XMenuItem buildModuleMenuItem(int module) {
        return new HotKeyMenuItem(Module.getModuleName(module), "add:" + module, this,
                scheme.getHotKey(1, module));
    }

    /**
     * Applies a save command from the Save menu, the reminder dialog or autosave. IDs 1 to 4
     * change the save mode flags, 0 and 5 run a save in the background, and 6 toggles portfolio
     * autosave. For IDs below 5 the "save" timer hook is then re-registered unless saving is
     * ignored.
     */
    public void save(int buttonID) {
        switch (buttonID) {
            case 0:// Save now
                // Runs on the pool so the menu is not blocked. The menu body shows a light tint
                // while saving, turns green or red by the save's result, holds that color for one
                // second, then resets to null.
                Helper.submitToPool(() -> {
                    saveMenu.setBodyColor(new XColor(.78, .78, .98));
                    saveMenu.setBodyColor(module.saveSettings() ? XColor.COLOR_GREEN : XColor.COLOR_RED);
                    XTimer.sleep(1000);
                    saveMenu.setBodyColor(null);
                });
                break;
            case 1:// Set autosave
                scheme.askSave = false;
                scheme.autoSave = true;
                scheme.ignoreSave = false;
                break;
            case 2:// Turn ask on
                scheme.askSave = true;
                scheme.autoSave = false;
                scheme.ignoreSave = false;
                break;
            case 3:// Ignore save
                scheme.askSave = false;
                scheme.autoSave = false;
                scheme.ignoreSave = true;
                break;
            case 4:// Ask dismissed
                scheme.askSave = false;
                break;
            case 5:// save portfolios
                Helper.submitToPool(() -> {
                    saveMenu.setBodyColor(new XColor(.78, .78, .98));
                    saveMenu.setBodyColor(PortfolioStore.getInstance().savePortfolios() ? XColor.COLOR_GREEN : XColor.COLOR_RED);
                    XTimer.sleep(1000);
                    saveMenu.setBodyColor(null);
                });
                break;
            case 6:// toggle portfolio autosave
                // Takes the new state from the check box itself, since the click has already
                // toggled it, then asks the store to refresh its portfolios.
                PortfolioStore.getInstance().autosave = portfolioCheck.getChecked();
                PortfolioStore.getInstance().updatePortfolios(true);
                break;
        }

        // Removing before adding keeps a single hook registered. With ignoreSave set the hook
        // stays removed, so no reminders or autosaves fire until the mode changes.
        if (buttonID < 5) {
            // Update intervals
            timer.removeListener("save", this, SAVE_INTERVAL);
            if (!scheme.ignoreSave)
                timer.addListener("save", this, SAVE_INTERVAL);
        }
    }

    @Override
    public void onConnectionStatus(Connection connection, int status, boolean forced) {
        // Status 2 paints the footer strip in the up color, status 1 in a light color, and any
        // other status in the down color.
        connect.setBackground(status == 2 ? scheme.upChangeColor : status == 1 ? XColor.COLOR_LIGHT : scheme.downChangeColor);
        redraw();
    }

    /**
     * Handles the two timer hooks registered in the constructor. "save" autosaves or asks about
     * saving. "sound" restarts the selected audio stream on its schedule.
     */
    @Override
    public void onTimer(XString id, long interval, boolean forced) {
        if (id.isEqual("save")) {// Asks about save
            // Forced ticks and ticks while disconnected are skipped, so nothing is saved or asked
            // offline.
            if (forced || !Connection.getInstance().isConnected())
                return;

            // Autosave reuses the Save Now path by dispatching "save:0" through onAction.
            if (scheme.autoSave) {// auto save every 5 minutes
                onAction(new XString("save:0"), this, null);
            } else {
                // Remove the current hook while we process the save
                timer.removeListener("save", this, interval);
                if (!scheme.ignoreSave && scheme.askSave) {
                    Helper.submitToPool(() -> XDialog.ask(module, "Save " + Properties.getPublisher() + " Changes",
                            "Would you like to save " + Properties.getPublisher() + " changes?", false,
                            new Object[] {"Yes", "No", "Autosave every 5 mins" },
                            new Object[] {"save:0", "save:4", "save:1" }, OneToolbar.this));
                }
            }
        } else if (id.isEqual("sound")) {// reconnect message
            // In minute-list mode, the restart happens only when the server's market minute is in
            // the set. For example, with {0, 30}, a tick at minute 15 returns early.
            if (this.minutes != null && !this.minutes.contains(Connection.getInstance().serverTime().marketDate().getMinute()))
                return;

            XSound player = getSound();
            if (player != null) {
                player.stop();
                player.play(true, true);
            }
        }
    }

    /**
     * Maps sound modes 2 and 5 to the voice stream and mode 4 to the music stream; every other
     * mode gives null.
     */
    private XSound getSound() {
        return scheme.sound == 2 || scheme.sound == 5 ? humanPlayer : scheme.sound == 4 ? musicPlayer : null;
    }

    /**
     * Dispatches every action string sent by the toolbar's components and dialogs. Exact matches
     * are tested before prefix matches, and that order matters: "reset:1" and "importScreamer:1"
     * must be caught by their isEqual branches before the "reset:" prefix or any later branch can
     * claim them.
     */
    @Override
    public void onAction(XString action, XComponent source, XEvent e) {
        if (action.isEqual("settings")) {
            module.getScheme().getWindow().show();
        } else if (action.isEqual("cascade")) {
            module.control.active.cascade();
        } else if (action.isEqual("tile")) {
            module.control.active.tile();
        } else if (action.isEqual("min")) {
            module.control.active.setState(3);
        } else if (action.isEqual("detach")) {
            module.control.active.setDetached(true);
        } else if (action.isEqual("restore")) {
            module.control.active.restore();
        } else if (action.isEqual("clear")) {
            module.control.active.clear();
        } else if (action.isEqual("layout")) {
            module.getScheme().getWindow().show(0);
        } else if (action.isEqual("banner")) {
            module.getScheme().getWindow().show(1);
        } else if (action.isEqual("profile")) {
            module.getScheme().getWindow().show(3);
        } else if (action.isEqual("about")) {
            module.getScheme().getWindow().show(4);
        } else if (action.isEqual("defaultsReset")) {
            module.resetDefaults();
        } else if (action.isEqual("showSystem")) {
            module.showSystem();
        } else if (action.isEqual("showColors")) {
            module.showColors();
        } else if (action.isEqual("showSettings")) {
            module.showSettings();
        } else if (action.isEqual("autohide")) {
            // These boxes arrive already toggled, so the new value is read from the source
            // component.
            scheme.autoHide = source.getChecked();
        } else if (action.isEqual("externalToolkit")) {
            scheme.externalToolkit = !source.getChecked();
        } else if (action.isEqual("externalBrowser")) {
            scheme.externalBrowser = !source.getChecked();
        } else if (action.isEqual("symphony")) {
            scheme.symphonyLaunch = symphonyMenu.getChecked();
        } else if (action.isEqual("logout")) {
            // The stream is stopped before logging out so no audio keeps playing afterwards.
            XSound player = getSound();
            if (player != null)
                player.stop();
            OneApplication.getInstance().logout();
        } else if (action.isEqual("addBuddy")) {
            new MemberSearcher(module).setVisible(true, module.control.active, 0, 0, 2, 1);
        } else if (action.isEqual("viewAdd")) {
            // add can return null, so the new view is shown only when one was actually created.
            View view = module.control.add(new View(module, null));
            if (view != null)
                view.show();
        } else if (action.isEqual("viewRename")) {
            // On the first call there is no parameter, so a text dialog opens and sends its answer
            // back under the same action. On that second call a blank name is ignored, and a real
            // name renames the active view and rebuilds the Views menu so the new label appears.
            if (e.parameter != null) {
                XString name = ((XString) e.parameter).trim();
                if (!name.isEmpty()) {
                    module.control.active.name = name;
                    updateViewMenu();
                }
            } else {
                XDialog.askString(module, "Rename View", "Enter new name for view", module.control.active.name, "viewRename", this);
            }
        } else if (action.isEqual("viewDefault")) {
            module.control.setDefault(module.control.active);
        } else if (action.isEqual("viewClose")) {
            // The confirmation's listener erases the active view directly instead of routing back
            // through onAction.
            XDialog.askBoolean(module, "Delete View", "This view will be deleted permanently. No portfolios will be deleted.\n\n" +
                    "Are you sure?", "viewClose:1", (reply, source2, e2) -> module.control.erase(module.control.active));
        } else if (action.isEqual("alerts")) {
            new PortfolioStockManager(module, null, false).setVisible(true, module.control.active, 0, 0, 2, 1);
        } else if (action.isEqual(NEWS_ALERTS)) {
            new AlertManager(module, null, -1).setVisible(true, module.control.active, 0, 0, 2, 1);
        } else if (action.isEqual("portfolios")) {
            new PortfolioManager(module).setVisible(true, module.control.active, 0, 0, 2, 1);
        } else if (action.isEqual("grids")) {
            new QuoteGridManager(module).setVisible(true, module.control.active, 0, 0, 2, 1);
        } else if (action.isEqual("buddies")) {
            new MemberManager(module).setVisible(true, module.control.active, 0, 0, 2, 1);
        } else if (action.isEqual("revisions")) {
            new SettingsManager(module).setVisible(true, module.control.active, 0, 0, 2, 1);
        } else if (action.isEqual("hotKeys")) {
            new HotKeyManager(module, scheme.hotKeys, OneScheme.HOT_KEYS_DEFAULT).setVisible(true, module.control.active, 0, 0, 2, 1);
        } else if (action.isEqual("tearsheet")) {
            // The ticker box is cleared before use, so the text is read first. An empty symbol
            // opens nothing; otherwise module 29 opens for that symbol.
            XString symbol = stockBox.getText();
            stockBox.setText("");
            if (!symbol.isEmpty())
                module.addModule(29, symbol, null);
        } else if (action.isEqual("symbolLink")) {
            XString symbol = stockBox.getText();
            stockBox.setText("");
            if (!symbol.isEmpty())
                module.setSymbol(symbol, true);
        } else if (action.isEqual("research")) {
            XString symbol = research.getSymbol();
            research.setText("");
            stockBox.setFocused(true);
            ((JMenu) researchMenu.getNativeContainer()).getPopupMenu().setVisible(false);
            if (!symbol.isEmpty())
                module.launch(6, symbol);
        } else if (action.isEqual("researchAsk")) {
            // The dialog path follows the same two-call pattern as viewRename: with no parameter
            // it opens a dialog, and with a trimmed non-empty answer it launches the report
            // search.
            if (e.parameter != null) {
                XString symbol = ((XString) e.parameter).trim();
                if (!symbol.isEmpty())
                    module.launch(6, symbol);
            } else {
                XDialog.askString(module, "Research Reports", "Enter a ticker (e.g. AAPL)", null, "researchAsk", this);
            }
        } else if (action.isEqual("clipster")) {
            XString symbol = clipster.getSymbol();
            clipster.setText("");
            stockBox.setFocused(true);
            ((JMenu) clipsterMenu.getNativeContainer()).getPopupMenu().setVisible(false);
            if (!symbol.isEmpty())
                module.launch(9, symbol);
        } else if (action.isEqual("clipsterAsk")) {
            if (e.parameter != null) {
                XString symbol = ((XString) e.parameter).trim();
                if (!symbol.isEmpty())
                    module.launch(9, symbol);
            } else {
                XDialog.askString(module, "Clipster TV", "Enter Keyword or Company Name", null, "clipsterAsk", this);
            }
        } else if (action.isEqual("speedDesk")) {
            module.launch(10, null);
        } else if (action.isEqual("importScreamer")) {
            XDialog.askBoolean(module, Properties.getPublisher() + " Screamer Data Import", "Do you wish to import Portfolios from Screamer?", "importScreamer:1",
                    "importScreamer:2", this);
        } else if (action.isEqual("importScreamer:1")) {
            PortfolioStore.getInstance().loadFromScreamer();
        } else if (action.isEqual("importScreamer:2")) {
            // When the import is declined, defaults are loaded only if the store has not already
            // loaded portfolios.
            if (!PortfolioStore.getInstance().isLoaded)
                PortfolioStore.getInstance().loadDefaults();
        } else if (action.isEqual("importCSV")) {
            // The first call opens a file chooser. The chosen file comes back as e.parameter, is
            // imported, and the portfolio is added only when the import returns one.
            if (e != null && e.parameter != null) {
                Portfolio portfolio = Portfolio.importFromCSV(e.parameter, null);
                if (portfolio != null)
                    PortfolioStore.getInstance().add(portfolio);
            } else
                XDialog.askFile(module, null, false, "importCSV", this);
        } else if (action.isEqual("sampleCSV")) {
            if (e != null && e.parameter != null)
                PortfolioStore.getInstance().saveSampleCSV((XString) e.parameter);
            else
                XDialog.askFile(module, "Portfolio.csv", true, "sampleCSV", this);
        } else if (action.isEqual("reset")) {
            // Reset is a two-step confirmation: "reset" asks, then "reset:1" asks again, and only
            // its answer "reset:false" reaches module.reset through the "reset:" branch.
            // "resetAll" follows the same chain and ends with "reset:true".
            XDialog.askBoolean(module, "Reset all Settings", "This will reset all your colors and layouts\n" +
                    "to the Acme Finance default colors and layout\n" +
                    "as if you are a new user.\n\nNo portfolio data will be deleted.\n\n" + "Are you sure?", "reset:1", this);
        } else if (action.isEqual("reset:1")) {
            XDialog.askBoolean(module, "Reset all Settings", "This will reset all your colors and layouts\n" +
                    "to the Acme Finance default colors and layout\n" +
                    "as if you are a new user.\n\nYour portfolios will not be affected.\n\n" + "Are you sure?", "reset:false", this);
        } else if (action.isEqual("resetAll")) {
            XDialog.askBoolean(module, "Erase all Content and Settings", "This will reset everything (all your settings, colors, layouts)\n" +
                    "and delete your portfolios from Acme Finance.\n\n" +
                    "You will be reset to the Acme Finance default colors, layout and sample portfolios\n" +
                    "as if you are a new user.\n\nYour portfolios will be deleted from Acme Finance\n\n" +
                    "Are you sure?", "resetAll:1", this);
        } else if (action.isEqual("resetAll:1")) {
            XDialog.askBoolean(module, "Erase all Content and Settings", "This will reset everything (all your settings, colors, layouts)\n" +
                    "and delete your portfolios from Acme Finance.\n\n" +
                    "You will be reset to the Acme Finance default colors, layout and sample portfolios\n" +
                    "as if you are a new user.\n\nYour portfolios will be removed from Acme Finance. This cannot be undone.\n\n" +
                    "Are you sure?", "reset:true", this);
        } else if (action.isEqual("mute")) {
            // The check box stores mode 2 when checked and 0 when unchecked. Any other mode
            // selected earlier is replaced.
            scheme.sound = source.getChecked() ? 2 : 0;
            redraw();
        } else if (action.isEqual("switchFuturesServer")) {
            Connection connection = Connection.getInstance();
            // Toggles the futures data server according to the connection's own state, then
            // refreshes the scheme so the menu label flips between "Turn On" and "Turn Off".
            if (connection.toTurnOnCQGDataServer())
                connection.stopCQGDataServer();
            else
                connection.startCQGDataServer();
            updateScheme();
        } else if (action.starts("viewMove:")) {
            // The number after the colon is the move offset: -1 for Move Up and 1 for Move Down,
            // as built in buildViewMenu.
            module.control.move(module.control.active, XStringParser.afterInteger(action, ':'));
        } else if (action.starts("template:")) {

            // A template value that is JSON is parsed directly. Otherwise a settings string is
            // formed from the template's name, a fixed flag field and its index, and converted by
            // View.getJsonSettings. The new view is shown only if add returns one.
            int templateIndex = XStringParser.afterInteger(action, ':');
            XString template = Properties.getValue("ONE_TAB_TEMPLATE", templateIndex);
            View view = module.control.add(new View(
                    module, XJsonObject.isJson(template) ? new XJsonObject(template) :
                                    View.getJsonSettings(new XString("%s|FFFFTFFF|%d", Properties.getName("ONE_TAB_TEMPLATE", templateIndex), templateIndex))));
            if (view != null)
                view.show();
        } else if (action.starts("sound:")) {
            scheme.sound = XStringParser.afterInteger(action, ':');
            updateScheme();
        } else if (action.starts("save:")) {
            // A missing number defaults to 0, so a bare "save:" means Save Now.
            save(XStringParser.afterInteger(action, ':', 0));
        } else if (action.starts("stock:")) {
            XString symbol = stockBox.getText();
            stockBox.setText("");
            if (!symbol.isEmpty()) {
                int id = XStringParser.afterInteger(action, ':');
                // ID 2 reuses a frame already in the active view, preferring module 2, then module
                // 6, and adds module 2 only if neither exists. It waits up to 10 × 500 ms = 5 s
                // for loading to finish, then sets the symbol and focuses the frame.
                if (id == 2) {
                    // Try last active grid or add one
                    ViewFrame frame = module.control.active.find(2);
                    if (frame == null)
                        frame = module.control.active.find(6);

                    if (frame == null)
                        frame = module.addModule(2, null, null);

                    if (frame != null) {
                        for (int i = 0; i < 10 && frame.module.isLoading(); i++)
                            XTimer.sleep(500);// wait for any preloading to end
                        frame.module.setSymbol(symbol);
                        frame.module.getParent().setFocused(true);
                    }
                } else {
                    module.addModule(id, symbol, null);
                }
            }
        } else if (action.starts("add:")) {
            module.addModule(XStringParser.afterInteger(action, ':'), null, null);
        } else if (action.starts("launch:")) {
            module.launch(XStringParser.afterInteger(action, ':'), null);
        } else if (action.starts("toolkit:")) {
            // Toolkit links pass an extra true that plain links do not. "link:" and "browse:"
            // differ only in the second argument given to showBrowser.
            module.showBrowser(XStringParser.after(action, ':'), false, true);
        } else if (action.starts("view:")) {
            // The number after the colon is a view index within module.control.
            module.control.get(XStringParser.afterInteger(action, ':')).show();
        } else if (action.starts("reset:")) {
            module.reset(XStringParser.afterBoolean(action, ':'));
        } else if (action.starts("link:")) {
            module.showBrowser(XStringParser.after(action, ':'), false);
        } else if (action.starts("browse:")) {
            module.showBrowser(XStringParser.after(action, ':'), true);
        } else if (action.starts("skin:")) {
            // The skin number is stored in the scheme and then applied, so updateScheme can later
            // re-check the matching radio.
            scheme.skinId = XStringParser.afterInteger(action, ':');
            scheme.setSkin(XStringParser.afterInteger(action, ':'), 0, true, true);
        } else if (action.starts("fontFamily:")) {
            // The family is saved in the scheme, set as the global font family, and every
            // component under the module refreshes its fonts.
            scheme.fontFamily = XStringParser.after(action, ':');
            XFont.setFamily(scheme.fontFamily);
            XComponent.updateFonts(module);
        } else if (action.starts("calendar:")) {
            module.addModule(34, XStringParser.after(action, ':'), null);
        } else if (action.starts("send:")) {
            // The confirm reply is the original action plus ":1". For "send:X" the reply is
            // "send:X:1"; the suffix is cut to get "send:X", and the text after the colon is
            // passed to share together with the active view's share data.
            String EXT = ":1";
            XDialog.askBoolean(module, "Send View to Buddy", "This view and all its content including portfolios will be shared.\n\n" + "Are you sure?",
                    action + EXT, (reply, source2, e2) -> {
                        if (reply.ends(EXT)) {
                            ChatHandler.getInstance().share(XStringParser.after(reply.cut(0, reply.size() - EXT.length()), ':'), module.control.active.buildShare());
                        }
                    });
        } else if (action.starts("status:")) {
            ChatHandler.getInstance().setStatus(XStringParser.afterInteger(action, ':'));
        } else if (action.starts("state:")) {
            module.control.active.setState(XStringParser.afterInteger(action, ':'));
        } else if (action.isEqual(PROXY)) {
            new ProxyDialog(module).setVisible(true, module.control.active, 0, 0, 2, 1);
        } else if (action.starts("autologout:")) {
            // Stores the chosen interval, which is one of 0, 30, 60, 90 or 120, and calls
            // updateScheme, which checks the matching radio and passes the value to the module.
            scheme.autoLogout = XStringParser.afterInteger(action, ':');
            updateScheme();
        } else if (action.isEqual(REPLAY)) {
            Connection connection = Connection.getInstance();
            // Swaps in a replay connector when the box is checked and a TCP connector when it is
            // unchecked, then forces a reconnect so the new connector is used.
            connection.switchConnector(source.getChecked() ? new ReplayConnector() : new TcpConnector());
            connection.reconnect(true);
        }
    }

    @Override
    protected void draw(XGraphics g) {
        // After the base drawing, the whole toolbar area is filled with the scheme's toolbar
        // color, so a skin change shows once redraw runs.
        super.draw(g);
        g.setColor(scheme.toolbarColor);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
