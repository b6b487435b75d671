/*
 * Builds a page that stacks a title-and-logo header, a scroll area holding a list of fields, and a
 * footer row of fields, all drawn through FundamentalsField.drawField. This page owns the shared
 * state: the quote, fundamentals, module and scheme live here, and the header, body and footer
 * read them back through their reference to this page each time they draw. Callers choose what to
 * show with setFields, passing any field arrays such as the static ones below, and supply data
 * with update; both end in redraw. setFont sets the page width and passes the font down to the
 * three parts.
 */
package com.evveren.module.tearsheet;

import com.evveren.connection.Fundamentals;
import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

/**
 * Tearsheet Description
 */
public class TearsheetDescription extends XPage {
  // Public data.
  public static final FundamentalsField [] BODY_COMMON_FIELDS = new FundamentalsField [] {
    new FundamentalsField(10, "Description"           , "LongBusinessDescription",       "BusinessDescription", -1),
    new FundamentalsField(12, "Competitors:"          , "competitors"),
    new FundamentalsField(12, "Part of ETF:"          , "constituents"),
    new FundamentalsField(6,  "3m Average Volume"     , "AverageDailyVolumeLast3Months", 0),
    new FundamentalsField(6,  "52 Week High"          , "HighPriceLast52Weeks"),
    new FundamentalsField(6,  "52 Week Low"           , "LowPriceLast52Weeks"),
    new FundamentalsField(6,  "PE [TTM]"              , "PERatio"),
    new FundamentalsField(6,  "Peer Group PE"         , "peer_group_pe"),
    new FundamentalsField(6,  "BETA (5Yr S&P 500)"    , "Beta60Month"),
    new FundamentalsField(4,  "CUSIP"                 , "CUSIP"),
    new FundamentalsField(4,  "ISIN"                  , "ISIN"),
    new FundamentalsField(6,  "Employees"             , "NumberOfEmployees",             0),
    new FundamentalsField(0,  null                    , null),
    new FundamentalsField(4,  "Next Earnings Event"   , "next_earnings"),
    new FundamentalsField(4,  "Analyst Avg Opinion"   , "mean_recommendation"),
    new FundamentalsField(4,  "Analyst Qrtrly EPS Est.", "qtr_estimate"),
    new FundamentalsField(4,  "Analyst Annual EPS Est.", "annual_estimate"),
    new FundamentalsField(4,  "Ex-Dividend Date"      , "DividendExDate"),
    new FundamentalsField(6,  "Outstanding Shares"    , "SharesOutstanding"),
    new FundamentalsField(0,  null                    , null),
    new FundamentalsField(4,  "CEO"                   , "CEO"),
    new FundamentalsField(5,  "Full Management Team"  , "http://rankandfiled.com/#/public/##SYMBOL##/people")
  };
  /**
   * Four entries name a StockField constant instead of a string key, and each of them uses type
   * code 1, as does the "v*p" entry; every other entry passes a string key or null.
   */
  public static final FundamentalsField [] BODY_FUND_FIELDS = new FundamentalsField [] {
    new FundamentalsField(2,  "Summary Data"        , null),
    new FundamentalsField(4,  "ETF Type"            , "etf_type"),
    new FundamentalsField(4,  "ETF Objective"       , "bb_objective"),
    new FundamentalsField(4,  "Asset Class"         , "bb_asset_class"),
    new FundamentalsField(4,  "Geographic Focus"    , "bb_geographical_focus"),
    new FundamentalsField(4,  "Leveraged"           , "leveraged"),
    new FundamentalsField(4,  "Sponsor"             , "sponsor"),
    new FundamentalsField(4,  "Inception Date"      , "inception_date"),
    new FundamentalsField(8,  "Expense Ratio"       , "expense_ratio"),
    new FundamentalsField(6,  "AUM"                 , "aum"),
    new FundamentalsField(6,  "NAV"                 , "nav"),
    new FundamentalsField(2,  "Portfolio Data"      , null),
    new FundamentalsField(6,  "Wghted Avg Mkt Cap"  , "market_cap"),
    new FundamentalsField(1,  "52 Week High"        , StockField.FIELD_YEAR_HIGH),
    new FundamentalsField(1,  "52 Week Low"         , StockField.FIELD_YEAR_LOW),
    new FundamentalsField(1,  "Dividend Yield %"    , StockField.FIELD_DIVIDEND_YIELD),
    new FundamentalsField(6,  "Number of Holdings"  , "total_holdings"),
    new FundamentalsField(2,  "Liquidity"           , null),
    new FundamentalsField(1,  "Avg Daily 20D Shr Vlm", StockField.FIELD_AVG_VOLUME),
    new FundamentalsField(1,  "Avg Daily 20D Vlm"   , "v*p"),
    new FundamentalsField(2,  "Reference Information", null),
    new FundamentalsField(4,  "Exchange"            , "exchange"),
    new FundamentalsField(4,  "CUSIP"               , "cusip"),
    new FundamentalsField(4,  "ISIN"                , "isin"),
    new FundamentalsField(5,  "Sponsor Fact Sheet"  , "http://www.google.com/search?q=sponsor+fact+sheet+pdf+etf+##SYMBOL##&btnI"),
  };
  /**
   * The footer resets pen.y to 8 before each field, so footer entries share one row and only the
   * pen.x movement inside drawField separates them.
   */
  public static final FundamentalsField [] FOOTER_COMMON_FIELDS = new FundamentalsField []{
    new FundamentalsField(11, "Set Price Alert"   , "alert:0"),
    new FundamentalsField(5,  "Set News Alert"    , "alert:2")
  };
  /**
   * setFields takes a single footer array, so showing these together with the other footer entries
   * needs one combined array.
   */
  public static final FundamentalsField [] FOOTER_FUND_FIELDS = new FundamentalsField []{
    new FundamentalsField(5,  "See full holdings data", "https://tearsheet.vendor.example/holdings.php?user=##USER##&auth=##AUTH##&symbol=##SYMBOL##&module=true")
  };
  // Private and protected data.
  private TearsheetDescriptionHeader          header                        = null;
  private TearsheetDescriptionBody            body                          = null;
  private TearsheetDescriptionFooter          footer                        = null;
  private XScroll                             scroll                        = null;
  /**
   * These four are protected so the package-private header, body and footer can read them directly
   * while drawing; a null fundamentals makes all three skip their fields and title.
   */
  protected Quote                             quote                         = null;
  protected Fundamentals                      fundamentals                  = null;
  protected TearsheetModule                   module                        = null;
  protected TearsheetScheme                   scheme                        = null;

  // Constructor.
  public TearsheetDescription (TearsheetModule module, TearsheetScheme scheme) {
    // Allocate resources.
    this.module                               = module;
    this.scheme                               = scheme;
    // Each child keeps a back-reference to this page; setFields dereferences all three children
    // without a null check, so they must exist before it is called.
    this.header                               = new TearsheetDescriptionHeader(this);
    this.body                                 = new TearsheetDescriptionBody(this);
    this.footer                               = new TearsheetDescriptionFooter(this);
    // The body sits inside a scroll container because the body resizes its own height to fit the
    // fields it draws; hiding the scroll in setFields hides the body with it.
    this.scroll                               = new XScroll(this.body,false,true);
    // Build layout.
    setHeader(this.header);
    setCenter(this.scroll);
    setFooter(this.footer);
  }

  /**
   * Width is font width times 34, floored at 288: a font width of 10 gives 340, while 8 gives 272,
   * which is raised to 288. The null checks skip children that the constructor has not yet
   * assigned if this runs first. The header gets a font derived from this one; the body and footer
   * get it unchanged.
   */
  public void setFont (XFont font) {
    super.setFont(font);
    setSize(font.getWidth()*34>288 ? font.getWidth()*34 : 288,-2);
    if (this.header!=null) this.header.setFont(font.derive(5,1));
    if (this.body  !=null) this.body  .setFont(font);
    if (this.footer!=null) this.footer.setFont(font);
  }

  /**
   * A null body array hides the scroll area and a null footer array hides the footer. The arrays
   * are stored by reference, so later changes to a passed array appear on the next draw.
   */
  public void setFields (Object title, FundamentalsField[] body, FundamentalsField[] footer) {
    // Set values.
    this.header.title                         = XString.get(title);
    this.body  .fields                        = body;
    this.footer.fields                        = footer;
    this.scroll.setVisible(this.body.fields!=null);
    this.footer.setVisible(this.footer.fields!=null);
    // Redraw.
    redraw();
  }

  /**
   * Stores new data without touching the field lists, then redraws; null fundamentals blank the
   * body, the footer and the header title until data arrives again.
   */
  public void update (Quote quote, Fundamentals fundamentals) {
    // Set values.
    this.quote                                = quote;
    this.fundamentals                         = fundamentals;
    // Redraw.
    redraw();
  }
}
