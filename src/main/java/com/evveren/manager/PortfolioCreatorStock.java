/*
 * Forms one editable row of the portfolio creator: a symbol box, a cost box, a share count box and
 * a remove button. The owner reads the three public boxes directly. Every action except the symbol
 * box's own is forwarded to the owner with this row as the source, so the owner can tell which row
 * to remove.
 */
package com.evveren.manager;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XBitmap;
import com.fendafen.object.XString;

class PortfolioCreatorStock
    extends XPage
    implements XActionListener
{
    public StockBox stock=new StockBox("","stock",this);
    public XTextBox base=new XTextBox("");
    public XTextBox shares=new XTextBox("");

    private XGrid grid=new XGrid(6,1,1,1);
    private XActionListener listener=null;

    public PortfolioCreatorStock(String defaultStock,XActionListener listener)
    {
        this.stock.setAutoClear(false);
        this.stock.setText(defaultStock);
        this.listener=listener;

        grid.add(new XLabel("Symbol: ",3));
        grid.add(stock);
        grid.add(new XLabel("Cost $: ",3));
        grid.add(base);
        grid.add(new XLabel("Shares: ",3));
        grid.add(shares);

        XPanel side=new XPanel(true);
        side.add(new XSpacer(4,4));
        side.add(new XButton(null,XBitmap.get("Close.gif",true),"remove",this));
        side.add(new XSpacer(4,4));

        setCenter(grid);
        setRight(side);
        setFooter(new XSpacer(2,2));
    }

    @Override
    public void onAction(XString action, XComponent source, XEvent event)
    {
        // The symbol box's own action is handled here and not forwarded; it sets the box to the
        // text it already holds.
        if (action.isEqual("stock"))
        {
            stock.setText(stock.getText());
        }
        else
        {
            listener.onAction(action,this,event);
        }
    }
}
