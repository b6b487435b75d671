/*
 * Defines the set of columns a quote or portfolio view can show, each as a constant pairing a
 * numeric id with a label, a description and a flag that picks a derived font for list cells.
 * Preset arrays group these constants for different views. The parse methods turn a saved list of
 * ids, either a JSON array or a '|'-separated string, back into constants by matching ids against
 * a source array, and the build methods write ids back out. display renders one field of a Quote
 * or PortfolioStock row as text through the display* helpers, and compare orders two rows by one
 * field. Both methods branch on the field id and check quote fields before portfolio fields, so a
 * missing quote hides or outranks everything except the symbol.
 */
package com.evveren.connection;

import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XListBox;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XDate;
import com.fendafen.object.XMath;
import com.fendafen.object.XNumber;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

/**
 * Every lookup in this class matches fields by id, never by object identity, so a copy made with
 * the copy constructor behaves exactly like the constant it came from. Implementing XListBox.Cell
 * lets a constant be put straight into a list box, with string() as its text and getFont choosing
 * its font.
 */
public class StockField extends XObject implements XListBox.Cell
{

    /**
     * Placeholder text returned by the display helpers for a null, zero or unhandled value.
     * displayRatio never returns it, so a zero ratio is still formatted as a number.
     */
    public static final XString EMPTY_VALUE = new XString("-");

    /**
     * The ids are what buildFields and buildPlainFields save and what the parse methods match on.
     * Changing an id makes saved lists silently lose that column. The second argument sets
     * isImportant, which getFont turns into a derived font. No constant is given id 66, so a saved
     * 66 matches nothing and is dropped when parsed.
     */
    public static final StockField FIELD_SYMBOL = new StockField(0, true, "Symbol", "An arrangement of characters representing a listed security available for trade");
    public static final StockField FIELD_LAST_PRICE = new StockField(1, true, "Last", "The most recent price data available during trading hours");
    /**
     * display has no branch for this id, so its cell text is always EMPTY_VALUE. compare orders it
     * by q.changeTrend through compareObject.
     */
    public static final StockField FIELD_TREND = new StockField(2, true, "Trend", "A visual representation of the latest trades");
    public static final StockField FIELD_LAST_CHANGE = new StockField(3, true, "Chg", "The raw change in value vs. the Open");
    public static final StockField FIELD_LAST_RATIO = new StockField(4, true, "%Chg", "The percentage change in value vs. the Open");
    public static final StockField FIELD_BID_PRICE = new StockField(5, true, "Bid Price", "The price a buyer is willing to pay for a security");
    public static final StockField FIELD_BID_SIZE = new StockField(6, true, "Bid Size", "The amount of shares a buyer is willing to buy at the Bid Price");
    public static final StockField FIELD_ASK_PRICE = new StockField(7, true, "Ask Price", "The price a seller is willing to accept for a security");
    public static final StockField FIELD_ASK_SIZE = new StockField(8, true, "Ask Size", "The amount of shares a seller is willing to sell at the Ask Price");
    public static final StockField FIELD_SPREAD = new StockField(9, true, "Spread", "The difference between the Bid Price and Ask Price");
    public static final StockField FIELD_HIGH = new StockField(10, false, "High", "The highest price that has been reached in the current trading day");
    public static final StockField FIELD_LOW = new StockField(11, false, "Low", "The lowest price that has been reached in the current trading day");
    public static final StockField FIELD_VOLUME = new StockField(12, true, "Volume", "The number of shares or contracts traded");
    public static final StockField FIELD_SHARES = new StockField(13, false, "Shares", "A user-supplied field that contains the number of shares owned of a stock");
    public static final StockField FIELD_BASE = new StockField(14, false, "Base", "A user-supplied field that contains the base price paid for a stock");
    public static final StockField FIELD_GAIN_LOSS = new StockField(15, true, "Gain/Loss", "The amount gained or lost in value due to any changes since purchasing the stock");
    public static final StockField FIELD_GAIN_LOSS_TODAY = new StockField(16, true, "Gain/Loss Today", "The amount gained or lost in value due to today's market");
    public static final StockField FIELD_TOTAL = new StockField(17, true, "Total", "The total value of the position");
    public static final StockField FIELD_LAST_TIME = new StockField(18, true, "Last Time", "The timestamp for the most recent update to the Last Price field");
    public static final StockField FIELD_GAIN_LOSS_SHARE = new StockField(19, true, "Gain/Loss Share", "The number of \"shares gained\" in value due to any changes since purchasing the stock");
    public static final StockField FIELD_GAIN_LOSS_RATIO = new StockField(20, true, "Gain/Loss %", "The percentage value gained or lost due to any changes since purchasing the stock");
    public static final StockField FIELD_EPS = new StockField(21, false, "EPS", "The portion of a company's profit allocated to each outstanding share of common stock");
    public static final StockField FIELD_PE = new StockField(22, false, "P/E", "A ratio of a company's current share price compared to its per-share earnings");
    public static final StockField FIELD_DIVIDENDS = new StockField(23, false, "Dividends", "A distribution of a portion of the company's earnings, decided by the board of directors, to a class of its shareholders");
    public static final StockField FIELD_MARKET_CAP = new StockField(24, false, "Market Cap", "The total dollar market value of all of a company's outstanding shares");
    public static final StockField FIELD_YESTERDAY = new StockField(25, false, "Previous Close", "The close price from the previous trading session");
    public static final StockField FIELD_OPEN = new StockField(26, false, "Open", "The price at the official beginning of the trading day");
    public static final StockField FIELD_YEAR_HIGH = new StockField(27, false, "52 High", "The highest price that has been reached in the last 52 weeks");
    public static final StockField FIELD_YEAR_LOW = new StockField(28, false, "52 Low", "The lowest price that has been reached in the last 52 weeks");
    public static final StockField FIELD_EXCHANGE = new StockField(29, false, "Exchange", "The marketplace from which the data for this stock is originated");
    public static final StockField FIELD_AVG_VOLUME = new StockField(30, false, "AVG Volume", "The average amount of individual securities traded in a day");
    public static final StockField FIELD_DESCRIPTION = new StockField(31, true, "Description", "A more elaborate representation of the security's title");
    public static final StockField FIELD_POST_PRICE = new StockField(32, false, "Pre/Post Market", "The current price outside of standard market hours");
    public static final StockField FIELD_STRIKE_PRICE = new StockField(33, false, "Strike Price", "The price at which a specific derivative contract can be excercised");
    public static final StockField FIELD_LAST_SIZE = new StockField(34, true, "Last Size", "The size of the last executed order");
    public static final StockField FIELD_LAST_EXCHANGE = new StockField(35, false, "Last Exchange", "The marketplace from which the last data for a stock has originated");
    public static final StockField FIELD_EXPIRATION_DATE = new StockField(36, false, "Expiration Date", "The last day that an options or futures contract is valid");
    public static final StockField FIELD_OPEN_INTEREST = new StockField(37, false, "Open Interest", "The total number of  options or futures contracts that are not closed or delivered on a particular day");
    public static final StockField FIELD_BETA = new StockField(38, false, "Beta", "A measure of the volatility, or systematic risk, of a security or a portfolio in comparison to the market as a whole");
    /**
     * Neither display nor compare has a branch for this id. Its text is always EMPTY_VALUE, and
     * rows compare equal once both have a portfolio entry.
     */
    public static final StockField FIELD_ALERTS = new StockField(39, false, "Alerts", "A field that shows any user-created alerts that have been triggered by the stock");
    public static final StockField FIELD_DAYS_HELD = new StockField(40, false, "Days Held", "The number of days a stock has been owned");
    /**
     * display has no branch for this id and returns EMPTY_VALUE. compare sorts it by
     * q.changeRatio, the same value used for %Chg.
     */
    public static final StockField FIELD_CHANGE_GAUGE = new StockField(41, false, "%Chg Gauge", "A visual representation of the change for the day");
    public static final StockField FIELD_COMMISSION = new StockField(42, false, "Commission", "A user-supplied field that contains the service charge assessed by a broker or advisor");
    public static final StockField FIELD_PURCHASE_DATE = new StockField(43, false, "Purchase Date", "A user-supplied field that contains the date of purchase for a stock");
    public static final StockField FIELD_TOTAL_COST = new StockField(44, false, "Total Cost", "The total cost of the position");
    public static final StockField FIELD_POST_TIME = new StockField(45, false, "Pre/Post Market Time", "The timestamp for the most recent update to the Pre/Post Market field");
    public static final StockField FIELD_POST_CHANGE = new StockField(46, false, "Pre/Post Chg", "The raw change in value between market close and the next open");
    public static final StockField FIELD_POST_RATIO = new StockField(47, false, "Pre/Post %Chg", "The percentage change in value between market close and the next open");
    public static final StockField FIELD_ACTIVITY_TIME = new StockField(48, false, "Last Activity Time", "The timestamp for the most recent activity or change of any type");
    public static final StockField FIELD_YESTERDAY_TIME = new StockField(49, false, "Previous Close Date/Time", "The timestamp for the most recent market close");
    public static final StockField FIELD_CURRENCY_CODE = new StockField(50, false, "Currency Code", "The code indicating the type of currency that is being displayed");
    public static final StockField FIELD_DILUTED_EPS = new StockField(51, false, "Diluted EPS", "A metric used to gauge the EPS if all convertible securities were excercised");
    public static final StockField FIELD_DILUTED_EPS_TIME = new StockField(52, false, "Diluted EPS Date/Time", "The timestamp for the most recent change to Diluted EPS");
    public static final StockField FIELD_EPC_TIME = new StockField(53, false, "EPS Date/Time", "The timestamp for the most recent change to EPS");
    public static final StockField FIELD_YEAR_HIGH_TIME = new StockField(54, false, "52 High Date/Time", "The timestamp for the most recent change to 52 Week High");
    public static final StockField FIELD_YEAR_LOW_TIME = new StockField(55, false, "52 Low Date/Time", "The timestamp for the most recent change to 52 week Low");
    public static final StockField FIELD_LIMIT_DOWN = new StockField(56, false, "Limit Down", "The maximum price that a commodity futures contract may decline in one trading day");
    public static final StockField FIELD_LIMIT_UP = new StockField(57, false, "Limit Up", "The maximum price that a commodity futures contract may rise in one trading day");
    public static final StockField FIELD_SHORT_INTEREST = new StockField(58, false, "Short Interest", "The quantity of stock shares that investors have sold short but not yet covered or closed out");
    public static final StockField FIELD_RECENT_PRICE = new StockField(59, true, "Most Recent Last", "The most recent price data available including after hours, pre and post");
    public static final StockField FIELD_RECENT_TIME = new StockField(60, true, "Most Recent Last Time", "The timestamp for the most recent change to Most Recent Last");
    public static final StockField FIELD_DIVIDEND_YIELD = new StockField(61, false, "Dividend Yield", "A ratio that shows how much a company pays out in dividends each year relative to share price");
    public static final StockField FIELD_PRICE_TO_BOOK = new StockField(62, false, "Price To Book Ratio", "A ratio to compare a stock's market value to its book value");
    /**
     * display returns EMPTY_VALUE for this id, while compare orders it by q.priceDirection.
     */
    public static final StockField FIELD_TICK_ARROW = new StockField(63, false, "Tick Arrow", "A visual representation of the last tick direction");
    /**
     * Like Alerts, this id has no branch in display or compare. It shows EMPTY_VALUE and only
     * sorts by whether a portfolio entry is present.
     */
    public static final StockField FIELD_NEWS = new StockField(64, true, "News", "A link to the top news for a stock");
    public static final StockField FIELD_SETTLE = new StockField(65, false, "Settle", "The date by which an executed security trade must be settled");

    public static final StockField FIELD_RECENT_CHANGE = new StockField(67, true, "Recent Chg", "The most recent price change");
    public static final StockField FIELD_RECENT_RATIO = new StockField(68, true, "Recent %Chg", "The most recent price percentage change");

    /**
     * Bid and Ask show price and size together through displayLevel, but compare sorts them by
     * price alone, the same way as Bid Price and Ask Price.
     */
    public static final StockField FIELD_BID = new StockField(69, false, "Bid", "The price and amount of shares a buyer is willing to pay");
    public static final StockField FIELD_ASK = new StockField(70, false, "Ask", "The price and amount of shares a seller is willing to accept");

    /**
     * display always formats this field with 4 decimals, ignoring the caller's numDec.
     */
    public static final StockField FIELD_VWAP = new StockField(71, false, "VWAP", "VWAP equals the dollar value of all trading periods divided by the total trading volume for the current day");
    public static final StockField FIELD_MTD_CHANGE_PCT = new StockField(72, false, "MTD %Chg", "Percent price change between current close and previous month close");
    public static final StockField FIELD_YTD_CHANGE_PCT = new StockField(73, false, "YTD %Chg", "Percent price change between current close and previous year close");
    /**
     * Read from PortfolioStock.text rather than the quote. A null note shows XString.STRING_EMPTY
     * instead of "-".
     */
    public static final StockField FIELD_TEXT_BOX = new StockField(74, false, "Note", "Custom description");
    /**
     * A null status also shows XString.STRING_EMPTY rather than EMPTY_VALUE.
     */
    public static final StockField FIELD_STATUS = new StockField(75, false, "Status", "Status of data e.g EOD or Delayed");
    public static final StockField FIELD_IMBALANCE = new StockField(76, false, "Imbalance", "Order imbalance play data");
    public static final StockField FIELD_IMBALANCE_TIME = new StockField(77, false, "Imbalance Time", "Order imbalance play data time");
    public static final StockField FIELD_UNDERLIER = new StockField(78, false, "Underlier", "Underlier");
    public static final StockField FIELD_MATURITY = new StockField(79, false, "Maturity", "Maturity");
    public static final StockField FIELD_TIER = new StockField(80, false, "Tier", "Tier");
    public static final StockField FIELD_CLAUSE = new StockField(81, false, "Doc Clause", "Doc Clause");
    public static final StockField FIELD_CFIS = new StockField(82, false, "CFIS", "CFIS");
    public static final StockField FIELD_CUSIP = new StockField(83, false, "CUSIP", "CUSIP");
    public static final StockField FIELD_ISIN = new StockField(84, false, "ISIN", "ISIN");
    public static final StockField FIELD_CURRENT_RATIO = new StockField(85, false, "Current Ratio", "Current Ratio");
    public static final StockField FIELD_QUICK_RATIO = new StockField(86, false, "Quick Ratio", "Quick Ratio");
    public static final StockField FIELD_CASH_RATIO = new StockField(87, false, "Cash Ratio", "Cash Ratio");
    public static final StockField FIELD_INTEREST_RATIO = new StockField(88, false, "Interest Coverage Ratio", "Interest Coverage Ratio");
    public static final StockField FIELD_DEBT_EQUITY = new StockField(89, false, "Debt/Equity", "Debt/Equity");

    /**
     * These arrays are passed as src or defFields to the parse methods. A saved id is kept only if
     * the src array it is parsed against contains it, so parsing against SIMPLE keeps just these
     * five ids.
     */
    public static final StockField[] FIELDS_TABLE_SIMPLE = {FIELD_SYMBOL, FIELD_LAST_PRICE, FIELD_LAST_CHANGE, FIELD_LAST_RATIO, FIELD_LAST_TIME};
    public static final StockField[] FIELDS_TABLE_EXTENDED = {FIELD_SYMBOL, FIELD_LAST_PRICE, FIELD_LAST_CHANGE, FIELD_LAST_RATIO, FIELD_LAST_SIZE, FIELD_VOLUME, FIELD_TREND, FIELD_BID_PRICE, FIELD_BID_SIZE, FIELD_ASK_PRICE, FIELD_ASK_SIZE, FIELD_LAST_TIME, FIELD_OPEN, FIELD_HIGH, FIELD_LOW};
    /**
     * Lists each of the 89 field constants once, so parsing against this array keeps every known
     * id.
     */
    public static final StockField[] FIELDS_TABLE_FULL = {FIELD_SYMBOL, FIELD_DESCRIPTION, FIELD_TEXT_BOX,
            FIELD_LAST_PRICE, FIELD_LAST_CHANGE, FIELD_LAST_RATIO, FIELD_LAST_TIME, FIELD_LAST_SIZE, FIELD_VOLUME,
            FIELD_TREND, FIELD_TICK_ARROW, FIELD_BID, FIELD_BID_PRICE, FIELD_BID_SIZE, FIELD_ASK, FIELD_ASK_PRICE, FIELD_ASK_SIZE,
            FIELD_NEWS, FIELD_MARKET_CAP, FIELD_PE, FIELD_OPEN, FIELD_HIGH, FIELD_LOW, FIELD_YESTERDAY, FIELD_SPREAD,
            FIELD_BETA, FIELD_EPS, FIELD_DIVIDENDS, FIELD_DIVIDEND_YIELD, FIELD_YEAR_HIGH, FIELD_YEAR_LOW, FIELD_EXCHANGE,
            FIELD_CHANGE_GAUGE, FIELD_AVG_VOLUME, FIELD_EXPIRATION_DATE, FIELD_ALERTS, FIELD_BASE, FIELD_SHARES,
            FIELD_COMMISSION, FIELD_PURCHASE_DATE, FIELD_DAYS_HELD, FIELD_STRIKE_PRICE, FIELD_SETTLE, FIELD_GAIN_LOSS_TODAY,
            FIELD_GAIN_LOSS, FIELD_GAIN_LOSS_RATIO, FIELD_GAIN_LOSS_SHARE, FIELD_TOTAL, FIELD_TOTAL_COST, FIELD_LAST_EXCHANGE,
            FIELD_OPEN_INTEREST, FIELD_SHORT_INTEREST, FIELD_MTD_CHANGE_PCT, FIELD_YTD_CHANGE_PCT, FIELD_POST_PRICE, FIELD_POST_CHANGE,
            FIELD_POST_RATIO, FIELD_POST_TIME, FIELD_ACTIVITY_TIME, FIELD_YESTERDAY_TIME, FIELD_CURRENCY_CODE, FIELD_DILUTED_EPS,
            FIELD_DILUTED_EPS_TIME, FIELD_EPC_TIME, FIELD_YEAR_HIGH_TIME, FIELD_YEAR_LOW_TIME, FIELD_LIMIT_DOWN, FIELD_LIMIT_UP,
            FIELD_PRICE_TO_BOOK, FIELD_RECENT_PRICE, FIELD_RECENT_CHANGE, FIELD_RECENT_RATIO, FIELD_RECENT_TIME,
            FIELD_VWAP, FIELD_STATUS, FIELD_IMBALANCE, FIELD_IMBALANCE_TIME, FIELD_UNDERLIER, FIELD_MATURITY, FIELD_TIER, 
            FIELD_CLAUSE, FIELD_CFIS, FIELD_CUSIP, FIELD_ISIN, FIELD_CURRENT_RATIO, FIELD_QUICK_RATIO,
            FIELD_CASH_RATIO, FIELD_INTEREST_RATIO, FIELD_DEBT_EQUITY};
    /**
     * Uses the Most Recent price, change, ratio and time instead of the Last variants, and has no
     * Symbol column.
     */
    public static final StockField[] FIELDS_QUOTE_COMPARE = {FIELD_RECENT_PRICE, FIELD_RECENT_CHANGE, FIELD_RECENT_RATIO, FIELD_RECENT_TIME, FIELD_TREND, FIELD_BID, FIELD_ASK, FIELD_MARKET_CAP, FIELD_OPEN, FIELD_HIGH, FIELD_LOW, FIELD_SPREAD, FIELD_YEAR_HIGH, FIELD_YEAR_LOW, FIELD_EXCHANGE, FIELD_CURRENCY_CODE, FIELD_VOLUME, FIELD_AVG_VOLUME, FIELD_DIVIDENDS, FIELD_DIVIDEND_YIELD, FIELD_PE, FIELD_BETA, FIELD_EPS, FIELD_DILUTED_EPS, FIELD_DILUTED_EPS_TIME, FIELD_EPC_TIME, FIELD_PRICE_TO_BOOK, FIELD_VWAP};
    public static final StockField[] FIELDS_QUOTE_FULL = {FIELD_LAST_PRICE, FIELD_LAST_CHANGE, FIELD_LAST_RATIO, FIELD_LAST_TIME, FIELD_LAST_SIZE, FIELD_VOLUME, FIELD_TREND, FIELD_TICK_ARROW, FIELD_BID, FIELD_BID_PRICE, FIELD_BID_SIZE, FIELD_ASK, FIELD_ASK_PRICE, FIELD_ASK_SIZE, FIELD_MARKET_CAP, FIELD_PE, FIELD_OPEN, FIELD_HIGH, FIELD_LOW, FIELD_YESTERDAY, FIELD_SPREAD, FIELD_BETA, FIELD_EPS, FIELD_DIVIDENDS, FIELD_DIVIDEND_YIELD, FIELD_YEAR_HIGH, FIELD_YEAR_LOW, FIELD_EXCHANGE, FIELD_CHANGE_GAUGE, FIELD_AVG_VOLUME, FIELD_EXPIRATION_DATE, FIELD_STRIKE_PRICE, FIELD_SETTLE, FIELD_LAST_EXCHANGE, FIELD_OPEN_INTEREST, FIELD_SHORT_INTEREST, FIELD_MTD_CHANGE_PCT, FIELD_YTD_CHANGE_PCT, FIELD_POST_PRICE, FIELD_POST_CHANGE, FIELD_POST_RATIO, FIELD_POST_TIME, FIELD_ACTIVITY_TIME, FIELD_YESTERDAY_TIME, FIELD_CURRENCY_CODE, FIELD_DILUTED_EPS, FIELD_DILUTED_EPS_TIME, FIELD_EPC_TIME, FIELD_YEAR_HIGH_TIME, FIELD_YEAR_LOW_TIME, FIELD_LIMIT_DOWN, FIELD_LIMIT_UP, FIELD_PRICE_TO_BOOK, FIELD_RECENT_PRICE, FIELD_RECENT_CHANGE, FIELD_RECENT_RATIO, FIELD_RECENT_TIME, FIELD_VWAP, FIELD_STATUS, FIELD_IMBALANCE, FIELD_IMBALANCE_TIME, FIELD_UNDERLIER, FIELD_MATURITY, FIELD_TIER, 
            FIELD_CLAUSE, FIELD_CFIS, FIELD_CUSIP, FIELD_ISIN, FIELD_CURRENT_RATIO, FIELD_QUICK_RATIO,
            FIELD_CASH_RATIO, FIELD_INTEREST_RATIO, FIELD_DEBT_EQUITY};
    /**
     * Same columns as an open/high/low/close bar plus volume and time, in that order.
     */
    public static final StockField[] FIELDS_HISTORY_SIMPLE = {FIELD_OPEN, FIELD_HIGH, FIELD_LOW, FIELD_LAST_PRICE, FIELD_VOLUME, FIELD_LAST_TIME};
    /**
     * The three TIP arrays grow step by step: EXTENDED adds bid/ask and fundamentals to SIMPLE,
     * and FULL adds only Status to EXTENDED.
     */
    public static final StockField[] FIELDS_TIP_SIMPLE = {FIELD_RECENT_PRICE, FIELD_RECENT_CHANGE, FIELD_RECENT_RATIO, FIELD_LAST_SIZE, FIELD_VOLUME, FIELD_HIGH, FIELD_LOW, FIELD_OPEN, FIELD_LAST_TIME};
    public static final StockField[] FIELDS_TIP_EXTENDED = {FIELD_RECENT_PRICE, FIELD_RECENT_CHANGE, FIELD_RECENT_RATIO, FIELD_LAST_SIZE, FIELD_VOLUME, FIELD_BID, FIELD_ASK, FIELD_HIGH, FIELD_LOW, FIELD_OPEN, FIELD_YEAR_HIGH, FIELD_YEAR_LOW, FIELD_DIVIDENDS, FIELD_DIVIDEND_YIELD, FIELD_BETA, FIELD_EPS, FIELD_DILUTED_EPS, FIELD_MARKET_CAP, FIELD_MTD_CHANGE_PCT, FIELD_YTD_CHANGE_PCT, FIELD_LAST_TIME};
    public static final StockField[] FIELDS_TIP_FULL = {FIELD_RECENT_PRICE, FIELD_RECENT_CHANGE, FIELD_RECENT_RATIO, FIELD_LAST_SIZE, FIELD_VOLUME, FIELD_BID, FIELD_ASK, FIELD_HIGH, FIELD_LOW, FIELD_OPEN, FIELD_YEAR_HIGH, FIELD_YEAR_LOW, FIELD_DIVIDENDS, FIELD_DIVIDEND_YIELD, FIELD_BETA, FIELD_EPS, FIELD_DILUTED_EPS, FIELD_MARKET_CAP, FIELD_MTD_CHANGE_PCT, FIELD_YTD_CHANGE_PCT, FIELD_LAST_TIME, FIELD_STATUS};

    /**
     * The key for parsing, building, display and compare, and the value that is persisted.
     */
    public int id = 0;
    /**
     * Read only by getFont. When true, the cell uses a font derived from the component's font.
     */
    public boolean isImportant = false;
    /**
     * Returned by string(), so it is both the cell text and the key for compare(Object).
     */
    public XString name = null;
    /**
     * Set by the constructors and copied by the copy constructor, but not read anywhere else in
     * this class.
     */
    public XString description = null;

    /**
     * Copies the four values of f into a new instance. Because matching is by id, the copy is
     * interchangeable with f in parse, display, compare and direction. f must not be null.
     */
    public StockField(StockField f)
    {
        this(f.id, f.isImportant, f.name, f.description);
    }

    /**
     * n and d may be any object and are converted through XString.get, which is how the constants
     * pass plain Java string literals.
     */
    public StockField(int i, boolean b, Object n, Object d)
    {
        id = i;
        isImportant = b;
        name = XString.get(n);
        description = XString.get(d);
    }

    /**
     * Used as the list-box text and by compare(Object) below.
     */
    @Override
    public XString string()
    {
        return name;
    }

    /**
     * Orders cells by label text against o.toString(), not by id, so sorting a list of fields is
     * alphabetical. A null o throws NullPointerException.
     */
    @Override
    public int compare(Object o)
    {
        return string().compare(o.toString());
    }

    /**
     * The font is chosen per field, not per value, so every cell of an important column gets the
     * same derived font from the component v.
     */
    @Override
    public XFont getFont(XComponent v)
    {
        // important fields are shown with a derived (bold) font
        return isImportant ? v.getFont().derive(0, 1) : v.getFont();
    }

    /**
     * Converts a '|'-separated id string straight into a JSON id array by chaining
     * parsePlainFields and buildFields. Ids not found in src are dropped, and a null list yields
     * the ids of defFields. For example, "0|1|999" parsed against FIELDS_TABLE_FULL becomes the
     * JSON array of 0 and 1.
     */
    public static XJsonArray getJsonFields(StockField[] src, XString list, StockField[] defFields)
    {
        return buildFields(parsePlainFields(src, list, defFields));
    }

    /**
     * Maps each integer in list to the first constant in src with that id, keeping list order.
     * Unknown ids are skipped, and duplicates in list produce duplicate columns. A null list
     * returns the defFields array itself, not a copy. An empty list returns an empty array, not
     * the defaults. For example, [5, 99, 0] against FIELDS_TABLE_FULL gives {Bid Price, Symbol}.
     */
    public static StockField[] parseFields(StockField[] src, XJsonArray list, StockField[] defFields)
    {
        if (list == null) return defFields;
        XArray<StockField> tmpArray = new XArray<>();
        int code;
        for (int i = 0; i < list.size(); i++)
        {
            // An entry that cannot be read as an integer becomes -1, which no constant uses, so it
            // is skipped like an unknown id.
            code = list.getInteger(i, -1);
            // A linear scan of src for each entry. The break stops at the first match, so src
            // order only matters if src holds two constants with the same id.
            for (int j = 0; j < src.length; j++)
                if (src[j].id == code)
                {

                    tmpArray.add(src[j]);
                    break;
                }
        }
        // Copies the growable list into a plain array of exactly the matched length, so the caller
        // never sees empty slots for dropped ids.
        StockField[] dst = new StockField[tmpArray.size()];
        for (int i = 0; i < tmpArray.size(); i++) dst[i] = tmpArray.get(i);
        return dst;
    }

    /**
     * Writes the ids in array order. For ids present in src, parseFields on the result gives back
     * the same sequence. A null fields array throws on fields.length.
     */
    public static XJsonArray buildFields(StockField[] fields)
    {
        XJsonArray arrResult = new XJsonArray();
        for (int i = 0; i < fields.length; i++) arrResult.add(fields[i].id);
        return arrResult;
    }

    /**
     * Same matching rules as parseFields, but reads the ids from text split on '|'. For example,
     * "1|3|4" gives {Last, Chg, %Chg}. The loop runs until the parser has consumed the whole
     * string. Unknown ids are skipped, duplicates are kept, and a null list returns defFields
     * itself.
     */
    public static StockField[] parsePlainFields(StockField[] src, XString list, StockField[] defFields)
    {
        if (list == null) return defFields;
        XArray<StockField> tmpArray = new XArray<>();
        XStringParser parser = new XStringParser(list);
        int code;
        while (!parser.isEmpty())
        {
            // Each call takes the next '|'-delimited integer and advances the parser, which is
            // what lets the while loop end.
            code = parser.nextInteger('|');
            for (int i = 0; i < src.length; i++)
                if (src[i].id == code)
                {
                    tmpArray.add(src[i]);
                    break;
                }
        }
        // Sizes the result to the matched count, as in parseFields.
        StockField[] dst = new StockField[tmpArray.size()];
        for (int i = 0; i < tmpArray.size(); i++) dst[i] = tmpArray.get(i);
        return dst;
    }

    /**
     * Inverse of parsePlainFields. For example, {Symbol, Last} becomes "0|1". An empty array gives
     * an empty string, which parsePlainFields reads back as an empty field list, not as the
     * defaults.
     */
    public static XString buildPlainFields(StockField[] fields)
    {
        XString strResult = new XString();
        for (int i = 0; i < fields.length; i++) strResult = strResult.append('|', fields[i].id);
        // drop the leading separator
        return strResult.size() > 0 ? strResult.cut(1) : strResult;
    }

    /**
     * Returns the text of one cell. s is the row's symbol text, q its quote and p its portfolio
     * entry, and numDec sets the decimals for price-like values. Fields are tested in order,
     * symbol first, then quote fields, then portfolio fields. Any id with no branch, such as
     * Trend, News or Alerts, ends at EMPTY_VALUE.
     */
    public static XString display(StockField f, XString s, Quote q, PortfolioStock p, int numDec)
    {
        // The symbol is handled before the quote check, so a row with no quote still shows its
        // symbol.
        if (f.id == FIELD_SYMBOL.id) return displayString(s);
        // Because this check comes before the portfolio branches, a row without a quote shows "-"
        // even for Base, Shares and the other user-supplied fields.
        if (q == null) return displayString(null);
        if (f.id == FIELD_LAST_PRICE.id) return displayDouble(q.lastPrice, numDec);
        if (f.id == FIELD_LAST_CHANGE.id) return displayDouble(q.change, numDec);
        if (f.id == FIELD_LAST_RATIO.id) return displayRatio(q.changeRatio);
        // Shows the price formatted to numDec decimals, followed by " x " and the raw bid size. A
        // zero price gives "-" whatever the size.
        if (f.id == FIELD_BID.id) return displayLevel(q.bidPrice, q.bidSize, numDec);
        if (f.id == FIELD_BID_PRICE.id) return displayDouble(q.bidPrice, numDec);
        if (f.id == FIELD_BID_SIZE.id) return displayInteger(q.bidSize);
        if (f.id == FIELD_ASK.id) return displayLevel(q.askPrice, q.askSize, numDec);
        if (f.id == FIELD_ASK_PRICE.id) return displayDouble(q.askPrice, numDec);
        if (f.id == FIELD_ASK_SIZE.id) return displayInteger(q.askSize);
        // Spread, EPS, P/E, dividends, market cap and the other values that use the one-argument
        // displayDouble are fixed at 2 decimals and do not follow numDec.
        if (f.id == FIELD_SPREAD.id) return displayDouble(q.spread);
        if (f.id == FIELD_HIGH.id) return displayDouble(q.high, numDec);
        if (f.id == FIELD_LOW.id) return displayDouble(q.low, numDec);
        // A zero volume shows "-", because displayLong never formats zero.
        if (f.id == FIELD_VOLUME.id) return displayLong(q.volume, false);
        if (f.id == FIELD_LAST_TIME.id) return displayDate(q.receiveTime);
        if (f.id == FIELD_EPS.id) return displayDouble(q.eps);
        if (f.id == FIELD_VWAP.id) return displayDouble(q.vwap, 4);
        if (f.id == FIELD_PE.id) return displayDouble(q.pe);
        if (f.id == FIELD_DIVIDENDS.id) return displayDouble(q.dividends);
        if (f.id == FIELD_DIVIDEND_YIELD.id) return displayDouble(q.dividendYield);
        if (f.id == FIELD_MARKET_CAP.id) return displayDouble(q.marketCap);
        if (f.id == FIELD_YESTERDAY.id) return displayDouble(q.yesterday, numDec);
        if (f.id == FIELD_OPEN.id) return displayDouble(q.open, numDec);
        if (f.id == FIELD_YEAR_HIGH.id) return displayDouble(q.yearHigh, numDec);
        if (f.id == FIELD_YEAR_LOW.id) return displayDouble(q.yearLow, numDec);
        if (f.id == FIELD_EXCHANGE.id) return displayString(q.exchange);
        if (f.id == FIELD_AVG_VOLUME.id) return displayLong(q.avgVolume, false);
        if (f.id == FIELD_DESCRIPTION.id) return displayString(q.description);
        if (f.id == FIELD_POST_PRICE.id) return displayDouble(q.postPrice, numDec);
        if (f.id == FIELD_POST_CHANGE.id) return displayDouble(q.postChange, numDec);
        if (f.id == FIELD_POST_RATIO.id) return displayRatio(q.postRatio);
        if (f.id == FIELD_POST_TIME.id) return displayDate(q.postTime);
        if (f.id == FIELD_STRIKE_PRICE.id) return displayDouble(q.strikePrice, numDec);
        // The quote stores these as percent values while displayRatio expects a fraction and
        // multiplies by 100, so the division keeps the scale. For example, 2.5 becomes 0.025 and
        // is shown as "2.50 %".
        if (f.id == FIELD_MTD_CHANGE_PCT.id) return displayRatio(q.mtdChangePercent / 100);
        if (f.id == FIELD_YTD_CHANGE_PCT.id) return displayRatio(q.ytdChangePercent / 100);
        if (f.id == FIELD_SETTLE.id) return displayDouble(q.settle, numDec);
        if (f.id == FIELD_LAST_SIZE.id) return displayLong(q.lastSize, false);
        if (f.id == FIELD_LAST_EXCHANGE.id) return displayString(q.lastExchange);
        if (f.id == FIELD_EXPIRATION_DATE.id) return displayDate(q.expirationDate);
        if (f.id == FIELD_OPEN_INTEREST.id) return displayDouble(q.openInterest);
        if (f.id == FIELD_BETA.id) return displayDouble(q.beta);
        if (f.id == FIELD_ACTIVITY_TIME.id) return displayDate(q.updateTime);
        if (f.id == FIELD_YESTERDAY_TIME.id) return displayDate(q.yesterdayTime);
        if (f.id == FIELD_CURRENCY_CODE.id) return displayString(q.currency);
        if (f.id == FIELD_DILUTED_EPS.id) return displayDouble(q.epsDiluted);
        if (f.id == FIELD_DILUTED_EPS_TIME.id) return displayDate(q.epsDilutedTime);
        if (f.id == FIELD_EPC_TIME.id) return displayDate(q.epsTime);
        if (f.id == FIELD_YEAR_HIGH_TIME.id) return displayDate(q.yearHighTime);
        if (f.id == FIELD_YEAR_LOW_TIME.id) return displayDate(q.yearLowTime);
        if (f.id == FIELD_LIMIT_DOWN.id) return displayDouble(q.limitDown);
        if (f.id == FIELD_LIMIT_UP.id) return displayDouble(q.limitUp);
        if (f.id == FIELD_PRICE_TO_BOOK.id) return displayDouble(q.priceToBook);
        if (f.id == FIELD_SHORT_INTEREST.id) return displayDouble(q.shortInterest);
        if (f.id == FIELD_RECENT_PRICE.id) return displayDouble(q.recentPrice, numDec);
        if (f.id == FIELD_RECENT_CHANGE.id) return displayDouble(q.recentChange, numDec);
        if (f.id == FIELD_RECENT_RATIO.id) return displayRatio(q.recentRatio);
        if (f.id == FIELD_RECENT_TIME.id) return displayDate(q.recentTime);
        // Uses an empty-string default instead of "-", so a missing status leaves the cell blank.
        if (f.id == FIELD_STATUS.id) return displayString(q.status, XString.STRING_EMPTY);
        // Shows which side the imbalance is on plus its whole-number size. See displayBalance.
        if (f.id == FIELD_IMBALANCE.id) return displayBalance(q.imbalance);
        if (f.id == FIELD_IMBALANCE_TIME.id) return displayDate(q.imbalanceTime);
        if (f.id == FIELD_UNDERLIER.id) return displayString(q.underlier);
        if (f.id == FIELD_MATURITY.id) return displayString(q.maturity);        
        if (f.id == FIELD_TIER.id) return displayString(q.tier);        
        if (f.id == FIELD_CLAUSE.id) return displayString(q.clause);        
        if (f.id == FIELD_CFIS.id) return displayString(q.cfis);        
        if (f.id == FIELD_CUSIP.id) return displayString(q.cusip);        
        if (f.id == FIELD_ISIN.id) return displayString(q.isin);        
        // Current, quick, cash and interest-coverage ratios follow numDec, while Debt/Equity two
        // lines below uses the fixed 2-decimal form.
        if (f.id == FIELD_CURRENT_RATIO.id) return displayDouble(q.currentRatio, numDec);       
        if (f.id == FIELD_QUICK_RATIO.id) return displayDouble(q.quickRatio, numDec);       
        if (f.id == FIELD_CASH_RATIO.id) return displayDouble(q.cashRatio, numDec);       
        if (f.id == FIELD_INTEREST_RATIO.id) return displayDouble(q.interestRatio, numDec);       
        if (f.id == FIELD_DEBT_EQUITY.id) return displayDouble(q.debtEquity);       
        // Reached only for fields not handled above, and only when the quote exists. Portfolio
        // fields then need p, and their absence shows "-".
        if (p == null) return displayString(null);
        if (f.id == FIELD_BASE.id) return displayDouble(p.base, numDec);
        // Shares use the 2-decimal form, so fractional share counts keep two digits.
        if (f.id == FIELD_SHARES.id) return displayDouble(p.shares);
        if (f.id == FIELD_COMMISSION.id) return displayDouble(p.commission);
        if (f.id == FIELD_PURCHASE_DATE.id) return displayDate(p.purchase);
        // A zero day count shows "-" because displayInteger is called without withZero.
        if (f.id == FIELD_DAYS_HELD.id) return displayInteger(p.daysHeld);
        if (f.id == FIELD_TOTAL.id) return displayDouble(p.totalValue);
        // Total Cost is computed by PortfolioStock.getTotalCost() at each call rather than read
        // from a stored field.
        if (f.id == FIELD_TOTAL_COST.id) return displayDouble(p.getTotalCost());
        if (f.id == FIELD_GAIN_LOSS.id) return displayDouble(p.gainLoss);
        if (f.id == FIELD_GAIN_LOSS_TODAY.id) return displayDouble(p.gainLossToday);
        if (f.id == FIELD_GAIN_LOSS_SHARE.id) return displayDouble(p.gainLossShare);
        if (f.id == FIELD_GAIN_LOSS_RATIO.id) return displayRatio(p.gainLossRatio);
        // A missing note shows an empty string, matching Status, rather than "-".
        if (f.id == FIELD_TEXT_BOX.id) return displayString(p.text, XString.STRING_EMPTY);
        return displayString(null);
    }

    /**
     * Null becomes "-". Any other object is converted with XString.get.
     */
    public static XString displayString(Object o)
    {
        return displayString(o, EMPTY_VALUE);
    }

    /**
     * Lets a caller choose the text for null, as Status and Note do with an empty string.
     */
    public static XString displayString(Object o, XString defValue)
    {
        return o != null ? XString.get(o) : defValue;
    }

    public static XString displayInteger(int i)
    {
        return displayInteger(i, false);
    }

    /**
     * Zero becomes "-" unless withZero is true. Every non-zero value is passed to XNumber.format
     * with ','.
     */
    public static XString displayInteger(int i, boolean withZero)
    {
        return i == 0 && !withZero ? EMPTY_VALUE : XNumber.format(i, ',');
    }

    /**
     * Unlike displayInteger, zero is replaced here before withZero is used, so zero always shows
     * "-". withZero only reaches XNumber.format for non-zero values.
     */
    public static XString displayLong(long l, boolean withZero)
    {
        return l != 0 ? XNumber.format(l, ',', withZero) : EMPTY_VALUE;
    }

    /**
     * Default of 2 decimals for values where the caller has no precision setting.
     */
    public static XString displayDouble(double d)
    {
        return displayDouble(d, 2);
    }

    public static XString displayDouble(double d, int numDec)
    {
        return displayDouble(d, numDec, false);
    }

    /**
     * Zero always becomes "-". NaN is not equal to 0, so it is passed to XNumber.format. numDec is
     * given for both digit-count arguments.
     */
    public static XString displayDouble(double d, int numDec, boolean withZero)
    {
        return d != 0 ? XNumber.format(d, ',', numDec, numDec, withZero) : EMPTY_VALUE;
    }

    /**
     * p is the price and s the size. The size is appended unformatted. Only a zero price leads to
     * "-", so a non-zero price with a zero size still shows the size as 0.
     */
    public static XString displayLevel(double p, int s, int numDec)
    {
        return p != 0 ? displayDouble(p, numDec).append(" x ", s) : EMPTY_VALUE;
    }    
    
    /**
     * A negative value is labelled "Bid" and a positive one "Ask", followed by the magnitude cut
     * to an int. For example, -1500.7 gives "Bid: " plus displayInteger(1500). A magnitude below
     * 1, such as 0.4, casts to 0 and shows "Ask: -". Magnitudes beyond the int range saturate at
     * Integer.MAX_VALUE under Java's double-to-int conversion.
     */
    public static XString displayBalance(double value)
    {
        return value != 0 ? new XString("%s: %s", value < 0 ? "Bid" : "Ask", displayInteger((int)XMath.abs(value))) : EMPTY_VALUE;
    }    
    
    /**
     * d is a fraction, so 0.0123 is shown as "1.23 %". There is no zero check, so a zero ratio is
     * formatted as a number rather than "-", unlike the other helpers.
     */
    public static XString displayRatio(double d)
    {
        return XNumber.format(d * 100, ',', 2, 2).append(" %");
    }

    /**
     * Uses the default pattern and trimming rules of the two-argument form.
     */
    public static XString displayDate(XDate date)
    {
        return displayDate(date, null);
    }
    
    /**
     * Shifts date into the server's zone through the Connection singleton, so Connection must
     * already be set up. With an explicit format, the result is returned untrimmed. Otherwise the
     * 19-character pattern is trimmed: a time of exactly 00:00:00 keeps the first 10 characters,
     * the date, and a date that the server clock considers today keeps the characters from index
     * 11 on, the time.
     */
    public static XString displayDate(XDate date, Object format)
    {
        if (date == null) return EMPTY_VALUE;
        XDate serverDate = Connection.getInstance().serverTime().applyZone(date);
        if (format != null) return serverDate.format(format);
        XString strResult = serverDate.format("MM/dd/yyyy HH:mm:ss");
        // A failed format falls back to "-" rather than passing null on to the list.
        if (strResult == null) return EMPTY_VALUE;
        // The trimming below cuts at fixed positions 10 and 11, so any shorter result is returned
        // as it is.
        if (strResult.size() < 19) return strResult;
        // midnight shows the date only, today shows the time only
        if (strResult.ends("00:00:00")) return strResult.cut(0, 10);
        // Checked after the midnight test, so a value at midnight today shows its date, not
        // "00:00:00". isToday is given the original date, not the zone-shifted one.
        if (Connection.getInstance().serverTime().isToday(date)) return strResult.cut(11);
        return strResult;
    }

    /**
     * Returns a negative, zero or positive value to order two rows by field f, with the same
     * branch order as display. A row without a quote sorts before one with a quote for every field
     * except the symbol, and two quote-less rows compare equal even on portfolio fields. Bid and
     * Bid Price sort the same way, as do Ask and Ask Price.
     */
    public static int compare(StockField f, XString s1, Quote q1, PortfolioStock p1, XString s2, Quote q2, PortfolioStock p2)
    {
        if (f.id == FIELD_SYMBOL.id) return compareObject(s1, s2);
        // Checked after the symbol branch so symbol sorting still works for rows that have no
        // quote yet.
        if (q1 == null && q2 == null) return 0;
        if (q1 == null) return -1;
        if (q2 == null) return 1;
        if (f.id == FIELD_LAST_PRICE.id) return compareNumber(q1.lastPrice, q2.lastPrice);
        if (f.id == FIELD_TREND.id) return compareObject(q1.changeTrend, q2.changeTrend);
        if (f.id == FIELD_LAST_CHANGE.id) return compareNumber(q1.change, q2.change);
        if (f.id == FIELD_LAST_RATIO.id) return compareNumber(q1.changeRatio, q2.changeRatio);
        if (f.id == FIELD_BID.id) return compareNumber(q1.bidPrice, q2.bidPrice);
        if (f.id == FIELD_BID_PRICE.id) return compareNumber(q1.bidPrice, q2.bidPrice);
        if (f.id == FIELD_BID_SIZE.id) return compareNumber(q1.bidSize, q2.bidSize);
        if (f.id == FIELD_ASK.id) return compareNumber(q1.askPrice, q2.askPrice);
        if (f.id == FIELD_ASK_PRICE.id) return compareNumber(q1.askPrice, q2.askPrice);
        if (f.id == FIELD_ASK_SIZE.id) return compareNumber(q1.askSize, q2.askSize);
        if (f.id == FIELD_SPREAD.id) return compareNumber(q1.spread, q2.spread);
        if (f.id == FIELD_HIGH.id) return compareNumber(q1.high, q2.high);
        if (f.id == FIELD_LOW.id) return compareNumber(q1.low, q2.low);
        if (f.id == FIELD_VOLUME.id) return compareNumber(q1.volume, q2.volume);
        if (f.id == FIELD_LAST_TIME.id) return compareObject(q1.receiveTime, q2.receiveTime);
        if (f.id == FIELD_EPS.id) return compareNumber(q1.eps, q2.eps);
        if (f.id == FIELD_VWAP.id) return compareNumber(q1.vwap, q2.vwap);
        if (f.id == FIELD_PE.id) return compareNumber(q1.pe, q2.pe);
        if (f.id == FIELD_DIVIDENDS.id) return compareNumber(q1.dividends, q2.dividends);
        if (f.id == FIELD_DIVIDEND_YIELD.id) return compareNumber(q1.dividendYield, q2.dividendYield);
        if (f.id == FIELD_MARKET_CAP.id) return compareNumber(q1.marketCap, q2.marketCap);
        if (f.id == FIELD_YESTERDAY.id) return compareNumber(q1.yesterday, q2.yesterday);
        if (f.id == FIELD_OPEN.id) return compareNumber(q1.open, q2.open);
        if (f.id == FIELD_YEAR_HIGH.id) return compareNumber(q1.yearHigh, q2.yearHigh);
        if (f.id == FIELD_YEAR_LOW.id) return compareNumber(q1.yearLow, q2.yearLow);
        if (f.id == FIELD_EXCHANGE.id) return compareObject(q1.exchange, q2.exchange);
        if (f.id == FIELD_AVG_VOLUME.id) return compareNumber(q1.avgVolume, q2.avgVolume);
        if (f.id == FIELD_DESCRIPTION.id) return compareObject(q1.description, q2.description);
        if (f.id == FIELD_POST_PRICE.id) return compareNumber(q1.postPrice, q2.postPrice);
        if (f.id == FIELD_POST_CHANGE.id) return compareNumber(q1.postChange, q2.postChange);
        if (f.id == FIELD_POST_RATIO.id) return compareNumber(q1.postRatio, q2.postRatio);
        if (f.id == FIELD_POST_TIME.id) return compareObject(q1.postTime, q2.postTime);
        if (f.id == FIELD_STRIKE_PRICE.id) return compareNumber(q1.strikePrice, q2.strikePrice);
        // MTD and YTD compare the raw percent values. Dividing by 100, as display does, would not
        // change the order.
        if (f.id == FIELD_MTD_CHANGE_PCT.id) return compareNumber(q1.mtdChangePercent, q2.mtdChangePercent);
        if (f.id == FIELD_YTD_CHANGE_PCT.id) return compareNumber(q1.ytdChangePercent, q2.ytdChangePercent);
        if (f.id == FIELD_SETTLE.id) return compareNumber(q1.settle, q2.settle);
        if (f.id == FIELD_LAST_SIZE.id) return compareNumber(q1.lastSize, q2.lastSize);
        if (f.id == FIELD_LAST_EXCHANGE.id) return compareObject(q1.lastExchange, q2.lastExchange);
        if (f.id == FIELD_EXPIRATION_DATE.id) return compareObject(q1.expirationDate, q2.expirationDate);
        if (f.id == FIELD_OPEN_INTEREST.id) return compareNumber(q1.openInterest, q2.openInterest);
        if (f.id == FIELD_BETA.id) return compareNumber(q1.beta, q2.beta);
        // The gauge sorts by the same changeRatio as %Chg, so both columns give the same order.
        if (f.id == FIELD_CHANGE_GAUGE.id) return compareNumber(q1.changeRatio, q2.changeRatio);
        if (f.id == FIELD_ACTIVITY_TIME.id) return compareObject(q1.updateTime, q2.updateTime);
        if (f.id == FIELD_YESTERDAY_TIME.id) return compareObject(q1.yesterdayTime, q2.yesterdayTime);
        if (f.id == FIELD_CURRENCY_CODE.id) return compareObject(q1.currency, q2.currency);
        if (f.id == FIELD_DILUTED_EPS.id) return compareNumber(q1.epsDiluted, q2.epsDiluted);
        if (f.id == FIELD_DILUTED_EPS_TIME.id) return compareObject(q1.epsDilutedTime, q2.epsDilutedTime);
        if (f.id == FIELD_EPC_TIME.id) return compareObject(q1.epsTime, q2.epsTime);
        if (f.id == FIELD_YEAR_HIGH_TIME.id) return compareObject(q1.yearHighTime, q2.yearHighTime);
        if (f.id == FIELD_YEAR_LOW_TIME.id) return compareObject(q1.yearLowTime, q2.yearLowTime);
        if (f.id == FIELD_LIMIT_DOWN.id) return compareNumber(q1.limitDown, q2.limitDown);
        if (f.id == FIELD_LIMIT_UP.id) return compareNumber(q1.limitUp, q2.limitUp);
        if (f.id == FIELD_PRICE_TO_BOOK.id) return compareNumber(q1.priceToBook, q2.priceToBook);
        if (f.id == FIELD_SHORT_INTEREST.id) return compareNumber(q1.shortInterest, q2.shortInterest);
        if (f.id == FIELD_RECENT_PRICE.id) return compareNumber(q1.recentPrice, q2.recentPrice);
        if (f.id == FIELD_RECENT_CHANGE.id) return compareNumber(q1.recentChange, q2.recentChange);
        if (f.id == FIELD_RECENT_RATIO.id) return compareNumber(q1.recentRatio, q2.recentRatio);
        if (f.id == FIELD_RECENT_TIME.id) return compareObject(q1.recentTime, q2.recentTime);
        if (f.id == FIELD_TICK_ARROW.id) return compareNumber(q1.priceDirection, q2.priceDirection);
        if (f.id == FIELD_STATUS.id) return compareObject(q1.status, q2.status);
        if (f.id == FIELD_IMBALANCE.id) return compareNumber(q1.imbalance, q2.imbalance);
        if (f.id == FIELD_IMBALANCE_TIME.id) return compareObject(q1.imbalanceTime, q2.imbalanceTime);
        if (f.id == FIELD_UNDERLIER.id) return compareObject(q1.underlier, q2.underlier);        
        if (f.id == FIELD_MATURITY.id) return compareObject(q1.maturity, q2.maturity);        
        if (f.id == FIELD_TIER.id) return compareObject(q1.tier, q2.tier);        
        if (f.id == FIELD_CLAUSE.id) return compareObject(q1.clause, q2.clause);        
        if (f.id == FIELD_CFIS.id) return compareObject(q1.cfis, q2.cfis);        
        if (f.id == FIELD_CUSIP.id) return compareObject(q1.cusip, q2.cusip);        
        if (f.id == FIELD_ISIN.id) return compareObject(q1.isin, q2.isin);        
        if (f.id == FIELD_CURRENT_RATIO.id) return compareNumber(q1.currentRatio, q2.currentRatio);        
        if (f.id == FIELD_QUICK_RATIO.id) return compareNumber(q1.quickRatio, q2.quickRatio);        
        if (f.id == FIELD_CASH_RATIO.id) return compareNumber(q1.cashRatio, q2.cashRatio);        
        if (f.id == FIELD_INTEREST_RATIO.id) return compareNumber(q1.interestRatio, q2.interestRatio);        
        if (f.id == FIELD_DEBT_EQUITY.id) return compareNumber(q1.debtEquity, q2.debtEquity);        
        
        // Only reached when both quotes exist and f is not a quote field. A row without a
        // portfolio entry sorts before one that has it.
        if (p1 == null && p2 == null) return 0;
        if (p1 == null) return -1;
        if (p2 == null) return 1;
        if (f.id == FIELD_BASE.id) return compareNumber(p1.base, p2.base);
        if (f.id == FIELD_SHARES.id) return compareNumber(p1.shares, p2.shares);
        if (f.id == FIELD_COMMISSION.id) return compareNumber(p1.commission, p2.commission);
        if (f.id == FIELD_PURCHASE_DATE.id) return compareObject(p1.purchase, p2.purchase);
        if (f.id == FIELD_DAYS_HELD.id) return compareNumber(p1.daysHeld, p2.daysHeld);
        if (f.id == FIELD_TOTAL.id) return compareNumber(p1.totalValue, p2.totalValue);
        // Calls getTotalCost() on both sides at each comparison, so a sort recomputes it
        // repeatedly.
        if (f.id == FIELD_TOTAL_COST.id) return compareNumber(p1.getTotalCost(), p2.getTotalCost());
        if (f.id == FIELD_GAIN_LOSS.id) return compareNumber(p1.gainLoss, p2.gainLoss);
        if (f.id == FIELD_GAIN_LOSS_TODAY.id) return compareNumber(p1.gainLossToday, p2.gainLossToday);
        if (f.id == FIELD_GAIN_LOSS_SHARE.id) return compareNumber(p1.gainLossShare, p2.gainLossShare);
        if (f.id == FIELD_GAIN_LOSS_RATIO.id) return compareNumber(p1.gainLossRatio, p2.gainLossRatio);
        if (f.id == FIELD_TEXT_BOX.id) return compareObject(p1.text, p2.text);        
        // Ids with no branch, such as News and Alerts, compare equal here, so sorting by them only
        // reflects whether a portfolio entry is present.
        return 0;
    }

    /**
     * Ints and longs are widened to double, so very large longs above 2^53 can compare equal. Any
     * NaN makes both tests false, so NaN compares equal to every number.
     */
    public static int compareNumber(double n1, double n2)
    {
        return n1 > n2 ? 1 : n1 < n2 ? -1 : 0;
    }

    /**
     * Null sorts first, two nulls are equal, and otherwise the order comes from XObject.compare on
     * the first object.
     */
    public static int compareObject(XObject o1, XObject o2)
    {
        if (o1 == null && o2 == null) return 0;
        return o1 == null ? -1 : o2 == null ? 1 : o1.compare(o2);
    }

    // -1, 0 or 1 depending on the sign of the change the field relates to
    public static int direction(StockField f, Quote q)
    {
        // Price, change and ratio of a group all take the sign of that group's change. For
        // example, a change of -0.25 gives -1 for Last, Chg and %Chg. q is read only after a field
        // matches, so a null q is tolerated only for fields that fall through to 0.
        if (f.id == FIELD_LAST_PRICE.id || f.id == FIELD_LAST_CHANGE.id || f.id == FIELD_LAST_RATIO.id) return q.change < 0 ? -1 : q.change > 0 ? 1 : 0;
        if (f.id == FIELD_POST_PRICE.id || f.id == FIELD_POST_CHANGE.id || f.id == FIELD_POST_RATIO.id) return q.postChange < 0 ? -1 : q.postChange > 0 ? 1 : 0;
        if (f.id == FIELD_RECENT_PRICE.id || f.id == FIELD_RECENT_CHANGE.id || f.id == FIELD_RECENT_RATIO.id) return q.recentChange < 0 ? -1 : q.recentChange > 0 ? 1 : 0;       
        // Imbalance Time takes the sign of the imbalance value itself, matching the Bid/Ask side
        // that displayBalance shows.
        if (f.id == FIELD_IMBALANCE.id || f.id == FIELD_IMBALANCE_TIME.id) return q.imbalance < 0 ? -1 : q.imbalance > 0 ? 1 : 0;        
        // Bid and ask fields return the direction values stored on the quote unchanged, not a sign
        // computed here.
        if (f.id == FIELD_BID.id || f.id == FIELD_BID_PRICE.id || f.id == FIELD_BID_SIZE.id) return q.bidPriceDirection;
        if (f.id == FIELD_ASK.id || f.id == FIELD_ASK_PRICE.id || f.id == FIELD_ASK_SIZE.id) return q.askPriceDirection;
        return 0;
    }
}
