package com.evveren.connection;

/**
 * Reports market status changes. now is true only for the call made on registration.
 */
public interface ServerTimeListener {
    void onTimeStatus(ServerTime time, int status, boolean now);
}
