/*
 * Checks whether text looks like a number, and formats doubles through one shared NumberFormat.
 * Every format overload ends in the int-type version. That version may scale a large value to a
 * short or long suffix form, then formats the scaled value as a plain number.
 */
package com.fendafen.object;

import java.text.NumberFormat;

public class XNumber {

	public static final int FORMAT_FULL = 0;
	public static final int FORMAT_LONG = 1;
	public static final int FORMAT_SHORT = 2;

	/**
	 * The default-locale formatter is shared, and each call changes its settings, so the
	 * formatting block locks on it.
	 */
	private static final NumberFormat numberFormat = NumberFormat.getInstance();
	
	public static boolean isNumber(Object object, boolean integerOnly) {
		if (object == null) {
			return false;
		}
		int numOfDots = 0;
		XString string = XString.get(object);
		for (int index = 0; index < string.size(); index++) {
			char c = string.get(index);
			// A digit always passes, '-' passes only at index 0, and '.' passes once unless
			// integerOnly. The counter only moves when c is '.'. "1.2.3" fails at the second dot,
			// and an empty string passes.
			if ((c < '0' || c > '9') && !(c == '-' && index <= 0) && (c != '.' || integerOnly || numOfDots++ > 0)) {
				return false;
			}
		}
		return true;
	}
	
	public static XString format(double number, char separator) {
		return format(number, separator, false);
	}
	
	public static XString format(double number, char separator, boolean short_) {
		return format(number, separator, 0, 0, short_);
	}
	
	public static XString format(double number, char separator, int commaDigits, int maxFractionDigits) {
		return format(number, separator, commaDigits, maxFractionDigits, false);
	}
	
	public static XString format(double number, char separator, int commaDigits, int maxFractionDigits, boolean short_) {
		return format(number, separator, commaDigits, maxFractionDigits, short_ ? FORMAT_SHORT: FORMAT_FULL);
	}
	
	public static XString format(double number, char separator, int commaDigits, int maxFractionDigits, int type) {
		if (type == FORMAT_LONG) {
			// Recursing with type 0 formats the scaled value once, with no further scaling.
			if (XMath.abs(number) > 1000000000000000D) {
				return format(number / 1000000000000000D, separator, commaDigits, maxFractionDigits, 0).append(" quadrillion");
			} else if (XMath.abs(number) > 1000000000000D) {
				return format(number / 1000000000000D, separator, commaDigits, maxFractionDigits, 0).append(" trillion");
			} else if (XMath.abs(number) > 1000000000D) {
				return format(number / 1000000000D, separator, commaDigits, maxFractionDigits, 0).append(" billion");
			} else if (XMath.abs(number) > 10000000D) {
				return format(number / 1000000D, separator, commaDigits, maxFractionDigits, 0).append(" million");
			}
		} else if (type == FORMAT_SHORT) {
			if (XMath.abs(number) > 1000000000D) {
				return format(number / 1000000000D, separator, commaDigits, maxFractionDigits, 0).append('B');
			} else if (XMath.abs(number) > 10000000D) {
				return format(number / 1000000D, separator, commaDigits, maxFractionDigits, 0).append('M');
			} else if (XMath.abs(number) > 10000D) {
				// In short form 25,000 becomes 25 followed by K, with the fraction settings still
				// applied.
				return format(number / 1000D, separator, commaDigits, maxFractionDigits, 0).append('K');
			}
		}
		synchronized (numberFormat) {
			// '\0' turns grouping off. Any other separator but ',' replaces every comma in the
			// formatted text.
			numberFormat.setGroupingUsed(separator != '\0');
			numberFormat.setMinimumFractionDigits(commaDigits);
			numberFormat.setMaximumFractionDigits(maxFractionDigits);
			return new XString(separator != '\0' && separator != ',' ? numberFormat.format(number).replace(',', separator): numberFormat.format(number));
		}
	}

}
