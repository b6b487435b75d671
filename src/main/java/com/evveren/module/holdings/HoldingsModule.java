/*
 * Runs the holdings screen: build creates the timer, toolbar, info strip, table and pager, wires
 * them into header and center pages, parses saved settings and triggers a first load. setSymbol
 * records symbol and search mode in the shared scheme, resets paging and sort on a change, and
 * queues loadData on a pool thread. loadData builds the request URL from the scheme's mode, sort
 * and page, fetches JSON, and pushes totals to the info strip and rows to the table and pager. The
 * scheme's symbol, search, portfolio, sort and page fields are the state these methods share.
 */
package com.evveren.module.holdings;

import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.holdings.table.HoldingsColumn;
import com.evveren.module.holdings.table.HoldingsTable;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XPage;
import com.fendafen.component.XSpacer;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;

public class HoldingsModule extends Module {

    private static final HoldingsColumn STOCK_COLUMNS[] = new HoldingsColumn[]{
            new HoldingsColumn("comp_name", null, 1.0, -1),
            new HoldingsColumn("inst_nbr", null, 1.0, -1),
            new HoldingsColumn("inst_name", "Owner Name", 3.0, -1),
            new HoldingsColumn("last_change_date", "Date", 1.3, -1),
            new HoldingsColumn("mkt_val", "Market Value", 1.7, 0),
            new HoldingsColumn("shares_change", "Change (Shares)", 1.0, 0),
            new HoldingsColumn("shares_held_q0", "Shares Held", 1.0, 0),
            new HoldingsColumn("shares_change_pct", "Change %", 1.0, 2),
            new HoldingsColumn("inst_shares_held_pct", null, 1.0, -1),
            new HoldingsColumn("shares_out", null, 1.0, 0),
            new HoldingsColumn("inst_val", null, 1.0, 0),
            new HoldingsColumn("hold_cnt", "Holdings #", 1.0, 0),
    };

    private static final HoldingsColumn PORTFOLIO_COLUMNS[] = new HoldingsColumn[]{
            new HoldingsColumn("comp_name", null, 1.0, -1),
            new HoldingsColumn("inst_nbr", null, 1.0, -1),
            new HoldingsColumn("inst_name", "Owner Name", 3.0, -1),
            new HoldingsColumn("ticker", "Ticker", 1.0, -1),
            new HoldingsColumn("last_change_date", "Date", 1.3, -1),
            new HoldingsColumn("mkt_val", "Market Value", 1.7, 0),
            new HoldingsColumn("shares_change", "Change (Shares)", 1.0, 0),
            new HoldingsColumn("shares_held_q0", "Shares Held", 1.0, 0),
            new HoldingsColumn("shares_change_pct", "Change %", 1.0, 2),
            new HoldingsColumn("inst_shares_held_pct", null, 1.0, -1),
            new HoldingsColumn("shares_out", null, 1.0, 0),
            new HoldingsColumn("inst_val", null, 1.0, 0),
            new HoldingsColumn("hold_cnt", "Holdings #", 1.0, 0),
    };

    private static final HoldingsColumn HOLDING_COLUMNS[] = new HoldingsColumn[]{
            new HoldingsColumn("ticker", "Ticker", 1.0, -1),
            new HoldingsColumn("comp_name", "Company", 3.2, -1),
            new HoldingsColumn("inst_nbr", null, 1.0, -1),
            new HoldingsColumn("inst_name", null, 1.0, -1),
            new HoldingsColumn("mkt_val", "Market Value", 1.7, 0),
            new HoldingsColumn("mkt_val_change", "Change Value", 1.7, 2),
            new HoldingsColumn("shares_change_pct", "Change %", 1.0, 2),
            new HoldingsColumn("shares_held_q0", "Shares Held", 1.0, 0),
            new HoldingsColumn("inst_val", null, 1.0, 0),
            new HoldingsColumn("inst_phone_nbr", null, 1.0, -1),
            new HoldingsColumn("inst_city_state", null, 1.0, -1),
            new HoldingsColumn("inst_addr", null, 1.0, -1),
            new HoldingsColumn("inst_url", null, 1.0, -1),
    };

    /**
     * COLUMNS and FIELDS keep the order stock, portfolio, holding, matching the route choice in
     * loadData, so both are indexed by the search value 0, 1 or 2.
     */
    private static final HoldingsColumn COLUMNS[][] = new HoldingsColumn[][]{
            STOCK_COLUMNS,
            PORTFOLIO_COLUMNS,
            HOLDING_COLUMNS
    };

    /**
     * Comma-joined id lists sent as the fields query parameter, built once from the column arrays
     * above.
     */
    private static final XString FIELDS[] = new XString[]{
            buildLine(STOCK_COLUMNS),
            buildLine(PORTFOLIO_COLUMNS),
            buildLine(HOLDING_COLUMNS)
    };

    /**
     * Rows requested per page, sent as the limit parameter.
     */
    private static final int PAGE_ROW_LIMIT = 100;

    private HoldingsScheme scheme = null;

    public static XJsonObject createSettings(Object symbol) {
        // New settings start in stock search (0) on the given symbol, not a favorite, with
        // portfolio_id -1.
        XJsonObject result = new XJsonObject(DEFAULTS.get(30));
        result.set("symbol", symbol);
        result.set("search", 0);
        result.set("is_favorite", false);
        result.set("portfolio_id", -1);
        return result;
    }

    /**
     * Joins the column ids with commas, e.g. ticker, comp_name and inst_nbr give
     * ticker,comp_name,inst_nbr; an empty array returns null.
     */
    private static XString buildLine(HoldingsColumn[] columns) {
        XString line = null;
        for (int z = 0; z < columns.length; z++) {
            line = line == null ? columns[z].id : line.append(',', columns[z].id);
        }
        return line;
    }

    /**
     * Shared with HoldingsInfo, which registers its animation listener on it.
     */
    public XTimer timer = null;
    public HoldingsToolbar toolbar = null;
    public HoldingsTable table = null;

    public HoldingsInfo holdings = null;

    private HoldingsPages pages = null;

    public HoldingsModule(Module game) {
        this.scheme = new HoldingsScheme(this, game);
    }

    @Override
    public ModuleScheme getScheme() {
        return scheme;
    }

    @Override
    public void build(XJsonObject json) {
        setLoading(0.3, "Building Settings");
        scheme.build();

        setLoading(0.5, "Creating Components");
        // The timer is created before HoldingsInfo because that constructor registers a listener
        // on it.
        timer = new XTimer(50L);
        toolbar = new HoldingsToolbar(this, scheme);
        table = new HoldingsTable(this, scheme);

        holdings = new HoldingsInfo(this, scheme);

        pages = new HoldingsPages(this, scheme);

        setLoading(0.5, "Building Layout");

        XPage headerPage = new XPage();
        headerPage.setHeader(new XSpacer(5, 5));
        headerPage.setCenter(toolbar);
        headerPage.setFooter(new XSpacer(5, 5));

        XPage centerPage = new XPage();
        centerPage.setHeader(holdings);
        centerPage.setCenter(table);
        centerPage.setFooter(pages);

        setLoading(0.7, "Parsing Settings");
        // Settings are parsed before setSymbol so the first load uses the saved symbol and mode;
        // forceUpdate true makes it load even if nothing changed.
        scheme.parseSettings(json);
        setSymbol(scheme.symbol, scheme.search, true);
        updateScheme();

        setHeader(headerPage);
        setCenter(centerPage);
    }

    @Override
    public void destroy() {
        // Stopping the timer ends the pie animation redraws; the table is then emptied.
        if (timer != null) {
            timer.stop();
        }
        if (table != null) {
            table.setRows(null, false, true);
        }
    }

    @Override
    public void updateScheme() {
        setBackground(scheme.background);
        setStyle(0, scheme.background);

        // The guards tolerate calls made before build has created these components.
        if (toolbar != null) toolbar.updateScheme();

        if (holdings != null) holdings.updateScheme();

        layout();
    }

    @Override
    public void setSymbol(XString symbol) {
        setSymbol(symbol, 0, true);
    }

    public void setSymbol(XString symbol, int search, boolean forceUpdate) {
        // A changed symbol or mode, or a forced update, restarts at page 0 with the default sort
        // and sortBack cleared.
        if (forceUpdate
                || !scheme.symbol.isEqual(symbol)
                || scheme.search != search) {

            scheme.symbol = symbol;
            scheme.search = search;

            scheme.page = 0;
            scheme.sort = HoldingsScheme.SORT_DEFAULT;
            scheme.sortBack = false;

            updateScheme();
        }

        // Nothing loads in portfolio mode (search 1) without a chosen portfolio, or in other modes
        // with an empty symbol; otherwise the load runs on a pool thread, off the caller's thread.
        if (scheme.search == 1 ? scheme.portfolio == null :
                scheme.symbol.isEmpty()) {
            return;
        }

        Helper.submitToPool(() -> loadData(forceUpdate));
    }

    public void saveFavorite(XString symbol, boolean add) {
        // Adds the symbol to the user's favorites with PUT or removes it with DELETE, on a pool
        // thread with a 15000 timeout; the response is not used and no reload follows.
        Helper.submitToPool(() -> XLoader.loadFromURL(
                Properties.getURL(Properties.get("HOLDINGS_API_URL",
                        "https://api.holdings.example/institutions/v1.0/")
                                .append("favorites/user/##USER##/", "?user=##USER##&auth=##AUTH##&ids=##SYMBOL##"),
                        symbol, null, null),
                null, add ? XLoader.TYPE_PUT : XLoader.TYPE_DELETE, 15000));
    }

    /**
     * synchronized, so loads submitted by quick successive setSymbol calls run one after another
     * instead of interleaving their table and info updates.
     */
    private synchronized void loadData(boolean forceUpdate) {
        // Read once, so a mode change while this load runs cannot mix route, fields and columns.
        final int search = scheme.search;

        if (forceUpdate) {
            // Only a forced load empties the info strip; paging or re-sorting leaves the current
            // boxes on screen.
            holdings.clear();
        }

        table.setRows(null, true, forceUpdate);

        // Route by mode: search 0 takes the stock or favorite-stock route, search 1 with a
        // portfolio the portfolio routes, search 2 the institution route scoped to the portfolio
        // when one is set, anything else an empty route. E.g. search 0, not favorite, sort
        // mkt_val, sortBack false, page 2 gives
        // holdings/symbols/##SYMBOL##/?user=##USER##&auth=##AUTH##&fields=<stock
        // fields>&sort=-mkt_val&limit=100&page=2. In portfolio mode the portfolio id, not the
        // symbol, is passed to getURL.
        XJsonObject json = new XJsonObject(XLoader.loadFromURL(Properties.getURL(
                Properties.get("HOLDINGS_API_URL", "https://api.holdings.example/institutions/v1.0/")
                        /* symbol route/param */
                        .append(search == 0 ? //stock
                                        (scheme.isFavorite ? "favorites/user/##USER##/symbols/##SYMBOL##" :
                                                "holdings/symbols/##SYMBOL##/") :
                                        (search == 1 && scheme.portfolio != null) ? //portfolio
                                                (scheme.isFavorite ? "favorites/user/##USER##/portfolio/##SYMBOL##" :
                                                        "holdings/user/##USER##/portfolio/##SYMBOL##/") :
                                                search == 2 ?   //holding
                                                        (scheme.portfolio != null ?
                                                                ("##SYMBOL##/holdings/user/##USER##/portfolio/" + scheme.portfolio.id) :
                                                                "##SYMBOL##/holdings") :
                                                        "",
                                /* user and auth query */
                                "?user=##USER##&auth=##AUTH##",
                                /* fields params */
                                "&fields=", FIELDS[search],
                                /* sort params */
                                "&sort=", scheme.sortBack ? '+' : '-', scheme.sort,
                                /* limit params */
                                "&limit=", PAGE_ROW_LIMIT,
                                /* page params */
                                "&page=", scheme.page
                        ),

                        (search == 1 && scheme.portfolio != null) ? scheme.portfolio.id : scheme.symbol,
                        null, null), null, false));

        // Totals come from totals.numberOfInstitutionsHolding; when absent, summary is null, which
        // later hides the info strip.
        XJsonObject summary = !json.contains("totals") ? null :
                json.get("totals").get("numberOfInstitutionsHolding");

        XJsonArray holdingsArray = json.getArray("holdings");
        XJsonObject firstHolding = holdingsArray == null || holdingsArray.isEmpty() ?
                null : holdingsArray.get(0);
        // With no rows the table and pager are emptied and the info strip is left as it was.
        if (holdingsArray == null || firstHolding == null) {
            table.setRows(null, false, true);
            pages.setPageCount(0);
            updateScheme();
            return;
        }

        holdings.setVisible(summary != null);

        // An empty object lets the summary getters below be called, returning their 0 defaults.
        if (summary == null) {
            summary = new XJsonObject();
        }

        // The info strip, company name and columns are refreshed only for the first page under the
        // default sort with sortBack off; other pages and sorts keep what is shown. Both branches
        // pass the first five rows of this page, or fewer on a short page, as the top list.
        if (!scheme.sortBack && scheme.sort.isEqual(HoldingsScheme.SORT_DEFAULT)
                && scheme.page == 0) {

            if (search == HoldingsScheme.SEARCH_STOCK || search == HoldingsScheme.SEARCH_PORTFOLIO) {
                toolbar.setCompany(firstHolding.getString("comp_name", null));
                XArray<XJsonObject> arrayTop = new XArray<>();
                for (int z = 0; z < holdingsArray.size() && z < 5; z++) {
                    arrayTop.add(holdingsArray.get(z));
                }
                holdings.setInfo(summary.getInteger("allShares", 0),
                        summary.getInteger("increasedShares", 0),
                        summary.getInteger("decreasedShares", 0),
                        summary.getInteger("unchangedShares", 0),
                        (long) summary.getDouble("allSharesValue", 0),
                        (long) summary.getDouble("increasedSharesValue", 0),
                        (long) summary.getDouble("decreasedSharesValue", 0),
                        (long) summary.getDouble("unchangedSharesValue", 0),
                        firstHolding.getDouble("inst_shares_held_pct", 0),
                        firstHolding.getLong("shares_out", 0),
                        firstHolding.getLong("inst_val", 0),
                        arrayTop);
            } else { //inst
                // Institution mode takes name, address, phone, city and URL from the first row,
                // using - for any missing field.
                toolbar.setCompany(firstHolding.getString("inst_name", null));
                XArray<XJsonObject> arrayTop = new XArray<>();
                for (int z = 0; z < holdingsArray.size() && z < 5; z++) {
                    arrayTop.add(holdingsArray.get(z));
                }
                holdings.setInfoInst(
                        firstHolding.getString("inst_addr", "-"),
                        firstHolding.getString("inst_phone_nbr", "-"),
                        firstHolding.getString("inst_city_state", "-"),
                        firstHolding.getString("inst_url", "-"),
                        firstHolding.getDouble("inst_val", 0),
                        (long) summary.getDouble("allSharesValue", 0),
                        arrayTop);
            }

            // Columns are set before the rows so the new rows are laid out with the columns of
            // their mode.
            table.setColumns(COLUMNS[search]);
        }

        table.setRows(holdingsArray, false, true);
        // numPages defaults to 1 when the response omits it.
        pages.setPageCount(json.getInteger("numPages", 1));
        updateScheme();
    }
}
