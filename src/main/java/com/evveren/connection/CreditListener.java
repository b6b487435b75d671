/*
 * Callbacks marking the start, end and items of a credit, plus invalid credit ids.
 */
package com.evveren.connection;

import com.fendafen.object.XString;

public interface CreditListener {
    void creditStart(XString credit);
    void creditEnd(XString credit);
    void creditAdd(XString credit, XString item);
    void creditInvalid(XString id);
}
