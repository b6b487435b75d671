/*
 * Pairs an expiration date with the listener to notify for that option request.
 */
package com.evveren.connection;

import com.fendafen.object.XDate;

class OptionRequest {

    public XDate date = null;

    public OptionChainListener listener = null;


    OptionRequest(XDate date, OptionChainListener listener) {
        this.date = date;
        this.listener = listener;
    }
}
