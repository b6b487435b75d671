/*
 * Fetches corporate action events over HTTP as JSON and turns them into CorpEvent objects for text
 * and HTML display. A caller sets the request filters through the setters and then calls
 * requestData. requestData builds the query with formFullURL and parses the response. Depending on
 * onSearch, it either groups events by type into dataMap or collects them in searchDataList, then
 * sorts them newest first. The inner classes read the outer instance's scheme colors,
 * mixedTypeMode and includeSymbol at render time, so changing those flags after a request changes
 * how the same data is drawn. Each requestData call clears both result containers first, so
 * earlier results are gone even when the request then fails.
 */
package com.evveren.module.corpAction;

import com.evveren.connection.Properties;
import com.evveren.connection.cqg.StringUtil;
import com.evveren.utils.Helper;
import com.fendafen.object.XString;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Requests corporate action events from getEvents.php.
 * XML response is supported but we use default json for speed
 */
public class CorpActionDataProcessor {

	/**
	 * Passed with the key CORP_ACTION_API_URL to Properties.get in formFullURL to obtain the start
	 * of the request address.
	 */
	private static final String baseURL = "https://api.events-api.example/events/getEvents.php";
	/**
	 * Sent as the v query parameter on every request.
	 */
	private static final int mnetVersion = 1;
	private String			   username, password;
	private String			   ticker, type;
	private String			   startDate, endDate;
	/**
	 * Split on commas and trimmed by the static block into typeList, so " Asset Purchase" becomes
	 * "Asset Purchase".
	 */
	private static final String typeStr = "Alliance, Asset Purchase, Asset Sale, BU Close, BU Purchase, BU Sale, Business Expansion, " +
										  "Business Update, Buyback, Buyback Update, CEO Change, Contract Win, Credit Facility, " +
										  "Credit Rating, Divestment, Dividend, Downsizing, Earnings Calendar, Earnings Preview, " +
										  "Earnings Release, Earnings Restatement, Guidance, Impairments/Charges, Investment, " +
										  "Issue Debt, Issue Equity, Joint Venture, Layoff, License Agreement, M&A Announcement, " +
										  "Patents & Copyrights, Poison Pill, Product Recall, Product/Service, Redemption, Reorg, " +
										  "Sales, Spin-off, Stock Split, Strategy, Tender Offer";
	/**
	 * Shared by all instances and filled once when the class loads; getTypelist hands out this
	 * same list object, not a copy.
	 */
	private static final List<String>							typeList	  = new ArrayList<String>();
	//key = event Type, value sorted by descending date
	private        CorpEventMap dataMap		  = new CorpEventMap();
	/**
	 * When true, lists render without a type header and each event renders its own type line
	 * instead, through toStr and toHTMLStr.
	 */
	private         boolean      mixedTypeMode			   = false;
	/**
	 * Read only by the with-type renderers, which then put the symbol in parentheses after the
	 * type.
	 */
	private        boolean      includeSymbol			   = true;
	
	/**
	 * Must be chosen before requestData: when true, events go to searchDataList and dataMap stays
	 * empty; when false, they are grouped by type in dataMap.
	 */
	private         boolean      onSearch		   = false;
	/**
	 * CorpEventList only when onsearch == true
	 */
	private         CorpEventList      searchDataList		   = new CorpEventList();

	static {
		//populate type
		try {
			// The pieces after the first keep a leading space from the ", " separators, which trim
			// removes.
			String[] types = typeStr.split(",");
			for (int i = 0; i < types.length; i++) {
				String str = types[i];
				if (str != null) {
					typeList.add(str.trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When true, requestData prints the URL, the raw response, each field and the final merged
	 * list.
	 */
	private boolean		  DEBUG			  = false;
	/**
	 * Supplies the colors for every HTML renderer of the inner classes; a null scheme makes those
	 * renderers throw NullPointerException.
	 */
	private CorpActionScheme scheme		  = null;

	public CorpActionDataProcessor(CorpActionScheme scheme) {
		this.scheme = scheme;
		// Credentials are read only here, so later changes to the connection properties do not
		// reach this instance.
		setAuthorization();
	}

	/**
	 * True if in search mode
	 */
	public boolean isSearch() {
		return onSearch;
	}

	/**
	 * Changing this after requestData does not move existing results; it only affects the next
	 * request and the next sort.
	 */
	public void setSearch(boolean onSearch) {
		this.onSearch = onSearch;
	}

	public CorpEventList getSearchDataList() {
		return searchDataList;
	}

	/**
	 * Alliance, Asset Purchase, Asset Sale, BU Close, BU Purchase, BU Sale, Business Expansion, Business Update, Buyback, Buyback Update, CEO Change, Contract Win, Credit Facility, Credit Rating, Divestment, Dividend, Downsizing, Earnings Calendar, Earnings Preview, Earnings Release, Earnings Restatement, Guidance, Impairments/Charges, Investment, Issue Debt, Issue Equity, Joint Venture, Layoff, License Agreement, M&A Announcement, Patents & Copyrights, Poison Pill, Product Recall, Product/Service, Redemption, Reorg, Sales, Spin-off, Stock Split, Strategy, Tender Offer
	 */
	public static List<String> getTypelist() {
		return typeList;
	}

	public boolean isIncludeSymbol() {
		return includeSymbol;
	}

	public void setIncludeSymbol(boolean includeSymbol) {
		this.includeSymbol = includeSymbol;
	}

	/**
	 * Clears only the query filters; credentials, mode flags and the previous results are kept.
	 */
	public void resetRequestParameters() {
		ticker		  = null;
		startDate = null;
		endDate	  = null;
		type= null;
	}

	/**
	 * Read the credentials from the connection properties
	 */
	private void setAuthorization() {
		XString usernameXS = Properties.getUsername();
		XString passwordXS = Properties.getPassword();
		String  username   = null;
		String  password   = null;

		if (usernameXS != null) {
			username = usernameXS.getNative();
		}
		if (passwordXS != null) {
			password = passwordXS.getNative();
		}

		// Empty or missing values leave the fields unchanged, which at construction means they
		// stay null.
		if (!(StringUtil.isEmpty(username))) {
			this.username = username;
		}

		if (!(StringUtil.isEmpty(password))) {
			this.password = password;
		}
	}

	/**
	 * form the URL.
	 */
	private String formFullURL() {
		try {
			// Ticker, credentials, type and dates are URL-encoded.
			// Returns null if building fails, which makes the URL constructor in requestData throw
			// and the request end in its catch.
			StringBuilder sb = new StringBuilder(Properties.get("CORP_ACTION_API_URL", baseURL).toString()).append("?");
			sb.append("v=").append(mnetVersion);
			// When a credential is null, String.valueOf sends the four-letter text null as its
			// value.
			sb.append("&user=").append(URLEncoder.encode(String.valueOf(username), "UTF-8"));
			String password2 = "&auth=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
			sb.append(password2);
			//optional parameters
			if (!StringUtil.isEmpty(ticker)) {
				sb.append("&tickers=").append(URLEncoder.encode(ticker, "UTF-8"));
			}
			if (!StringUtil.isEmpty(type)) {
				sb.append("&types=").append(URLEncoder.encode(type, "UTF-8"));
			}
			if (!StringUtil.isEmpty(startDate)) {
				sb.append("&startDate=").append(URLEncoder.encode(startDate, "UTF-8"));
			}
			if (!StringUtil.isEmpty(endDate)) {
				sb.append("&endDate=").append(URLEncoder.encode(endDate, "UTF-8"));
			}

			String urlString = sb.toString();
			if (DEBUG) {
				System.err.println(urlString);
			}

			return urlString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Flatten a JSONObject into the given map
	 * @param jsonObj
	 * @param properties
	 * @throws Exception
	 */
	public static Map<String,String> parse(JSONObject jsonObj, Map<String,String> properties) throws Exception {
		// Flattens recursively: a nested object's entries go into the same map under their own
		// keys and the nested key itself is not stored. {a:1,b:{c:2}} yields a=1 and c=2, and a
		// repeated key keeps whichever value is visited last.
		for (Object key : jsonObj.keySet()) {
			String value = null;
			try {
				Object o2 = jsonObj.get(key);
				if (o2 instanceof JSONObject) {
					parse((JSONObject) o2, properties);
				} else {
					// A null value throws NullPointerException here; it is printed and that key is
					// skipped.
					value = jsonObj.get(key).toString();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}

			if (value != null) {
				properties.put((String) key, value);
			}
		}
		return properties;
	}
	/**
	 * Request the events and group them by event type, or collect them into the search list
	 *
	 */
	public void requestData() {
		try {
			// Clearing comes first, so a failure anywhere below leaves both containers empty
			// rather than holding the previous results.
			dataMap.clear();
			searchDataList.clear();
			
			String				  urlStr= formFullURL();
			URLConnection		  conn   = new URL(urlStr).openConnection();
			BufferedReader		  in	   = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			JSONParser			  parser = new JSONParser();
			JSONObject			  root;
			try {
				// The cast requires the top-level JSON to be an object; any other shape throws and
				// ends in the outer catch.
				root	   = (JSONObject) parser.parse(in);
			} finally {
				in.close();
			}
			if (DEBUG) {
				System.out.println(root);
			}
			// Only the events key is used; every other top-level key is ignored.
			for (Object key : root.keySet()) {
					Object valObj = root.get(key);
					if (valObj == null)continue;
					
					if (DEBUG) {
						System.out.println(key + "=" + valObj);
					}
					
					if ("events".equalsIgnoreCase(key.toString())) {
						JSONArray array = (JSONArray) valObj;
						Iterator i = array.iterator();
						// Declared outside the per-event loop, so it keeps the list picked by the
						// most recent eventType, and each event is added to whatever list it holds
						// once that event's fields are done.
						CorpEventList			  list = null;
						while (i.hasNext()) {
							JSONObject obj = (JSONObject) i.next();
							if (obj == null)continue;
							
							CorpEvent e		= new CorpEvent();
							for (Object key2 : obj.keySet()) {
								if (StringUtil.isEmpty((String) key2))continue;
								
								//get value now
								String val = null;
								Object o2 = obj.get(key2);
								// A string value is used as is; for an array, the first string
								// element is taken, so ["X","Y"] gives X; numbers, booleans and
								// nested objects leave val null.
								if (o2 instanceof String) {
									val = (String) obj.get(key2);
								} else if (o2 instanceof JSONArray) {
									JSONArray array2 = ((JSONArray) o2);
									for (int j = 0; j < array2.size(); j++) {
										Object o3 = array2.get(j);
										if (o3 != null){
											if (o3 instanceof String) {
												val= (String) o3;
												break;
											}
										}
									}
								}else{
									if (DEBUG) {
										System.out.println("o2="+o2);
									}
								}
								if (DEBUG) {
									System.out.println(" "+key2 + "==>" + val);
								}
								
								//do not remove the special processing for eventType, tickerSymbol and required date
								if (val != null) {
									// Line breaks are removed so each value stays on one line in
									// the text and HTML output.
									val = val.replaceAll("\\n", "").replaceAll("\\r", "");
								}
								if ("eventType".equalsIgnoreCase((String) key2)) {
									String t = val;
									e.setType(t);
									if (!onSearch) {
										// Each type gets its own list on first sight, keyed in the
										// TreeMap by the type text.
										list = dataMap.get(t);
										if (list == null) {
											list = new CorpEventList();
											list.setType(t);
											dataMap.put(t, list);
										}
									}
								}else if ("tradeDate".equalsIgnoreCase((String) key2)) {
									e.setTradeDateS(val);
								}else if ("eventDate".equalsIgnoreCase((String) key2)) {
									e.setEventDateS(val);
								}else if ("eventHeadline".equalsIgnoreCase((String) key2)) {
									e.setHeadline(val);
								}else if ("tickerSymbol".equalsIgnoreCase((String) key2)) {
									e.setSymbol(val);
								} else if (!ignoreField((String) key2)) {
									// Other fields become properties only when non-empty, not
									// eventId, and not a dealAmount of exactly "0.00" after
									// trimming; "12.50" or "0" is kept.
									if (!StringUtil.isEmpty(val)) {
										if (!("dealAmount".equalsIgnoreCase((String) key2) && "0.00".equals(val.trim()))){
											e.put(key2, val);
										}
									}
								}
							}
							// In search mode every event is collected; otherwise an event with no
							// list yet is dropped.
							if (onSearch) {
								searchDataList.add(e);
							}else if (list != null) {
								list.add(e);
							}
						}
					}
			}
			root.clear();
			root = null;

			// Sorting waits until all events are placed, since each list is sorted once as a
			// whole.
			sortResult();
			if (DEBUG) {
				System.err.println("Final data:");
				CorpEventList list2 = dataMap.getMixedList();
				System.err.println(list2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty keys and eventId, in any letter case, are kept out of the extra properties.
	 */
	private boolean ignoreField(String key) {
		if (StringUtil.isEmpty(key))return true;
		
		if("eventId".equalsIgnoreCase(key))return true;
		
		return false;
	}

	/**
	 * Sort by descending on event date
	 */
	private void sortResult() {
		//sort the list.
		if (onSearch) {
			System.err.println("CorpAction search result size = "+searchDataList.size()+" "+new Date());
			// A new CorpEvent serves only as the comparator, and its own fields are unused; in
			// search mode dataMap is empty, so the loop below does nothing.
			Collections.sort(searchDataList, new CorpEvent());
		}
		Set<String> keyList = dataMap.keySet();
		Iterator i = keyList.iterator();
		while (i.hasNext()) {
			String k = (String) i.next();
			if (k == null)continue;
			
			CorpEventList list = (CorpEventList) dataMap.get(k);
			if (list != null) {
				Collections.sort(list, new CorpEvent());
			}
		}
	}

	/**
	 * Replaces the five HTML-special characters, so Tom & "Jerry" becomes Tom &amp;
	 * &quot;Jerry&quot;; null input returns null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public CorpEventMap getDataMap() {
		return dataMap;
	}

	
	public void setTicker(String ticker) {

		this.ticker = ticker;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	private void setTestEnv() {
		//for test only
		username = "test.user@events-api.example";
		password = Helper.getHashedPassword("TEST_PASSWORD");
	}

	public boolean isMixedTypeMode() {
		return mixedTypeMode;
	}

	public void setMixedTypeMode(boolean mixedTypeMode) {
		this.mixedTypeMode = mixedTypeMode;
	}
	
	/**
	 * Events of one type, or of all types when merged, plus an optional date range; the text and
	 * HTML renderers consult the outer mixedTypeMode.
	 */
	public class CorpEventList extends ArrayList<CorpEvent> {
		private String			   type;
		private Date start;
		private Date end;
		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			String str="CorpEventList [type=" + type+ "]";
			str+=getListString();
			return str;
		}

		private String getListString() {
			// Writes a size line, then each non-null event indented by two spaces on its own line.
			StringBuilder sb = new StringBuilder("size=" + this.size()).append("\n");
			Iterator     i  = this.iterator();
			while (i.hasNext()) {
				CorpEvent e = (CorpEvent) i.next();
				if (e == null)continue;
				
				sb.append("  ");
				sb.append(e).append("\n");
			}
			return sb.toString();
		}

		public String toHTMLStr() {
			StringBuilder sb = new StringBuilder();
			// In mixed mode the header is left out because each event then prints its own type
			// line.
			if (!CorpActionDataProcessor.this.isMixedTypeMode()) {
				sb.append("<font color='#" + scheme.valueColor.build() + "'>");
				sb.append(escapeHtml(type));
				sb.append("</font><br>");
			}
			Iterator i = this.iterator();
			while (i.hasNext()) {
				CorpEvent e = (CorpEvent) i.next();
				if (e == null)continue;
				
				sb.append(e.toHTMLStr());
			}
			return sb.toString();
		}

		public String toStr() {
			StringBuilder sb = new StringBuilder();
			if ( !CorpActionDataProcessor.this.isMixedTypeMode()) {
				sb.append(type);
				sb.append("\r\n");
			}
			Iterator i = this.iterator();
			while (i.hasNext()) {
				CorpEvent e = (CorpEvent) i.next();
				if (e == null)continue;
				
				sb.append(e.toStr());
			}
			return sb.toString();
		}

		public Date getStart() {
			return start;
		}

		public void setStart(Date start) {
			this.start = start;
		}

		public Date getEnd() {
			return end;
		}

		public void setEnd(Date end) {
			this.end = end;
		}

		/**
		 * Each end uses the event date, falling back to the trade date; entries with neither are
		 * passed over. In a list sorted newest first by event date, start holds the newest dated
		 * entry and end the oldest.
		 */
		public void setDates() {
			//find first with data
			for (int i=0;i<this.size();i++) {
				CorpEvent ce=this.get(i);
				Date d = ce.getEventDateObj();
				if (d==null) d=ce.getTradeDateObj();
				if (d != null) {
					this.start=d;
					break;
				}
			}
			//find last with data
			for (int i=this.size()-1;i>=0;i--) {
				CorpEvent ce=this.get(i);
				Date d = ce.getEventDateObj();
				if (d==null) d=ce.getTradeDateObj();
				if (d != null) {
					this.end=d;
					break;
				}
			}
		}

		/**
		 * Split the events into lists of at most size events
		 * @param size
		 */
		public List<CorpEventList> toSmallList(int size) {
			// Five events with size 2 give sublists of 2, 2 and 1; an empty list gives one empty
			// sublist. Resetting count to 0 and then incrementing it counts the event just placed
			// in the new sublist.
			List<CorpEventList> list=new ArrayList<>();
			CorpEventList tmp=new CorpEventList();
			list.add(tmp);
			int count=0;
			for (int i=0;i<this.size();i++) {
				CorpEvent e = this.get(i);
				if (count<size) {
					tmp.add(e);
				}else {
					tmp=new CorpEventList();
					list.add(tmp);
					tmp.add(e);
					count=0;
				}
				count++;
			}
			return list;
		}

	}
	/**
	 * Keeps the five known fields in its own members and all other fields as Properties entries,
	 * and also serves as the newest-first comparator. Properties is a Hashtable, so the extra
	 * fields enumerate in hash order, not response order.
	 */
	public class CorpEvent extends java.util.Properties implements Comparator<CorpEvent>{
		private String			   type;
		private String			   headline;
		private String			   tradeDateS;
		private String			   eventDateS;
		private String			   symbol;
		/**
		 * Each event has its own formatter because SimpleDateFormat keeps state while parsing.
		 */
		private final DateFormat	dateFormatter	= new SimpleDateFormat("yyyy-MM-dd");
		
		public CorpEvent() {}

		/**
		 * Opens a font tag in the scheme's field-label color; the value and type variants below
		 * use the value and title colors.
		 */
		private String getFontSizeKey() {
			return "<font color='#" + scheme.fieldColor.build() + "' face='Arial'>";
		}
		private String getFontSizeVal() {
			return "<font color='#" + scheme.valueColor.build() + "' face='Arial'>";
		}
		private String getFontSizeType() {
			return "<font color='#" + scheme.titleColor.build() + "' face='Arial'>";
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getHeadline() {
			return headline;
		}

		public void setHeadline(String headline) {
			this.headline = headline;
		}

		public String getSymbol() {
			return symbol;
		}

		public void setSymbol(String symbol) {
			this.symbol = symbol;
		}

		public String getTradeDateS() {
			return tradeDateS;
		}

		public void setTradeDateS(String tradeDateS) {
			this.tradeDateS = tradeDateS;
		}

		public String getEventDateS() {
			return eventDateS;
		}

		public void setEventDateS(String eventDateS) {
			this.eventDateS = eventDateS;
		}

		public Date getEventDateObj() {
			if(StringUtil. isEmpty(this.eventDateS))return null;
			
				return getDateObj(eventDateS);
			
		}
		public Date getTradeDateObj() {
			if(StringUtil. isEmpty(this.tradeDateS))return null;
			
				return getDateObj(tradeDateS);
			
		}

		/**
		 * Text that does not parse as year-month-day yields null after the exception is printed,
		 * so such an event sorts as undated.
		 */
		private Date getDateObj(String dateString) {
			try {
				return (Date) dateFormatter.parse(dateString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		//sort this corpObj by descending order on date
		@Override
		public int compare(CorpEvent o1, CorpEvent o2) {
			// Newest first, with undated events last: a later event date returns -1 and moves
			// ahead. An event with only a trade date has no event date here and goes after every
			// dated event.
			Date d1 = o1.getEventDateObj();
			Date d2 = o2.getEventDateObj();
			if(d1==null && d2==null)return 0;
			else if(d1==null)return 1;
			else if(d2==null)return -1;
			
			if (d1.before(d2))return 1;
			else if (d1.after(d2))return -1;
			return 0;
		}
		
		/**
		 * Covert to format "This Is A Sentence".
		 * thisIsASentence->This Is A Sentence
		 * @param text
		 */
		private String toSentence(String text) {
			// "dealAmount" becomes "DealAmount", then splits before each capital into "Deal
			// Amount"; consecutive capitals split separately, so "dealID" gives "Deal I D".
			if (text==null)return "";
			
			//handle unique case
			if("isCrossboarder".equalsIgnoreCase(text)) return "Is Cross Boarder?";
			String str="";
			String initCap = Character.toUpperCase(text.charAt(0)) + text.substring(1);
			String[] str2  = initCap.split("(?=\\p{Upper})");
			StringBuilder sb = new StringBuilder();
			for (int i=0;i<str2.length;i++) {
				final String key=str2[i];
			
				sb.append(key);
				if(i<str2.length-1) {
					sb.append(" ");
				}
			}
			str=sb.toString();
			return str;
		}
		
		@Override
		public String toString() {
			return "CorpEvent [eventDateS=" + eventDateS + ", headline=" + headline + ", symbol=" + symbol + ", tradeDateS="+ tradeDateS  + ", type=" + type + "] "
					+ toPropString();
		}

		public String toPropString() {
			StringBuilder sb = new StringBuilder();
			for (Enumeration<?> e = this.keys(); e.hasMoreElements();) {
				Object  key	 = e.nextElement();
				Object  val	 = this.getProperty((String) key);
				final String  key2=toSentence((String) key);
				sb.append(key2).append("=").append(val).append("\n");
			}
			return sb.toString();
		}

		/**
		 * Type header line followed by the one-line details
		 */
		public String toHTMLStr1LineWithType() {
			// The type goes in the title color, followed by the symbol in the scheme's symbol
			// color when includeSymbol is set, and then the detail line.
			StringBuilder sb = new StringBuilder(getFontSizeType());
			sb.append(escapeHtml(type));
			if (includeSymbol) {
				sb.append(" <font color='#"+scheme.symbolColor.build()+"'>("). append(escapeHtml(symbol));
				sb.append(")</font>");
			}
			sb.append("</font><br>");
			sb.append(toHTMLStr1LineWithoutType());
			return sb.toString();
		}

		public String toHTMLStr1LineWithoutType() {
			StringBuilder sb = new StringBuilder();
			// Output order is event date, trade date, headline, then the extra properties; empty
			// fixed fields are left out.
			if (!StringUtil.isEmpty(eventDateS)) {
				sb.append(getFontSizeKey());
				sb.append("&nbsp; Event Date: &nbsp; </font>");				
				sb.append(getFontSizeVal());
				sb.append(escapeHtml(eventDateS));
				sb.append("</font>");
			}

			if (!StringUtil.isEmpty(tradeDateS)) {
				sb.append(getFontSizeKey());
				sb.append("&nbsp; Trade Date: &nbsp; </font>");				
				sb.append(getFontSizeVal());
				sb.append(escapeHtml(tradeDateS));
				sb.append("</font>");
			}

			if (!StringUtil.isEmpty(headline)) {
				sb.append(getFontSizeKey());
				sb.append("&nbsp; Headline: &nbsp; </font>");				
				sb.append(getFontSizeVal());
				sb.append(escapeHtml(headline));
				sb.append("</font>");
			}
			Enumeration<?> en = this.keys();
			while (en.hasMoreElements()) {
				String	  key2	 = (String) en.nextElement();
				final String  val	 = this.getProperty(key2);
				final String  key3=toSentence(key2);

				sb.append("&nbsp; ");
				sb.append(getFontSizeKey());
				sb.append(escapeHtml(key3));
				// Labels ending in "?" come only from the toSentence special case and get no
				// colon.
				if (!key3.endsWith("?")) {
				sb.append(":");
				}
				sb.append(" &nbsp;</font> ");
				sb.append(getFontSizeVal());
				sb.append(escapeHtml(val));
				sb.append("</font>");
			}
			sb.append("<br>");
			return sb.toString();
		}
		public String toStr1LineWithType() {
			StringBuilder sb = new StringBuilder();
			// Plain-text counterpart of toHTMLStr1LineWithType, with no escaping and no colors.
			sb.append(type);
			if (includeSymbol) {
				sb.append(" (").append(symbol);
				sb.append(")");
			}
			sb.append("\r\n");
			sb.append(toStr1LineWithoutType());
			return sb.toString();
		}

		public String toStr1LineWithoutType() {
			StringBuilder sb = new StringBuilder();
			if (!StringUtil.isEmpty(eventDateS)) {
				sb.append("    Event Date:  ");
				sb.append(eventDateS);
			}

			if (!StringUtil.isEmpty(tradeDateS)) {
				sb.append("    Trade Date:  ");
				sb.append(tradeDateS);
			}

			if (!StringUtil.isEmpty(headline)) {
				sb.append("    Headline:  ");
				sb.append(headline);
				// The headline is closed with ". " before any extra properties follow.
				sb.append(". ");
			}
			Enumeration<?> en = this.keys();
			while (en.hasMoreElements()) {
				String	  key2	 = (String) en.nextElement();
				final String  val	 = this.getProperty(key2);
				final String  key3=toSentence(key2);

				sb.append("   ");
				sb.append(key3);
				if (!key3.endsWith("?")) {
				sb.append(":");
				}
				sb.append("   ");
				sb.append(val);
			}

			sb.append("\r\n");
			return sb.toString();
		}

		public String toStr() {
			// In mixed mode each event carries its own type line, since the list header is then
			// omitted.
			if (CorpActionDataProcessor.this.isMixedTypeMode()) {
				return toStr1LineWithType();
			} else {
				return toStr1LineWithoutType();
			}
		}

		public String toHTMLStr() {
			if (CorpActionDataProcessor.this.isMixedTypeMode()) {
				return toHTMLStr1LineWithType();
			} else {
				return toHTMLStr1LineWithoutType();
			}
		}
		public String toHTMLStrTable() {
			// Unlike the one-line renderers, this puts the headline first and ignores
			// mixedTypeMode and includeSymbol.
			StringBuilder sb = new StringBuilder("<table border=0>");
			if (!StringUtil.isEmpty(headline)) {
				sb.append("<tr>");
				sb.append("<td>"). append(getFontSizeKey());
				sb.append("&nbsp; Headline ").append("</font></td><td>");
				sb.append(getFontSizeVal());	
				sb.append(escapeHtml(headline));
				sb.append("</font>");
				sb.append("</td></tr>");
			}
			if (!StringUtil.isEmpty(eventDateS)) {
				sb.append("<tr>");
				sb.append("<td>"). append(getFontSizeKey());
				sb.append("&nbsp; Event Date ").append("</font></td><td>");
				sb.append(getFontSizeVal());	
				sb.append(escapeHtml(eventDateS));
				sb.append("</font>");
				sb.append("</td></tr>");
			}
			if (!StringUtil.isEmpty(tradeDateS)) {
				sb.append("<tr>");
				sb.append("<td>"). append(getFontSizeKey());
				sb.append("&nbsp; Trade Date ").append("</font></td><td>");
				sb.append(getFontSizeVal());	
				sb.append(escapeHtml(tradeDateS));
				sb.append("</font>");
				sb.append("</td></tr>");
			}
			Enumeration<?> en = this.keys();
			while (en.hasMoreElements()) {
				String	  key2	 = (String) en.nextElement();
				final String  val	 = this.getProperty(key2);
				final String  key3=toSentence(key2);

				sb.append("<tr><td>&nbsp; ");
				sb.append(getFontSizeKey());
				sb.append(escapeHtml(key3)).append("</font></td><td>");
				sb.append(getFontSizeVal());	
				sb.append(escapeHtml(val));
				sb.append("</font>");
				sb.append( "</td></tr>");
			}
			sb.append("</table><br>");
			return sb.toString();
		}
	}
	/**
	 * Use corporateActionType as key, returns a CorpEventList obj.
	 */
	public class CorpEventMap extends TreeMap<String,CorpEventList>{
		/**
		 * In mixedType, get the data from every eventType into a big EventList
		 */
		public CorpEventList getMixedList() {
			// Merges every type's list in type-name order and then sorts the whole by descending
			// event date; the sort is stable, so events with equal dates keep type-name order.
			CorpEventList list = new CorpEventList();
			Iterator i = this.keySet().iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				if (key == null)continue;
				
				CorpEventList smallList=this.get(key);
				if (smallList != null) {
					list.addAll(smallList);
				}
			}
			//sort again
			Collections.sort(list, new CorpEvent());
			return list;
		}
	}
}
