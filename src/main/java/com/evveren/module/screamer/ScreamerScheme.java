/*
 * Holds the Quote Grid colors and display flags and converts them to and from a
 * semicolon-separated plain settings string. Parsing reads header, colors, layout flags, rollover
 * fields, columns and rows in that order, and building writes them in the same order. Columns,
 * rows and rollover fields live in the StockTable referenced by table, so that field must be
 * assigned before parsing or building. build registers the colors under their dialog labels and
 * has the settings window create its tabs, and the window edits the public flags directly.
 */
package com.evveren.module.screamer;

import com.evveren.connection.Properties;
import com.evveren.connection.StockField;
import com.evveren.manager.StockBox;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.evveren.module.screamer.table.StockTable;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

/**
 * Screamer module color scheme with symbol, header, row, text, grid, news, alert colors and display flags (3D, total, ticks, groups, alert sound/popup).
 */
public class ScreamerScheme extends ModuleScheme
{
    public XColor background = new XColor();
    public XColor headerColor = new XColor();
    public XColor headerTextColor = new XColor();
    public XColor activeHeaderColor = new XColor();
    public XColor groupColor = new XColor();
    public XColor groupTextColor = new XColor();
    public XColor line1Color = new XColor();
    public XColor line2Color = new XColor();
    public XColor symbol1Color = new XColor();
    public XColor symbol2Color = new XColor();
    public XColor text1Color = new XColor();
    public XColor text2Color = new XColor();
    public XColor gridLineColor = new XColor();
    public XColor activeLineColor = new XColor();
    public XColor invalidColor = new XColor();
    public XColor totalColor = new XColor();
    public XColor totalTextColor = new XColor();
    public XColor upChangeColor = new XColor();
    public XColor downChangeColor = new XColor();
    public XColor noChangeColor = new XColor();
    public XColor alertColor = new XColor();
    public XColor newsColor = new XColor();
    /**
     * Only the two fill colors start from fixed hex values; every other color starts as a plain
     * XColor.
     */
    public XColor upFillColor = new XColor("007155");
    public XColor downFillColor = new XColor("9D1D34");
    
    /**
     * The dialog edits these originals, and ScreamerModule.updateScheme copies each into the
     * working color of the same name (background, line1Color and so on) before applying it.
     */
    public XColor backgroundOrigin = new XColor();
    public XColor line1ColorOrigin = new XColor();
    public XColor line2ColorOrigin = new XColor();
    public XColor symbol1ColorOrigin = new XColor();
    public XColor symbol2ColorOrigin = new XColor();
    
    /**
     * Layout flags set by parsePlainLayout and toggled live by the settings window check boxes.
     */
    public boolean showNews = false;
    public boolean showTotal = false;
    public boolean show3D = false;
    public boolean showGrid = false;
    public boolean playAlertSound = false;
    public boolean showAlertPopup = false;
    public boolean highlightAlert = false;
    public boolean showChangeTicks = false;
    public boolean showTickBox = false;
    public boolean showDayChange = false;
    public boolean fitStocks = false;
    public boolean showStockInfo = false;
    public boolean showGroups = false;
    /**
     * 0 by default, 1 for the LITE subscriber property and 2 for PLATINUM; set in
     * parsePlainSettings.
     */
    public int subscriberMode = 0;

    /**
     * Created in the constructor, so getWindow never returns null, but its tabs exist only after
     * build runs.
     */
    private ScreamerSettingsWindow window = null;
    public StockBox stockBox = null;
    /**
     * ScreamerModule.build assigns this right after creating the table and before parseSettings;
     * every column, row and rollover-field conversion here dereferences it.
     */
    public StockTable table = null;

    /**
     * Constructs the scheme with display name "Quote Grid" and the given module.
     */
    public ScreamerScheme(Module module)
    {
        this("Quote Grid", 2, module);
    }

    /**
     * Constructs the scheme with the given name, type and module.
     */
    public ScreamerScheme(Object name, int type, Module module)
    {
        super(name, type, null);
        window = new ScreamerSettingsWindow(module, this);
    }

    /** Returns the screamer settings dialog for this scheme. */
    @Override
    public ModuleSettings getWindow()
    {
        return window;
    }

    /** Registers colors and builds the settings dialog tabs. */
    public void build()
    {
        // Group Color and Group Text are registered fifth and sixth below, the two slots
        // parsePlainColors fills in for pre-1.3 strings.
        super.build("SCREAMER_SKIN");

        this.addColor("Background", backgroundOrigin);
        this.addColor("Header", headerColor);
        this.addColor("Header Text", headerTextColor);
        this.addColor("Active Header", activeHeaderColor);
        this.addColor("Group Color", groupColor);
        this.addColor("Group Text", groupTextColor);
        // Line and symbol colors are registered through their originals, so the dialog never edits
        // the working copies directly.
        this.addColor("Line 1", line1ColorOrigin);
        this.addColor("Line 2", line2ColorOrigin);
        this.addColor("Symbol Background 1", symbol1ColorOrigin);
        this.addColor("Symbol Background 2", symbol2ColorOrigin);
        this.addColor("Text 1", text1Color);
        this.addColor("Text 2", text2Color);
        this.addColor("Grid Line", gridLineColor);
        this.addColor("Active Line", activeLineColor);
        this.addColor("Invalid Color", invalidColor);
        this.addColor("Total Background", totalColor);
        this.addColor("Total Text", totalTextColor);
        this.addColor("Up Change Color", upChangeColor);
        this.addColor("Down Change Color", downChangeColor);
        this.addColor("No Change Color", noChangeColor);
        this.addColor("Alert Color", alertColor);
        this.addColor("News Color", newsColor);

        this.addColor("Up Change Background", upFillColor);
        this.addColor("Down Change Background", downFillColor);

        window.buildLayoutTab();
        window.buildColumnTab();
        window.buildTipTab();
        window.buildSettingsTab();
    }

    /** Parses header, colors, layout, optional tip fields (1.3+), columns, and stock rows from plain string; sets subscriber mode. */
    @Override
    public void parsePlainSettings(XString content)
    {
        XStringParser parser = new XStringParser(content);

        // Each next(';') consumes one section; the version check for the rollover section comes
        // after the header parse, and the rows take everything left through end().
        this.parsePlainHeader(parser.next(';'));
        this.parsePlainColors(parser.next(';'));
        this.parsePlainLayout(parser.next(';'));

        // Strings older than 1.3 have no rollover section, so skipping this read keeps the columns
        // and rows sections aligned.
        if (this.version >= 1.3d)
            table.stockTip.setFields(StockField.parsePlainFields(StockField.FIELDS_QUOTE_FULL, parser.next(';'), StockField.FIELDS_TIP_EXTENDED));

        this.parsePlainColumns(parser.next(';'));
        this.parsePlainRows(parser.end());

        // Falls back to LITE when the property is absent, so subscriberMode stays 0 only for a
        // value other than LITE or PLATINUM.
        XString mode = Properties.get(Properties.TAG_SUBSCRIBER_MODE, "LITE");

        if (mode.isEqual("LITE"))
            subscriberMode = 1;
        else if (mode.isEqual("PLATINUM"))
            subscriberMode = 2;

        this.validateSettings(1.3d);
    }

    /** Builds plain settings string (header, colors, layout, fields, columns, stocks). */
    @Override
    public XString buildPlainSettings(boolean full)
    {
        // Always writes six sections including the rollover fields, the layout parsePlainSettings
        // expects from 1.3 on.
        return new XString("%s;%s;%s;%s;%s;%s", this.buildPlainHeader(full), this.buildPlainColors(), this.buildPlainLayout(), StockField.buildPlainFields(table.stockTip.getFields()), this.buildPlainColumns(), this.buildPlainRows(full));
    }

    /**
     * Null content passes through unchanged; the rewrite below runs only for versions under 1.3,
     * and the base class then parses the result.
     */
    @Override
    public void parsePlainColors(XString content)
    {
        // settings before 1.3 lack the two group colors; insert defaults after the first four entries
        if (this.version < 1.3d && content != null)
        {
            XStringParser parser = new XStringParser(content);
            XString colors = new XString();
            
            // Copies the first four tokens back, each followed by its '|' separator.
            for (int i = 0; i < 4; i++)
                colors = colors.append(parser.next('|'), '|');
            
            // For example, "c1|c2|c3|c4|rest" becomes "c1|c2|c3|c4|" followed by the two default
            // values and then "rest".
            content = colors.append("195AB2|8AB5F7|", parser.end());
        }
        
        super.parsePlainColors(content);
    }

    /** Parses the T/F flags (show news, total, 3D, alert sound/popup, show alert, change ticks, tick box, day change, fit stocks, hide info/groups, show grid), then after '|' the stock/forex/futures decimals. */
    private void parsePlainLayout(XString content)
    {
        XStringParser parser = new XStringParser(content);

        // The thirteen flags are read in a fixed order with no separators, and this order must
        // match buildPlainLayout character for character.
        this.showNews = parser.nextBoolean();
        this.showTotal = parser.nextBoolean();
        this.show3D = parser.nextBoolean();
        this.playAlertSound = parser.nextBoolean();
        this.showAlertPopup = parser.nextBoolean();
        this.highlightAlert = parser.nextBoolean();
        this.showChangeTicks = parser.nextBoolean();
        this.showTickBox = parser.nextBoolean();
        this.showDayChange = parser.nextBoolean();
        this.fitStocks = parser.nextBoolean();
        // Info and groups are stored inverted: T in the string means hidden, so both are negated
        // here and written as F when shown.
        this.showStockInfo = !parser.nextBoolean();
        this.showGroups = !parser.nextBoolean();
        this.showGrid = parser.nextBoolean();

        // find('|') skips anything after the thirteenth flag, including the three extra F
        // characters buildPlainLayout writes. Without a bar, the decimal counts keep their current
        // values.
        if (parser.find('|'))
        {
            this.stockDecimals = parser.nextInteger('|', 2);
            this.forexDecimals = parser.nextInteger('|', 4);
            this.futuresDecimals = parser.nextInteger('|', 4);
        }
    }

    /** Builds the flags string in the same order as parsePlainLayout. */
    private XString buildPlainLayout()
    {
        // All flags false with decimals 2, 4 and 4 give "FFFFFFFFFFTTF" then "FFF|2|4|4"; the two
        // T characters are the inverted info and groups flags.
        return new XString().append(
                this.showNews ? 'T' : 'F',
                this.showTotal ? 'T' : 'F',
                this.show3D ? 'T' : 'F',
                this.playAlertSound ? 'T' : 'F',
                this.showAlertPopup ? 'T' : 'F',
                this.highlightAlert ? 'T' : 'F',
                this.showChangeTicks ? 'T' : 'F',
                this.showTickBox ? 'T' : 'F',
                this.showDayChange ? 'T' : 'F',
                this.fitStocks ? 'T' : 'F',
                this.showStockInfo ? 'F' : 'T',
                this.showGroups ? 'F' : 'T',
                this.showGrid ? 'T' : 'F', "FFF|",
                this.stockDecimals, '|',
                this.forexDecimals, '|',
                this.futuresDecimals);
    }

    /** Parses column definitions into the table via StockTable. */
    private void parsePlainColumns(XString content)
    {
        // Column parsing is handed to the table.
        this.table.parseColumns(content);
    }

    /** Builds the columns string from the table. */
    private XString buildPlainColumns()
    {
        return this.table.buildColumns();
    }

    /** Parses stock rows into the table via StockTable. */
    private void parsePlainRows(XString content)
    {
        // Receives the whole remainder of the string, so the rows may themselves contain ';'.
        this.table.parseStocks(content);
    }

    /** Builds the rows string from the table. */
    private XString buildPlainRows(boolean full)
    {
        return this.table.buildStocks(full);
    }
}
