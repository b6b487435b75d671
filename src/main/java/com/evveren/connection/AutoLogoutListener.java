/*
 * Callback interface whose single timeout() method signals an automatic logout.
 */
package com.evveren.connection;

public interface AutoLogoutListener {
    void timeout();
}
