/*
 * The Time & Sales module builds a toolbar with a symbol box, start and end time pickers and Go
 * and Reset buttons, along with a VWAP meter, a price chart, the sales table and the colour
 * legend. Button and picker actions go through onAction to setSymbol, which unsubscribes the old
 * symbol and clears the table. It then picks realtime or history mode from the start-time choice
 * and subscribes the panel with the connection, either as a live quote listener or for a window of
 * today's history. The scheme's parsePlainSettings calls setSymbol, which uses stockBox,
 * startTimeBox and sales, so build creates these before parsing settings.
 */
package com.evveren.module.timeAndSales;

import com.evveren.connection.Connection;
import com.evveren.manager.StockBox;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.timeAndSales.chart.TimeAndSalesChart;
import com.evveren.module.timeAndSales.chart.TimeAndSalesMeter;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class TimeAndSalesModule extends Module implements XActionListener {
  // QUOTE_CELLS
  static final String TIME = "Time";
  private static final String SHARES = "Shares";
  private static final String PRICE = "Price";
  private static final String VOLUME = "Volume";
  private static final String BID_PRICE = "Bid Price";
  private static final String BID_SIZE = "Bid Size";
  private static final String ASK_PRICE = "Ask Price";
  private static final String ASK_SIZE = "Ask Size";
  private static final String EXCHANGE = "Trading Venue";
  private static final String VWAP = "VWAP";
  /**
   * The header and the body both divide the width by these array lengths, and the body's drawCell
   * calls follow this order.
   */
  static final String[] HISTORY_COLS = new String[] {TIME, PRICE, VOLUME};
  static final String[] REALTIME_COLS = new String[] {TIME, SHARES, PRICE, VOLUME, BID_PRICE, BID_SIZE, ASK_PRICE, ASK_SIZE, EXCHANGE, VWAP};

  // TIME_FRAMES
  private static final String NOW = "Now";
  private static final int START_TIME = 6;
  private static final int END_TIME = 20;
  /**
   * 168 five-minute steps span 14 hours. The loop runs i = 0..168 and makes 169 entries, from
   * 06:00 AM through 08:00 PM.
   */
  private static final int DURATION = 12 * 14;
  private static final String[] START;
  private static final String[] END;
  private static final DateTimeFormatter TIME_FORMATTER;

  private static final String ACTION_STOCK = "stock";
  private static final String ACTION_HISTORY = "history";
  private static final String ACTION_RESET = "reset";
  static {
    List<String> timeList = new ArrayList<String>(12 * 11);
    String ampm = "AM";
    int minute = 0;
    int hour = START_TIME; // starts at 6am
    for (int i = 0; i <= DURATION; i++) {
      // minute goes 0, 5, ... 55, then 60 wraps to 0 and hour goes up: i = 12 gives 07:00. After
      // 12:55 the hour becomes 13, which maps to 1.
      minute %= 60; // Wrap time at 60 minutes
      if (i > 0 && minute == 0 && ++hour == 13) // Is it a new hour? Hour limit is 12.
        hour = 1; // Start at 1
      // The list covers only one day, so once the hour reaches 12 the suffix stays PM: 11:55 AM,
      // 12:00 PM, then 01:00 PM.
      if (hour == 12) // Figure out which part of day. Noon starts PM.
        ampm = "PM";
      timeList.add(String.format("%02d:%02d %s", hour, minute, ampm));
      minute += 5;
    }
    // END is copied before "Now" is added, so END has its label at index 0 and times from 1. START
    // has its label at 0, "Now" at 1 and times from 2, which is why setSymbol and onAction compare
    // start indexes with 1 and 2.
    List<String> endList = new ArrayList<String>(timeList);
    endList.add(0, "End Time");
    END = endList.toArray(new String[endList.size()]);
    timeList.add(0, NOW);
    timeList.add(0, "Start Time");
    START = timeList.toArray(new String[timeList.size()]);
    // This pattern reads back the "%02d:%02d %s" strings built above when subscribe turns the
    // chosen entries into times.
    TIME_FORMATTER = DateTimeFormatter.ofPattern("hh:mm a");
  }

  private XPage toolbar = null;
  private XPage header = null;
  private StockBox stockBox = null;
  private XComboBox startTimeBox = null;
  private XComboBox endTimeBox = null;
  private XPanel stockPanel = null;
  public TimeAndSalesScheme scheme = null;
  private TimeAndSalesPanel sales = null;
  private TimeAndSalesLegend legend = null;
  /**
   * setSymbol does nothing while this field is null, so it must stay non-null for symbol changes
   * to take effect.
   */
  public XString symbol = new XString("GOOG");
  protected TimeAndSalesChart chart = null;
  protected TimeAndSalesMeter meter = null;
  /**
   * history is set only in setSymbol. The header and body read it to choose columns, and subscribe
   * and unsubscribe read it to choose the listener type.
   */
  boolean history = false;

  /**
   * createSettings takes default settings entry 9 and keeps its first ';' field as the header. It
   * drops the stored symbol field, puts id in its place and keeps the rest unchanged.
   */
  public static XJsonObject createSettings(Object id) {
    XStringParser parser = new XStringParser(Module.getPlainSettings(DEFAULTS.get(9)));
    XString header = parser.next(';');
    parser.find(';');
    Object symbol = id;
    return Module.getJsonSettings(new XString("%s;%s;%s", header, symbol, parser.end()));
  }
  
  @Override
  public ModuleScheme getScheme() {
    return scheme;
  }
  
  public TimeAndSalesModule() {
    scheme = new TimeAndSalesScheme(this);
  }

  @Override
  public void build(XJsonObject settings) {
    setLoading(.30, "Building Settings");
    scheme.build();

    setLoading(.50, "Building Layout");
    setBackground(scheme.background);
    stockBox = new StockBox("GOOG", ACTION_STOCK, this);
    stockBox.setAutoClear(false);
    startTimeBox = new XComboBox(START, 0, ACTION_HISTORY, this);
    startTimeBox.addActionListener(this);
    endTimeBox = new XComboBox(END, 0, ACTION_HISTORY, this);
    endTimeBox.addActionListener(this);
    stockPanel = new XPanel(true, 2, 0);
    stockPanel.add(stockBox);
    stockPanel.add(startTimeBox);
    stockPanel.add(endTimeBox);
    stockPanel.add(new XButton("Go", ACTION_STOCK, this));
    stockPanel.add(new XSpacer(5, 1));
    stockPanel.add(new XButton("Reset", ACTION_RESET, this));
    header = new XPage();
    header.setHeader(stockPanel);
    meter = new TimeAndSalesMeter(scheme);
    XPanel leftPanel = new XPanel(true, 0, 0, 1, 2);
    leftPanel.add(new DataBox(this, 230, 160, "VWAP - Today's trading", meter));
    header.setLeft(leftPanel);
    chart = new TimeAndSalesChart(this); 
    header.setCenter(new DataBox(this, -2, 160, "Price - Most recent 100 ticks", chart));
    sales = new TimeAndSalesPanel(this, scheme);
    legend = new TimeAndSalesLegend(scheme);

    setLoading(.70, "Parsing Settings");
    // Settings are parsed only after the boxes and the sales panel exist, because parsing can
    // reach setSymbol.
    scheme.parseSettings(settings);
    
    updateScheme();
    setHeader(header);
    setCenter(sales);
    setFooter(legend);
  }

  /**
   * DataBox is a framed panel with a title band. Its spacers reserve room above the wrapped
   * component for the title and leave 5 px margins on the sides and bottom. draw then paints the
   * background, border and title band after the default drawing.
   */
  class DataBox extends XPage {
    private XString title = null;
    private TimeAndSalesModule module = null;
    
    public DataBox(TimeAndSalesModule module, int width, int height, Object title, XComponent component) {
      this.module = module;
      this.title = XString.get(title);
      setSize(width, height);
      setHeader(new XSpacer(-2, getFont().getHeight() + 11));
      setFooter(new XSpacer(-2, 5));
      setLeft(new XSpacer(5, -2));
      setRight(new XSpacer(5, -2));
      setCenter(component);
    }
    
    @Override
    protected void draw(XGraphics g) {
      super.draw(g);
      int w = getWidth();
      int h = getHeight();
      // The title band is font height + 7 and starts at the 4 px offset, so it ends at font height
      // + 11, which is exactly the height of the header spacer set in the constructor.
      int th = getFont().getHeight() + 7; // Offset for text height
      int to = 4; // Border width
      g.setColor(module.scheme.background);
      g.fillRect(to, to, w - to * 2, h - to * 2 + 1);
      g.setColor(module.scheme.headerColor);
      g.drawRect(to, to, w - to * 2, h - to * 2);
      g.setColor(module.scheme.headerColor);
      g.fillRect(to, to, w - to * 2, th);
      g.setColor(module.scheme.headerTextColor);
      g.drawText(title, to * 4, th - 1);
    }
  }
  
  @Override
  public void destroy() {
    unsubscribe();
  }
  
  private void subscribe() {
    if (symbol == null)
      return;
    
    // In history mode the chosen times are combined with today's date in the system zone and
    // turned into epoch milliseconds: a start of "09:30 AM" means today at 09:30 local time.
    if (history) {
      sales.isHistoryFinished = false;
      LocalDate date = LocalDate.now();
      LocalTime startTime = LocalTime.parse(startTimeBox.getCheckedItem().toString(), TIME_FORMATTER);
      // End index 0 is the "End Time" label, so with no end time chosen the window runs up to the
      // current time.
      LocalTime endTime = endTimeBox.getCheckedIndex() == 0 ? LocalTime.now() : LocalTime.parse(endTimeBox.getCheckedItem().toString(), TIME_FORMATTER);
      XLogger.log("Adding quote history listener");
      Connection.getInstance().addQuoteHistoryListener(
        symbol,
        new XDate(LocalDateTime.of(date.getYear(), date.getMonth(), date.getDayOfMonth(), startTime.getHour(), startTime.getMinute()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()),
        new XDate(LocalDateTime.of(date.getYear(), date.getMonth(), date.getDayOfMonth(), endTime.getHour(), endTime.getMinute()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()),
        5, 
        5, 
        'S', 
        sales
      );
    } else {
      Connection.getInstance().addQuoteListener(symbol, sales);
    }
  }
  
  private void unsubscribe() {
    if (symbol == null)
      return;

    // The listener is removed by the same history flag it was added under, so this must run before
    // setSymbol changes that flag.
    if (history) {
      Connection.getInstance().removeQuoteHistoryListener(symbol, sales);
    } else {
      Connection.getInstance().removeQuoteListener(symbol, sales);
    }
  }

  @Override
  public void setSymbol(XString symbol) {
    // Only the current symbol is checked for null here, not the argument.
    if (this.symbol == null)
      return;
    // The old subscription is dropped before the symbol and the history flag change; otherwise the
    // wrong listener type or the wrong symbol would be removed.
    unsubscribe();
    this.symbol = symbol;
    if (!this.symbol.isEqual(stockBox.getText()))
      stockBox.setText(this.symbol);
    sales.history.clear();
    // Index 0 ("Start Time") and index 1 ("Now") both mean realtime; any index from 2 is a past
    // time and starts a history search.
    history = startTimeBox.getCheckedIndex() > 1; // Only search for history if past "Now" item in combo boxes
    setHeader(header);
    setCenter(sales);
    setFooter(legend);
    subscribe();
    redraw();
  }

  @Override
  public void updateScheme() {
    // The settings edit the *Origin colours, and those are copied into the live colour objects
    // that the body, legend and DataBox hold.
    scheme.background.set(scheme.backgroundOrigin);
    scheme.legendColor.set(scheme.legendColorOrigin);
    scheme.line1Color.set(scheme.line1ColorOrigin);
    scheme.line2Color.set(scheme.line2ColorOrigin);
    setBackground(scheme.background);
    setStyle(0, scheme.background);
    // These guards skip the panel and the legend if they have not been created yet.
    if (sales != null) 
      sales.setFont(XFont.bold(scheme.moduleFontSize));
    if (legend != null) {
      legend.setFont(XFont.plain(11));
      legend.setBackground(scheme.legendColor);
    }
    layout();
    redraw();
  }

  @Override
  public void onAction(XString actionId, XComponent component, XEvent event) {
    switch (actionId.getNative()) {
    case ACTION_STOCK:
      setSymbol(stockBox.getText());
      break;
    case ACTION_HISTORY:
      // An end time only counts with a past start time: with the start on "Now" (index 1) and the
      // end on "03:00 PM", the end goes back to index 0. Changing a picker does not resubscribe;
      // that happens on Go or Reset.
      if (startTimeBox.getCheckedIndex() < 2 && endTimeBox.getCheckedIndex() > 0) // If no start time or Now is chosen, reset the end time to its first item
        endTimeBox.setCheckedIndex(0);
      break;
    case ACTION_RESET:
      startTimeBox.setCheckedIndex(0);
      endTimeBox.setCheckedIndex(0);
      setSymbol(stockBox.getText());
      break;
    }
  }
}
