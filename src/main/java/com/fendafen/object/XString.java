/*
 * Wraps a String. Every edit returns a new XString and leaves the wrapped text unchanged.
 * Out-of-range reads return '\0' instead of throwing. Extra constructor arguments run the first
 * argument through String.format.
 */
package com.fendafen.object;

public class XString extends XObject {
	
	public static final XString STRING_EMPTY = new XString();
	
	public static XString get(Object object) {
		// null stays null, and an XString comes back as the same instance.
		return object == null ? null: object instanceof XString ? ((XString)object): new XString(object.toString());
	}
	
	public static XString trim(XString string) {
		return string != null ? string.trim(): null;
	}
	
	private String string = null;

	public XString() {
		this("");
	}
	
	public XString(Object object) {
		this.string = object != null ? object.toString(): "";
	}
	
	public XString(Object first, Object... objects) {
		// Formats only when extra arguments are given, so new XString("%d", 5) gives "5" but a
		// lone "50%" stays literal.
		this.string = objects.length > 0 ? String.format(first.toString(), objects): first.toString();
	}
	
	public String getNative() {
		return this.string;
	}
	
	public XString string() {
		return this;
	}
	
	public char get(int index) {
		return index >= 0 && index < this.string.length() ? this.string.charAt(index): '\0';
	}

	public boolean isEmpty() {
		return this.string.isEmpty();
	}
	
	public int size() {
		return this.string.length();
	}
	
	public XString cut(int start) {
		return new XString(this.string.substring(start));
	}
	
	public XString cut(int start, int length) {
		// Length-based, not end-based: cut(2, 3) on "abcdefg" gives "cde"; going past the end
		// throws.
		return new XString(this.string.substring(start, start + length));
	}

	public boolean contains(Object string) {
		return index(string) >= 0;
	}
	
	public boolean starts(Object string) {
		return this.string.startsWith(string.toString());
	}
	
	public boolean ends(Object string) {
		return this.string.endsWith(string.toString());
	}
	
	public int index(Object string) {
		return this.string.indexOf(string.toString());
	}
	
	public int index(Object string, int startIndex) {
		return this.string.indexOf(string.toString(),  startIndex);
	}

	public int index(Object string, int startIndex, boolean reverse) {
		// With reverse the start index is ignored and the search runs over the whole string from
		// its end.
		return reverse ? this.string.lastIndexOf(string.toString()): this.string.indexOf(string.toString(),  startIndex);
	}
	
	public XString append(Object... objects) {
		StringBuilder string = new StringBuilder(this.string);
		for (int index = 0; index < objects.length; index++) {
			// StringBuilder.append writes a null element as "null".
			string.append(objects[index]);
		}
		return new XString(string);
	}

	public XString replace(Object string1, Object string2) {
		return new XString(this.string.replace(string1.toString(), string2.toString()));
	}
	
	public XString trim() {
		return new XString(this.string.trim());
	}

	public XString upperCase() {
		return new XString(this.string.toUpperCase());
	}

	public XString lowerCase() {
		return new XString(this.string.toLowerCase());
	}
	
}
