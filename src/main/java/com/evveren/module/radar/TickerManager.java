/*
 * Panel listing one PortfolioControl per portfolio in the shared PortfolioStore, inside a
 * scrolling area with Hide and Apply buttons. It registers itself with the store in the
 * constructor. Any portfolio change, or any stock addition or removal, rebuilds the whole list
 * from the store. When the radar currently shows the "portfolios" data file, both a rebuild and
 * Apply reload that file through module.setData, so the radar reflects the edited portfolios.
 */
package com.evveren.module.radar;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioListener;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.object.XString;

public class TickerManager extends XPage implements XActionListener, PortfolioListener
{
    private XPanel body = new XPanel(false);
    private XArray<PortfolioControl> controls = new XArray<>();
    
    private RadarModule module = null;
    private RadarScheme scheme = null;
    
    public TickerManager(RadarModule module, RadarScheme scheme)
    {
        this.module = module;
        this.scheme = scheme;
        
        XGrid footer = new XGrid(2, 1, 4, 4);
        footer.add(new XButton("Hide", "close", this));
        footer.add(new XButton("Apply", "apply", this));

        XPage temp = new XPage();
        temp.setHeader(body);

        setCenter(new XScroll(temp, true, true));
        setFooter(footer);

        PortfolioStore.getInstance().addListener(this);
    }
    
    public void portfolioChanged(Portfolio portfolio)
    {
        // The argument is ignored: controls and body are cleared and refilled from every portfolio
        // in the store, so both lists keep the same order.
        controls.clear();
        body.clear();
        
        for (int i = 0; i < PortfolioStore.getInstance().size(); i++)
        {
            Portfolio portfolio_ = PortfolioStore.getInstance().get(i);
            
            PortfolioControl control = new PortfolioControl(scheme, portfolio_);
            controls.add(control);
            body.add(control);
        }
        
        // Layout runs once, after all controls are added, so the new rows are positioned before
        // display.
        layout();
        
        if (module.data.file.isEqual("portfolios"))
            module.setData(module.data.file);
    }

    public void stockAdded(Portfolio portfolio, PortfolioStock stock)
    {
        portfolioChanged(portfolio);
    }
    
    public void stockRemoved(Portfolio portfolio, PortfolioStock stock)
    {
        portfolioChanged(portfolio);
    }
    
    public void stockChanged(Portfolio portfolio, PortfolioStock stock)
    {
    }

    public void stockOrder(Portfolio portfolio, PortfolioStock stock)
    {
    }

    /**
     * Apply commits every control and then closes; Hide closes without committing, so edits stay
     * only in the controls until the next rebuild replaces them.
     */
    public void onAction(XString action, XComponent sender, XEvent info)
    {
        // Dialog buttons reaction
        if (action.isEqual("apply"))
        {
            for (int i = 0; i < controls.size(); i++)
            {
                PortfolioControl control = controls.get(i);
                // Each control writes its own edits; the data reload below runs only after all of
                // them, so it sees every change.
                control.apply();
            }
            
            if (module.data.file.isEqual("portfolios"))
              module.setData(module.data.file);
            
            setVisible(false);
        }
        else if (action.isEqual("close")) setVisible(false);
    }
}
