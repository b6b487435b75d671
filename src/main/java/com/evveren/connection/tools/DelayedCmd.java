package com.evveren.connection.tools;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One replay line, due delay milliseconds after construction. Equal due times keep the order of
 * construction, which DelayQueue alone would not.
 */
final class DelayedCmd implements Delayed {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    final String cmd;
    private final long due;
    private final long sequence = SEQUENCE.getAndIncrement();

    DelayedCmd(long delay, String cmd) {
        this.due = System.currentTimeMillis() + delay;
        this.cmd = cmd;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(due - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        DelayedCmd command = (DelayedCmd) other;
        int result = Long.compare(due, command.due);
        return result != 0 ? result : Long.compare(sequence, command.sequence);
    }
}
