package com.evveren.module.screamer;

import com.evveren.connection.Connection;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStore;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.one.OneModule;
import com.evveren.module.screamer.table.StockTable;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPage;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;

/**
 * Quote Grid (Screamer) module: stock table with toolbar and a scrolling news line at the bottom, filtered by portfolio.
 */
public class ScreamerModule extends Module implements XActionListener
{
    protected ScreamerScheme scheme= null;
    private XTimer timer = null;
    private ScreamerToolbar toolbar = null;
    public StockTable table = null;
    private XPage bottom = null;
    private NewsLine news = null;

    /**
     * Constructs the module with a scheme.
     */
    public ScreamerModule()
    {
        scheme = new ScreamerScheme(this);
    }

    @Override
    public ModuleScheme getScheme()
    {
        return scheme;
    }

    /** Builds scheme, timer, table, toolbar, news line, layout; connects to news/portfolio listeners. */
    @Override
    public void build(XJsonObject json)
    {
        setLoading(0.3, "Building Settings");
        scheme.build();
        setLoading(0.4, "Creating Table");
        // One 50 ms timer drives both the table and the news line. destroy stops it.
        timer = new XTimer(50L);
        // The table must exist and be set on the scheme before parseSettings, which fills its
        // columns, tip fields and rows.
        table = scheme.table = new StockTable(scheme, this, timer);
        setLoading(0.6, "Parsing Settings");
        scheme.parseSettings(json);
        setLoading(0.7, "Creating Components");
        news = new NewsLine(scheme, this, timer);
        toolbar = new ScreamerToolbar(scheme, this, table, news);
        scheme.stockBox = toolbar.stockBox;
        // Removed again in destroy. Without that, the connection and portfolio store keep calling
        // into this news line.
        Connection.getInstance().addNewsListener(news);
        PortfolioStore.getInstance().addListener(news);
        news.setPortfolio(table.getPortfolio());
        setLoading(0.8, "Building Layout");
        bottom = new XPage();
        bottom.setLeft(new XButton("Newsroom", "newsroom", this));
        bottom.setCenter(news);

        setHeader(toolbar);
        setCenter(table);
        setFooter(bottom);

        // Runs last: before this point toolbar, table and bottom are null, and updateScheme
        // applies only the background.
        updateScheme();
    }

    /** Stops timer, clears portfolio, removes news/portfolio listeners. */
    @Override
    public void destroy()
    {
        if (timer != null)
            timer.stop();

        if (table != null)
            table.setPortfolio(null, true);

        if (news != null)
        {
            Connection.getInstance().removeNewsListener(news);
            PortfolioStore.getInstance().removeListener(news);
        }
    }

    /** Refreshes table portfolio and rebinds news/portfolio listeners. */
    @Override
    public void refresh()
    {
        if (table != null)
        {
            Portfolio folio = table.getPortfolio();
            // Clearing and then restoring the same portfolio makes the table load it again.
            table.setPortfolio(null, true);
            table.setPortfolio(folio, false);
        }

        if (news != null)
        {
            // Removed before re-adding so the line is not added again on top of the registration
            // made in build.
            Connection.getInstance().removeNewsListener(news);
            PortfolioStore.getInstance().removeListener(news);
            Connection.getInstance().addNewsListener(news);
            PortfolioStore.getInstance().addListener(news);
        }
    }

    /** Adds the symbol to the table. */
    @Override
    public void setSymbol(XString symbol)
    {
        // Requires build to have run. table is null before it.
        table.addStock(symbol);
    }

    /** Sets portfolio on table and news line, updates toolbar. */
    @Override
    public void setPortfolio(Portfolio folio)
    {
        if (table != null)
            table.setPortfolio(folio, false);

        if (news != null)
            news.setPortfolio(folio); // update news filters

        if (toolbar != null)
            toolbar.portfolioChanged(folio);
    }

    /** Applies scheme colors and visibility: background, toolbar, table, news line size and footer. */
    @Override
    public void updateScheme()
    {
        // The settings dialog edits the Origin copies of these five colors. The live colors are
        // reset from them on every update.
        scheme.background.set(scheme.backgroundOrigin);
        scheme.line1Color.set(scheme.line1ColorOrigin);
        scheme.line2Color.set(scheme.line2ColorOrigin);
        scheme.symbol1Color.set(scheme.symbol1ColorOrigin);
        scheme.symbol2Color.set(scheme.symbol2ColorOrigin);

        setBackground(scheme.background);
        setStyle(0, scheme.background);

        if (toolbar == null || table == null || bottom == null)
            return;

        toolbar.updateScheme();
        table.update(null, true);
        // Height follows the font size: size 12 gives 16.
        news.setSize(-2, scheme.moduleFontSize + 4);
        // Hides the whole footer, Newsroom button included.
        bottom.setVisible(scheme.showNews);
        layout();
        redraw();
    }

    /** Toggles toolbar and footer component visibility for table-only (view) mode. */
    @Override
    public void setViewMode(boolean viewMode)
    {
        if (toolbar == null || table == null || bottom == null)
            return;

        toolbar.setVisible(!viewMode);
        bottom.get(2).setVisible(!viewMode);
        table.setViewMode(viewMode);
    }

    /** Opens the Newsroom module from the "Newsroom" button. */
    @Override
    public void onAction(XString action, XComponent comp, XEvent event)
    {
        if (action.isEqual("newsroom"))
            OneModule.get().addModule(5, null, this);
    }
}
