/*
 * Shows one titled column of ticker tiles inside the summary module. parse turns a pipe-separated
 * string into a header title plus SummaryListItem tiles, registers each tile with the shared
 * Connection for quotes on its symbol, and lays the tiles out in a grid. build writes the same
 * string format back. A click on the header makes this column the module's active list and opens
 * the settings window.
 */
package com.evveren.module.summary;

import com.evveren.connection.Connection;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class SummaryList extends XPage implements XActionListener {
    public XPage header = new XPage();
    public XLabel title = new XLabel("");
    public XArray<SummaryListItem> stocks = new XArray<SummaryListItem>();
    private SummaryModule module = null;

    public SummaryList(SummaryModule module) {
        this.module = module;
        header.setCenter(title);
        header.addActionListener(this);
    }

    /**
     * The old items' listeners are removed before the array is cleared, so the Connection stops
     * pushing quotes to tiles that are no longer shown; SummaryModule.destroy and the settings
     * apply call this with a null string for this step.
     */
    public void parse(XString listString, SummaryScheme scheme) {
        int i;
        for (i = 0; i < stocks.size(); i++)
            Connection.getInstance().removeQuoteListener(stocks.get(i).symbol, stocks.get(i));
        stocks.clear();

        // The first field is the title and the rest are read as label/symbol pairs, so
        // "Tech|Apple|AAPL|Intel|INTC" gives title Tech and the tiles (Apple, AAPL) and (Intel,
        // INTC).
        XStringParser list = new XStringParser(listString);
        title.setText(list.next('|'));
        while (!list.isEmpty()) {
            SummaryListItem newStock = new SummaryListItem(list.next('|'), list.next('|'), module, scheme);
            newStock.addActionListener(this);
            Connection.getInstance().addQuoteListener(newStock.symbol, newStock);
            stocks.add(newStock);
        }

        // The grid is made only after every item exists because its size comes from the final item
        // count.
        XGrid body = new XGrid(1, stocks.size(), 1, 1);
        for (i = 0; i < stocks.size(); i++) body.add(stocks.get(i));

        updateScheme(scheme);    // generate quote message
        clear();
        setCenter(body);
    }

    /**
     * Inverse of parse: for the list above this yields "Tech|Apple|AAPL|Intel|INTC" again.
     */
    public XString build() {
        XString output = title.getText();
        for (int i = 0; i < stocks.size(); i++) {
            SummaryListItem item = stocks.get(i);
            output = output.append('|', item.title, '|', item.symbol);
        }
        return output;
    }

    public void updateScheme(SummaryScheme scheme) {
        setFont(XFont.bold(scheme.moduleFontSize+2));
        header.setBackground(scheme.titleBackground);
        title.setForeground(scheme.titleColor);
        for (int i = 0; i < stocks.size(); i++) {
            SummaryListItem item = stocks.get(i);
            item.setFont(XFont.bold(scheme.moduleFontSize+1));
            // Replaying the cached quote through quoteUpdate reformats the tile's text and resets
            // its background under the new scheme.
            item.quoteUpdate(item.quote);
        }
    }

    public void onAction(XString name, XComponent instance, XEvent event) {
        module.activeList = this;
        module.getScheme().getWindow().show(1);
    }
}
