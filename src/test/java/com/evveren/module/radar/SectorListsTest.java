/*
 * Starts the program once, opens the Radar (type 4) and Top Movers (type 22) modules, and switches
 * each to a list through its toolbar. It then compares their symbols, sectors, quotes and rankings
 * with sets built from symbols.json.
 */
package com.evveren.module.radar;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Quote;
import com.evveren.connection.StandIns;
import com.evveren.module.one.OneModule;
import com.evveren.module.radar.sector.Sector;
import com.evveren.module.topActive.TopActiveModule;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

import java.util.Set;
import java.util.TreeSet;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.Data;
import stubs.Market;

/** Radar (type 4) and Top Movers (type 22) on the sector lists of the login parameters, served by the web stand-in. */
class SectorListsTest {

    @BeforeAll
    static void start() throws Exception {
        StandIns.program();
    }

    /**
     * Keeps only entries of type "stock" whose key equals the value, so Boolean.TRUE matches a
     * flag and a String matches an exchange. The TreeSet sorts the symbols and merges duplicates,
     * so it can be compared with the shown set.
     */
    private static Set<String> listed(String key, Object value) {
        Set<String> symbols = new TreeSet<>();
        for (Object o : Data.array("symbols.json"))
            if (value.equals(((JSONObject) o).get(key)) && "stock".equals(((JSONObject) o).get("type")))
                symbols.add((String) ((JSONObject) o).get("symbol"));
        return symbols;
    }

    @Test
    void radarShowsTheSp500BySectorWithPricesAndIndexQuotes() {
        RadarModule radar = (RadarModule) OneModule.get().addModule(4, null, null).module;
        waitFor(() -> !radar.isLoading(), "the radar");
        // The label at index 1 is checked first, so selecting index 1 is known to choose that
        // list.
        assertEquals("S&P 500", RadarScheme.DATA_LIST_LABELS[1].toString());
        radar.toolbar.radarList.setCheckedIndex(1);
        radar.toolbar.onAction(new XString("list"), radar.toolbar.radarList, null);
        int members = listed("sp500", Boolean.TRUE).size();
        // Waits for both the list file name and the full quote count, since quotes may arrive
        // after the file switch.
        waitFor(() -> radar.data.file.isEqual("sp500") && radar.data.quotes.size() == members, "the S&P 500 snapshot");

        Set<String> shown = new TreeSet<>();
        XArray<XString> stocks = radar.data.stocks.buildArray();
        for (int i = 0; i < stocks.size(); i++)
            shown.add(stocks.get(i).toString());
        assertEquals(listed("sp500", Boolean.TRUE), shown);
        Sector technology = null;
        // getChildSectors(null) gives the top-level sector ids; the sector named Technology is
        // looked up by name, and a later match would replace an earlier one.
        XArray<XString> ids = radar.data.getChildSectors(null);
        for (int i = 0; i < ids.size(); i++)
            if (radar.data.sectors.get(ids.get(i)).name.isEqual("Technology"))
                technology = radar.data.sectors.get(ids.get(i));
        assertTrue(technology != null && technology.stocks.contains(new XString("AAPL")));
        Quote apple = radar.data.quotes.get(new XString("AAPL"));
        // The quote must be within 2% of the market price, for example within 3 of a price of 150.
        assertEquals(Market.price("AAPL"), apple.recentPrice, Market.price("AAPL") * 0.02);
        // Waits for three index quotes, with the third one priced.
        waitFor(() -> radar.data.indexes.size() == 3 && radar.data.indexes.get(2).lastPrice > 0, "the index quotes");
    }

    @Test
    void topMoversRankTheNasdaqListByVolumeAndChange() {
        TopActiveModule top = (TopActiveModule) OneModule.get().addModule(22, null, null).module;
        waitFor(() -> !top.isLoading(), "Top Movers");
        top.toolbar.radarList.setCheckedIndex(2);
        top.toolbar.onAction(new XString("list"), top.toolbar.radarList, null);
        waitFor(() -> top.data.file.isEqual("nasdaq") && top.data.actives.size() == listed("exchange", "NASDAQ").size(), "the ranked Nasdaq list");
        // Each adjacent pair must be in descending order: actives by volume, and advanced by
        // recent ratio.
        for (int i = 1; i < top.data.actives.size(); i++) {
            assertTrue(top.data.actives.get(i - 1).volume >= top.data.actives.get(i).volume);
            assertTrue(top.data.advanced.get(i - 1).recentRatio >= top.data.advanced.get(i).recentRatio);
        }
        // Every active symbol is counted exactly once as advanced, declined or unchanged.
        assertEquals(top.data.advancedCount + top.data.declinedCount + top.data.unchangedCount, top.data.actives.size());
    }
}
