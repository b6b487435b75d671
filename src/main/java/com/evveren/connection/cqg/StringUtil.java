/*
 * Static helpers for parsing strings. The number and boolean conversions return -1 or false on bad
 * input. Other helpers check for blanks, trim hostnames and timestamp suffixes, and extract
 * contract roots. Parsers handle pipe-separated key=value text and colon-separated times.
 */
package com.evveren.connection.cqg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StringUtil {

	/**
	 * -1 is returned for null, empty or unparsable input, and also for the input "-1" itself.
	 */
	public static int convertToInt(String value) {
		if (value == null) {
			return -1;
		}
		if (value.isEmpty()) {
			return -1;
		}
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return -1;
		}
	}

	public static long convertToLong(String value) {
		if (StringUtil.isEmpty(value)) {
			return -1;
		}
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return -1;
		}
	}

	public static double convertToDouble(String value) {
		if (StringUtil.isEmpty(value)) {
			return -1;
		}
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return -1;
		}
	}

	public static boolean convertToBoolean(String value) {
		if (StringUtil.isEmpty(value)) {
			return false;
		}
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("Y".equalsIgnoreCase(value)) {
			return true;
		}
		if ("1".equals(value)) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isEmpty(String[] value) {
		if (value == null) {
			return true;
		}
		// True when the array is null or any element is null or blank; an empty array gives false.
		boolean isEmpty = false;
		for (String v : value) {
			if (StringUtil.isEmpty(v)) {
				isEmpty = true;
				break;
			}
		}
		return isEmpty;
	}

	public static String getSimpleHostname(String hostname) {
		if (isEmpty(hostname)) {
			return null;
		}
		// Keeps the text before the first dot, so "a.b" gives "a".
		int pos = hostname.indexOf(".");
		if (pos >= 0) {
			return hostname.substring(0, pos).trim();
		}
		return hostname.trim();
	}

	public static String appendTimestamp(String symbol) {
		if (StringUtil.isEmpty(symbol)) {
			return symbol;
		}
		return symbol + ";" + System.currentTimeMillis();
	}

	public static String removeTimestamp(String symbolWithSuffix) {
		if (StringUtil.isEmpty(symbolWithSuffix)) {
			return symbolWithSuffix;
		}
		// Cuts at the last ";", which undoes appendTimestamp: "X;123" gives "X".
		int pos = symbolWithSuffix.lastIndexOf(";");
		if (pos == -1) {
			return symbolWithSuffix;
		} else {
			return symbolWithSuffix.substring(0, pos);
		}
	}

	public static String removeTrailingDigit(String fullName) {
		if (fullName == null) {
			return null;
		}
		fullName = fullName.trim();
		String symbol = fullName;
		for (int i = symbol.length() - 1; i >= 0; i--) {
			char lastChar = symbol.charAt(i);
			if (Character.isDigit(lastChar)) {
				symbol = symbol.substring(0, i);
			} else {
				break;
			}
		}
		return symbol;
	}

	public static String getRoot(String name) {
		// Example: "NQH5" loses its digits to "NQH" and then its last character to "NQ"; "H5"
		// leaves only "H", which gives null. A name that does not end in a digit is returned as
		// is.
		if (name.isEmpty()) {
			return null;
		}
		char lastChar = name.charAt(name.length() - 1);
		if (!Character.isDigit(lastChar)) {
			return name;
		}
		String root = StringUtil.removeTrailingDigit(name);
		if (root.length() > 1) {
			root = root.substring(0, root.length() - 1);
		} else {
			root = null;
		}
		return root;
	}

	public static Map<String, String> parsePipedKeyValue(String keyValue) {
		if (isEmpty(keyValue)) {
			return null;
		}
		// Example: "a=1|b=|c" gives a→"1" and b→"", while c is skipped for lacking "="; for
		// "x=1=2" only the first two pieces count, giving x→"1". A repeated key keeps its last
		// value.
		String[] pairs = keyValue.split("\\|");
		if (pairs == null) {
			return null;
		}
		Map<String, String> kvMap = new ConcurrentHashMap<String, String>();
		for (String pair : pairs) {
			if (StringUtil.isEmpty(pair)) {
				continue;
			}
			if (pair.contains("=") == false) {
				continue;
			}
			String[] kv = pair.split("=");
			if (kv == null || kv.length < 1) {
				continue;
			}
			if (isEmpty(kv[0])) {
				continue;
			}
			if (kv.length > 1) {
				kvMap.put(kv[0].trim(), (isEmpty(kv[1]) ? "" : kv[1].trim()));
			} else {
				kvMap.put(kv[0].trim(), "");
			}
		}
		return kvMap;
	}

	public static int[] parseHHMMSS(String hhmmss) {
		if (hhmmss == null) {
			return null;
		}
		int hour = 0;
		int minute = 0;
		int second = 0;
		String[] parts = hhmmss.split(":");
		if (parts == null || parts.length < 3) {
			return null;
		}
		// Example: "09:30:15" gives {9, 30, 15}. A part that is unparsable or negative becomes 0,
		// parts after the third are ignored, and fewer than three parts return null.
		int h = convertToInt(parts[0]);
		if (h > 0) {
			hour = h;
		}
		int m = convertToInt(parts[1]);
		if (m > 0) {
			minute = m;
		}
		int s = convertToInt(parts[2]);
		if (s > 0) {
			second = s;
		}
		int[] intarray = { hour, minute, second };
		return intarray;
	}
}
