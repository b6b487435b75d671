/*
 * Callback that reports a connection's status code and whether it failed.
 */
package com.evveren.connection;

public interface ConnectionListener {
    void onConnectionStatus(Connection connection, int status, boolean error);
}
