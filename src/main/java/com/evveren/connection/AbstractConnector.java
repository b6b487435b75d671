/*
 * Base class for connectors. It builds its configuration lazily through the subclass's init() and
 * keeps a volatile error flag, which connect() clears and an unclean disconnect sets.
 */
package com.evveren.connection;

abstract class AbstractConnector implements Connector {
    ConnectorConfig config;
    volatile boolean error = false;

    /**
     * The first access calls init(); whatever init() leaves in config is returned, which is null
     * if it assigned nothing.
     */
    public ConnectorConfig getConfig(){
        if (config == null)
            init();
        return config; 
    }
    
    public boolean connect(){
        error = false;
        return true;
    }
    
    // An unclean disconnect marks the connector as failed.
    public boolean disconnect(boolean clean){
        error = !clean;
        return true;
    }
    
    /**
     * Until config exists only the bare class name is returned, so a null config is never read.
     */
    public String toString(){
        String name = getClass().getSimpleName();
        if(config != null)
            name = name
                + '{'
                + " host: " + config.host
                + " port: " + config.port
                + " secure: " + config.secure
                + " loadLimit: " + config.loadLimit
                + '}';
        return name;
    }
}
