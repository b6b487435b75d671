/*
 * Holds the module's colors and ticker symbol, registers the colors with the settings window, and
 * converts them to and from a semicolon-separated plain string. Parsing hands the resulting symbol
 * to the module.
 */
package com.evveren.module.fundamental;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class FundamentalScheme extends ModuleScheme {
    public XColor background = new XColor("000000");
    public XColor menuColor = new XColor("888888");
    public XColor symbolColor = new XColor("FF9900");
    public XColor titleColor = new XColor("99FFFF");
    public XColor fieldColor = new XColor("999999");
    public XColor valueColor = new XColor("FFFFFF");

    /**
     * Default ticker, kept whenever parsed settings do not supply one.
     */
    public XString symbol = new XString("GOOG");

    private FundamentalModule module = null;
    private ModuleSettings window = null;


    public FundamentalScheme(FundamentalModule inModule, Module parent) {
        super(null, 19, parent);
        module = inModule;
        window = new ModuleSettings(module, this);
        isLinkable = true;
    }

    public ModuleSettings getWindow() {
        return window;
    }

    /**
     * Registers each color under its display name, then builds the window's layout tab.
     */
    public void build() {
        super.build("FUNDAMENTAL_SKIN");
        addColor("Background", background);
        addColor("Menu Text Color", menuColor);
        addColor("Ticker Color", symbolColor);
        addColor("Title Color", titleColor);
        addColor("Field Color", fieldColor);
        addColor("Value Color", valueColor);
        window.buildLayoutTab();
    }

    /**
     * Version 1.0 strings hold header;symbol and 1.1 or later hold header;colors;symbol; any other
     * version reads nothing past the header. The current symbol is the fallback when the field is
     * absent, and the module receives the result either way.
     */
    public void parsePlainSettings(XString plainSettings) {
        XStringParser parser = new XStringParser(plainSettings);
        parsePlainHeader(parser.next(';'));
        if (version == 1.0) {
            symbol = parser.next(';', symbol);
        } else if (version >= 1.1) {
            parsePlainColors(parser.next(';'));
            symbol = parser.next(';', symbol);
        }

        module.setSymbol(symbol);
        validateSettings(1.1);
    }

    /**
     * Writes the three-field layout that the 1.1-or-later branch of parsePlainSettings reads back.
     */
    public XString buildPlainSettings(boolean isLink) {
        return new XString("%s;%s;%s",
                buildPlainHeader(isLink), buildPlainColors(), symbol);
    }
}
