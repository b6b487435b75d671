/*
 * Holds the browser module's colors and start URL and serializes them as "header;colors;url".
 * parsePlainSettings splits that string, resolves the URL through Properties when Properties is
 * valid, validates, and pushes the URL into the module; buildPlainSettings writes the same three
 * fields back in the same order. build registers the editable colors and builds both tabs of the
 * settings window created in the constructor.
 */
package com.evveren.module.browser;

import com.evveren.connection.Properties;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class BrowserScheme extends ModuleScheme {

    private static final XBounds BROWSER_BOUNDS = new XBounds(0.5, 0.02, 0.49, 0.96);

    public XString original = null;

    public XColor background = new XColor();
    public XColor foreground = new XColor();
    public XColor backgroundOrigin = new XColor();

    private BrowserModule module = null;
    private BrowserSettingsWindow window = null;

    // *** static methods ***
    public static XString getLink(XString plainSettings) {
        // Skips the header and colors fields; the remainder is the URL, resolved through
        // Properties only when Properties is valid.
        XStringParser parser = new XStringParser(plainSettings);
        parser.next(';');
        parser.next(';');

        return (Properties.isValid()) ? Properties.getURL(parser.end(), null, null, null) : parser.end();
    }

    // *** constructor ***
    public BrowserScheme(BrowserModule module) {
        super("", 16, null);
        this.module = module;
        // The window is created here, but its tabs are only built by build.
        window = new BrowserSettingsWindow(module, this);
    }

    // *** override methods ***
    public ModuleSettings getWindow() {
        return window;
    }

    public XBounds getBounds() {
        return BROWSER_BOUNDS;
    }

    public void build() {
        super.build("BROWSER_SKIN");

        // The editable background is backgroundOrigin; BrowserModule.updateScheme copies it into
        // background when applied.
        addColor("Background", backgroundOrigin);
        addColor("Foreground", foreground);

        window.buildLayoutTab();
        window.buildSettingsTab();
    }

    public void parsePlainSettings(XString plainSettings) {
        XStringParser parser = new XStringParser(plainSettings);
        parsePlainHeader(parser.next(';'));
        parsePlainColors(parser.next(';'));
        original = (Properties.isValid()) ? Properties.getURL(parser.end(), null, null, null) : parser.end();

        validateSettings(1.0);
        // Navigates the module to the parsed URL, so the module's browser must already exist.
        module.setLink(original);
    }

    public XString buildPlainSettings(boolean serialized) {
        // Field order must match parsePlainSettings, which reads header, colors, then URL.
        return new XString("%s;%s;%s", buildPlainHeader(serialized), buildPlainColors(), original);
    }
}
