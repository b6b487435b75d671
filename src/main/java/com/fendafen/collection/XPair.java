/*
 * Holds a public key and value, and compares and prints by the key alone, so a sorted array of
 * pairs is ordered by key.
 */
package com.fendafen.collection;

import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class XPair<T1, T2> extends XObject
{
    public T1 key = null;
        
    public T2 value = null;
    
    public XPair(T1 key, T2 value)
    {
        set(key, value);
    }
    
    public void set(XPair<T1, T2> rhs)
    {
        set(rhs.key, rhs.value);
    }
    
    public void set(T1 key, T2 value)
    {
        this.key = key;
        this.value = value;
    }
    
    @Override
    public XString string()
    {
        return XString.get(key.toString());
    }
    
    @Override
    public int compare(Object rhs)
    {
        // Requires the key to be an XObject and rhs to be an XPair; otherwise the casts throw.
        return ((XObject)key).compare(((XPair<T1, T2>)rhs).key);
    }    
}
