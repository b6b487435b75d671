/*
 * Fetches an earnings-estimate dataset for one ticker and term (Q quarterly or A annual) as JSON
 * and turns it into an EarningEstimateMap of rows sorted by date, caching at most one stored map
 * per term in dataMapList. requestData wraps requestDataMap, which checks the cache, builds the
 * request with formURL, downloads through Properties and XLoader, and walks the "dataset" object:
 * column_names become categories numbered by 1-based column, the description text fills their
 * descriptions, and nested arrays become rows of values typed by the same column number. Each
 * value links back through its row and map to the category list, so names and descriptions are
 * looked up on demand.
 */
package com.evveren.module.earningEstimate;

import com.evveren.connection.Properties;
import com.evveren.connection.cqg.StringUtil;
import com.fendafen.collection.XHash;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XString;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class EarningEstimateDataProcessor {
	private String ticker = "AAPL";
	private String term = "Q";	// Q or A

	private static final String formatType = "json";
	public static final String[] Term = new String[] { "Q", "A" };  // quarterly and annual

	private boolean DEBUG = false;

	/**
	 * Wrapped as synchronized so single get and add calls from different threads don't interleave.
	 */
	private List<EarningEstimateMap> dataMapList = Collections.synchronizedList(new ArrayList<EarningEstimateMap>());

	/**
	 * Types are 1-based column positions in a data row, so TYPE_MEAN 2 selects the value in the
	 * second column; getLabelbyType labels these six and returns "Unknown" for any other number.
	 */
	public static final int TYPE_MEAN = 2;
	public static final int TYPE_MEDIAN = 3;
	public static final int TYPE_HIGH = 4;
	public static final int TYPE_LOW = 5;
	public static final int TYPE_COUNT = 6;
	public static final int TYPE_STD_DEV = 7;

	private EarningEstimateMetaDataList metaData;

	public static String getLabelbyType(int type) {
		String s = "Unknown";
		switch (type) {
		case 2:
			s = "Mean";
			break;
		case 3:
			s = "Median";
			break;
		case 4:
			s = "High";
			break;
		case 5:
			s = "Low";
			break;
		case 6:
			s = "Number of Analysts";
			break;
		case 7:
			s = "Standard Deviation";
		}
		return s;
	}

	public EarningEstimateDataProcessor() {
		init();
	}

	private void init() {
		metaData = new EarningEstimateMetaDataList(Term);
	}

	private String formURL() {
		// The base address comes from the EARNING_ESTIMATE_API_URL property or the built-in
		// default; the dataset name is ZSEE/ plus ticker, underscore and term, so AAPL with Q
		// yields "call=ZSEE/AAPL_Q", and an empty term leaves "ZSEE/AAPL_".
		StringBuilder sb = new StringBuilder(Properties.get("EARNING_ESTIMATE_API_URL", "https://api.market-data.example/quandl/getQuandl.php?user=##USER##&auth=##AUTH##").toString());
		sb.append("&format=").append(formatType).append("&mny_type=datasets&call=ZSEE/");
		sb.append(ticker).append("_");
		if (term != null && term.length() > 0)
			sb.append(term);

		if (DEBUG)
			System.err.println(sb.toString());

		return sb.toString();
	}

	/**
	 * A non-empty term argument replaces the stored term for later calls too; an empty one reuses
	 * it. A cached map is returned only if it has rows, so one emptied by clearData or left empty
	 * by a failed download is fetched again.
	 */
	private EarningEstimateMap requestDataMap(String term) throws Exception {
		if (!StringUtil.isEmpty(term))
			setTerm(term);

		EarningEstimateMap map = getExisitngDataMap(this.term);
		if (map != null && map.size() > 0)
			return map;

		map = new EarningEstimateMap(this.term);

		// With no URL or no response the map stays empty but still goes to addMapToList below.
		XString cUrl = Properties.getURL(formURL(), null, null, null);
		if (cUrl != null) {
			XString r = XLoader.loadFromURL(cUrl, null, false);
			if (r != null) {
				JSONParser jsonParser = new JSONParser();
				// A parse error or a non-object body throws here, and a missing "dataset" key
				// throws at keySet; either way the map is not cached and requestData returns null.
				JSONObject obj = (JSONObject) jsonParser.parse(r.getNative());
				if (obj != null) {
					JSONObject dataSetObj = (JSONObject) obj.get("dataset");

					EarningEstimateCategoryList categoryList = null;
					EarningEstimateDataList de;

					String descrStr = null;

					Object val;
					int i, j;
					// json-simple's JSONObject is a HashMap, so keys arrive in no set order; the
					// description may come before column_names exist, which is why setDescription
					// runs both on the description key and again after each array key.
					for (String k : (Set<String>) dataSetObj.keySet()) {
						val = dataSetObj.get(k);
						if (val == null)
							continue;

						if ("column_names".equals(k)) {
							if (DEBUG)
								System.out.println(k + ":");

						} else if ("description".equals(k)) {
							descrStr = (String) val;
							// Does nothing while no category list exists yet; the call after the
							// array loop fills the descriptions later.
							setDescription(categoryList, descrStr);
							if (DEBUG)
								System.out.println(k + ":");
						}

						if (DEBUG)
							System.out.println(" " + k + "=" + val);

						if (val instanceof JSONArray) {
							i = 0;

							if ("column_names".equals(k)) {
								// This is the category list.
								categoryList = new EarningEstimateCategoryList();
								map.setEarningEstimateCategoryList(categoryList);
							}

							for (Object o : (JSONArray) val) {
								// i counts before the null check so category numbers stay aligned
								// with column positions even when an entry is null.
								i++;
								if (o == null)
									continue;
								else {

									if (DEBUG)
										System.out.println(i + "    => " + o);

									if ("column_names".equals(k)) {
										// This is the category list.
										categoryList.add(new EarningEstimateCategory(i, (String) o));
									}

									// Only nested arrays are data rows. Their String entry is the
									// date and numeric entries become values typed by position;
									// json-simple parses whole numbers as Long, and those are
									// stored as doubles too.
									if (o instanceof JSONArray) {
										de = new EarningEstimateDataList(map);
										j = 0;
										for (Object e : (JSONArray) o) {
											j++;
											if (e == null)
												continue;
											else if (e instanceof String) {
												if (DEBUG)
													System.out.println(j + "      date ===> " + e);
												de.setDateStr((String) e);
											} else if (e instanceof Number) {
												double d = ((Number) e).doubleValue();
												if (DEBUG)
													System.out.println(j + "      data ===> " + e + ", double=" + d);

												de.add(new EarningEstimateData(j, d, de));
											} else if (DEBUG)
												System.out.println(j + "      rest ===> " + e);
										}

										// A row whose date string is missing or not yyyy-MM-dd
										// yields null and is dropped; a row repeating an earlier
										// date replaces it in the sorted map.
										Date date = de.getDateObj();
										if (date != null)
											map.put(date, de);
									}
								}
							}
							setDescription(categoryList, descrStr);

							System.out.println("EarningEstimateDataProcessor is done. Data map size=" + map.size());
							if (DEBUG) {
								System.out.println("==================== Final data: ================");
								System.out.println(map);
							}
						}
					} // end of for (String k : dataSetObj.keySet()) 
				}
			}
		} // end of if (cUrl != null)

		// If a map for this term is already stored, this one is returned to the caller but not
		// stored.
		addMapToList(map);
		return map;
	}

	/**
	 * Empties each cached map but keeps it in the list, so the next request for that term sees
	 * size 0 and fetches again.
	 */
	public void clearData() {
		EarningEstimateMap map;
		for (int i = 0; i < dataMapList.size(); i++) {
			map = dataMapList.get(i);
			if (map != null)
				map.clear();
		}
	}

	/**
	 * Any exception from fetching or parsing is logged and turned into a null result; the stack
	 * trace prints only in debug mode.
	 */
	public EarningEstimateMap requestData(String term) {
		EarningEstimateMap map = null;
		try {
			map = requestDataMap(term);
		} catch (Exception e) {
			System.out.println("Error requesting data for ticker=" + this.ticker);
			if (DEBUG)
				e.printStackTrace();
		}
		return map;
	}

	private boolean addMapToList(EarningEstimateMap map) {
		if (map == null)
			return false;

		if (mapExists(map)) {
			return false;
		}
		return dataMapList.add(map);
	}

	private boolean mapExists(EarningEstimateMap map) {
		boolean rc = false;

		if (map == null)
			return false;

		EarningEstimateMap existingMap = getExisitngDataMap(map.getTerm());
		if (existingMap != null) {
			rc = true;
		}

		return rc;
	}

	/**
	 * Matches terms case-insensitively and returns the first hit, or null for an empty term or
	 * empty cache.
	 */
	private EarningEstimateMap getExisitngDataMap(String term) {
		EarningEstimateMap map = null;

		if (StringUtil.isEmpty(term))
			return map;

		if (dataMapList == null || dataMapList.isEmpty())
			return null;

		EarningEstimateMap m;
		for (int i = 0; i < dataMapList.size(); i++) {
			m = dataMapList.get(i);
			if (m != null && term.equalsIgnoreCase(m.getTerm())) {
				map = m;
				break;
			}
		}

		return map;
	}

	private void setDescription(EarningEstimateCategoryList categoryList, String descriptionStr) {
		String[] strings = null;
		// Splits on LF or CRLF line breaks; empty text leaves strings null, so the overload
		// changes no description.
		if (!StringUtil.isEmpty(descriptionStr))
			strings = descriptionStr.split("\\r?\\n");

		setDescription(categoryList, strings);
	}

	private void setDescription(EarningEstimateCategoryList categoryList, String[] strings) {
		if (categoryList == null || strings == null)
			return;

		EarningEstimateCategory it;
		for (int i = 0; i < categoryList.size(); i++) {
			it = categoryList.get(i);
			if (it == null)
				continue;
			else
				it.parseDescription(strings);
		}
	}

	private void displayData(BufferedReader stdInput) throws IOException {
		String s = null;
		while ((s = stdInput.readLine()) != null) {
			System.out.println(s);
		}
	}

	public String getTicker() {
		return ticker;
	}

	/**
	 * An empty ticker keeps the previous one; GOOG in any case is stored as GOOGL, other tickers
	 * as given.
	 */
	public void setTicker(String ticker) {
		if (StringUtil.isEmpty(ticker))
			return;

		if ("GOOG".equalsIgnoreCase(ticker))
			this.ticker = "GOOGL";
		else
			this.ticker = ticker;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public void setDEBUG(boolean debug) {
		this.DEBUG = debug;
	}

	public EarningEstimateMetaDataList getMetaDataList() {
		return metaData;
	}

	public static void main(String[] args) {
		try {
			// Run without a login: USER, AUTH (the login's password hash) and the service's
			// EARNING_ESTIMATE_API_URL come from system properties.
			XHash<Object, XString> parameters = new XHash<Object, XString>();
			for (String key : new String[] { "USER", "AUTH", "EARNING_ESTIMATE_API_URL" })
				if (System.getProperty(key) != null)
					parameters.set(key, new XString(System.getProperty(key)));
			Properties.setNative(null, parameters);
			EarningEstimateDataProcessor p = new EarningEstimateDataProcessor();
			p.setTicker("AAPL");
			p.setDEBUG(true);
			// Calls the private fetch directly so exceptions reach this catch with a full stack
			// trace instead of being swallowed by requestData.
			p.requestDataMap("A");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static class EarningEstimateMetaData {
		private String term;  // quarterly or annual

		public EarningEstimateMetaData(String term) {
			this.term = term;
		}

		public String getTerm() {
			return term;
		}

		public String getTermLabel() {
			return EarningEstimateMetaDataList.getTermLabel(term);
		}

		@Override
		public String toString() {
			return "EarningEstimateMetaData [term=" + term + "]";
		}
	}

	public static class EarningEstimateMetaDataList extends ArrayList<EarningEstimateMetaData> {

		public EarningEstimateMetaDataList(String[] terms) {
			init(terms);
		}

		private void init(String[] terms) {
			if (terms == null || terms.length == 0)
				return;

			for (int i = 0; i < terms.length; i++) {
				if (!StringUtil.isEmpty(terms[i]))
					add(new EarningEstimateMetaData(terms[i]));
			}
		}

		/**
		 * Case-insensitive: "a" gives "Annually", while "Q" and any other non-empty term give
		 * "Quarterly"; an empty term gives null.
		 */
		public static String getTermLabel(String term) {
			if (StringUtil.isEmpty(term))
				return null;
			else
				term = term.toUpperCase();

			String termLabel = "Quarterly";
			if ("A".equals(term))
				termLabel = "Annually";
			else if ("Q".equals(term))
				termLabel = "Quarterly";

			return termLabel;
		}
	}

	/**
	 * Rows are keyed by date, so iteration runs from earliest to latest; the term doubles as the
	 * cache key, and the category list is shared by all rows.
	 */
	public static class EarningEstimateMap extends TreeMap<Date, EarningEstimateDataList> {
		private String term;

		private EarningEstimateCategoryList earningEstimateCategoryList;

		public EarningEstimateMap(String term) {
			this.term = term;
		}

		public String getTerm() {
			return term;
		}

		public String getTermLabel() {
			return EarningEstimateMetaDataList.getTermLabel(term);
		}

		public EarningEstimateCategoryList getEarningEstimateCategoryList() {
			return earningEstimateCategoryList;
		}

		public void setEarningEstimateCategoryList(EarningEstimateCategoryList earningEstimateCategoryList) {
			this.earningEstimateCategoryList = earningEstimateCategoryList;
		}

		public String getCategory(int type) {
			if (earningEstimateCategoryList == null)
				return null;

			return earningEstimateCategoryList.getCategory(type);
		}

		public String getDescription(int type) {
			if (earningEstimateCategoryList == null)
				return null;

			return earningEstimateCategoryList.getDescription(type);
		}

		private String getAllDataString() {
			StringBuilder sb = new StringBuilder();
			for (EarningEstimateDataList it : this.values()) {
				if (it == null)
					continue;
				else
					sb.append(it).append("\n");
			}
			return sb.toString();
		}

		@Override
		public String toString() {
			return "EarningEstimateMap [earningEstimateCategoryList=" + earningEstimateCategoryList + "]"
					+ "\ncategoryList=" + getAllDataString();
		}
	}

	/**
	 * One dated row; values reach the category list through this row's map, so lookups reflect
	 * whatever list the map holds at call time.
	 */
	public static class EarningEstimateDataList extends ArrayList<EarningEstimateData> {
		private String dateStr;	// such as "2016-10-31"

		private EarningEstimateMap map;

		public EarningEstimateDataList(EarningEstimateMap map) {
			this.map = map;
		}

		public String getCategory(int type) {
			return map.getCategory(type);
		}

		public String getDescription(int type) {
			if (map == null)
				return null;

			return map.getDescription(type);
		}

		public String getDateStr() {
			return dateStr;
		}

		public void setDateStr(String dateStr) {
			this.dateStr = dateStr;
		}

		public Date getDateObj() {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date parsedDate = null;
			try {
				// A null dateStr throws inside parse and, like an unparsable string, is caught
				// with a printed stack trace and yields null.
				parsedDate = format.parse(dateStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parsedDate;
		}

		private String getAllDataString() {
			StringBuilder sb = new StringBuilder();
			for (EarningEstimateData it : this) {
				if (it == null)
					continue;
				else
					sb.append(it).append("\n");
			}
			return sb.toString();
		}

		@Override
		public String toString() {
			return "EarningEstimateDataList [dateStr=" + dateStr + "]\n" + getAllDataString();
		}

		/**
		 * Linear scan by column position; returns null when that column was null or not numeric in
		 * this row.
		 */
		public EarningEstimateData getEarningEstimateData(int type) {
			EarningEstimateData de;
			for (int i = 0; i < this.size(); i++) {
				de = this.get(i);
				if (de != null && de.getType() == type)
					return de;
			}

			return null;
		}
	}

	public static class EarningEstimateCategoryList extends ArrayList<EarningEstimateCategory> {

		public EarningEstimateCategoryList() {
		}

		public EarningEstimateCategory getEarningEstimateCategoryByType(int type) {
			for (EarningEstimateCategory it : this) {
				if (it.getType() == type)
					return it;
			}

			return null;
		}

		public String getCategory(int type) {
			EarningEstimateCategory it = getEarningEstimateCategoryByType(type);
			if (it == null)
				return null;

			return it.getCategory();
		}

		public String getDescription(int type) {
			EarningEstimateCategory it = getEarningEstimateCategoryByType(type);
			if (it == null)
				return null;

			return it.getDescription();
		}

		private String getAllDataString() {
			StringBuilder sb = new StringBuilder();
			for (EarningEstimateCategory it : this) {
				if (it == null)
					continue;
				else
					sb.append(it).append("\n");
			}
			return sb.toString();
		}

		@Override
		public String toString() {
			return "EarningEstimateCategoryList []\n" + getAllDataString();
		}
	}

	public static class EarningEstimateCategory {
		private int type;
		private String category;
		private String description;

		public EarningEstimateCategory(int type, String category) {
			this.type = type;
			this.category = category;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void parseDescription(String description) {
			if (StringUtil.isEmpty(description))
				return;

			String[] strings = description.split("\\r?\\n");
			parseDescription(strings);
		}

		public void parseDescription(String[] strings) {
			if (strings == null || strings.length == 0)
				return;

			String it;
			for (int i = 0; i < strings.length; i++) {
				if (StringUtil.isEmpty(strings[i]))
					continue;
				else
					it = strings[i];

				// The first non-empty line containing the category name wins; text after the first
				// ">:" becomes the description without </p>, <b> and </b>. For "<p><b>Mean</b>:
				// average of all estimates</p>" the split leaves " average of all estimates</p>",
				// which ends as "average of all estimates".
				if (it.contains(category)) {
					try {
						description = it.split(">:")[1].trim();
						description = description.replace("</p>", "");
						description = description.replace("<b>", "");
						description = description.replace("</b>", "");

						break;
					} catch (Exception e) {
						break;
					}
				}
			}

		}

		@Override
		public String toString() {
			return "EarningEstimateCategory [type=" + type + ", category=" + category + ", description=" + description
					+ "]";
		}
	}

	/**
	 * Type is the value's 1-based column; category and description are not stored but resolved
	 * through the row each time, so they read null until the map has a category list.
	 */
	public static class EarningEstimateData {
		private int type;
		private double estimate;

		private EarningEstimateDataList eList;

		public EarningEstimateData(int type, double estimate, EarningEstimateDataList eList) {
			this.type = type;
			this.estimate = estimate;
			this.eList = eList;
		}

		public int getType() {
			return type;
		}

		public double getEstimate() {
			return estimate;
		}

		public String getCategory() {
			if (eList == null)
				return null;

			return eList.getCategory(type);
		}

		public String getDescription() {
			if (eList == null)
				return null;

			return eList.getDescription(type);
		}

		@Override
		public String toString() {
			return "EarningEstimateData [estimate=" + estimate + ", type=" + type + ", getCategory()=" + getCategory()
					+ ", getDescription()=" + getDescription() + "]";
		}
	}
}
