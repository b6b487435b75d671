package com.evveren.module.radar;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XIterator;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XSet;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

//*** RadarScheme ***
/// <summary>
///   Module to store the radar settings.
/// </summary>
public class RadarScheme extends ModuleScheme {

   //*** Data ***
   /// <summary>
   ///   The supported lists of sectors.
   ///   The labels contains the lists names and the values the list sources.
   /// </summary>
   public static final Object[] DATA_LIST_LABELS = loadDataLists("SECTOR_LIST", true);
   /**
    * Index 0 is always the "portfolios" entry. Property lists follow from index 1. Labels and
    * values stay aligned because both skip the same entries.
    */
   public static final Object[] DATA_LIST_VALUES = loadDataLists("SECTOR_LIST", false);

   public static final Object[] CRITERION_LABELS = new Object[] {"Money Flows", "%Chg", "Dollar Changes", "Volume", "Volume Weighted %Chg", "Market Cap Change", "Up/Down"};
   /**
    * Each value equals its index. Value 6 (Up/Down) switches the sector colors to solid and the
    * split to 2.
    */
   public static final int[] CRITERION_VALUES = new int[] {0, 1, 2, 3, 4, 5, 6};

   public static final Object[] VIEW_TYPE_LABELS = new Object[] {"Pie", "Sector", "Grid"};
   public static final int[] VIEW_TYPE_VALUES = new int[] {0, 1, 2};

   //*** Defaults ***
   /// <summary>
   ///   The module colors.
   /// </summary>
   public XColor background = new XColor("000000");
   public XColor sectorBackground = new XColor("333333");
   public XColor sectorTextColor = new XColor("CCCCCC");
   public XColor symbolColor = new XColor("00FFCC");
   public XColor tipBackground = new XColor("000000");
   public XColor tipTextColor = new XColor("CCCCCC");
   public XColor vitalTextColor = new XColor("CCCCCC");
   public XColor upChangeColor = new XColor("007155");
   public XColor downChangeColor = new XColor("9D1D34");
   public XColor noChangeColor = new XColor("999999");
   /**
    * The user-editable background. updateScheme copies it into background, which is the color the
    * views draw with.
    */
   public XColor backgroundOrigin = new XColor(background.build());

   /// <summary>
   ///   The sectors settings.
   /// </summary>
   public boolean showStockInfo = true;
   public boolean showPath = false;

   /// <summary>
   ///   The fields shown into the tooltips.
   /// </summary>
   public StockField[] tipFields = StockField.FIELDS_TIP_SIMPLE;

   /// <summary>
   ///   The symbols to be excluded from portfolios.
   /// </summary>
   public XHash<Integer, XSet<XString>> exclude = new XHash<>();

   private RadarModule module = null;
   private RadarSettingsWindow window = null;

   //*** getWeight ***
   /// <summary>
   ///   The function used to calculate the stock weight according to the radar criterion.
   /// </summary>
   /// <param name="quote">The stock quote.</param>
   /// <param name="criterion">The criterion to calculate the weight.</param>
   /// <returns>The stock weight.</returns>
   public static double getWeight(Quote quote, int criterion) {
      // Invalid quotes weigh nothing under every criterion.
      if (!quote.isValid) return 0;

      // Calculate the weight.
      switch (criterion) {
         // Typical price times volume. For example, high 12, low 9 and last 12 average to 11,
         // which gives 11000 at volume 1000.
         case 0: return (quote.high + quote.low + quote.recentPrice) / 3 * quote.volume;
         // The ratio is scaled to percent and made absolute, so 0.025 and -0.025 both weigh 2.5.
         case 1: return XMath.abs(quote.recentRatio * 100);
         case 2: return XMath.abs(quote.recentChange);
         case 3: return quote.volume;
         case 4: return XMath.abs(quote.recentChange * quote.volume);
         case 5: return XMath.abs(quote.recentRatio * 100 * quote.volume);
         // The 1e6 offset keeps every weight positive and nearly equal, so stocks get about the
         // same share. For example, a ratio of 0.03 gives 1000000.03.
         case 6: return 1e6 + quote.recentRatio;
         default: return 0;
      }
   }

   //*** getFactor ***
   /// <summary>
   ///   The function used to calculate the stock factor.
   /// </summary>
   /// <param name="quote">The stock quote.</param>
   /// <returns>The stock factor.</returns>
   public static double getFactor(Quote quote) {
      // Unlike the weights, the factor keeps its sign.
      return quote.recentRatio;
   }

   //*** getIndex ***
   /// <summary>
   ///   Gets the index of a specified value stored in an array of values.
   /// </summary>
   /// <param name="values">The array to be searched.</param>
   /// <param name="value">The value to search for.</param>
   /// <param name="defaultIndex">The index to use if search fails.</param>
   /// <returns>The index of the specified value if the value is found; otherwise, the default index.</returns>
   public static int getIndex(int[] values, int value, int defaultIndex) {
      for (int i = 0; i < values.length; i++) {
         if (values[i] == value) return i;
      }

      // Falls back to defaultIndex only when it is in range, otherwise to 0. With an empty array,
      // 0 is returned even though it is not a valid index.
      return defaultIndex >= 0 && defaultIndex < values.length ? defaultIndex : 0;
   }

   public static int getIndex(Object[] values, XString value, int defaultIndex, boolean exact) {
      for (int i = 0; i < values.length; i++) {
         // Inexact mode returns the first value whose text contains the searched value.
         if (exact ? value.isEqual(values[i]) : XString.get(values[i]).contains(value)) return i;
      }

      return defaultIndex >= 0 && defaultIndex < values.length ? defaultIndex : 0;
   }

   public static int getValue(int[] values, int index) {
      // Out-of-range indexes fall back to values[0]. An empty array throws
      // ArrayIndexOutOfBoundsException.
      return index >= 0 && index < values.length ? values[index] : values[0];
   }

   public static XString getValue(Object[] values, int index, boolean file) {
      XString value = XString.get(index >= 0 && index < values.length ? values[index] : values[0]);
      if (!file) return value;

      // With file set, only the file name ending in ".txt" is kept. It is built by walking back
      // until a '.', '/' or '\' is reached. For example, "lists/tech.txt" gives "tech.txt" and
      // "my.list.txt" gives "list.txt". Values without ".txt" are returned whole.
      int offset = value.index(".txt");
      if (offset < 0) return value;

      XString result = new XString(".txt");
      for (int i = offset - 1; i >= 0; i--) {
         char ch = value.get(i);
         if (ch == '.' || ch == '/' || ch == '\\') break;

         result = new XString("%c%s", ch, result);
      }

      return result;
   }

   //*** loadDataLists ***
   /// <summary>
   ///   Loads the data lists from the properties.
   /// </summary>
   /// <param name="key">The list key.</param>
   /// <param name="title">True to load the list titles.</param>
   /// <returns>The list of titles or values.</returns>
   public static Object[] loadDataLists(Object key, boolean title) {
      XArray<Object> lists = new XArray<>();
      // The fixed portfolio entry that every caller expects at index 0.
      lists.add(title ? "Portfolios" : "portfolios");

      // Reads property indexes 1 to 1023 and stops at the first index where both name and value
      // are missing. An index with only one of them, or an empty one, is skipped without ending
      // the list.
      for (int i = 1; i < 1024; i++) {
         XString name = Properties.getName(key, i);
         XString value = Properties.getValue(key, i);
         if (name == null && value == null) break;
         if (name == null || value == null || name.isEmpty() || value.isEmpty()) continue;

         lists.add(title ? name : value);
      }

      return lists.buildArray();
   }

   //*** getJsonSettings ***
   /// <summary>
   ///   Converts the plain scheme settings to a JSON object.
   /// </summary>
   /// <param name="settings">The module settings.</param>
   protected static XJsonObject getJsonSettings(XString settings) {
      // Plain settings hold ';'-separated sections: layout, stock-info flag, '|'-separated sector
      // fields, colors, then tip fields. View type exists only from version 1.3 and tip fields
      // only from 1.2.
      XStringParser parser = new XStringParser(settings);
      double version = XStringParser.parseDouble(XStringParser.parse(settings, '|', "1.0"), 1.0);

      XJsonObject layout = getJsonLayout(parser.next(';'));
      layout.set("show_stock_info", parser.next(';').starts('F'));

      XStringParser sectorParser = new XStringParser(parser.next(';'));
      XJsonObject sectors = new XJsonObject();
      sectors.set("list", sectorParser.next('|'));
      sectors.set("criterion", sectorParser.nextInteger('|'));
      sectors.set("view_type", version >= 1.3 ? sectorParser.nextInteger('|') : 0);
      sectors.set("interval", sectorParser.nextInteger('|'));

      XJsonObject result = new XJsonObject();
      result.set("layout", layout);
      result.set("sectors", sectors);
      // A fixed color list is used when the colors section is missing.
      result.set("colors", getJsonColors(!parser.isEmpty() ? parser.next(';') : new XString("000000|000000|CCCCCC|00FFCC|000000|FF9900|CCCCCC|009900|CC0033|999999")));
      result.set("tip_fields", version < 1.2 || parser.isEmpty() ? StockField.buildFields(StockField.FIELDS_TIP_SIMPLE) : StockField.getJsonFields(StockField.FIELDS_QUOTE_FULL, parser.next(';'), StockField.FIELDS_TIP_SIMPLE));

      return result;
   }

   //*** RadarScheme ***
   /// <summary>
   ///   Instantiates a new RadarScheme object.
   /// </summary>
   /// <param name="module">The module that is using the scheme.</param>
   public RadarScheme(RadarModule module) {
      // Initialize the object.
      super(null, 4, null);
      this.module = module;
      // At this point the module is still being constructed, so its toolbar and views do not exist
      // yet.
      window = new RadarSettingsWindow(this.module, this);
      isLinkable = true;
   }

   @Override
   public ModuleSettings getWindow() {
      return window;
   }

   //*** build ***
   /// <summary>
   ///   Registers the scheme colors and builds the settings window tabs.
   /// </summary>
   public void build() {
      // Load the common module params.
      super.build("RADAR_SKIN");

      // Add the colors.
      addColor("Background", backgroundOrigin);
      addColor("Sector Title Background", sectorBackground);
      addColor("Sector Title Text Color", sectorTextColor);
      addColor("Symbol Color", symbolColor);
      addColor("Tooltip Background", tipBackground);
      addColor("Tooltip Text", tipTextColor);
      addColor("Vital Text Color", vitalTextColor);
      addColor("Up Change Color", upChangeColor);
      addColor("Down Change Color", downChangeColor);
      addColor("No Change Color", noChangeColor);

      // Build the settings window.
      window.buildLayoutTab();
      window.buildTipTab();
   }

   @Override
   public void parseSettings(XJsonObject settings) {
      // Plain-format settings are converted first, so every parse step below reads JSON only.
      if (!Module.isJsonSettings(settings)) settings = getJsonSettings(Module.getPlainSettings(settings));

      parseBody(settings);
      parseLayout(settings != null ? settings.get("layout") : null);
      parseColors(settings != null ? settings.get("colors") : null);
      parseExclude(settings != null ? settings.getArray("exclude") : null);
      parseSectors(settings != null ? settings.get("sectors") : null);
      tipFields = StockField.parseFields(StockField.FIELDS_QUOTE_FULL, settings != null ? settings.getArray("tip_fields") : null, StockField.FIELDS_TIP_SIMPLE);

      validateSettings(1.4);
   }

   @Override
   protected void parseLayout(XJsonObject json) {
      super.parseLayout(json);

      if (json == null) return;
      showStockInfo = json.getBoolean("show_stock_info", showStockInfo);
      showPath = json.getBoolean("show_path", showPath);
   }

   private void parseSectors(XJsonObject sectors) {
      // Without a sectors section, the first property list, %Chg and the Pie view are selected.
      if (sectors == null) {
         module.toolbar.radarList.setCheckedIndex(1);
         module.toolbar.criterion.setCheckedIndex(1);
         module.toolbar.viewTypes.setCheckedIndex(0);

         return;
      }

      // Matched by substring because buildSectors saves only the file name. The saved "tech.txt"
      // is found inside a value such as "lists/tech.txt".
      module.toolbar.radarList.setCheckedIndex(getIndex(RadarScheme.DATA_LIST_VALUES, sectors.getString("list", ""), 1, false));
      module.toolbar.criterion.setCheckedIndex(getIndex(RadarScheme.CRITERION_VALUES, sectors.getInteger("criterion", -1), 1));
      module.toolbar.viewTypes.setCheckedIndex(getIndex(RadarScheme.VIEW_TYPE_VALUES, sectors.getInteger("view_type", -1), 0));
   }

   /**
    * Entries are added to the existing exclude map without clearing it first.
    */
   private void parseExclude(XJsonArray exclude) {
      if (exclude == null) return;

      for (int i = 0; i < exclude.size(); i++) {
         XJsonObject portfolio = exclude.get(i);

         // A missing portfolio_id is stored under -1. A missing symbols array yields an empty set,
         // which excludes the whole portfolio.
         int pid = portfolio.getInteger("portfolio_id", -1);
         XJsonArray symbols = portfolio.getArray("symbols");
         XSet<XString> excluded = new XSet<>();

         if (symbols != null) {
            for (int n = 0; n < symbols.size(); n++) excluded.put(symbols.getString(n, ""));
         }

         this.exclude.set(pid, excluded);
      }

      // Tickers are notified once, after all entries are loaded.
      module.tickers.portfolioChanged(null);
   }

   @Override
   public XJsonObject buildSettings(boolean plain) {
      XJsonObject result = buildBody(plain);
      result.set("layout", buildLayout());
      result.set("colors", buildColors());
      result.set("exclude", buildExclude());
      result.set("sectors", buildSectors());
      result.set("tip_fields", StockField.buildFields(tipFields));

      return result;
   }

   @Override
   protected XJsonObject buildLayout() {
      XJsonObject json = super.buildLayout();
      json.set("show_stock_info", showStockInfo);
      json.set("show_path", showPath);

      return json;
   }

   public XJsonObject buildSectors() {
      XJsonObject sectors = new XJsonObject();
      // Saves only the list's file name, which parseSectors matches back by substring.
      sectors.set("list", RadarScheme.getValue(DATA_LIST_VALUES, module.toolbar.radarList.getCheckedIndex(), true));
      sectors.set("criterion", RadarScheme.getValue(CRITERION_VALUES, module.toolbar.criterion.getCheckedIndex()));
      sectors.set("view_type", RadarScheme.getValue(VIEW_TYPE_VALUES, module.toolbar.viewTypes.getCheckedIndex()));

      return sectors;
   }

   /**
    * Portfolios no longer found in PortfolioStore are dropped. An empty set is written without a
    * "symbols" key, which parseExclude reads back as an empty set.
    */
   public XJsonArray buildExclude() {
      XJsonArray result = new XJsonArray();

      XIterator it = exclude.iterator();
      while (!it.isEmpty()) {
         Portfolio portfolio = PortfolioStore.getInstance().getByID((Integer) it.next());
         // next() has already advanced the iterator, so skipping here cannot loop forever.
         if (portfolio == null) continue;

         XSet<XString> symbols = exclude.get(portfolio.id);
         XJsonObject json = new XJsonObject();
         json.set("portfolio_id", portfolio.id);
         if (symbols != null && !symbols.isEmpty()) {
            XJsonArray array = new XJsonArray();
            XIterator i = symbols.iterator();
            while (!i.isEmpty()) array.add(i.next());

            json.set("symbols", array);
         }

         result.add(json);
      }

      return result;
   }

   //*** getSectorColor ***
   /// <summary>
   ///   Gets the sector color according to his change and the minimum and maximum ratios.
   /// </summary>
   /// <param name="change">The sector change to calculate the color.</param>
   /// <returns>The sector color.</returns>
   public XColor getSectorColor(double change) {
      // Return the standard color.
      return getSectorColor(change, -0.05, 0.05);
   }

   /// <param name="minCRatio">The minimum negative change.</param>
   /// <param name="maxCRatio">The maximum positive change.</param>
   public XColor getSectorColor(double change, double minCRatio, double maxCRatio) {
      // The Up/Down criterion uses solid colors.
      if (module.data.criterion == 6) {
         // Up/Down uses solid colors, with zero shown as the background. The other criteria blend
         // from the background toward the up or down color by change divided by the bound, clamped
         // to 1. For example, a change of 0.025 against a bound of 0.05 blends halfway.
         if (change > 0) return upChangeColor;
         return change < 0 ? downChangeColor : background;
      }

      // Calculate our color transition.
      return background.move((change > 0 ? upChangeColor : downChangeColor), change > 0 ? (maxCRatio <= 0 ? 0 : change > maxCRatio ? 1 : change / maxCRatio) : (minCRatio >= 0 ? 0 : change < minCRatio ? 1 : change / minCRatio));
   }
}
