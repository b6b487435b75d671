/*
 * Provides the holdings toolbar. It offers a search-mode combo, a stock search box, an institution
 * search box, a portfolio combo and a filter combo, plus Go and back buttons and a label naming
 * what is shown. Go, the portfolio and filter combos and both search boxes share the action
 * "stock". Any of them writes the chosen mode, symbol, favourite flag and portfolio into the
 * scheme and calls module.setSymbol. updateScheme and updatePortfolios push scheme state back into
 * the controls. They detach this listener while they set selections, and re-attach it afterwards.
 * As a PortfolioStore listener, it rebuilds the portfolio lists whenever a portfolio changes.
 */
package com.evveren.module.holdings;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioListener;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.manager.StockBox;
import com.evveren.module.holdings.search.HoldingsBox;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class HoldingsToolbar extends XPanel implements PortfolioListener, XActionListener 
{
    private static final XString FILTER_NONE       = new XString("None");
    private static final XString FILTER_FAVORITE   = new XString("Favorites");
    
    /**
     * Only the stock and institution modes are offered in the combo, and each item carries the
     * scheme's search constant.
     */
    private final SearchItem SEARCH_VALUES[] = new SearchItem[]{
        new SearchItem("Stock", HoldingsScheme.SEARCH_STOCK),
        new SearchItem("Institution", HoldingsScheme.SEARCH_HOLDING),
    };
    
    private XButton back = new XButton(null, XBitmap.GOBACK, "back", this);
    private XComboBox searchBox = new XComboBox(SEARCH_VALUES, 0, "search", this);
    private StockBox stockBox = new StockBox("", "stock", this);
    /**
     * The portfolio and filter combos reuse the "stock" action, so changing their selection runs
     * the same search as the Go button.
     */
    private XComboBox portfolioBox = new XComboBox(null, 0, "stock", this);
    private HoldingsBox holdingBox = new HoldingsBox("", "stock", this);
    private XComboBox filterBox = new XComboBox(null, 0, "stock", this);
    private XLabel stockLabel = new XLabel("");
    /**
     * Last symbol shown in stock mode, set in setCompany. While it is null, back stays hidden.
     */
    private XString lastSymbol = null;
    
    private HoldingsModule module = null;
    private HoldingsScheme scheme = null;
    
    class SearchItem extends XString {
        public int search = HoldingsScheme.SEARCH_STOCK;
        public SearchItem(Object obj, int search) {
            super(obj);
            this.search = search;
        }
    }
    
    public HoldingsToolbar(HoldingsModule module, HoldingsScheme scheme)
    {
        super(true, 6, 2);
        
        this.module = module;
        this.scheme = scheme;

        add(back);
        add(new XLabel("Search: "));
        add(searchBox);
        add(stockBox);
        add(portfolioBox);
        add(holdingBox);
        add(new XLabel("Filter: "));
        add(filterBox);
        add(new XButton("Go", "stock", this));
        add(new XSpacer(10));
        add(stockLabel);

        stockBox.setHint("Search Stock");
        portfolioBox.setSize(135, -1);
        filterBox.setSize(100, -1);
        
        PortfolioStore.getInstance().addListener(this);
    }

    public void updateScheme()
    {
        // Back is offered only outside stock mode, and only after a stock has been shown, since it
        // returns to that stock.
        back.setVisible(scheme.search != HoldingsScheme.SEARCH_STOCK && lastSymbol != null);
        
        // The listener is detached while the mode is selected from the scheme, so any action the
        // combo raises for this programmatic change does not reach onAction.
        searchBox.removeActionListener(this);
        for (int i = 0; i < SEARCH_VALUES.length; i++)
        {
            if (SEARCH_VALUES[i].search == scheme.search)
            {
                searchBox.setCheckedItem(SEARCH_VALUES[i]);
                break;
            }
        }
        searchBox.addActionListener(this);

        stockBox.setVisible(scheme.search == HoldingsScheme.SEARCH_STOCK);
        portfolioBox.setVisible(scheme.search == HoldingsScheme.SEARCH_PORTFOLIO);
        holdingBox.setVisible(scheme.search == HoldingsScheme.SEARCH_HOLDING);
        stockLabel.setFont(XFont.bold(scheme.moduleFontSize + 4));

        // update=true makes the combos take their selections from the scheme, not from what the
        // user last picked.
        updatePortfolios(scheme.search, true);

        layout();
    }
    
    public void updatePortfolios(int search, boolean update)
    {
        filterBox.removeActionListener(this);
        portfolioBox.removeActionListener(this);

        // The current picks are saved before setItems replaces the lists, so they can be restored
        // when update is false.
        Object lastFilter = filterBox.getCheckedItem();
        
        if (search == HoldingsScheme.SEARCH_HOLDING)
        {
            // Slot 0 is "None" and slots 1..n are the store's portfolios in order. onAction relies
            // on this when it treats index 0 as no filter.
            XObject objects[] = new XObject[1+PortfolioStore.getInstance().size()];
            
            objects[0] = FILTER_NONE;
            for (int i = 0; i < PortfolioStore.getInstance().size(); i++) {
                objects[1+i] = PortfolioStore.getInstance().get(i);
            }

            filterBox.setItems(objects);
            
            // The scheme's portfolio wins on a forced update, or when nothing was picked yet; with
            // no portfolio, "None" is chosen.
            if (update || lastFilter == null) {
                if (scheme.portfolio != null) {
                    filterBox.setCheckedItem(scheme.portfolio);
                }
                else {
                    filterBox.setCheckedIndex(0);
                }
            }
            else {
                filterBox.setCheckedItem(lastFilter);
            }
        }
        else {
            filterBox.setItems(new Object[]{ FILTER_NONE, FILTER_FAVORITE });
            // This reads as (!update && last was Favorites) || scheme.isFavorite. For example,
            // update=true with isFavorite=false selects None, even if Favorites was picked before.
            filterBox.setCheckedIndex(!update && FILTER_FAVORITE.isEqual(lastFilter) || scheme.isFavorite ? 1 : 0);
        }

        Object lastValue = portfolioBox.getCheckedItem();
        portfolioBox.setItems(PortfolioStore.getInstance().buildArray()); 

        // The same restore rule as the filter applies: the scheme's portfolio on update or when
        // empty, otherwise the user's previous pick, and index 0 when the scheme has none.
        if (update || lastValue == null) {
            if (scheme.portfolio != null) {
                portfolioBox.setCheckedItem(scheme.portfolio);
            }
            else {
                portfolioBox.setCheckedIndex(0);
            }
        }
        else {
            portfolioBox.setCheckedItem(lastValue);
        }
        
        // Listeners are re-attached only after both combos hold their final selection.
        filterBox.addActionListener(this);
        portfolioBox.addActionListener(this);
        
        layout();
    }
    
    public void setCompany(XString name)
    {
        switch (scheme.search)
        {
            case HoldingsScheme.SEARCH_STOCK:
                // For example, name "Apple Inc" with symbol AAPL gives "Apple Inc (AAPL)". A null
                // name shows the symbol alone.
                stockLabel.setText(name != null ? name + " (" + scheme.symbol + ")" : scheme.symbol);
                back.setVisible(false);
                // This stock is remembered so that back can return to it after switching to
                // institution mode.
                lastSymbol = scheme.symbol;
                break;
            case HoldingsScheme.SEARCH_PORTFOLIO:
                stockLabel.setText("Portfolio - " + (scheme.portfolio != null ? scheme.portfolio.name : "no data"));
                back.setVisible(false);
                break;
            case HoldingsScheme.SEARCH_HOLDING:
                stockLabel.setText("Institution - " + (name != null ? name : "no data"));
                // In institution mode, back appears only if a stock was shown earlier.
                back.setVisible(lastSymbol != null);
                break;
        } 
    }
    
    public void portfolioChanged(Portfolio portfolio)
    {
        // update=false keeps the user's current selections if they are still in the rebuilt lists,
        // rather than resetting them to the scheme.
        updatePortfolios(scheme.search, false);

        layout();
    }

    /**
     * Changes to single stocks do not affect the combo contents, so these callbacks do nothing.
     */
    public void stockAdded  (Portfolio portfolio, PortfolioStock stock) {}
    public void stockRemoved(Portfolio portfolio, PortfolioStock stock) {}
    public void stockChanged(Portfolio portfolio, PortfolioStock stock) {}
    public void stockOrder  (Portfolio portfolio, PortfolioStock stock) {}

    public void onAction(XString action, XComponent component, XEvent event)
    {
        if (action.isEqual("stock"))
        {
            stockLabel.clear();
            stockBox.getMenu().setVisible(false);
            holdingBox.getMenu().setVisible(false);
            
            int search = ((SearchItem)searchBox.getCheckedItem()).search;

            // Clearing the symbol on a mode change stops the old mode's symbol from being used as
            // the fallback at the setSymbol call below.
            if (search != scheme.search)
                scheme.symbol = XString.STRING_EMPTY;
            
            // Favorites is only one of the filter items outside institution mode, so in
            // institution mode this is false.
            scheme.isFavorite = FILTER_FAVORITE.isEqual(filterBox.getCheckedItem());
            
            XString symbol = null;
            switch (search)
            {
                case HoldingsScheme.SEARCH_STOCK:
                    symbol = stockBox.getText();
                    
                    scheme.portfolio = null;
                    break;
                case HoldingsScheme.SEARCH_PORTFOLIO:
                    // Portfolio mode carries no symbol, so symbol stays null and the fallback
                    // below passes the now-empty scheme symbol.
                    scheme.symbol = XString.STRING_EMPTY;
                    scheme.portfolio = (Portfolio)portfolioBox.getCheckedItem();
                    break;
                case HoldingsScheme.SEARCH_HOLDING:
                    symbol = holdingBox.getText();
                    
                    // Index 0 is "None", so only a real portfolio entry sets the filter.
                    scheme.portfolio = filterBox.getCheckedIndex() > 0 ? (Portfolio)filterBox.getCheckedItem() : null; 
                    break;
            }
            
            // Typed text is trimmed before use. Blank text falls back to scheme.symbol. For
            // example, "  msft " becomes "msft", while an empty box in an unchanged mode reuses
            // the current symbol, such as AAPL.
            module.setSymbol(symbol != null && !symbol.trim().isEmpty() ? symbol.trim() : scheme.symbol, search, true);
        }
        else if (action.isEqual("search"))
        {
            // Changing the mode only swaps the visible inputs and refreshes the combo lists; the
            // search itself runs on the next "stock" action.
            int search = ((SearchItem)searchBox.getCheckedItem()).search;

            stockBox.setVisible(search == HoldingsScheme.SEARCH_STOCK);
            portfolioBox.setVisible(search == HoldingsScheme.SEARCH_PORTFOLIO);
            holdingBox.setVisible(search == HoldingsScheme.SEARCH_HOLDING);

            // update=false keeps what the user already picked in the filter and portfolio combos
            // while the mode changes.
            updatePortfolios(search, false);            
            
            switch (search)
            {
                case HoldingsScheme.SEARCH_STOCK: 
                    stockBox.setFocused(true);
                    break;
                case HoldingsScheme.SEARCH_PORTFOLIO:
                    portfolioBox.fireAction(event);
                    break;
                case HoldingsScheme.SEARCH_HOLDING:
                    holdingBox.setFocused(true);
                    break;
            }

            layout();
        }
        else if (action.isEqual("back"))
        {
            // This returns to the stock recorded in setCompany; back is visible only while that
            // value is set.
            module.setSymbol(lastSymbol);
        }
    }
}
