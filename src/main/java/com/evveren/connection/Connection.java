package com.evveren.connection;

import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XIterator;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XPair;
import com.fendafen.collection.XSet;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XSystem;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;

/**
 * Acts as the XTimerListener for the constructor's timer, which calls onTimer with the tags
 * "update", "news" and "queueCheck"; serverTime takes a fourth tag on the same timer.
 */
public class Connection implements XTimerListener
{
    /**
     * Shown by handleConnectionStatus when the fourth connection attempt fails before any
     * connection has ever been authorized.
     */
    public static final XString FAILURE_MESSAGE = new XString("You have an internet connection issue\n\nEither you are not connected to the internet or you are behind a firewall.\n\nIf you are behind a corporate firewall, please point your network admin to:\n\nwww.market-data.example/firewall");

    /**
     * Status codes kept in status and passed to ConnectionListener.onConnectionStatus; only
     * handleConnectionStatus assigns them, and isConnected() counts only CONNECTION_AUTHORIZED,
     * together with a live connector, as connected.
     */
    public static final int CONNECTION_CLOSED = 0;
    public static final int CONNECTION_PROCESSING = 1;
    public static final int CONNECTION_AUTHORIZED = 2;
    public static final int CONNECTION_DUPLICATE = 3;
    public static final int CONNECTION_REFUSED = 4;
    public static final int CONNECTION_FAILED = 5;
    public static final int CONNECTION_OUTDATED = 6;

    /**
     * Positions in the static categories list, set by the constructor when a configured category
     * reads "all", "general finance" or "my tickers" once asterisks are stripped and case is
     * lowered; each stays 0 when no such category is configured.
     */
    public static int NEWS_CATEGORY_ALL = 0;
    static int NEWS_CATEGORY_DEFAULT = 0;
    public static int NEWS_CATEGORY_PORTFOLIO = 0;

    /**
     * Unit letters appended to the interval in QH history requests; UNIT_UNSPECIFIED lets
     * requestQuoteHistory pick seconds or minutes from the interval alone.
     */
    public static final char UNIT_UNSPECIFIED = '\0';
    public static final char UNIT_SECOND = 'S';
    private static final char UNIT_MINUTE = 'M';
    public static final char UNIT_DAY = 'D';

    /**
     * These values are compared with differences of XDate.timestamp() or passed to XTimer.sleep,
     * so they share those units: a ping after 2500 without a write, a read timeout after 10000,
     * history and lookup retries after 20000 and 2000.
     */
    private static final int PING_INTERVAL = 2500;
    /**
     * Grace period after an authorized connect during which addMessage does not force a reconnect
     * on a full read queue.
     */
    private static final int RECONNECT_INTERVAL = 600000;
    /**
     * Length of the writer's throttling window, and of its sleep when the window's loadLimit
     * budget is spent or there is nothing to send.
     */
    private static final int LOAD_SLEEP = 256;
    /**
     * Number of runInquirer tasks started per connection; with 1, fundamentals queries run one at
     * a time in queue order.
     */
    private static final int INQUIRER_COUNT = 1;
    /**
     * A timed-out request is sent again this many times before its listeners are told it failed;
     * with 1, there is one resend and then the request is given up.
     */
    private static final int RETRY_LIMIT = 1;
    /**
     * When a fail limit is zero or below, failures never disconnect and are logged only on counts
     * 1, 100001, 200001 and so on.
     */
    private static final int FAIL_LOG_INTERVAL = 100000;
    private static final int REALTIME_TIMEOUT = 10000;
    private static final int HISTORY_TIMEOUT = 20000;
    private static final int LOOKUP_TIMEOUT = 2000;
    /**
     * Formats passed to XDate.format and XStringParser.nextDate; HISTORY_FORMAT renders the start
     * and end of QH requests as fourteen digits, and OPTION_FORMAT writes an expiry as a two-digit
     * month followed by a four-digit year.
     */
    private static final Object HISTORY_FORMAT = "yyyyMMddHHmmss";
    private static final Object OPTION_FORMAT = "MMyyyy";

    /**
     * Login credentials and product code, read once in the constructor and sent in the AM line on
     * every connect.
     */
    private XString username;
    private XString password;
    private XString product;
    /**
     * Set to host:port from the connector config on authorization, then replaced by the text of
     * the server's UN reply.
     */
    public XString server;
    private int status = CONNECTION_CLOSED;

    /**
     * Consecutive empty reads or failed writes allowed while connected before the connection is
     * failed; the -1 initial values are overwritten from properties in the constructor.
     */
    private int readFailLimit = -1;
    private int writeFailLimit = -1;
    /**
     * messageLimit caps a single read queue in addMessage; queueLimit applies to the total across
     * all read queues in the queueCheck timer.
     */
    private int messageLimit;
    private int queueLimit;
    private boolean queueTrace;
    private boolean debug;
    /**
     * lastReadTime feeds the read timeout and lastWriteTime the ping interval in onTimer;
     * lastConnectTime starts the RECONNECT_INTERVAL grace; lastQueueSize holds the previous
     * queueCheck total so an overflow has to be seen twice in a row.
     */
    private long lastReadTime;
    private long lastWriteTime;
    private long lastConnectTime;
    private int lastQueueSize;
    /**
     * Set on the first authorization; until then handleConnectionStatus switches the connector
     * type and later shows FAILURE_MESSAGE as connectFails grows.
     */
    private boolean connectedEver;
    /**
     * Generation number of the worker tasks, read by pool threads and hence volatile; every worker
     * captures it at start and stops looping once connect() or disconnect() increments it.
     */
    private volatile int connectId;
    private int connectFails;
    private int readFails;
    private int writeFails;
    /**
     * historyId numbers history requests so QH replies can be matched by id; newsId numbers NQ
     * searches and comes back in NQ replies, starting from 1 so that 0 can mean no search.
     */
    private int historyId;
    private int newsId;
    /**
     * newsRss enables the NewsRssRequest issued beside NQ searches; newsRssRequest holds the
     * latest one so a newer search can mark it invalid.
     */
    private boolean newsRss;
    private NewsRssRequest newsRssRequest;

    /**
     * Trace prefixes for debug logging, built only when debug is on; isTraced describes the entry
     * format.
     */
    private XArray<XString> traces;

    /**
     * Unbounded queue of outgoing lines, filled by write() and drained by runWriter.
     */
    private final BlockingQueue<XString> writeMessages = new LinkedBlockingQueue<>();
    /**
     * addMessage offers each incoming line to these queues in array order and stops at the first
     * whose put accepts its three-character type; each queue has its own runParser task, so the
     * kinds are parsed in parallel while lines of one kind keep their arrival order.
     */
    private final ServerMessageQueue[] readMessages =
    {
        new ServerMessageQueue("QS ", "QSR", "QU ") // quote messages
    ,   new ServerMessageQueue("QH ") // quote history messages
    ,   new ServerMessageQueue("QSL") // lookup messages
    ,   new ServerMessageQueue("QOM", "QO ") // option messages
    ,   new ServerMessageQueue("NS ", "NU ", "NQ ", "NG ", "NT ", "ND ") // news messages
    ,   new ServerMessageQueue() // default message queue
    };
    /**
     * Fundamentals lookups that load over HTTP, handed from addFundamentalsListener to runInquirer
     * so the loads block neither the caller nor the parsers.
     */
    private final BlockingQueue<ExternalQuery> queries = new LinkedBlockingQueue<>();

    /**
     * Per-symbol state keyed by the trimmed symbol and shared with cqgRequestAdapter; each entry's
     * own monitor guards its listener lists, pending requests and quote.
     */
    private XHash<XString, SymbolListenerInfo> symbols;
    /**
     * Every received news story, deduplicated and sorted by handleNews; code that changes or sorts
     * it holds its monitor.
     */
    private final XArray<NewsStory> news = new XArray<>();
    /**
     * Static, so the configured categories are read only by the first instance; handleNews appends
     * categories it has not seen.
     */
    private static XArray<XString> categories;
    /**
     * Concurrent queues so listeners can be added or removed while timer and parser threads
     * iterate them.
     */
    private final Queue<NewsListener> newsListeners = new ConcurrentLinkedQueue<>();
    private final Queue<ConnectionListener> listeners = new ConcurrentLinkedQueue<>();
    /**
     * FIFO of symbol lookups for all symbols; only the head has been sent, and each QSL reply is
     * taken as the answer to whatever request is first.
     */
    private final XArray<LookupRequest> lookupRequests = new XArray<>();
    private ServerTime serverTime;
    private static Connection instance;
    /**
     * Application type 1 starts on a WebSocketConnector and any other type on a TcpConnector;
     * switchConnector may replace it after the first failed connection.
     */
    private Connector connector = XSystem.getApplicationType() == 1 ? new WebSocketConnector() : new TcpConnector();
    private CQGRequestAdapter cqgRequestAdapter;

    /**
     * Lazily creates the one shared instance; synchronized so that concurrent first calls
     * construct only one.
     */
    public static synchronized Connection getInstance()
    {
        if (instance == null)
            instance = new Connection();
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private Connection()
    {
        username = Properties.getUsername();
        password = Properties.getPassword();
        product = Properties.get(Properties.TAG_PRODUCT_CODE, null);

        debug = Properties.getBoolean("CONNECTION_DEBUG", false);

        readFailLimit = Properties.getInteger("CONNECTION_READ_FAIL_LIMIT", 16);
        writeFailLimit = Properties.getInteger("CONNECTION_WRITE_FAIL_LIMIT", 2);

        // 4096 per queue and 128 in total unless configured; a value of 0 or below turns off the
        // matching check in addMessage or onTimer.
        messageLimit = Properties.getInteger("CONNECTION_QUEUE_SIZE", 4096);
        queueLimit = Properties.getInteger("CONNECTION_QUEUE_RESET_SIZE", 128);
        queueTrace = Properties.getBoolean("CONNECTION_QUEUE_TRACE", false);

        newsRss = Properties.getBoolean("NEWS_RSS_REQUEST", false);

        // CONNECTION_TRACE is a '|' separated list; for example "+QU|-QA" yields two entries that
        // isTraced reads as incoming "QU" and outgoing "QA".
        if (debug)
        {
            traces = new XArray<>();
            XStringParser parser = new XStringParser(Properties.get("CONNECTION_TRACE", null));
            while (!parser.isEmpty())
                traces.add(parser.next('|'));
        }

        symbols = new XHash<>();

        // A single timer ticking every 1000 drives all the periodic work registered below.
        XTimer timer = new XTimer(1000L);
        serverTime = new ServerTime(this);

        // Reads NEWS_CATEGORY values 1 to 255, stopping at the first missing index and skipping
        // empty ones; the stored text keeps its asterisks, and only the comparison strips them.
        // Example: values "*All*", "" and "General Finance" give categories ["*All*", "General
        // Finance"], NEWS_CATEGORY_ALL 0 and NEWS_CATEGORY_DEFAULT 1.
        if (categories == null)
        {
            categories = new XArray<>();
            for (int i = 1; i < 256; i++)
            {
                XString category = Properties.getValue("NEWS_CATEGORY", i);
                if (category == null)
                    break;
                if (category.isEmpty())
                    continue;
                XString value = category.replace("*", "").lowerCase();
                if (value.isEqual("all"))
                    NEWS_CATEGORY_ALL = categories.size();
                else if (value.isEqual("general finance"))
                    NEWS_CATEGORY_DEFAULT = categories.size();
                else if (value.isEqual("my tickers"))
                    NEWS_CATEGORY_PORTFOLIO = categories.size();
                categories.add(category);
            }
        }

        // "update" runs on every tick for timeouts, pings, retries and reconnects; "news" re-sorts
        // every 5000; "queueCheck" watches the read queues every 10000; serverTime keeps its own
        // clock on the same timer.
        timer.addListener("update", this, 1000L);
        timer.addListener("news", this, 5000L);
        timer.addListener("queueCheck", this, 10000L);
        timer.addListener("timeUpdate", serverTime, 1000L);

        // Built last and given the same symbols map, so the adapter sees every SymbolListenerInfo
        // this class creates.
        cqgRequestAdapter = new CQGRequestAdapter(serverTime,symbols);
    }

    /**
     * Needs both a live transport and a completed login; between connect() and the server's A
     * reply the status is PROCESSING, so non-forced writes are dropped.
     */
    public boolean isConnected()
    {
        return connector.isConnected() && status == CONNECTION_AUTHORIZED;
    }

    /**
     * Returns empty text when no connector is set.
     */
    public String getType()
    {
        return connector != null ? connector.getType() : "";
    }

    /**
     * A null argument means switching to the transport type opposite to the current one, and a
     * connector of the same class as the current one is ignored. The old connector is disconnected
     * without waiting and replaced, but nothing reconnects here; the next connect() does that.
     */
    public boolean switchConnector(Connector connector)
    {
        if (connector != null)
        {
            // Classes are compared rather than instances, so a new connector of the current type
            // changes nothing.
            if (this.connector.getClass() == connector.getClass())
                return false;
        }
        else
            connector = wsMode() ? new TcpConnector() : new WebSocketConnector();
        this.connector.disconnect(false);
        this.connector = connector;
        return false;
    }

    /**
     * Connects only if the disconnect succeeded, because && short-circuits.
     */
    public boolean reconnect(boolean wait)
    {
        return disconnect(wait) && connect();
    }

    /**
     * Returns true at once when already authorized. Otherwise the status becomes PROCESSING, and a
     * failed transport connect sets FAILED, which the update timer later retries. On success the
     * worker generation advances before the tasks start, so the new tasks capture the new
     * connectId while any older ones stop.
     */
    public boolean connect()
    {
        if (isConnected())
            return true;

        handleConnectionStatus(CONNECTION_PROCESSING);

        connector.init();

        if (!connector.connect())
        {
            handleConnectionStatus(CONNECTION_FAILED);
            return false;
        }

        connectId++;

        // One reader, one writer, one parser per read queue and INQUIRER_COUNT inquirers per
        // connection.
        Helper.submitToPool(this::runReader);
        Helper.submitToPool(this::runWriter);

        for (final ServerMessageQueue queue : readMessages)
            Helper.submitToPool(() -> runParser(queue));

        for (int i = 0; i < INQUIRER_COUNT; i++)
            Helper.submitToPool(this::runInquirer);

        // Forced because the status is still PROCESSING and a normal write would be dropped;
        // runParser turns the server's A reply into an authorized, duplicate, refused or failed
        // status.
        write(String.format("AM %s,%s,%s", username, password, product), true);

        return true;
    }

    /**
     * Pending read messages are cleared first so the parsers do not act on replies from the
     * dropped session. If the connector refuses to disconnect, nothing else changes and false is
     * returned; otherwise the worker generation advances and the status becomes CLOSED.
     */
    public boolean disconnect(boolean wait)
    {
        for (ServerMessageQueue queue : readMessages)
            queue.clear();

        if (!connector.disconnect(wait))
            return false;

        connectId++;
        handleConnectionStatus(CONNECTION_CLOSED);
        return true;
    }

    public ServerTime serverTime()
    {
        return serverTime;
    }

    /**
     * The length test applies to the untrimmed value, so "  " is rejected as blank and a
     * 20-character symbol as too long.
     */
    public boolean isValidSymbol(XString value)
    {
        return value != null && !value.trim().isEmpty() && value.size() < 20;
    }

    /**
     * History ticks and history refresh are tied to opposite answers of Quote.isFutures.
     */
    public boolean hasHistoryTicks(XString value)
    {
        return !Quote.isFutures(value);
    }

    public boolean needsHistoryRefresh(XString value)
    {
        return Quote.isFutures(value);
    }

    /**
     * Returns the live list, which parser threads change while holding its monitor.
     */
    public XArray<NewsStory> getNews()
    {
        return news;
    }

    public XArray<XString> getNewsCategories()
    {
        return categories;
    }

    /**
     * Fills result (cleared if given, new if null) with stories from the last index of news down
     * to the first, while holding the news monitor. category and source may each be one value or a
     * comma list, and asterisks are removed from category first. A source matches either a story's
     * source or its symbol. A search above 0 takes every story tagged with that NQ id without
     * filtering. Example: category "*Tech*,Energy" becomes the set {Tech, Energy}.
     */
    public XArray<NewsStory> filterNews(int search, XString category, XString source, XString filter, XString symbols, boolean twits, boolean isPortfolio, Portfolio portfolio, XArray<NewsStory> result, int limit)
    {
        if (result == null)
            result = new XArray<>();
        else
            result.clear();

        if (category != null)
            category = category.replace("*", "");

        // This local set shadows the static categories field inside the method.
        XSet<XString> categories = null;
        if (category != null && category.contains(','))
        {
            categories = new XSet<>();
            XStringParser parser = new XStringParser(category);
            while (!parser.isEmpty())
                categories.put(parser.next(',').trim());
        }

        XSet<XString> sources = null;
        if (source != null && source.contains(','))
        {
            sources = new XSet<>();
            XStringParser parser = new XStringParser(source);
            while (!parser.isEmpty())
                sources.put(parser.next(',').trim());
        }

        synchronized (news)
        {
            for (int i = news.size() - 1; i >= 0; i--)
            {
                NewsStory story = news.get(i);

                // stories found by the given search are taken without filtering
                if (search <= 0 || !story.searches.contains(search))
                {
                    // With a comma list the story's category must be in the set; otherwise a
                    // single category must match exactly, and a null category accepts every story.
                    if (categories != null ? !categories.contains(story.category) : category != null && !category.isEqual(story.category))
                        continue;

                    if (sources != null ? !sources.contains(story.source) && !sources.contains(story.symbol) : source != null && !source.isEqual(story.source) && !source.isEqual(story.symbol))
                        continue;

                    if (filter != null && !story.contains(filter, false))
                        continue;

                    if (symbols != null && !story.contains(symbols, true))
                        continue;

                    if (!twits && story.symbol.isEqual("TWIT"))
                        continue;

                    // With isPortfolio and no portfolio given, a story passes if it mentions any
                    // portfolio in PortfolioStore; with a portfolio given, it must mention that
                    // one.
                    if (isPortfolio)
                    {
                        if (portfolio == null)
                        {
                            boolean found = false;
                            for (int j = 0; j < PortfolioStore.getInstance().size() && !found; j++)
                                found = story.contains(PortfolioStore.getInstance().get(j));
                            if (!found)
                                continue;
                        }
                        else if (!story.contains(portfolio))
                            continue;
                    }
                }

                result.add(story);

                // A limit of 0 or below means no limit.
                if (limit > 0 && limit <= result.size())
                    break;
            }
        }
        return result;
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * The new listener is told the current status at once with the third argument true; later
     * changes from handleConnectionStatus pass false.
     */
    public void addConnectionListener(ConnectionListener listener)
    {
        listeners.add(listener);
        listener.onConnectionStatus(this, status, true);
    }

    public void removeConnectionListener(ConnectionListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Trims the symbol and creates its entry if needed. The first quote listener sends QA and
     * stamps quoteSendTime so checkRequests can retry. Later listeners get the cached state at
     * once: quoteInvalid if the quote is invalid, quoteSnapshot if it has data, and nothing while
     * the first reply is still pending. Returns the shared Quote, which the handlers update in
     * place.
     */
    public Quote addQuoteListener(XString symbol, QuoteListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, true);
        synchronized (info)
        {
            info.quoteCount++;
            info.createQuoteListeners();
            info.quoteListeners.add(listener);

            // After the add, a size below 2 means this is the only listener.
            if (info.quoteListeners.size() < 2)
            {
                info.quoteSendTime = XDate.timestamp();

                XLogger.log("quote request: " + symbol);
                write("QA " + symbol, false);
            }
            else
            {
                if (!info.quote.isValid)
                    listener.quoteInvalid(info.quote);
                else if (info.quote.isUpdated)
                    listener.quoteSnapshot(info.quote);
            }
        }
        return info.quote;
    }

    /**
     * Sends QR only when the last quote listener leaves; a listener that is not registered leaves
     * everything as it is.
     */
    public void removeQuoteListener(XString symbol, QuoteListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, false);
        if (info == null)
            return;
        synchronized(info)
        {
            if (info.quoteListeners == null || info.quoteListeners.erase(listener) == null)
                return;

            if (info.quoteListeners.isEmpty())
            {
                XLogger.log("quote remove: " + symbol);
                write("QR " + symbol, false);
            }
        }
    }

    /**
     * Applies the same per-symbol logic as the single-symbol version, but symbols that need a
     * request are batched into one QA line, which is sent at the last symbol or once it grows past
     * the connector's loadLimit. Example with loadLimit 20: "QA AAPL,MSFT,GOOG,IBM" reaches 21
     * characters after IBM and is sent, and the next symbol starts a new line.
     */
    public void addQuoteListener(XArray<XString> symbols, QuoteListener listener)
    {
        XString result = null;
        for (int i = 0; i < symbols.size(); i++)
        {
            XString symbol = XString.trim(symbols.get(i));

            SymbolListenerInfo info = findSymbol(symbol, true);
            synchronized (info)
            {
                info.createQuoteListeners();
                info.quoteListeners.add(listener);

                if (info.quoteListeners.size() < 2)
                {
                    info.quoteSendTime = XDate.timestamp();

                    result = (result == null ? new XString("QA ") : result.append(',')).append(info.quote.symbol);
                }
                else
                {
                    if (!info.quote.isValid)
                        listener.quoteInvalid(info.quote);
                    else if (info.quote.isUpdated)
                        listener.quoteSnapshot(info.quote);
                }
            }

            // The flush check follows the append, so a line can exceed loadLimit by one symbol;
            // result.cut(3) logs it without the "QA " prefix.
            if (result != null && (i == symbols.size() - 1 || result.size() > connector.getConfig().loadLimit))
            {
                XLogger.log("quote request: " + result.cut(3));
                write(result, false);
                result = null;
            }
        }
    }

    /**
     * Batches QR lines for symbols whose last listener left, using the same flush rule as the
     * batched add.
     */
    public void removeQuoteListener(XArray<XString> symbols, QuoteListener listener)
    {
        XString result = null;
        for (int i = 0; i < symbols.size(); i++)
        {
            XString symbol = XString.trim(symbols.get(i));

            SymbolListenerInfo info = findSymbol(symbol, false);
            if (info == null)
                continue;
            synchronized(info)
            {
                if (info.quoteListeners == null || info.quoteListeners.erase(listener) == null)
                    continue;

                if (info.quoteListeners.isEmpty())
                    result = (result == null ? new XString("QR ") : result.append(',')).append(info.quote.symbol);
            }

            if (result != null && (i == symbols.size() - 1 || result.size() > connector.getConfig().loadLimit))
            {
                XLogger.log("quote remove: " + result.cut(3));
                write(result, false);
                result = null;
            }
        }
    }

    /**
     * Every call makes its own request with a new id, even when the symbol already has one
     * pending, and registers it in historyRequests under that id before requestQuoteHistory sends
     * it.
     */
    public void addQuoteHistoryListener(XString symbol, XDate start, XDate end, int count, int interval, char unit, QuoteHistoryListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, true);
        synchronized (info)
        {
            info.createHistoryRequests();

            QuoteHistoryRequest request = new QuoteHistoryRequest(historyId++, start, end, count, interval, unit, listener);
            info.historyRequests.set(request.id, request);

            requestQuoteHistory(symbol, request);
        }
    }

    /**
     * Removes the listener from the adapter's history first, then drops the first pending request
     * found for this listener; other requests of the same listener stay. No message is sent, so a
     * reply that arrives later finds no request for its id and is ignored.
     */
    public void removeQuoteHistoryListener(XString symbol, QuoteHistoryListener listener)
    {
        symbol = XString.trim(symbol);

        removeCQGQuoteHistory(symbol,-1,listener);

        SymbolListenerInfo info = findSymbol(symbol, false);
        if (info == null)
            return;
        synchronized(info)
        {
            if (info.historyRequests == null || info.historyRequests.isEmpty())
                return;

            int id = -1;

            XIterator<QuoteHistoryRequest> iterator = info.historyRequests.iteratorValue();
            while (!iterator.isEmpty())
            {
                QuoteHistoryRequest request = iterator.next();
                if (request.listener == listener)
                {
                    id = request.id;
                    break;
                }
            }
            if (id < 0)
                return;

            info.historyRequests.remove(id);
        }
    }

    /**
     * A snapshot is one-shot: handleQuoteSnapshot and checkRequests clear snapshotListeners after
     * calling them. With no quote listeners the listener waits, and only the first waiter sends
     * QS. With quote listeners the quote is already streaming, so the cached state answers at
     * once, and the listener waits only when no data has arrived yet.
     */
    public Quote addQuoteSnapshotListener(XString symbol, QuoteListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, true);
        synchronized (info)
        {
            if (info.quoteListeners == null || info.quoteListeners.isEmpty())
            {
                info.createSnapshotListeners();
                info.snapshotListeners.add(listener);

                if (info.snapshotListeners.size() < 2)
                {
                    XLogger.log("quote snapshot request: " + symbol);
                    write("QS " + symbol, false);
                }
            }
            else
            {
                if (!info.quote.isValid)
                    listener.quoteInvalid(info.quote);
                else if (info.quote.isUpdated)
                    listener.quoteSnapshot(info.quote);
                else
                {
                    info.createSnapshotListeners();
                    info.snapshotListeners.add(listener);
                }
            }
        }
        return info.quote;
    }

    /**
     * Nothing is sent; a reply that still arrives just finds one listener fewer.
     */
    public void removeQuoteSnapshotListener(XString symbol, QuoteListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, false);
        if (info == null)
            return;
        synchronized (info)
        {
            if (info.snapshotListeners != null)
                info.snapshotListeners.erase(listener);
        }
    }

    /**
     * Batched QS version of the single-symbol snapshot request, with the same loadLimit flush rule
     * as the batched quote add.
     */
    public void addQuoteSnapshotListener(XArray<XString> symbols, QuoteListener listener)
    {
        XString result = null;
        for (int i = 0; i < symbols.size(); i++)
        {
            XString symbol = XString.trim(symbols.get(i));

            SymbolListenerInfo info = findSymbol(symbol, true);
            synchronized (info)
            {
                if (info.quoteListeners == null || info.quoteListeners.isEmpty())
                {
                    info.createSnapshotListeners();
                    info.snapshotListeners.add(listener);

                    if (info.snapshotListeners.size() < 2)
                        result = (result == null ? new XString("QS ") : result.append(',')).append(info.quote.symbol);
                }
                else
                {
                    if (!info.quote.isValid)
                        listener.quoteInvalid(info.quote);
                    else if (info.quote.isUpdated)
                        listener.quoteSnapshot(info.quote);
                    else
                    {
                        info.createSnapshotListeners();
                        info.snapshotListeners.add(listener);
                    }
                }
            }

            if (result != null && (i == symbols.size() - 1 || result.size() > connector.getConfig().loadLimit))
            {
                XLogger.log("quote snapshot request: " + result.cut(3));
                write(result, false);
                result = null;
            }
        }
    }

    /**
     * Removes the listener from each symbol's waiting snapshot list without sending anything.
     */
    public void removeQuoteSnapshotListener(XArray<XString> symbols, QuoteListener listener)
    {
        for (int i = 0; i < symbols.size(); i++)
        {
            XString symbol = XString.trim(symbols.get(i));

            SymbolListenerInfo info = findSymbol(symbol, false);
            if (info == null)
                continue;
            synchronized (info)
            {
                if (info.snapshotListeners != null)
                    info.snapshotListeners.erase(listener);
            }
        }
    }

    /**
     * The first listener creates an empty Fundamentals and queues a type 1 query; later listeners
     * get the current, possibly still empty, object at once. Separately, extended=true queues a
     * type 2 query whenever quarterly or yearly revenue is still unset. Returns the symbol's
     * shared Quote, not the fundamentals.
     */
    public Quote addFundamentalsListener(XString symbol, boolean extended, FundamentalsListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, true);
        synchronized(info)
        {
            info.createFundamentalsListeners();
            info.fundamentalsListeners.add(listener);

            if (info.fundamentals == null)
                info.fundamentals = new Fundamentals(symbol);
            else
                listener.fundamentalsUpdate(info.fundamentals);

            if (info.fundamentalsListeners.size() < 2)
            {
                XLogger.log("fundamentals request: " + symbol);
                inquire(new ExternalQuery(1, info));
            }

            if (extended && (info.fundamentals.quadRevenue == null || info.fundamentals.yearRevenue == null))
            {
                XLogger.log("fundamentals extended request: " + symbol);
                inquire(new ExternalQuery(2, info));
            }
        }
        return info.quote;
    }

    /**
     * Only unregisters, and logs when none remain; no query is cancelled, and a query already
     * queued still notifies whoever is registered when it finishes.
     */
    public void removeFundamentalsListener(XString symbol, FundamentalsListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, false);
        if (info == null)
            return;
        synchronized(info)
        {
            if (info.fundamentalsListeners == null || info.fundamentalsListeners.erase(listener) == null)
                return;

            if (info.fundamentalsListeners.isEmpty())
                XLogger.log("fundamentals remove: " + symbol);
        }
    }

    /**
     * The first waiting listener sends QOM followed directly by the symbol, since QOM already
     * fills the three-character type; handleOptionChain answers and then clears all chain
     * listeners, so the next add sends a fresh request.
     */
    public void addOptionChainListener(XString symbol, OptionChainListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, true);
        synchronized (info)
        {
            info.createChainListeners();
            info.chainListeners.add(listener);

            if (info.chainListeners.size() < 2)
            {
                XLogger.log("option chain request: " + symbol);
                write("QOM" + symbol, false);
            }
        }
    }

    public void removeOptionChainListener(XString symbol, OptionChainListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, false);
        if (info == null)
            return;
        synchronized (info)
        {
            if (info.chainListeners != null)
                info.chainListeners.erase(listener);
        }
    }

    /**
     * Requests for one symbol are served one at a time: only the head of optionRequests is sent,
     * and handleOption answers the head with each QO reply for the symbol and then sends the next.
     */
    public void addOptionListener(XString symbol, XDate date, OptionChainListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, true);
        synchronized (info)
        {
            info.createOptionRequests();

            OptionRequest request = new OptionRequest(date, listener);
            info.optionRequests.add(request);

            if (info.optionRequests.size() < 2)
            {
                XLogger.log("option request: " + symbol + ' ' + date);
                write("QO " + symbol + ':' + date.format(OPTION_FORMAT), false);
            }
        }
    }

    /**
     * Drops only the first queued request of this listener, and nothing is sent.
     */
    public void removeOptionListener(XString symbol, OptionChainListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, false);
        if (info == null)
            return;
        synchronized (info)
        {
            if (info.optionRequests == null || info.optionRequests.isEmpty())
                return;

            // The head is in flight and its reply is matched to it, so only a queued request goes.
            for (int i = 1; i < info.optionRequests.size(); i++)
            {
                if (info.optionRequests.get(i).listener == listener)
                {
                    info.optionRequests.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Follows the one-shot pattern of option chains with QGS: the first waiting listener sends the
     * request, and handleCredit clears the list after answering.
     */
    public void addCreditListener(XString symbol, CreditListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, true);
        synchronized (info)
        {
            info.createCreditListeners();
            info.creditListeners.add(listener);

            if (info.creditListeners.size() < 2)
            {
                XLogger.log("credit request: " + symbol);
                write("QGS" + symbol, false);
            }
        }
    }

    public void removeCreditListener(XString symbol, CreditListener listener)
    {
        symbol = XString.trim(symbol);

        SymbolListenerInfo info = findSymbol(symbol, false);
        if (info == null)
            return;
        synchronized (info)
        {
            if (info.creditListeners != null)
                info.creditListeners.erase(listener);
        }
    }

    /**
     * Earlier queued requests of the same listener, except the in-flight head, are removed so that
     * only its newest query waits; i-- keeps the index on the element that slid into the removed
     * slot.
     */
    public void addLookupListener(XString symbol, LookupListener listener)
    {
        symbol = XString.trim(symbol);

        synchronized (lookupRequests)
        {
            for (int i = 1; i < lookupRequests.size(); i++)
            {
                if(lookupRequests.get(i).listener == listener)
                    lookupRequests.remove(i--);
            }

            LookupRequest request = new LookupRequest(symbol, listener);
            lookupRequests.add(request);

            // Only a request that finds the queue empty is sent here; later ones go out when
            // handleLookup or checkRequests finish the head.
            if (lookupRequests.size() < 2)
                requestLookup(request);
        }
    }

    /**
     * The in-flight head cannot be withdrawn, so if this listener owns it nothing changes;
     * otherwise the first queued request with the same symbol and listener is removed.
     */
    public void removeLookupListener(XString symbol, LookupListener listener)
    {
        symbol = XString.trim(symbol);

        synchronized (lookupRequests)
        {
            if (lookupRequests.isEmpty() || lookupRequests.get(0).listener == listener)
                return;

            for (int i = 1; i < lookupRequests.size(); i++)
            {
                LookupRequest request = lookupRequests.get(i);
                if (request.symbol.isEqual(symbol) && request.listener == listener)
                {
                    lookupRequests.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * The first news listener requests the news snapshot with NA, using LOOKUP_REQUEST_TYPE
     * (default "*") and NEWS_SNAPSHOT_COUNT (default 50); later listeners get the current stories
     * at once with id 0.
     */
    public void addNewsListener(NewsListener listener)
    {
        newsListeners.add(listener);
        if (newsListeners.size() < 2)
        {
            XLogger.log("news request");
            write(new XString("NA MN:%s:%d", Properties.get("LOOKUP_REQUEST_TYPE", "*"), Properties.getInteger("NEWS_SNAPSHOT_COUNT", 50)), false);
        }
        else
            listener.newsUpdate(news, categories, 0);
    }

    public void removeNewsListener(NewsListener listener)
    {
        newsListeners.remove(listener);
    }

    /**
     * Sends an NQ search only while connected and with at least one criterion, and returns its new
     * id, or 0 when nothing was sent. '|' is removed from the fields because it separates them,
     * symbols are upper-cased, and missing criteria become "*". The reply carries the id, so
     * handleNews tags the stories found and filterNews can select them by that search.
     */
    public int addNewsStories(XString category, XString source, XString filter, XString symbol)
    {
        if (isConnected() && (category != null || source != null || filter != null || symbol != null))
        {
            if (category != null)
                category = category.replace("*", "");

            newsId++;

            XLogger.log("news request: id = %d category = %s source = %s filter = %s symbols = %s", newsId, category != null ? category : "*", source != null ? source : "*", filter != null ? filter : "*", symbol != null ? symbol : "*");

            write(new XString("NQ %s|%s|%d|%s|%d", filter != null ? filter.replace("|", "") : "*", category != null ? category.replace("|", "") : "*", Properties.getInteger("NEWS_SNAPSHOT_COUNT", 50), symbol != null ? symbol.replace("|", "").upperCase() : "*", newsId), false);

            // The RSS request goes along only for filter or single-symbol searches without a
            // source or category; a newer one marks the previous request invalid.
            if (newsRss && source == null && category == null && (symbol == null || !symbol.contains(',')))
            {
                if (newsRssRequest != null)
                    newsRssRequest.isValid = false;
                // The text searched is the filter when given, otherwise the symbol, and the last
                // argument is true in the symbol case.
                newsRssRequest = new NewsRssRequest(this, newsId, filter != null ? filter : symbol, filter == null);
                newsRssRequest.request();
            }
            return newsId;
        }
        return 0;
    }

    public boolean write(Object message)
    {
        return write(message, false);
    }

    /**
     * Unless forced, the text is dropped and false returned while not connected and authorized;
     * forced writes carry the login, the pings and the setup lines after authorization. Any object
     * is turned into an XString and queued for runWriter, and the unbounded queue accepts every
     * offer.
     */
    public boolean write(Object message, boolean force)
    {
        if (!force && !isConnected())
            return false;
        return writeMessages.offer(XString.get(message));
    }

    /**
     * "update" runs on every tick; "news" re-publishes once the first story has type 2;
     * "queueCheck" watches the read-queue totals.
     */
    @Override
    public void onTimer(XString caller, long tag, boolean complete)
    {
        if (caller.isEqual("update"))
        {
            // While authorized, the connection is failed when nothing has been read for more than
            // 10000; otherwise a ping goes out after 2500 without a write and request timeouts are
            // handled. After a failure the session is torn down, and after a wait of 1000 it
            // connects again, once per tick while the status stays CONNECTION_FAILED.
            if (isConnected())
            {
                long time = XDate.timestamp();
                if (time - lastReadTime > REALTIME_TIMEOUT)
                {
                    XLogger.error("disconnecting due to timeout: %d", time - lastReadTime);
                    handleConnectionStatus(CONNECTION_FAILED);
                }
                else
                {
                    if (time - lastWriteTime > PING_INTERVAL)
                        write("P  PING", true);
                    checkRequests();
                }
            }
            else if (status == CONNECTION_FAILED)
            {
                // disconnect clears the read queues and advances connectId, so the old workers
                // stop at their next loop check before connect starts new ones.
                disconnect(false);
                XTimer.sleep(1000);
                connect();
            }
        }
        else if (caller.isEqual("news"))
        {
            // Sorting happens under the news monitor; listeners then get the whole list with id 0.
            if (!news.isEmpty() && news.get(0).type == 2)
            {
                synchronized (news)
                {
                    news.sort();
                }
                newsListeners.forEach(i -> i.newsUpdate(news, categories, 0));
            }
        }
        else if (caller.isEqual("queueCheck"))
        {
            int size = 0;
            for (ServerMessageQueue message : readMessages)
            {
                size += message.size();
                if (queueTrace)
                    XLogger.log("message queue: size = %d name = '%s'", message.size(), message.name);
            }
            if (queueTrace)
                XLogger.log("message queue: size = %d name = 'total'", size);
            // Queues are reset only when this check and the previous one both reach queueLimit.
            // Example with 128: totals of 200 then 150 trigger a reset and set lastQueueSize to 0,
            // while 200 then 100 just store 100.
            if (queueLimit > 0 && size >= queueLimit && lastQueueSize >= queueLimit)
            {
                lastQueueSize = 0;
                int reset = 0;
                for (int i = 0; i < readMessages.length; i++)
                    reset += readMessages[i].reset();
                XLogger.error("reseting message queues due to read queue overflow: %d -> %d", size, reset);
            }
            else
                lastQueueSize = size;
        }
    }

    /**
     * Routes one incoming line by its first three characters; lines shorter than that are dropped.
     * If the receiving queue has reached messageLimit, the connection is failed and every read
     * queue cleared, unless the last authorization is within RECONNECT_INTERVAL or
     * serverTime.isNearTradeEnd() is true.
     */
    void addMessage(XString message)
    {
        if(message == null || message.size() < 3)
            return;
        XString type = message.cut(0, 3);
        for (ServerMessageQueue queue : readMessages)
        {
            if (!queue.put(type, message))
                continue;

            if (messageLimit > 0 && queue.size() >= messageLimit && lastConnectTime < XDate.timestamp() - RECONNECT_INTERVAL && !serverTime.isNearTradeEnd())
            {
                XLogger.error("disconnecting due to read queue overflow: [%s] - %d", queue.name, queue.size());
                // The update timer sees CONNECTION_FAILED and reconnects.
                handleConnectionStatus(CONNECTION_FAILED);
                for (ServerMessageQueue q : readMessages)
                    q.clear();
            }
            return;
        }
        XLogger.error("message type unknown: [%s] - '%s'", type, message);
    }

    /**
     * Blocks on connector.read() for each line. A null or empty read counts as a failure only
     * while authorized; past readFailLimit it fails the connection when the limit is positive, and
     * otherwise logs every FAIL_LOG_INTERVAL failures. Example with the default of 16: the 17th
     * empty read in a row fails the connection. A good line resets the count, stamps lastReadTime
     * for the timeout in onTimer and goes to addMessage.
     */
    private void runReader()
    {
        int id = connectId;
        while (id == connectId)
        {
            XString message = connector.read();

            if (message == null || message.isEmpty())
            {
                if (isConnected() && ++readFails > readFailLimit)
                {
                    if (readFailLimit > 0)
                    {
                        XLogger.error("disconnecting due to read fail limit: %d", readFails);
                        handleConnectionStatus(CONNECTION_FAILED);
                    }
                    else if (readFails % FAIL_LOG_INTERVAL == 1)
                        XLogger.error("read failed: %d", readFails);
                }
                continue;
            }

            // Checked only when debug is on, since traces exists only then.
            if (debug && isTraced(message, true))
                XLogger.log("-> " + message);

            lastReadTime = XDate.timestamp();
            readFails = 0;

            addMessage(message);
        }
    }

    /**
     * Sends queued lines while this generation is current. sent counts the characters written
     * within one LOAD_SLEEP window, restarting with the current message when the last successful
     * write is older than that; once sent passes loadLimit, the writer sleeps for one window.
     * Example with loadLimit 1000: three 400-character lines in quick succession give 400, 800 and
     * 1200, and a sleep follows the third.
     */
    private void runWriter()
    {
        XString message = null;
        int sent = 0;
        int id = connectId;
        try
        {
            while (id == connectId)
            {
                // When the transport is down nothing is taken, so the writer falls through to the
                // sleep below instead of blocking in take().
                if (connector.isConnected())
                    message = writeMessages.take();
                else
                    message = null;

                if (message != null && !message.isEmpty())
                {
                    // insert mapped CQG symbol into CQG memory holder
                    if (belongToCQGSymbol(message.getNative()))
                        cqgRequestAdapter.addTicker(message.getNative());

                    long time = XDate.timestamp();
                    if (time >= lastWriteTime + LOAD_SLEEP)
                        sent = message.size();
                    else
                        sent += message.size();

                    boolean result = connector.write(message);

                    if (debug && isTraced(message, false))
                        XLogger.log("<- " + (result ? "" : "[FAIL] ") + message);

                    // lastWriteTime advances only on success, so failed writes leave the ping due.
                    // Failures past writeFailLimit fail the connection when the limit is positive,
                    // and otherwise are logged every FAIL_LOG_INTERVAL.
                    if (result)
                    {
                        lastWriteTime = time;
                        writeFails = 0;
                    }
                    else if (isConnected() && ++writeFails > writeFailLimit)
                    {
                        if (writeFailLimit > 0)
                        {
                            XLogger.error("disconnecting due to write fail limit: %d", writeFails);
                            handleConnectionStatus(CONNECTION_FAILED);
                        }
                        else if (writeFails % FAIL_LOG_INTERVAL == 1)
                            XLogger.error("write failed: %d", writeFails);
                    }
                }

                if (message == null || message.isEmpty() || sent > connector.getConfig().loadLimit)
                {
                    XTimer.sleep(LOAD_SLEEP);
                    sent = 0;
                }
            }
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so the pool thread still sees it after the loop ends.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs one read queue, dispatching each line by its first, then second and third character:
     * for example "QS " and "QSR" are snapshots, "QSL" lookups, "QO " option months and "QOM"
     * chains. An exception from one line is logged and the loop goes on, so a malformed message
     * does not stop the queue.
     */
    private void runParser(ServerMessageQueue messages)
    {
        int id = connectId;
        try
        {
            while (id == connectId)
            {
                XString message = messages.get();
                if (message == null || message.isEmpty())
                    continue;

                try
                {
                    switch (message.get(0))
                    {
                        // The login reply counts as authorized when its fourth character is 'O';
                        // otherwise "R:DUP" means a duplicate login, "R:FAIL" a refusal, and
                        // anything else a failed attempt.
                        case 'A':   handleConnectionStatus(message.get(3) == 'O' ? CONNECTION_AUTHORIZED : message.contains("R:DUP") ? CONNECTION_DUPLICATE : message.contains("R:FAIL") ? CONNECTION_REFUSED : CONNECTION_FAILED);                                            break;
                        case 'D':   handleConnectionStatus(CONNECTION_OUTDATED);                                                                                                                                                                            break;
                        case 'E':   handleError(message);                                                                                                                                                                                                   break;
                        // M and O lines, and Q2 lines, reach empty switches and are dropped
                        // without a log.
                        case 'M':   switch (message.get(1))
                                    {
                                    }                                                                                                                                                                                                               break;
                        // NS, NG and NT merge stories; NU does the same but skips the
                        // first-response log; NQ also tags the stories with the search id; ND
                        // removes one story.
                        case 'N':   switch (message.get(1))
                                    {
                                        case 'S': handleNews(message, false, false);                                                                                                                                                                break;
                                        case 'U': handleNews(message, false, true);                                                                                                                                                                 break;
                                        case 'Q': handleNews(message, true, false);                                                                                                                                                                 break;
                                        case 'G': handleNews(message, false, false);                                                                                                                                                                break;
                                        case 'T': handleNews(message, false, false);                                                                                                                                                                break;
                                        case 'D': handleNewsRemove(message);                                                                                                                                                                        break;
                                    }                                                                                                                                                                                                               break;
                        case 'O':   switch (message.get(1))
                                    {
                                        case 'O': switch (message.get(2))
                                            {
                                            }                                                                                                                                                                                           break;
                                    }                                                                                                                                                                                                               break;
                        // Ping replies need no handling here; runReader has already refreshed
                        // lastReadTime for them.
                        case 'P':                                                                                                                                                                                                                   break;
                        case 'Q':   switch (message.get(1))
                                    {
                                        case 'S': switch (message.get(2))
                                            {
                                                case ' ':
                                                case 'R': handleQuoteSnapshot(message);                                                                                                                                                             break;
                                                case 'L': handleLookup(message);                                                                                                                                                                    break;
                                            }                                                                                                                                                                                               break;
                                        case 'U': handleQuoteUpdate(message);                                                                                                                                                                       break;
                                        case 'O': switch (message.get(2))
                                            {
                                                case ' ': handleOption(message);                                                                                                                                                                    break;
                                                case 'M': handleOptionChain(message);                                                                                                                                                               break;
                                            }                                                                                                                                                                                               break;
                                        case 'G': switch (message.get(2))
                                            {
                                                case 'S': handleCredit(message);                                                                                                                                                                    break;
                                            }                                                                                                                                                                                               break;
                                        case 'H': switch (message.get(2))
                                            {
                                                case ' ': handleQuoteHistory(message);                                                                                                                                                              break;
                                            }                                                                                                                                                                                               break;
                                        case '2': switch (message.get(2))
                                            {
                                            }                                                                                                                                                                                           break;
                                    }                                                                                                                                                                                                               break;
                        // UN and UT answer the lines sent on authorization: UN replaces server
                        // with the rest of the line, and UT goes to serverTime.
                        case 'U':   switch (message.get(1))
                                    {
                                        case 'N': server = message.cut(3);                                                                                                                                                                          break;
                                        case 'T': serverTime.parseServerTime(message);                                                                                                                                                              break;
                                    }                                                                                                                                                                                                               break;
                        // Unknown first characters are logged rather than thrown, so the parser
                        // keeps going.
                        default:   XLogger.error("Connection: unknown message '%s'", message);                                                                                                                                                  break;
                    }
                }
                catch (Exception e)
                {
                    XLogger.exception(e, "Connection: read message '%s'", message);
                }
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Takes ExternalQuery items in queue order; type 1 loads the base fundamentals and type 2 the
     * quarterly and annual income series. Errors are logged per query, so one failed load does not
     * stop the loop.
     */
    private void runInquirer()
    {
        int id = connectId;
        try
        {
            while (id == connectId)
            {
                ExternalQuery query = queries.take();
                if (query == null)
                    continue;

                try
                {
                    switch (query.type)
                    {
                        case 1:    inquireFundamentals(query);                                                              break;
                        case 2:    inquireFundamentalsExtended(query);                                                      break;
                        default:   XLogger.error("Connection: unknown query '%d'", query.type);                             break;
                    }
                }
                catch (Exception e)
                {
                    XLogger.exception(e, "Connection: inquire '%d'", query.type);
                }
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private boolean wsMode()
    {
        return connector instanceof WebSocketConnector;
    }

    /**
     * Stores the status first so that isConnected and the listeners see it, then acts on it, and
     * finally tells every ConnectionListener. The duplicate, refused and outdated branches call
     * disconnect, which re-enters here with CONNECTION_CLOSED when the connector disconnects, so
     * when control returns this.status and the final notification read CLOSED.
     */
    private void handleConnectionStatus(int status)
    {
        this.status = status;
        ConnectorConfig config = connector.getConfig();
        switch (status)
        {
            case CONNECTION_CLOSED:
                XLogger.log("Connection with " + this.connector + " closed");
                break;
            case CONNECTION_PROCESSING:
                XLogger.log("Connecting with " + this.connector.getClass() + " for " + username + ']');
                break;
            // Resets connectFails, and lastConnectTime starts the overflow grace in addMessage.
            // updateRequests runs last and resends all subscriptions; its non-forced writes pass
            // because the status is already AUTHORIZED.
            case CONNECTION_AUTHORIZED:
                XLogger.log("Connection with " + this.connector + " established");

                server = new XString("%s:%d", config.host, config.port);
                connectedEver = true;
                connectFails = 0;
                lastConnectTime = XDate.timestamp();
                // UN and UT are answered by the U cases in runParser.
                write("UN", true);
                write("UT", true);
                write("US SHOWMS:T", true);

                updateRequests();
                break;
            case CONNECTION_DUPLICATE:
                XLogger.log("connection with " + connector + " duplicated");

                disconnect(false);

                shutdownCQGData(); // switch off CQG Data

                XDialog.show(null, Properties.getPublisher().toString() + " Duplicate login", "This username is already connected to the server,\nplease close all browser windows and try again.\nIf this problem persists, please contact customer support at 555-0100.", true);
                XLoader.showHTML("http://www.market-data.example/", false);
                break;
            case CONNECTION_REFUSED:
                XLogger.log("Connection with " + connector + " refused");

                disconnect(false);

                shutdownCQGData(); // switch off CQG Data

                XLoader.showHTML("https://www.market-data.example/update-billing?user=" + username + "&auth=" + password, false);
                XSystem.exit(false);
                break;
            // Before any successful connection, the first failure switches between the TCP and
            // WebSocket transports and the fourth shows FAILURE_MESSAGE, while other counts only
            // log. Once a connection has succeeded, failures are only counted and logged, and the
            // update timer does the reconnect.
            case CONNECTION_FAILED:
                XLogger.log("Connection with " + connector + " failed");
                connectFails++;
                if (!connectedEver)
                {
                    switch (connectFails)
                    {
                        case 1:
                            switchConnector(null);
                            XLogger.log("Switching to connector " + connector);
                            break;
                        case 4:
                            // Shown on the Swing thread: this runs on the connect thread, and a dialog laid out here can deadlock with it.
                            SwingUtilities.invokeLater(() -> XDialog.show(null, "Your Market Data application cannot connect to network", FAILURE_MESSAGE, true));
                            break;
                        default:
                            XLogger.log("connecting with " + connector);
                            break;
                    }
                }
                break;
            // Another login replaced this session, so both this connection and chat are closed. In
            // the dialog, choosing close, or a null command, exits; any other command reconnects
            // this connection and chat.
            case CONNECTION_OUTDATED:
                XLogger.log("connection with " + connector + " outdated");

                disconnect(true);

                shutdownCQGData(); // switch off CQG Data

                ChatHandler.getInstance().disconnect(true);

                XActionListener listener = new XActionListener()
                {
                    @Override
                    public void onAction(XString command, XComponent source, XEvent event)
                    {
                        if (command == null || command.isEqual("close"))
                            XSystem.exit(false);
                        else
                        {
                            connect();
                            ChatHandler.getInstance().connect();
                        }
                    }
                };
                XDialog.ask(null, "Connection terminated", "Your account has been used to connect from another device.", true, new Object[] { "Reconnect", "Close" }, new Object[]{"reconnect", "close"}, listener, listener);
                break;
        }

        listeners.forEach(i -> i.onConnectionStatus(this, this.status, false));
    }

    private void handleError(XString message)
    {
        XLogger.error("error response: " + message.cut(3));
    }

    /**
     * After the three-character type, the line starts with the symbol up to '|', and the rest is
     * the quote body. Clearing quoteSendTime and quoteRetry ends the timeout handling in
     * checkRequests. Quote and snapshot listeners then get either quoteSnapshot or quoteInvalid,
     * and the snapshot listeners are cleared because a snapshot is one-shot.
     */
    private void handleQuoteSnapshot(XString message)
    {
        XStringParser parser = new XStringParser(message, 3);
        XString symbol = parser.next('|');

        // as CQG symbol conflicts with another symbol, ignore the update

        if (cqgRequestAdapter.isCQGSymbolConflictingWithOther(symbol))
        {
            return;
        }

        SymbolListenerInfo info = findSymbol(symbol, false);
        // Logged only for a symbol's first data, or for a symbol nobody tracks, to keep streaming
        // snapshots out of the log.
        if (info == null || !info.quote.isUpdated)
            XLogger.log("quote snapshot response: " + symbol);
        if (info == null)
            return;
        synchronized (info)
        {
            info.quoteSendTime = 0;
            info.quoteRetry = 0;
            info.quote.update(parser.end(), serverTime);

            validateQuote(info);

            if (info.quote.isValid)
            {
                if (info.quoteListeners != null)
                    for (int i = 0; i < info.quoteListeners.size(); i++)
                        info.quoteListeners.get(i).quoteSnapshot(info.quote);

                if (info.snapshotListeners != null)
                    for (int i = 0; i < info.snapshotListeners.size(); i++)
                        info.snapshotListeners.get(i).quoteSnapshot(info.quote);
            }
            else
            {
                if (info.quoteListeners != null)
                    for (int i = 0; i < info.quoteListeners.size(); i++)
                        info.quoteListeners.get(i).quoteInvalid(info.quote);

                if (info.snapshotListeners != null)
                    for (int i = 0; i < info.snapshotListeners.size(); i++)
                        info.snapshotListeners.get(i).quoteInvalid(info.quote);
            }

            if (info.snapshotListeners != null)
                info.snapshotListeners.clear();
        }
    }

    /**
     * Streaming updates go only to quote listeners and are not logged; validateQuote runs before
     * the listeners so that older live data is topped up from newer history.
     */
    private void handleQuoteUpdate(XString message)
    {
        XStringParser parser = new XStringParser(message, 3);
        XString symbol = parser.next('|');

       // as CQG symbol conflicts with another symbol, ignore the update
        if (cqgRequestAdapter.isCQGSymbolConflictingWithOther(symbol))
        {
            return;
        }

        SymbolListenerInfo info = findSymbol(symbol, false);
        if (info == null)
            return;
        synchronized (info)
        {
            info.quote.update(parser.end(), serverTime);

            validateQuote(info);

            for (int i = 0; i < info.quoteListeners.size(); i++)
                info.quoteListeners.get(i).quoteUpdate(info.quote);
        }
    }

    /**
     * Reply layout after the type: the symbol, three more '|' fields, the request id up to ':',
     * then '#'-separated records. The adapter sees every reply before the id is matched, and a
     * reply for an unknown id is dropped.
     */
    private void handleQuoteHistory(XString message)
    {
        XStringParser parser = new XStringParser(message, 3);
        XString symbol = parser.next('|');

        // as CQG symbol conflicts with another symbol, ignore the update

        if (cqgRequestAdapter.isCQGSymbolConflictingWithOther(symbol)) {
            XLogger.error("quote history response: %s CQG conflict", symbol);
            return;
        }

        cqgRequestAdapter.handleReverseCQGMappedQuoteHistory(message);

        SymbolListenerInfo info = findSymbol(symbol, false);
        if (info == null || info.historyRequests == null) {
            XLogger.error("quote history response: %s CQG check", symbol);
            return;
        }
        parser.find('|');
        parser.find('|');
        parser.find('|');
        int id = parser.nextInteger(':');
        XLogger.log("quote history response: %s %d", symbol, id);
        QuoteHistoryRequest request = null;
        synchronized (info)
        {
            // Removed under the entry's monitor, so checkRequests cannot retry the same request at
            // the same time.
            if (!info.historyRequests.isEmpty())
                request = info.historyRequests.remove(id);
        }
        if (request == null)
            return;

        // history is already served by CQG, ignore this data

        if (hasCQGHistoryData(symbol, request)) {
            return;
        }

        // One Quote is updated in place for each record and passed to historyQuote every time, so
        // listeners must copy any values they keep. Records without a positive last price are
        // skipped; historyStart fires before the first kept record, and historyFailed replaces
        // historyEnd when none was kept.
        Quote history = new Quote(symbol);
        boolean started = false;
        while (!parser.isEmpty())
        {
            XString text = parser.next('#');
            if (text.isEmpty())
                continue;

            history.update(text, serverTime);

            if (history.lastPrice <= 0)
                continue;

            if (!started)
            {
                started = true;
                request.listener.historyStart(symbol);
            }
            request.listener.historyQuote(history);
        }

        if (started)
            request.listener.historyEnd(symbol);
        else
            request.listener.historyFailed(symbol);

        // After the loop the history object holds the last record; it becomes the symbol's history
        // only when newer than the stored one, and validateQuote may then copy its prices into the
        // live quote.
        synchronized (info)
        {
            if (history.recentTime != null && (info.history == null || info.history.recentTime.compare(history.recentTime) < 0))
            {
                info.history = history;
                validateQuote(info);

                if (info.quoteListeners != null)
                    for (int i = 0; i < info.quoteListeners.size(); i++)
                        info.quoteListeners.get(i).quoteUpdate(info.quote);
            }
        }
    }

    /**
     * Merges history into the live quote only when the quote's recentTime is older than the
     * history's. Zero prices and null times in the history are not copied; times are copied into
     * new XDate objects so quote and history do not share them, and the quote is recalculated
     * afterwards.
     */
    private void validateQuote(SymbolListenerInfo info)
    {
        if (info.history == null || info.quote == null || info.quote.recentTime == null || info.quote.recentTime.compare(info.history.recentTime) >= 0)
            return;
        synchronized (info)
        {
            if (info.history.lastPrice != 0)
                info.quote.lastPrice = info.history.lastPrice;
            if (info.history.postPrice != 0)
                info.quote.postPrice = info.history.postPrice;
            if (info.history.receiveTime != null)
                info.quote.receiveTime = new XDate(info.history.receiveTime.getTimestamp());
            if (info.history.postTime != null)
                info.quote.postTime = new XDate(info.history.postTime.getTimestamp());
            info.quote.calculate(serverTime, XDate.timestamp());
        }
    }

    /**
     * An empty body or "NOT FOUND" gives optionChainInvalid; otherwise listeners get start, one
     * optionChainAdd per '|'-separated month in OPTION_FORMAT, then end. All chain listeners are
     * cleared afterwards.
     */
    private void handleOptionChain(XString message)
    {
        XStringParser parser = new XStringParser(message, 3);
        XString symbol = parser.next('|').trim();

        SymbolListenerInfo info = findSymbol(symbol, false);
        XLogger.log("option chain response: " + symbol);
        if (info == null)
            return;
        synchronized (info)
        {
            if (info.chainListeners.isEmpty())
                return;
            if (parser.isEmpty() || message.contains("NOT FOUND"))
            {
                for (int i = 0; i < info.chainListeners.size(); i++)
                    info.chainListeners.get(i).optionChainInvalid(symbol);
            }
            else
            {
                for (int i = 0; i < info.chainListeners.size(); i++)
                    info.chainListeners.get(i).optionChainStart(symbol);
                while (!parser.isEmpty())
                {
                    XDate date = parser.nextDate('|', OPTION_FORMAT);
                    for (int i = 0; i < info.chainListeners.size(); i++)
                        info.chainListeners.get(i).optionChainAdd(symbol, date);
                }
                for (int i = 0; i < info.chainListeners.size(); i++)
                    info.chainListeners.get(i).optionChainEnd(symbol);
            }
            info.chainListeners.clear();
        }
    }

    /**
     * Answers the head of the symbol's optionRequests, since only the head was sent, and each '|'
     * field becomes an Option for that month. The head is then removed and the next queued month
     * requested.
     */
    private void handleOption(XString message)
    {
        XStringParser parser = new XStringParser(message, 3);
        XString symbol = parser.next('|');

        SymbolListenerInfo info = findSymbol(symbol, false);
        XLogger.log("option response: " + symbol);
        if (info == null || info.optionRequests.isEmpty())
            return;
        synchronized (info)
        {
            OptionRequest request = info.optionRequests.get(0);

            request.listener.optionStart(symbol, request.date);
            while (!parser.isEmpty())
            {
                XString text = parser.next('|');
                request.listener.optionAdd(symbol, request.date, new Option(text,symbol,request.date));
            }
            request.listener.optionEnd(symbol, request.date);

            info.optionRequests.remove(0);
            if (!info.optionRequests.isEmpty())
                write("QO " + symbol + ':' + info.optionRequests.get(0).date.format(OPTION_FORMAT), false);
        }
    }

    /**
     * Has the same shape as handleOptionChain: invalid on an empty body or "NOT FOUND", otherwise
     * start, one creditAdd per '|' field and end, after which the one-shot listener list is
     * cleared.
     */
    private void handleCredit(XString message)
    {
        XStringParser parser = new XStringParser(message, 3);
        XString symbol = parser.next('|').trim();

        SymbolListenerInfo info = findSymbol(symbol, false);
        XLogger.log("credit response: " + symbol);
        if (info == null)
            return;
        synchronized (info)
        {
            if (info.creditListeners.isEmpty())
                return;
            if (parser.isEmpty() || message.contains("NOT FOUND"))
            {
                for (int i = 0; i < info.creditListeners.size(); i++)
                    info.creditListeners.get(i).creditInvalid(symbol);
            }
            else
            {
                for (int i = 0; i < info.creditListeners.size(); i++)
                    info.creditListeners.get(i).creditStart(symbol);
                while (!parser.isEmpty())
                {
                    XString credit = parser.next('|');
                    for (int i = 0; i < info.creditListeners.size(); i++)
                        info.creditListeners.get(i).creditAdd(symbol, credit);
                }
                for (int i = 0; i < info.creditListeners.size(); i++)
                    info.creditListeners.get(i).creditEnd(symbol);
            }
            info.creditListeners.clear();
        }
    }

    /**
     * Matches the reply to the head of lookupRequests without checking the symbol. Parsing starts
     * at the start of the line and skips to the first '|', and each '#' record becomes a Lookup,
     * keeping only valid ones. The listener is called outside the lock, then the next queued
     * lookup, if any, is sent.
     */
    private void handleLookup(XString message)
    {
        LookupRequest request;
        synchronized (lookupRequests)
        {
            request = lookupRequests.remove(0);
        }
        if (request == null)
            return;
        XLogger.log("lookup response: " + request.symbol);

        XStringParser parser = new XStringParser(message);
        XArray<Lookup> lookups = new XArray<>();
        parser.find('|');
        while (!parser.isEmpty())
        {
            Lookup item = new Lookup(parser.next('#'));
            if (item.isValid)
                lookups.add(item);
        }
        request.listener.onLookup(request.symbol, lookups);

        synchronized (lookupRequests)
        {
            if (!lookupRequests.isEmpty())
                requestLookup(lookupRequests.get(0));
        }
    }

    /**
     * The first field is the NQ search id, 0 when absent. Each '#' record becomes a NewsStory; a
     * story already in news according to news.index is kept instead of the new copy, so tags from
     * earlier searches stay on it. Query replies add the id to the story's searches, unknown
     * categories join the static list, the list is re-sorted, and listeners get it along with the
     * id.
     */
    private void handleNews(XString message, boolean query, boolean update)
    {
        XStringParser parser = new XStringParser(message, 3);
        int id = parser.nextInteger('|', 0);

        if (!update && news.isEmpty())
            XLogger.log("news response: %s", XStringParser.parse(message.cut(3), '|', null));

        synchronized (news)
        {
            while (!parser.isEmpty())
            {
                XString text = parser.next('#');
                if(text.isEmpty() || text.starts("NOT FOUND"))
                    continue;

                NewsStory item = new NewsStory(text, categories);

                int index = news.index(item);
                if(index < 0)
                    news.add(item);
                else
                    item = news.get(index);

                if(query)
                    item.searches.put(id);

                if (item.category != null && !categories.contains(item.category))
                    categories.add(item.category);
            }
            news.sort();
        }
        newsListeners.forEach(i -> i.newsUpdate(news, categories, id));
    }

    /**
     * Removes the first story whose id equals the number after the type; text that does not parse
     * gives -1. Listeners are told only when a story was removed, and outside the lock.
     */
    private void handleNewsRemove(XString message)
    {
        long id = XStringParser.parseLong(message.cut(3), -1);
        NewsStory remove = null;
        synchronized (news)
        {
            for (int i = 0; i < news.size(); i++)
            {
                NewsStory item = news.get(i);

                if (item.id != id)
                    continue;

                remove = item;

                news.remove(i);
                break;
            }
        }
        if(remove == null)
            return;

        final NewsStory story = remove;
        newsListeners.forEach(i -> i.newsRemove(news, categories, story));
    }

    /**
     * The first character of each trace entry selects the direction, '+' for incoming and any
     * other character for outgoing, and the rest is a prefix the message must start with. The XOR
     * skips entries of the other direction: with in true, "-QA" is skipped while "+QU" matches a
     * line starting with "QU".
     */
    private boolean isTraced(XString message, boolean in)
    {
        if (message == null)
            message = XString.STRING_EMPTY;
        for (int i = 0; i < traces.size(); i++)
        {
            XString trace = traces.get(i);
            if (((trace.get(0) == '+') ^ in) || !message.starts(trace.cut(1)))
                continue;
            return true;
        }
        return false;
    }

    /**
     * Returns null for an unknown symbol unless create is set, in which case a new entry is stored
     * and returned; callers pass trimmed symbols so the keys match.
     */
    private SymbolListenerInfo findSymbol(XString symbol, boolean create)
    {
        SymbolListenerInfo info = symbols.get(symbol);
        if (info == null && create)
            symbols.set(symbol, info = new SymbolListenerInfo(symbol));
        return info;
    }

    /**
     * Queued without blocking for runInquirer to take.
     */
    private void inquire(ExternalQuery query)
    {
        queries.offer(query);
    }

    /**
     * Loads JSON from FUNDAMENTALS_URL, with the symbol filled in by Properties.getURL; on a
     * failed load or non-JSON text it returns without notifying, so listeners keep what they had.
     * Otherwise the fundamentals are cleared and refilled from several blocks plus a second load
     * for competitors, each in its own try so one bad block does not lose the others. Listeners
     * are told once at the end.
     */
    private void inquireFundamentals(ExternalQuery query)
    {
        XString value = XLoader.loadFromURL(Properties.getURL(Properties.get("FUNDAMENTALS_URL", "https://api.market-data.example/xignite/getFundamentals.php?symbol=##SYMBOL##&user=##USER##&auth=##AUTH##"), query.info.fundamentals.symbol, null, null), null, false);

        if (value == null || !XJsonObject.isJson(value))
            return;

        // Cleared before parsing so fields absent from the new reply do not linger.
        query.info.fundamentals.clear();
        XJsonObject root = new XJsonObject(value);

        try
        {
            if (root.contains("fundamentals"))
            {
                // Only the first entry of the fundamentals array, and below it the first
                // fundamentals set, are read.
                XJsonObject item = root.getArray("fundamentals").get(0);

                XJsonObject company = item.get("Company");
                if (company != null)
                {
                    XIterator iterator = company.iterator();
                    while (!iterator.isEmpty())
                    {
                        XString key = XString.get(iterator.next());
                        query.info.fundamentals.set(key, company.getString(key, null), null);
                    }
                }

                XJsonArray fields = item.getArray("FundamentalsSets").get(0).getArray("Fundamentals");
                if (fields != null)
                {
                    for (int i = 0; i < fields.size(); i++)
                    {
                        XJsonObject field = fields.get(i);
                        query.info.fundamentals.set(field.getString("Type", null), field.getString("Value", null), field.getString("Unit", null));
                    }
                }
            }
        }
        catch (Exception e)
        {
            XLogger.exception(e, "Failed to load fundamentals from %s", root);
        }

        try
        {
            XJsonObject fields = root.get("non_xignite_fields");
            if (fields != null)
            {
                XIterator iterator = fields.iterator();
                while (!iterator.isEmpty())
                {
                    XString key = XString.get(iterator.next());
                    XString val = fields.getString(key, null);
                    // "N/A" values are skipped so they do not overwrite a value set earlier.
                    if (val != null && !val.isEqual("N/A"))
                        query.info.fundamentals.set(key, val, null);
                }
            }
        }
        catch (Exception e)
        {
            XLogger.exception(e, "Failed to load non xignite fields from %s", root);
        }

        try
        {
            XJsonObject fields = root.get("etf_fundamentals");
            if (fields != null && !fields.isEmpty())
            {
                // isFund is set only when the ETF block is present and non-empty.
                query.info.fundamentals.isFund = true;
                XIterator iterator = fields.iterator();
                while (!iterator.isEmpty())
                {
                    XString key = XString.get(iterator.next());
                    XString val = fields.getString(key, null);
                    if (val != null && !val.isEqual("N/A"))
                        query.info.fundamentals.set(key, val, null);
                }
            }
        }
        catch (Exception e)
        {
            XLogger.exception(e, "Failed to load ETF fundamentals from %s", root);
        }

        try
        {
            XJsonArray constituents = root.getArray("etf_constituents");
            if (constituents != null)
            {
                // Cleared only when the array exists, so a reply without it keeps the old
                // constituents.
                query.info.fundamentals.constituents.clear();
                for (int i = 0; i < constituents.size(); i++)
                    query.info.fundamentals.constituents.add(constituents.getString(i, ""));
            }
        }
        catch (Exception e)
        {
            XLogger.exception(e, "Failed to load ETF constituents from %s", root);
        }

        try
        {
            XJsonArray sectors = root.getArray("etf_sectors");
            if (sectors != null && !sectors.isEmpty())
            {
                // All three lists are rebuilt together, and only when the sector array has
                // entries; a sector entry is kept only with a name, sector, location and positive
                // percent, and the lists are sorted once all entries are added.
                query.info.fundamentals.holdings.clear();
                query.info.fundamentals.sectors.clear();
                query.info.fundamentals.locations.clear();

                for (int i = 0; i < sectors.size(); i++)
                {
                    XJsonObject item = sectors.get(i);
                    if (item == null)
                        continue;

                    XString name = item.getString("name", null);
                    XString sector = item.getString("sector", null);
                    XString location = item.getString("location", null);
                    double percent = item.getDouble("percent", 0);

                    if (name == null || sector == null || location == null || percent <= 0)
                        continue;

                    query.info.fundamentals.addSector(name, sector, location, percent);
                }

                query.info.fundamentals.holdings.sort();
                query.info.fundamentals.sectors.sort();
                query.info.fundamentals.locations.sort();
            }
        }
        catch (Exception e)
        {
            XLogger.exception(e, "Failed to load ETF sectors from %s", root);
        }

        try
        {
            XString content = XLoader.loadFromURL(Properties.getURL(Properties.get("COMPETITORS_URL", "https://api.market-data.example/tipranks/getTipRanks.php?user=##USER##&auth=##AUTH##&call=/Stocks/SimilarStocks/##SYMBOL##"), query.info.fundamentals.symbol, null, null), null, false);
            if (content != null && XJsonObject.isJsonArray(content))
            {
                XJsonArray array = new XJsonArray(content);
                // Competitors are replaced only when the new array has entries, so an empty reply
                // keeps the old list.
                if (!array.isEmpty())
                {
                    query.info.fundamentals.competitors.clear();
                    for (int i = 0; i < array.size(); i++)
                        query.info.fundamentals.competitors.add(array.getString(i, ""));
                }
            }
        }
        catch (Exception e)
        {
            XLogger.exception(e, "Failed to load fundamental competitors from %s", root);
        }

        // Listeners are called under the entry's monitor so the list cannot change while it is
        // walked.
        synchronized (query.info)
        {
            for (int i = 0; i < query.info.fundamentalsListeners.size(); i++)
                query.info.fundamentalsListeners.get(i).fundamentalsUpdate(query.info.fundamentals);
        }
    }

    /**
     * Range 0 loads quarterly and range 1 annual income data. For each, three series
     * (SalesOrRevenue, ConsolidatedNetIncome, PreTaxProfitMargin) become date and value pairs
     * keyed by each set's AsOfDate in M/d/yyyy, skipping sets without a parsable date, and are
     * sorted and stored in the quad or year field. Listeners are notified after each range except
     * when the load fails or the income data is missing.
     */
    private void inquireFundamentalsExtended(ExternalQuery query)
    {
        for (int range = 0; range < 2; range++)
        {
            // The range word is substituted into the template before Properties.getURL fills in
            // the rest.
            XString value = XLoader.loadFromURL(Properties.getURL(Properties.get("FINANCIAL_CHARTS_URL", "https://api.market-data.example/xignite/getIncome.php?symbol=##SYMBOL##&range=##RANGE##&user=##USER##&auth=##AUTH##").replace("##RANGE##", range == 0 ? "Quarterly" : "Annual"), query.info.fundamentals.symbol, null, null), null, false);

            if (value == null || !XJsonObject.isJson(value))
                continue;

            XJsonObject root = new XJsonObject(value);

            try
            {
                if(!root.contains("income"))
                    continue;

                XJsonArray fundamentals = root.getArray("income").get(0).getArray("FundamentalsSets");
                if (fundamentals == null)
                    continue;

                for (int type = 0; type < 3; type++)
                {
                    XArray<XPair<XDate, Double>> fields = new XArray<>();
                    for (int i = 0; i < fundamentals.size(); i++)
                    {
                        XDate date = XStringParser.parseDate(fundamentals.get(i).getString("AsOfDate", null), "M/d/yyyy", null);
                        if (date == null)
                            continue;

                        XJsonArray items = fundamentals.get(i).getArray("Fundamentals");
                        if (items == null)
                            continue;

                        for (int j = 0; j < items.size(); j++)
                        {
                            XJsonObject item = items.get(j);

                            XString id = item.getString("Type", "");
                            if ((type == 0 && id.isEqual("SalesOrRevenue")) || (type == 1 && id.isEqual("ConsolidatedNetIncome")) || (type == 2 && id.isEqual("PreTaxProfitMargin")))
                                fields.add(new XPair<>(date, Fundamentals.getDouble(item.getString("Value", ""), item.getString("Unit", null))));
                        }
                    }

                    fields.sort();

                    // The fields are set even when empty, so once both revenue series are set,
                    // addFundamentalsListener stops queueing extended queries.
                    if (range == 0 && type == 0)
                        query.info.fundamentals.quadRevenue = fields;
                    else if (range == 0 && type == 1)
                        query.info.fundamentals.quadIncome = fields;
                    else if (range == 0 && type == 2)
                        query.info.fundamentals.quadProfit = fields;
                    else if (range == 1 && type == 0)
                        query.info.fundamentals.yearRevenue = fields;
                    else if (range == 1 && type == 1)
                        query.info.fundamentals.yearIncome = fields;
                    else if (range == 1 && type == 2)
                        query.info.fundamentals.yearProfit = fields;
                }
            }
            catch (Exception ignored)
            {
            }

            synchronized (query.info)
            {
                for (int i = 0; i < query.info.fundamentalsListeners.size(); i++)
                    query.info.fundamentalsListeners.get(i).fundamentalsUpdate(query.info.fundamentals);
            }
        }
    }

    /**
     * Re-sends every quote that has data to its listeners after clearing the bid, ask and last
     * updated flags, so listeners get the current values without those flags set; snapshot
     * listeners are called but not cleared here.
     */
    void refreshStocks()
    {
        XIterator<SymbolListenerInfo> iterator = symbols.iteratorValue();
        while (!iterator.isEmpty())
        {
            SymbolListenerInfo info = iterator.next();
            synchronized (info)
            {
                // Quotes that never received data are skipped.
                if (!info.quote.isUpdated)
                    continue;

                info.quote.isBidUpdated = info.quote.isAskUpdated = info.quote.isLastUpdated = false;

                if (info.quoteListeners != null)
                    for (int j = 0; j < info.quoteListeners.size(); j++)
                        info.quoteListeners.get(j).quoteUpdate(info.quote);

                if (info.snapshotListeners != null)
                    for (int j = 0; j < info.snapshotListeners.size(); j++)
                        info.snapshotListeners.get(j).quoteSnapshot(info.quote);
            }
        }
    }

    /**
     * Runs from the update tick while authorized. A quote request still unanswered after
     * REALTIME_TIMEOUT is resent once and given up on the next timeout, when listeners get the
     * cached quote or quoteInvalid and snapshot waiters are cleared. History requests use
     * HISTORY_TIMEOUT and end with historyFailed; the lookup head uses LOOKUP_TIMEOUT and ends
     * with an empty result, after which the next lookup is sent.
     */
    private void checkRequests()
    {
        XIterator<SymbolListenerInfo> iterator = symbols.iteratorValue();
        while (!iterator.isEmpty())
        {
            SymbolListenerInfo info = iterator.next();
            synchronized (info)
            {
                if (info.quoteListeners != null && !info.quoteListeners.isEmpty() && info.quoteSendTime > 0 && XDate.timestamp() - info.quoteSendTime > REALTIME_TIMEOUT)
                {
                    XLogger.error("quote timeout: %s", info.quote.symbol);

                    // Example: sent at 0, the first tick past 10000 raises quoteRetry to 1 and
                    // resends; the first tick more than 10000 after that raises it to 2, past
                    // RETRY_LIMIT, and gives up.
                    if (++info.quoteRetry > RETRY_LIMIT)
                    {
                        info.quoteSendTime = 0;

                        if (info.quote.isValid)
                        {
                            if (info.quoteListeners != null)
                                for (int i = 0; i < info.quoteListeners.size(); i++)
                                    info.quoteListeners.get(i).quoteSnapshot(info.quote);

                            if (info.snapshotListeners != null)
                                for (int i = 0; i < info.snapshotListeners.size(); i++)
                                    info.snapshotListeners.get(i).quoteSnapshot(info.quote);
                        }
                        else
                        {
                            if (info.quoteListeners != null)
                                for (int i = 0; i < info.quoteListeners.size(); i++)
                                    info.quoteListeners.get(i).quoteInvalid(info.quote);

                            if (info.snapshotListeners != null)
                                for (int i = 0; i < info.snapshotListeners.size(); i++)
                                    info.snapshotListeners.get(i).quoteInvalid(info.quote);
                        }

                        if (info.snapshotListeners != null)
                            info.snapshotListeners.clear();
                    }
                    else
                    {
                        info.quoteSendTime = XDate.timestamp();

                        XLogger.log("quote request: %s", info.quote.symbol);
                        write("QA " + info.quote.symbol, false);
                    }
                }

                if (info.historyRequests != null)
                {
                    XIterator<QuoteHistoryRequest> i = info.historyRequests.iteratorValue();
                    while (!i.isEmpty())
                    {
                        QuoteHistoryRequest request = i.next();
                        if (request == null || XDate.timestamp() - request.sendTime < HISTORY_TIMEOUT)
                            continue;

                        XLogger.error("quote history timeout: %s %d", info.quote.symbol, request.id);

                        if (++request.retry > RETRY_LIMIT)
                        {
                            request.listener.historyFailed(info.quote.symbol);
                            info.historyRequests.remove(request.id);
                        }
                        else
                            requestQuoteHistory(info.quote.symbol, request);
                    }
                }
            }
        }

        synchronized (lookupRequests)
        {
            LookupRequest request = lookupRequests.get(0);
            if (request != null && XDate.timestamp() - request.sendTime > LOOKUP_TIMEOUT)
            {
                XLogger.error("lookup timeout: %s, %d", request.symbol, lookupRequests.size());

                if (++request.retry > RETRY_LIMIT)
                {
                    request.listener.onLookup(request.symbol, new XArray<>());
                    lookupRequests.remove(0);
                    if (!lookupRequests.isEmpty())
                        requestLookup(lookupRequests.get(0));
                }
                else
                    requestLookup(request);
            }
        }
    }

    /**
     * Called on authorization to restore subscriptions on the new session: one batched QA for
     * symbols with quote listeners, one batched QS for waiting snapshot listeners, and the NA news
     * request if anyone listens. Quote send times are stamped so checkRequests can retry them.
     */
    private void updateRequests()
    {
        XString result = null;
        XIterator<SymbolListenerInfo> iterator = symbols.iteratorValue();
        while (!iterator.isEmpty())
        {
            SymbolListenerInfo info = iterator.next();
            synchronized (info)
            {
                if (info.quoteListeners != null && !info.quoteListeners.isEmpty())
                {
                    info.quoteSendTime = XDate.timestamp();
                    result = (result == null ? new XString("QA ") : result.append(',')).append(info.quote.symbol);
                }
            }

            // iterator.isEmpty() here means this was the last entry, so any remaining batch is
            // sent; otherwise a batch goes once it passes loadLimit.
            if (result != null && (iterator.isEmpty() || result.size() > connector.getConfig().loadLimit))
            {
                XLogger.log("quote request: %s", result.cut(3));
                write(result, false);
                result = null;
            }
        }

        // A second pass batches the snapshot waiters the same way.
        result = null;
        iterator = symbols.iteratorValue();
        while (!iterator.isEmpty())
        {
            SymbolListenerInfo info = iterator.next();
            synchronized (info)
            {
                if (info.snapshotListeners != null && !info.snapshotListeners.isEmpty())
                    result = (result == null ? new XString("QS ") : result.append(',')).append(info.quote.symbol);
            }

            if (result != null && (iterator.isEmpty() || result.size() > connector.getConfig().loadLimit))
            {
                XLogger.log("quote snapshot request: %s", result.cut(3));
                write(result, false);
                result = null;
            }
        }

        // Sent once, however many news listeners there are.
        if (!newsListeners.isEmpty())
        {
            XLogger.log("news request");
            write(new XString("NA MN:%s:%d", Properties.get("LOOKUP_REQUEST_TYPE", "*"), Properties.getInteger("NEWS_SNAPSHOT_COUNT", 50)), false);
        }
    }

    /**
     * Without a unit, intervals under 60 are sent as seconds and larger ones as whole minutes by
     * integer division: 45 gives 45S, 300 gives 5M and 90 gives 1M. The symbol may be replaced by
     * the adapter's mapped symbol, and sendTime is stamped for the HISTORY_TIMEOUT check.
     */
    private void requestQuoteHistory(XString symbol, QuoteHistoryRequest request)
    {
        XLogger.log("quote history request: %s %d [%s] [%s] %d", symbol, request.id, request.start, request.end, request.interval);
        // when the symbol is CQG compatible, request its quote history from CQG as well
        requestCQGHistoryData(symbol, request);

        int interval;
        char unit;
        if (request.unit == UNIT_UNSPECIFIED)
        {
            interval = request.interval < 60 ? request.interval : request.interval / 60;
            unit = request.interval < 60 ? UNIT_SECOND : UNIT_MINUTE;
        }
        else
        {
            interval = request.interval;
            unit = request.unit;
        }

        XString cqgData = cqgRequestAdapter.getCQGMappedSymbol(symbol);

        if (cqgData != null)
        {
            XLogger.log("CQG " + symbol + " maps to: " + cqgData);
            symbol = cqgData;
        }

        request.sendTime = XDate.timestamp();

        // skip data from the main server
        // when CQG Exclude Other Data && symbol is CQG Compatible

        if (cqgRequestAdapter.isCQGSymbolExcludeOtherData(symbol) && cqgData == null)
        {
            return;
        }

        // The line reads "QH symbol|intervalunit|start|end|id", and the id is what
        // handleQuoteHistory reads back.
        write(new XString("QH %s|%d%c|%s|%s|%d", symbol, interval, unit, request.start.format(HISTORY_FORMAT), request.end.format(HISTORY_FORMAT), request.id), false);
    }

    /**
     * Sends QSL with the symbol and LOOKUP_REQUEST_TYPE (default "L"), and stamps sendTime for the
     * LOOKUP_TIMEOUT check.
     */
    private void requestLookup(LookupRequest request)
    {
        XLogger.log("lookup request: " + request.symbol);
        request.sendTime = XDate.timestamp();

        write(new XString("QSL%s,%s", request.symbol, Properties.get("LOOKUP_REQUEST_TYPE", "L")), false);
    }

    /**
     * From here on the methods hand their work to cqgRequestAdapter.
     */
    public boolean isAuthorizedCQGData()
    {
        return cqgRequestAdapter.isAuthorizedCQGData();
    }

    public boolean belongToCQGSymbol(String symbol){

        return cqgRequestAdapter.belongToCQGSymbol(symbol);
    }

    public void removeCQGSymbol(String symbol)
    {
        cqgRequestAdapter.removeSymbol(symbol);
    }

    public void requestFutureGroupData(String symbol)
    {
        cqgRequestAdapter.requestFutureGroupData(symbol);
    }

    public void stopFutureGroupData(String symbol)
    {
        cqgRequestAdapter.stopFutureGroupData(symbol);
    }

    public void addCQGTicker(String symbol)
    {
        cqgRequestAdapter.addTicker(symbol);
    }

    /**
     * Registers the listener on the symbol's entry, created if needed, without trimming the symbol
     * or sending any request.
     */
    public void addFutureChainListener(XString symbol, FutureChainListener listener)
    {
        SymbolListenerInfo info = findSymbol(symbol, true);
        synchronized(info)
        {
            info.createFutureChainListener();
            info.futureChainListeners.add(listener);
        }
    }

    /**
     * Also calls stopFutureGroupData for the symbol while still holding the entry's monitor.
     */
    public void removeFutureChainListener(XString symbol, FutureChainListener listener)
    {
        System.out.println("removeFutureChainListener symbol="+symbol);
        SymbolListenerInfo info = findSymbol(symbol, false);
        if (info == null)
            return;
        synchronized(info)
        {
            if (info.futureChainListeners != null)
                info.futureChainListeners.erase(listener);
            stopFutureGroupData(symbol.getNative());
        }
    }

    public boolean isCQGSymbol(XString symbol) {
        return cqgRequestAdapter.isCQGSymbol(symbol);
    }

    public void requestOptionGroupData(String symbol,int year, int month) {
        cqgRequestAdapter.requestOptionGroupData(symbol,year,month);
    }

    public List<Quote> filterOutsideMonth(List<Quote> list, int month) {
       return cqgRequestAdapter.filterOutsideMonth(list,month);
    }


    /**
     * Exceptions from the adapter are swallowed, so the status handling that follows still shows
     * its dialog or exits.
     */
    private void shutdownCQGData() {
        try {
            cqgRequestAdapter.shutdownCQGData();
        }
        catch (Exception e) {
        }
    }

    private boolean requestCQGHistoryData(XString symbol, QuoteHistoryRequest request) {

       return cqgRequestAdapter.requestCQGHistoryData(symbol,request);
    }

    /**
     * handleQuoteHistory drops the main server's data for a request when this returns true.
     */
    private boolean hasCQGHistoryData(XString symbol, QuoteHistoryRequest request) {

        return cqgRequestAdapter.hasHistoryData(symbol,request);
    }

    /**
     * Package-private; removeQuoteHistoryListener passes -1 as the request id.
     */
    void removeCQGQuoteHistory(XString symbol, int requestId, QuoteHistoryListener listener) {

        cqgRequestAdapter.removeCQGQuoteHistory(symbol,requestId,listener);
    }

    public boolean toTurnOnCQGDataServer() {

        return cqgRequestAdapter.toTurnOnCQGDataServer();
    }

    public void startCQGDataServer() {

        cqgRequestAdapter.startCQGDataServer();
    }

    public void stopCQGDataServer() {

        cqgRequestAdapter.stopCQGDataServer();
    }
    public boolean isCQGDataServerRunning() {

        return cqgRequestAdapter.isCQGDataServerRunning();
    }
}
