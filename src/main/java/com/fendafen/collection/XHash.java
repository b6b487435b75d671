/*
 * Wraps a ConcurrentHashMap, which throws on null keys or values; here those inputs become null or
 * false results instead. The key iterator, the value iterator and buildArray all read the live
 * map. buildArray's pairs therefore come in the map's unordered iteration order.
 */
package com.fendafen.collection;

import com.fendafen.object.XObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XHash<T1, T2> extends XObject
{
    private ConcurrentHashMap<T1, T2> hash = null;
    
    public XHash()
    {
        hash = new ConcurrentHashMap<T1, T2>();
    }
    
    public XHash(T1[] keys, T2[] values)
    {
        hash = new ConcurrentHashMap<T1, T2>();
        // Pairs entries up to the shorter array: 3 keys with 2 values gives 2 entries, and a
        // repeated key keeps its last value.
        for (int i = 0; i < keys.length && i < values.length; ++i)
            hash.put(keys[i], values[i]);
    }
    
    public ConcurrentHashMap<T1, T2> getNative()
    {
        return hash;
    }    
    
    public XArray<XPair<T1, T2>> buildArray()
    {
        XArray<XPair<T1, T2>> ret = new XArray<XPair<T1, T2>>();
        
        for (Map.Entry<T1, T2> entry : hash.entrySet())
            ret.add(new XPair<T1, T2>(entry.getKey(), entry.getValue()));
        
        return ret;
    }    
    
    public XIterator<T1> iterator()
    {
        XIterator<T1> ret = new XIterator<T1>();
        ret.setNative(hash.keySet().iterator());
        return ret;
    }
    
    public XIterator<T2> iteratorValue()
    {
        XIterator<T2> ret = new XIterator<T2>();
        ret.setNative(hash.values().iterator());
        return ret;
    }
    
    public void clear()
    {
        hash.clear();
    }
    
    public boolean isEmpty()
    {
        return hash.isEmpty();
    }
    
    public int size()
    {
        return hash.size();
    }
    
    public T2 get(T1 key)
    {
        return ((key == null)? null : hash.get(key));
    }
    
    public boolean contains(T1 key)
    {
        return (key != null && hash.containsKey(key));
    }

    public boolean containsValue(T2 value)
    {
        return ((value != null)? hash.containsValue(value) : false);
    }
    
    public T2 set(T1 key, T2 value)
    {
        // Returns the value previously held for the key, or null if there was none or the input
        // was rejected, so a null result has two meanings.
        return ((key == null || value == null)? null : hash.put(key, value));
    }
    
    public T2 remove(T1 key)
    {
        return ((key == null)? null : hash.remove(key));
    }
}
