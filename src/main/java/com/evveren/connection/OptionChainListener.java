/*
 * Callbacks for an option chain: chain start and end, each expiration date added, an
 * invalid-symbol notice, and per-expiration start, end and each Option added.
 */
package com.evveren.connection;

import com.fendafen.object.XDate;
import com.fendafen.object.XString;

public interface OptionChainListener {

    public void optionChainStart(XString symbol);
    public void optionChainEnd(XString symbol);
    public void optionChainAdd(XString symbol, XDate expirationDate);
    public void optionChainInvalid(XString symbol);

    public void optionStart(XString symbol, XDate expirationDate);
    public void optionEnd(XString symbol, XDate expirationDate);
    public void optionAdd(XString symbol, XDate expirationDate, Option option);

}
