/*
 * Builds a chart view from a ChartScheme, a ChartHandler, a toolbar and a sidebar, then keeps its
 * stock data requested from the connection. build must run before the other instance methods,
 * because it creates the handler, toolbar, sidebar and timer that setSymbol, setViewMode, onTimer
 * and requestStocks use without null checks. Parsed settings are pushed into the toolbar, and
 * requestStocks reads the toolbar back, stores the values in the scheme and passes them to
 * handler.request. Timer ticks and connection status events trigger further requests, and destroy
 * undoes the listener registration and releases the timer and handler.
 */
package com.evveren.module.chart;

import com.evveren.connection.Connection;
import com.evveren.connection.ConnectionListener;
import com.evveren.connection.Quote;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XComponent;
import com.fendafen.component.XResizeListener;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

public class ChartModule extends Module implements ConnectionListener, XResizeListener, XTimerListener {
  private ChartScheme scheme = null;
  protected ChartHandler handler = null;
  protected ChartToolbar toolbar = null;
  protected ChartSidebar sidebar = null;

  private XTimer timer = null;

  /**
   * Uses the defaults entry at index 3.
   */
  public static XJsonObject createSettings(Object symbols) {
    return createSettings(3, symbols);
  }

  public static XJsonObject createSettings(int index, Object symbols) {
    XJsonObject defaults = DEFAULTS.get(index);
    // Plain-text defaults go through ChartScheme.getJsonSettings; JSON defaults, or a missing
    // entry, are wrapped in a new XJsonObject instead.
    XJsonObject settings = defaults != null && !isJsonSettings(defaults) ? ChartScheme.getJsonSettings(getPlainSettings(defaults)) : new XJsonObject(defaults);

    XJsonObject charts = settings.get("charts");
    if (charts == null) {
      charts = new XJsonObject();
      settings.set("charts", charts);
    }
    charts.set("symbols", symbols);
    // For quote type 9, a duration strictly between 0 and 43200 is widened: with no duration key,
    // 1440 is read and replaced by 525600 with interval 86400, while 0, negatives and 43200 or
    // more are kept.
    if (Quote.getType(XString.get(symbols)) == 9) {
      int duration = charts.getInteger("duration", 1440);
      if (duration > 0 && duration < 43200) {
        charts.set("duration", 525600);
        charts.set("interval", 86400);
      }
    }
    return settings;
  }

  public ChartModule() {
    scheme = new ChartScheme(this);
  }

  @Override
  public ModuleScheme getScheme() {
    return scheme;
  }

  @Override
  public void build(XJsonObject object) {
    setLoading(0.3, "Building Settings");
    scheme.build();

    setLoading(0.5, "Creating Components");
    handler = new ChartHandler(this, scheme, null);
    toolbar = new ChartToolbar(this, handler, scheme);
    sidebar = new ChartSidebar(this, handler, scheme);
    timer = new XTimer(1000 * 5);

    setLoading(0.7, "Parsing Settings");
    // Settings are parsed only after the handler exists, because ChartScheme.parseCharts loads
    // layers only through the module's handler.
    scheme.parseSettings(object);
    // The toolbar is seeded from the scheme because requestStocks reads its values from the
    // toolbar, not from the scheme.
    toolbar.setSymbol(scheme.symbols);
    toolbar.setDuration(scheme.duration);
    toolbar.setInterval(scheme.interval);

    setLoading(0.8, "Building Layout");
    setHeader(toolbar);
    setLeft(sidebar);
    setCenter(handler.splits.get(0));

    updateScheme();
    requestStocks(true, true, true);

    Connection.getInstance().addConnectionListener(this);
    addResizeListener(this);
    // The "update" check runs every 60000 ms and the "validate" check every 5000 ms; onTimer tells
    // them apart by name.
    timer.addListener("update", this, 1000 * 60);
    timer.addListener("validate", this, 1000 * 5);
  }

  @Override
  public void destroy() {
    // The null checks let destroy run even when build never created the timer or handler.
    Connection.getInstance().removeConnectionListener(this);
    if (timer != null) {
      timer.stop();
    }
    if (handler != null) {
      handler.destroy();
    }
  }

  @Override
  public void refresh() {
    requestStocks(true, true, true);
  }

  @Override
  public void setSymbol(XString symbol) {
    toolbar.setSymbol(symbol);
    requestStocks(false, true, true);
  }

  @Override
  public void updateScheme() {
    // background is reset from backgroundOrigin, the color registered as "Background" in the
    // scheme, before it is applied.
    scheme.background.set(scheme.backgroundOrigin);
    setBackground(scheme.background);
    setStyle(0, scheme.background);
    if (toolbar != null) {
      toolbar.updateScheme();
    }
    if (sidebar != null) {
      sidebar.updateScheme();
    }
    if (handler != null) {
      handler.redrawCharts(false, true);
    }
    onResize(this);
    redraw();
  }

  @Override
  public void setViewMode(boolean enable) {
    toolbar.setVisible(!enable);
    sidebar.setVisible(!enable);
  }

  @Override
  public void onConnectionStatus(Connection caller, int status, boolean changed) {
    // Only status 2 reported without the changed flag triggers a forced request, and it does not
    // reload layers.
    if (!changed && status == 2) {
      requestStocks(true, true, false);
    }
  }

  @Override
  public void onResize(XComponent component) {
    if (toolbar != null) {
      toolbar.setCompact(getWidth() < 680);
    }
  }

  @Override
  public void onTimer(XString name, long interval, boolean proc) {
    if (name.isEqual("update")) {
      // Refreshes only outside a proc tick, while connected, when the connection says this
      // symbol's history needs it, and only for intervals below 86400; daily or longer intervals
      // are never refreshed here.
      if (!proc && Connection.getInstance().isConnected() && Connection.getInstance().needsHistoryRefresh(toolbar.getSymbol())) {
        if (toolbar.getInterval() < 60 * 60 * 24) {
          requestStocks(true, false, false);
        }
      }
    } else if (name.isEqual("validate")) {
      // Keeps retrying every 5 seconds while connected and the handler reports a failed load.
      if (Connection.getInstance().isConnected() && handler.isFailed()) {
        requestStocks(true, false, true);
      }
    }
  }

  public void requestStocks(boolean force, boolean layers, boolean change) {
    XString symbols = toolbar.getSymbol();
    int interval = toolbar.getInterval();
    int duration = toolbar.getDuration();

    // An empty toolbar symbol falls back on the scheme's symbols, so a request always names some
    // symbol.
    if (symbols.isEmpty()) {
      symbols = scheme.symbols;
    }

    // skip the request when nothing changed, unless forced or the duration is -1
    if (!force && symbols.isEqual(scheme.symbols) && interval == scheme.interval && duration == scheme.duration && duration != -1) {
      return;
    }

    // The scheme is updated before the request so the next unforced call compares against these
    // values and buildCharts saves them.
    scheme.symbols = symbols;
    scheme.interval = interval;
    scheme.duration = duration;
    handler.request(handler.stocks, scheme.symbols, scheme.interval, scheme.duration, layers, change);
  }
}
