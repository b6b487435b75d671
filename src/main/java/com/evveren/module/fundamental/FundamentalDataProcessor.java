/*
 * Fetches one time series of fundamental company data over HTTP and turns its JSON reply into
 * dated values, and keeps static lookup tables of categories, indicator codes, display names,
 * event codes and dimension names. A caller sets the ticker and indicator and then calls getData.
 * getData walks the Dimension array in order and returns the first list that loads; requestData
 * writes each tried dimension into the instance field, which formURL reads. The nested types form
 * a small model: a list carrying a category, a subclass that also carries ticker, indicator and
 * dimension, and two kinds of entry, metadata and real data, told apart by DataType.
 */
package com.evveren.module.fundamental;

import com.evveren.connection.Properties;
import com.evveren.connection.cqg.MNUtil;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class FundamentalDataProcessor {
	private String indicator;
	private String dimension = "MRQ";
	private static final String lineSep = System.getProperty("line.separator");
	private boolean DEBUG = false;

	// Category -> list of indicator meta data
	private static Map<String, FundamentalDataList> metaDataMap = new HashMap<String, FundamentalDataProcessor.FundamentalDataList>();
	/**
	 * Category[i] labels row i of Indicator and Name, and formMetaData pairs them by index. Each
	 * Name row must be at least as long as its Indicator row, or the static initializer throws
	 * ArrayIndexOutOfBoundsException when the class loads.
	 */
	public static final String[] Category = { "Income Statement", "Cash Flow Statement", "Balance Sheet", "Metrics & Ratios", "Other" };
	public static final String[][] Indicator = { { "REVENUE", "COR", "GP", "RND", "SGNA", "EBIT", "INTEXP", "EBT", "TAXEXP", "NETINC", "PREFDIVIS", "NETINCCMN", "NETINCDIS", "EPS", "EPSDIL", "SHARESWA", "SHARESWADIL", "DPS" },
			{ "NCFO", "DEPAMOR", "NCFI", "CAPEX", "NCFF", "NCFX", "NCF" },
			{ "ASSETS", "ASSETSC", "ASSETSNC", "CASHNEQ", "RECEIVABLES", "INTANGIBLES", "LIABILITIES", "LIABILITIESC", "LIABILITIESNC", "DEBT", "PAYABLES", "EQUITY", "ACCOCI" },
			{ "ASSETTURNOVER", "ASSETSAVG", "BVPS", "CURRENTRATIO", "DE", "DILUTIONRATIO", "DIVYIELD", "EBITDA", "EBITDAMARGIN", "EPSDILGROWTH1YR", "EPSGROWTH1YR", "EQUITYAVG", "EV", "EVEBIT", "EVEBITDA", "FCF", "FCFPS",
					"GROSSMARGIN", "INTERESTBURDEN", "LEVERAGERATIO", "MARKETCAP", "NCFOGROWTH1YR", "NETINCGROWTH1YR", "NETMARGIN", "PE", "PE1", "PS1", "PS", "PB", "REVENUEGROWTH1YR", "SHARESWAGROWTH1YR", "SPS", "PAYOUTRATIO", "ROA", "ROE", "ROS", "TANGIBLES", "TAXEFFICIENCY", "TBVPS", "WORKINGCAPITAL" },
			{ "EVENT", "PRICE", "SHAREFACTOR", "SHARESBAS" } };

	public static final String[][] Name = {
			{ "Revenues", "Cost of Revenue", "Gross Profit", "Research and Development Expense", "Selling, General and Administrative Expense", "Earning Before Interest & Taxes (EBIT)", "Interest Expense", "Earnings before Tax", "Income Tax Expense", "Net Income",
					"Preferred Dividends Income Statement Impact", "Net Income Common Stock", "Net Income from Discontinued Operations", "Earnings per Basic Share", "Earnings per Diluted Share", "Weighted Average Shares", "Weighted Average Shares Diluted", "Dividends per Basic Common Share" },

			{ "Net Cash Flow from Operations", "Depreciation, Amortization & Accretion", "Net Cash Flow from Investing", "Capital Expenditure", "Net Cash Flow from Financing", "Effect of Exchange Rate Changes on Cash", "Net Cash Flow / Change in Cash & Cash Equivalents" },

			{ "Total Assets", "Current Assets", "Assets Non-Current", "Cash and Equivalents", "Trade and Non-Trade Receivables", "Goodwill and Intangible Assets", "Total Liabilities", "Current Liabilities", "Liabilities Non-Current", "Total Debt", "Trade and Non-Trade Payables", "Shareholders Equity",
					"Accumulated Other Comprehensive Income" },

			{ "Asset Turnover", "Average Assets", "Book Value per Share", "Current Ratio", "Debt to Equity Ratio", "Share Dilution Ratio", "Dividend Yield", "Earnings Before Interest, Taxes & Depreciation Amortization", "EBITDA Margin", "EPS Diluted Growth", "EPS Growth", "Average Equity",
					"Enterprise Value", "Enterprise Value over EBIT", "Enterprise Value over EBITDA", "Free Cash Flow", "Free Cash Flow per Share", "Gross Margin", "Financial Leverage", "Leverage Ratio", "Market Capitalization", "NCFO Growth", "Net Income Growth", "Profit Margin",
					"Price Earnings Damodaran Method", "Price to Earnings Ratio", "Price to Sales Ratio", "Price Sales Damodaran Method", "Price to Book Value", "Revenue Growth", "Weighted Average Share Growth", "Sales per Share", "Payout Ratio", "Return on Average Assets",
					"Return on Average Equity", "Return on Sales", "Tangible Asset Value", "Tax Efficiency", "Tangible Asset Book Value per Share", "Working Capital" },
			{ "Material Corporate Events", "Share Price (Adjusted Close)", "Share Factor", "Shares (Basic)" } };

	private String ticker = "AAPL";

	/**
	 * The order in which getData tries dimensions; the first one that yields a list wins. The
	 * final empty entry makes formURL leave off the dimension suffix.
	 */
	public static final String[] Dimension = { "MRQ", "ARQ", "MRT", "ART", "MRY", "ARY", "" };
	/**
	 * Public and mutable; formMetaData clears it and fills it again whenever it runs.
	 */
	public static Map<Integer, String> Events = new HashMap<Integer, String>();
	public static Map<String, String> DemensionName = new HashMap<String, String>();

	static {
		// Runs once when the class loads, so the static maps are filled before any instance
		// exists.
		formMetaData();
	}

	public FundamentalDataProcessor() {
		init();
	}

	private void init() {

	}

	/**
	 * Each map is cleared before it is filled, so calling this again rebuilds the maps instead of
	 * adding to them.
	 */
	private static void formMetaData() {
		metaDataMap.clear();

		for (int i = 0; i < Category.length; i++) {
			FundamentalDataList lst = new FundamentalDataList();
			lst.setCategory(Category[i]);
			for (int k = 0; k < Indicator[i].length; k++) {
				FundamentalMetaData meta = new FundamentalMetaData();
				meta.setIndicator(Indicator[i][k]);
				meta.setName(Name[i][k]);
				lst.add(meta);
			}
			metaDataMap.put(Category[i], lst);
		}

		// make event map
		Events.clear();
		Events.put(11, "Entry into a Material Definitive Agreement");
		Events.put(12, "Termination of a Material Definitive Agreement");
		Events.put(13, "Bankruptcy or Receivership");
		Events.put(14, "Mine Safety - Reporting of Shutdowns and Patterns of Violations");
		Events.put(15, "Receipt of an Attorney's Written Notice Pursuant to 17 CFR 205.3(d)");
		Events.put(21, "Completion of Acquisition or Disposition of Assets");
		Events.put(22, "Results of Operations and Financial Condition");
		Events.put(23, "Creation of a Direct Financial Obligation or an Obligation under an Off-Balance Sheet Arrangement of a Registrant");
		Events.put(24, "Triggering Events That Accelerate or Increase a Direct Financial Obligation or an Obligation under an Off-Balance Sheet Arrangement");
		Events.put(25, "Cost Associated with Exit or Disposal Activities");
		Events.put(26, "Material Impairments");

		Events.put(31, "Notice of Delisting or Failure to Satisfy a Continued Listing Rule or Standard; Transfer of Listing");
		Events.put(32, "Unregistered Sales of Equity Securities");
		Events.put(33, "Material Modifications to Rights of Security Holders");

		Events.put(40, "Changes in Registrant's Certifying Accountant");
		Events.put(41, "Changes in Registrant's Certifying Accountant");
		Events.put(42, "Non-Reliance on Previously Issued Financial Statements or a Related Audit Report or Completed Interim Review");

		Events.put(51, "Changes in Control of Registrant");
		Events.put(52, "Departure of Directors or Certain Officers; Election of Directors; Appointment of Certain Officers: Compensatory Arrangements of Certain Officers");
		Events.put(53, "Amendments to Articles of Incorporation or Bylaws; and/or Change in Fiscal Year");
		Events.put(54, "Temporary Suspension of Trading Under Registrant's Employee Benefit Plans");
		Events.put(55, "Amendments to the Registrant's Code of Ethics, or Waiver of a Provision of the Code of Ethics");
		Events.put(56, "Change in Shell Company Status");
		Events.put(57, "Submission of Matters to a Vote of Security Holders");
		Events.put(58, "Shareholder Nominations Pursuant to Exchange Act Rule 14a-11");

		Events.put(62, "Change of Servicer or Trustee");
		Events.put(63, "Change in Credit Enhancement or Other External Support");
		Events.put(64, "Failure to Make a Required Distribution");
		Events.put(65, "Securities Act Updating Disclosure");

		Events.put(71, "Regulation FD Disclosure");

		Events.put(81, "Other Events");

		Events.put(91, "Financial Statements and Exhibits");

		DemensionName.clear();
		DemensionName.put("MRQ", "Most-Recent Quarterly");
		DemensionName.put("MRT", "Most-Recent Trailing 12 Months");
		DemensionName.put("MRY", "Most-Recent Annual");

		DemensionName.put("ARY", "As Reported Annual");
		DemensionName.put("ARQ", "As Reported Quarterly");
		DemensionName.put("ART", "As Reported Trailing 12 Months");
	}

	/**
	 * The configured base URL, or the built-in default, gets the dataset path
	 * TICKER_INDICATOR[_DIMENSION] appended. Ticker AAPL, indicator REVENUE and dimension MRQ end
	 * the URL with call=SF1/AAPL_REVENUE_MRQ.
	 */
	private String formURL() {
		StringBuilder url = new StringBuilder(Properties.get("FUNDAMENTAL_DATA_API_URL", "https://api.fundamentals.example/quandl/getQuandl.php?user=##USER##&auth=##AUTH##").toString());
		url.append("&format=json&mny_type=datasets&call=SF1/");
		url.append(ticker).append("_");
		url.append(indicator);
		if (dimension != null && dimension.length() > 0) {
			url.append("_").append(dimension);
		}
		if (DEBUG) {
			System.err.println(url.toString());
		}
		return url.toString();
	}

	/**
	 * Used only in getData's give-up message. Unlike formURL it always appends the dimension, so
	 * after the last, empty dimension it reads, for example, AAPL-REVENUE-.
	 */
	private String getRequestParameter() {
		StringBuilder str = new StringBuilder(ticker).append("-");
		str.append(indicator).append("-");
		str.append(dimension);

		return str.toString();
	}

	/**
	 * A null from requestData means no data for that dimension, and the loop moves on. Exceptions
	 * are swallowed, and a message is printed only if the last dimension throws. When every
	 * attempt fails the result is null, and the instance dimension is left at the last value
	 * tried.
	 */
	public FundamentalDataList getData() {
		FundamentalDataList lst = null;
		for (int i = 0; i < Dimension.length; i++) {
			try {
				lst = requestData(Dimension[i]);
				if (lst == null) {
					continue;
				}
				return lst;
			} catch (Exception e) {
				if (i == Dimension.length - 1) {
					System.err.println("Fundamental gave up after trying " + (i + 1) + " times, no data available for the parameters: " + getRequestParameter());
				}
			}
		}
		return lst;
	}

	/**
	 * Returns null when the URL cannot be built, nothing loads, or the reply carries a
	 * quandl_error object. Other failures propagate, such as a parse error or a ClassCastException
	 * when the reply is not a JSON object.
	 */
	private FundamentalDataList requestData(String dimension) throws Exception {
		try {
			// Stored on the instance because formURL reads the field rather than a parameter.
			setDimension(dimension);

			XString url = Properties.getURL(formURL(), null, null, null);
			if (url == null) {
				System.err.println("request url is null.");
				return null;
			}

			XString result = XLoader.loadFromURL(url, null, false);
			if (result == null) {
				return null;
			}
			Object obj = new JSONParser().parse(result.getNative());
			if (obj == null) {
				return null;
			}
			JSONObject jsonObj0 = (JSONObject) obj;
			// The service reports failure inside a normal reply under this key. It is treated like
			// missing data, so getData goes on to the next dimension.
			JSONObject parseError = (JSONObject) jsonObj0.get("quandl_error");
			if (parseError != null) {
				Object code = parseError.get("code");
				Object msg = parseError.get("message");
				if (DEBUG) {
					System.out.println(" Quandl error code=" + code + ", error msg=" + msg);
				}
				return null;
			}

			JSONObject jsonObj = (JSONObject) jsonObj0.get("dataset");
			if (jsonObj == null) {
				return null;
			}
			// The list is tagged with the query that produced it. Its setTicker maps GOOGL back to
			// GOOG, which reverses the mapping in this class's setTicker.
			FundamentalRealDataList dataList = new FundamentalRealDataList();
			dataList.setIndicator(indicator);
			dataList.setTicker(ticker);
			dataList.setDimension(dimension);

			Set<String> key = jsonObj.keySet();
			Iterator<String> iter = key.iterator();
			while (iter.hasNext()) {
				String keyStr = iter.next();
				Object onj = jsonObj.get(keyStr);
				if (onj == null) {
					continue;
				}
				if (DEBUG) {
					System.out.println(keyStr + "=" + onj);
				}
				// Only the data key is parsed; the other dataset keys are just printed in debug
				// mode.
				if ("data".equalsIgnoreCase(keyStr.toString())) {// data, array json

					// Every element is cast to an array row, so a non-array element throws and
					// aborts the whole request.
					JSONArray arr = (JSONArray) onj;
					JSONArray subArray = null;
					Iterator<?> itr = arr.iterator();
					while (itr.hasNext()) {
						subArray = (JSONArray) itr.next();
						if (subArray == null) {
							continue;
						}
						FundamentalRealData data = new FundamentalRealData();

						// In each row a numeric cell becomes the value and any other non-null cell
						// becomes the date. If there are several, the last one
						// wins. A row with no numeric cell keeps the value 0.0.
						for (Object itm : subArray) {
							if (itm == null) {
								continue;
							}
							if (itm instanceof Number) {
								Double price = ((Number) itm).doubleValue();
								data.setData(price);
								String str = String.format("%.2f", price);
								if (DEBUG) {
									System.out.println("    => " + str);
								}
							} else {
								data.setDate(itm.toString());
								if (DEBUG) {
									System.out.println("   => " + itm);
								}
							}
						}
						// Rows are kept in the reply's order; nothing here sorts them.
						dataList.add(data);
					}
				}
			}
			return dataList;
		} catch (Exception e) {
			// The exception is rethrown unchanged so that getData sees the failure and moves on to
			// the next dimension.
			throw e;
		}
	}

	/**
	 * A null or empty ticker keeps the previous one (AAPL by default). GOOG is requested as GOOGL.
	 */
	public void setTicker(String ticker) {
		if (ticker == null || ticker.isEmpty()) {
			return;
		}
		if ("GOOG".equalsIgnoreCase(ticker)) {
			this.ticker = "GOOGL";
		} else {
			this.ticker = ticker;
		}
	}

	public void setIndicator(String indicator) {
		this.indicator = indicator;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public static Map<String, FundamentalDataList> getMetaDataMap() {
		return metaDataMap;
	}

	public static Map<Integer, String> getEvents() {
		return Events;
	}

	public static Map<String, String> getDemensionName() {
		return DemensionName;
	}

	public void setDEBUG(boolean dEBUG) {
		DEBUG = dEBUG;
	}

	public interface FundamentalData {
		enum DataType {
			metaData,
			realData 
		}

		DataType getDataType();
	}

	/**
	 * An ArrayList that also records a category. formMetaData builds one of these per category,
	 * and the real data list extends it.
	 */
	public static class FundamentalDataList extends ArrayList<FundamentalData> {
		private String category;

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		/**
		 * Writes one entry per line after the size. Null entries are skipped but still counted in
		 * the size.
		 */
		protected String getDataList() {
			StringBuilder msg = new StringBuilder(" size=" + this.size());
			msg.append(lineSep);
			for (FundamentalData obj : this) {
				if (obj == null) {
					continue;
				}
				msg.append(obj.toString()).append(lineSep);
			}
			return msg.toString();
		}

		@Override
		public String toString() {
			return "FundamentalDataList [category=" + category + "]" + getDataList();
		}
	}

	public static class FundamentalRealDataList extends FundamentalDataList {
		private String ticker;
		private String indicator;
		private String dimension;

		public String getTicker() {
			return ticker;
		}

		/**
		 * Stores GOOGL as GOOG, so a request made as GOOGL is labelled GOOG.
		 */
		public void setTicker(String ticker) {
			if ("GOOGL".equalsIgnoreCase(ticker)) {
				this.ticker = "GOOG";
			} else {
				this.ticker = ticker;
			}
		}

		public String getIndicator() {
			return indicator;
		}

		public void setIndicator(String indicator) {
			this.indicator = indicator;
		}

		public String getDimension() {
			return dimension;
		}

		public void setDimension(String dimension) {
			this.dimension = dimension;
		}

		public String toString() {
			return "FundamentalRealDataList [ticker=" + ticker + ", indicator=" + indicator + ", dimension=" + dimension + "]" + this.getDataList();
		}

	}

	/**
	 * The dimension defaults to MRQ; formMetaData sets only indicator and name.
	 */
	public static class FundamentalMetaData implements FundamentalData {
		private String indicator;
		private String name;
		private String dimension = "MRQ";

		public DataType getDataType() {
			return DataType.metaData;
		}

		public String getIndicator() {
			return indicator;
		}

		public void setIndicator(String indicator) {
			this.indicator = indicator;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDimension() {
			return dimension;
		}

		public void setDimension(String dimension) {
			this.dimension = dimension;
		}

		@Override
		public String toString() {
			return "FundamentalMetaData [indicator=" + indicator + ", name=" + name + ", dimension=" + dimension + "]";
		}
	}

	public static class FundamentalRealData implements FundamentalData {
		private String date;
		private double data;

		public DataType getDataType() {
			return DataType.realData;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public double getData() {
			return data;
		}

		/**
		 * The value is formatted by MNUtil.formatPrice, not by the two-decimal format used in
		 * requestData's debug output.
		 */
		public String getDataStr() {
			return MNUtil.formatPrice(data);
		}

		public void setData(double data) {
			this.data = data;
		}

		/**
		 * Expects yyyy-MM-dd. A null or unparseable date prints a stack trace and returns null, so
		 * callers must check for null.
		 */
		public Date getDateObj() {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public String toString() {
			return "FundamentalRealData [date=" + date + ", data=" + getDataStr() + "]";
		}
	}
}
