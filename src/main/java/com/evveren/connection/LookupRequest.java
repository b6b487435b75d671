/*
 * Holds one pending symbol lookup and its listener, with send time and retry count starting at
 * zero.
 */
package com.evveren.connection;

import com.fendafen.object.XString;

class LookupRequest {
    
    XString symbol = null;
    long sendTime = 0;
    int retry = 0;
    
    public LookupListener listener = null;


    LookupRequest(XString symbol, LookupListener listener) {
        this.symbol = symbol;
        this.listener = listener;
    }

}
