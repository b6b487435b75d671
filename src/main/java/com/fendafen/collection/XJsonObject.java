/*
 * Wraps a json-simple JSONObject so keyed values can be read as typed results with defaults or as
 * nested wrappers, and written back. Construction shares a given JSONObject and parses anything
 * else from its text. It falls back to an empty object on any failure, so json is never null. The
 * static isJson checks look only at the first non-blank character and do not validate the rest.
 */
package com.fendafen.collection;

import com.fendafen.object.XLogger;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

// JsonObject
// NOTE: all get() function requires key is an object

public class XJsonObject extends XObject
{
    private JSONObject json = null;

    public static boolean isJson(Object data)
    {
        if (data == null) { return false; }
        String text = data.toString().trim();
        if (text.isEmpty()) { return false; }
        // For example, "  [1,2]" passes after trimming, while "x{}" fails; no parsing takes place.
        return (text.charAt(0) == '{' || text.charAt(0) == '[');
    }    
    
    public static boolean isJsonArray(Object data)
    {
        if (data == null) { return false; }
        String text = data.toString().trim();
        if (text.isEmpty()) { return false; }
        return (text.charAt(0) == '[');
    }
    
    public XJsonObject()
    {
        this(null);
    }
    
    public XJsonObject(Object data)
    {
        try
        {
            if (data == null)
            {
                json = new JSONObject();
            }
            else if (data instanceof JSONObject)
            {
                json = (JSONObject)data;
            }
            else
            {
                // JSON array text parses to a JSONArray, which fails this cast and is logged,
                // leaving an empty object.
                json = (JSONObject)JSONValue.parse(data.toString());
            }
        } catch (Exception ex) {
            XLogger.exception(ex, "XJsonObject construct");
        }
        if (json == null) json = new JSONObject();
    }
    
    public JSONObject getNative()
    {
        return json;        
    }    
    
    public XIterator<Object> iterator()
    {
        XIterator<Object> ret = new XIterator<Object>();
        // json-simple's JSONObject is a HashMap, so keys come in hash order, not insertion order.
        ret.setNative(json.keySet().iterator());
        return ret;
    }
    
    public XIterator<Object> iteratorValue()
    {
        XIterator<Object> ret = new XIterator<Object>();
        ret.setNative(json.values().iterator());
        return ret;
    }
    
    public void clear()
    {
        json.clear();
    }
    
    public boolean isEmpty()
    {
        return json.isEmpty();
    }
    
    public int size()
    {
        return json.size();
    }
    
    public XJsonObject get(Object key)
    {
        if (key == null) return null;
        Object val = json.get(key);
        // A missing key gives null. A present value that is not an object gives a wrapper parsed
        // from its text, usually empty. A JSONObject value is shared, so edits made through the
        // result reach this object.
        return (val != null)? new XJsonObject(val) : null;
    }
    
    public XJsonArray getArray(Object key)
    {
        if (key == null) return null;
        Object val = json.get(key);
        return (val != null)? new XJsonArray(val) : null;
    }

    public XString getString(Object key, Object defaultValue)
    {
        Object val = ((key != null)? json.get(key) : null);
        return ((val != null)? XString.get(val) : XString.get(defaultValue));
    }
    
    public boolean getBoolean(Object key, boolean defaultValue)
    {
        Object val = ((key != null)? json.get(key) : null);
        return ((val instanceof Boolean)? (boolean)val : XStringParser.parseBoolean(val, defaultValue));
    }
    
    // return a integer
    public int getInteger(Object key, int defaultValue)
    {
        Object val = ((key != null)? json.get(key) : null);
        // json-simple parses integers as Long, so parsed values skip this Integer branch and go to
        // XStringParser.
        return ((val instanceof Integer)? (int)val : XStringParser.parseInteger(val, defaultValue));
    }
    
    // return a long
    public long getLong(Object key, long defaultValue)
    {
        Object val = ((key != null)? json.get(key) : null);
        return ((val instanceof Long)? (long)val : XStringParser.parseLong(val, defaultValue));
    }
    
    // return a double
    public double getDouble(Object key, double defaultValue)
    {
        Object val = ((key != null)? json.get(key) : null);
        return ((val instanceof Double)? (double)val : XStringParser.parseDouble(val, defaultValue));
    }  
    
    public boolean contains(Object key)
    {
        return ((key != null)? json.containsKey(key) : false);
    }
    
    public Object set(Object key, Object value)
    {
        // Null keys or values are never stored; with a null value the key is neither set nor
        // removed.
        if (key == null || value == null) return null;
        if (value instanceof XString) value = ((XString)value).getNative();
        else if (value instanceof XJsonObject) value = ((XJsonObject)value).getNative();
        else if (value instanceof XJsonArray) value = ((XJsonArray)value).getNative();
        // Returns the value previously under the key, or null if there was none.
        return json.put(key, value);
    }
    
    public Object remove(Object key)
    {
        return ((key != null)? json.remove(key) : null);
    }
    
    @Override
    public XString string()
    {
        return new XString(json.toJSONString());
    }    
}
