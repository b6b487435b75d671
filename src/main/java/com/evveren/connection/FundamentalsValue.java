/*
 * Stores one fundamentals entry as trimmed text and the number that Fundamentals.getDouble parses
 * from it with the unit.
 */
package com.evveren.connection;

import com.fendafen.object.XDate;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

class FundamentalsValue extends XObject {
    public XString string = null;
    public double number = 0;
    
    public FundamentalsValue(XString value, XString unit){
        string = value.trim();
        number = Fundamentals.getDouble(string, unit);
        // With a 'mm/dd/ccyy' unit, a date that parses as 'MM/dd/yyyy' is rewritten as 'MMM dd,
        // yyyy'; an unparseable date keeps its original text.
        if(unit != null && unit.isEqual("mm/dd/ccyy")){
            XDate date = XStringParser.parseDate(string, "MM/dd/yyyy", null);
            if(date != null)
                string = date.format("MMM dd, yyyy");
        }
    }
}
