/*
 * Implements one snapshot tab, which downloads a list of markets from its configured address and
 * fills its SnapshotTable with one row per market plus group header rows. It subscribes to each
 * market's quotes and redraws the table on every quote event. activate runs the download on a
 * worker pool, and deactivate cancels it by bumping loadId, so only the latest activation may
 * publish rows. The fields list serves both as the lock and as the row list handed to the table.
 * parseSettings and buildSettings only recognise and write the tab's snapshot_id.
 */
package com.evveren.module.marketSnapshot.snapshots;

import com.evveren.connection.Connection;
import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.manager.StockMenu;
import com.evveren.module.marketSnapshot.MarketSnapshotModule;
import com.evveren.module.marketSnapshot.MarketSnapshotScheme;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XPage;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

public class BasicSnapshot extends XPage implements QuoteListener {

    protected MarketSnapshotModule module = null;
    protected MarketSnapshotScheme scheme = null;

    /**
     * Identifier matched against snapshot_id in saved settings.
     */
    public XString id = null;
    /**
     * Address template resolved by Properties.getURL when loading.
     */
    public XString url = null;
    protected SnapshotTable table = null;
    protected XArray<SnapshotTable.Field> fields = new XArray<SnapshotTable.Field>();
    // Counts activations and deactivations; guarded by fields.
    private int loadId = 0;


    // BASIC SNAPSHOT //////////////////////////////////////////////////////////////////////////////////////////////////

    public BasicSnapshot(MarketSnapshotModule module, MarketSnapshotScheme scheme, Object id, Object url, SnapshotTable table) {
        super();

        this.module = module;
        this.scheme = scheme;

        this.id = XString.get(id);
        this.url = XString.get(url);
        this.table = table;

        setCenter(this.table);
    }

    public boolean parseSettings(XJsonObject settings) {
        return settings.getString("snapshot_id", "").isEqual(id);
    }

    public XJsonObject buildSettings() {
        XJsonObject settings = new XJsonObject();
        settings.set("snapshot_id", id);
        return settings;
    }

    public void updateScheme(MarketSnapshotScheme scheme) {
        table.setFont(XFont.plain(scheme.moduleFontSize));
        layout();
        redraw();
    }

    public void activate() {
        final int load;
        synchronized (fields) {
            // The number of this load, compared after the download to detect a newer activation or
            // a deactivation.
            load = ++loadId;
        }
        Helper.submitToPool(() -> {
            // Rows are hidden while loading, so the table draws empty until the new list is
            // published.
            table.fields = null;
            updateScheme(scheme);
            try {
                // Expects a JSON object whose overview member holds a markets array. Any failure
                // here or below is swallowed and leaves the table empty.
                XJsonArray markets = new XJsonObject(XLoader.loadFromURL(Properties.getURL(url, null, null, null), null, false)).get("overview").getArray("markets");
                // Flags are downloaded (and cached by XBitmap.get) before taking the lock, so a
                // tab switch on the Swing thread does not wait for them in deactivate.
                for (int i = 0; i < markets.size(); i++) {
                    XString imgUrl = markets.get(i).getString("flag_img", null);
                    if (imgUrl != null)
                        XBitmap.get(imgUrl, false);
                }

                synchronized (fields) {
                    // A newer activation or a deactivation has happened since this load started.
                    if (load != loadId)
                        return;
                    fields.clear();
                    XString group = null;
                    for (int i = 0; i < markets.size(); i++) {
                        XJsonObject market = markets.get(i);
                        SnapshotTable.Field field = table.new Field(market.getString("name", "-"));
                        XString imgUrl = market.getString("flag_img", null);

                        // A missing symbol or group falls back to a dash or Ticker. Every market
                        // row therefore has a non-null symbol, which drawCell relies on to tell it
                        // from a header row.
                        field.symbol = market.getString("symbol", "-");
                        field.group = market.getString("group", "Ticker");
                        // Registers this tab for quote events and keeps the returned Quote for
                        // drawing.
                        field.quote = Connection.getInstance().addQuoteListener(field.symbol, this);
                        field.picture = imgUrl != null ? XBitmap.get(imgUrl, false) : null;
                        field.menu = new StockMenu(module, null, null, field.symbol);

                        // a group header row is inserted before each new group except the first
                        if (!field.group.isEqual(group)) {
                            group = field.group;
                            // For example, groups A, A, B give rows A1, A2, header B, B1. The
                            // first group gets no header because i is 0.
                            if (i > 0)
                                fields.add(table.new Field(group));
                        }

                        fields.add(field);
                    }
                    // Publishing inside the lock keeps deactivate from running between clearing
                    // the list and publishing it.
                    table.fields = fields;
                }
                // Reapplying the scheme resets the font, which resizes the table body to the new
                // row count.
                updateScheme(scheme);
            } catch (Exception ex) {
                // Do nothing
            }
        });
    }

    public void deactivate() {
        synchronized (fields) {
            // Invalidates any load still in flight, then unsubscribes every row currently listed,
            // group headers included.
            loadId++;
            for (int i = 0; i < fields.size(); i++)
                Connection.getInstance().removeQuoteListener(fields.get(i).symbol, this);
        }
    }


    // QUOTE LISTENER //////////////////////////////////////////////////////////////////////////////////////////////////

    public void quoteSnapshot(Quote quote) {
        // Snapshot and invalid events share quoteUpdate's repaint.
        quoteUpdate(quote);
    }

    public void quoteUpdate(Quote quote) {
        // The table reads values from each row's Quote when drawing, so a repaint is enough.
        table.redraw();
    }

    public void quoteInvalid(Quote quote) {
        quoteUpdate(quote);
    }

}
