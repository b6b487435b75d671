/*
 * Context menu for one portfolio entry or a bare ticker. The constructor builds the menu at once
 * and, for stock entries or a given ticker, subscribes to a quote snapshot. When the snapshot
 * arrives the quote is stored and the menu is rebuilt, so the research, chart, option, futures,
 * chat and trade sections appear only once a valid quote is known. If the quote is reported
 * invalid, an option chain is requested once, and its start callback appends an "Option Chain"
 * item. Each item carries an action name that onAction dispatches on. A "prefix:value" name passes
 * the text after the colon as the argument.
 */
package com.evveren.manager;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatRoom;
import com.evveren.connection.Connection;
import com.evveren.connection.Option;
import com.evveren.connection.OptionChainListener;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.module.Module;
import com.evveren.module.chat.ChatModule;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuLabel;
import com.fendafen.component.XMenuPopup;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XSystem;

public class StockMenu extends XMenuPopup implements QuoteListener, OptionChainListener, XActionListener
{
    /**
     * Portfolio entry the menu acts on; null means the menu works on a bare ticker only.
     */
    public PortfolioStock alert = null;
    /**
     * Latest quote from the connection; null until one arrives, and buildMenu reads its flags and
     * symbol.
     */
    public Quote quote = null;
    
    private Module module = null;
    private Portfolio portfolio = null;
    
    /**
     * One paste item is reused across rebuilds so setVisible can set its enabled state whichever
     * branch added it.
     */
    private XMenuItem pasteMenu = null;
    /**
     * Ensures the option chain listener is registered at most once for this menu.
     */
    private boolean isChainRequested = false;
    
    public StockMenu(Module module, Portfolio portfolio, PortfolioStock alert, XString tickerOnly)
    {
        this.module = module;
        this.portfolio = portfolio;
        this.alert = alert;
        
        pasteMenu = new XMenuItem("Paste", "stockPaste", this);
        buildMenu();
        
        // Group entries (no stock) with no ticker given never request a quote, so their menu keeps
        // its first form.
        if (((alert != null) && alert.isStock()) || (tickerOnly != null))
        {
            Connection.getInstance().addQuoteSnapshotListener(alert != null ? alert.symbol : tickerOnly, this);
        }
    }
    
    @Override
    public void setVisible(boolean isVisible, XComponent parent, int x, int y, int originX, int originY)
    {
        if (isVisible)
        {
            // Checked on every show because the clipboard can change between shows; the item is
            // enabled only for text the connection accepts as a symbol.
            pasteMenu.setEnabled(Connection.getInstance().isValidSymbol(XSystem.paste()));
        }
        
        super.setVisible(isVisible, parent, x, y, originX, originY);
    }
    
    //=============================================================================
    // QuoteListener
    //=============================================================================
    
    @Override
    public void quoteSnapshot(Quote quote)
    {
        // buildMenu starts with clear(), so the whole menu is rebuilt to match the new quote.
        quoteUpdate(quote);
        buildMenu();
    }
    
    @Override
    public void quoteUpdate(Quote quote)
    {
        // Updates only store the quote; the menu is rebuilt only on snapshots.
        this.quote = quote;
    }
    
    @Override
    public void quoteInvalid(Quote quote)
    {
        quoteUpdate(quote);
        
        // Only the first invalid report for a symbol shorter than 8 characters asks for a chain,
        // e.g. "ABC" (size 3) does but a 9-character symbol does not.
        if ((quote.symbol != null) && (quote.symbol.size() < 8) && !isChainRequested)
        {
            Connection.getInstance().addOptionChainListener(quote.symbol, this);
            isChainRequested = true;
        }
    }
    
    @Override
    public void optionChainStart(XString symbol)
    {
        // The other chain callbacks are empty, so the chain's start is the only event that changes
        // the menu.
        addSeparator();
        add(new XMenuItem("Option Chain", "module:7", this));
    }
    
    @Override
    public void optionChainAdd(XString symbol, XDate expire) {}
    
    @Override
    public void optionChainEnd(XString symbol) {}
    
    @Override
    public void optionChainInvalid(XString symbol) {}
    
    @Override
    public void optionStart(XString symbol, XDate expire) {}
    
    @Override
    public void optionAdd(XString symbol, XDate expire, Option option) {}
    
    @Override
    public void optionEnd(XString symbol, XDate expire) {}
    
    //=============================================================================
    // XActionListener
    //=============================================================================
    
    @Override
    public void onAction(XString name, XComponent component, XEvent event)
    {
        if (name.isEqual("stockRemove"))
        {
            portfolio.erase(alert);
        }
        else if (name.isEqual("stockEdit"))
        {
            new PortfolioStockEditor(module, portfolio, alert, quote).setVisible(true, module, 0, 0, 2, 2);
        }
        else if (name.isEqual("stockCopy"))
        {
            // The quote's symbol comes first, then the entry's symbol, then an empty string.
            XSystem.copy(quote != null ? quote.symbol : (alert != null ? alert.symbol : ""));
        }
        else if (name.isEqual("stockPaste"))
        {
            int index = portfolio.index(alert);
            // The pasted ticker becomes a type 0 entry. Under a group header (type 2) it goes just
            // after the header, so it joins that group. Otherwise it takes the entry's own slot
            // and pushes the entry down. E.g. with alert at index 4, a group puts it at 5 and a
            // ticker puts it at 4.
            PortfolioStock stock = portfolio.insert(new PortfolioStock(XSystem.paste(), 0, null), (alert.type == 2 ? (index + 1) : index));
            
            // insert can return null, and only a ticker that was actually inserted is registered
            // with the connection.
            if (stock != null)
            {
                Connection.getInstance().addCQGTicker(stock.symbol.getNative());
            }
        }
        else if (name.isEqual("groupAdd"))
        {
            // The first call has no parameter and opens a dialog that calls back with the same
            // action name. The entered text then comes back as the parameter and becomes a new
            // type 2 entry just above this one.
            if (event.parameter != null)
            {
                portfolio.insert(new PortfolioStock(((XString)event.parameter).trim(), 2, null), portfolio.index(alert));
            }
            else
            {
                XDialog.askString(module, "Add Group", "Enter name for group", "", "groupAdd", this);
            }
        }
        else if (name.isEqual("groupRename"))
        {
            // Same two-pass dialog pattern as groupAdd; the store is notified after the name
            // changes.
            if (event.parameter != null)
            {
                alert.symbol = ((XString)event.parameter).trim();
                PortfolioStore.getInstance().notifyStockChanged(portfolio, alert);
            }
            else
            {
                XDialog.askString(module, "Rename Group", "Enter new name for group", alert.symbol, "groupRename", this);
            }
        }
        else if (name.isEqual("groupClear"))
        {
            // Remove the entries that follow this group up to the next group
            for (int i = portfolio.index(alert) + 1; i < portfolio.size(); i += 1)
            {
                if (portfolio.get(i).type == PortfolioStock.TYPE_GROUP)
                {
                    break;
                }
                
                // Removing shifts later entries down, so i is stepped back to look at the same
                // slot again. The loop stops at the next group entry or at the end.
                portfolio.remove(i--);
            }
        }
        else if (name.isEqual("buyCalculate"))
        {
            new BuyCalculator(module, quote.symbol).setVisible(true);
        }
        else if (name.starts("module:"))
        {
            // The integer after the colon picks the module, which is opened for the quote's
            // symbol, e.g. "module:8".
            OneModule.get().addModule(XStringParser.afterInteger(name, ':'), quote.symbol, module);
        }
        else if (name.starts("chat:"))
        {
            // The room name is the text after the colon, with colons turned into underscores and
            // lowercased, followed by "@stock." and the chat domain, e.g. "chat:XYZ" gives
            // "xyz@stock." plus the domain.
            ChatRoom room = ChatHandler.getInstance().createChat(XStringParser.after(name, ':').replace(':', '_').lowerCase().append("@stock.", ChatHandler.getInstance().domain));
            // An open frame of kind 11 is reused by adding the room to its chat module; otherwise
            // a new frame is opened with the room.
            ViewFrame present = OneModule.get().control.active.find(11);
            
            if (present == null)
            {
                present = OneModule.get().addModule(11, room, null);
            }
            else
            {
                ((ChatModule)present.module).createChat(room, true);
            }
            
            // addModule may return null, in which case nothing gets focus.
            if (present != null)
            {
                present.setFocused(true);
            }
        }
        else if (name.starts("research:"))
        {
            OneModule.get().launch(6, XStringParser.after(name, ':'));
        }
        else if (name.starts("tickerNews:"))
        {
            OneModule.get().launch(2, XStringParser.after(name, ':'));
        }
        else if (name.starts("launch:"))
        {
            // The integer after the colon picks what to launch, and the quote's symbol is its
            // argument.
            OneModule.get().launch(XStringParser.afterInteger(name, ':'), quote.symbol);
        }
        else if (name.starts("link:"))
        {
            OneModule.get().showBrowser(XStringParser.after(name, ':'), false);
        }
    }
    
    private void buildMenu()
    {
        // Group entries get only group actions. Portfolio entries without a valid quote get paste
        // and add group. Type 3 entries stop after their edit items. Bare tickers get Copy, and
        // the full sections only when the quote is valid.
        clear();
        
        if ((portfolio != null) && (alert != null))
        {
            add(new XMenuLabel(new XString("Manage %s", (alert.type == 2 ? "Group" : "Ticker"))));
            add(new XMenuItem("Remove", "stockRemove", this));
            
            if (alert.type == 2)
            {
                add(new XMenuItem("Remove All Tickers", "groupClear", this));
                add(new XMenuItem("Rename Group", "groupRename", this));
                add(pasteMenu);
                
                return;
            }
            
            if ((quote != null) && quote.isValid)
            {
                if (alert.type == 3)
                {
                    add(new XMenuItem("Copy", "stockCopy", this));
                    add(pasteMenu);
                    add(new XMenuItem("Edit Amount", "stockEdit", this));
                    add(new XMenuItem("Add Group", "groupAdd", this));
                    
                    return;
                }
                else
                {
                    add(new XMenuItem("Copy", "stockCopy", this));
                    add(pasteMenu);
                    add(new XMenuItem("Edit Alerts/Holdings/Decimals", "stockEdit", this));
                    add(new XMenuItem("Add Group", "groupAdd", this));
                    addSeparator();
                }
            }
            else
            {
                add(pasteMenu);
                add(new XMenuItem("Add Group", "groupAdd", this));
                
                return;
            }
        }
        else
        {
            add(new XMenuLabel(new XString("Manage %s", (quote != null ? quote.symbol : "Ticker"))));
            add(new XMenuItem("Copy", "stockCopy", this));
            
            if ((quote == null) || !quote.isValid)
            {
                return;
            }
            
            addSeparator();
        }
        
        // Every path that reaches here has a non-null, valid quote, so the fields below can be
        // read without checks.
        add(new XMenuLabel("Research & Information"));
        
        if (!quote.isBond)
        {
            add(new XMenuItem("Tearsheet", "module:29", this));
        }
        
        add(new XMenuItem("Snap Quote", "module:8", this));
        addSeparator();
        
        // Records whether the optional items above were added, so a separator follows only a
        // non-empty block.
        boolean isSeparator = false;
        
        if (quote.isStock)
        {
            add(new XMenuItem("Analyst Estimates", "module:27", this));
            add(new XMenuItem("Institutional Holdings", "module:30", this));
            isSeparator = true;
        }
        
        // Symbols starting with "$" skip Time & Sales, the chart links, Research Reports, Option
        // Chain and chat.
        if (!quote.symbol.starts("$"))
        {
            add(new XMenuItem("Time & Sales Tracker", "module:9", this));
            isSeparator = true;
        }
        
        if (isSeparator)
        {
            addSeparator();
        }
        
        // Charting
        
        add(new XMenuItem("Chart", "module:3", this));
        
        if (!quote.symbol.starts("$"))
        {
            // addMenuLink adds nothing when the URL property is not configured.
            addMenuLink("Intraday Chart", Properties.TAG_INTRADAY_CHART_URL, XLoader.encode(quote.symbol));
            addMenuLink("Live Tick Chart", Properties.TAG_INTERACTIVE_CHART_URL, XLoader.encode(quote.symbol));
        }
        
        addSeparator();
        
        // News & Research
        
        add(new XMenuItem("News on this Ticker", "tickerNews:" + XLoader.encode(quote.isForex ? quote.symbol.cut(2) : quote.symbol), this));
        addSeparator();
        
        isSeparator = false;
        
        if (quote.isStock)
        {
            add(new XMenuItem("Company Fundamentals", "module:19", this));
            add(new XMenuItem("Corporate Actions", "module:20", this));
            add(new XMenuItem("Earning Estimates", "module:21", this));
            isSeparator = true;
        }
        
        // Research is also skipped for symbols containing ':'.
        if (!quote.symbol.starts("$") && !quote.symbol.contains(':'))
        {
            add(new XMenuItem("Research Reports", "research:" + quote.symbol, this));
            isSeparator = true;
        }
        
        if (isSeparator)
        {
            addSeparator();
        }
        
        // Options Dervatives
        
        if (!quote.symbol.starts("$") && !quote.isOption)
        {
            add(new XMenuItem("Option Chain", "module:7", this));
            addSeparator();
        }
        
        // Options get Theoretical Value and Implied Volatility through launch ids instead of the
        // Option Chain item.
        if (quote.isOption)
        {
            add(new XMenuItem("Theoretical Value", "launch:11", this));
            add(new XMenuItem("Implied Volatility", "launch:12", this));
            addSeparator();
        }
        
        // Futures Derivatives
        
        if (quote.isFutures)
        {
            // Futures Chain needs CQG data authorization, while Future Spreads is offered for any
            // futures quote.
            if (Connection.getInstance().isAuthorizedCQGData())
            {
                add(new XMenuItem("Futures Chain", "module:15", this));
            }
            
            add(new XMenuItem("Future Spreads", "module:32", this));
            addSeparator();
        }
        
        // Collaboration
        
        XMenu communicate = new XMenu("Chat");
        
        // Chat entries need the chat module allowed (true when the property is unset), a symbol
        // not starting with '$' and one shorter than 10 characters. The Symphony item is added in
        // every case.
        if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true) && !quote.symbol.starts('$') && (quote.symbol.size() < 10))
        {
            communicate.add(new XMenuItem("Desk Chat: " + quote.symbol, "chat:" + quote.symbol, this));
            communicate.add(new XMenuItem("Slack", "link:https://slack.com/signin", this));
        }

        communicate.add(new XMenuItem("Symphony", "add:41", this));
        add(communicate);
        addSeparator();
        
        // Trade
        
        XMenu marketWatch = new XMenu("Trade");
        
        // One Trade item per TRADE_URLS row: column 0 is the title and column 1 the address that
        // follows "link:".
        for (int i = 0; i < Properties.TRADE_URLS.length; i += 1)
        {
            marketWatch.add(new XMenuItem(Properties.TRADE_URLS[i][0], "link:" + Properties.TRADE_URLS[i][1], this));
        }
        
        add(marketWatch);
    }
    
    private void addMenuLink(Object title, Object tagKey, Object tagArg)
    {
        // The item's address is the configured prefix followed by the encoded argument; with no
        // configured prefix no item is added.
        XString link = Properties.get(tagKey, null);
        
        if (link != null)
        {
            add(new XMenuItem(title, "link:" + link + tagArg, this));
        }
    }
}
