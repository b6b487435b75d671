/*
 * Owns one chart's stock data, its indicators and the nested split panels holding the main chart
 * and indicator charts, and binds them to the connection's quote listeners. request() moves the
 * listeners to a new symbol and time range. redrawCharts() prepares and repaints either this
 * handler or every handler in the shared list, under the scheme mutex, and updateStock() moves the
 * tooltip across those handlers. Layers are read from and written to JSON by group number, and the
 * panels can be exported as PNG or the stock rows as CSV.
 */
package com.evveren.module.chart;

import com.evveren.connection.Connection;
import com.evveren.connection.StockField;
import com.evveren.module.Module;
import com.evveren.module.chart.annotation.Annotation;
import com.evveren.module.chart.data.StockData;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.graphics.Chart;
import com.evveren.module.chart.graphics.Layer;
import com.evveren.module.chart.indicator.Indicator;
import com.evveren.module.chart.indicator.IndicatorData;
import com.evveren.module.one.OneModule;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XDialog;
import com.fendafen.component.XSplit;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XBounds;
import com.fendafen.object.XDate;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ChartHandler extends XObject {
  // model and view
  public StockData stocks    = null;
  public IndicatorData indicators = null;

  public Chart      chart    = null;
  public StockPoint stock    = null;

  /**
   * splits[0] holds the main chart; each later split is nested inside the one before it, and each
   * split keeps its chart at index 0.
   */
  public XArray<XSplit> splits = new XArray<>();
  public XArray<Layer>  layers = new XArray<>();

  public Module module = null;

  // parents
  private ChartScheme           scheme  = null;
  /**
   * Shared handler list, possibly null; when set, redraws and tooltip updates run on every handler
   * in it.
   */
  private XArray<  ChartHandler> handlers = null;

  // util
  private long timeout = -1;

  // chart function
  public ChartHandler(Module module, ChartScheme scheme, XArray<ChartHandler> others) {
    this.module = module;
    this.scheme = scheme;
    handlers    = others;
    stocks      = new StockData(this, scheme);
    indicators  = new IndicatorData(module, this, scheme);
    chart       = new Chart(this, scheme, stocks, indicators, null);
    // The main chart becomes the first split, and later addChart calls nest beneath it.
    addChart("Stock", chart, 1);
  }

  public void destroy() {
    // clear resources
    if (stocks != null)
      request(stocks, null, 0, 0, false, false);
    if (indicators != null)
      indicators.clear();
  }

  public boolean isFailed() {
    // Failed means the quote is absent or valid, and either a load has run past its timeout or a
    // finished load left no points.
    return (stocks.quote == null || stocks.quote.isValid)
        && (stocks.isLoading ? (timeout >= 0 && timeout < XDate.timestamp()) : stocks.isEmpty());
  }

  public void request(StockData stocks, XString symbol,
        int interval, int period, boolean reload, boolean reset)
  {
    // remove listeners
    if (stocks.symbol != null) {
      // Listeners are removed under the old symbol before it is overwritten.
      Connection.getInstance().removeQuoteListener(stocks.symbol, stocks);
      Connection.getInstance().removeQuoteSnapshotListener(stocks.symbol, stocks);
      Connection.getInstance().removeQuoteHistoryListener(stocks.symbol, stocks);
    }

    // reset data
    stocks.isReady = false;
    // Only a reload clears the points and marks them loading; otherwise old points stay until new
    // data arrive.
    if (reload) {
      stocks.isLoading = true;
      stocks.clear();
      redrawCharts(true, true);
    }

    // new request params
    stocks.symbol = symbol;
    timeout       = -1;
    if (stocks.symbol == null)
      return;
    // A period of -525600 becomes the current day of the year times 1440; day 40 gives 57600.
    if (period == -525600)
      period = XDate.now().getYearday() * 1440;
    // A period of -1 takes the scheme's fixed start and end instead of a range ending at the
    // server's market date.
    stocks.start  = period != -1 ? Connection.getInstance().serverTime().getDateAgo(period) : scheme.start;
    stocks.end    = period != -1 ? Connection.getInstance().serverTime().marketDate() : scheme.end;

    stocks.isFilled   = false;
    stocks.isPrefill  = false;
    stocks.isReset   |= reset;

    // Ten seconds from now; isFailed compares the clock against this.
    timeout       = XDate.timestamp() + 10000;

    // A sub-60 interval is raised to 60 when the end date is not a workday.
    if (interval < 60 && !Connection.getInstance().serverTime().isWorkday(stocks.end))
      interval = 60;

    // Only the main series, on a reload, with a sub-60 interval, takes this branch; it requests
    // history at interval 60 and sets isPrefill.
    if (stocks == this.stocks && reload && interval < 60) {
      // stock + intraday
      stocks.isPrefill = true;
      Connection.getInstance().addQuoteHistoryListener(stocks.symbol, stocks.start, stocks.end, period, 60, '\0', stocks);
      stocks.quote = period != -1 ?
        Connection.getInstance().addQuoteListener(stocks.symbol, stocks) :
        Connection.getInstance().addQuoteSnapshotListener(stocks.symbol, stocks);
    } else {
      // stock or indicator
      XDate start = stocks.start.derive(interval < 60 ? -24L * 3600000 : interval < 24 * 3600 ? -3L * 24 * 3600000 : -30L * 24 * 3600000);
      Connection.getInstance().addQuoteHistoryListener(stocks.symbol, start, stocks.end, period, interval, '\0', stocks);

      stocks.quote = period != -1 ?
                  Connection.getInstance().addQuoteListener(stocks.symbol, stocks) :
                  Connection.getInstance().addQuoteSnapshotListener(stocks.symbol, stocks);
      // Indicators are recalculated and rebound only when the requested series is this handler's
      // own.
      if (stocks == this.stocks) {
        indicators.calculate();
        indicators.addDataListeners();
      }
    }
  }

  public void resetCharts() {
    // reset all main charts
    for (int i = 0; i < splits.size(); i++)
      ((Chart)splits.get(i).get(0)).reset();
    redrawCharts(true, true);
  }

  public void clearCharts() {
    // remove all indicators
    for (int i = splits.size() - 1; i >= 1; i--) {
      XSplit indSplit = splits.get(i);
      indSplit.getParent().erase(indSplit);
      splits.remove(i);
    }
  }

  public void addChart(Object title, Chart chart, double split) {
    // add new split panel
    XSplit level = new XSplit(false, 0.5, 0.5);
    level.setText(title);
    level.add(chart);
    // The first split is not nested. Each later one is added to the current last split, which
    // takes the given ratio before the module lays out again.
    if (!splits.isEmpty()) {
      splits.get(splits.size() - 1).add(level);
      splits.get(splits.size() - 1).setSplit(split);
      module.layout();
    }
    splits.add(level);
  }

  public void removeChart(Object title) {
    // A null title removes the whole handler: it leaves the shared list, drops its listeners, and
    // the module updates its scheme.
    if (title == null) {
      if (handlers != null) {
        handlers.erase(this);
      }
      destroy();
      module.updateScheme();
      return;
    }

    // find indicator split panel by title
    for (int i = 1; i < splits.size(); i++) {
      if (splits.get(i).getText().isEqual(title)) {
        // find indicator panel parent
        XSplit split = splits.get(i);
        XContainer panel = split.getParent();
        panel.erase(split);

        // move the next indicator panel into the parent
        if (split.size() > 1)
          panel.add(split.get(1));
        splits.remove(i);
        redrawCharts(true, true);
        break;
      }
    }
  }

  public void redrawCharts(boolean validateData, boolean prepareStocks) {
    // Preparation runs under the scheme mutex; repainting runs after the lock is released.
    synchronized (scheme.mutex) {
      if (prepareStocks)
        scheme.BORDER_RIGHT = 32;

      // With no shared list only this handler is prepared; with one, every handler is, but only
      // when some work was requested.
      if (handlers == null) {
        prepareChartsUnsafe(validateData && prepareStocks, validateData, prepareStocks);
      } else if (validateData || prepareStocks) {
        for (int i = 0; i < handlers.size(); i++)
          handlers.get(i).prepareChartsUnsafe(validateData && prepareStocks, validateData, prepareStocks);
      }
    }

    if (handlers == null) {
      redrawChartsUnsafe();
    } else {
      for (int i = 0; i < handlers.size(); i++)
        handlers.get(i).redrawChartsUnsafe();
    }
  }

  /**
   * validateScheme drives stocks.validate, and redrawCharts passes it only when both validateData
   * and prepareStocks are true.
   */
  private void prepareChartsUnsafe(boolean validateScheme, boolean validateData, boolean prepareStocks) {
    // remove incomplete data
    if (validateScheme)
      stocks.validate();

    // update last indicator point
    if (validateData)
      indicators.updateLast();

    // prepare stock data and indicators
    if (prepareStocks) {
      for (int i = 0; i < splits.size(); i++)
        ((Chart)splits.get(i).get(0)).prepare();
    }
  }

  private void redrawChartsUnsafe() {
    for (int i = 0; i < splits.size(); i++)
      splits.get(i).get(0).redraw();
  }

  public void updateStock(Chart origin, double x, double y, double _xmin, double _xmax) {
    if (handlers == null) {
      updateStockUnsafe(origin, x, y, _xmin, _xmax, false);
    } else {
      for (int i = 0; i < handlers.size(); i++)
        handlers.get(i).updateStockUnsafe(origin, x, y, _xmin, _xmax, true);
    }
  }

  private void updateStockUnsafe(Chart origin, double x, double y, double _xmin, double _xmax, boolean logic) {
    // x is shifted left by half the point spacing before the lookup; a negative x clears the
    // selection.
    stock = x < 0 ? null : stocks.getXStock(x - stocks.distance / 2);
    // With shared handlers, only the handler whose chart is the origin keeps a tooltip; the others
    // clear theirs.
    if (stock == null || (logic && chart != origin)) {
      chart.setTooltip(null);
      chart.stockTip.setSize(0, 0);
      return;
    }

    // A point outside the visible range is clamped to the nearest visible one, stepping back one
    // spacing from _xmax at the right edge.
    if (stock.t < _xmin)
      stock = stocks.getXStock(_xmin);
    else if (stock.t > _xmax)
      stock = stocks.getXStock(_xmax - stocks.distance);

    // The tip sits 4 pixels right of the point's x pixel, at the pointer's y.
    origin.stockTip.setStock(stock, new XBounds(origin.getXPixel(stock.t) + 4,
      origin.getYPixel(y), 0, 0));
    origin.setTooltip(scheme.showStockInfo ? origin.stockTip : null);
  }

  // layers
  public void parseLayer(Chart chart, XJsonObject jObj) {
    // Groups 1 to 3 are indicators, 4 the legend and 5 to 7 annotations; other groups are ignored.
    switch (jObj.getInteger("group", 0)) {
      case 1 :
      case 2 :
      case 3 : {
        XJsonArray jIndicators = jObj.getArray("indicators");
        if (jIndicators == null)
          break;

        // parse all indicators from json object
        XJsonArray jLayers     = null;
        Indicator  indicator   = null;
        Indicator  temp        = null;
        double     split       = 1;
        // Indicators in one entry are chained onto the first with append. A null create stops the
        // loop and keeps those already chained, and the last divider and last layers array seen
        // are the ones used.
        for (int i = 0; i < jIndicators.size(); i++) {
          XJsonObject jIndicator = jIndicators.get(i);
          temp = indicators.create(jIndicator.getString("id", null),
                                  jIndicator.getString("value1", null),
                                  jIndicator.getString("value2", null),
                                  jIndicator.getString("value3", null));
          if (temp == null)
            break;
          temp.parseSettings(jIndicator);
          split           = jIndicator.getDouble("divider", split);
          temp.isVisible  = jIndicator.getBoolean("is_visible", true);
          if (indicator != null)
            indicator.append(temp);
          else
            indicator = temp;

          if (jIndicator.contains("layers"))
            jLayers = jIndicator.getArray("layers");
        }

        if (indicator == null)
          break;
        // The chain is added once, with the last divider seen, or 1 if none.
        indicators.add(indicator, split);

        // append indicator layers
        if (jLayers != null) {
          // Nested layers go to the indicator's own chart through a recursive call.
          for (int i = 0; i < jLayers.size(); i++)
            parseLayer(indicator.main.getChart(), jLayers.get(i));
        }
      } break;
      case 4 : {
        // update chart legend
        chart.legend.parseSettings(jObj);
      } break;
      case 5 :
      case 6 :
      case 7 : {
        // parse annotation
        Layer layer = Annotation.create(jObj.getInteger("type", 0), chart, 0, 0);
        if (layer == null)
          break;
        layer.parseSettings(jObj);
        chart.annotations.add((Annotation)layer);
        addLayer(layer);
      } break;
    }
  }

  public XJsonObject buildLayer(Layer layer) {
    XJsonObject settings = layer.buildSettings();
    // A layer without settings yields null, so the caller gets nothing for it.
    if (settings == null)
      return null;
    settings.set("group", layer.getGroup());
    switch (layer.getGroup()) {
      case 1 :
      case 2 :
      case 3 : {
        // parse all existing indicators
        Indicator indicator = (Indicator)layer;
        XJsonArray jIndicators = new XJsonArray();
        // Walks the chain through child links, giving each appended indicator its own entry.
        for (Indicator ind = indicator; ind != null; ind = ind.child) {
          // Values come from the text inside the parentheses of the full name, split at commas; a
          // name such as X(14,3) gives 14 and 3 as value1 and value2.
          XStringParser indicValues = new XStringParser(ind.getFullName());
          indicValues.find('(');
          indicValues = new XStringParser(indicValues.next(')'));
          XJsonObject jIndicator = ind.buildSettings();
          jIndicator.set("id", ind.info.id);
          jIndicator.set("value1", indicValues.next(','));
          jIndicator.set("value2", indicValues.next(','));
          jIndicator.set("value3", indicValues.next(','));
          if (!ind.isVisible)
            jIndicator.set("is_visible", false);

          // Only the main indicator of a non-overlay chain stores its split ratio and its chart's
          // annotations, the counterpart of divider and layers in parseLayer.
          if (ind == indicator.main
            && !ind.info.isOverlay)
          {
            // The chart's grandparent is the split whose ratio is saved.
            jIndicator.set("divider", ((XSplit)ind.getChart().getParent().getParent()).getSplit());
            XJsonArray jLayers = new XJsonArray();
            for (int i = 0; i < ind.getChart().annotations.size(); i++)
              jLayers.add(buildLayer(ind.getChart().annotations.get(i)));
            jIndicator.set("layers", jLayers);
          }

          jIndicators.add(jIndicator);
        }

        // The group-level colour keys are dropped, and the indicator entries are stored in their
        // place.
        settings.remove("color");
        settings.remove("colors");
        settings.set("indicators", jIndicators);
      } break;
      case 5 :
      case 6 :
      case 7 : {
        settings.set("type", ((Annotation)layer).getType());
      } break;
    }
    return settings;
  }

  public void addLayer(Layer layer) {
    if (layer != null)
      layers.add(layer);
  }

  public void removeLayer(Layer layer) {
    // erase returns the layer it removed, which is then taken out of the indicator data or out of
    // its chart, depending on its type.
    layer = layers.erase(layer);
    if (layer instanceof Indicator)
      indicators.erase((Indicator)layer);
    else if (layer instanceof Annotation)
      ((Annotation)layer).getChart().removeAnnotation((Annotation)layer);
  }

  public void removeLayerLast(int group) {
    for (int i = layers.size() - 1; i >= 0; i--) {
      // Group 0 matches any layer outside the legend group 4, because && binds before ||.
      if (group == 0 && layers.get(i).getGroup() != 4 || layers.get(i).getGroup() == group) {
        removeLayer(layers.get(i));
        break;
      }
    }
  }

  public void removeLayerAll(int group) {
    for (int i = 0; i < layers.size(); i++) {
      if (group == 0 && layers.get(i).getGroup() != 4 || layers.get(i).getGroup() == group)
        removeLayer(layers.get(i--));
    }
  }

  // export
  public void sharePNG() {
    // create PNG image
    BufferedImage png = getPNG();

    // open share module
    OneModule.get().addModule(41, null, module);

    // print png image
    OneModule.get().share(Helper.printToPng(png));
  }

  public void exportToPNG(XString file) {
    // create PNG image
    BufferedImage png = getPNG();

    // write png to selected file
    try {
      ImageIO.write(png, "png", new File(file.toString()));
    } catch (Exception exc) {
      XDialog.show(module, "Export Failed", "Could not save " + file, true);
    }
  }

  public BufferedImage getPNG() {
    // calculate panel height
    int height = splits.size() - 1;
    for (int i = 0; i < splits.size(); i++)
      height += splits.get(i).get(0).getHeight();

    // create PNG image
    BufferedImage png = new BufferedImage(chart.getWidth(), height, BufferedImage.TYPE_3BYTE_BGR);
    Graphics g = png.getGraphics();

    // render chart splitters
    for (int i = 0; i < splits.size(); i++) {
      XComponent dx = splits.get(i).get(0);
      // Each chart paints through its native component, then a black line is drawn at its bottom
      // edge and the origin moves down by its height plus one.
      dx.getNative().paint(g);

      // draw split line
      g.setColor(Color.black);
      g.drawLine(0, dx.getHeight(), png.getWidth(), dx.getHeight());
      g.translate(0, dx.getHeight() + 1);
    }

    return png;
  }

  public void exportToCSV(XString file) {
    // create CSV file
    XString csv = new XString("UNIX Time,Date,Time,Price,Volume,Open,High,Low,Close%s\n",
      indicators.getExportNames());
    for (int i = 0; i < stocks.size(); i++) {
      StockPoint st = stocks.get(i);
      // Points with a negative t are left out of the export.
      if (st.t < 0)
        continue;
      // time is in milliseconds and is written as whole seconds. The date and time columns come
      // from one formatted string containing a comma.
      csv = csv.append(st.time / 1000, ',',
        StockField.displayDate(st.recentTime, "MM/dd/yyyy,HH:mm:ss"), ',',
        st.recentPrice, ',',
        st.volume, ',',
        st.open, ',',
        st.high, ',',
        st.low, ',',
        st.close, indicators.getExportValues(st), '\n');
    }

    // save file
    if (!XLoader.saveToFile(file, csv.append('\n')))
      XDialog.show(module, "Export Failed", "Could not save " + file, true);
  }
}
