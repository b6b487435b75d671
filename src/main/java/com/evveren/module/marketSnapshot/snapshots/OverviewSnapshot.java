/*
 * Defines the overview tab: a BasicSnapshot with id overview, drawn in its own SnapshotTable. Its
 * address comes from the SNAPSHOT_OVERVIEW_URL property, falling back to a built-in template.
 */
package com.evveren.module.marketSnapshot.snapshots;

import com.evveren.connection.Properties;
import com.evveren.module.marketSnapshot.MarketSnapshotModule;
import com.evveren.module.marketSnapshot.MarketSnapshotScheme;
import com.fendafen.object.XString;

public class OverviewSnapshot extends BasicSnapshot {

    private static final XString OVERVIEW_URL = Properties.get("SNAPSHOT_OVERVIEW_URL", "https://api.quotes.example/summary/summary.php?user=##USER##&auth=##AUTH##&type=overview");


    public OverviewSnapshot(MarketSnapshotModule module, MarketSnapshotScheme scheme) {
        super(module, scheme, "overview", OVERVIEW_URL, new SnapshotTable(scheme));
    }

}
