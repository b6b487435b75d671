/*
 * Callback that delivers an updated list of Quote objects.
 */
package com.evveren.connection;

import java.util.List;

public interface FutureChainListener {
    void updateQuote(List<Quote> value);
}
