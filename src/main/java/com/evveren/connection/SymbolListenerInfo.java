/*
 * Holds, for one symbol, the latest quote and the collections of listeners and pending requests
 * that are registered against it. The fields are package-private and unguarded, and each create
 * method allocates its collection only when it is still null. Repeated calls therefore keep any
 * existing registrations, but each check-then-assign depends on the caller holding the instance
 * lock.
 */
package com.evveren.connection;

import com.fendafen.collection.XArray;
import com.fendafen.collection.XNumericHash;
import com.fendafen.object.XString;

/**
 * Listeners and pending requests of one symbol. Callers lock the instance; the lists are created
 * on first use.
 */
class SymbolListenerInfo
{
    /**
     * The only member filled at construction; every listener and request collection starts as
     * null.
     */
    Quote quote;
    Quote history;
    Fundamentals fundamentals;

    XArray<QuoteListener> quoteListeners;
    XArray<QuoteListener> snapshotListeners;
    XNumericHash<QuoteHistoryRequest> historyRequests;
    XArray<FundamentalsListener> fundamentalsListeners;
    XArray<OptionChainListener> chainListeners;
    XArray<OptionRequest> optionRequests;
    XArray<CreditListener> creditListeners;
    XArray<FutureChainListener> futureChainListeners;

    long quoteSendTime;
    int quoteRetry;
    int quoteCount;
    boolean itemBuilt;

    SymbolListenerInfo(XString symbol)
    {
        quote = new Quote(symbol);
    }

    /**
     * Callers must call this before adding to quoteListeners, because the field stays null until
     * then.
     */
    void createQuoteListeners()
    {
        if (quoteListeners == null)
            quoteListeners = new XArray<>();
    }

    void createSnapshotListeners()
    {
        if (snapshotListeners == null)
            snapshotListeners = new XArray<>();
    }

    void createHistoryRequests()
    {
        if (historyRequests == null)
            historyRequests = new XNumericHash<>();
    }

    void createFundamentalsListeners()
    {
        if (fundamentalsListeners == null)
            fundamentalsListeners = new XArray<>();
    }

    void createChainListeners()
    {
        if (chainListeners == null)
            chainListeners = new XArray<>();
    }

    void createOptionRequests()
    {
        if (optionRequests == null)
            optionRequests = new XArray<>();
    }

    void createCreditListeners()
    {
        if (creditListeners == null)
            creditListeners = new XArray<>();
    }

    void createFutureChainListener()
    {
        if (futureChainListeners == null)
            futureChainListeners = new XArray<>();
    }
}
