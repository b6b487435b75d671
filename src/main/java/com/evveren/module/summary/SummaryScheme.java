/*
 * Holds the summary module's colors and flags and converts its settings to and from a
 * semicolon-separated string. build registers each editable color under a display label and builds
 * the settings tabs. parsePlainSettings reads sections in order: header, colors, then layout and
 * tip fields depending on the version, then one SummaryList per remaining section.
 * buildPlainSettings always writes all four leading sections followed by every list.
 */
package com.evveren.module.summary;

import com.evveren.connection.StockField;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class SummaryScheme extends ModuleScheme {
    public XColor background = new XColor();
    public XColor titleBackground = new XColor();
    public XColor titleColor = new XColor();
    public XColor stockBackground = new XColor();
    public XColor stockColor = new XColor();
    public XColor priceColor = new XColor();
    public XColor upChangeColor = new XColor();
    public XColor downChangeColor = new XColor();
    public XColor noChangeColor = new XColor();
    public XColor backgroundOrigin = new XColor();
    public XColor stockBackgroundOrigin = new XColor();
    public boolean showStockInfo = true;
    private SummaryModule module = null;
    private SummarySettingsWindow window = null;

    private static final XBounds SUMMARY_DEFAULT_BOUNDS = new XBounds(0.05, 0.05, 0.6, 0.4);

    public SummaryScheme(SummaryModule module) {
        super(null, 12, null);
        this.module = module;
        this.window = new SummarySettingsWindow(module, this);
    }

    public ModuleSettings getWindow() {
        return window;
    }

    public XBounds getBounds() {
        return SUMMARY_DEFAULT_BOUNDS;
    }

    /**
     * The editable slots are the Origin colors for the grid lines and ticker background;
     * SummaryModule.updateScheme copies them into the working colors.
     */
    public void build() {
        super.build("SUMMARY_SKIN");
        addColor("Grid Line Color", this.backgroundOrigin);
        addColor("Title Background", this.titleBackground);
        addColor("Title Text Color", this.titleColor);
        addColor("Ticker Background", this.stockBackgroundOrigin);
        addColor("Ticker Text Color", this.stockColor);
        addColor("Price Color", this.priceColor);
        addColor("Up Change Color", this.upChangeColor);
        addColor("Down Change Color", this.downChangeColor);
        addColor("No Change Color", this.noChangeColor);

        window.buildLayoutTab();
        window.buildStocksTab();
        window.buildTipTab();
    }

    public void parsePlainSettings(XString configs) {
        XStringParser parser = new XStringParser(configs);

        // The header is parsed first, which is where version is expected to come from before it is
        // tested below.
        parsePlainHeader(parser.next(';'));
        parsePlainColors(parser.next(';'));
        // Older strings lack sections: a 1.1 string has no layout section and a 1.0 string has
        // neither layout nor tip fields, so the remaining sections shift forward.
        if (version >= 1.2)
            parsePlainLayout(parser.next(';'));
        if (version >= 1.1)
            module.stockTip.setFields(StockField.parsePlainFields(StockField.FIELDS_QUOTE_FULL,
                                                                  parser.next(';'),
                                                                  StockField.FIELDS_TIP_SIMPLE));

        // Each remaining section is one column in SummaryList format and is appended to
        // module.lists, which must already exist.
        while (!parser.isEmpty()) {
            SummaryList newStockList = new SummaryList(module);
            newStockList.parse(parser.next(';'), this);
            module.lists.add(newStockList);
        }
        validateSettings(1.2);
    }

    /**
     * All four leading sections are always written, so output is read back by the 1.2 path in
     * parsePlainSettings.
     */
    public XString buildPlainSettings(boolean local) {
        XString output = new XString("%s;%s;%s;%s", this.buildPlainHeader(local),
                                                    this.buildPlainColors(),
                                                    this.buildPlainLayout(),
                                                    StockField.buildPlainFields(module.stockTip.getFields()));
        for (int i = 0; i < module.lists.size(); i++)
            output = output.append(';', module.lists.get(i).build());
        return output;
    }

    private void parsePlainLayout(XString settings) {
        this.showStockInfo = new XStringParser(settings).nextBoolean();
    }

    private XString buildPlainLayout() {
        // Only the first flag is read back by parsePlainLayout; the seven F characters that follow
        // are written but not read.
        return new XString().append(this.showStockInfo ? 'T' : 'F', "FFFFFFF");
    }
}
