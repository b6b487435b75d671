/*
 * Edits the alert thresholds and holdings of portfolio stocks in one frame, with one StockLine row
 * per stock. The constructor collects the rows from PortfolioStore, optionally limited to one
 * portfolio and to stocks that already carry alerts or holdings. Footer and row buttons then drive
 * onAction. Edits, new rows and removed rows stay in the widgets and in the removed list until
 * "apply" writes each row back into its stock, renames or moves stocks between portfolios, erases
 * removed stocks, notifies the touched portfolios and hides the frame. "cancel" hides the frame
 * without writing anything.
 */
package com.evveren.manager;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XIterator;
import com.fendafen.collection.XSet;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDateBox;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class PortfolioStockManager extends ModuleFrame implements XActionListener
{
   /**
    * Holds only StockLine rows; onAction casts each child back to StockLine by position.
    */
   private XPanel body = new XPanel(false,1,1);
   /**
    * Portfolio the frame was opened for, or null to list every portfolio; it also sets the default
    * portfolio index for rows added with "add".
    */
   private Portfolio active = null;
   /**
    * Rows taken out of body since the frame opened; their stocks are erased from their portfolios
    * only when "apply" runs, so "cancel" loses nothing.
    */
   private XArray < StockLine > removed = new XArray < StockLine >();
   
   /**
    * Most recently constructed frame; building a new one hides the previous one, so only the
    * latest stays on screen.
    */
   private static PortfolioStockManager instance = null;

   public PortfolioStockManager(Module module,Portfolio active,boolean showAll)
   {
      super(module,"Edit Alerts/Holdings/Decimals",920,600,false);
      
      this.active = active;
      
      // The previous frame is only hidden, not applied, so its unsaved edits are dropped.
      if (instance != null)
      {
         instance.setVisible(false);
      }
      
      instance = this;
      
      for (int i = 0; i < PortfolioStore.getInstance().size(); i++)
      {
         for (int j = 0; j < PortfolioStore.getInstance().get(i).size(); j++)
         {
            if (active == null || active == PortfolioStore.getInstance().get(i))
            {
               PortfolioStock stock = PortfolioStore.getInstance().get(i).get(j);
               
               // With showAll false, stocks that have neither alerts nor holdings are left out.
               if (showAll || stock.hasAlerts() || stock.hasHoldings())
               {
                  // The row keeps the stock and its owning portfolio so "apply" can detect ticker
                  // and portfolio changes; i is the portfolio's position in the store.
                  body.add(new StockLine(stock,PortfolioStore.getInstance().get(i),i,this));
               }
            }
         }
      }
      
      // Column titles; onAction reads row components by fixed index (0 ticker, 1 portfolio, 3 to 9
      // alert values, 11 to 14 holdings).
      XPanel header = new XPanel(true);
      
      header.add(new XSpacer(8,8));
      header.add(createTitle("Ticker",74));
      header.add(createTitle("Portfolio",110));
      header.add(createTitle("High",56));
      header.add(createTitle("Low",52));
      header.add(createTitle("Volume",56));
      header.add(createTitle("Gain",56));
      header.add(createTitle("Loss",56));
      header.add(createTitle("Gain %",56));
      header.add(createTitle("Loss %",56));
      header.add(createTitle("Base",52));
      header.add(createTitle("Shares",50));
      header.add(createTitle("Commission",80));
      header.add(createTitle("Purchase Date",100));
      
      XPanel footer = new XPanel(true,8,8,3,2);
      
      footer.add(new XButton("Add more Alerts/Holdings","add",this));
      footer.add(new XSpacer(128,8));
      footer.add(new XButton("Cancel","cancel",this));
      footer.add(new XButton("Clear All Alerts","clearAlerts",this));
      footer.add(new XButton("Clear All Holdings","clearHoldings",this));      
      footer.add(new XButton("Apply","apply",this));
      
      XPage page = new XPage();
      
      page.setHeader(body);
      
      setHeader(header);
      setCenter(new XScroll(page,false,true));
      setFooter(footer);
   }

   public void onAction(XString action,XComponent component,XEvent event)
   {
      if (action.isEqual("add"))
      {
         // Rows are capped at the store's stockLimit; a new row defaults to the active portfolio's
         // index, or to the first portfolio when none is active.
         if (body.size() < PortfolioStore.getInstance().stockLimit)
         {
            body.add(new StockLine(null,null,active != null ? PortfolioStore.getInstance().index(active) : 0,this));
            
            setStyle(0,null);
            layout();
         }
      }
      else if (action.isEqual("remove"))
      {
         // The component's parent is its StockLine row; it is remembered for "apply" before it
         // leaves the layout.
         removed.add((StockLine)component.getParent());
         body.erase(component.getParent());
         
         layout();
      }      
      else if (action.isEqual("clear"))
      {
         // Every row moves to removed, so the next "apply" erases all of their stocks.
         for (int i = 0; i < body.size(); i++)
         {
            removed.add((StockLine)body.get(i));
         }
         
         body.clear();
         
         layout();
      }
      else if (action.isEqual("clearAlerts"))
      {
         // Blanks the seven alert fields (High through Loss %) in every row; nothing reaches the
         // stocks until "apply".
         for (int i = 0; i < body.size(); i++)
         {
            StockLine line = (StockLine)body.get(i);
            
            for (int j = 3; j < 10; j++)
            {
               line.get(j).setText("");
            }
         }
      }
      else if (action.isEqual("clearHoldings"))
      {
         // Blanks base, shares, commission and the purchase date box in every row; like
         // clearAlerts it only edits the rows.
         for (int i = 0; i < body.size(); i++)
         {
            StockLine line = (StockLine)body.get(i);
            
            for (int j = 11; j < 15; j++)
            {
               line.get(j).setText("");
            }
         }
      }
      else if (action.isEqual("cancel"))
      {
         setVisible(false);
      }
      else if (action.isEqual("apply"))
      {
         // Collects every portfolio whose contents changed, so each is notified after all rows are
         // processed.
         XSet < Portfolio > update = new XSet < Portfolio >();
         
         for (int i = 0; i < body.size(); i++)
         {
            StockLine line = (StockLine)body.get(i);
            
            XString symbol = line.get(0).getText().trim();
            Portfolio newPortfolio = (Portfolio)line.get(1).getCheckedItem();
            
            int index = -1;
            
            // The target portfolio is always marked, since the row's values are written into its
            // stock even when the stock stays in place.
            update.put(newPortfolio);
            
            // Handles a changed ticker on an existing row: a real stock is replaced by a new
            // PortfolioStock, while other entries are renamed in place.
            if (line.stock != null && !(line.stock.symbol.isEqual(symbol)))
            {
               if (line.stock.isStock())
               {
                  if (line.portfolio != null)
                  {
                     // The position is kept only when the portfolio is unchanged: renaming the
                     // fourth stock of a portfolio gives index 3, and the new stock is inserted
                     // back at 3 below; a move to another portfolio gives -1, so the stock is
                     // appended.
                     index = line.portfolio == newPortfolio ? line.portfolio.index(line.stock) : -1;

                     line.portfolio.erase(line.stock);
                     update.put(line.portfolio);
                  }

                  // Clearing both makes the steps below create a new stock and add it to
                  // newPortfolio as if the row were new.
                  line.stock = null;
                  line.portfolio = null;
               }
               else
               {
                  line.stock.symbol = symbol;
               }
            }
            
            if (line.stock == null)
            {
               // New stocks get the upper-cased ticker; all other values are filled in right
               // after.
               line.stock = new PortfolioStock(symbol.upperCase(),0,null);
            }
            
            // -3.2E07 marks an alert value that is not set
            line.stock.high = XStringParser.parseDouble(line.get(3).getText().trim(),-3.2E07);
            line.stock.low = XStringParser.parseDouble(line.get(4).getText().trim(),-3.2E07);
            line.stock.volume = XStringParser.parseLong(line.get(5).getText().trim(),-32000000L);
            line.stock.gain = XStringParser.parseDouble(line.get(6).getText().trim(),-3.2E07);
            line.stock.loss = XStringParser.parseDouble(line.get(7).getText().trim(),-3.2E07);
            line.stock.gainRatio = XStringParser.parseDouble(line.get(8).getText().trim(),-3.2E07);
            line.stock.lossRatio = XStringParser.parseDouble(line.get(9).getText().trim(),-3.2E07);
            line.stock.base = XStringParser.parseDouble(line.get(11).getText().trim(),0);
            line.stock.shares = XStringParser.parseDouble(line.get(12).getText().trim(),0);
            line.stock.commission = XStringParser.parseDouble(line.get(13).getText().trim(),0);
            line.stock.purchase = ((XDateBox)line.get(14)).getDate();
            
            // Percent fields are typed as percentages and stored as fractions, so 5 becomes 0.05;
            // the unset marker is left as it is.
            if (line.stock.gainRatio != -3.2E07)
            {
               line.stock.gainRatio /= 100;
            }
            
            if (line.stock.lossRatio != -3.2E07)
            {
               line.stock.lossRatio /= 100;
            }
            
            // Also true for replaced stocks, whose portfolio was just set to null, so they are
            // only added to the target.
            if (newPortfolio != line.portfolio)
            {
               if (line.portfolio != null)
               {
                  line.portfolio.erase(line.stock);
                  update.put(line.portfolio);
               }

               if (index >= 0)
               {
                  newPortfolio.insert(line.stock,index);
               }
               else
               {
                  newPortfolio.add(line.stock);
               }
            }
         }
         
         // Rows added with "add" and removed again have no stock and are skipped.
         for (int i = 0; i < removed.size(); i++)
         {
            StockLine line = removed.get(i);
            
            if (line.portfolio != null && line.stock != null)
            {
               line.portfolio.erase(line.stock);
               update.put(line.portfolio);
            }
         }
         
         // Notifications go out only after all rows and removals are done; the store then
         // refreshes its portfolios once.
         for (XIterator < Portfolio > i = update.iterator(); !i.isEmpty();)
         {
            PortfolioStore.getInstance().notifyPortfolioChange(i.next());
         }
         
         PortfolioStore.getInstance().updatePortfolios(false);
         
         setVisible(false);
      }
   }
   
   /**
    * Column header label: bold 12-point text, as wide as the column and 28 pixels high.
    */
   private static XComponent createTitle(Object text,int width)
   {
      XLabel label = new XLabel(text,1);
      
      label.setFont(XFont.bold(12));
      label.setSize(width,28);
      
      return label;
   }
}
