/*
 * Wraps a json-simple JSONArray so elements can be read by index as typed values with defaults, or
 * as nested object and array wrappers. The constructor shares a given JSONArray rather than
 * copying it, and parses any other value from its text. Anything that fails falls back to an empty
 * array, so json is never null. Wrapper values passed to add are first unwrapped to their
 * json-simple form, so the stored tree holds only json-simple values.
 */
package com.fendafen.collection;

import com.fendafen.object.XLogger;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

// JsonArray
// NOTE: all get() function requires index is a Integer

public class XJsonArray extends XObject
{
    private JSONArray json = null;
    
    public XJsonArray()
    {
        this(null);
    }
    
    public XJsonArray(Object data)
    {
        try
        {
            if (data == null)
            {
                json = new JSONArray();
            }
            else if (data instanceof JSONArray)
            {
                json = (JSONArray)data;
            }
            else
            {
                // Text that parses to an object or a number fails this cast, and unparsable text
                // gives null; both end in the empty array below.
                json = (JSONArray)JSONValue.parse(data.toString());
            }
        } catch (Exception ex) {
            XLogger.exception(ex, "XJsonArray construct");
        }
        if (json == null) json = new JSONArray();
    }
    
    public JSONArray getNative()
    {
        return json;        
    }    
    
    public XIterator<Object> iterator()
    {
        XIterator<Object> ret = new XIterator<Object>();
        ret.setNative(json.iterator());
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
    
    public XJsonObject get(int index)
    {
        // A JSONObject element is wrapped in place, so changes made through the result alter this
        // array. Other elements are parsed from their text, which gives an empty object if that
        // fails.
        return ((index < 0 || index >= size())? null : new XJsonObject(json.get(index)));
    }
    
    public XJsonArray getArray(int index)
    {
        return ((index < 0 || index >= size())? null : new XJsonArray(json.get(index)));
    }    
    
    public XString getString(int index, Object defaultValue)
    {
        Object val = ((index < 0 || index >= json.size())? null : json.get(index));
        return ((val != null)? XString.get(val) : XString.get(defaultValue));
    }
    
    public boolean getBoolean(int index, boolean defaultValue)
    {
        Object val = ((index < 0 || index >= json.size())? null : json.get(index));
        // Any non-Boolean value is handed to XStringParser along with the default, including the
        // null from an out-of-range index.
        return ((val instanceof Boolean)? (boolean)val : XStringParser.parseBoolean(val, defaultValue));
    }
    
    // return a integer
    public int getInteger(int index, int defaultValue)
    {
        Object val = ((index < 0 || index >= json.size())? null : json.get(index));
        // json-simple parses numbers as Long or Double, so this Integer branch is taken only for
        // values added as Integer; all others go through the parser.
        return ((val instanceof Integer)? (int)val : XStringParser.parseInteger(val, defaultValue));
    }   
    
    // return a long
    public long getLong(int index, long defaultValue)
    {
        Object val = ((index < 0 || index >= json.size())? null : json.get(index));
        return ((val instanceof Long)? (long)val : XStringParser.parseLong(val, defaultValue));
    }    
    
    // return a double
    public double getDouble(int index, double defaultValue)
    {
        Object val = ((index < 0 || index >= json.size())? null : json.get(index));
        return ((val instanceof Double)? (double)val : XStringParser.parseDouble(val, defaultValue));
    }    
    
    public boolean contains(Object item)
    {
        return (item != null && json.contains(item));
    }
    
    public Object add(Object item)
    {
        if (item == null) return null;
        else if (item instanceof XString) item = ((XString)item).getNative();
        else if (item instanceof XJsonObject) item = ((XJsonObject)item).getNative();
        else if (item instanceof XJsonArray) item = ((XJsonArray)item).getNative();
        // JSONArray.add returns true boxed as Boolean, so callers get Boolean.TRUE, or null for a
        // null item.
        return json.add(item);
    }

    public Object remove(int index)
    {
        return ((index < 0 || index >= size())? null : json.remove(index));
    }    
    
    @Override
    public XString string()
    {
        return new XString(json.toJSONString());
    }
}
