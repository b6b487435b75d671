/*
 * Settings dialog for the summary module, with a Tickers tab holding one page per column and a
 * Rollover Info tab for the stock tip. show copies the module's current lists, tip fields and flag
 * into the widgets. apply tears down every list and rebuilds them from the widgets. The tip
 * checkbox changes the scheme immediately for preview, and cancel restores the value saved by
 * show.
 */
package com.evveren.module.summary;

import com.evveren.connection.StockField;
import com.evveren.manager.StockFieldManager;
import com.evveren.module.Module;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XTabHost;
import com.fendafen.component.XTextBox;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

class SummarySettingsWindow extends ModuleSettings implements XActionListener {
    private StockFieldManager tipFields = new StockFieldManager();
    /**
     * flagStart keeps each flag's value as of show so that cancel can undo the live preview done
     * in onAction.
     */
    private XCheckBox[] flagBoxes = new XCheckBox[1];
    private boolean[] flagStart = new boolean[flagBoxes.length];
    private XTabHost columns = new XTabHost();
    private XTextBox[] columnTitle = new XTextBox[SummaryModule.SUMMARY_COLUMN_MAX];
    /**
     * Each column grid holds four cells per ticker row: label text, label box, symbol text, symbol
     * box, so row j's boxes are cells j*4+1 and j*4+3; row 2 uses cells 9 and 11.
     */
    private XGrid[] columnGrid = new XGrid[SummaryModule.SUMMARY_ROW_MAX];
    private SummaryScheme scheme = null;

    public SummarySettingsWindow(Module module, SummaryScheme scheme) {
        super(module, scheme);
        this.scheme = scheme;
    }

    public XTabHost buildStocksTab() {
        this.columns.setBackground(null);
        for (int i = 0; i < SummaryModule.SUMMARY_COLUMN_MAX; i++) {
            this.columnTitle[i] = new XTextBox("", 16);
            this.columnGrid[i] = new XGrid(4, SummaryModule.SUMMARY_ROW_MAX, 1, 16);

            XPanel settingsTop = new XPanel(true, 4, 2);
            settingsTop.add(new XLabel("Column Title:"));
            settingsTop.add(this.columnTitle[i]);
            // Button names carry the column index after the colon; onAction reads it back, so
            // "clear:3" acts on column 3.
            settingsTop.add(new XButton("Remove", "remove:"+i, this));
            settingsTop.add(new XButton("Clear Tickers", "clear:"+i, this));
            
            for (int j = 0; j < SummaryModule.SUMMARY_ROW_MAX; j++) {
                this.columnGrid[i].add(new XLabel("Ticker " + (j + 1) + " Label: ", 3));
                this.columnGrid[i].add(new XTextBox(""));
                this.columnGrid[i].add(new XLabel("Ticker " + (j + 1) + " Symbol: ", 3));
                this.columnGrid[i].add(new XTextBox(""));
            }

            XPage stocksTab = new XPage();
            stocksTab.setHeader(settingsTop);
            stocksTab.setCenter(this.columnGrid[i]);

            this.columns.add("Column " + (i + 1), stocksTab);
        }

        this.tabs.add("Tickers", this.columns);
        return this.columns;
    }

    public XPage buildTipTab() {
        flagBoxes[0] = new XCheckBox("Show Rollover Info", false, "check", this);
        this.tipFields.setHeader(flagBoxes[0]);
        this.tabs.add("Rollover Info", this.tipFields);
        return this.tipFields;
    }

    public void show(int tab) {
        int i, j;
        this.tipFields.update(StockField.FIELDS_QUOTE_FULL, ((SummaryModule) module).stockTip.getFields());

        this.flagStart[0] = this.scheme.showStockInfo;
        
        for (i = 0; i < flagBoxes.length; i++)
            this.flagBoxes[i].setChecked(this.flagStart[i]);

        // Columns and rows beyond the current lists are blanked, so stale text from an earlier
        // show never stays visible; only the first SUMMARY_ROW_MAX tickers of a list are loaded.
        XArray<SummaryList> lists = ((SummaryModule) module).lists;
        for (i = 0; i < SummaryModule.SUMMARY_COLUMN_MAX; i++) {
            SummaryList sl = i < lists.size() ? lists.get(i) : null;
            
            this.columnTitle[i].setText(sl != null ? sl.title.getText() : "");
            for (j = 0; j < SummaryModule.SUMMARY_ROW_MAX; j++) {
                SummaryListItem item = (sl != null && j < sl.stocks.size() ? sl.stocks.get(j) : null);
                this.columnGrid[i].get(j*4+1).setText(item != null ? item.title : "");
                this.columnGrid[i].get(j*4+3).setText(item != null ? item.symbol : "");
            }

            if (sl != null && sl == ((SummaryModule) module).activeList)    // open the tab of the active column
                this.columns.setCheckedIndex(i);
        }
        super.show(tab);
    }

    /**
     * Every old list is detached from the Connection before the array is cleared, and new lists
     * are built only from the widgets, so tickers not shown in the grid do not survive.
     */
    protected boolean apply() {
        ((SummaryModule) module).stockTip.setFields(this.tipFields.getFields());

        XArray<SummaryList> lists = ((SummaryModule) module).lists;
        for (int i = 0; i < lists.size(); i++)
            lists.get(i).parse(null, this.scheme);
        lists.clear();

        for (int i = 0; i < SummaryModule.SUMMARY_COLUMN_MAX; i++) {
            XString listString = this.columnTitle[i].getText().trim();
            // A blank title drops the whole column, tickers included; the Remove button relies on
            // this by only clearing the title.
            if (listString.isEmpty())
                continue;
            
            for (int j = 0; j < SummaryModule.SUMMARY_ROW_MAX; j++) {
                XString label = this.columnGrid[i].get(j*4+1).getText().trim();
                // Rows with an empty symbol are skipped, while an empty label is kept; symbols are
                // uppercased, so "aapl" is stored as AAPL.
                XString symbol = this.columnGrid[i].get(j*4+3).getText().trim().upperCase();
                if (symbol.isEmpty())
                    continue;
                listString = listString.append('|', label, '|', symbol);
            }

            SummaryList newList = new SummaryList((SummaryModule) module);
            newList.parse(listString, this.scheme);
            lists.add(newList);
        }

        ((SummaryModule) module).updateStocks();
        return super.apply();
    }

    protected boolean cancel() {
        // Restores the flag changed for preview by onAction, since apply is not run here.
        this.scheme.showStockInfo = this.flagStart[0];
        return super.cancel();
    }

    public void onAction(XString name, XComponent instance, XEvent event) {
        // The checkbox updates the scheme and restyles the module at once instead of waiting for
        // apply.
        if (name.isEqual("check")) {
            if (instance == flagBoxes[0])
                this.scheme.showStockInfo = instance.getChecked();
            module.updateScheme();
        }
        else if (name.starts("remove:")) {
            int i = XStringParser.afterInteger(name, ':');
            this.columnTitle[i].setText("");
        }
        else if (name.starts("clear:")) {
            int i = XStringParser.afterInteger(name, ':');
            for (int j = 0; j < SummaryModule.SUMMARY_ROW_MAX; j++) {
                ((XTextBox) this.columnGrid[i].get(j*4+1)).setText("");
                ((XTextBox) this.columnGrid[i].get(j*4+3)).setText("");
            }
        }
    }
}
