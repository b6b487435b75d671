/*
 * Holds the chart's colors, display flags, symbols, duration, interval and layout numbers, and
 * converts them to and from JSON settings. parseSettings first turns legacy plain-text settings
 * into JSON through getJsonSettings, then reads the body, layout, colors, charts and tip-field
 * sections, and buildSettings writes the same sections back under the same keys. build registers
 * every fixed color with the base scheme in a set order and fills the settings window tabs. Layers
 * exist only through the owning ChartModule's handler, so they are loaded and saved only once that
 * handler has been created.
 */
package com.evveren.module.chart;

import com.evveren.connection.Properties;
import com.evveren.connection.StockField;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.evveren.module.chart.graphics.Layer;
import com.evveren.module.chart.graphics.PointTip;
import com.evveren.module.chart.indicator.Indicator;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XDate;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class ChartScheme extends ModuleScheme {
  public XColor background = new XColor("000000");
  public XColor mainLineColor = new XColor("CCCCCC");

  public XColor axisLineColor = new XColor("FFFFFF");
  public XColor axisTextColor = new XColor("CCCCCC");
  public XColor axisDashColor = new XColor("222222");
  public XColor axisCloseColor = new XColor("006600");
  public XColor axisLastColor = new XColor("CCCCCC");
  public XColor axisZeroColor = new XColor("808080");

  public XColor crossColor = new XColor("3366FF");
  public XColor trendLineColor = new XColor("AA0000");

  public XColor stockDataColor = new XColor("6699FF");
  public XColor priceFillColor = new XColor("CCCCCC");
  public XColor priceUpColor = new XColor("007155");
  public XColor priceDownColor = new XColor("9D1D34");
  public XColor volumeFillColor = new XColor("FF3300");
  public XColor volumeUpColor = new XColor("007155");
  public XColor volumeDownColor = new XColor("9D1D34");

  public XColor stockTextColor = new XColor("CCCCCC");
  public XColor stockUpColor = new XColor("00FF00");
  public XColor stockDownColor = new XColor("CC0033");

  /**
   * Built from background's starting value; ChartModule.updateScheme copies it into background
   * each time, so this is the color users edit.
   */
  public XColor backgroundOrigin = new XColor(background.build());
  /**
   * Set to colors.size() after the fixed colors and appendColors, so any colors added later come
   * after this index.
   */
  protected int colorCount = 0;

  public boolean isSimple = false;
  public boolean isAdvanced = true;
  public boolean showTitle = true;
  public boolean allowClose = false;

  public boolean logScale = false;
  public boolean isPercent = false;
  public boolean isColored = true;

  public boolean copyright = false;
  public boolean showDayEnd = false;
  public boolean showGradient = true;

  public boolean showGrid = true;
  public boolean showPost = true;
  public boolean showClose = true;
  public boolean clearView = false;

  public boolean showStockInfo = true;
  public boolean showIndicatorInfo = true;
  public boolean snapPoints = false;

  /**
   * Defaults kept when settings lack the matching keys; requestStocks overwrites them with each
   * request.
   */
  public XString symbols = new XString("GOOG");
  public int duration = 2 * 60 * 60;
  public int interval = 60;
  /**
   * start and end are saved only when both are set.
   */
  public XDate start = null;
  public XDate end = null;

  public int chartType = 3;
  public int crossType = 3;
  public int editMode = 1;

  public int gridX = 1;
  public int gridY = 1;

  public int BORDER_LEFT = 16;
  public int BORDER_RIGHT = 32;
  public int BORDER_TOP = 24;
  public int BORDER_BOTTOM = 24;

  public double minX = 0;
  public double maxX = 1;

  public int moveX = -1;
  public int moveY = -1;

  public final XObject mutex = new XObject();
  public PointTip stockTip = null;

  private Module module = null;
  private ChartSettingsWindow window = null;

  /**
   * Converts the legacy plain-text format into the version 1.3 JSON layout, taking the version
   * from XStringParser.parse up to '|' with 1.0 as fallback.
   */
  protected static XJsonObject getJsonSettings(XString module) {
    XStringParser parser = new XStringParser(module);
    double version = XStringParser.parseDouble(XStringParser.parse(module, '|', "1.0"), 1.0);
    XJsonObject layout = getJsonLayout(parser.next(';'));
    XJsonObject colors = getJsonColors(parser.next(';'));
    // The third ';' section is skipped.
    parser.next(';');

    // The fourth section holds a fixed order of boolean flags followed by '|'-separated chart
    // fields and layers.
    XStringParser parser2 = new XStringParser(parser.next(';'));
    layout.set("log_scale", parser2.nextBoolean());
    layout.set("is_percent", parser2.nextBoolean());
    if (!parser2.nextBoolean()) {
    }
    // show_trends is always set true; the third flag is still read so the flags after it stay
    // aligned.
    layout.set("show_trends", true);
    layout.set("is_colored", parser2.nextBoolean());
    layout.set("show_day_end", parser2.nextBoolean());
    layout.set("show_grid", parser2.nextBoolean());
    layout.set("show_post", parser2.nextBoolean());
    layout.set("show_close", parser2.nextBoolean());
    // Moves past the flags to the first '|' field, the chart type.
    parser2.find('|');
    layout.set("chart_type", parser2.nextInteger('|'));
    XString symbols = parser2.next('|');
    int duration = parser2.nextInteger('|');
    int interval = parser2.nextInteger('|');
    // Before version 1.1 duration was a small code: above 3 means daily, so 5 gives 525600 and
    // 86400, while 2 gives 7200 and 60.
    if (version < 1.1) {
      boolean isDaily = duration > 3;
      duration = isDaily ? (60 * 24 * 365) : (2 * 60 * 60);
      interval = isDaily ? (60 * 60 * 24) : 60;
    }
    // Grid fields exist only from version 1.2 and precede the layer fields.
    if (version >= 1.2) {
      layout.set("grid_x", parser2.nextInteger('|'));
      layout.set("grid_y", parser2.nextInteger('|'));
    }

    XJsonArray layers = new XJsonArray();
    // Every remaining '|' field is one layer.
    while (!parser2.isEmpty()) { // layers
      // indicators are separated by '?', replaced here by an arrow
      XStringParser parser3 = new XStringParser(parser2.next('|').replace('?', '\u2192'));
      XJsonArray indicators = new XJsonArray();
      while (!parser3.isEmpty()) { // indicators
        // Each indicator is ':'-separated: id, divider, then three values.
        XStringParser parser4 = new XStringParser(parser3.next('\u2192'));
        XString indiId = parser4.next(':');
        // A missing id or PRICE ends this layer's indicator list, dropping any indicators after it
        // in the same field.
        if (indiId == null || indiId.isEqual("PRICE")) {
          break;
        }
        XJsonObject indiObject = new XJsonObject();
        indiObject.set("id", indiId);
        double divider = parser4.nextDouble(':');
        // A divider of 0 or less hides the indicator, one below 1 such as 0.5 is stored, and 1 or
        // more is left out.
        if (divider <= 0) {
          indiObject.set("is_visible", false);
        } else if (divider < 1) {
          indiObject.set("divider", divider);
        }
        indiObject.set("value1", parser4.next(':'));
        indiObject.set("value2", parser4.next(':'));
        indiObject.set("value3", parser4.next(':'));
        indicators.add(indiObject);
      }
      // Layers that yielded no indicators are dropped.
      if (indicators.isEmpty()) {
        continue;
      }
      XJsonObject layerObject = new XJsonObject();
      layerObject.set("group", 3);
      layerObject.set("indicators", indicators);
      layers.add(layerObject);
    }

    XJsonObject charts = new XJsonObject();
    charts.set("symbols", symbols);
    charts.set("duration", duration);
    charts.set("interval", interval);
    charts.set("layers", layers);

    XJsonObject object = new XJsonObject();
    // Stamped 1.3 with the simple history tip fields, matching the version parseSettings validates
    // against.
    object.set("version", 1.3);
    object.set("layout", layout);
    object.set("colors", colors);
    object.set("tip_fields", StockField.buildFields(StockField.FIELDS_HISTORY_SIMPLE));
    object.set("charts", charts);
    return object;
  }

  public ChartScheme(ChartModule module) {
    // Uses the name "Technical Charts" and type 3 with no copy source, and marks the scheme
    // linkable.
    this(module, "Technical Charts", 3, null);
    isLinkable = true;
  }

  public ChartScheme(Module module, Object name, int type, Module copy) {
    super(name, type, copy);
    stockTip = new PointTip(this);
    this.module = module;
    // The window exists from construction so getWindow is never null, but its tabs are filled only
    // by build.
    this.window = new ChartSettingsWindow(module, this);
  }

  @Override
  public ModuleSettings getWindow() {
    return window;
  }

  public void build() {
    build("CHART_SKIN");
  }

  @Override
  public void build(Object section) {
    super.build(section);
    copyright = Properties.getBoolean("CHART_SHOW_COPYRIGHT", false);

    // Registration order sets the order of entries in the color list.
    addColor("Background", backgroundOrigin);
    addColor("Main Line", mainLineColor);

    addColor("Axis Line", axisLineColor);
    addColor("Axis Text", axisTextColor);
    addColor("Grid Color", axisDashColor);
    addColor("Close Line", axisCloseColor);
    addColor("Last Value", axisLastColor);
    addColor("Zero Line", axisZeroColor);

    addColor("Cross Line", crossColor);
    addColor("Trend Line", trendLineColor);

    addColor("Stock Data", stockDataColor);
    addColor("Price Area", priceFillColor);
    addColor("Price Up", priceUpColor);
    addColor("Price Down", priceDownColor);
    addColor("Volume Area", volumeFillColor);
    addColor("Volume Up", volumeUpColor);
    addColor("Volume Down", volumeDownColor);

    addColor("Stock Text", stockTextColor);
    addColor("Stock Text Up", stockUpColor);
    addColor("Stock Text Down", stockDownColor);
    // Subclass hook for extra colors, run before colorCount is taken.
    appendColors();
    colorCount = colors.size();

    window.buildLayoutTab();
    window.buildTipTab();
    window.buildSettingsTab();
  }

  protected void appendColors() {

  }

  /**
   * Walks the indicator's child chain recursively; a hidden indicator adds no colors but its
   * children are still visited. An overlay or single-line indicator adds one color under its name,
   * others one per line, e.g. three lines give three "name: line" entries.
   */
  protected void buildIndicatorColors(Indicator indicator) {
    if (indicator.isVisible) {
      if (indicator.info.isOverlay || indicator.info.lineCount < 2) {
        addColor(indicator.info.name, indicator.colors.get(0));
      } else {
        for (int i = 0; i < indicator.info.lineCount; i++) {
          addColor(indicator.info.name.append(": ", indicator.info.lineNames[i]), indicator.colors.get(i));
        }
      }
    }
    if (indicator.child != null) {
      buildIndicatorColors(indicator.child);
    }
  }

  @Override
  public void parseSettings(XJsonObject object) {
    // convert plain settings into json
    if (!Module.isJsonSettings(object)) {
      // After this, only the JSON form is handled below.
      XString module = Module.getPlainSettings(object);
      object = getJsonSettings(module);
    }

    parseBody(object);
    // Each section parser gets null when object is null and then keeps the current field values.
    parseLayout(object != null ? object.get("layout") : null);
    parseColors(object != null ? object.get("colors") : null);
    parseCharts(object != null ? object.get("charts") : null);

    // Tip fields come from "tip_fields", falling back to the simple history field set.
    stockTip.setFields(StockField.parseFields(StockField.FIELDS_HISTORY_SIMPLE, object != null ? object.getArray("tip_fields") : null, StockField.FIELDS_HISTORY_SIMPLE));

    validateSettings(1.3);
  }

  @Override
  protected void parseLayout(XJsonObject object) {
    super.parseLayout(object);
    if (object == null) {
      return;
    }

    // Each key falls back on the field's current value, so missing keys keep defaults or earlier
    // settings.
    logScale = object.getBoolean("log_scale", logScale);
    isPercent = object.getBoolean("is_percent", isPercent);
    isColored = object.getBoolean("is_colored", isColored);
    showDayEnd = object.getBoolean("show_day_end", showDayEnd);
    showGradient = object.getBoolean("show_gradient", showGradient);
    showGrid = object.getBoolean("show_grid", showGrid);
    showPost = object.getBoolean("show_post", showPost);
    showClose = object.getBoolean("show_close", showClose);
    showStockInfo = object.getBoolean("show_stock_info", showStockInfo);
    showIndicatorInfo = object.getBoolean("show_indicator_info", showIndicatorInfo);
    snapPoints = object.getBoolean("snap_points", snapPoints);

    chartType = object.getInteger("chart_type", chartType);
    crossType = object.getInteger("cross_type", crossType);
    gridX = object.getInteger("grid_x", gridX);
    gridY = object.getInteger("grid_y", gridY);
  }

  private void parseCharts(XJsonObject object) {
    if (object == null) {
      return;
    }
    symbols = object.getString("symbols", symbols);
    duration = object.getInteger("duration", duration);
    interval = object.getInteger("interval", interval);
    // start and end change only when their key is present; otherwise earlier values stay.
    start = object.contains("start") ? new XDate(object.getLong("start", 0)) : start;
    end = object.contains("end") ? new XDate(object.getLong("end", 0)) : end;

    // Layers load only once the owning ChartModule has built its handler. Before that, only
    // symbols, duration, interval and the custom range are taken.
    ChartHandler handler = module instanceof ChartModule ? ((ChartModule)module).handler : null;
    if (handler == null) {
      return;
    }
    // removeLayerAll(0) runs before any saved layer is parsed into handler.chart.
    handler.removeLayerAll(0);

    XJsonArray layers = object.getArray("layers");
    if (layers != null) {
      for (int i = 0; i < layers.size(); i++) {
        handler.parseLayer(handler.chart, layers.get(i));
      }
    }
  }

  @Override
  public XJsonObject buildSettings(boolean check) {
    XJsonObject object = buildBody(check);
    object.set("colors", buildColors());
    object.set("layout", buildLayout());
    object.set("tip_fields", StockField.buildFields(stockTip.getFields()));
    object.set("charts", buildCharts());
    return object;
  }

  @Override
  protected XJsonObject buildLayout() {
    XJsonObject object = super.buildLayout();
    object.set("log_scale", logScale);
    object.set("is_percent", isPercent);
    object.set("is_colored", isColored);
    object.set("show_day_end", showDayEnd);
    object.set("show_gradient", showGradient);
    object.set("show_grid", showGrid);
    object.set("show_post", showPost);
    object.set("show_close", showClose);
    object.set("show_stock_info", showStockInfo);
    object.set("show_indicator_info", showIndicatorInfo);
    object.set("snap_points", snapPoints);

    object.set("chart_type", chartType);
    object.set("cross_type", crossType);
    object.set("grid_x", gridX);
    object.set("grid_y", gridY);
    return object;
  }

  private XJsonObject buildCharts() {
    XJsonObject object = new XJsonObject();
    object.set("symbols", symbols);
    object.set("duration", duration);
    object.set("interval", interval);
    // start and end are written only as a pair, so parseCharts never receives one without the
    // other.
    if (start != null && end != null) {
      object.set("start", start.getTimestamp());
      object.set("end", end.getTimestamp());
    }

    ChartHandler handler = module instanceof ChartModule ? ((ChartModule)module).handler : null;
    // Without a handler no "layers" key is written, which parseCharts reads as no layers.
    if (handler == null) {
      return object;
    }

    XJsonArray layers = new XJsonArray();
    for (int i = 0; i < handler.layers.size(); i++) {
      Layer layer = handler.layers.get(i);
      // A layer is skipped only when it belongs to another chart and its group is not 1, 2 or 3;
      // every layer on handler.chart is saved.
      if (layer.getChart() != handler.chart && layer.getGroup() != 1 && layer.getGroup() != 2 && layer.getGroup() != 3) {
        continue;
      }
      layers.add(handler.buildLayer(layer));
    }
    object.set("layers", layers);
    return object;
  }

  public XColor getIndicatorColor() {
    // Picks a random color and adjusts it with move toward background.border() by 0.2.
    return XColor.random(false).move(background.border(), 0.2);
  }
}
