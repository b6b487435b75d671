/*
 * Holds the settings shared by the holdings module's widgets. These are the colour skin, the
 * search target (symbol, search mode, favourite flag, portfolio), and paging and sorting state
 * that the pager and toolbar read and write directly. build registers the colours and the layout
 * tab with the settings window. parseSettings and buildSettings carry the search target to and
 * from JSON, with the portfolio stored by id. Its screen bounds are a fixed 900x800 size expressed
 * as fractions of the screen.
 */
package com.evveren.module.holdings;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStore;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

public class HoldingsScheme extends ModuleScheme
{
    /**
     * SEARCH_STOCK and SEARCH_PORTFOLIO both count as stock lookups in isStock; SEARCH_HOLDING
     * looks up an institution.
     */
    public static final int SEARCH_STOCK     = 0;
    public static final int SEARCH_PORTFOLIO = 1;
    public static final int SEARCH_HOLDING   = 2;
    
    public static final XString SORT_DEFAULT = new XString("shares_held_q0"); 

    /**
     * This is computed once when the class loads and is given as fractions of the screen. On a
     * 1800x1600 screen the width and height fractions are both 0.5, with a 0.05 offset on each
     * axis.
     */
    private static final XBounds ESTIMATE_BOUNDS = new XBounds(0.05, 0.05, 900.0 / (double)XScreen.getWidth(), 800.0 / (double)XScreen.getHeight());
    
    public XColor background      = new XColor("000000");
    public XColor headerColor     = new XColor("444444");
    public XColor headerTextColor = new XColor("CCCCCC");
    public XColor topHeaderColor  = new XColor("444444");
    public XColor activeHeaderColor = new XColor("3366FF");
    public XColor line1Color      = new XColor("000000");
    public XColor line2Color      = new XColor("333333");
    public XColor textColor       = new XColor("FFFFFF");
    public XColor gridLineColor   = new XColor("333333");
    public XColor activeLineColor = new XColor("3366FF");
    public XColor upChangeColor   = new XColor("1CA800");
    public XColor downChangeColor = new XColor("CD1914");
    public XColor noChangeColor   = new XColor("FF6600");

    public XString symbol = new XString("AAPL");
    public int  search    = SEARCH_STOCK;
    public boolean isFavorite = false;
    public Portfolio portfolio = null;
    
    /**
     * Zero-based page index. HoldingsPages compares it against each button's index and rewrites it
     * when a page is clicked.
     */
    public int     page   = 0;
    /**
     * This starts as the shared SORT_DEFAULT instance, so code that edits this object in place
     * would change the default as well.
     */
    public XString sort      = SORT_DEFAULT;
    public boolean sortBack  = false;
    
    private ModuleSettings window = null;
    
    public HoldingsScheme(HoldingsModule module, Module parentModule)
    {
        super(null, 30, parentModule);
        
        // The settings window needs this scheme, so it is created in the constructor, after
        // super() has run.
        window = new ModuleSettings(module, this);
        
        isLinkable = true;
    }
    
    public XBounds getBounds() {
        return ESTIMATE_BOUNDS;
    }
    
    public ModuleSettings getWindow() {
        return window;
    }
    
    public boolean isStock() {
        // Portfolio searches also count as stock data here, since both modes look up holdings by
        // stock rather than by institution.
        return search == SEARCH_STOCK || search == SEARCH_PORTFOLIO;  
    }

    public void build()
    {
        super.build("HOLDINGS_SKIN");

        addColor("Background", background);
        addColor("Table Header", headerColor);
        addColor("Table Header Text", headerTextColor);
        addColor("Table Top Header", topHeaderColor);
        addColor("Table Active Header", activeHeaderColor);
        addColor("Line 1", line1Color);
        addColor("Line 2", line2Color);
        addColor("Text Color", textColor);
        addColor("Grid Line", gridLineColor);
        addColor("Active Line", activeLineColor);
        addColor("Up Change color", upChangeColor);
        addColor("Down Change color", downChangeColor);
        addColor("No Change color", noChangeColor);
        
        // This runs after every colour is registered, so that the layout tab is added to a window
        // that already has its colour entries.
        window.buildLayoutTab();
    }

    public void parseSettings(XJsonObject json)
    {
        parseBody(json);
        // A null json is allowed: body, layout and colours are parsed with null, and the fields
        // below keep their current values.
        parseLayout(json != null ? json.get("layout") : null);
        parseColors(json != null ? json.get("colors") : null);
        
        if (json != null)
        {
            symbol = json.getString("symbol", symbol);
            search = json.getInteger("search", search);
            isFavorite = json.getBoolean("is_favorite", isFavorite);
            // The default id is the current portfolio's id, or -1 when there is none, so a missing
            // key keeps the same portfolio. Whatever getByID returns for that id replaces the
            // field.
            portfolio = PortfolioStore.getInstance().getByID(json.getInteger("portfolio_id", portfolio != null ? portfolio.id : -1));
        }

        validateSettings(1.0);
    }

    public XJsonObject buildSettings(boolean copy)
    {
        XJsonObject json = buildBody(copy);
        
        json.set("colors", buildColors());
        json.set("layout", buildLayout());
        json.set("symbol", symbol);
        json.set("search", search);
        json.set("is_favorite", isFavorite);
        // -1 stands for "no portfolio", matching the default that parseSettings uses when the key
        // is missing.
        json.set("portfolio_id", portfolio != null ? portfolio.id : -1);

        return json;
    }
}
