/*
 * Runs the summary ticker module: it owns the column lists, the shared stock tip and the scheme.
 * build must run in its fixed order: the scheme registers colors and settings tabs, then the list
 * array and tip are created, because parsing the saved settings fills module.lists and sets the
 * tip's fields, and only then are the columns laid out and styled.
 */
package com.evveren.module.summary;

import com.evveren.connection.StockField;
import com.evveren.manager.StockTip;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XGrid;

public class SummaryModule extends Module {
    public static final int SUMMARY_ROW_MAX = 9;
    public static final int SUMMARY_COLUMN_MAX = 6;
    public SummaryList activeList = null;
    public XArray<SummaryList> lists = null;
    public StockTip stockTip = null;
    private SummaryScheme scheme = null;

    public SummaryModule() {
        scheme = new SummaryScheme(this);
    }

    public ModuleScheme getScheme() {
        return scheme;
    }

    public void build(XJsonObject skin) {
        setLoading(0.3, "Building Settings");
        scheme.build();

        setLoading(0.4, "Building Tickers");
        lists = new XArray<SummaryList>();
        // The tip receives the scheme's color objects themselves, so later in-place changes to
        // them reach the tip.
        stockTip = new StockTip(scheme, StockField.FIELDS_TIP_SIMPLE,
                                        scheme.background, scheme.stockColor,
                                        scheme.priceColor, scheme.upChangeColor, scheme.downChangeColor);

        setLoading(0.5, "Parsing Settings");
        scheme.parseSettings(skin);

        setLoading(0.8, "Building Layout");
        updateStocks();
        updateScheme();
    }

    /**
     * Re-parsing each list with null detaches its tiles from the Connection.
     */
    public void destroy() {
        if (lists != null)
            for (int i = 0; i < lists.size(); i++)
                lists.get(i).parse(null, scheme);
    }

    public void refresh() {
        updateStocks();
    }

    public void updateScheme() {
        // The user-edited colors are the Origin ones; copying them in place keeps every holder of
        // these shared XColor objects, such as the tiles and the tip, up to date.
        scheme.background.set(scheme.backgroundOrigin);
        scheme.stockBackground.set(scheme.stockBackgroundOrigin);
        setBackground(scheme.background);
        setStyle(0, scheme.background);

        if (lists != null)
            for (int i = 0; i < lists.size(); i++)
                lists.get(i).updateScheme(scheme);
        redraw();
    }

    /**
     * Needs lists to exist, so this works only after build; each column contributes its header to
     * one grid and its body to another.
     */
    public void updateStocks() {
        XGrid bHeader = new XGrid(lists.size(), 1, 1, 0);
        for (int i = 0; i < lists.size(); i++) bHeader.add(lists.get(i).header);

        XGrid bBody = new XGrid(lists.size(), 1, 1, 0);
        for (int i = 0; i < lists.size(); i++) bBody.add(lists.get(i));

        clear();
        setHeader(bHeader);
        setCenter(bBody);
    }
}
