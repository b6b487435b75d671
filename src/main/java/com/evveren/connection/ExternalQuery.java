/*
 * Pairs a symbol listener with the kind of external lookup requested: unknown, fundamentals or
 * extended fundamentals. Both fields are set by the constructor.
 */
package com.evveren.connection;

class ExternalQuery {
    static final int TYPE_UNKNOWN = 0;
    static final int TYPE_FUNDAMENTALS = 1;
    static final int TYPE_FUNDAMENTALS_EXTENDED = 2;
    
    public int type = TYPE_UNKNOWN;
    public SymbolListenerInfo info = null;
    
    ExternalQuery(int queryType, SymbolListenerInfo listenerInfo){
           type = queryType;
           info = listenerInfo;
    }
}
