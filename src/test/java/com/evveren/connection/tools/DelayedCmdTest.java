/*
 * Puts DelayedCmd items in a DelayQueue to check that they leave in order of due time, and that
 * two items with the same zero delay leave in the order given.
 */
package com.evveren.connection.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DelayedCmdTest {

    @Test
    void queueReleasesByDueTimeAndKeepsFileOrderOnTies() throws Exception {
        DelayedCmd late = new DelayedCmd(120, "late");
        DelayQueue<DelayedCmd> queue = new DelayQueue<>(List.of(late, new DelayedCmd(0, "first"), new DelayedCmd(0, "second")));
        // The first argument is a delay in milliseconds: 120 ms still shows more than 60 ms left
        // right after construction.
        assertTrue(late.getDelay(TimeUnit.MILLISECONDS) > 60);

        assertEquals("first", queue.take().cmd);
        assertEquals("second", queue.take().cmd);
        // The third take blocks until the 120 ms item is due, and at least 50 ms must still have
        // remained by then.
        long start = System.currentTimeMillis();
        assertEquals("late", queue.take().cmd);
        assertTrue(System.currentTimeMillis() - start >= 50);
    }
}
