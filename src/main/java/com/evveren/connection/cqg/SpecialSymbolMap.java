package com.evveren.connection.cqg;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps one symbol set to another in a concurrent map, filled with fixed pairs on construction and
 * extendable through setMapData. Each lookup first passes its input through
 * conversion.getCQGSymbol. It then reads the map forward, from key to value, or scans it backward,
 * from value to keys, and prefixes each result with "F:". Keys mapped to "" are present but map to
 * nothing; keyExistsWithValue and keyExistsWithoutValue tell these apart.
 */
public class SpecialSymbolMap extends ConcurrentHashMap<String, String> {
	private Conversion conversion;

	public SpecialSymbolMap(Conversion lookupSymbol) {
		this.conversion = lookupSymbol;
		init();
	}

	private void init() {
		// Key is cqg symbol, and value is corresponding Xignite symbol
		this.put("ALI", "LAM");
		this.put("CJ", "CC");
		this.put("EC", "LC1");
		this.put("ENY", "MC");
		this.put("EP", "ES");
		this.put("FR", "RF");
		this.put("KRK", "UA");
		this.put("KT", "KC");
		this.put("MBE", "MT");
		this.put("MKC", "XW");
		this.put("NS", "ENY");
		this.put("NW", "WFS");
		this.put("PD", "XNC");
		this.put("PV", "MA");
		this.put("PZ", "ZC");
		this.put("QC", "CC");
		this.put("QO", "QA");
		this.put("YO", "SB");
		this.put("ZO", "ZG");
		this.put("MJNK", "MC");
		this.put("ENQ", "NQ");
		this.put("ILS", "WY");
		
		// These keys map to an empty string, so getValueFromKey returns null for them while
		// keyExists still reports them.
		this.put("ES", "");
		this.put("EU6", "EU");
		this.put("SPE", "SP");
		
		this.put("DB", "");
		this.put("CU", "");
	}

	private String getValueFromKey(String xigniteOriginalSymbol) {
		if (StringUtil.isEmpty(xigniteOriginalSymbol)) {
			return null;
		}
		String cqgSymbol = conversion.getCQGSymbol(xigniteOriginalSymbol);
		if (StringUtil.isEmpty(cqgSymbol)) {
			return null;
		}
		// Example: if conversion yields "PZ", the value "ZC" gives "F:ZC"; a missing key or an
		// empty value returns null.
		String symbol = this.get(cqgSymbol);
		if (StringUtil.isEmpty(symbol)) {
			return null;
		}
		StringBuilder builder = new StringBuilder("F:");
		builder.append(symbol);

		return builder.toString();
	}

	private List<String> getKeyListFromValue(String cqgOriginalSymbol) {
		if (StringUtil.isEmpty(cqgOriginalSymbol)) {
			return null;
		}
		String cqgSymbol = conversion.getCQGSymbol(cqgOriginalSymbol);
		if (StringUtil.isEmpty(cqgSymbol)) {
			return null;
		}

		// Several keys can share one value: "CC" matches both "CJ" and "QC", giving "F:CJ" and
		// "F:QC" in the map's iteration order. No match returns null rather than an empty list.
		List<String> list = new ArrayList<String>();
		Enumeration<String> keys = this.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String val = this.get(key);
			if (val.equalsIgnoreCase(cqgSymbol)) {
				StringBuilder builder = new StringBuilder("F:");
				builder.append(key);

				list.add(builder.toString());
			}
		}

		if (list.isEmpty()) {
			return null;
		}

		return list;
	}

	public String getCQGMappedXigniteSymbol(String xigniteSymbol) {
		return getValueFromKey(xigniteSymbol);
	}

	public List<String> getXigniteMappedCQGList(String cqgSymbol) {
		return getKeyListFromValue(cqgSymbol);
	}

	public boolean keyExists(String xigniteSymbolKey) {
		if (StringUtil.isEmpty(xigniteSymbolKey)) {
			return false;
		}
		// replaceFirst removes the first "F:" found anywhere in the string, not only a leading
		// one.
		return this.containsKey(xigniteSymbolKey.replaceFirst("F:", ""));
	}

	public boolean keyExistsWithValue(String xigniteSymbolKey) {
		if (StringUtil.isEmpty(xigniteSymbolKey)) {
			return false;
		}
		String key = xigniteSymbolKey.replaceFirst("F:", "");
		String val = this.get(key);

		return this.containsKey(key) && !StringUtil.isEmpty(val);
	}

	public boolean keyExistsWithoutValue(String xigniteSymbolKey) {
		if (StringUtil.isEmpty(xigniteSymbolKey)) {
			return false;
		}
		String key = xigniteSymbolKey.replaceFirst("F:", "");
		String val = this.get(key);

		return this.containsKey(key) && StringUtil.isEmpty(val);
	}

	public boolean valueExists(String xigniteSymbolValue) {
		return this.containsValue(xigniteSymbolValue.replaceFirst("F:", ""));
	}

	public void setMapData(Map<String, String> mapData) {
		if (mapData == null || mapData.isEmpty()) {
			return;
		}
		this.putAll(mapData);
	}
}
