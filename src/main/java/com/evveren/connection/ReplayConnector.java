/*
 * A TCP connector for a replay source. It takes its host and port from the replay properties and
 * runs a Replay player beside the connection.
 */
package com.evveren.connection;

import com.evveren.connection.tools.Replay;

public final class ReplayConnector extends TcpConnector {
    
    private static final String REPLAY = "Replay";
    
    private final Replay player = new Replay();
    
    public void init() {
        // The config is built only once, so later calls keep the existing one.
        if (config == null)
            config = new ConnectorConfig(
                             Properties.get(Properties.TAG_REPLAY_HOST, "localhost").getNative(), 
                             Properties.getInteger(Properties.TAG_REPLAY_PORT, 50015), false, 256);
    }

    public boolean connect() {
        // The player listens before the connection is made.
        player.start();
        return super.connect();
    }

    public boolean disconnect(boolean wait) {
        // The player is stopped only when disconnect succeeds; after a failed disconnect it keeps
        // running.
        boolean result = super.disconnect(wait);
        if (result)
            player.stop();
        return result;
    }

    public String  getType() {
        return REPLAY;
    }
        
}
