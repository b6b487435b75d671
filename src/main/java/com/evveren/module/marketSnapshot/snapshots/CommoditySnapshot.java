/*
 * Defines the commodities tab: a BasicSnapshot with id commodity, drawn in its own SnapshotTable.
 * Its address comes from the SNAPSHOT_COMMODITY_URL property, falling back to a built-in template.
 */
package com.evveren.module.marketSnapshot.snapshots;

import com.evveren.connection.Properties;
import com.evveren.module.marketSnapshot.MarketSnapshotModule;
import com.evveren.module.marketSnapshot.MarketSnapshotScheme;
import com.fendafen.object.XString;

public class CommoditySnapshot extends BasicSnapshot {

    private static final XString COMMODITY_URL = Properties.get("SNAPSHOT_COMMODITY_URL", "https://api.quotes.example/summary/summary.php?user=##USER##&auth=##AUTH##&type=commodities");


    public CommoditySnapshot(MarketSnapshotModule module, MarketSnapshotScheme scheme) {
        super(module, scheme, "commodity", COMMODITY_URL, new SnapshotTable(scheme));
    }

}
