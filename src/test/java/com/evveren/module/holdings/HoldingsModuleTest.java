/*
 * Drives the Institutional Holdings module (type 30), opened once for the whole class, through its
 * table, toolbar and scheme, reading the table's private rows and state by reflection. shows()
 * polls until the table has finished loading, has rows and meets a condition; every step that
 * reloads the table waits through it. Sorting is triggered by releasing the mouse over a column
 * header whose position is summed from the column widths. Favourites, portfolio pages and the
 * institution search are each checked by reloading with setSymbol and a search type.
 */
package com.evveren.module.holdings;

import static com.evveren.connection.StandIns.waitFor;
import static com.evveren.module.ModulePages.click;
import static com.evveren.module.ModulePages.field;
import static com.evveren.module.ModulePages.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStore;
import com.evveren.module.ModulePages;
import com.evveren.module.holdings.search.HoldingsBox;
import com.evveren.module.holdings.table.HoldingsColumn;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.component.XEvent;
import com.fendafen.component.XKey;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;

import java.util.HashSet;
import java.util.function.BooleanSupplier;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Institutional Holdings (type 30) in the program started on the stand-ins: the holders of a
 * stock, sorting, favourites, the holders of a portfolio's stocks page by page, the institution
 * search and the stocks of one institution.
 */
class HoldingsModuleTest {
    /**
     * Shared by both tests, which undo their scheme changes before they end.
     */
    private static HoldingsModule module;
    private static HoldingsScheme scheme;

    @BeforeAll
    static void open() throws Exception {
        module = ModulePages.open(30, "AAPL");
        scheme = (HoldingsScheme) module.getScheme();
        // The condition is always true, so this only waits for the first load to finish with rows.
        shows("the holders of AAPL", () -> true);
    }

    @AfterAll
    static void close() {
        ModulePages.close(module);
    }

    /**
     * Re-read on each call, so polls see whatever rows the table holds at that moment.
     */
    private static XJsonArray rows() {
        try {
            return field(module.table, "rows");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the table is loaded and shows what the condition expects. */
    private static void shows(String what, BooleanSupplier condition) {
        waitFor(() -> {
            try {
                // isLoading is unboxed from the reflected Boolean. The checks run in order, so the
                // caller's condition is only tried on a loaded, non-empty table.
                return !(Boolean) field(module.table, "isLoading") && !rows().isEmpty() && condition.getAsBoolean();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, what);
    }

    private static void clickHeader(String id) throws Exception {
        XArray<HoldingsColumn> columns = field(module.table, "columns");
        int x = (Integer) field(module.table, "startX");
        // Starts at the table's left offset and adds the width of each column before the wanted
        // one. For a table starting at 0 with columns 120 and 80 wide, the third header starts at
        // x 200. The release at x + 2, y 4 then lands just inside that header cell.
        for (int i = 0; !columns.get(i).id.isEqual(id); i++) x += columns.get(i).width;
        module.table.onRelease(null, null, click(x + 2, 4));
    }

    /**
     * A direction of 1 checks ascending order and -1 descending, comparing cell text without
     * regard to case. Tables of zero or one row count as sorted.
     */
    private static boolean sorted(String id, int direction) {
        for (int i = 1; i < rows().size(); i++)
            if (direction * column(i - 1, id).compareToIgnoreCase(column(i, id)) > 0) return false;
        return true;
    }

    private static String column(int row, String id) {
        // A row without that column reads as "", so it sorts before any text.
        return rows().get(row).getString(id, "").toString();
    }

    @Test
    void holdersOfAStockSortedAndAFavouriteInstitution() throws Exception {
        assertTrue(texts(module).contains("Apple Inc. (AAPL)"), texts(module));
        for (int i = 1; i < rows().size(); i++)
            assertTrue(rows().get(i - 1).getDouble("shares_held_q0", 0) >= rows().get(i).getDouble("shares_held_q0", 0), "largest holders first");

        // Header positions only mean something on screen once the table has a width.
        waitFor(() -> module.table.getWidth() > 0, "the table drawn");
        // The first click on the name header sorts descending; the second sorts ascending.
        clickHeader("inst_name");
        shows("holders by owner name, last first", () -> sorted("inst_name", -1));
        clickHeader("inst_name");
        shows("holders by owner name", () -> sorted("inst_name", 1));

        String favourite = column(0, "inst_nbr");
        // A release near the left edge, two cell heights down, marks as favourite the first row's
        // institution, whose number was kept above. The checks below expect exactly that
        // institution.
        module.table.onRelease(null, null, click(2, 2 * module.table.cellHeight));
        scheme.isFavorite = true;
        // With isFavorite set, the reload should list only favourites. setSymbol is repeated on
        // every poll, with a 200 ms pause, until a reload shows that single institution.
        waitFor(() -> {
            module.setSymbol(new XString("AAPL"), HoldingsScheme.SEARCH_STOCK, true);
            XTimer.sleep(200);
            return rows().size() == 1 && column(0, "inst_nbr").equals(favourite);
        }, "the favourite institution alone");
        assertTrue(rows().get(0).getBoolean("isFavorite", false));
        // Unmarking the favourite and clearing the flag before reloading leaves the module as the
        // next test expects it.
        module.saveFavorite(new XString(favourite), false);
        scheme.isFavorite = false;
        module.setSymbol(new XString("AAPL"), HoldingsScheme.SEARCH_STOCK, true);
        shows("all holders again", () -> rows().size() > 1);
    }

    @Test
    void holdersOfAPortfolioByPageThenAnInstitutionFoundBySearch() throws Exception {
        // A portfolio of nineteen tickers, enough holders to fill more than one page.
        Portfolio portfolio = new Portfolio(null, Portfolio.getJsonSettings(new XString(
                "Holdings test|0|FFFFFFFF;AAPL;MSFT;GOOG;AMZN;META;NVDA;TSLA;IBM;JPM;BAC;GS;XOM;CVX;JNJ;PFE;KO;WMT;BA;CAT")));
        PortfolioStore.getInstance().add(portfolio);
        try {
            assertTrue(PortfolioStore.getInstance().savePortfolios());
            scheme.portfolio = portfolio;
            // An empty symbol with SEARCH_PORTFOLIO loads the holders of the stocks in
            // scheme.portfolio.
            module.setSymbol(XString.STRING_EMPTY, HoldingsScheme.SEARCH_PORTFOLIO, true);
            // A full page is 100 rows.
            shows("a full page of the portfolio's holders", () -> rows().size() == 100);
            HoldingsPages pages = field(module, "pages");
            int count = field(pages, "count");
            assertTrue(count >= 2, "pages: " + count);
            Set<String> tickers = new HashSet<>();
            for (int i = 0; i < rows().size(); i++) tickers.add(column(i, "ticker"));
            assertTrue(tickers.size() > 5, "holders of the portfolio's stocks: " + tickers);
            // Pages are numbered from 0, so count - 1 is the last one; fewer than 100 rows there
            // means a partial page.
            pages.onAction(new XString("page:" + (count - 1)), null, null);
            shows("the last page", () -> rows().size() < 100);
        } finally {
            PortfolioStore.getInstance().erase(portfolio);
            PortfolioStore.getInstance().savePortfolios();
            scheme.portfolio = null;
        }

        HoldingsBox box = field(module.toolbar, "holdingBox");
        box.setText("meridian");
        XEvent key = new XEvent();
        // The key goes through onKey so that the box runs its search on the text already set.
        key.key = new XKey('n', false, false, false);
        box.onKey(null, null, key);
        // More than one menu entry is taken to mean that institutions were found.
        waitFor(() -> box.getMenu().size() > 1, "institutions found");
        module.setSymbol(box.getText(), HoldingsScheme.SEARCH_HOLDING, true);
        shows("the institution's stocks", () -> column(0, "inst_name").equals("Meridian Street Global") && texts(module).contains("Institution - Meridian Street Global"));
        // Every row of the institution's stocks must belong to that one institution.
        for (int i = 0; i < rows().size(); i++) assertEquals("Meridian Street Global", column(i, "inst_name"));
        assertTrue(rows().size() > 10, "the institution's stocks");
    }
}
