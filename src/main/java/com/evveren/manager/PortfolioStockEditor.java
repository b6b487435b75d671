/*
 * Edits one PortfolioStock: its alert thresholds, holdings, purchase date, a split ratio and the
 * decimals shown, or only an amount for type 3 entries. The constructor fills each box from the
 * entry and shows unset values as blank. Ok parses every box back into the same entry and applies
 * the split. It then refreshes the entry against the quote and hands it to the portfolio, when
 * those were given. Clear only resets the boxes and Cancel hides the window, so nothing is written
 * until Ok.
 */
package com.evveren.manager;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.Quote;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDateBox;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.component.XTextBox;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class PortfolioStockEditor
    extends ModuleFrame
    implements XActionListener
{
    private static final Object FORMAT="MM-dd-yyyy";

    private XTextBox high=new XTextBox("",0);
    private XTextBox low=new XTextBox("",0);
    private XTextBox volume=new XTextBox("",0);
    private XTextBox gain=new XTextBox("",0);
    private XTextBox loss=new XTextBox("",0);
    private XTextBox gainRatio=new XTextBox("",0);
    private XTextBox lossRatio=new XTextBox("",0);

    private XTextBox base=new XTextBox("",0);
    private XTextBox shares=new XTextBox("",0);
    private XTextBox commission=new XTextBox("0",0);
    /**
     * The third argument is 24*3600*1000 = 86,400,000, one day in milliseconds.
     */
    private XDateBox purchase=new XDateBox("",FORMAT,24*3600*1000);
    /**
     * The split boxes always open at 1 for 1 and the ratio is not stored on the entry, so each Ok
     * with another ratio rescales base and shares again.
     */
    private XTextBox split1=new XTextBox("1",0);
    private XTextBox split2=new XTextBox("1",0);
    private XTextBox decimals=new XTextBox("",0);

    private XButton cancel=new XButton("Cancel","cancel",this);
    private XButton clear=new XButton("Clear","clear",this);
    private XButton apply=new XButton("Ok","apply",this);

    private Portfolio portfolio=null;
    private PortfolioStock alert=null;
    private Quote quote=null;

    // -3.2E07 marks an unset alert value; type 3 entries only carry an amount
    public PortfolioStockEditor(Module module,Portfolio portfolio,PortfolioStock alert,Quote quote)
    {
        // Type 3 gets a short window of height 84 with one row; every other type gets height 372.
        super(module,new XString("%s %s",alert.symbol,(alert.type==3)?"Amount":"Alerts/Holdings/Decimals"),320,(alert.type==3)?84:372,false);

        this.portfolio=portfolio;
        this.alert=alert;
        this.quote=quote;

        // Thirteen rows: twelve addRow calls plus the split row; change the count when adding or
        // removing rows.
        XGrid center=new XGrid(2,(alert.type==3)?1:13,2,2);

        if (alert.type==3)
        {
            addRow(center,"Amount",base,getText(alert.base,0.0,false));
        }
        else
        {
            addRow(center,"High Price",high,getText(alert.high,-3.2E07,false));
            addRow(center,"Low Price",low,getText(alert.low,-3.2E07,false));
            // Volume uses the long overload with -32000000; Ok parses it with the double -3.2E07
            // and casts, which gives the same long, so an unset volume stays blank on the next
            // open.
            addRow(center,"Max Volume",volume,getText(alert.volume,-32000000L));
            addRow(center,"Max Gain",gain,getText(alert.gain,-3.2E07,false));
            addRow(center,"Max Loss",loss,getText(alert.loss,-3.2E07,false));
            addRow(center,"Max Gain %",gainRatio,getText(alert.gainRatio,-3.2E07,true));
            addRow(center,"Max Loss %",lossRatio,getText(alert.lossRatio,-3.2E07,true));
            addRow(center,"Base",base,getText(alert.base,0.0,false));
            addRow(center,"Shares",shares,getText(alert.shares,0.0,false));
            addRow(center,"Commission",commission,getText(alert.commission,0.0,false));
            addRow(center,"Purchase (MM-DD-YYYY)",purchase,(alert.purchase!=null)?alert.purchase.format(FORMAT):"");

            XGrid splitGrid=new XGrid(3,1);
            splitGrid.add(split1);
            splitGrid.add(new XLabel("for",2));
            splitGrid.add(split2);
            center.add(new XLabel("Split Items (i.e. 2 for 1)"));
            center.add(splitGrid);
            // Negative decimals mean unset and show as blank; a blank box is saved back as -1.
            addRow(center,"Decimal Places",decimals,(alert.decimals>=0)?""+alert.decimals:"");
        }

        XGrid footer=new XGrid(3,1,8,8);
        footer.add(cancel);
        footer.add(clear);
        footer.add(apply);

        setCenter(center);
        setFooter(footer);
    }

    @Override
    public void onAction(XString event,XComponent source,XEvent xevent)
    {
        if (event.isEqual("cancel"))
        {
            setVisible(false);
        }
        else if (event.isEqual("clear"))
        {
            high.setText("");
            low.setText("");
            volume.setText("");
            gain.setText("");
            loss.setText("");
            gainRatio.setText("");
            lossRatio.setText("");
            base.setText("");
            shares.setText("");
            commission.setText("0");
            purchase.setText("");
            split1.setText("1");
            split2.setText("1");
            decimals.setText("");
        }
        else if (event.isEqual("apply"))
        {
            // For type 3 the hidden boxes are read as well: being unfilled, the thresholds come
            // back as -3.2E07, shares and commission as 0 and decimals as -1.
            alert.high=XStringParser.parseDouble(high.getText(),-3.2E07);
            alert.low=XStringParser.parseDouble(low.getText(),-3.2E07);
            alert.volume=(long)XStringParser.parseDouble(volume.getText(),-3.2E07);
            alert.gain=XStringParser.parseDouble(gain.getText(),-3.2E07);
            alert.loss=XStringParser.parseDouble(loss.getText(),-3.2E07);
            alert.gainRatio=XStringParser.parseDouble(gainRatio.getText(),-3.2E07);
            alert.lossRatio=XStringParser.parseDouble(lossRatio.getText(),-3.2E07);
            alert.base=XStringParser.parseDouble(base.getText(),0);
            alert.shares=XStringParser.parseDouble(shares.getText(),0);
            alert.commission=XStringParser.parseDouble(commission.getText(),0);
            alert.decimals=(int)XStringParser.parseDouble(decimals.getText(),-1);

            // Entering 25 in a percent box stores 0.25; an unset value skips the division so that
            // the marker stays exact.
            if (alert.gainRatio!=-3.2E07)
                alert.gainRatio/=100;

            if (alert.lossRatio!=-3.2E07)
                alert.lossRatio/=100;

            double shares1=XStringParser.parseDouble(split1.getText(),1);
            double shares2=XStringParser.parseDouble(split2.getText(),1);

            // Split parts that are non-positive or do not parse fall back to 1, which also keeps
            // the divisions below from dividing by zero.
            if (shares1<=0)
                shares1=1;

            if (shares2<=0)
                shares2=1;

            // apply the split ratio to cost base and share count
            alert.base=alert.base*shares2/shares1;
            // Example for 2 for 1: base 100 becomes 100*1/2 = 50 and 10 shares become 10*2/1 = 20,
            // so the total cost stays 1000.
            alert.shares=alert.shares*shares1/shares2;

            alert.purchase=purchase.getDate();

            // The quote and the portfolio may be null; each step runs only when its object was
            // given.
            if (quote!=null)
                alert.update(quote);

            if (portfolio!=null)
                portfolio.update(alert);

            setVisible(false);
        }
    }

    /**
     * Sets the box's text first, then adds the label and the box as one two-column grid row.
     */
    private void addRow(XGrid grid,Object name,XComponent box,Object value)
    {
        box.setText(value);

        grid.add(new XLabel(name));
        grid.add(box);
    }

    /**
     * Returns blank when value equals the unset marker passed as size, otherwise the number as
     * text.
     */
    private Object getText(long value,long size)
    {
        return (value!=size)?(""+value):"";
    }

    /**
     * Same as the long version, but with ratio set the value is scaled by 100, so a stored 0.25
     * shows as "25.0".
     */
    private Object getText(double value,double size,boolean ratio)
    {
        return (value!=size)?(""+(ratio?(value*100):value)):"";
    }
}
