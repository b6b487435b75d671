/*
 * Builds one horizontal row of edit fields for a single portfolio entry, plus a color picker and a
 * remove button. The entry's values fill the text boxes in a fixed order: symbol, high, low,
 * volume, gain, loss, both ratios, base, shares, commission and purchase date. A null stock gives
 * a row of blank fields. The stock and portfolio stay in public fields so the owner of the row can
 * tell which entry it belongs to.
 */
package com.evveren.manager;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XDateBox;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XBitmap;

class StockLine extends XPanel
{
    public PortfolioStock stock = null;
    public Portfolio portfolio = null;
    
    public StockLine(PortfolioStock stock, Portfolio portfolio, int index, XActionListener listener)
    {
        super(true, 1, 1);
        
        this.stock = stock;
        this.portfolio = portfolio;
        
        // The combo is filled from the store's array and starts with the caller's index selected.
        XComboBox colorBox = new XComboBox(PortfolioStore.getInstance().buildArray(), index);
        colorBox.setSize(100, 22);
        
        add(new XTextBox(stock != null ? stock.symbol : "", 6));
        add(colorBox);
        
        // -3.2E07 marks an unset value
        add(new XSpacer(4, 4));
        add(new XTextBox((stock != null) && (stock.high != -3.2E07) ? ("" + stock.high) : "", 4));
        add(new XTextBox((stock != null) && (stock.low != -3.2E07) ? ("" + stock.low) : "", 4));
        add(new XTextBox((stock != null) && (stock.volume != -32000000L) ? ("" + stock.volume) : "", 4));
        
        add(new XTextBox((stock != null) && (stock.gain != -3.2E07) ? ("" + stock.gain) : "", 4));
        add(new XTextBox((stock != null) && (stock.loss != -3.2E07) ? ("" + stock.loss) : "", 4));
        // Ratios are multiplied by 100 for display, so a stored 0.125 shows as "12.5".
        add(new XTextBox((stock != null) && (stock.gainRatio != -3.2E07) ? ("" + (stock.gainRatio * 100)) : "", 4));
        add(new XTextBox((stock != null) && (stock.lossRatio != -3.2E07) ? ("" + (stock.lossRatio * 100)) : "", 4));
        
        add(new XSpacer(4, 4));
        // For base, shares and commission, zero counts as unset instead of the sentinel, so an
        // actual zero also shows as a blank box.
        add(new XTextBox((stock != null) && (stock.base != 0) ? ("" + stock.base) : "", 4));
        add(new XTextBox((stock != null) && (stock.shares != 0) ? ("" + stock.shares) : "", 4));
        add(new XTextBox((stock != null) && (stock.commission != 0) ? ("" + stock.commission) : "", 4));
        // 86400000 milliseconds is one day, and the date box reads and writes the same MM-dd-yyyy
        // pattern used to format the purchase date.
        add(new XDateBox((stock != null) && (stock.purchase != null) ? stock.purchase.format("MM-dd-yyyy") : "", "MM-dd-yyyy", 86400000L));
        
        add(new XSpacer(4, 4));
        // The button only sends "remove" to the caller's listener, so removing the row is left to
        // that listener.
        add(new XButton(null, XBitmap.get("Close.gif", true), "remove", listener));
    }
}
