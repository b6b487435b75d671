/*
 * Shows an option chain as a scrollable grid with call columns on the left, the strike in the
 * middle and put columns on the right, one row per strike pairing a put quote with a call quote.
 * The expected order is clearOptions, then addOption for each option, then requestOptions: that
 * filters the rows by the scheme, sorts them, subscribes to quotes and ends the loading screen.
 * Each quote callback swaps the new Quote into its row, re-marks the money row, re-sorts and
 * redraws. Header clicks cycle the sort order, and row clicks open a menu whose actions use
 * menuQuote. The scroll bar position is turned into the startY offset by updateScroll.
 */
package com.evveren.module.optionChain.table;

import com.evveren.connection.Connection;
import com.evveren.connection.Option;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.connection.StockField;
import com.evveren.module.Module;
import com.evveren.module.one.OneModule;
import com.evveren.module.optionChain.OptionChainModule;
import com.evveren.module.optionChain.OptionChainScheme;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XIterator;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.component.XScrollBar;
import com.fendafen.component.XScrollListener;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XSystem;

/**
 * Acts as its own quote, action, motion and scroll listener, so all table state is changed from
 * these callbacks and the public loading methods.
 */
public class OptionTable extends XPage implements QuoteListener, XActionListener,
                                                  XMotionListener, XScrollListener {
  /**
   * Ids 0 to 10 are put-side and 11 to 21 call-side; drawCell colours text by these id ranges, so
   * renumbering breaks it. PUTS and CALLS have zero weight and are only used as top-row labels.
   */
  public static final OptionColumn COLUMN_PUTS           = new OptionColumn( 0, true, "Puts", 0.0 );
  public static final OptionColumn COLUMN_PUT_SYMBOL     = new OptionColumn( 1, true, "Symbol", 2.5 );
  public static final OptionColumn COLUMN_PUT_LAST_PRICE = new OptionColumn( 2, true, "Last Price", 1.2 );
  public static final OptionColumn COLUMN_PUT_CHANGE     = new OptionColumn( 3, true, "Change", 0.75 );
  public static final OptionColumn COLUMN_PUT_BID_PRICE  = new OptionColumn( 4, true, "Bid Price", 1.0 );
  public static final OptionColumn COLUMN_PUT_BID_SIZE   = new OptionColumn( 5, true, "Bid Size", 1.0 );
  public static final OptionColumn COLUMN_PUT_ASK_PRICE  = new OptionColumn( 6, true, "Ask Price", 1.0 );
  public static final OptionColumn COLUMN_PUT_ASK_SIZE   = new OptionColumn( 7, true, "Ask Size", 1.0 );
  public static final OptionColumn COLUMN_PUT_VOLUME     = new OptionColumn( 8, true, "Volume", 1.0 );
  public static final OptionColumn COLUMN_PUT_INTEREST   = new OptionColumn( 9, true, "Interest", 0.75 );
  public static final OptionColumn COLUMN_PUT_EXPIRY     = new OptionColumn( 10, true, "Days to Expiry", 1.5 );
  public static final OptionColumn COLUMN_CALLS          = new OptionColumn( 11, true, "Calls", 0.0 );
  public static final OptionColumn COLUMN_CALL_SYMBOL    = new OptionColumn( 12, true, "Symbol", 2.5 );
  public static final OptionColumn COLUMN_CALL_LAST_PRICE= new OptionColumn( 13, true, "Last Price", 1.2 );
  public static final OptionColumn COLUMN_CALL_CHANGE    = new OptionColumn( 14, true, "Change", 0.75 );
  public static final OptionColumn COLUMN_CALL_BID_PRICE = new OptionColumn( 15, true, "Bid Price", 1.0 );
  public static final OptionColumn COLUMN_CALL_BID_SIZE  = new OptionColumn( 16, true, "Bid Size", 1.0 );
  public static final OptionColumn COLUMN_CALL_ASK_PRICE = new OptionColumn( 17, true, "Ask Price", 1.0 );
  public static final OptionColumn COLUMN_CALL_ASK_SIZE  = new OptionColumn( 18, true, "Ask Size", 1.0 );
  public static final OptionColumn COLUMN_CALL_VOLUME    = new OptionColumn( 19, true, "Volume", 1.0 );
  public static final OptionColumn COLUMN_CALL_INTEREST  = new OptionColumn( 20, true, "Interest", 0.75 );
  public static final OptionColumn COLUMN_CALL_EXPIRY    = new OptionColumn( 21, true, "Days to Expiry", 1.5 );
  public static final OptionColumn COLUMN_STRIKE_PRICE   = new OptionColumn( 22, true, "Strike Price", 1.3 );

  /**
   * Left-to-right layout order: calls, strike, puts. onRelease relies on calls being in the left
   * half when it picks menuQuote.
   */
  public static final OptionColumn[] COLUMNS_ALL = new OptionColumn[] {
    COLUMN_CALL_SYMBOL,
    COLUMN_CALL_EXPIRY,
    COLUMN_CALL_LAST_PRICE,
    COLUMN_CALL_CHANGE,
    COLUMN_CALL_BID_PRICE,
    COLUMN_CALL_BID_SIZE,
    COLUMN_CALL_ASK_PRICE,
    COLUMN_CALL_ASK_SIZE,
    COLUMN_CALL_VOLUME,
    COLUMN_CALL_INTEREST,
    COLUMN_STRIKE_PRICE,
    COLUMN_PUT_SYMBOL,
    COLUMN_PUT_EXPIRY,
    COLUMN_PUT_LAST_PRICE,
    COLUMN_PUT_CHANGE,
    COLUMN_PUT_BID_PRICE,
    COLUMN_PUT_BID_SIZE,
    COLUMN_PUT_ASK_PRICE,
    COLUMN_PUT_ASK_SIZE,
    COLUMN_PUT_VOLUME,
    COLUMN_PUT_INTEREST
  };

  public XFont   headerFont  = XFont.bold( 11 );
  public XFont   stockFont   = XFont.plain( 11 );
  /**
   * Two text heights of 11pt plus 8 pixels of padding; draw recomputes this when the scheme font
   * size changes.
   */
  public int     cellHeight  = headerFont.getHeight() + 8;
  
  /**
   * Each row is stored under two keys, its option symbol and the opposite-side symbol, so lookups
   * by either put or call symbol reach the same row.
   */
  private XHash<XString, OptionRow> options   = new XHash<XString, OptionRow>();
  /**
   * The rows currently shown, in display order, and each one is subscribed to quotes; a subset of
   * the values in options.
   */
  private XArray<OptionRow>         stocks    = new XArray<OptionRow>();
  private XArray<OptionColumn>      columns   = new XArray<OptionColumn>();
  /**
   * Null means the default order, by strike and then by put symbol; sortBack flips any order to
   * descending.
   */
  private OptionColumn              sortBy    = null;
  private boolean                   sortBack  = false;
  /**
   * In view mode the scroll bar stays hidden even when rows overflow.
   */
  private boolean                   isView    = false;
  private boolean                   isLoading = false;
  /**
   * Pixel offsets of the table; startY is zero or negative and comes from the scroll position.
   */
  private int                       startX    = 0;
  private int                       startY    = 0;
  /**
   * Sum of all column weights, 24.7 for COLUMNS_ALL, used as the divisor when sharing the width.
   */
  private double                    weight    = 0.0;
  /**
   * Hovered header column and row index, where -1 means none.
   */
  private int                       activeColumn = -1;
  private int                       activeRow    = -1;
  /**
   * Quote of the row half last clicked, read by the menu actions in onAction.
   */
  private Quote                     menuQuote    = null;
  
  private XScrollBar barV   = new XScrollBar( false, "scroll", this );

  private OptionChainModule  module = null;
  private OptionChainScheme  scheme = null;
  
  /**
   * Builds fresh column objects per table, because draw writes each column's width and the shared
   * static columns must not carry one table's layout.
   */
  public OptionTable( OptionChainModule module, OptionChainScheme scheme ) {
    this.module = module;
    this.scheme = scheme;
    
    for( int i = 0; i < COLUMNS_ALL.length; i ++ ) {
      OptionColumn column = new OptionColumn( COLUMNS_ALL[i] );
      columns.add( column );
      weight += column.weight;
    }
    setRight( barV );
    addMotionListener( this );
    addScrollListener( this );
  }

  /**
   * With full set, it also forgets every known option and shows the loading text until
   * requestOptions runs; in both cases it unsubscribes every shown put and call symbol before
   * emptying the rows.
   */
  public void clearOptions( boolean full ) {
    if( full ) {
      options.clear();
      isLoading = true;
    }

    XArray<XString> symbols = new XArray<XString>();
    for( int i = 0; i < stocks.size(); i ++ ) {
      OptionRow row = stocks.get( i );
      symbols.add( row.put.symbol );
      symbols.add( row.call.symbol );
    }
    if( !symbols.isEmpty() ) {
      Connection.getInstance().removeQuoteListener( symbols, this );
    }
    stocks.clear();
    
    updateScroll( true, true );
  }

  /**
   * The row is keyed by the opposite-side symbol, so when the other half of a pair arrives second
   * it finds the row and is dropped. No duplicate row is then made for one strike.
   */
  public void addOption( Option option ) {
    XString  sideSymbol = option.getSideSymbol( !option.isPut );
    OptionRow current = options.get( sideSymbol );
    if( current != null ) return; // same symbol is already there
    
    OptionRow row = new OptionRow( option, this );
    options.set( option.symbol, row );
    options.set( sideSymbol, row );
  }

  /**
   * Because each row sits in options under two keys, iteration meets it twice; the contains check
   * keeps a single copy in stocks. The filters: interval 30 drops weekly options, 7 keeps only
   * weekly ones, size 1 keeps only mini, size 2 drops mini.
   */
  public void requestOptions() {
    XIterator<OptionRow> it = options.iteratorValue();
    while( !it.isEmpty() ) {
      OptionRow row = it.next();
      if( ( scheme.interval == 30 ) && row.option.isWeekly ) continue;
      if( ( scheme.interval == 7  ) && !row.option.isWeekly ) continue;
      if( ( scheme.size     == 1  ) && !row.option.isMini   ) continue;
      if( ( scheme.size     == 2  ) && row.option.isMini    ) continue;
      if( stocks.contains( row ) ) continue;

      stocks.add( row );
    }
    // Sorting comes before subscribing so the first redraw is already in order.
    sortStocks();
    
    XArray<XString> symbols = new XArray<XString>();
    for( int i = 0; i < stocks.size(); i ++ ) {
      OptionRow row = stocks.get( i );
      symbols.add( row.put.symbol );
      symbols.add( row.call.symbol );
    }
    if( !symbols.isEmpty() ) {
      Connection.getInstance().addQuoteListener( symbols, this );
    }
    
    // Money marking needs the underlying quote from the module; it returns early if that has no
    // price yet.
    updateMoney( module.stockInfo.quote );
    updateScroll( true, true );
    
    isLoading = false;
    redraw();
  }

  public void setViewMode( boolean view ) {
    isView = view;
    updateScroll( true, true );
  }
  
  /**
   * Each pair is prefixed with the delimiter, and cut(1) removes the leading one; for example two
   * rows with ',' give "P1,C1,P2,C2". An empty table returns the empty string unchanged.
   */
  public XString getSymbols( char delimiter ) {
    XString symbols = new XString();
    for( int i = 0; i < stocks.size(); i ++ ) {
      OptionRow row = stocks.get( i );
      symbols = symbols.append( delimiter, row.put.symbol, delimiter, row.call.symbol );
    }
    return symbols.isEmpty() ? symbols : symbols.cut( 1 );
  }

  /**
   * One row is 1/(n+3) of the scroll range (two header rows plus one spare row). It sums the
   * fractions of rows before the first money row, stops after that run, and centres the run.
   * Example: 7 rows, money at index 3 gives estart 0.1, epos 0.3 and scroll 0.4 minus half the
   * extent.
   */
  public void moveToMoney() {
    double estart = 1.0 / ( stocks.size() + 3 );
    double epos   = 0.0;
    int    count  = 0;
    
    for( int i = 0; i < stocks.size(); i ++ ) {
      OptionRow row = stocks.get( i );
      if( row.isMoney ) {
        count ++;
      } else {
        // Only the first contiguous block of money rows is counted.
        if( count > 0 ) break;
        epos = epos + estart;
      }
    }
    if( count > 0 ) {
      barV.setScroll( epos + estart * count - barV.getExtent() / 2 );
    }
  }
  
  /**
   * Marks as money every row whose strike is nearest to the underlying last price. Strikes 95, 100
   * and 105 with price 101 give distances 6, 1 and 4, so all rows at 100 are marked. On a tie the
   * earlier row wins because the comparison is strict.
   */
  public void updateMoney( Quote quote ) {
    if( ( quote == null ) || ( quote.lastPrice == 0.0 ) || !scheme.highlightMoney ) {
      return;
    }

    double dif  = 0.0;
    double diff = 0.0;
    double diffPrice = 0.0;
    
    for( int i = 0; i < stocks.size(); i ++ ) {
      OptionRow row = stocks.get( i );
      dif = XMath.abs( row.option.strikePrice - quote.lastPrice );
      if( ( i == 0 ) || ( diff > dif ) ) {
        diff = dif;
        diffPrice = row.option.strikePrice;
      }
    }

    for( int i = 0; i < stocks.size(); i ++ ) {
      OptionRow row = stocks.get( i );
      // Rows at the same strike (for example weekly and monthly) are all marked, and the previous
      // marks are overwritten.
      row.isMoney = ( row.option.strikePrice == diffPrice );
    }
  }
  
  /**
   * refresh recomputes the bar size, step and visibility; reposition maps the scroll value to
   * startY. It does nothing before layout gives a height, or with no content height.
   */
  private void updateScroll( boolean refresh, boolean reposition ) {
    int height = getHeight();
    int mheight = ( stocks.size() + 3 ) * cellHeight;
    if( ( height <= 0 ) || ( mheight <= 0 ) ) return;
    
    if( refresh ) {
      // Example: 17 rows at cellHeight 23 give mheight 460; a 230-pixel view gives an extent of
      // 0.5 and a step of 1/20.
      barV.setExtent( (double)height / (double)mheight );
      barV.setStep( 1.0 / ( stocks.size() + 3 ) );
    }
    if( reposition ) {
      startX = 0;
      // With scroll 0.2 and mheight 460, startY becomes -92, shifting rows up by four cells.
      startY = -( int )( mheight * barV.getScroll() );
    }
    if( refresh ) {
      barV.setVisible( !isView && ( height < mheight ) );
      layout();
    }
  }

  /**
   * Text for one cell chosen by column id; an id not listed, such as the PUTS and CALLS labels,
   * yields EMPTY_VALUE.
   */
  private XString display( OptionColumn column, OptionRow row ) {
    // Decimals come from the put quote and are used for call and strike prices too.
    int decimals = scheme.getDecimals( row.put );
    
    return column.id == COLUMN_PUT_SYMBOL.id ? StockField.displayString( row.put.symbol ) :
           column.id == COLUMN_PUT_LAST_PRICE.id ? StockField.displayDouble( row.put.lastPrice, decimals ) :
           column.id == COLUMN_PUT_CHANGE.id ? StockField.displayDouble( row.put.change, decimals ) :
           column.id == COLUMN_PUT_BID_PRICE.id ? StockField.displayDouble( row.put.bidPrice, decimals ) :
           column.id == COLUMN_PUT_BID_SIZE.id ? StockField.displayInteger( row.put.bidSize ) :
           column.id == COLUMN_PUT_ASK_PRICE.id ? StockField.displayDouble( row.put.askPrice, decimals ) :
           column.id == COLUMN_PUT_ASK_SIZE.id ? StockField.displayInteger( row.put.askSize ) :
           column.id == COLUMN_PUT_VOLUME.id ? StockField.displayLong( row.put.volume, false ) :
           column.id == COLUMN_PUT_INTEREST.id ? StockField.displayDouble( row.put.openInterest ) :
           column.id == COLUMN_PUT_EXPIRY.id ? StockField.displayInteger( row.put.expireDays, ( row.put.expirationDate != null ) ) :
           column.id == COLUMN_CALL_SYMBOL.id ? StockField.displayString( row.call.symbol ) :
           column.id == COLUMN_CALL_LAST_PRICE.id ? StockField.displayDouble( row.call.lastPrice, decimals ) :
           column.id == COLUMN_CALL_CHANGE.id ? StockField.displayDouble( row.call.change, decimals ) :
           column.id == COLUMN_CALL_BID_PRICE.id ? StockField.displayDouble( row.call.bidPrice, decimals ) :
           column.id == COLUMN_CALL_BID_SIZE.id ? StockField.displayInteger( row.call.bidSize ) :
           column.id == COLUMN_CALL_ASK_PRICE.id ? StockField.displayDouble( row.call.askPrice, decimals ) :
           column.id == COLUMN_CALL_ASK_SIZE.id ? StockField.displayInteger( row.call.askSize ) :
           column.id == COLUMN_CALL_VOLUME.id ? StockField.displayLong( row.call.volume, false ) :
           column.id == COLUMN_CALL_INTEREST.id ? StockField.displayDouble( row.call.openInterest ) :
           column.id == COLUMN_CALL_EXPIRY.id ? StockField.displayInteger( row.call.expireDays, ( row.call.expirationDate != null ) ) :
           column.id == COLUMN_STRIKE_PRICE.id ? StockField.displayDouble( row.option.strikePrice, decimals ) :
                                                 StockField.EMPTY_VALUE;
  }
  
  // XPage
  @Override
  protected void draw( XGraphics g ) {
    super.draw( g );
    if( columns.isEmpty() ) return;
    
    // While loading, only the centred loading text is drawn, and the grid is skipped.
    if( isLoading ) {
      g.setColor( scheme.validColor );
      g.setFont( XFont.bold( 32 ) );
      g.drawTextAligned( new XString( "Loading %s...", module.toolbar.symbol ), 0, 0, getWidth(), getHeight(), 2, 2 );
      return;
    }

    if( headerFont.getSize() != scheme.moduleFontSize ) {
      headerFont = XFont.bold( scheme.moduleFontSize );
      stockFont  = XFont.plain( scheme.moduleFontSize );
      cellHeight = headerFont.getHeight() + 8;
    }
    // Called every frame, so resizes and row changes are picked up without separate handling.
    updateScroll( true, true );
    
    int sx = startX;
    int width  = getWidth() - 10;
    int height = getHeight();
    int colx = 0;
    OptionColumn colc = null;

    for( int i = 0; i < columns.size(); i ++ ) {
      OptionColumn column = columns.get( i );
      // Width is shared by weight; with width 988 and total 24.7 each unit is 40 pixels, so the
      // strike column gets 52 and a symbol column 100. A zero total falls back to 10 to avoid
      // dividing by zero.
      column.width = ( int )( width * column.weight / ( weight > 0 ? weight : 10.0 ) );
      // Rows start below the two header rows, and startY moves them up when scrolled.
      int y = startY + cellHeight * 2;
      
      for( int j = 0; j < stocks.size(); j ++ ) {
        OptionRow row = stocks.get( j );
        drawCell( g, sx, y, column.width, cellHeight, column, row, j );
        y += cellHeight;
      }
      // Headers are drawn after each column's cells, so rows scrolled upward are painted over by
      // the fixed header band. The strike header spans both header rows.
      if( column.id == COLUMN_STRIKE_PRICE.id ) {
        colx = sx;
        colc = column;
        drawHeader( g, sx, 0, column.width, cellHeight * 2, column, i );
      } else {
        drawHeader( g, sx, cellHeight, column.width, cellHeight, column, i );
      }
      sx += column.width;
    }
    if( colc != null ) {
      // Index -2 never equals activeColumn, so the Calls and Puts labels never get the hover
      // colour; they span the widths left and right of the strike column.
      drawHeader( g, 0, 0, colx, cellHeight, COLUMN_CALLS, -2 );
      drawHeader( g, colx + colc.width, 0, width - colx - colc.width, cellHeight, COLUMN_PUTS, -2 );
    }
    
    // clear area
    g.setColor( scheme.background );
    // Repaints the strip to the right of the last column with the background.
    g.fillRect( sx + 1, 0, 256, height );
  }
  
  /**
   * Marks a cell whose value just moved, using a tinted fill, an outline, or both. A zero change
   * draws nothing.
   */
  private void drawBorder( XGraphics g, double change, int x, int y, int width, int height ) {
    if( !( scheme.showChangeTicks || scheme.showTickBox ) || ( change == 0.0 ) ) return;

    XColor color = g.getColor();
    XColor borderColor = getValueColor( change, null, true );

    // The tick box fill is the direction colour blended 0.6 toward the current cell colour, and it
    // leaves that blend as the current colour. drawCell later reads it as the text background.
    if( scheme.showTickBox ) {
      g.setColor( borderColor.move( color, 0.6 ) );
      if( scheme.show3D ) {
        g.fill3DRect( x, y, width, height, true );
      } else {
        g.fillRect( x + 1, y + 1, width - 1, height - 1 );
      }
    }
    
    // The outline path restores the cell colour afterwards.
    if( scheme.showChangeTicks ) {
      g.setColor( borderColor );
      g.drawRect( x + 1, y + 1, width - 2, height - 2 );
      g.setColor( color );
    }
  }

  /**
   * dark picks the fill colours over the text colours. With a background it adjusts contrast: a
   * colour too close (difference under 0.5) moves toward the background's border colour, and one
   * over 1.0 moves 0.4 toward the background.
   */
  private XColor getValueColor( double change, XColor background, boolean dark ) {
    XColor color = change > 0.0 ? dark ? scheme.upFillColor : scheme.upChangeColor :
                   change < 0.0 ? dark ? scheme.downFillColor : scheme.downChangeColor :
                                         scheme.noChangeColor;
    
    if( background == null ) return color;
    double dif = color.difference( background );
    return ( dif < 0.5 ) ? color.move( background.border(), 0.4 ) :
           ( dif > 1.0 ) ? color.move( background, 0.4 ) : color;
  }
  
  /**
   * i is the column's index, compared with activeColumn for the hover colour.
   */
  private void drawHeader( XGraphics g, int x, int y, int width, int height, OptionColumn column, int i ) {
    int topHeader = ( ( column.id == COLUMN_STRIKE_PRICE.id ) || ( column.id == COLUMN_PUTS.id ) || ( column.id == COLUMN_CALLS.id ) ) ? 1 : 0;
    g.setFont( headerFont );
    g.setColor( i == activeColumn ? scheme.activeHeaderColor : topHeader != 0 ? scheme.topHeaderColor : scheme.headerColor );
    if( !scheme.show3D ) {
      g.fillRect( x, y, width, height );
      g.setColor( scheme.gridLineColor );
      g.drawRect( x, y, width, height );
    } else {
      g.fill3DRect( x, y, width, height, true );
    }
    
    g.setColor( scheme.headerTextColor );
    XString text = column.name;
    int tw = g.getFont().getWidth( text, g );
    // The strike, Puts and Calls labels are centred; if the text is wider than the cell it starts
    // at x+1. Other headers are left-aligned with 4 pixels of padding.
    if( topHeader != 0 ) {
      g.drawText( text, ( width > tw ) ? ( double )( x + ( width - tw ) / 2 ) : x + 1, y + ( height + headerFont.getSize() ) / 2 );
    } else {
      g.drawText( text, x + 4, y + ( height + headerFont.getSize() ) / 2 );
    }
    if( column == sortBy ) {
      // The sort arrow is sized from the cell height; at cellHeight 24, dx, iw and ih are all 4,
      // giving an 8-wide, 4-high triangle.
      int dx = cellHeight / 6, iw = cellHeight / 6, ih = cellHeight / 5;
      g.setColor( scheme.headerTextColor );
      // Ascending draws the apex below the base (pointing down), and descending draws it above
      // (pointing up).
      if( !sortBack ) {
        g.drawLine( x + dx, y + dx, x + dx + iw, y + dx + ih );
        g.drawLine( x + dx + iw, y + dx + ih, x + dx + iw * 2, y + dx );
        g.drawLine( x + dx + iw * 2, y + dx, x + dx, y + dx );
      } else {
        g.drawLine( x + dx, y + dx + ih, x + dx + iw, y + dx );
        g.drawLine( x + dx + iw, y + dx, x + dx + iw * 2, y + dx + ih );
        g.drawLine( x + dx + iw * 2, y + dx + ih, x + dx, y + dx + ih );
      }
    }
  }

  /**
   * Background priority: hovered row, then money row, then alternating symbol or line colours by
   * row parity.
   */
  private void drawCell( XGraphics g, int x, int y, int width, int height, OptionColumn column, OptionRow row, int i ) {
    XColor color = i == activeRow ? scheme.activeLineColor :
                   scheme.highlightMoney && row.isMoney ? scheme.moneyColor :
                   ( column.id == COLUMN_PUT_SYMBOL.id ) || ( column.id == COLUMN_CALL_SYMBOL.id ) ? ( ( i % 2 ) == 0 ? scheme.symbol1Color : scheme.symbol2Color ) :
                   ( ( i % 2 ) == 0 ? scheme.line1Color : scheme.line2Color );
    g.setColor( color );
    if( !scheme.show3D ) {
      g.fillRect( x, y, width, height );
      g.setColor( scheme.gridLineColor );
      g.drawRect( x, y, width, height );
      g.setColor( color );
    } else {
      g.fill3DRect( x, y, width, height, true );
    }
    
    if( column.id == COLUMN_PUT_LAST_PRICE.id ) {
      drawBorder( g, row.put.changeDirection, x, y, width, height );
    } else if( column.id == COLUMN_PUT_CHANGE.id ) {
      drawBorder( g, row.put.changeDirection, x, y, width, height );
    } else if( column.id == COLUMN_PUT_BID_PRICE.id ) {
      drawBorder( g, row.put.bidPriceDirection, x, y, width, height );
    } else if( column.id == COLUMN_PUT_BID_SIZE.id ) {
      drawBorder( g, row.put.bidSizeDirection, x, y, width, height );
    } else if( column.id == COLUMN_PUT_ASK_PRICE.id ) {
      drawBorder( g, row.put.askPriceDirection, x, y, width, height );
    } else if( column.id == COLUMN_PUT_ASK_SIZE.id ) {
      drawBorder( g, row.put.askSizeDirection, x, y, width, height );
    } else if( column.id == COLUMN_CALL_LAST_PRICE.id ) {
      drawBorder( g, row.call.changeDirection, x, y, width, height );
    } else if( column.id == COLUMN_CALL_CHANGE.id ) {
      drawBorder( g, row.call.changeDirection, x, y, width, height );
    } else if( column.id == COLUMN_CALL_BID_PRICE.id ) {
      drawBorder( g, row.call.bidPriceDirection, x, y, width, height );
    } else if( column.id == COLUMN_CALL_BID_SIZE.id ) {
      drawBorder( g, row.call.bidSizeDirection, x, y, width, height );
    } else if( column.id == COLUMN_CALL_ASK_PRICE.id ) {
      drawBorder( g, row.call.askPriceDirection, x, y, width, height );
    } else if( column.id == COLUMN_CALL_ASK_SIZE.id ) {
      drawBorder( g, row.call.askSizeDirection, x, y, width, height );
    }
    
    // The colour now current is the cell or tick box colour. Plain alternating lines and symbol
    // cells pass null, so the text colour is used without contrast adjustment; hover, money and
    // tick box backgrounds get adjusted.
    XColor background = g.getColor();
    if( ( background == scheme.line1Color ) || ( background == scheme.line2Color ) || ( column.id == COLUMN_PUT_SYMBOL.id ) || ( column.id == COLUMN_CALL_SYMBOL.id ) ) {
      background = null;
    }
    g.setFont( ( column.id == COLUMN_PUT_SYMBOL.id ) || ( column.id == COLUMN_CALL_SYMBOL.id ) ? headerFont : stockFont );
    
    // Change columns are always coloured by direction. With showDayChange, and in bid and ask
    // price columns, put-side ids (0 to 10) and the strike follow the put change, and call-side
    // ids (11 and up) follow the call change. The strike checks the put first. A zero change falls
    // back to the parity text colour.
    g.setColor( ( column.id == COLUMN_PUT_CHANGE.id ) || ( ( scheme.showDayChange || ( column.id == COLUMN_PUT_BID_PRICE.id ) || ( column.id == COLUMN_PUT_ASK_PRICE.id ) ) && ( ( column.id <= COLUMN_PUT_EXPIRY.id ) || ( column.id == COLUMN_STRIKE_PRICE.id ) ) && ( row.put.change != 0.0 ) ) ?
                getValueColor( row.put.change, background, false ) :
                ( column.id == COLUMN_CALL_CHANGE.id ) || ( ( scheme.showDayChange || ( column.id == COLUMN_CALL_BID_PRICE.id ) || ( column.id == COLUMN_CALL_ASK_PRICE.id ) ) && ( column.id >= COLUMN_CALLS.id ) && ( row.call.change != 0.0 ) ) ?
                getValueColor( row.call.change, background, false ) :
                    ( ( i % 2 ) == 0 ? scheme.text1Color : scheme.text2Color ) );
    g.drawText( display( column, row ), x + 2, y + ( height + stockFont.getSize() ) / 2 );
  }
  
  /**
   * Hit-tests only the header band, using widths from the last draw. In the upper header row only
   * the strike column counts, because it alone spans both rows. A point on a shared edge matches
   * the left column.
   */
  private int getColumn( int x, int y ) {
    if( x < startX ) return -1;
    if( columns.isEmpty() ) return -1;
    if( y > cellHeight * 2 ) return -1;
    
    x -= startX;
    int sx = 0;
    for( int i = 0; i < columns.size(); i ++ ) {
      OptionColumn column = columns.get( i );
      if( ( x >= sx ) && ( x <= sx + column.width ) ) {
        return ( y <= cellHeight ) && ( column.id != COLUMN_STRIKE_PRICE.id ) ? -1 : i;
      }
      sx += column.width;
    }
    return -1;
  }

  /**
   * Example: cellHeight 20, startY -40, y 65 gives 105/20 = 5, so row 3. Points in the header band
   * or past the last row return -1.
   */
  private int getRow( int x, int y ) {
    if( ( y < cellHeight * 2 ) || ( y - startY >= ( stocks.size() +  2 ) * cellHeight ) ) return -1;
    
    y -= startY;
    return y / cellHeight - 2;
  }
  
  /**
   * Returns true when the adjacent pair is out of order: ascending by default, descending when
   * sortBack is set.
   */
  private boolean swapF( double d1, double d2 ) {
    return sortBack ? d1 < d2 : d1 > d2;
  }

  /**
   * Nulls sort first when ascending and last when descending; two nulls never swap.
   */
  private boolean swapS( XString s1, XString s2 ) {
    if( ( s1 == null ) && ( s2 == null ) ) return false;
    if( s1 == null ) return sortBack;
    if( s2 == null ) return !sortBack;
    return sortBack ? s1.compare( s2 ) < 0 : s1.compare( s2 ) > 0;
  }

  /**
   * Orders by strike, and equal strikes fall back to the put symbol.
   */
  private boolean swapR( OptionRow row1, OptionRow row2 ) {
    return ( row1.option.strikePrice != row2.option.strikePrice ) ? swapF( row1.option.strikePrice, row2.option.strikePrice ) :
                                swapS( row1.put.symbol, row2.put.symbol );
  }

  /**
   * A bubble sort of adjacent swaps, which is stable, so equal keys keep their current order
   * across re-sorts on each quote.
   */
  private void sortStocks() {
    // changed is inverted: each pass sets it to 1 and a swap resets it to 0. The loop runs while
    // the last pass swapped, for at most n passes.
    for( int k = 0, changed = 0; ( k < stocks.size() ) && ( changed == 0 ); k ++ ) {
      changed = 1;
      for( int i = 0; i < stocks.size() - 1; i ++ ) {
        OptionRow row1 = stocks.get( i );
        OptionRow row2 = stocks.get( i + 1 );
        if( sortBy == null               ? swapR( row1, row2 ) :
            sortBy.id == COLUMN_PUT_SYMBOL.id     ? swapS( row1.put.symbol, row2.put.symbol ) :
            sortBy.id == COLUMN_PUT_LAST_PRICE.id ? swapF( row1.put.lastPrice, row2.put.lastPrice ) :
            sortBy.id == COLUMN_PUT_CHANGE.id     ? swapF( row1.put.change, row2.put.change ) :
            sortBy.id == COLUMN_PUT_BID_PRICE.id  ? swapF( row1.put.bidPrice, row2.put.bidPrice ) :
            sortBy.id == COLUMN_PUT_BID_SIZE.id   ? swapF( row1.put.bidSize, row2.put.bidSize ) :
            sortBy.id == COLUMN_PUT_ASK_PRICE.id  ? swapF( row1.put.askPrice, row2.put.askPrice ) :
            sortBy.id == COLUMN_PUT_ASK_SIZE.id   ? swapF( row1.put.askSize, row2.put.askSize ) :
            sortBy.id == COLUMN_PUT_VOLUME.id     ? swapF( row1.put.volume, row2.put.volume ) :
            sortBy.id == COLUMN_PUT_INTEREST.id   ? swapF( row1.put.openInterest, row2.put.openInterest ) :
            sortBy.id == COLUMN_PUT_EXPIRY.id     ? swapF( row1.put.expireDays, row2.put.expireDays ) :
            sortBy.id == COLUMN_CALL_SYMBOL.id     ? swapS( row1.call.symbol, row2.call.symbol ) :
            sortBy.id == COLUMN_CALL_LAST_PRICE.id ? swapF( row1.call.lastPrice, row2.call.lastPrice ) :
            sortBy.id == COLUMN_CALL_CHANGE.id     ? swapF( row1.call.change, row2.call.change ) :
            sortBy.id == COLUMN_CALL_BID_PRICE.id  ? swapF( row1.call.bidPrice, row2.call.bidPrice ) :
            sortBy.id == COLUMN_CALL_BID_SIZE.id   ? swapF( row1.call.bidSize, row2.call.bidSize ) :
            sortBy.id == COLUMN_CALL_ASK_PRICE.id  ? swapF( row1.call.askPrice, row2.call.askPrice ) :
            sortBy.id == COLUMN_CALL_ASK_SIZE.id   ? swapF( row1.call.askSize, row2.call.askSize ) :
            sortBy.id == COLUMN_CALL_VOLUME.id     ? swapF( row1.call.volume, row2.call.volume ) :
            sortBy.id == COLUMN_CALL_INTEREST.id   ? swapF( row1.call.openInterest, row2.call.openInterest ) :
            sortBy.id == COLUMN_CALL_EXPIRY.id     ? swapF( row1.call.expireDays, row2.call.expireDays ) :
            sortBy.id == COLUMN_STRIKE_PRICE.id    ? swapR( row1, row2 ) : false ) {
          stocks.set( row2, i );
          stocks.set( row1, i + 1 );
          changed = 0;
        }
      }
    }
    redraw();
  }
  
  // QuoteListener
  @Override
  public void quoteUpdate( Quote quote ) {
    // Either symbol of a pair finds the row, and comparing with the put symbol decides which side
    // the quote replaces.
    OptionRow row = options.get( quote.symbol );
    if( row == null ) return;
    if( row.put.symbol.isEqual( quote.symbol ) ) {
      row.put = quote;
    } else {
      row.call = quote;
    }
    // Every tick re-marks the money row and re-sorts, since sort keys such as price may change;
    // sortStocks also redraws.
    updateMoney( module.stockInfo.quote );
    sortStocks();
  }

  /**
   * Snapshots and invalid quotes go down the same replace-and-redraw path as live updates.
   */
  @Override
  public void quoteSnapshot( Quote quote ) {
    quoteUpdate( quote );
  }
  
  @Override
  public void quoteInvalid( Quote quote ) {
    quoteUpdate( quote );
  }
  
  // XActionListener
  @Override
  public void onAction( XString action, XComponent source, XEvent event ) {
    // Every action needs a row menu opened first, because menuQuote stays null until a row click.
    if( action.isEqual( "stockCopy" ) ) {
      if( menuQuote != null ) {
        XSystem.copy( menuQuote.symbol );
      }
    } else if( action.isEqual( "snapQuote" ) ) {
      if( menuQuote != null ) {
        OneModule.get().addModule( 8, menuQuote.symbol, module );
      }
    } else if( action.isEqual( "screamer" ) ) {
      if( menuQuote != null ) {
        Module screamer = module.getScreamer();
        if( screamer != null ) {
          screamer.setSymbol( menuQuote.symbol );
        }
      }
    } else if( action.starts( "launch:" ) ) {
      if( menuQuote != null ) {
        // The number after "launch:" is parsed and passed with the clicked symbol.
        OneModule.get().launch( XStringParser.afterInteger( action, ':' ), menuQuote.symbol );
      }
    }
  }
  
  @Override
  public void onExit( XString action, XComponent source, XEvent event ) {
    activeRow    = -1;
    activeColumn = -1;
    redraw();
  }

  /**
   * Only short clicks act. A header click cycles the sort: a new column sorts ascending, a second
   * click descending, and a third returns to the default strike order.
   */
  @Override
  public void onRelease( XString action, XComponent source, XEvent event ) {
    if( !event.isShort ) return;
    activeColumn = getColumn( event.x, event.y );
    activeRow    = getRow( event.x, event.y );
    if( activeColumn >= 0 ) {
      if( activeColumn < 0 ) return;
      if( ( sortBy != null ) && ( columns.get( activeColumn ) == sortBy ) ) {
        if( sortBack ) {
          sortBy = null;
          sortBack = false;
        } else {
          sortBack = true;
        }
      } else {
        sortBy = columns.get( activeColumn );
        sortBack = false;
      }
      sortStocks();
    } else if( activeRow >= 0 ) {
      // The bounds check covers clicks in the spare row below the last stock.
      OptionRow row = activeRow < stocks.size() ? stocks.get( activeRow ) : null;
      if( row != null ) {
        // The left half holds the call columns and the right half the put columns.
        menuQuote = event.x < getWidth() / 2 ? row.call : row.put;
        row.menu.setVisible( !row.menu.getVisible(), this, event.x, event.y );
      }
    }
  }

  // XMotionListener
  @Override
  public void onMove( XString action, XComponent source, XEvent event ) {
    int row    = getRow( event.x, event.y );
    int column = getColumn( event.x, event.y );
    // Redraws only when the hovered cell changes, to avoid repainting on every mouse move.
    if( ( activeColumn == column ) && ( activeRow == row ) ) return;
    activeColumn = column;
    activeRow    = row;
    redraw();
  }

  @Override
  public void onEnter( XString action, XComponent source, XEvent event ) {
  }

  @Override
  public void onPress( XString action, XComponent source, XEvent event ) {
  }

  @Override
  public void onDrag( XString action, XComponent source, XEvent event ) {
  }

  // XScrollListener
  @Override
  public void onScroll( XString action, XComponent source, XEvent event ) {
    // Wheel events on the table move the bar by one row step per unit. Events from the bar only
    // recompute startY, since the sizes are unchanged.
    if( source == this ) {
      barV.setScroll( barV.getScroll() + barV.getStep() * event.scroll );
    } else {
      updateScroll( false, true );
      redraw();
    }
  }
}
