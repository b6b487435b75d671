/*
 * Drives the market radar: build creates the toolbar, ticker list, pie, sector, grid, path and
 * summary views that share one SectorData, then wires a single timer and a server-time listener.
 * setData or updateStocks clears the data and requests quotes for the chosen list plus INDEXES.
 * Quote callbacks feed SectorData, and once it reports completion the data is calculated and the
 * views reloaded. A 10-second refresh listener polls until the data reports updated, recalculating
 * from the quotes received so far, and a 60-second listener requests fresh quotes.
 */
package com.evveren.module.radar;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.radar.sector.GridView;
import com.evveren.module.radar.sector.PieView;
import com.evveren.module.radar.sector.SectorData;
import com.evveren.module.radar.sector.SectorMenu;
import com.evveren.module.radar.sector.SectorView;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XPage;
import com.fendafen.component.XResizeListener;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

public class RadarModule extends Module implements XTimerListener, QuoteListener, XResizeListener {

   /**
    * Polling period, in milliseconds, of the refresh listener registered by updateStocks.
    */
   private static final int REFRESH_TIMEOUT = 10 * 1000;

   /**
    * Symbol and label pairs handed to SectorData on every clear and request, so the three market
    * indexes are loaded alongside any sector list.
    */
   public static final XString[][] INDEXES = new XString[][] {
      {new XString("I:DJI"), new XString("DOW")},
      {new XString("I:COMP"), new XString("NASDAQ")},
      {new XString("I:SPX"), new XString("S&P500")},
   };

   public RadarToolbar toolbar = null;
   public TickerManager tickers = null;
   public SectorView sectors = null;

   private PieView pie = null;
   public GridView grid = null;
   public SectorMenu path = null;
   private VitalSummary vital = null;
   private XTimer timer = null;
   private XPage panel = null;
   private XPage panelMenu = null;

   public SectorData data = null;
   private RadarScheme scheme = null;
   /**
    * isDataReset and isLoading stay true from a new request until a calculation completes in
    * quoteSnapshot or onTimer; isBlink flips every three seconds.
    */
   public boolean isDataReset = true;
   public boolean isLoading = false;
   public boolean isBlink = false;
   /**
    * Keeps updateStocks from registering a second refresh listener while one is already polling.
    */
   private boolean isCheckingTimeout = false;

   public static XJsonObject createSettings(Object reset) {
      XJsonObject settings = DEFAULTS.get(4);

      XJsonObject defaults = isJsonSettings(settings) ? new XJsonObject(settings) : RadarScheme.getJsonSettings(getPlainSettings(settings));
      // Only the Boolean.FALSE instance returns the defaults untouched; any other argument also
      // resets the sector list to the first list value, which is the portfolio list.
      if (reset == Boolean.FALSE) return defaults;

      XJsonObject sectors = defaults.get("sectors");
      sectors.set("list", RadarScheme.DATA_LIST_VALUES[0]);

      return defaults;
   }

   public RadarModule() {
      scheme = new RadarScheme(this);
   }

   @Override
   public ModuleScheme getScheme() {
      return scheme;
   }

   @Override
   public void build(XJsonObject settings) {
      setLoading(0.3, "Building Settings");
      scheme.build();

      // The components created below all read this SectorData, so it must exist before them.
      setLoading(0.4, "Creating Data");
      data = new SectorData();

      setLoading(0.5, "Creating Components");
      toolbar = new RadarToolbar(this, scheme);
      tickers = new TickerManager(this, scheme);
      sectors = new SectorView(this, scheme, data);
      pie = new PieView(this, scheme, data);
      grid = new GridView(this, scheme, data);
      path = new SectorMenu(this, scheme, data);
      vital = new VitalSummary(scheme, data);

      timer = new XTimer(50);
      panel = new XPage();
      panelMenu = new XPage();

      setLoading(0.6, "Parsing Settings");
      // Settings are parsed only after the components exist, because parsing sets the toolbar
      // selections and notifies the ticker manager.
      scheme.parseSettings(settings);

      setLoading(0.8, "Building Layout");
      panel.setLeft(panelMenu);

      updateScheme();
      setHeader(toolbar);
      setCenter(panel);
      setFooter(vital);
      setLeft(tickers);

      // One timer serves all periodic work: the pie echo every 50 ms, the blink flag every 3 s and
      // a full quote request every minute.
      timer.addListener("echo", this, 50);
      timer.addListener("blink", this, 3000);
      timer.addListener("update", this, 60000);

      Connection.getInstance().serverTime().addListener(toolbar);
      panelMenu.setHeader(path);
      path.setVisible(scheme.showPath);

      addResizeListener(this);
   }

   @Override
   public void destroy() {
      // Both guards let destroy run even if build never completed.
      if (timer != null) timer.stop();
      if (toolbar != null) Connection.getInstance().serverTime().removeListener(toolbar);
   }

   @Override
   public void refresh() {
      updateStocks();
   }

   @Override
   public void updateScheme() {
      // The working background is reset from the configured origin color before being applied.
      scheme.background.set(scheme.backgroundOrigin);
      setBackground(scheme.background);
      setStyle(0, scheme.background);

      // The null checks let this run before build has created the views.
      if (sectors != null) sectors.updateScheme();
      if (pie != null) pie.updateScheme();
      if (grid != null) grid.updateScheme();

      if (vital != null) {
         vital.setSize(-1, scheme.moduleFontSize + 9);
         vital.setFont(XFont.bold(scheme.moduleFontSize));
      }

      updateSectors();
      layout();
      redraw();
   }

   @Override
   public void setSymbol(XString symbol) {
      if (!sectors.showSymbol(symbol)) XDialog.show(this, symbol, "Symbol not Found in Radar", true);
   }

   @Override
   public void setViewMode(boolean isViewing) {
      toolbar.setVisible(!isViewing);
   }

   public void setView(int viewType) {
      // A value of 0 shows the pie, 1 the sector view, and any other value the grid; the criterion
      // selector is hidden only for type 2.
      panel.setCenter(viewType == 0 ? pie : viewType == 1 ? sectors : grid);

      toolbar.criterion.setVisible(viewType != 2);
      layout();
   }

   public void setData(Object list) {
      isLoading = true;
      isDataReset = true;
      sectors.reset();

      data.clear(this, INDEXES);

      data.importData(list, RadarScheme.DATA_LIST_VALUES, scheme.exclude);
      sectors.loadData();
      grid.updateSectors();
      vital.redraw();

      updateStocks();
   }

   public void updateSectors() {
      if (sectors != null) {
         // Criterion 6, Up/Down, splits the sectors into 2 instead of 4.
         sectors.setSplit(data.criterion == 6 ? 2 : 4);
         sectors.loadData();
      }

      if (grid != null) grid.updateSectors();
      if (vital != null) vital.redraw();
   }

   public void updateStocks() {
      isLoading = true;

      data.clear(this, INDEXES);
      data.request(this, INDEXES);

      // The refresh listener stays registered across repeated calls until onTimer sees the data
      // fully updated.
      if (!isCheckingTimeout) {
         timer.addListener("refresh", this, REFRESH_TIMEOUT);
         isCheckingTimeout = true;
      }
   }

   @Override
   public void quoteSnapshot(Quote quote) {
      // When updateStock reports true, only the index display is refreshed; otherwise nothing is
      // recalculated until isUpdated(true) reports completion.
      if (data.updateStock(quote)) {
         sectors.updateIndexes();
         redraw();

         return;
      } else if (!data.isUpdated(true)) {
         return;
      }

      // An empty path is set when none exists yet, so the path menu has a path once the first full
      // data set arrives.
      if (path.path == null || path.path.isEmpty()) path.setPath(XString.STRING_EMPTY);

      data.calculate();
      sectors.loadData();
      grid.updateSectors();

      isLoading = false;
      isDataReset = false;
      redraw();
   }

   @Override
   public void quoteInvalid(Quote quote) {
      // Invalid quotes pass through the same update and completion check as snapshots.
      quoteSnapshot(quote);
   }

   @Override
   public void quoteUpdate(Quote quote) {
      // Streaming updates refresh only the index display; sector totals are not recalculated here
      // but on the next completed snapshot or refresh tick.
      if (data.updateStock(quote)) {
         sectors.updateIndexes();
         redraw();
      }
   }

   @Override
   public void onTimer(XString id, long time, boolean isStopped) {
      if (isStopped) return;

      if (id.isEqual("echo")) pie.updateEcho();
      else if (id.isEqual("blink")) {
         isBlink = !isBlink;
         redraw();
      } else if (id.isEqual("refresh")) {
         // Polling stops once isUpdated(false) is true; while isUpdated(true) is still false, each
         // tick recalculates from the quotes received so far and clears the loading state.
         if (data.isUpdated(false)) {
            timer.removeListener("refresh", this, REFRESH_TIMEOUT);
            isCheckingTimeout = false;
         }

         if (!data.isUpdated(true)) {
            data.calculate();
            sectors.loadData();
            grid.updateSectors();

            if (isLoading) {
               isLoading = false;
               if (path.path == null || path.path.isEmpty()) path.setPath(XString.STRING_EMPTY);
            }

            isDataReset = false;
            redraw();
         }
      } else if (id.isEqual("update")) updateStocks();
   }

   @Override
   public void onResize(XComponent sender) {
      layout();
   }
}
