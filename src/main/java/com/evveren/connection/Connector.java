/*
 * Contract for a transport: lazy configuration, connect and disconnect, and reading or writing
 * XString data.
 */
package com.evveren.connection;

import com.fendafen.object.XString;

interface Connector {
    ConnectorConfig getConfig();
    void init();
    boolean connect();
    boolean isConnected();
    boolean disconnect(boolean close);
    XString read();
    boolean write(XString data);
    public String getType();
}
