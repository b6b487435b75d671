/*
 * Callback that receives a symbol's Fundamentals when they are updated.
 */
package com.evveren.connection;

public interface FundamentalsListener {
    void fundamentalsUpdate(Fundamentals values);
}
