/*
 * Callback that receives the parsed lookup results for the symbol that was requested.
 */
package com.evveren.connection;

import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public interface LookupListener {

    public void onLookup(XString symbol, XArray<Lookup> results);

}
