/*
 * Declares an empty public class with no fields or methods.
 */
package com.fendafen.connection;

public class URLUtil
{
}
