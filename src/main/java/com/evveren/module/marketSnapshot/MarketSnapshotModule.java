/*
 * Hosts four market snapshot tabs (overview, US bonds, commodities, FX) in a tab host and tracks
 * the active one in active. build creates the scheme's settings UI, then the tabs, and then lets
 * the scheme parse saved settings; that parsing needs the tabs to exist, and it picks and
 * activates the starting tab. Tab switches arrive through onAction, which deactivates the previous
 * tab before activating the checked one. Server time notifications reuse that same path to reload
 * the current tab. destroy unregisters from server time and deactivates the active tab.
 */
package com.evveren.module.marketSnapshot;

import com.evveren.connection.Connection;
import com.evveren.connection.ServerTime;
import com.evveren.connection.ServerTimeListener;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.marketSnapshot.snapshots.BasicSnapshot;
import com.evveren.module.marketSnapshot.snapshots.BondsSnapshot;
import com.evveren.module.marketSnapshot.snapshots.CommoditySnapshot;
import com.evveren.module.marketSnapshot.snapshots.FXSnapshot;
import com.evveren.module.marketSnapshot.snapshots.OverviewSnapshot;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XTabHost;
import com.fendafen.object.XString;

public class MarketSnapshotModule extends Module implements ServerTimeListener, XActionListener {

    /**
     * Created in build and null until then, which is why updateScheme and setViewMode check it.
     */
    public XTabHost tabs = null;
    /**
     * The tab currently loading or showing data. onAction swaps it only after deactivating the
     * previous tab, and the scheme also sets it while parsing settings.
     */
    public BasicSnapshot active = null;
    private MarketSnapshotScheme scheme = null;


    // MODULE //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static XJsonObject createSettings(Object snapshotId) {
        // Starts from a copy of the defaults registered under 33. With no id, those defaults are
        // returned unchanged.
        XJsonObject settings = new XJsonObject(DEFAULTS.get(33));
        if (snapshotId == null) return settings;

        XJsonArray snapshots = settings.getArray("snapshots");
        if (snapshots == null) snapshots = new XJsonArray();

        boolean found = false;
        // Marks the matching entry active and clears the flag on every other one. For example,
        // entries overview and fx with id fx give overview false and fx true.
        for (int i = 0; i < snapshots.size(); i++) {
            XJsonObject snapshot = snapshots.get(i);
            boolean enabled = snapshot.getString("snapshot_id", "").isEqual(snapshotId);
            snapshot.set("is_active", enabled);
            found |= enabled;
        }

        // An id with no stored entry gets a new active entry appended, so the result always names
        // the requested snapshot.
        if (!found) {
            XJsonObject snapshot = new XJsonObject();
            snapshot.set("snapshot_id", snapshotId);
            snapshot.set("is_active", true);
            snapshots.add(snapshot);
        }

        settings.set("snapshots", snapshots);
        return settings;
    }

    public MarketSnapshotModule() {
        super();
        // The scheme keeps a back-reference to this module and reads its tabs while parsing
        // settings.
        scheme = new MarketSnapshotScheme(this);
    }

    public ModuleScheme getScheme() {
        return scheme;
    }

    public void build(XJsonObject settings) {
        setLoading(0.3, "Building Settings");
        scheme.build();

        setLoading(0.5, "Building Layout");
        tabs = new XTabHost();
        tabs.add("Overview", new OverviewSnapshot(this, scheme));
        tabs.add("US Bond Market", new BondsSnapshot(this, scheme));
        tabs.add("Commodities", new CommoditySnapshot(this, scheme));
        tabs.add("FX", new FXSnapshot(this, scheme));
        tabs.setAction("tabs");
        tabs.addActionListener(this);

        setLoading(0.7, "Parsing Settings");
        // Must follow tab creation, because parsing matches saved snapshot entries to tabs and
        // activates the chosen one.
        scheme.parseSettings(settings);

        setCenter(tabs);
        updateScheme();
        Connection.getInstance().serverTime().addListener(this);
    }

    public void destroy() {
        Connection.getInstance().serverTime().removeListener(this);
        if (active != null) active.deactivate();
        active = null;
    }

    public void updateScheme() {
        // The settings UI edits the Origin colours, so each update copies them into the live
        // colours the tabs draw with.
        scheme.background.set(scheme.backgroundOrigin);
        scheme.lineColor.set(scheme.lineColorOrigin);
        scheme.gridLineColor.set(scheme.gridLineColorOrigin);

        setBackground(scheme.background);
        setStyle(0, scheme.background);
        // Each tab is handed the scheme so its table picks up the current font size.
        if (tabs != null)
            for (int i = 0; i < tabs.size(); i++)
                ((BasicSnapshot) tabs.get(i)).updateScheme(scheme);

        layout();
        redraw();
    }

    public void setViewMode(boolean viewMode) {
        if (tabs != null)
            tabs.getHeader().setVisible(!viewMode);
    }


    // CALLBACK ////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void onTimeStatus(ServerTime time, int status, boolean now) {
        // When now is false, this re-runs the tab action, so the checked tab is deactivated and
        // then loaded again.
        if (!now)
            onAction(tabs.getAction(), tabs, null);
    }

    public void onAction(XString action, XComponent src, XEvent evt) {
        // Deactivating first bumps the old tab's load counter, which discards its pending download
        // and removes its quote listeners.
        if (action.isEqual("tabs")) {
            if (active != null)
                active.deactivate();

            BasicSnapshot snapshot = (BasicSnapshot) tabs.getCheckedItem();
            if (snapshot != null)
                snapshot.activate();

            active = snapshot;
        }
    }

}
