/*
 * Holds the module's colours and layout values and converts them to and from JSON settings. build
 * registers the colours under display names and builds the layout tab. parseSettings reads the
 * body, layout, colours, version and expert id, falling back to DEFAULT_SETTINGS, and ends by
 * triggering the module's data fetch. buildSettings writes the same values back, including the
 * current expert id. getBounds returns fixed fractional bounds for the module window.
 */
package com.evveren.module.analystProfile;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

public class AnalystProfileScheme extends ModuleScheme {

    /**
     * The third value is 459 pixels as a fraction of the screen width, computed once when the
     * class loads; on a 1920-wide screen it is about 0.239.
     */
    private static final XBounds PROFILE_BOUNDS = new XBounds(8.0 / 100, 2.0 / 100, 459.0 / XScreen.getWidth(), 80.0 / 100);

    public XColor background = new XColor();
    public XColor headerColor = new XColor();
    public XColor headerTextColor = new XColor();
    public XColor buyColor = new XColor();
    public XColor holdColor = new XColor();
    public XColor sellColor = new XColor();
    public XColor line2Color = new XColor();

    public XColor containerBackground = new XColor();

    private AnalystProfileModule module = null;
    private ModuleSettings window = null;

    /**
     * The "plain" array has seven entries, the same count as the colours that build registers.
     */
    public static XJsonObject DEFAULT_SETTINGS = new XJsonObject("{\n"
            + "  \"layout\": {\n"
            + "    \"header_font_size\": 12,\n"
            + "    \"module_font_size\": 12\n"
            + "   },\n"
            + "  \"version\": 1.0,\n"
            + "  \"colors\": {\n"
            + "    \"plain\": [\n"
            + "      \"000000\",\n"
            + "      \"171717\",\n"
            + "      \"444444\",\n"
            + "      \"FFFFFF\",\n"
            + "      \"1CA800\",\n"
            + "      \"444444\",\n"
            + "      \"CD1914\"\n"
            + "    ]\n"
            + "  }\n"
            + "}");

    public AnalystProfileScheme(AnalystProfileModule module, Module parent) {

        // Module id 28 matches the key AnalystProfileModule.createSettings reads from DEFAULTS.
        super(null, 28, parent);

        this.module = module;
        this.window = new ModuleSettings(this.module, this);

    }

    @Override
    public ModuleSettings getWindow() {
        return this.window;
    }

    @Override
    public XBounds getBounds() {
        return AnalystProfileScheme.PROFILE_BOUNDS;
    }

    public void build() {

        // The base skin is built first, before this scheme adds its own colours.
        super.build("ANALYST_PROFILE_SKIN");

        this.addColor("Background", this.background);
        this.addColor("Container background", this.containerBackground);
        this.addColor("Table Line", this.headerColor);
        this.addColor("Table Header Text", this.headerTextColor);
        this.addColor("Up Color", this.buyColor);
        this.addColor("Middle Color", this.holdColor);
        this.addColor("Down Color", this.sellColor);

        this.window.buildLayoutTab();
    }

    @Override
    public void parseSettings(XJsonObject settings) {

        // Uses the same missing-settings test as AnalystProfileModule.createSettings.
        if (settings == null || settings.toString().equalsIgnoreCase("null") || !settings.contains("layout")) {
            settings = AnalystProfileScheme.DEFAULT_SETTINGS;
        }

        this.parseBody(settings);

        this.parseLayout(settings.get("layout"));

        this.parseColors(settings.get("colors"));

        this.version = settings.getDouble("version", this.version);

        // When the settings carry no expert id, a built-in fixed id is used, so the module always
        // has an expert to load.
        XString expertID = settings.getString("expertID", null);
        if (expertID != null) {
            this.module.setExpertID(expertID);
        } else {
            this.module.setExpertID(new XString("066410784b7b6fef2761b3913318cc38f628f16a"));
        }

        this.validateSettings(1.0);
        
        // The fetch runs last so that it uses the expert id set above; it writes into
        // module.panel, so the panel must already exist.
        this.module.setData();

    }

    @Override
    public XJsonObject buildSettings(boolean buildColors) {

        XJsonObject settings = this.buildBody(buildColors);

        settings.set("colors", this.buildColors());

        settings.set("layout", this.buildLayout());

        // Saving the expert id lets a stored layout reopen on the same analyst.
        settings.set("expertID", this.module.expertID);

        return settings;
    }

}
