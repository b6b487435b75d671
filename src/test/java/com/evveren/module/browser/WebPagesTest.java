package com.evveren.module.browser;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Properties;
import com.evveren.connection.StandIns;
import com.evveren.module.Module;
import com.evveren.module.one.OneModule;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XBrowser;
import com.fendafen.object.XString;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Browser module on the help and toolkit pages, Risk Pulse and ChartIQ, each a page of the web stand-in. */
class WebPagesTest {

    @BeforeAll
    static void start() throws Exception {
        StandIns.program();
    }

    private static XBrowser browser(Module module) {
        waitFor(() -> !module.isLoading(), "the module to build");
        try {
            // Only fields declared by the module's own class are searched.
            Field field = module.getClass().getDeclaredField("browser");
            field.setAccessible(true);
            return (XBrowser) field.get(module);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void shows(XBrowser browser, String title) {
        // A prefix match allows for text after the expected title. The message includes the title
        // currently shown, to help diagnose a failure.
        waitFor(() -> browser.getTitle().toString().startsWith(title), "the page " + title + " (showing " + browser.getTitle() + ")");
    }

    @Test
    void toolkitPageOpensInTheBrowserItsLinksFollowAndGoBackReturns() {
        XString movers = Properties.get("TOOLKIT_ITEM_VALUE_2", null);
        BrowserModule module = (BrowserModule) OneModule.get().showBrowser(movers, false).module;
        XBrowser browser = browser(module);
        shows(browser, "Market Movers");
        String link = module.getLink().toString();
        // Keeps the link up to and including its last slash and appends "help", so a/b/movers
        // becomes a/b/help.
        module.setLink(new XString(link.substring(0, link.lastIndexOf('/') + 1) + "help"));
        shows(browser, "Help Center");
        // The back action must return to the page shown before the link was changed.
        module.onAction(new XString("back"), null, null);
        shows(browser, "Market Movers");
    }

    @Test
    void browserDraggedOntoTheViewOpensWithoutDefaultSettings() {
        // Null settings with false; the test passes as soon as loading ends.
        Module module = OneModule.get().control.active.addModule(16, null, false, null).module;
        waitFor(() -> !module.isLoading(), "a browser without BROWSER_DEFAULT_SETTINGS");
    }

    @Test
    void riskPulseShowsTheSevereWeatherPage() {
        Module module = OneModule.get().addModule(38, null, null).module;
        shows(browser(module), "Severe Weather Risk");
    }

    @Test
    void chartIQRestoredFromSavedSettingsShowsItsChartPage() {
        XJsonObject saved = new XJsonObject();
        saved.set("module_type", 42);
        saved.set("module_settings", Module.getJsonSettings(new XString("1.00|12|12|F;000000|CCCCCC;US")));
        // Type 0 is passed with settings that carry module_type, so the module built is the one
        // named in the saved object.
        Module module = OneModule.get().control.active.addModule(0, saved, true, null).module;
        XBrowser browser = browser(module);
        shows(browser, "SPY");
        // The title alone is not enough: the link must also contain the chart path.
        assertTrue(browser.getLink().contains("/market/chartiq"), browser.getLink().toString());
    }
}
