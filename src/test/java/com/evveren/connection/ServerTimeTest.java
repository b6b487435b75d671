/*
 * Drives ServerTime with "UT" lines that carry a market time, either formatted or as epoch
 * milliseconds. The tests check the status it derives and the listener calls on status changes.
 * They also check the clock offset, the trading-window and bell comparisons, and day arithmetic
 * that skips weekends. Each test builds its own ServerTime with a null argument, so no state
 * passes between tests.
 */
package com.evveren.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendafen.object.XDate;
import com.fendafen.object.XString;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ServerTimeTest {

    private static final String FORMAT = "MM/dd/yyyy HH:mm:ss";

    /** 01/08/2024 is a Monday, 01/06/2024 a Saturday. */
    private static int statusAt(ServerTime time, String marketTime) {
        // parseServerTime takes the "UT " prefix followed by a time; the first test passes epoch
        // milliseconds the same way.
        time.parseServerTime(new XString("UT " + marketTime));
        return time.getStatus();
    }

    private static long market(String marketTime) {
        return new XDate(marketTime, FORMAT).getTimestamp();
    }

    @Test
    void statusFollowsMarketClockAndNotifiesChanges() {
        ServerTime time = new ServerTime(null);
        List<String> calls = new ArrayList<>();
        // Each call is recorded as status:flag. The expected list has 0:true ahead of any parse,
        // one entry for each change, and none for the repeated 3 and 5.
        time.addListener((t, status, now) -> calls.add(status + ":" + now));
        assertEquals(0, time.getStatus());

        assertEquals(1, statusAt(time, "01/08/2024 03:00:00"));
        assertEquals(2, statusAt(time, "01/08/2024 08:00:00"));
        assertEquals(3, statusAt(time, "01/08/2024 10:00:00"));
        assertEquals(3, statusAt(time, "01/08/2024 11:00:00"));
        assertEquals(4, statusAt(time, "01/08/2024 17:00:00"));
        assertEquals(5, statusAt(time, "01/08/2024 21:00:00"));
        // A Saturday at 10:00 gives 5, the same as Monday at 21:00, while Monday at 10:00 gives 3.
        assertEquals(5, statusAt(time, "01/06/2024 10:00:00"));
        assertEquals(List.of("0:true", "1:false", "2:false", "3:false", "4:false", "5:false"), calls);

        // A server clock 60 s ahead of the local one makes fixTime(0) return about 60000, within a
        // 1000 ms tolerance for the time between the two clock reads.
        statusAt(time, String.valueOf(System.currentTimeMillis() + 60000L));
        assertEquals(60000L, time.fixTime(0L), 1000L);
    }

    @Test
    void tradeAndBellTimeBounds() {
        ServerTime time = new ServerTime(null);
        // The trade window is closed at its start and open at its end: 09:29:59 is before it (-1),
        // 09:30:00 inside it (0) and 16:00:00 after it (1). A Saturday counts as after.
        assertEquals(-1, time.compareToTradeTime(market("01/08/2024 09:29:59"), false));
        assertEquals(0, time.compareToTradeTime(market("01/08/2024 09:30:00"), false));
        assertEquals(1, time.compareToTradeTime(market("01/08/2024 16:00:00"), false));
        assertEquals(1, time.compareToTradeTime(market("01/06/2024 10:00:00"), false));

        // With the server clock at 15:55, the current moment compares as 0 to the bell time and
        // counts as near the trade end; at 10:00 it does not.
        statusAt(time, "01/08/2024 15:55:00");
        assertEquals(0, time.compareToBellTime(XDate.timestamp(), true));
        assertTrue(time.isNearTradeEnd());
        statusAt(time, "01/08/2024 10:00:00");
        assertFalse(time.isNearTradeEnd());
    }

    @Test
    void dayAgoSkipsWeekend() {
        ServerTime time = new ServerTime(null);
        statusAt(time, "01/08/2024 10:00:00");
        // Going 1440 minutes back from Monday 10:00 lands on Friday 10:00, skipping Saturday and
        // Sunday.
        XDate ago = time.getDateAgo(1440);
        assertEquals("01/05/2024 10:00", ago.format("MM/dd/yyyy HH:mm").toString());
        assertFalse(time.isToday(ago));
        assertTrue(time.isToday(time.marketDate()));
    }
}
