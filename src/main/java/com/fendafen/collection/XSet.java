/*
 * Wraps a HashSet whose put and remove return the item when the set changes and null otherwise.
 * buildArray copies the current items into a new XArray in the set's unordered iteration order.
 */
package com.fendafen.collection;

import com.fendafen.object.XObject;

import java.util.Arrays;
import java.util.HashSet;

/*
 * Java HashSet.
 * */
public class XSet<T> extends XObject
{
    private HashSet<T> set = null;
    
    public XSet()
    {
        set = new HashSet<T>();
    }   
    
    public XSet(T[] values)
    {
        set = new HashSet<T>();
        // Duplicates in values collapse to one entry, so size can be less than values.length.
        set.addAll(Arrays.asList(values));
    }    
        
    public HashSet<T> getNative()
    {
        return set;
    }   
    
    public XArray<T> buildArray()
    {
        XArray<T> ret = new XArray<T>();
        for (T item : set)
            ret.add(item);
        return ret;
    }
    
    public XIterator<T> iterator()
    {
        XIterator<T> ret = new XIterator<T>();
        ret.setNative(set.iterator());
        return ret;
    }    
    
    public void clear()
    {
        set.clear();
    }
    
    public boolean isEmpty()
    {
        return set.isEmpty();
    }
    
    public int size()
    {
        return set.size();
    }
    
    public boolean contains(T item)
    {
        return (set.contains(item));
    }    
    
    public T put(T item)
    {
        // Returns null when an equal item is already present, leaving the set unchanged.
        return (set.add(item))? item : null;
    }    

    public T remove(T item)
    {
        return (set.remove(item))? item : null;
    }        
}
