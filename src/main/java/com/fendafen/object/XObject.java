/*
 * A base class that gives each instance a number from a static counter at construction. Equality,
 * ordering and hashCode all compare the text of string(), so a subclass that overrides string()
 * changes all three at once.
 */
package com.fendafen.object;

import java.io.Serializable;

public class XObject implements Serializable {

	private static long OBJECT_ID_COUNTER = 0;
	
	private long id = OBJECT_ID_COUNTER++;
	
	public XObject() {
		super();
	}

	@Override
	public boolean equals(Object object) {
		return this.isEqual(object);
	}
	
	public boolean isEqual(Object object) {
		// Equal if the same instance or if the toString texts match.
		return object == null ? false: this == object ? true: this.toString().equals(object.toString());
	}

	public int compare(Object object) {
		return object == null ? 1: this.toString().compareTo(object.toString());
	}
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	@Override
	public String toString() {
		XString string = string();
		return string != null ? string.getNative(): "";
	}
	
	public XString string() {
		return new XString(getClass().getCanonicalName()).append('[', id, ']');
	}
	
}
