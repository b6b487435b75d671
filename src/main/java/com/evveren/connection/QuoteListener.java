/*
 * Receives a quote's snapshot, its updates, or notice that it is invalid.
 */
package com.evveren.connection;

public interface QuoteListener {
    
    void quoteSnapshot(Quote quote);
    void quoteUpdate(Quote quote);
    void quoteInvalid(Quote quote);
    
}
