/*
 * Connection settings held in final fields: host, port, secure flag and load limit, as printed by
 * AbstractConnector.toString.
 */
package com.evveren.connection;

class ConnectorConfig {
    final String host;
    final int port;
    final boolean secure;
    final int loadLimit;
    ConnectorConfig(final String h, final int pt, final boolean s, final int limit){
        this.host = h;
        this.port = pt;
        this.secure = s;
        this.loadLimit = limit;
    }
}
