/*
 * Price series for one symbol with two lists: full keeps every loaded or live point in time order,
 * and the list itself holds the points actually plotted, rebuilt from full for the current chart
 * type. Loading goes historyStart (clear), then historyQuote for each point, then historyEnd,
 * which sorts and dedupes full, finds price and volume ranges, and lays plotted points out on an x
 * axis from 0 to 1. Live quotes then update the last bar or append a new one. Prices and volumes
 * map to 0..1 through the stored ranges, and writes to full are synchronized on it.
 */
package com.evveren.module.chart.data;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteHistoryListener;
import com.evveren.connection.QuoteListener;
import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.collection.XArray;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XZone;

public class StockData extends XArray<StockPoint> implements QuoteListener, QuoteHistoryListener {

    /**
     * Multiplies scheme.interval in the boundary arithmetic of isInterval and nextInterval.
     */
    private static final int SECONDS_IN_INTERVAL = 1;

    public XString symbol = null;
    public Quote quote = null;
    public XDate start = null, end = null;

    /**
     * X spacing between neighbouring plotted points: 1 divided by the number of points at or after
     * start.
     */
    public double distance = 0;
    public double priceMin = 0, priceMax = 0;
    public long volumeMin = 0, volumeMax = 0;

    public boolean isTick = false;
    public boolean isDay = false;
    public boolean isOHLC = false;

    /**
     * Visible window in normalized x; calculate resets it to 0..1 and quoteUpdate can advance
     * minX.
     */
    public double minX = 0, maxX = 1;
    /**
     * Set only for chart type 9, as the normalized height of one base box.
     */
    public double blockY = 0;
    /**
     * False from historyStart until historyEnd or historyFailed; quoteUpdate ignores quotes while
     * it is false.
     */
    public boolean isReady = true;
    public boolean isLoading = false;
    /**
     * When set, historyEnd leaves isFilled false and requests the history again.
     */
    public boolean isPrefill = false;
    public boolean isFilled = false;
    public boolean isReset = false;

    /**
     * Chart type used at the last validate; the plotted list is rebuilt only when scheme.chartType
     * differs.
     */
    private int lastType = 0;
    /**
     * Server time zone seen at the last quote; a change forces a full redraw.
     */
    private XZone lastZone = Connection.getInstance().serverTime().getZone();
    private final XArray<StockPoint> full = new XArray<StockPoint>();
    private ChartHandler handler = null;
    private ChartScheme scheme = null;

    public StockData(ChartHandler handler, ChartScheme scheme) {
        this.handler = handler;
        this.scheme = scheme;
    }

    /**
     * Linear scan that assumes points are in time order. It returns the x of the first point at or
     * after the time; past the end it returns the last point's x, and 0 when empty.
     */
    public double getTimeX(long time) {
        for(int i = 0; i < size(); i++) {
            StockPoint point = get(i);
            if (point != null && point.time >= time) {
                return point.t;
            }
        }
        return !isEmpty() ? get(size() - 1).t : 0;
    }

    /**
     * Inverse of getTimeX: the time of the first point whose x reaches the given x.
     */
    public long getXTime(double x) {
        for(int i = 0; i < size(); i++) {
            StockPoint point = get(i);
            if (point != null && point.t >= x) {
                return point.time;
            }
        }
        return !isEmpty() ? get(size() - 1).time : 0;
    }

    /**
     * Needs priceMax above priceMin, which calculate(true) ensures; for example, with the range
     * 90..110 a price of 105 maps to 0.75.
     */
    public double getPriceY(double price) {
        return (price - priceMin) / (priceMax - priceMin);
    }

    public double getYPrice(double y) {
        return priceMin + y * (priceMax - priceMin);
    }

    /**
     * calculate only raises volumeMax, so with volumeMin at 0 a volume of 500 against a maximum of
     * 2000 maps to 0.25.
     */
    public double getVolumeY(long volume) {
        return (double)(volume - volumeMin) / (double)(volumeMax - volumeMin);
    }

    public long getYVolume(double y) {
        return volumeMin + (long)(y * (double)(volumeMax - volumeMin));
    }

    /**
     * Unlike getTimeX, this does not skip null entries.
     */
    public StockPoint getXStock(double x) {
        for(int i = 0; i < size(); i++) {
            if (get(i).t >= x) {
                return get(i);
            }
        }
        return !isEmpty() ? get(size() - 1) : null;
    }

    public StockPoint getTimeStock(long time) {
        for(int i = 0; i < size(); i++) {
            if (get(i).time >= time) {
                return get(i);
            }
        }
        return !isEmpty() ? get(size() - 1) : null;
    }

    /**
     * Clears full under its lock before the plotted list, then resets ranges and the x window so
     * the next calculate starts fresh.
     */
    public void clear() {
        synchronized(full) {
            full.clear();
        }
        super.clear();

        distance = 0;
        priceMin = priceMax = 0;
        volumeMin = volumeMax = 0;
        minX = 0; maxX = 1;
    }

    public void validate() {
        if (lastType == scheme.chartType) return;

        lastType = scheme.chartType;
        calculate(false);
    }

    /**
     * Marks the data as filled even though nothing loaded, so quoteUpdate can start a series from
     * live quotes.
     */
    public void historyFailed(XString symbol) {
        isReady = true;
        isLoading = false;
        isFilled = true;
        handler.redrawCharts(false, false);
    }

    public void historyStart(XString symbol) {
        isReady = false;
        clear();

        // Interval is in seconds: under a minute counts as tick data, and a day or more as daily
        // data.
        isTick = scheme.interval < 60;
        isDay = scheme.interval >= 86400;
    }

    /**
     * The order matters here: points are laid out before any redraw, isReady turns true only after
     * it, and a stored snapshot for the same symbol is then replayed so the newest price appears.
     */
    public void historyEnd(XString symbol) {
        calculate(true);

        isLoading = false;
        isFilled = !isPrefill;

        if (isReset) {
            isReset = false;
            handler.resetCharts();
        } else {
            handler.redrawCharts(true, true);
        }

        isReady = true;

        if (quote != null && quote.symbol.isEqual(symbol)) {
            quoteUpdate(quote);
        }
        if (isPrefill) {
            handler.request(this, symbol, scheme.interval, scheme.duration, false, true);
        }
    }

    public void historyQuote(Quote quote) {
        // A quote with no time or a zero price cannot be placed, so it is logged and dropped.
        if (quote.recentPrice == 0 || quote.recentTime == null) {
            XLogger.error("StockData: '%s' invalid: time = %s price = %f", quote.symbol, quote.recentTime, quote.recentPrice);
            return;
        }
        StockPoint point = new StockPoint(quote, this, true);

        // Off-boundary times are moved to the boundary after the last stored point, or after the
        // point's own time; for example, with a 300-second interval and the last point at
        // 10:05:00, the point becomes 10:10:00.
        if (!isInterval(point.recentTime, scheme.interval, true)) {
            StockPoint last = full.isEmpty() ? null : full.get(full.size() - 1);
            point.recentTime = nextInterval((last != null ? last.recentTime : point.recentTime), scheme.interval);
            XLogger.error("StockData: '%s' time fix: time = %s fixed = %s price = %f", quote.symbol, quote.recentTime, point.recentTime, quote.recentPrice);
        }

        synchronized(full) {
            full.add(point);
        }
    }

    /**
     * Keeps the snapshot so historyEnd can replay it once loading finishes.
     */
    public void quoteSnapshot(Quote quote) {
        this.quote = quote;
        handler.redrawCharts(true, true);
    }

    public void quoteUpdate(Quote quote) {
        if (!isReady) return;
        if (lastZone != Connection.getInstance().serverTime().getZone()) {
            lastZone = Connection.getInstance().serverTime().getZone();
            handler.redrawCharts(true, true);
        }
        // Only last-price updates with a time and a nonzero price are used, and none while the
        // duration is -1 or before any data exists.
        if (!quote.isLastUpdated || quote.recentPrice == 0 || quote.recentTime == null) return;
        if (scheme.duration == -1) return;
        if (!isFilled && full.isEmpty()) return;

        StockPoint last = full.isEmpty() ? null : full.get(full.size() - 1);
        // A bar is stamped with the end of the interval holding the quote; with 60 seconds,
        // 10:00:30 becomes 10:01:00. Daily bars are moved back one day.
        long time = nextInterval(quote.recentTime, scheme.interval).getTimestamp();
        if (isDay) time -= 86400000;

        // Same stamp: merge into the last bar. Earlier stamp: log it and drop it. Later stamp:
        // append a new bar.
        if (last != null && last.time >= time) {
            if (last.time == time) {
                last.update(this, Connection.getInstance().serverTime(), quote);
                last.time = time;
                handler.redrawCharts(true, true);
            } else {
                XLogger.error("StockData: '%s' outdated: time = %s price = %f", quote.symbol, quote.recentTime, quote.recentPrice);
            }
        } else {
            // The new bar is placed one spacing to the right of the last plotted point, or at 0
            // when nothing is plotted.
            double maxT = !isEmpty() ? get(size() - 1).t + distance : 0;
            StockPoint point = new StockPoint(quote, this, false);

            point.calculate(this, Connection.getInstance().serverTime(), maxT);
            point.time = time;

            synchronized(full) {
                full.add(point);
            }
            // With fewer than two plotted points there is no usable spacing, so the whole layout
            // is recalculated.
            boolean recalculated = size() < 2;
            if (recalculated) {
                calculate(true);
            }
            if (maxX < point.t) {
                maxX = point.t;
            }
            // After a recalculation, check that the new bar ended up last; otherwise updatePoints
            // places it and says whether it was plotted.
            if (recalculated ? (!isEmpty() && get(size() - 1).time == point.time) : updatePoints(point)) {
                // For durations between 1 and 1439 minutes, the window scrolls one spacing once
                // the span from minX's time to the new bar exceeds the duration.
                if (scheme.duration > 0 && scheme.duration < 1440 && point.time - getXTime(minX) > scheme.duration * 60000) {
                    minX += distance;
                    if (scheme.minX < minX) {
                        scheme.minX = minX;
                    }
                }
                // If the view's right edge is within two spacings of the data's end, scheme.maxX
                // is recomputed so the view follows new bars.
                if (scheme.maxX > maxX - (distance * 2)) {
                    scheme.maxX = Chart.getMaxX(scheme, this);
                }
            }
            handler.redrawCharts(true, true);
        }
    }

    public void quoteInvalid(Quote quote) {
    }

    /**
     * With fixRange it sorts full, drops points whose time equals the previous one, and sets
     * ranges only from points at or after start. isOHLC becomes true if any point has low
     * different from high. It then rebuilds the plotted list and assigns x positions.
     */
    private void calculate(boolean fixRange) {
        if (fixRange) {
            isOHLC = false;

            synchronized(full) {
                full.sort();

                for(int i = 0; i < full.size(); i++) {
                    StockPoint point = full.get(i);

                    if (i > 0 && point.recentTime.isEqual(full.get(i - 1).recentTime)) {
                        XLogger.error("StockData: '%s' duplicate: time = %s price = %f", point.symbol, point.recentTime, point.recentPrice);
                        full.remove(i--);
                    } else {
                        if (point.recentTime.compare(start) >= 0) {
                            // After clear, priceMin is 0, so a minimum of 0 or less is treated as
                            // unset.
                            if (priceMin > point.low || priceMin <= 0) {
                                priceMin = point.low;
                            }
                            if (priceMax < point.high) {
                                priceMax = point.high;
                            }
                            if (volumeMax < point.volume) {
                                volumeMax = point.volume;
                            }
                        }
                        isOHLC |= point.low != point.high;
                    }
                }
            }
            // A flat series gets a band 0.1 wide; all prices at 50 give 49.95..50.05, which keeps
            // getPriceY from dividing by zero.
            if (priceMin >= priceMax) {
                priceMin -= 0.05;
                priceMax = priceMin + 0.1;
            }
            if (volumeMin >= volumeMax) {
                volumeMax = volumeMin + 2;
            }
        }
        updatePoints(null);

        int before = 0;
        for(int i = 0; i < size(); i++) {
            if (get(i).recentTime.compare(start) < 0) before++;
        }

        // Nothing at or after start leaves nothing to draw, so everything is cleared, full
        // included, and the return below fires.
        if (before >= size()) {
            clear();
        }
        if (full.isEmpty()) {
            return;
        }

        minX = 0;
        maxX = 1;
        // The divisor is positive here, since the case with every point before start returned
        // above.
        distance = (maxX - minX) / (size() - before);

        // Points before start get x at or below 0. With 10 points, 2 of them before start, the
        // spacing is 0.125: the earlier two land at -0.125 and 0, and the rest at 0.125 through
        // 1.0.
        double x = -before * distance;
        for(int i = 0; i < size(); i++) {
            get(i).calculate(this, Connection.getInstance().serverTime(), x += distance);
        }
    }

    /**
     * Rebuilds or extends the plotted list for the current chart type and returns whether the
     * given point ended up as the last one plotted; a null point means a full rebuild.
     */
    private boolean updatePoints(StockPoint point) {
        switch(scheme.chartType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Types 1 to 5 plot every point; a live point is appended only if it falls at or
                // after start.
                if (point == null) {
                    super.clear();
                    for(int i = 0; i < full.size(); i++) {
                        add(full.get(i));
                    }
                } else if (point.recentTime.compare(start) >= 0) {
                    add(point); return true;
                }
                return false;
            case 6: { super.clear();
                // The price range is split into 25 steps, so 90..115 gives a step of 1. A move of
                // 3.5 steps in one direction yields 3 blocks.
                double step = (priceMax - priceMin) / 25;
                double low = !full.isEmpty() ? full.get(0).recentPrice : 0, high = low + step;
                for(int i = 0; i < full.size(); i++) {
                    StockPoint move = full.get(i);
                    boolean wayUp = move.recentPrice > low;
                    int blocks = (int)((wayUp ? (move.recentPrice - low) : (high - move.recentPrice)) / step);
                    if (blocks > 0) {
                        for(int k = 0; k < blocks; k++) {
                            if (wayUp) {
                                low = (high = high + step) + step;
                            } else {
                                high = (low = low - step) - step;
                            }
                            // The first block reuses the point itself; extra blocks are copies of
                            // it, each one spacing further right.
                            StockPoint block = k == 0 ? move : new StockPoint(move, this, true);
                            block.t += distance * k;
                            block.s = getPriceY(wayUp ? high : low);
                            block.e = getPriceY(wayUp ? low : high);
                            add(block);
                        }
                    }
                }
                return point != null && !isEmpty() && get(size() - 1).time == point.time;
            } case 7: { super.clear();
                // Direction reverses only when the new price lies beyond the start of each of the
                // last up to 3 plotted segments.
                int length = 3;
                boolean wayUp = false;
                StockPoint origin = null;
                double price = !full.isEmpty() ? full.get(0).recentPrice : 0;
                for(int i = 0; i < full.size(); i++) {
                    StockPoint move = full.get(i);
                    if (wayUp ? (move.recentPrice > price) : (move.recentPrice < price)) {
                        // A move that continues the current direction begins where the previous
                        // segment ended.
                        move.s = origin != null ? origin.e : getPriceY(price);
                        move.e = getPriceY(price = move.recentPrice);
                        origin = move; add(move);
                    } else {
                        boolean enough = true;
                        double offset = getPriceY(move.recentPrice);

                        for(int k = size() > length ? size() - length : 0; k < size() && enough; k++) {
                            enough = wayUp ? (offset < get(k).s) : (offset > get(k).s);
                        }
                        if (enough) {
                            wayUp = !wayUp;
                            move.s = origin != null ? origin.s : getPriceY(price);
                            move.e = offset;
                            origin = move;
                            price = move.recentPrice; add(move);
                        }
                    }
                }
                return point != null && !isEmpty() && get(size() - 1).time == point.time;
            } case 8: { super.clear();
                // A new segment starts only on a reversal of more than 1% of the price range.
                // Further moves in the same direction stretch the last segment, and smaller
                // pullbacks are ignored.
                double jump = (priceMax - priceMin) / 100;
                boolean wayUp = false;
                double origin = 0;
                StockPoint last = null;
                for(int i = 0; i < full.size(); i++) {
                    StockPoint curr = full.get(i);
                    if (last == null || (wayUp && curr.recentPrice < origin - jump) || (!wayUp && curr.recentPrice > origin + jump)) {
                        wayUp = last == null || curr.recentPrice > origin;
                        curr.s = last != null ? last.e : getPriceY(origin = curr.recentPrice);
                        curr.e = getPriceY(origin = curr.recentPrice);
                        last = curr; add(last);
                    } else if ( wayUp && origin < curr.recentPrice || !wayUp && origin > curr.recentPrice) {
                        last.e = getPriceY(origin = curr.recentPrice);
                    }
                }
                return point != null && !isEmpty() && get(size() - 1).time == point.time;
            } case 9: { super.clear();
                // The box is 1/40 of the range and a reversal needs two boxes, so 100..140 gives a
                // box of 1 and a reversal threshold of 2.
                double base = (priceMax - priceMin) / 40;
                double flip = base * 2;
                boolean wayUp = false;
                double origin = 0;
                StockPoint last = null;
                for(int i = 0; i < full.size(); i++) {
                    StockPoint curr = full.get(i);
                    if (last == null || (wayUp && curr.recentPrice < origin - flip) || (!wayUp && curr.recentPrice > origin + flip)) {
                        wayUp = last == null || curr.recentPrice > origin;
                        curr.s = last != null ? last.e : getPriceY(origin = curr.recentPrice);
                        curr.e = getPriceY(origin = curr.recentPrice);
                        last = curr; add(last);
                    } else if ( wayUp && origin < curr.recentPrice || !wayUp && origin > curr.recentPrice) {
                        last.e = getPriceY(origin = curr.recentPrice);
                    }
                }
                // Stores one box's height in normalized y for drawing.
                blockY = getPriceY(priceMin + base) - getPriceY(priceMin);
                return point != null && !isEmpty() && get(size() - 1).time == point.time;
            } default: return false;
        }
    }

    private boolean isInterval(XDate t, int i, boolean limit) {
        // intervals between half an hour and a day are checked on half-hour boundaries
        if (limit && i < 86400 && i > (86400 / 48)) {
            i = 86400 / 48;
        }
        if (i == 0) {
            return true;
        }
        int time = t.getHour() * 3600 + t.getMinute() * 60 + t.getSecond();
        // The time passes only if its seconds of day divide evenly by the interval and it has no
        // millisecond part.
        return (time % (i * SECONDS_IN_INTERVAL) == 0 && t.getTimestamp() % 1000 == 0);
    }

    /**
     * Rounds down to the start of the interval holding t, then adds one interval; with 300
     * seconds, both 10:05:00 and 10:07:30 give 10:10:00. An interval of 0 or less uses 1 in the
     * modulo.
     */
    private XDate nextInterval(XDate t, int i) {
        int sec = t.getHour() * 3600 + t.getMinute() * 60 + t.getSecond();
        return new XDate(((t.getTimestamp() / 1000) - (sec % ((i > 0 ? i : 1) * SECONDS_IN_INTERVAL)) + (i * SECONDS_IN_INTERVAL)) * 1000);
    }
}
