/*
 * Holds the snapshot module's colours, registers them for the module's settings window, and
 * converts module settings to and from JSON. parseSettings reads the body, layout, colours and
 * per-tab snapshot entries in that order and then validates. buildSettings writes the same
 * sections back. The snapshot section reads and writes the module's tabs directly, so both
 * directions need MarketSnapshotModule.build to have created the tabs, and parsing also chooses
 * and activates the starting tab.
 */
package com.evveren.module.marketSnapshot;

import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.evveren.module.marketSnapshot.snapshots.BasicSnapshot;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XColor;

public class MarketSnapshotScheme extends ModuleScheme {

    public XColor background = new XColor("000000");
    public XColor headerColor = new XColor("444444");
    public XColor headerTextColor = new XColor("FFFFFF");
    public XColor lineColor = new XColor("171717");
    public XColor lineTextColor = new XColor("CCCCCC");
    public XColor gridLineColor = new XColor("000000");
    public XColor upChangeColor = new XColor("00FF00");
    public XColor downChangeColor = new XColor("CC0033");
    public XColor noChangeColor = new XColor("999999");
    public XColor upFillColor = new XColor("007155");
    public XColor downFillColor = new XColor("9D1D34");

    /**
     * Editable copies of three colours. These copies, not the live colours, are registered in
     * build, and the module's updateScheme copies them into background, lineColor and
     * gridLineColor.
     */
    public XColor backgroundOrigin = new XColor(background.build());
    public XColor lineColorOrigin = new XColor(lineColor.build());
    public XColor gridLineColorOrigin = new XColor(gridLineColor.build());

    private MarketSnapshotModule module = null;
    /**
     * Settings window built on this scheme. Its layout and settings tabs are built at the end of
     * build, after every colour is registered.
     */
    private ModuleSettings window = null;


    // MARKET SNAPSHOT SCHEME //////////////////////////////////////////////////////////////////////////////////////////

    public MarketSnapshotScheme(MarketSnapshotModule module) {
        super(null, 33, null);

        this.module = module;
        window = new ModuleSettings(module, this);
    }

    public ModuleSettings getWindow() {
        return window;
    }

    public void build() {
        super.build("MARKET_SNAPSHOT_SKIN");

        // Background, cell and grid colours register their Origin copies, so user edits do not
        // reach the drawn colours until the module reapplies them.
        addColor("Background", backgroundOrigin);
        addColor("Header Color", headerColor);
        addColor("Header Text Color", headerTextColor);
        addColor("Cell Color", lineColorOrigin);
        addColor("Cell Text Color", lineTextColor);
        addColor("Grid Line Color", gridLineColorOrigin);
        addColor("Up Change Color", upChangeColor);
        addColor("Down Change Color", downChangeColor);
        addColor("No Change Color", noChangeColor);
        addColor("Up Change Background", upFillColor);
        addColor("Down Change Background", downFillColor);

        window.buildLayoutTab();
        window.buildSettingsTab();
    }

    public void parseSettings(XJsonObject settings) {
        parseBody(settings);
        // A null settings object passes null to each section parser.
        parseLayout(settings != null ? settings.get("layout") : null);
        parseColors(settings != null ? settings.get("colors") : null);
        parseSnapshots(settings != null ? settings.getArray("snapshots") : null);
        validateSettings(1.0);
    }

    public XJsonObject buildSettings(boolean clone) {
        XJsonObject settings = buildBody(clone);
        settings.set("layout", buildLayout());
        settings.set("colors", buildColors());
        settings.set("snapshots", buildSnapshots());
        return settings;
    }


    // PARSE/BUILD /////////////////////////////////////////////////////////////////////////////////////////////////////

    private void parseSnapshots(XJsonArray snapshots) {
        // Each stored entry is offered to the tabs in order and claimed by the first tab whose id
        // matches; unmatched entries are ignored. An entry flagged is_active makes that tab the
        // one to check. For example, [{snapshot_id: fx, is_active: true}] checks and activates the
        // FX tab.
        if (snapshots != null) {
            for (int i = 0; i < snapshots.size(); i++) {
                XJsonObject snapshotSettings = snapshots.get(i);
                for (int j = 0; j < module.tabs.size(); j++) {
                    BasicSnapshot tab = (BasicSnapshot) module.tabs.get(j);
                    if (tab.parseSettings(snapshotSettings)) {
                        if (snapshotSettings.getBoolean("is_active", false))
                            module.active = tab;
                        break;
                    }
                }
            }
        }
        // With no active entry, the tab host's current checked item is kept.
        if (module.active != null)
            module.tabs.setCheckedItem(module.active);

        // The checked tab becomes active and starts loading its data.
        module.active = (BasicSnapshot) module.tabs.getCheckedItem();
        module.active.activate();
    }

    private XJsonArray buildSnapshots() {
        XJsonArray snapshots = new XJsonArray();
        for (int i = 0; i < module.tabs.size(); i++) {
            BasicSnapshot tab = (BasicSnapshot) module.tabs.get(i);
            XJsonObject snapshotSettings = tab.buildSettings();
            // Only the checked tab is flagged. The others omit is_active, which parseSnapshots
            // reads as false.
            if (module.tabs.getCheckedItem() == tab)
                snapshotSettings.set("is_active", true);
            snapshots.add(snapshotSettings);
        }
        return snapshots;
    }
}
