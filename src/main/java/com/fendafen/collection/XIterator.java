package com.fendafen.collection;

import com.fendafen.object.XObject;

import java.util.Iterator;

/**
 * Wraps a java Iterator; no native iterator counts as empty, and next() past the end returns null.
 */
public class XIterator<T> extends XObject
{
    private Iterator<T> iterator = null;
    
    public XIterator()
    {
    }
    
    public Iterator<T> getNative()
    {
        return iterator;
    }
    
    public void setNative(Iterator<T> it)
    {
        iterator = it;
    }
    
    public boolean isEmpty()
    {
        return iterator == null || !iterator.hasNext();
    }
    
    public T next()
    {
        return isEmpty() ? null : iterator.next();
    }
    
    /**
     * Removes the last element returned by next() from the backing collection.
     */
    public void remove()
    {
        iterator.remove();
    }
}
