/*
 * Shows a welcome page and, once the user asks to enter tickers, replaces it with a form that
 * builds one new portfolio from a name and rows of symbol, cost and share count. The constructor
 * lays out the welcome page. The "build" action runs buildGrid, which replaces the frame's header,
 * center and footer and creates the scroll area that addStock and removeStock later relayout. The
 * stocks list and the body panel hold the same row objects and change together. On Done the rows
 * are read into a Portfolio, which is stored and handed to the module only when it has a name and
 * content; Import loads a portfolio from a CSV file instead.
 */
package com.evveren.manager;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XScrollBar;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class PortfolioCreator
    extends ModuleFrame
    implements XActionListener
{
    private static final XColor BACKGROUND=XColor.COLOR_WHITE;
    private static final XColor TITLE_COLOR=XColor.COLOR_ORANGE;
    private static final XColor TEXT_COLOR=XColor.COLOR_BLACK;

    /**
     * Default portfolio name; the box is only put on screen by buildGrid, and its trimmed text
     * becomes the portfolio name on Done.
     */
    private XTextBox name=new XTextBox("New Portfolio");
    private XPanel body=new XPanel(false);
    /**
     * Stays null until buildGrid runs, so addStock and removeStock may only be reached after the
     * "build" action; the buttons that trigger them are created there too.
     */
    private XScroll scroll=null;
    /**
     * Rows in the order they were added; mirrors the children of body, and Done reads every entry
     * here, so a row must leave both collections together.
     */
    private XArray<PortfolioCreatorStock> stocks=new XArray<>();

    public PortfolioCreator(Module module)
    {
        super(module,null,520,400,false);

        XLabel center1=new XLabel("Welcome to Money.Net",2);
        center1.setSize(-2,96);
        center1.setFont(XFont.bold(26));
        center1.setForeground(TITLE_COLOR);

        XLabel skip=new XLabel("skip this");

        skip.setForeground(XColor.COLOR_HYPERLINK);

        XButton button=new XButton("Enter a few tickers","build",this);
        button.setForeground(TITLE_COLOR);
        button.setSize(400,32);

        XPanel buttonPanel=new XPanel(true,2,2,2,1);
        buttonPanel.setSize(-2,48);
        buttonPanel.add(button);

        XPanel skipPanel=new XPanel(true,0,0,2,2);
        skipPanel.setSize(-2,48);
        // A click anywhere in the skip line fires "close", which hides the window without creating
        // a portfolio.
        skipPanel.setAction("close");
        skipPanel.addActionListener(this);
        skipPanel.add(new XLabel("[or "));
        skipPanel.add(skip);
        skipPanel.add(new XLabel(" and jump right into the platform]"));
        // Only the bracketing labels at positions 0 and 2 get the text color; the middle label
        // keeps its hyperlink color.
        skipPanel.get(0).setForeground(TEXT_COLOR);
        skipPanel.get(2).setForeground(TEXT_COLOR);

        XPanel center2=new XPanel(false,0,0,2,1);
        center2.add(new XLabel("Getting started is simple.",2));
        center2.add(new XLabel(" "));
        center2.add(new XLabel("This view is an example of some of our popular modules",2));
        center2.add(new XLabel("in one screen.",2));
        center2.add(new XLabel(" "));
        center2.add(new XLabel("Money.Net is 100% customizable.",2));
        center2.add(new XLabel(" "));
        center2.add(new XLabel("Set up many views, adjust modules and sizes.",2));
        center2.add(new XLabel(" "));

        // Styles only the nine text lines added so far; the button and skip panels are appended
        // afterwards so they keep their own colors and fonts.
        for (int i=0; i<center2.size(); i++)
        {
            XComponent comp=center2.get(i);

            comp.setFont(XFont.bold(16));
            comp.setForeground(TEXT_COLOR);
        }

        center2.add(buttonPanel);
        center2.add(skipPanel);

        XPage page=new XPage();
        page.setBackground(BACKGROUND);
        page.setLeft(new XSpacer(32,32));
        page.setRight(new XSpacer(32,32));
        page.setHeader(center1);
        page.setCenter(center2);

        setCenter(page);
    }

    @Override
    public void onAction(XString action, XComponent source, XEvent event)
    {
        if (action.isEqual("build"))
        {
            buildGrid();
        }
        else
        if (action.isEqual("apply"))
        {
            // Each row becomes a stock even when its symbol box is empty; cost or share text that
            // does not parse falls back to 0, the second argument of parseDouble.
            Portfolio portfolio=new Portfolio(name.getText().trim(),null);

            for (int i=0; i<stocks.size(); i++){
                PortfolioCreatorStock stock=stocks.get(i);

                PortfolioStock ps=new PortfolioStock(stock.stock.getText(),0,null);

                ps.base=XStringParser.parseDouble(stock.base.getText(),0);
                ps.shares=XStringParser.parseDouble(stock.shares.getText(),0);
                portfolio.add(ps);
            }
            
            // A blank name or a portfolio with no stocks is dropped without a message, but the
            // window is hidden either way.
            if (!portfolio.name.getNative().isEmpty() && !portfolio.isEmpty()){
                PortfolioStore.getInstance().add(portfolio);

                module.setPortfolio(portfolio);
            }
            
            setVisible(false);                    
        }

        // The first pass has no parameter and opens a file chooser registered with the same
        // "import" action and this frame as listener; a later pass with event.parameter set does
        // the import.
        if (action.isEqual("import")){
            if (event.parameter!=null){
                Portfolio portfolio=Portfolio.importFromCSV(event.parameter,null);

                // A null result means the file could not be read as a portfolio; the window then
                // stays open behind an error dialog so the user can try again.
                if (portfolio!=null){
                    PortfolioStore.getInstance().add(portfolio);

                    module.setPortfolio(portfolio);

                    setVisible(false);
                } else
                    XDialog.show(this,"Invalid Portfolio Format","Failed to import portfolio from file",true);
            } else
            XDialog.askFile(this,null,false,"import",this);
        } else
        if (action.isEqual("close"))
        {
            setVisible(false);
        } else
        if (action.isEqual("add"))
        {
            addStock("");
        } else
        if (action.isEqual("remove"))
        {
            // The row forwards its remove button with itself as source, which is why this cast
            // holds.
            removeStock((PortfolioCreatorStock)source);
        }
    }

    private void buildGrid()
    {
        setText("Enter a few of your tickers");

        XGrid meta=new XGrid(3,2,2,2);
        meta.add(new XLabel(" Portfolio Name:"));
        meta.add(name);
        meta.add(new XSpacer(1,1));
        meta.add(new XLabel(" Portfolio Stocks:"));
        meta.add(new XSpacer(1,1));
        meta.add(new XSpacer(1,1));

        XPage scrollPage=new XPage();
        scrollPage.setHeader(body);
        
        scroll=new XScroll(scrollPage,false,true);

        // Starts with eight empty rows, or fewer if stockLimit is lower, because addStock stops at
        // the limit.
        addStock("");
        addStock("");
        addStock("");
        addStock("");
        addStock("");
        addStock("");
        addStock("");
        addStock("");

        XGrid apply=new XGrid(3,1,4,0);

        apply.add(new XButton("Cancel","close",this));
        apply.add(new XButton("Import","import",this));
        apply.add(new XButton("Done","apply",this));

        XGrid footer=new XGrid(2,1,32,0);
        footer.add(new XButton("Add More","add",this));
        footer.add(apply);

        setSpacing(8,8);
        setHeader(meta);
        setCenter(scroll);
        setFooter(footer);

        layout();

        redraw();
    }

    private void addStock(String symbol)
    {
        // Caps the rows at the store's stockLimit; "Add More" clicks beyond it do nothing.
        if (stocks.size()>=PortfolioStore.getInstance().stockLimit)
            return;

        PortfolioCreatorStock stock=new PortfolioCreatorStock(symbol,this);

        stocks.add(stock);

        body.add(stock);

        // Relayout first so that the scroll bar's extent already includes the new row before the
        // position is set.
        scroll.layout();

        XScrollBar bar=scroll.getScrollBar(false);

        // scroll to the bottom so the new row is visible
        if (bar!=null)
            bar.setScroll(1-bar.getExtent());

        setStyle(0,null);
    }

    private void removeStock(PortfolioCreatorStock stock)
    {
        // Removing from both collections keeps Done from reading a row that is no longer shown.
        stocks.erase(stock);
        body.erase(stock);

        scroll.layout();
    }
}
