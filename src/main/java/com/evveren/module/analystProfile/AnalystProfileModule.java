/*
 * Runs the analyst profile module. build sets up the scheme's colour settings, creates the panel,
 * and then parses settings; parsing stores the expert id and calls setData. setData fetches a
 * picture base URL and the expert's overview JSON and hands both to the panel, which stores them
 * and refreshes its stock list. refresh repeats that fetch, and updateScheme pushes scheme colours
 * and fonts to the module and the panel.
 */
package com.evveren.module.analystProfile;

import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XDialog;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AnalystProfileModule extends Module {

    XJsonObject estimateData = new XJsonObject();

    private AnalystProfileScheme scheme = null;

    public AnalystProfilePanel panel = null;

    XString expertID;

    public AnalystProfileModule(Module parent) {

        this.scheme = new AnalystProfileScheme(this, parent);

    }

    /**
     * Starts from the stored defaults for module id 28 and falls back to the scheme's
     * DEFAULT_SETTINGS when nothing usable is stored. The expert id is set on the object that is
     * returned, which in the fallback case is the shared static instance.
     */
    public static XJsonObject createSettings(Object expertID) {

        XJsonObject settings = DEFAULTS.get(28);

        // A settings object counts as missing if it is null, serialises as "null", or has no
        // "layout" key.
        if (settings == null || settings.toString().equalsIgnoreCase("null") || !settings.contains("layout")) {

            settings = AnalystProfileScheme.DEFAULT_SETTINGS;

        }

        settings.set("expertID", expertID);

        return settings;
    }

    @Override
    public ModuleScheme getScheme() {
        return scheme;
    }

    @Override
    public void build(XJsonObject settings) {

        // The order matters. The panel must exist before parseSettings, because parseSettings ends
        // in setData, which writes into the panel. loadDefault comes after that, because it builds
        // the view from the picture URL and data that setData stored.
        try {

            setLoading(0.3, "Building Settings");

            this.scheme.build();

            setLoading(0.5, "Building Layout");

            this.panel = new AnalystProfilePanel(this, this.scheme);

            setLoading(0.7, "Parsing Settings");

            this.scheme.parseSettings(settings);

            this.panel.loadDefault();

            this.updateScheme();

            setLeft(this.panel);

        } catch (IOException ex) {

            // The IOException comes from the panel constructor; in that case it is only logged and
            // no left component is set.
            Logger.getLogger(AnalystProfileModule.class.getName()).log(Level.SEVERE, null, ex);

        }

    }

    @Override
    public void destroy() {

        System.out.println("AnalystEstimateModule destroy() called for " + expertID);

    }

    public void setExpertID(XString expertID) {

        // A null id is ignored, so the previously set expert id stays in effect.
        if (expertID == null) {
            return;
        }

        this.expertID = expertID;

    }

    public void setData() {

        XJsonObject url = new XJsonObject(XLoader.loadFromURL(Properties.getURL(Properties.get("TIPRANKS_API_LINK", "https://api.quotes.example/tipranks/getTipRanks.php?user=##USER##&auth=##AUTH##&call=/Analysts/ExpertPictureStore/"), null, null, null), null, false));

        XJsonObject data = new XJsonObject(XLoader.loadFromURL(Properties.getURL(Properties.get("TIPRANKS_API_URL", "https://api.quotes.example/tipranks/getTipRanks.php?user=##USER##&auth=##AUTH##").append("&call=/Analysts/Overview/" + expertID), null, null, null), null, false));

        // If either response is empty, the user sees a dialog and the panel keeps whatever data it
        // had before.
        if (url == null || url.isEmpty() || data == null || data.isEmpty()) {
            XDialog.show(this, "No Data Available", "Can't retrieve data. Please, try again.", true);
        } else {
            this.panel.setPictureURL(url);
            this.estimateData = data;
            this.panel.dataUpdate(data);
        }

    }

    @Override
    public void updateScheme() {

        this.setBackground(this.scheme.background);

        // The panel is null until build has created it, so an earlier call only restyles the
        // module itself.
        if (this.panel != null) {
            this.panel.list.setFont(XFont.bold(this.scheme.moduleFontSize));
            this.panel.updateScheme();
        }

        this.setStyle(0, this.scheme.background);

        redraw();
    }

    @Override
    public void refresh() {

        setData();

    }
}
