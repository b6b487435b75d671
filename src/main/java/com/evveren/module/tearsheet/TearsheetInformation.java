/*
 * Draws a fixed grid of company fundamentals in four side-by-side columns, each column a list of
 * FundamentalsField rows from BODY_FIELDS whose type codes, labels and key strings are interpreted
 * inside drawField. update stores the quote and fundamentals and recomputes the component's
 * height, which is zero while fundamentals are null, so the block collapses; each recomputation
 * asks a non-null module to lay out again. Pointer events feed a hover position and a one-shot
 * click to every drawField call, and the pointer shape returned through those calls is applied
 * after all columns. The screener row's target comes from Properties.get, which runs once at class
 * initialisation because BODY_FIELDS is static final.
 */
package com.evveren.module.tearsheet;

import com.evveren.connection.Fundamentals;
import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XString;

/**
 * Tearsheet Information
 */
public class TearsheetInformation extends XSpacer implements XMotionListener {
  // Private data.
  private static final FundamentalsField [][] BODY_FIELDS                   = new FundamentalsField [][] {
                                                                                new FundamentalsField [] {
                                                                                  new FundamentalsField(2,  "Income Statement"          , null),
                                                                                  new FundamentalsField(6,  "Revenue [TTM]"             , "SalesOrRevenue"),
                                                                                  new FundamentalsField(6,  "EBITDA [TTM]"              , "EBITDA"),
                                                                                  new FundamentalsField(6,  "Net Income [TTM]"          , "ConsolidatedNetIncome"),
                                                                                  new FundamentalsField(7,  "Gross Margin [TTM]"        , "GrossIncomeMargin"),
                                                                                  new FundamentalsField(6,  "Diluted GAAP EPS [TTM]"    , "EPSFullyDiluted"),
                                                                                  new FundamentalsField(8,  "Dividend Yield [TTM]"      , "DividendYieldFiscal"),
                                                                                  new FundamentalsField(2,  "Balance Sheet & Capitalization", null),
                                                                                  new FundamentalsField(6,  "Market Cap (prev close)"   , "MarketCapitalization"),
                                                                                  new FundamentalsField(6,  "Total Debt [TTM]"          , "TotalDebt"),
                                                                                  new FundamentalsField(6,  "Cash & ST Investments"     , "CashShortTermInvestments"),
                                                                                  new FundamentalsField(6,  "Enterprise Value (EV)"     , "TotalEnterpriseValue")
                                                                                },
                                                                                new FundamentalsField [] {
                                                                                  new FundamentalsField(2,  "Valuation"                 , null),
                                                                                  new FundamentalsField(7,  "EV/Revenue [TTM]"          , "TotalEnterpriseValue", "SalesOrRevenue", -1),
                                                                                  new FundamentalsField(7,  "EV/EBITDA [TTM]"           , "TotalEnterpriseValue", "EBITDA"        , -1),
                                                                                  new FundamentalsField(6,  "PEG Ratio [TTM]"           , "PEGRatio"),
                                                                                  new FundamentalsField(7,  "EV/FCF [TTM]"              , "TotalEnterpriseValue", "FreeCashFlow"  , -1),
                                                                                  new FundamentalsField(7,  "Total Debt/EBITDA"         , "TotalDebt"           , "EBITDA"        , -1),
                                                                                  new FundamentalsField(6,  "Price to Book"             , "PriceToBook"),
                                                                                  new FundamentalsField(8,  "Return on Assets [TTM]"    , "ReturnOnAssets"),
                                                                                  new FundamentalsField(8,  "Return on Equity [TTM]"    , "ReturnOnCommonEquity"),
                                                                                  new FundamentalsField(2,  "Cash Flow"                 , null),
                                                                                  new FundamentalsField(6,  "Free Cash Flow [TTM]"      , "FreeCashFlow"),
                                                                                  new FundamentalsField(6,  "Price to FCF [TTM]"        , "PriceToFreeCashFlow")
                                                                                },
                                                                                new FundamentalsField [] {
                                                                                  new FundamentalsField(2,  "Additional Resources"      , null),
                                                                                  new FundamentalsField(11, "Company Website"           , "tag:Website"),
                                                                                  new FundamentalsField(11, "SEC Filings"               , "http://rankandfiled.com/#/public/##SYMBOL##/table"),
                                                                                  new FundamentalsField(11, "Call Transcripts"          , "http://seekingalpha.com/symbol/##SYMBOL##/transcripts"),
                                                                                  new FundamentalsField(11, "Insider Trades"            , "http://www.nasdaq.com/symbol/##SYMBOL##/ownership-summary"),
                                                                                  new FundamentalsField(11, "Institutional Owners"      , "module:30"),
                                                                                  new FundamentalsField(11, "Short Interest"            , "http://www.nasdaq.com/symbol/##SYMBOL##/short-interest"),
                                                                                  new FundamentalsField(0,  null                        , null),
                                                                                  new FundamentalsField(3,  "[TTM = Trailing Twelve Months]", null),
                                                                                  new FundamentalsField(11, "Full Financial Statements" , "module:19"),
                                                                                  new FundamentalsField(11, "Screener"                  , Properties.get("TEARSHEET_SCREENER_URL","https://tools.vendor.example/screener/view.aspx?v=stock-screens&auth=AUTH_TOKEN"))
                                                                                },
                                                                                new FundamentalsField [] {
                                                                                  new FundamentalsField(2,  "Address"                   , null),
                                                                                  new FundamentalsField(9,  null                        , "Address1"),
                                                                                  new FundamentalsField(9,  null                        , "City"),
                                                                                  new FundamentalsField(9,  null                        , "State"),
                                                                                  new FundamentalsField(9,  null                        , "CorporateLocation"),
                                                                                  new FundamentalsField(11, "MAP"                       , "map:http://www.google.com/maps/search/"),
                                                                                  new FundamentalsField(9,  null                        , "PhoneNumber"),
                                                                                  new FundamentalsField(0,  null                        , null),
                                                                                  new FundamentalsField(11, "Bonds"                     , "http://quicktake.morningstar.com/StockNet/bonds.aspx?Symbol=##SYMBOL##"),
                                                                                  new FundamentalsField(11, "Analyst Estimates"         , "module:27"),
                                                                                  new FundamentalsField(11, "Company Events"            , "module:20")
                                                                                }
                                                                              };
  // Private data.
  private Quote                               quote                         = null;
  /**
   * Unlike TearsheetDescription's parts, this component holds its own references to the data and
   * context rather than reading them from a parent page.
   */
  private Fundamentals                        fundamentals                  = null;
  private TearsheetModule                     module                        = null;
  private TearsheetScheme                     scheme                        = null;
  /**
   * -1 means no hover position or no pending click; a press sets both pairs, a move updates the
   * hover pair and an exit clears it.
   */
  private int                                 moveX                         = -1;
  private int                                 moveY                         = -1;
  private int                                 clickX                        = -1;
  private int                                 clickY                        = -1;

  // Constructor.
  public TearsheetInformation (TearsheetModule module, TearsheetScheme scheme) {
    super(-2,-1);
    // Save values.
    this.module                               = module;
    // module may be null; updateSize checks it before asking for a layout.
    this.scheme                               = scheme;
    // Receive motion events.
    addMotionListener(this);
  }

  /**
   * Changing the font changes the row height, so the component's height is recomputed here.
   */
  public void setFont (XFont font) {
    super.setFont(font);
    updateSize();
  }

  /**
   * Unlike the description page, this does not call redraw; updateSize sets the new size and asks
   * the module for a layout.
   */
  public void update (Quote quote, Fundamentals fundamentals) {
    // Save values.
    this.quote                                = quote;
    this.fundamentals                         = fundamentals;
    // Update size.
    updateSize();
  }

  /**
   * Height is 13 rows of the font height plus 4, one row more than the 12 entries in each of the
   * two longest columns; with a 14-pixel font that is 18 × 13 = 234. Null fundamentals give a
   * height of 0. A layout is requested on every call, even when the size did not change.
   */
  private void updateSize () {
    // Determine size.
    setSize(-2,this.fundamentals==null ? 0 : (getFont().getHeight()+4)*13);
    // Update module.
    if (this.module!=null) this.module.layout();
  }

  // XMotionListener
  public void onPress   (XString alias, XComponent component, XEvent event) {this.moveX=this.clickX=event.x;this.moveY=this.clickY=event.y;redraw();}
  public void onRelease (XString alias, XComponent component, XEvent event) {}
  public void onDrag    (XString alias, XComponent component, XEvent event) {}
  /**
   * Every pointer move redraws all four columns so the hover state stays current.
   */
  public void onMove    (XString alias, XComponent component, XEvent event) {this.moveX=event.x;this.moveY=event.y;redraw();}
  public void onEnter   (XString alias, XComponent component, XEvent event) {}
  /**
   * Leaving clears only the hover position; a pending click stays in clickX and clickY until a
   * draw gets past the fundamentals check.
   */
  public void onExit    (XString alias, XComponent component, XEvent event) {this.moveX=-1;this.moveY=-1;redraw();}

  // Draw component.
  protected void draw (XGraphics graphics) {
    // Call parent.
    super.draw(graphics);
    // With no fundamentals only the superclass drawing happens, and updateSize has already set the
    // height to 0.
    if (this.fundamentals==null) return;
    // Get size.
    int                                       width                         = getWidth();
    // fieldH is the font height plus 4, the same row unit updateSize uses to compute the height.
    int                                       fieldH                        = graphics.getFont().getHeight()+4;
    int                                       cursor                        = 0;
    // pen.x starts at 8 and accumulates across columns, while pen.y restarts at 0 for each column.
    XPoint                                    pen                           = new XPoint(8,0);
    // Render columns.
    for (int column=0;column<BODY_FIELDS.length;column++) {
      pen.y                                     = 0;
      // The first two columns take 30% of the width each and the last two take 20% each, summing
      // to the full width before gaps. With a width of 1000, the columns start at x = 8, 316, 624
      // and 832 and get field widths of 292, 292, 192 and 192.
      double                                    columnW                       = column<2 ? .3 : .2;
      // Background.
      graphics.setColor(this.scheme.background);
      // Each column's strip is repainted with the background before its fields. The strip starts
      // 16 pixels left of pen.x so the gap before the column is covered too; for the first column
      // that is x = -8. Because pen.y is 0 here, the strip runs the full height.
      graphics.fillRect(pen.x-16,pen.y,width*columnW+16,getHeight()-pen.y);
      // Draw fields.
      for (int index=0;index<BODY_FIELDS[column].length;index++) {
        // Every field in every column gets the same hover and click values; the cursor value each
        // drawField returns is carried into the next call.
        cursor                                    = FundamentalsField.drawField(graphics,this,this.module,this.scheme,this.quote,this.fundamentals,BODY_FIELDS[column][index],pen,(int)(width*columnW)-8,fieldH,cursor,this.moveX,this.moveY,this.clickX,this.clickY);
      }
      // Next.
      pen.x                                     += width*columnW+8;
    }
    // Clear click.
    this.clickX                               = -1;
    // The click is cleared once, after all four columns, so during one draw a press is tested
    // against every field.
    this.clickY                               = -1;
    // Update pointer.
    setCursor(cursor);
  }
}
