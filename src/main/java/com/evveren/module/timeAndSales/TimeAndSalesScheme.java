/*
 * Holds the module's colours and its plain settings format "header;symbol;colours". build
 * registers each colour under a display name. Background, legend and line colours are registered
 * through their *Origin copies, which updateScheme copies into the live objects, while the others
 * are registered directly. parsePlainSettings reads the three fields in that order, and
 * buildPlainSettings writes them back in the same order.
 */
package com.evveren.module.timeAndSales;

import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class TimeAndSalesScheme extends ModuleScheme {
  public XColor background = new XColor();
  public XColor legendColor = new XColor();
  public XColor validColor = new XColor();
  public XColor invalidColor = new XColor();
  public XColor headerColor = new XColor();
  public XColor headerTextColor = new XColor();
  public XColor line1Color = new XColor();
  public XColor line2Color = new XColor();
  public XColor gridLineColor = new XColor();
  public XColor bidColor = new XColor();
  public XColor askColor = new XColor();
  public XColor saleColor = new XColor();
  public XColor backgroundOrigin = new XColor();
  public XColor legendColorOrigin = new XColor();
  public XColor line1ColorOrigin = new XColor();
  public XColor line2ColorOrigin = new XColor();
  
  private TimeAndSalesModule module = null;
  private ModuleSettings window = null;

  @Override
  public ModuleSettings getWindow() {
    return window;
  }

  public TimeAndSalesScheme(TimeAndSalesModule module) {
    // The 9 here matches the default settings entry used by TimeAndSalesModule.createSettings.
    super("Time & Sales", 9, null);
    this.module = module;
    window = new ModuleSettings(module, this);
    isLinkable = true;
  }

  public void build() {
    super.build("TIME_AND_SALES_SKIN");
    addColor("Background", backgroundOrigin);
    addColor("Legend Background", legendColorOrigin);
    addColor("Valid Symbol Header", validColor);
    addColor("Invalid Symbol Header", invalidColor);
    addColor("Table Header", headerColor);
    addColor("Table Header Text", headerTextColor);
    addColor("Line 1", line1ColorOrigin);
    addColor("Line 2", line2ColorOrigin);
    addColor("Grid Line", gridLineColor);
    addColor("Sale at Bid Color", bidColor);
    addColor("Sale at Ask Color", askColor);
    addColor("Other Sale Color", saleColor);
    window.buildLayoutTab();
  }

  @Override
  public void parsePlainSettings(XString settings) {
    XStringParser parser = new XStringParser(settings);
    parsePlainHeader(parser.next(';'));
    // Setting the symbol here resubscribes and clears the table, so the module's boxes and panel
    // must already exist when settings are parsed.
    module.setSymbol(parser.next(';'));
    parsePlainColors(parser.next(';'));
    validateSettings(1.0);
  }

  @Override
  public XString buildPlainSettings(boolean saving) {
    // The symbol written here is the module's current one, so a saved layout reopens on the last
    // symbol chosen.
    return new XString("%s;%s;%s", buildPlainHeader(saving), module.symbol, buildPlainColors());
  }
}
