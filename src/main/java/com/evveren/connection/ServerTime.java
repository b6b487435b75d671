/*
 * Keeps a millisecond offset between server and local clocks and derives a market status from the
 * corrected New York time. parseServerTime sets the offset and onTimer re-checks on each tick;
 * both go through update, which notifies listeners only when the status value changes. Market
 * dates are corrected timestamps shifted by the New York offset minus the default zone offset, so
 * their local fields read as New York wall-clock time. The comparison helpers turn such a date
 * into seconds of the day and test it against the session bounds, treating any day that isWorkday
 * rejects as past the close.
 */
package com.evveren.connection;

import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XTimerListener;
import com.fendafen.object.XZone;

import java.text.SimpleDateFormat;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Server-corrected clock of the US equities market. Market-clock dates are XDates whose local
 * fields show the New York wall clock. Status: 0 no server time yet, 1 workday before the
 * pre-market, 2 pre-market, 3 regular session, 4 after-market, 5 later in the day and weekends.
 */
public class ServerTime implements XTimerListener
{
    public static final XDate MARKET_START = new XDate("04:00:00", "HH:mm:ss");
    public static final XDate MARKET_OPEN = new XDate("09:30:00", "HH:mm:ss");
    public static final XDate MARKET_CLOSE = new XDate("16:00:00", "HH:mm:ss");
    public static final XDate MARKET_END = new XDate("20:00:00", "HH:mm:ss");
    public static final XDate BELL_OPEN = new XDate("09:30:00", "HH:mm:ss");
    public static final XDate BELL_CLOSE = new XDate("16:00:00", "HH:mm:ss");

    private static final TimeZone MARKET_ZONE = TimeZone.getTimeZone("America/New_York");
    /**
     * Pattern for the dated form of a server time; parseServerTime applies it in the New York
     * zone.
     */
    private static final Object SERVER_FORMAT = "MM/dd/yyyy HH:mm:ss";
    /**
     * Seconds: isNearTradeEnd is true strictly within 900 s (15 minutes) either side of the close.
     */
    private static final int NEAR_TRADE_END = 900;

    // seconds of the day, read once because XDate getters are not thread-safe
    private static final int START = seconds(MARKET_START);
    private static final int OPEN = seconds(MARKET_OPEN);
    private static final int CLOSE = seconds(MARKET_CLOSE);
    private static final int END = seconds(MARKET_END);
    /**
     * The bell bounds have their own constants, but both pairs now hold 34200 and 57600 seconds
     * (09:30 and 16:00).
     */
    private static final int BELL_START = seconds(BELL_OPEN);
    private static final int BELL_END = seconds(BELL_CLOSE);

    /**
     * Server minus local milliseconds, added by fixTime; it stays 0 until a server time is parsed,
     * so until then market time follows the local clock.
     */
    private volatile long delta;
    private volatile boolean received;
    /**
     * Last status sent to listeners; update compares against it so that only changes are reported.
     */
    private volatile int status;
    private volatile XZone zone;
    /**
     * A concurrent queue lets update iterate while listeners are added or removed on other
     * threads.
     */
    private final Queue<ServerTimeListener> listeners = new ConcurrentLinkedQueue<>();

    public ServerTime(Connection connection)
    {
    }

    @Override
    public void onTimer(XString action, long interval, boolean first)
    {
        // Each tick re-evaluates the status, so a phase change such as the 09:30 open is reported
        // without a new server message.
        update();
    }

    /**
     * Takes the whole "UT " line: epoch milliseconds, or MM/dd/yyyy HH:mm:ss in market time.
     */
    public void parseServerTime(XString message)
    {
        XString value = message.cut(3).trim();
        try
        {
            long server;
            // A slash marks the dated form; anything else must be epoch milliseconds.
            if (value.contains("/"))
            {
                SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT.toString());
                format.setTimeZone(MARKET_ZONE);
                server = format.parse(value.toString()).getTime();
            }
            else
                server = Long.parseLong(value.toString());
            // Example: a server time of 1,000,500 ms read at local 1,000,000 ms gives a delta of
            // 500, which fixTime adds to later local times.
            delta = server - XDate.timestamp();
            // This is set before update runs, so the first parse moves the status off 0.
            received = true;
            update();
        }
        catch (Exception e)
        {
            // On a parse failure the previous delta and status are kept.
            XLogger.exception(e, "ServerTime: parse '%s'", message);
        }
    }

    /**
     * Synchronized so that the compare and the store of status happen as one step, and two callers
     * cannot both report the same change.
     */
    private synchronized void update()
    {
        int value = received ? status(marketDate()) : 0;
        if (value == status)
            return;
        status = value;
        // Listeners run on the caller's thread while the lock is held.
        listeners.forEach(i -> i.onTimeStatus(this, value, false));
    }

    private int status(XDate date)
    {
        int time = seconds(date);
        if (!isWorkday(date) || time >= END)
            return 5;
        // Example: 10:15:00 is 36900 s, which is not below START (14400) or OPEN (34200) but is
        // below CLOSE (57600), so the status is 3.
        return time < START ? 1 : time < OPEN ? 2 : time < CLOSE ? 3 : 4;
    }

    public int getStatus()
    {
        return status;
    }

    public long fixTime(long timestamp)
    {
        return timestamp + delta;
    }

    public long marketTime()
    {
        return fixTime(XDate.timestamp());
    }

    public XDate marketDate()
    {
        return marketDate(marketTime());
    }

    /**
     * Example: with UTC as the default zone and New York at -5 h, 15:00 UTC becomes an XDate whose
     * fields read 10:00. Its epoch value is no longer the real instant.
     */
    public XDate marketDate(long timestamp)
    {
        return new XDate(timestamp + MARKET_ZONE.getOffset(timestamp) - TimeZone.getDefault().getOffset(timestamp));
    }

    /**
     * local: timestamp is a real local time, not yet on the market clock.
     */
    public int compareToBellTime(long timestamp, boolean local)
    {
        // Returns -1 before the bell, 0 during it, and 1 after it or on a non-workday. When local
        // is false, the timestamp is taken as already being on the market clock.
        return compare(local ? marketDate(fixTime(timestamp)) : new XDate(timestamp), BELL_START, BELL_END);
    }

    public int compareToTradeTime(long timestamp, boolean local)
    {
        return compare(local ? marketDate(fixTime(timestamp)) : new XDate(timestamp), OPEN, CLOSE);
    }

    private int compare(XDate date, int open, int close)
    {
        int time = seconds(date);
        return !isWorkday(date) || time >= close ? 1 : time < open ? -1 : 0;
    }

    public boolean isNearTradeEnd()
    {
        XDate date = marketDate();
        // Strict inequality: 15:45:00 is 900 s from the close and gives false, while 15:45:01
        // through 16:14:59 give true.
        return isWorkday(date) && Math.abs(seconds(date) - CLOSE) < NEAR_TRADE_END;
    }

    public boolean isToday(XDate date)
    {
        return date.compareDate(marketDate()) == 0;
    }

    public boolean isWorkday(XDate date)
    {
        // Only the weekday number is checked, so holidays count as workdays.
        return date.getWeekday() <= 5;
    }

    /**
     * Steps back over weekends, so one day back from a Monday gives the Friday.
     */
    public XDate getDateAgo(int minutes)
    {
        // The cast makes the multiplication long, so large minute counts do not overflow int.
        XDate date = marketDate().derive(-minutes * (long) XDate.MILLIS_IN_MINUTE);
        while (!isWorkday(date))
            date = date.derive(XDate.TYPE_DAY, -1);
        return date;
    }

    /**
     * null shows market time, XZone.ZONE_DEFAULT local time.
     */
    public void setZone(XZone zone)
    {
        this.zone = zone;
    }

    public XZone getZone()
    {
        return zone;
    }

    public XDate applyZone(XDate date)
    {
        // Read once so that a concurrent setZone cannot change the zone between the null check and
        // its use.
        XZone zone = this.zone;
        if (zone == null)
            return date;
        long timestamp = date.getTimestamp();
        // Removes the New York shift that marketDate added and applies the chosen zone's offset
        // instead.
        return new XDate(timestamp - MARKET_ZONE.getOffset(timestamp) + zone.offset(timestamp));
    }

    public void addListener(ServerTimeListener listener)
    {
        listeners.add(listener);
        // The new listener gets the current status at once, with now set to true, instead of
        // waiting for the next change.
        listener.onTimeStatus(this, status, true);
    }

    public void removeListener(ServerTimeListener listener)
    {
        listeners.remove(listener);
    }

    private static int seconds(XDate date)
    {
        // Example: 16:00:00 gives 57600.
        return date.getHour() * XDate.SECONDS_IN_HOUR + date.getMinute() * XDate.SECONDS_IN_MINUTE + date.getSecond();
    }
}
