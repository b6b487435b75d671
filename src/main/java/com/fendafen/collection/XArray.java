/*
 * Wraps an ArrayList with index-checked accessors that return null instead of throwing when an
 * index is out of range. It also adds a sort that orders items through XObject.compare. getNative
 * and iterator expose the live list, so changes made through them show up in every other method.
 * Out-of-range reads and stored nulls both yield null, so a null from get or remove does not tell
 * the two apart.
 */
package com.fendafen.collection;

import com.fendafen.object.XLogger;
import com.fendafen.object.XObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class XArray<T> extends XObject
{
    private ArrayList<T> array = null;
    
    public XArray()
    {
        array = new ArrayList<T>();
    }    
    
    public XArray(T[] items)
    {
        array = new ArrayList<T>(items.length);
        array.addAll(Arrays.asList(items));
    }    
        
    public ArrayList<T> getNative()
    {
        return array;
    }   
    
    public Object[] buildArray()
    {
        return array.toArray();
    }
    
    public XIterator<T> iterator()
    {
        XIterator<T> ret = new XIterator<T>();
        ret.setNative(array.iterator());
        return ret;
    }
    
    public XArray<T> sort()
    {
        try
        {
            // Each item is cast to XObject. A failed cast or comparison is logged and counted as
            // equal, so such items keep the order the stable sort leaves them in.
            Collections.sort(array, new Comparator<T>() {
                @Override
                public int compare(T o1, T o2)
                {
                    try
                    {
                        return ((XObject)o1).compare(o2);
                    } catch (Exception ex) {
                        XLogger.exception(ex, "XArray sort compare");
                        return 0;
                    }
                }
            });
        } catch (Exception ex) {
            XLogger.exception(ex, "XArray sort");
        }
        // Returns this so calls can be chained, for example list.sort().get(0).
        return this;
    }
    
    public void clear()
    {
        array.clear();
    }
    
    public boolean isEmpty()
    {
        return array.isEmpty();
    }
    
    public int size()
    {
        return array.size();
    }
    
    public T get(int index)
    {
        return (index < 0 || index >= array.size())? null : array.get(index);
    }
    
    public boolean contains(T item)
    {
        return (array.contains(item));
    }
    
    public int index(T item)
    {
        return array.indexOf(item);
    }
    
    public T add(T item)
    {
        // ArrayList.add always reports true, so this returns the item itself.
        return (array.add(item))? item : null;
    }
    
    public T insert(T item, int index)
    {
        // An index equal to size is allowed and appends: with size 3, index 3 adds at the end,
        // while index 4 returns null.
        if (index < 0 || index > array.size()) return null;
        array.add(index, item);
        return item;
    }
    
    public T set(T item, int index)
    {
        if (index < 0 || index >= array.size()) return null;
        array.set(index, item);
        return item;
    }   
    
    public T remove(int index)
    {
        return (index < 0 || index >= array.size())? null : array.remove(index);
    }

    public T erase(T item)
    {
        // Removes only the first element equal to item by equals, and returns null when none
        // matched.
        return (array.remove(item))? item : null;
    }        
}
