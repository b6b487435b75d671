/*
 * Receives the outcome of a quote history request: per-symbol start and end, each quote, or an
 * error.
 */
package com.evveren.connection;

import com.fendafen.object.XString;

public interface QuoteHistoryListener {
    
    void historyFailed(XString error);
    void historyStart(XString symbol);
    void historyEnd(XString symbol);
    void historyQuote(Quote quote);
    
}
