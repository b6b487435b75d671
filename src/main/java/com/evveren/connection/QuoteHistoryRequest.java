/*
 * Holds one pending quote history request: its id, date range, duration, interval, unit and
 * listener, plus a send time and retry count that start at zero.
 */
package com.evveren.connection;

import com.fendafen.object.XDate;

class QuoteHistoryRequest {

    int id = 0;
    long sendTime = 0;
    int retry = 0;
    XDate start = null;
    XDate end = null;
    int duration = 0;
    int interval = 0;
    char unit;
    QuoteHistoryListener listener = null;

    QuoteHistoryRequest(int id, XDate start, XDate end, int duration, int interval, char unit, QuoteHistoryListener listener) {
        this.id = id;
        this.start = start;
        this.end =  end;
        this.duration = duration;
        this.interval = interval;
        this.unit = unit;
        this.listener = listener;
    }
        
}
