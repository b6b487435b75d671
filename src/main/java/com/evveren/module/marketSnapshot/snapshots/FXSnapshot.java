/*
 * Defines the FX tab: a BasicSnapshot with id fx, drawn in its own SnapshotTable. Its address
 * comes from the SNAPSHOT_FX_URL property, falling back to a built-in template.
 */
package com.evveren.module.marketSnapshot.snapshots;

import com.evveren.connection.Properties;
import com.evveren.module.marketSnapshot.MarketSnapshotModule;
import com.evveren.module.marketSnapshot.MarketSnapshotScheme;
import com.fendafen.object.XString;

public class FXSnapshot extends BasicSnapshot {

    private static final XString FX_URL = Properties.get("SNAPSHOT_FX_URL", "https://api.quotes.example/summary/summary.php?user=##USER##&auth=##AUTH##&type=fx");


    public FXSnapshot(MarketSnapshotModule module, MarketSnapshotScheme scheme) {
        super(module, scheme, "fx", FX_URL, new SnapshotTable(scheme));
    }

}
