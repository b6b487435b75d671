/*
 * Parses one pipe-separated lookup record whose fields are keyed by their first character into
 * symbol, name text and group. It then derives whether the record is valid and whether the symbol
 * is a plain stock. The constructor does all the work, so the public fields are final once it
 * returns.
 */
package com.evveren.connection;

import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class Lookup {
    
    public XString symbol = null;
    public XString text = null;
    public XString group = null;
    public boolean isStock = false;
    public boolean isValid = true;

    public Lookup(XString data) {
        XStringParser parser = new XStringParser(data);
        while (!parser.isEmpty()) {
            XString fieldData = parser.next('|');
            // A segment shorter than two characters has a key but no value, so it is skipped; this
            // includes empty segments between adjacent pipes.
            if (fieldData.size() < 2) {
                continue;
            }
            char field = fieldData.get(0);
            XString value = fieldData.cut(1);
            switch (field) {
            case 'S':
                symbol = value;
                break;
            case 'N':
                text = value;
                break;
            case 'C':
                group = value;
                break;
            // Key '2' is accepted and ignored so that it is not logged as unknown.
            case '2':
                break;
            default:
                XLogger.error("Lookup: unknown key: '%c' value: '%s'", field, value);
            }
        }
        // Valid only when symbol, text and group are all present and non-empty and the symbol is
        // not the "NOT FOUND" marker.
        isValid = (symbol != null && !symbol.isEmpty() && !symbol.isEqual("NOT FOUND")
                        && text != null && !text.isEmpty()
                        && group != null && !group.isEmpty());
        // A valid symbol counts as a stock only if it contains neither '.' nor ':', so "AAPL"
        // qualifies but "X:AAPL" does not.
        isStock = (isValid && !symbol.contains('.') && !symbol.contains(':'));
    }

}
