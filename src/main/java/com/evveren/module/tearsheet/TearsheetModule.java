/*
 * Builds and drives a single-ticker tearsheet: a header with a title and duration selectors above
 * a chart, a description column, footer panels that depend on the security type, and a news pane.
 * build creates the components and parses the settings. It then applies the duration, symbol and
 * colours, makes a forced first history request and registers two timer listeners. setSymbol moves
 * the quote and fundamentals subscriptions to the new ticker and clears the cached data. Every
 * listener callback goes into update, which refreshes all sub-panels and, on snapshots and
 * fundamentals, picks footers by the quote's type code. onResize switches between tabs and a split
 * by height, and onAction dispatches string actions by name or prefix.
 */
package com.evveren.module.tearsheet;

import com.evveren.connection.Connection;
import com.evveren.connection.Fundamentals;
import com.evveren.connection.FundamentalsListener;
import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.manager.StockBox;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartModule;
import com.evveren.module.chart.ChartToolbar;
import com.evveren.module.chart.ChartToolbarInfo;
import com.evveren.module.one.OneModule;
import com.evveren.module.tearsheet.window.BarChartWindow;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XHyperlink;
import com.fendafen.component.XLabel;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuLabel;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XResizeListener;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XSplit;
import com.fendafen.component.XTabHost;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

/**
 * The module is its own listener for UI actions, resizes, timer ticks and quote and fundamentals
 * pushes, so each callback below lands here and is routed by its action or timer name.
 */
public class TearsheetModule extends Module implements XActionListener, XResizeListener, XTimerListener, QuoteListener, FundamentalsListener {
    
    /**
     * Each entry pairs a toolbar label with the value carried in its "duration:" action. Values
     * grow with the span (1D is 1440, 1Y is 525600, 5Y is 5*525600), but YTD is negative, so code
     * reading these must not assume a positive span.
     */
    private static final ChartToolbarInfo[]     DURATIONS    = new ChartToolbarInfo[]{new ChartToolbarInfo("1D", 1440), new ChartToolbarInfo("3M", 1440*90), new ChartToolbarInfo("6M", 1440*180), new ChartToolbarInfo("YTD", -525600), new ChartToolbarInfo("1Y", 525600), new ChartToolbarInfo("5Y", 5*525600), new ChartToolbarInfo("10Y", 10*525600), new ChartToolbarInfo("MAX", 50*525600)}; 
    /**
     * The ##USER##, ##AUTH## and ##SYMBOL## markers are left in place here; on click the "link:"
     * action hands the whole string to Properties.getURL together with the current symbol.
     */
    private static final XString                LINK_ZACKS   = new XString("https://research.quotes.example/?user=##USER##&auth=##AUTH##&symbol=##SYMBOL##&source=Tearsheet");
    private static final XString                LINK_ALPHA   = new XString("http://seekingalpha.com/symbol/##SYMBOL##/focus");
    private static final XString                LINK_REALIST = new XString("http://marketrealist.com/quote-page/##SYMBOL##");
    private static final XString                LINK_HEAT_MAP= new XString("https://research.quotes.example/newsmap?user=##USER##&auth=##AUTH##&search=##SYMBOL##&type=search&module=true");

    /**
     * Created in the constructor so that getScheme works before build; it is passed to every
     * sub-panel and stores the last requested symbols, interval and duration.
     */
    private TearsheetScheme                     scheme       = null;
    private XPanel                              toolbar      = null;
    private XTabHost                            tabs         = null;
    /**
     * onResize fills this with mainBody and news when the module is tall enough, otherwise tabs
     * holds them instead.
     */
    public XSplit                               split        = null;
    private StockBox                            stockBox     = null;
    private XMenuPopup                          researchMenu = null;
    /**
     * Filled in DURATIONS order, so index i here and in DURATIONS refer to the same entry;
     * setDuration relies on this pairing to colour the active label.
     */
    private XArray<XLabel>                      durations    = null;
    private TearsheetTitle                      title        = null;
    private ChartHandler                        handler      = null;
    private TearsheetDescription                description  = null;
    private TearsheetInformation                information  = null;
    private TearsheetTable                      table        = null;
    private TearsheetCharts                     charts       = null;
    private TearsheetNews                       news         = null;
    /**
     * Holds the title and duration header, the chart from handler and a footer chosen by quote
     * type in update.
     */
    private XPage                               chartBody    = null;
    /**
     * Wraps chartBody, with description on the right and a second type-dependent footer; it is
     * what onResize places beside news.
     */
    private XPage                               mainBody     = null;
    private XPanel                              links        = null;
    private XTimer                              timer        = null;
    
    /**
     * Ticker currently subscribed to; quote and fundamentals cache the latest pushes for it and
     * are reset to null whenever it changes.
     */
    private XString                             symbol       = null;
    private Quote                               quote        = null;
    private Fundamentals                        fundamentals = null;
    /**
     * Last values chosen by setDuration; requestStocks copies them into the scheme, which makes
     * them the baseline for the next unchanged-request check.
     */
    private int                                 duration     = 0;
    private int                                 interval     = 0;



    /**
     * Delegates to the chart module's settings factory with the argument 29, so these settings
     * take the same shape as a chart module's.
     */
    public static XJsonObject createSettings(Object owner) {
        return ChartModule.createSettings(29, owner);
    }
    
    
    public TearsheetModule() {
        scheme = new TearsheetScheme(this);
    }
    
    @Override
    public ModuleScheme getScheme() {
        return scheme;
    }

    @Override
    public void build(XJsonObject settings) {
        // The order matters: components must exist before parseSettings, and the layout needs the
        // parsed scheme values.
        setLoading(0.3, "Building Settings");
        scheme.build();

        setLoading(0.5, "Building Components");
        toolbar      = new XPanel(true, 2, 2);
        tabs         = new XTabHost();
        split        = new XSplit(false, 0.75, 0.5);
        // Pressing enter in the box raises the "stock" action, which onAction turns into a
        // setSymbol call.
        stockBox     = new StockBox("", 17, "stock", this);
        researchMenu = new XMenuPopup();
        durations    = new XArray<XLabel>();
        title        = new TearsheetTitle(scheme);
        handler      = new ChartHandler(this, scheme, null);
        description  = new TearsheetDescription(this, scheme);
        information  = new TearsheetInformation(this, scheme);
        table        = new TearsheetTable(this, scheme);
        charts       = new TearsheetCharts(this, scheme);
        news         = new TearsheetNews(this, scheme);
        chartBody    = new XPage();
        mainBody     = new XPage();
        links        = new XPanel(true, 64, 16, 2, 2);
        timer        = new XTimer(5000);
        
        stockBox.setHint("Enter another ticker (e.g. SPY)");
        tabs.setAction("tabs");
        tabs.addActionListener(this);

        setLoading(0.6, "Parsing Settings");
        scheme.parseSettings(settings);
        
        setLoading(0.7, "Building Layout");
        toolbar.add(stockBox);
        researchMenu.add(new XMenuLabel("Research Reports"));
        // Each entry carries a "link:" or "module:" action string that onAction splits at the
        // first colon.
        researchMenu.add(new XMenuItem("Zacks Research",           new XString("link:%s", LINK_ZACKS), this));
        researchMenu.add(new XMenuItem("Seeking Alpha Research",   new XString("link:%s", LINK_ALPHA), this));
        researchMenu.add(new XMenuItem("Market Realist Research",  new XString("link:%s", LINK_REALIST), this));
        researchMenu.add(new XMenuItem("Tip Ranks Research",       new XString("module:%d", 27), this));

        XPanel durationPanel = new XPanel(true, 0, 0, 2, 2);
        // Each label's action is "duration:" plus its value, for example "duration:129600" for 3M
        // (1440*90). A "|" separator follows every label, the last one included, so the PRINT
        // label below is separated as well.
        for (int i = 0; i < DURATIONS.length; i++) {
            XLabel label = new XLabel(new XString("   %s   ", DURATIONS[i].label), 2);
            label.setAction("duration:" + DURATIONS[i].value);
            label.addActionListener(this);
            label.setForeground(XColor.COLOR_HYPERLINK);
            label.setCursor(2);
            durations.add(label);
            durationPanel.add(label);
            durationPanel.add(new XLabel("|"));
        }
        XLabel label = new XLabel("   PRINT   ", 2);
        label.setAction("print");
        label.addActionListener(this);
        label.setForeground(XColor.COLOR_HYPERLINK);
        label.setCursor(2);
        durationPanel.add(label);
        
        // "chart" opens a BarChartWindow, "research" toggles researchMenu beside the button, and
        // the third button goes through the "link:" path.
        links.add(new TearsheetButton("Financial Charts",   1, "chart", this));
        links.add(new TearsheetButton("Research Reports",   2, "research", this));
        links.add(new TearsheetButton("News Heat Map",      3, new XString("link:%s", LINK_HEAT_MAP), this));

        XPanel header = new XPanel(false);
        header.add(title);
        header.add(durationPanel);
        
        chartBody.setSpacing(8, 8);
        chartBody.setLeft(new XSpacer(32));
        chartBody.setRight(new XSpacer(32));
        chartBody.setHeader(header);
        // The first split of the chart handler becomes the chart area of the page.
        chartBody.setCenter(handler.splits.get(0));

        mainBody.setCenter(chartBody);
        mainBody.setRight(description);

        // Duration is set before the symbol, because setSymbol may override a short duration for
        // type-9 symbols and both values feed the history request.
        setDuration(scheme.duration);
        setSymbol(scheme.symbols);
        setHeader(toolbar);
        updateScheme();
        // snapshot=true skips the unchanged-settings check, so a first history request goes out
        // even if the request inside setSymbol found nothing different.
        requestStocks(true, true, true);
        
        addResizeListener(this);
        // Called directly so the center container is chosen for the initial height now rather than
        // on the first resize event.
        onResize(this);
        
        // Two named listeners with delays of 60000 and 5000; onTimer tells them apart by these
        // names.
        timer.addListener("update",   this, 60000);
        timer.addListener("validate", this, 5000);
    }

    @Override
    public void destroy() {
        // Passing null removes the listeners for the current ticker and returns before any panel
        // update or request; the timer, chart handler and news are then shut down.
        setSymbol(null);

        if (timer != null) timer.stop();
        if (handler != null) handler.destroy();
        if (news != null) news.destroy();
    }

    @Override
    public void setSymbol(XString symbol) {
        // A repeated symbol returns at once, so the data and subscriptions stay as they are; a
        // null current symbol means this is the first call.
        if (this.symbol != null) {
            if (this.symbol.isEqual(symbol)) return;
        }
        
        if (this.symbol != null) {
            Connection.getInstance().removeQuoteListener(this.symbol, this);
            Connection.getInstance().removeFundamentalsListener(this.symbol, this);
        }
        this.symbol = symbol;
        if (this.symbol == null) return;

        // A positive duration under 43200 with a type-9 symbol switches to the 525600 (1Y) entry.
        // For example, with 1D (1440) selected, entering a type-9 symbol moves the chart to 1Y.
        if ((scheme.duration > 0) && (scheme.duration < 43200) && (Quote.getType(XString.get(this.symbol)) == 9)) {
            setDuration(525600);
        }

        // Cached data from the previous ticker is dropped, and the panels are updated with nulls
        // so they stop showing it; scheme.expanded is cleared on each change as well.
        this.quote        = null;
        this.fundamentals = null;
        scheme.expanded.clear();
        
        title       .update(quote);
        description .update(quote, fundamentals);
        information .update(quote, fundamentals);
        table       .update(quote, fundamentals);
        charts      .update(quote, fundamentals);
        
        // Subscriptions are added only after the cache is cleared, so every push that arrives
        // fills data for the new ticker; update ignores pushes for any other symbol.
        Connection.getInstance().addQuoteListener(this.symbol, this);
        Connection.getInstance().addFundamentalsListener(this.symbol, false, this);
        
        // snapshot=false, so history is fetched only if the symbol, interval or duration differs
        // from what the scheme last requested.
        requestStocks(false, true, true);
        news.setSymbol(this.symbol);
    }
    
    public void setDuration(int duration) {
        // A null result means the duration is left unchanged; otherwise result[0] is the new
        // duration and result[1] its interval.
        int[] result = ChartToolbar.updateDuration(null, DURATIONS, scheme.start, scheme.end, symbol, false, true, this.duration, duration);
        if (result == null) return;
        this.duration = result[0];
        // The 1D entry (1440) always uses an interval of 60, whatever updateDuration returned.
        this.interval = (this.duration == 1440) ? 60 : result[1];

        // The loop is bounded by both lengths so it stays in range if fewer labels exist than
        // DURATIONS entries. The active entry turns red and the rest keep the link colour.
        for (int i = 0; (i < durations.size()) && (i < DURATIONS.length); i++) {
            durations.get(i).setForeground((DURATIONS[i].value == this.duration) ? XColor.COLOR_RED : XColor.COLOR_HYPERLINK);
        }
    }
    
    @Override
    public void updateScheme() {
        // The background is reset from backgroundOrigin each time, and the tab and split
        // foregrounds are derived from it at 0.6 and 0.1.
        scheme.background.set(scheme.backgroundOrigin);
        setBackground(scheme.background);
        setStyle(0, scheme.background);
        // The null checks let this run before build has created the components.
        if (tabs != null) {
            tabs.setForeground(scheme.background.derive(0.6, true));
        }
        if (split != null) {
            split.setForeground(scheme.background.derive(0.1, true));
        }
        if (title != null)       title      .setFont(XFont.plain(scheme.moduleFontSize));
        if (description != null) description.setFont(XFont.plain(scheme.moduleFontSize));
        if (information != null) information.setFont(XFont.plain(scheme.moduleFontSize));
        if (table != null)       table      .setFont(XFont.plain(scheme.moduleFontSize));
        if (charts != null)      charts     .setFont(XFont.plain(scheme.moduleFontSize));
        if (news != null)        news       .setFont(XFont.plain(scheme.moduleFontSize));
        
        if (handler != null) {
            handler.redrawCharts(false, true);
        }
        layout();
        redraw();
    }

    @Override
    public void setViewMode(boolean view) {
        // View mode hides the ticker toolbar and the news scroll area; leaving view mode shows
        // them again.
        toolbar.setVisible(!view);
        news.scroll.setVisible(!view);
    }

    public void requestStocks(boolean snapshot, boolean waiting, boolean symbols) {
        // An empty symbol falls back to the one last stored in the scheme.
        if (symbol.isEmpty()) symbol = scheme.symbols;

        // Without a forced snapshot, the request is skipped when the symbol, interval and duration
        // all match the scheme. A duration of -1 is never skipped, so that setting is fetched
        // again on each call.
        if ((!snapshot) && symbol.isEqual(scheme.symbols) && (interval == scheme.interval) && (duration == scheme.duration) && (duration != -1)) {
            return;
        }
        // The scheme is updated before the request, so the next call compares against the values
        // that were actually requested.
        scheme.symbols  = symbol;
        scheme.interval = interval;
        scheme.duration = duration;
        handler.request(handler.stocks, scheme.symbols, scheme.interval, scheme.duration, waiting, symbols);
    }

    @Override
    public void quoteSnapshot(Quote quote) {
        // Snapshots and fundamentals pass true, so only they re-select the footers and re-run
        // updateScheme; invalid and live quote updates just refresh the panels.
        update(quote, null, true);
    }

    @Override
    public void quoteInvalid(Quote quote) {
        update(quote, null, false);
    }

    @Override
    public void quoteUpdate(Quote quote) {
        update(quote, null, false);
    }

    @Override
    public void fundamentalsUpdate(Fundamentals fundamentals) {
        update(null, fundamentals, true);
    }
    
    private void update(Quote quote, Fundamentals fundamentals, boolean fundamentalsUpdate) {
        // Pushes for any other ticker are dropped, for example late ones for a symbol that was
        // just replaced.
        if ((quote != null)        && (!quote.symbol.isEqual(this.symbol))) return;
        if ((fundamentals != null) && (!fundamentals.symbol.isEqual(this.symbol))) return;
        
        // A null argument keeps the cached value, so quote and fundamentals pushes can arrive in
        // either order and still combine.
        if (quote != null) this.quote = quote;
        if (fundamentals != null) this.fundamentals = fundamentals;

        // A type-1 quote whose fundamentals mark it as a fund is changed to type 2, so the switch
        // below gives it the fund fields and the table and charts footers.
        if (fundamentalsUpdate && (this.quote != null) && (this.fundamentals != null) && (this.fundamentals.isFund) && (this.quote.type == 1)) {
            this.quote.type = 2;
        }

        title       .update(this.quote);
        description .update(this.quote, this.fundamentals);
        information .update(this.quote, this.fundamentals);
        table       .update(this.quote, this.fundamentals);
        charts      .update(this.quote, this.fundamentals);
        
        if (fundamentalsUpdate && (this.quote != null)) {
            switch (this.quote.type) {
            
                case 1:
                case 9:
                case 11: {
                    description.setFields("Security Tearsheet", TearsheetDescription.BODY_COMMON_FIELDS, TearsheetDescription.FOOTER_COMMON_FIELDS);
                    chartBody.setFooter(links);
                    mainBody.setFooter(information);
                    break;
                }

                case 2: {
                    description.setFields("ETF Tearsheet", TearsheetDescription.BODY_FUND_FIELDS, TearsheetDescription.FOOTER_FUND_FIELDS);
                    chartBody.setFooter(table);
                    mainBody.setFooter(charts);
                    break;
                }
                case 4: {
                    description.setFields("Option Tearsheet", TearsheetDescription.BODY_COMMON_FIELDS, TearsheetDescription.FOOTER_COMMON_FIELDS);
                    chartBody.setFooter(null);
                    mainBody.setFooter(information);
                    break;
                }

                case 15: {
                    // Runs synchronously: the configured address is resolved for the symbol and
                    // loaded, and its JSON "url" field becomes a hyperlink footer. If either step
                    // gives null, the chart footer is removed.
                    XString url = Properties.getURL(Properties.get("MORNINGSTAR_URL", null), symbol, null, null);
                    if (url != null) {
                        url = new XJsonObject(XLoader.loadFromURL(url, null, false)).getString("url", null);
                    }
                    if (url != null) {
                        // This local panel hides the links field; the shared button panel is left
                        // as it is.
                        XPanel links = new XPanel(true, 8, 8, 2, 2);
                        links.add(new XHyperlink("Morningstar Research", url, 2));
                        chartBody.setFooter(links);
                    } else {
                        chartBody.setFooter(null);
                    }
                    description.setFields(null, null, null);
                    mainBody.setFooter(null);
                    break;
                }
                default: {
                    description.setFields(null, null, null);
                    chartBody.setFooter(null);
                    mainBody.setFooter(null);
                    break;
                }
            }
            // Footers may have changed, so colours, fonts and layout are applied again.
            updateScheme();
        }
    }
    
    @Override
    public void onResize(XComponent component) {
        // Tabs are used when the height is below 64 times the module font size; for example, with
        // a font size of 12, anything under 768 switches to tabs.
        boolean tab = (this.getHeight() < (scheme.moduleFontSize * 64));
        // Returns when slot 4 already holds the container that is wanted, so repeated resize
        // events do not rebuild the layout.
        if (this.get(4) == (tab ? tabs : split)) return;
        
        // Both containers are emptied before mainBody and news are added to whichever one is in
        // use.
        tabs.clear();
        split.clear();
        if (tab) {
            tabs.add("Overview", mainBody);
            tabs.add("News", news);
            // Reopens the tab last saved in scheme.activeTab, where 0 is the overview and anything
            // else is news.
            tabs.setCheckedItem((scheme.activeTab == 0) ? mainBody : news);
            this.setCenter(tabs);
        } else {
            split.add(mainBody);
            split.add(news);
            this.setCenter(split);
            split.layout();
        }
        layout();
    }

    @Override
    public void onTimer(XString timer, long delay, boolean isFinished) {
        // The periodic refresh skips finished ticks, disconnected sessions, symbols that need no
        // history refresh and intervals of 86400 or more. It forces a snapshot with waiting and
        // symbols set to false.
        if (timer.isEqual("update")) {
            if (isFinished) return;
            if (!Connection.getInstance().isConnected()) return;
            if (!Connection.getInstance().needsHistoryRefresh(scheme.symbols)) return;
            if (scheme.interval >= 86400) return;
            
            requestStocks(true, false, false);
            
        } else if (timer.isEqual("validate")) {
            // Retries a forced request, with symbols set to true, only when connected and the
            // chart handler reports a failure.
            if (!Connection.getInstance().isConnected()) return;
            if (!handler.isFailed())                     return;
            
            requestStocks(true, false, true);
        }
    }

    @Override
    public void onAction(XString action, XComponent component, XEvent event) {
        if (action.isEqual("stock")) {
            // The box is cleared right away, and empty input is ignored instead of clearing the
            // symbol.
            XString symbol = stockBox.getText();
            stockBox.setText("");
            if (!symbol.isEmpty()) setSymbol(symbol);
            
        } else if (action.isEqual("tabs")) {
            // The choice is saved to the scheme so onResize can restore it when the tabs are
            // rebuilt.
            scheme.activeTab = (tabs.getCheckedItem() == mainBody) ? 0 : 1;
            
        } else if (action.isEqual("chart")) {
            BarChartWindow chart = new BarChartWindow(this, scheme, new XString("Financial Charts for %s", symbol), symbol);
            chart.setVisible(true);
            
        } else if (action.isEqual("research")) {
            researchMenu.setVisible(!researchMenu.getVisible(), component, 0, 0, 1, 3);

        } else if (action.isEqual("print")) {
            FileInputStream inputStream = null;

            try {
                // The module's own screen area is captured after a 2000 ms pause and written as
                // JPEG to screenshot.jpg in the working directory. The file is then sent, as one
                // copy, to the first print service that accepts a JPEG stream.
                Rectangle screenRectangle = new Rectangle(getScreenX(), getScreenY(), getWidth(), getHeight());
                Robot robot = new Robot();

                // Capture the screen shot of the area of the screen defined by the rectangle
                Thread.sleep(2000);
                File outputFile = new File("screenshot.jpg");
                ImageIO.write(robot.createScreenCapture(screenRectangle), "jpeg", outputFile);

                PrintRequestAttributeSet attributeSet = new HashPrintRequestAttributeSet();
                attributeSet.add(new Copies(1));

                PrintService[] services = PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.JPEG, attributeSet);
                // With no matching service, this exception leads to the same log entries and
                // failure dialog as any other error.
                if (services.length == 0) throw new RuntimeException("No printer services available.");


                PrintService service = services[0];
                XLogger.log("Printing to " + service);

                DocPrintJob job = service.createPrintJob();
                inputStream = new FileInputStream("screenshot.jpg");
                DocFlavor flavor = DocFlavor.INPUT_STREAM.JPEG;
                SimpleDoc document = new SimpleDoc(inputStream, flavor, null);
                job.print(document, attributeSet);
                
            } catch (Exception e) {
                XLogger.exception(e, "Tearsheet print");
                Logger.getLogger(TearsheetModule.class.getName()).log(Level.SEVERE, null, e);
                XDialog.show(this, "Print failed", "Could not print Tearsheet", true);
            }

            // The stream is closed after the catch, so this runs both on success and after a
            // failure.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ex) {
                Logger.getLogger(TearsheetModule.class.getName()).log(Level.SEVERE, null, ex);
            }
            
        }  else if (action.isEqual("pdf")) {
            // A file dialog is opened only when the event carries no parameter.
            if (event.parameter == null) XDialog.askFile(this, null, true, "pdf", this); 

        } else if (action.starts("duration:")) {
            // The integer after the colon goes through setDuration. The request that follows uses
            // snapshot=false, so nothing is fetched if the duration did not really change.
            this.setDuration(XStringParser.afterInteger(action, ':'));
            this.requestStocks(false, true, true);
      
        } else if (action.starts("link:")) {
            // Everything after the first colon is resolved with the current symbol and opened in a
            // browser, using the scheme's showBrowser setting.
            OneModule.get().showBrowser(Properties.getURL(XStringParser.after(action, ':'), symbol, null, null), scheme.showBrowser);
            
        } else if (action.starts("module:")) {
            // The number after the colon picks the module to add, for example 27 for "module:27",
            // opened with the current symbol.
            OneModule.get().addModule(XStringParser.afterInteger(action, ':'), this.symbol, this);
        }
    }
    
}
