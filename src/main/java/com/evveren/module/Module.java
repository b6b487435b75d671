/*
 * Defines the abstract base page for every module, plus the static registry and factories that map
 * numeric module types to names and concrete classes. INFOS is read by getModuleType and
 * getModuleName, create picks a subclass by type, and settings asks that subclass to build its
 * JSON settings. An instance shows a loading bar from construction until build(settings, async)
 * has run the subclass build hook and marked loading done. refresh takes the current settings from
 * the scheme, tears the module down, resets the bar and builds again on the pool, and draw
 * overlays the bar while loading is in progress.
 */
package com.evveren.module;

import com.evveren.connection.Portfolio;
import com.evveren.connection.SettingsLoader;
import com.evveren.module.analystEstimate.AnalystEstimateModule;
import com.evveren.module.analystProfile.AnalystProfileModule;
import com.evveren.module.browser.BrowserModule;
import com.evveren.module.calendar.CalendarModule;
import com.evveren.module.chart.ChartModule;
import com.evveren.module.chartGrid.ChartGridModule;
import com.evveren.module.chartiq.ChartIQModule;
import com.evveren.module.chat.ChatModule;
import com.evveren.module.clock.ClockModule;
import com.evveren.module.comparison.ComparisonModule;
import com.evveren.module.corpAction.CorpActionModule;
import com.evveren.module.credit.CreditModule;
import com.evveren.module.currency.CurrencyModule;
import com.evveren.module.earningEstimate.EarningEstimateModule;
import com.evveren.module.fundamental.FundamentalModule;
import com.evveren.module.futureChain.FutureChainModule;
import com.evveren.module.futureCurve.FutureCurveModule;
import com.evveren.module.holdings.HoldingsModule;
import com.evveren.module.marketSnapshot.MarketSnapshotModule;
import com.evveren.module.news.NewsModule;
import com.evveren.module.one.OneModule;
import com.evveren.module.optionChain.OptionChainModule;
import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.evveren.module.radar.RadarModule;
import com.evveren.module.riskpulse.RiskPulseModule;
import com.evveren.module.screamer.ScreamerModule;
import com.evveren.module.snapQuote.SnapQuoteModule;
import com.evveren.module.speedDesk.SpeedDeskModule;
import com.evveren.module.spreads.future.FutureSpreadsModule;
import com.evveren.module.summary.SummaryModule;
import com.evveren.module.tearsheet.TearsheetModule;
import com.evveren.module.timeAndSales.TimeAndSalesModule;
import com.evveren.module.topActive.TopActiveModule;
import com.evveren.module.watchlist.WatchlistModule;
import com.evveren.utils.Helper;
import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XNumericHash;
import com.fendafen.component.XPage;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XTimer;

public abstract class Module extends XPage
{
   /**
    * Type identifiers are stored and compared, not counted: the values skip numbers such as 14, 18
    * and 23, so they cannot serve as array indexes, and a constant without an INFOS entry or a
    * create case still has to be handled by callers.
    */
   public static final int MODULE_UNKNOWN                = 0;
   public static final int MODULE_ONE                    = 1;
   public static final int MODULE_SCREAMER               = 2;
   public static final int MODULE_CHART                  = 3;
   public static final int MODULE_RADAR                  = 4;
   public static final int MODULE_NEWS                   = 5;
   public static final int MODULE_WATCHLIST              = 6;
   public static final int MODULE_OPTION_CHAIN           = 7;
   public static final int MODULE_SNAP_QUOTE             = 8;
   public static final int MODULE_TIME_AND_SALES         = 9;
   public static final int MODULE_LOOKUP                 = 10;
   public static final int MODULE_CHAT                   = 11;
   public static final int MODULE_SUMMARY                = 12;
   public static final int MODULE_CLOCK                  = 13;
   public static final int MODULE_FUTURE_CHAIN           = 15;
   public static final int MODULE_BROWSER                = 16;
   public static final int MODULE_CHART_GRID             = 17;
   public static final int MODULE_FUNDAMENTAL            = 19;
   public static final int MODULE_CORP_ACTION            = 20;
   public static final int MODULE_EARNING_ESTIMATE       = 21;
   public static final int MODULE_TOP_ACTIVE             = 22;
   public static final int MODULE_SPEED_DESK             = 24;
   public static final int MODULE_DAILY_RECOMMENDATIONS  = 26;
   public static final int MODULE_ANALYST_ESTIMATES      = 27;
   public static final int MODULE_ANALYST_PROFILE        = 28;
   public static final int MODULE_TEARSHEET              = 29;
   public static final int MODULE_HOLDINGS               = 30;
   public static final int MODULE_COMPARISON             = 31;
   public static final int MODULE_FUTURE_SPREADS         = 32;
   public static final int MODULE_MARKET_SNAPSHOT        = 33;
   public static final int MODULE_CALENDAR               = 34;
   public static final int MODULE_CURRENCY               = 35;
   public static final int MODULE_RISK_PULSE             = 38;
   public static final int MODULE_PORTFOLIO_ANALYTICS    = 39;
   public static final int MODULE_FUTURE_CURVE           = 40;
   public static final int MODULE_SYMPHONY               = 41;
   public static final int MODULE_CHARTIQ                = 42;
   public static final int MODULE_CREDIT                 = 43;

   /**
    * Registry read by linear scan: getModuleType matches an entry's name or unit, getModuleName
    * matches its type, and tag is not compared by either. MODULE_LOOKUP,
    * MODULE_DAILY_RECOMMENDATIONS and MODULE_CHARTIQ have no entry here, so they only ever get the
    * fallback name.
    */
   public static final ModuleInfo[] INFOS = 
   {
      new ModuleInfo(MODULE_ONE                   , "Platform"               , "One"              , "ONE"),
      new ModuleInfo(MODULE_SCREAMER              , "Quote Grid - Full version"        , "Screamer"         , "SCREAMER"),
      new ModuleInfo(MODULE_WATCHLIST             , "Quote Grid - Quick Watchlist version"           , "Watchlist"        , "WATCHLIST"),
      new ModuleInfo(MODULE_COMPARISON            , "Ticker Comparison"       , "Comparison"        , "COMPARISON"),
      new ModuleInfo(MODULE_SNAP_QUOTE            , "Snap Quote"             , "Snap Quote"       , "SNAP_QUOTE"),
      
      new ModuleInfo(MODULE_ANALYST_ESTIMATES     , "Analyst Estimates"      , "Analyst Estimates", "ANALYST_ESTIMATES"),
      new ModuleInfo(MODULE_PORTFOLIO_ANALYTICS   , "Portfolio Analytics"    , "Portfolio Analytics", "PORTFOLIO_ANALYTICS"),

      new ModuleInfo(MODULE_HOLDINGS              , "Institutional Holdings" , "Holdings"         , "HOLDINGS"),
      new ModuleInfo(MODULE_TIME_AND_SALES        , "Time & Sales Tracker"   , "Time & Sales"     , "TIME_AND_SALES"),
      new ModuleInfo(MODULE_TOP_ACTIVE            , "Top Movers"             , "Top & Active"     , "TOP_ACTIVE"),

      new ModuleInfo(MODULE_TEARSHEET             , "Tearsheet"              , "Tearsheet"        , "TEARSHEET"),
      new ModuleInfo(MODULE_CALENDAR              , "Equity Calendar"        , "Calendar"         , "CALENDAR"), 
      
      new ModuleInfo(MODULE_CHART                 , "Chart"                  , "Chart"            , "CHART"),
      new ModuleInfo(MODULE_CHART_GRID            , "Chart Grid"             , "Chart Grid"       , "CHART_GRID"),

      new ModuleInfo(MODULE_NEWS                  , "News"                   , "Newsroom"         , "NEWS"),

      new ModuleInfo(MODULE_SPEED_DESK            , "Speed Desk"             , "Speed Desk"       , "SPEED_DESK"),
      new ModuleInfo(MODULE_OPTION_CHAIN          , "Option Chain"           , "Option Chain"     , "OPTION_CHAIN"),

      new ModuleInfo(MODULE_FUTURE_CHAIN          , "Futures Chain"          , "Futures Chain"    , "FUTURE_CHAIN"),
      new ModuleInfo(MODULE_FUTURE_SPREADS        , "Future Spreads"         , "Future Spreads"   , "FUTURE_SPREADS"),
      new ModuleInfo(MODULE_FUTURE_CURVE          , "Futures Forward Curves" , "Futures Curves"   , "FUTURE_CURVE"),
      
      new ModuleInfo(MODULE_CREDIT                , "Corporate Credit"       , "Credit"           , "CREDIT"),
      new ModuleInfo(MODULE_MARKET_SNAPSHOT       , "Market Snapshot"        , "Market Snapshot"  , "MARKET_SNAPSHOT"),
      
      new ModuleInfo(MODULE_SUMMARY               , "Market Summary"         , "Market Summary"   , "SUMMARY"),
      new ModuleInfo(MODULE_CURRENCY              , "Currencies"             , "Currencies"       , "CURRENCY"),
      new ModuleInfo(MODULE_RADAR                 , "Radar"                  , "RadarXray"        , "RADAR"),      

      new ModuleInfo(MODULE_CLOCK                 , "Clock"                  , "Clock"            , "CLOCK"),
      new ModuleInfo(MODULE_CHAT                  , "Money.Net Chat"         , "Chat"             , "CHAT"),      
      new ModuleInfo(MODULE_SYMPHONY              , "Symphony Chat"          , "Symphony"         , "CHAT_SYMPHONY"),
      new ModuleInfo(MODULE_RISK_PULSE            , "Severe Weather by Riskpulse", "Risk Pulse"   , "RISK_PULSE"),
      new ModuleInfo(MODULE_FUNDAMENTAL           , "Company Fundamentals"   , "Fundamentals"     , "FUNDAMENTAL"),
      new ModuleInfo(MODULE_CORP_ACTION           , "Corporate Actions"      , "Corporate Actions", "CORP_ACTION"),
      new ModuleInfo(MODULE_EARNING_ESTIMATE      , "Earning Estimates"      , "Earning Estimates", "EARNING_ESTIMATE"),
      new ModuleInfo(MODULE_ANALYST_PROFILE       , "Analyst Profile"        , "Analyst Profile", "ANALYST_PROFILE"),
      new ModuleInfo(MODULE_BROWSER               , "Browser"                , "Browser"          , "BROWSER")
   };
   
   public static final double FRAME_SHADE = 0.2;

   /**
    * Per-type default settings, keyed by module type; build(settings, false) uses the entry for
    * the scheme's type whenever it receives null settings.
    */
   public static final XNumericHash<XJsonObject> DEFAULTS = new XNumericHash<XJsonObject>();

   /** return module type by name */
   public static int getModuleType(Object object)
   {
      // The first entry whose long name or short unit equals the argument wins, so "Screamer" and
      // "Quote Grid - Full version" both give MODULE_SCREAMER (2), while the tag "SCREAMER" is not
      // checked here.
      for(ModuleInfo moduleInfo : INFOS)
         if (moduleInfo.name.isEqual(object) || moduleInfo.unit.isEqual(object))
            return moduleInfo.type;

      // Any unmatched value ends at MODULE_UNKNOWN (0), which create turns into a null module and
      // settings into null settings.
      return MODULE_UNKNOWN;
   }

   public static XString getModuleName(int type)
   {
      for(ModuleInfo moduleInfo : INFOS)
         if (moduleInfo.type == type)
            return moduleInfo.name;
      
      // Types without an INFOS entry get a formatted fallback, for example MODULE_CHARTIQ gives
      // "Module 42" rather than a null name.
      return new XString("Module %d", type);
   }
   
   /** is JSON version of settings*/
   public static boolean isJsonSettings(XJsonObject object)
   {
      // A null object counts as JSON settings; only objects carrying the plain_settings key, as
      // built by getJsonSettings, are treated as wrapped plain settings.
      return (object == null || !object.contains("plain_settings"));
   }
   public static XJsonObject getJsonSettings(XString settings)
   {
      // The version is parsed from the plain settings text, with 0.0 as the result when no number
      // can be parsed.
      double version = XStringParser.parseDouble(settings, 0.0);
      XJsonObject jsonSettings = new XJsonObject();

      jsonSettings.set("version", version);
      // Stores the decoded text under plain_settings, the same key that isJsonSettings checks and
      // getPlainSettings reads back.
      jsonSettings.set("plain_settings", SettingsLoader.decodeSettings(settings));

      return jsonSettings;
   }
   public static XString getPlainSettings(XJsonObject settings)
   {
      // Returns null both for null settings and for settings that lack the plain_settings key, so
      // callers cannot tell these two cases apart.
      return (settings != null ? settings.getString("plain_settings", null) : null);
   }
   
   /**
    * Factory from type to a new, unbuilt instance; only the chain, spreads, credit, analyst,
    * holdings, fundamental, corporate action and earning estimate modules receive parent, and the
    * rest ignore it.
    */
   public static Module create(int type, Module parent)
   {
      Module module = null;
      // Types with no case, among them MODULE_UNKNOWN, MODULE_LOOKUP, MODULE_DAILY_RECOMMENDATIONS
      // and MODULE_SYMPHONY, leave module null, so callers must check the result.
      switch(type)
      {
         case MODULE_ONE                   : module = new OneModule(); break;
         case MODULE_WATCHLIST             : module = new WatchlistModule(); break;
         case MODULE_SCREAMER              : module = new ScreamerModule(); break;
         case MODULE_CHART                 : module = new ChartModule(); break;
         case MODULE_RADAR                 : module = new RadarModule(); break;
         case MODULE_SPEED_DESK            : module = new SpeedDeskModule(); break;
         case MODULE_OPTION_CHAIN          : module = new OptionChainModule(parent); break;
         case MODULE_FUTURE_CHAIN          : module = new FutureChainModule(parent); break;
         case MODULE_FUTURE_SPREADS        : module = new FutureSpreadsModule(parent); break;
         case MODULE_FUTURE_CURVE          : module = new FutureCurveModule(); break;
         case MODULE_CREDIT                : module = new CreditModule(parent); break;
         case MODULE_NEWS                  : module = new NewsModule(); break;
         case MODULE_TIME_AND_SALES        : module = new TimeAndSalesModule(); break;
         case MODULE_SUMMARY               : module = new SummaryModule(); break;

         case MODULE_BROWSER               : module = new BrowserModule(); break;
         case MODULE_CHAT                  : module = new ChatModule(); break;
         case MODULE_RISK_PULSE            : module = new RiskPulseModule(); break;
         case MODULE_CHART_GRID            : module = new ChartGridModule(); break;
         case MODULE_ANALYST_ESTIMATES     : module = new AnalystEstimateModule(parent); break;
         case MODULE_HOLDINGS              : module = new HoldingsModule(parent); break;
         case MODULE_COMPARISON            : module = new ComparisonModule(); break;
         case MODULE_CALENDAR              : module = new CalendarModule(); break;
         case MODULE_MARKET_SNAPSHOT       : module = new MarketSnapshotModule(); break;
         case MODULE_TEARSHEET             : module = new TearsheetModule(); break;
         case MODULE_TOP_ACTIVE            : module = new TopActiveModule(); break;
         case MODULE_PORTFOLIO_ANALYTICS   : module = new PortfolioAnalyticsModule(); break;
         
         case MODULE_SNAP_QUOTE            : module = new SnapQuoteModule(); break;
         case MODULE_ANALYST_PROFILE       : module = new AnalystProfileModule(parent); break;
         case MODULE_FUNDAMENTAL           : module = new FundamentalModule(parent); break;
         case MODULE_CORP_ACTION           : module = new CorpActionModule(parent); break;
         case MODULE_EARNING_ESTIMATE      : module = new EarningEstimateModule(parent); break;
         case MODULE_CURRENCY              : module = new CurrencyModule(); break;
         case MODULE_CHARTIQ               : module = new ChartIQModule(); break;
         case MODULE_CLOCK                 : module = new ClockModule(); break;
      }
      
      return module;
   }

   /**
    * Builds settings for a type from source by delegating to that subclass's createSettings; a
    * null source returns null before any dispatch.
    */
   public static XJsonObject settings(int type, Object source)
   {
      if (source == null)
         return null;

      // MODULE_SPEED_DESK and MODULE_RISK_PULSE return null explicitly, and types not listed, such
      // as MODULE_ONE, MODULE_SCREAMER, MODULE_WATCHLIST, MODULE_SUMMARY and MODULE_CLOCK, reach
      // the final null as well.
      switch(type)
      {
         case MODULE_SNAP_QUOTE         : return SnapQuoteModule.createSettings(source);
         case MODULE_CHART              : return ChartModule.createSettings(source);
         case MODULE_CHART_GRID         : return ChartGridModule.createSettings(source);
         case MODULE_RADAR              : return RadarModule.createSettings(source);
         case MODULE_EARNING_ESTIMATE   : return EarningEstimateModule.createSettings(source);
         case MODULE_FUNDAMENTAL        : return FundamentalModule.createSettings(source);
         case MODULE_CORP_ACTION        : return CorpActionModule.createSettings(source);
         case MODULE_OPTION_CHAIN       : return OptionChainModule.createSettings(source);
         case MODULE_FUTURE_CHAIN       : return FutureChainModule.createSettings(source);
         case MODULE_FUTURE_SPREADS     : return FutureSpreadsModule.createSettings(source);
         case MODULE_FUTURE_CURVE       : return FutureCurveModule.createSettings(source);
         case MODULE_CREDIT             : return CreditModule.createSettings(source);
         case MODULE_NEWS               : return NewsModule.createSettings(source);
         case MODULE_SPEED_DESK         : return null;
         case MODULE_TIME_AND_SALES     : return TimeAndSalesModule.createSettings(source);
         case MODULE_CHAT               : return ChatModule.createSettings(source);
         case MODULE_RISK_PULSE         : return null;
         case MODULE_BROWSER            : return BrowserModule.createSettings(source);
         case MODULE_ANALYST_ESTIMATES  : return AnalystEstimateModule.createSettings(source);
         case MODULE_HOLDINGS           : return HoldingsModule.createSettings(source);
         case MODULE_COMPARISON         : return ComparisonModule.createSettings(source);
         case MODULE_CALENDAR           : return CalendarModule.createSettings(source);
         case MODULE_MARKET_SNAPSHOT    : return MarketSnapshotModule.createSettings(source);
         case MODULE_TEARSHEET          : return TearsheetModule.createSettings(source);
         case MODULE_PORTFOLIO_ANALYTICS: return PortfolioAnalyticsModule.createSettings(source);
         case MODULE_ANALYST_PROFILE    : return AnalystProfileModule.createSettings(source);
      }
      return null;
   }

   /**
    * Set true on construction, cleared by destroy(boolean) and set again by refresh before it
    * rebuilds.
    */
   private boolean isActive   = true;
   /**
    * refresh replaces this with a fresh bar; isLoading, setLoading and draw all go through the
    * current instance.
    */
   private LoadingBar loadBar = null;

   public Module()
   {
      // The bar starts at 5% "Initializing", so the module shows progress from creation until
      // build reports 1.0 "Done".
      loadBar = new LoadingBar(this);
      setLoading(0.05, "Initializing");
   }
  
   public boolean isActive()
   {
      return isActive;
   }
   
   /** is module in loading mode? */
   public boolean isLoading()
   {
      // refresh and destroy(true) both rely on this flag to avoid overlapping a build that is
      // still running.
      return loadBar.isLoading;
   }
   
   /** build module, in async mode the build is submitted to pool */
   public void build(XJsonObject settings, boolean async)
   {
      // The async branch only resubmits the same call with async false on the pool, so all real
      // work runs through the else branch. settings is reassigned in that branch, so it is not
      // effectively final, and the lambda needs the final local, which holds the same reference.
      if (async)
      {
         final XJsonObject settingsCopy = settings;
         Helper.submitToPool(() -> build(settingsCopy, false));
      }
      else                  
      {
         // A null argument falls back to DEFAULTS for the scheme's type, so getScheme must return
         // a non-null scheme before build runs.
         if (settings == null)
            settings = Module.DEFAULTS.get(getScheme().type);

         XLogger.log("Module build: %s", getScheme().name);

         // The subclass hook runs first, then the bar is set to complete, and only then are layout
         // and redraw called, so the first full paint shows the built content.
         build(settings);
         
         setLoading(1.0, "Done");         
      
         layout();
         redraw();
      }
   }

   /**
    * Lifecycle hooks with empty defaults; subclasses override the ones they need, and
    * destroy(boolean) and refresh call destroy() and build(settings) at fixed points.
    */
   public void build(XJsonObject settings) {}
   public void destroy() {}
   public void pause() {}
   public void resume() {}
   
   /** build again in asynchronous mode */
   public void refresh()
   {
      // A refresh that arrives while a build is still loading is ignored rather than queued.
      if (isLoading())
         return;

      // Settings are taken from the scheme before destroy and clear run, so the rebuild receives
      // the state the module had while it was live.
      XJsonObject settings = getScheme().buildSettings(false);
      // Besides tearing down the module, this hides the scheme's window and clears isActive, which
      // the next lines restore.
      destroy(true);  // destroy module and wait
      clear();
      
      isActive = true;

      // reset loading bar
      loadBar = new LoadingBar(this);
      // The new bar is set back to 5% so draw shows progress again while the asynchronous build
      // runs.
      setLoading(0.05, "Initializing");
      
      // do again, in asynchronous mode
      build(settings, true);   
   }

   /** optionally wait while module is loading, then destroy it */
   public void destroy(boolean wait)
   {
      // Polls every 500 ms with no upper bound; the loop ends only once the loading bar reports it
      // is no longer loading.
      if (wait)
         while(isLoading())
            XTimer.sleep(500);  // wait until thread is working
      
      XLogger.log("Module destroy: %s", getScheme().name);
      
      // The module is marked inactive and its window hidden before the subclass destroy hook runs.
      isActive = false;
      getScheme().getWindow().setVisible(false);
      destroy();
   }
   
   /** set loading text and progress*/
   public final void setLoading(double factor, Object message)
   {
      // The factor runs from 0.05 at construction to 1.0 after build in this class; the message is
      // passed through to the bar unchanged.
      loadBar.set(factor, message);
   }
   
   /**
    * Every lifecycle path here (build, refresh, destroy) reads the scheme's type, name, window or
    * settings through this method.
    */
   public abstract ModuleScheme getScheme();
   public void updateScheme() {}
   /** set/unset view mode */
   public void setViewMode(boolean viewMode) {}
   
   /** set symbol */
   public void setSymbol(XString symbol) {}

   /** module can respond to Portfolio selection by user */
   public void setPortfolio(Portfolio portfolio) {};
   
   /** set ticker link for module */
   public void setLink(XString ticker)
   {
      // Links are routed through setSymbol, so a subclass that overrides only setSymbol also
      // responds to ticker links.
      setSymbol(ticker);
   }
  
   @Override
   protected void draw(XGraphics graphics)
   {
      super.draw(graphics);

      // The bar is drawn after the page content, over the full width and height, so it covers the
      // module while loading.
      if (loadBar.isLoading)
         loadBar.draw(graphics, getWidth(), getHeight());
   }
}
