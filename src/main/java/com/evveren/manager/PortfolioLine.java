/*
 * Builds one row of the portfolio manager for a single portfolio: an editable name box, a Send
 * button when chat is allowed, Edit and a remove button, all reporting to the given listener.
 */
package com.evveren.manager;

import com.evveren.connection.Portfolio;
import com.evveren.connection.Properties;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XBitmap;

class PortfolioLine
    extends XPanel
{
    public Portfolio portfolio=null;

    public PortfolioLine(Portfolio portfolio,XActionListener listener)
    {
        super(true,3,1);

        this.portfolio=portfolio;

        // The name box must stay the first child, because the manager reads the edited name
        // through get(0).
        add(new XTextBox(portfolio.name,20));

        if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW,true))
            add(new XButton("Send",XBitmap.get("Arrow.gif",true),"send",listener));

        add(new XButton("Edit","edit",listener));
        add(new XSpacer(2,2));
        add(new XButton(null,XBitmap.get("Close.gif",true),"remove",listener));
    }
}
