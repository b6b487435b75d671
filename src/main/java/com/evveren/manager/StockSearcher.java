/*
 * Window for looking up tickers: a search box, fixed column headings and a scrolling list of
 * result rows. Opening a new searcher hides the one opened before it, through a static reference.
 * Each search clears the rows. For a non-null symbol, a pool thread builds one row per entry of a
 * fixed JSON list whose first entry echoes the symbol, then lays the frame out again. Pressing the
 * search box's action re-runs the search with the box's text.
 */
package com.evveren.manager;

import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.evveren.utils.Helper;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

public class StockSearcher extends ModuleFrame implements XActionListener
{
    /**
     * Read from the STOCK_SEARCH_URL property, falling back to a template with ##USER##, ##AUTH##
     * and ##SYMBOL## placeholders.
     */
    protected static final XString STOCK_URL = Properties.get("STOCK_SEARCH_URL", "https://api.stocks.example/stocks/search.php?user=##USER##&auth=##AUTH##&symbol=##SYMBOL##");
    
    /**
     * The box sends the action "symbol" to this frame, which onAction turns into a new search.
     */
    private StockBox stockBox = new StockBox("", "symbol", this);
    /**
     * Holds one SearchLine per result and is cleared at the start of every search.
     */
    private XPanel body = new XPanel(false, 1, 1);
    
    /**
     * Most recently opened searcher, so that the next one can hide it.
     */
    private static StockSearcher instance = null;
    
    public StockSearcher(Module module, Object symbol)
    {
        super(module, "Ticker Search", 380, 720, false);
        setFont(XFont.bold(11));
        
        if (instance != null)
        {
            // The old window is hidden before the reference is replaced, so only the newest
            // searcher stays visible.
            instance.setVisible(false);
        }
        
        instance = this;
        
        XPanel heading = new XPanel(true);
        heading.add(new XSpacer(16, 8));
        heading.add(createTitle("Symbol", 120));
        heading.add(createTitle("Name", 120));
        heading.add(createTitle("Cetegory", 120));
        
        XPanel header = new XPanel(false);
        header.add(stockBox);
        header.add(heading);
        
        XPage page = new XPage();
        // The rows sit in the page's header inside the scroll, so they scroll while the search box
        // and headings stay fixed.
        page.setHeader(body);
        
        // Rows are added later on a pool thread, so the frame's layout can be set up after this
        // call.
        search(symbol);
        
        setHeader(header);
        setLeft(new XSpacer(16, 8));
        setCenter(new XScroll(page, false, true));
    }
    
    private void search(Object symbol)
    {
        body.clear();
        
        // A null symbol, e.g. on opening with no ticker, leaves the list empty.
        if (symbol == null)
        {
            return;
        }
        
        // The rows are built and the frame is laid out on the pool thread, after the constructor
        // or onAction has already returned.
        Helper.submitToPool(() ->
        {
            // Fixed sample result list
            XJsonArray collection = (new XJsonObject("{\"tickers\":[{\"symbol\":\""+symbol+"\",\"name\":\""+symbol+"\",\"category\":\"Info1\"},{\"symbol\":\"AAPL\",\"name\":\"Apple\",\"category\":\"Info2\"},{\"symbol\":\"MSFT\",\"name\":\"Microsoft\",\"category\":\"Info3\"},{\"symbol\":\"GOOG\",\"name\":\"Google\",\"category\":\"Info4\"},{\"symbol\":\"AAPL\",\"name\":\"Apple\",\"category\":\"Info2\"},{\"symbol\":\"MSFT\",\"name\":\"Microsoft\",\"category\":\"Info3\"},{\"symbol\":\"GOOG\",\"name\":\"Google\",\"category\":\"Info4\"},{\"symbol\":\"AAPL\",\"name\":\"Apple\",\"category\":\"Info2\"},{\"symbol\":\"MSFT\",\"name\":\"Microsoft\",\"category\":\"Info3\"},{\"symbol\":\"GOOG\",\"name\":\"Google\",\"category\":\"Info4\"},{\"symbol\":\"AAPL\",\"name\":\"Apple\",\"category\":\"Info2\"},{\"symbol\":\"MSFT\",\"name\":\"Microsoft\",\"category\":\"Info3\"},{\"symbol\":\"GOOG\",\"name\":\"Google\",\"category\":\"Info4\"},{\"symbol\":\"AAPL\",\"name\":\"Apple\",\"category\":\"Info2\"},{\"symbol\":\"MSFT\",\"name\":\"Microsoft\",\"category\":\"Info3\"},{\"symbol\":\"GOOG\",\"name\":\"Google\",\"category\":\"Info4\"},{\"symbol\":\"AAPL\",\"name\":\"Apple\",\"category\":\"Info2\"},{\"symbol\":\"MSFT\",\"name\":\"Microsoft\",\"category\":\"Info3\"},{\"symbol\":\"GOOG\",\"name\":\"Google\",\"category\":\"Info4\"},{\"symbol\":\"AAPL\",\"name\":\"Apple\",\"category\":\"Info2\"},{\"symbol\":\"MSFT\",\"name\":\"Microsoft\",\"category\":\"Info3\"},{\"symbol\":\"GOOG\",\"name\":\"Google\",\"category\":\"Info4\"},{\"symbol\":\"AAPL\",\"name\":\"Apple\",\"category\":\"Info2\"},{\"symbol\":\"MSFT\",\"name\":\"Microsoft\",\"category\":\"Info3\"},{\"symbol\":\"GOOG\",\"name\":\"Google\",\"category\":\"Info4\"},{\"symbol\":\"AAPL\",\"name\":\"Apple\",\"category\":\"Info2\"},{\"symbol\":\"MSFT\",\"name\":\"Microsoft\",\"category\":\"Info3\"},{\"symbol\":\"GOOG\",\"name\":\"Google\",\"category\":\"Info4\"},{\"symbol\":\"AAPL\",\"name\":\"Apple\",\"category\":\"Info2\"},{\"symbol\":\"MSFT\",\"name\":\"Microsoft\",\"category\":\"Info3\"},{\"symbol\":\"GOOG\",\"name\":\"Google\",\"category\":\"Info4\"},{\"symbol\":\"FF\",\"name\":\"ffff\",\"category\":\"Info5\"}]}")).getArray("tickers");
            
            for (int i = 0; i < collection.size(); i += 1)
            {
                XJsonObject json = collection.get(i);
                // The row holds the symbol itself, and children 1 and 2 get the name and category;
                // a missing key gives an empty string.
                SearchLine line = new SearchLine(json.getString("symbol", ""));
                line.get(1).setText(json.getString("name", ""));
                line.get(2).setText(json.getString("category", ""));
                body.add(line);
            }
            
            setStyle(0, null);
            layout();
        });
    }
    
    private static XComponent createTitle(Object text, int width)
    {
        XLabel label = new XLabel(text, 1);
        label.setFont(XFont.bold(12));
        // Each heading has the caller's width and a fixed height of 28.
        label.setSize(width, 28);
        
        return label;
    }
    
    //=============================================================================
    // XActionListener
    //=============================================================================
    
    @Override
    public void onAction(XString name, XComponent component, XEvent event)
    {
        if (name.isEqual("symbol"))
        {
            // Each press replaces the current rows with results for the box's current text.
            search(stockBox.getText());
        }
    }
}
