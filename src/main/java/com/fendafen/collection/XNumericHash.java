/*
 * Fixes XHash's key type to Integer, and both constructors forward to the matching XHash ones.
 */
package com.fendafen.collection;

// XHash keyed by Integer

public class XNumericHash<T> extends XHash<Integer, T>
{
    public XNumericHash()
    {
        super();
    }

    public XNumericHash(Integer[] keys, T[] values)
    {
        super(keys, values);
    }
}
