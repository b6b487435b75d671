/*
 * Defines the bonds tab: a BasicSnapshot with id bonds, drawn in its own SnapshotTable. Its
 * address comes from the SNAPSHOT_BONDS_URL property, falling back to a built-in template.
 */
package com.evveren.module.marketSnapshot.snapshots;

import com.evveren.connection.Properties;
import com.evveren.module.marketSnapshot.MarketSnapshotModule;
import com.evveren.module.marketSnapshot.MarketSnapshotScheme;
import com.fendafen.object.XString;

public class BondsSnapshot extends BasicSnapshot {

    private static final XString BONDS_URL = Properties.get("SNAPSHOT_BONDS_URL", "https://api.quotes.example/summary/summary.php?user=##USER##&auth=##AUTH##&type=bonds");


    public BondsSnapshot(MarketSnapshotModule module, MarketSnapshotScheme scheme) {
        super(module, scheme, "bonds", BONDS_URL, new SnapshotTable(scheme));
    }

}
