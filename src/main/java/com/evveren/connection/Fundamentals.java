/*
 * Holds fundamental data for one symbol: a table of named values, each kept as trimmed text plus a
 * parsed number. It also holds weighted holdings, sector and location lists and optional quarterly
 * and yearly series. Values enter through set(), which converts them through FundamentalsValue and
 * getDouble. They are read back as text with get() or as numbers with getDouble(key, def), which
 * returns def for a missing key. addSector accumulates amounts into the three weight lists,
 * merging repeated names.
 */
package com.evveren.connection;

import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XPair;
import com.fendafen.object.XDate;
import com.fendafen.object.XMath;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class Fundamentals extends XObject {
    public XString symbol = null;
    public boolean isFund = false;

    public XArray<XString> competitors = new XArray<XString>();
    public XArray<XString> constituents = new XArray<XString>();
    
    public XArray<XPair<XString, Double>> holdings = new XArray<XPair<XString, Double>>();
    public XArray<XPair<XString, Double>> sectors = new XArray<XPair<XString, Double>>();
    public XArray<XPair<XString, Double>> locations = new XArray<XPair<XString, Double>>();
    
    public XArray<XPair<XDate, Double>> quadRevenue = null;
    public XArray<XPair<XDate, Double>> quadIncome = null;
    public XArray<XPair<XDate, Double>> quadProfit = null;
    public XArray<XPair<XDate, Double>> yearRevenue = null;
    public XArray<XPair<XDate, Double>> yearIncome = null;
    public XArray<XPair<XDate, Double>> yearProfit = null;

    private XHash<XString, FundamentalsValue> values = new XHash<XString, FundamentalsValue>();

    /**
     * Parses a number and scales it by unit. Example: '1.5' with unit 'Billions' gives
     * 1500000000.0, and '12' with a unit containing 'Percent' gives 0.12.
     */
    public static double getDouble(XString value, XString unit){
        double number = XStringParser.parseDouble(value, 0);
        // A value starting with '.' that parsed as zero is retried with a '0' prefix, so '.5' is
        // parsed as '0.5'.
        if(number == 0 && value.starts('.'))
            number = XStringParser.parseDouble(new XString("0%s", value), 0);
        // When the text contains 'E', '+' signs are removed and the integer after 'E' is applied
        // as a power of ten to the parsed number.
        if(number != 0 && value.contains('E')){
            value = value.replace("+", "");
            double power = XStringParser.afterInteger(value, 'E');
            number *= XMath.pow(10, power);
        }
        // Unrecognised units leave the number unchanged; 'Percent' matches anywhere in the unit.
        if(unit != null){
            if(unit.isEqual("Millions"))
                number *= 1000000.0;
            else if(unit.isEqual("Billions"))
                number *= 1000000000.0;
            else if(unit.contains("Percent"))
                number /= 100.0;
        }
        return number;
    }

    public Fundamentals(XString ref){
        symbol = ref;
    }
    
    public void clear(){
        values.clear();
    }
    
    public boolean contains(Object key){
        return values.contains(XString.get(key));
    }
    
    public XString get(Object key){
        FundamentalsValue value = (FundamentalsValue)values.get(XString.get(key));
        return value != null ? value.string : null;
    }
    
    public double getDouble(Object key, double def){
        FundamentalsValue value = (FundamentalsValue)values.get(XString.get(key));
        return value != null ? value.number : def;
    }
    
    public void set(XString key, XString value, XString unit){
        if(key == null || value == null)
            return;
        // A null key or value is ignored. Keys starting with 'Beta' are stored without a unit, so
        // they are neither scaled nor reformatted as dates.
        values.set(key, new FundamentalsValue(value, key.starts("Beta") ? null : unit));
    }
    
    public void addSector(XString holding, XString sector, XString location,  double amount){
        updateSector(holdings, holding, amount);
        updateSector(sectors, sector, amount);
        updateSector(locations, location, amount);
    }
    
    /**
     * Blank keys are skipped. An existing key has the amount added; otherwise a new pair is
     * appended. Example: two calls for 'Energy' with 0.2 and 0.3 leave one pair at 0.5.
     */
    private void updateSector(XArray<XPair<XString, Double>> list, XString key, double value){
        if(key.trim().isEmpty())
            return;
        for(int i = 0; i < list.size(); ++i){
            XPair<XString, Double> item = list.get(i);
            if(item.key.isEqual(key)){
                item.value += value;
                return;
            }
        }
        
        // Inside the pair, value is the pair's own field, so sorting ranks entries by their
        // accumulated amount.
        list.add(new XPair<XString, Double>(key, value){
            public int compare(Object object){
                double v = ((XPair<XString, Double>)object).value;
                return value > v
                ? 1
                : value < v
                ? -1
                : 0;                
            }
        });
    }
}
