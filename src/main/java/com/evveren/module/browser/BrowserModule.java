/*
 * Hosts an embedded web page as a module, either inside the application or standalone through
 * main, which reads JSON settings from args[0]. build shows loading steps, parses settings through
 * the scheme (which pushes the start URL into the browser via setLink), waits briefly for the
 * page, then installs the toolbar and browser and starts a one-second timer. The timer mirrors the
 * page title into the parent component and, when a parent process id was given, exits once that
 * process stops. Toolbar buttons go back, load a typed URL, or open the page in the system browser
 * with the module query flags removed.
 */
package com.evveren.module.browser;

import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XBrowser;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XFrame;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XTextBox;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XSystem;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

public class BrowserModule extends Module implements XActionListener, XTimerListener {

    private BrowserScheme scheme = null;
    private XTimer timer = null;
    private XBrowser browser = null;
    private XPage toolbar = null;
    private XTextBox linkBox = null;

    private int parentPid = 0;

    // *** static methods ***
    public static XJsonObject createSettings(Object link) {
        // Keeps the first two ';'-separated fields of the default plain settings and replaces the
        // third with the URL built from link; the start-up URL gets a 720x300 frame with no
        // toolbar.
        XStringParser parser = new XStringParser(getPlainSettings(DEFAULTS.get(16)));

        XJsonObject settings = getJsonSettings(new XString("%s;%s;%s", parser.next(';'), parser.next(';'), Properties.getURL(link, null, null, null)));
        if (settings != null && link != null && XString.get(link).isEqual(Properties.get("START_UP_URL", null))) {
            settings.set("frame_w", 720);
            settings.set("frame_h", 300);
            settings.set("show_toolbar", false);
        }

        return settings;
    }

    public static void main(String[] args) {
    	XComponent.setLookAndFeel(true);
    	        
    	// args[0] must hold the JSON settings; running with no argument throws.
    	XJsonObject settings = new XJsonObject(args[0]);
    	
    	XFrame frame = new XFrame("Money.Net Browser", settings.getInteger("frame_w", 600), settings.getInteger("frame_h", 800), true);
    	
        // The native Swing frame is registered as root for system and dialog calls before the
        // module is built.
        XSystem.setNative(null, (javax.swing.JFrame) frame.getNative());
        XDialog.setNativeRootWindow((javax.swing.JFrame) frame.getNative());
    	
        BrowserModule module = new BrowserModule();
    	
    	frame.add(module);
    	module.build(settings, true);
    	
        // show frame
        frame.setVisible(true, null, settings.getInteger("frame_x", (XScreen.getWidth() - frame.getWidth()) / 2), settings.getInteger("frame_y", (XScreen.getHeight() - frame.getHeight()) / 2));
    }

    
    
    // ************************************************************************ Module...
    public BrowserModule() {
        scheme = new BrowserScheme(this);
    }

    public ModuleScheme getScheme() {
    	   	
        return scheme;
    }

    public void build(XJsonObject settings) {
        // Without BROWSER_DEFAULT_SETTINGS there are no settings: the scheme's defaults apply.
        if (settings == null) settings = new XJsonObject();
        setLoading(0.3, "Building Settings");
        scheme.build();

        // Provisional header with one button that opens the configured link externally; its
        // "link:" tag carries the URL to onAction, and the header is replaced by toolbar at the
        // end of build.
        XPanel toolkPanel = new XPanel(true, 0, 0, 3, 2);
        if (settings.getBoolean("show_toolbar", true)) {
            toolkPanel.add(new XButton("Show now in Browser", "link:" + BrowserScheme.getLink(getPlainSettings(settings)), this));
            setHeader(toolkPanel);
        }
        layout();
        redraw();
               
        setLoading(0.5, "Building Layout");
        timer = new XTimer(1000);

        // components
        browser = new XBrowser(null);
        toolbar = new XPage();
        
        //Toolbar
        if (Properties.getBoolean("BROWSER_SHOW_URL", false)) {
            // linkBox exists only when BROWSER_SHOW_URL is set; every later use checks it for
            // null.
            linkBox = new XTextBox(browser.getLink(), -1, "link", this);
            toolbar.setCenter(linkBox);
        }
        toolbar.setLeft(new XButton("Go Back", "back", this));
        toolbar.setRight(new XButton("Show in Browser", "browser", this));

 
        setLoading(0.6, "Parsing Settings");
        // Must run after browser is created, because BrowserScheme.parsePlainSettings hands the
        // URL to setLink, which uses browser.
        scheme.parseSettings(settings);
        // A parent_pid of 0 or less disables the parent-process watch.
        parentPid = settings.getInteger("parent_pid", 0);

        // Refreshes the box, which was created before the configured URL was set.
        if (linkBox != null) linkBox.setText(browser.getLink());

        
        setLoading(0.7, "Loading Module");
        // Polls at most 50 times at 100 ms, about 5 seconds; setting i to 50 ends the loop as soon
        // as loading stops.
        for (int i = 0; i < 50; i++) if (browser.isLoading()) XTimer.sleep(100); else i = 50;

        updateScheme();

        if (settings.getBoolean("show_toolbar", true)) setHeader(toolbar);
        setCenter(browser);       
        
        // Both listeners fire every 1000 ms and are told apart by tag in onTimer.
        timer.addListener("title", this, 1000);
        if (parentPid > 0) timer.addListener("pid", this, 1000);
    }

    public void destroy() {
        // Stops the timer so title and parent checks end with the module.
        if (timer != null) timer.stop();
    }

    public void refresh() {
        if (browser != null) browser.reload();
    }

    public void updateScheme() {
        // background is copied from backgroundOrigin, the color exposed for editing, before being
        // applied.
        scheme.background.set(scheme.backgroundOrigin);
        setBackground(scheme.background);
        setForeground(scheme.foreground);

        setStyle(0, scheme.background);
        redraw();
    }

    public void setViewMode(boolean viewOrEdit) {
        // Edit mode shows the toolbar, view mode hides it.
        if (toolbar != null) toolbar.setVisible(!viewOrEdit);
    }

    public XString getLink() {
        return browser.getLink();
    }

    public void setLink(XString link) {
        browser.setLink(link);
    }

    // ************************************************************************ XActionListener...
    public void onAction(XString tag, XComponent comp, XEvent e) {
        if (tag.isEqual("back")) {
            browser.goBack();
        } else if (tag.isEqual("link")) {
            browser.setLink(linkBox.getText());
        } else if (tag.isEqual("browser")) {
        	// Prefers the configured original URL over the current page; both "&module=true" and
        	// "&module=1" are stripped before opening externally.
        	XLoader.showHTML((scheme.original != null) ? scheme.original.replace("&module=true", "").replace("&module=1", "") : browser.getLink().replace("&module=true", "").replace("&module=1", ""));
        } else if (tag.starts("link:")) {
            XLoader.showHTML(XStringParser.after(tag, ':').replace("&module=true", "").replace("&module=1", ""));
        }
    }
    
    // ************************************************************************ XTimerListener...
    public void onTimer(XString tag, long duration, boolean interrupted) {
        if (tag.isEqual("title")) { 
            scheme.name = browser.getTitle();
            getParent().setText(scheme.name);

            // Skips updating the link box while it has focus so typing is not overwritten.
            if (linkBox != null && !linkBox.getFocused()) linkBox.setText(browser.getLink());
        } else if (tag.isEqual("pid")) {
            // When the launching process is gone, this standalone instance exits.
            if (!XSystem.isRunning(parentPid)) XSystem.exit(true);
        }
    }    
}
