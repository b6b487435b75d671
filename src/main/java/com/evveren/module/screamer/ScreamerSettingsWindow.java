/*
 * Settings dialog for the Quote Grid that adds a columns tab, a rollover-info tab and a check-box
 * grid of thirteen layout flags to the base module settings. Checking a box writes its scheme flag
 * at once and calls module.updateScheme, so the grid previews changes live. show snapshots the
 * flags so cancel can restore them. apply rebuilds the table columns only when the chosen field
 * ids differ in count or order, and always copies the rollover fields. buildTipTab and
 * buildSettingsTab must both have run before show, because show touches every check box.
 */
package com.evveren.module.screamer;

import com.evveren.connection.StockField;
import com.evveren.manager.StockFieldManager;
import com.evveren.module.Module;
import com.evveren.module.ModuleSettings;
import com.evveren.module.screamer.table.StockColumn;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XPage;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XString;

/**
 * Settings window for the Quote Grid: table columns, rollover info fields and layout flags.
 */
class ScreamerSettingsWindow extends ModuleSettings implements XActionListener
{
    private StockFieldManager tableFields = new StockFieldManager();
    private StockFieldManager tipFields = new StockFieldManager();
    /**
     * buildTipTab creates index 10 (rollover info) and puts it in the tip tab header;
     * buildSettingsTab creates the other twelve. This index order differs from the order of the
     * plain layout string in ScreamerScheme.
     */
    private XCheckBox[] flagBoxes = new XCheckBox[13];
    /**
     * Flag values captured by show, indexed like flagBoxes and written back by cancel.
     */
    private boolean[] flagStart = new boolean[flagBoxes.length];
    private ScreamerScheme scheme = null;

    /**
     * Constructs the settings window with a scheme.
     */
    public ScreamerSettingsWindow(Module module, ScreamerScheme scheme)
    {
        super(module, scheme);
        this.scheme = scheme;
    }

    /**
     * Creates the tab for configuring the table columns
     */
    public XPage buildColumnTab()
    {
        // The same manager is filled from the table columns in show and read back in apply.
        tabs.add("Columns", tableFields);
        return tableFields;
    }

    /**
     * Creates the tab for configuring the rollover info fields
     */
    public XPage buildTipTab()
    {
        flagBoxes[10] = new XCheckBox("Show Rollover Info", false, "check", this);
        tipFields.setHeader(flagBoxes[10]);
        tabs.add("Rollover Info", tipFields);
        return tipFields;
    }

    /**
     * Creates the tab for screen layout options
     */
    @Override
    public XPage buildSettingsTab()
    {
        flagBoxes[0] = new XCheckBox("Show News", false, "check", this);
        flagBoxes[1] = new XCheckBox("Show Total", false, "check", this);
        flagBoxes[2] = new XCheckBox("Show Ticks", false, "check", this);
        flagBoxes[3] = new XCheckBox("Tick Box", false, "check", this);
        flagBoxes[4] = new XCheckBox("3D Cells", false, "check", this);
        flagBoxes[5] = new XCheckBox("Alert Sound", false, "check", this);
        flagBoxes[6] = new XCheckBox("Alert Popup", false, "check", this);
        flagBoxes[7] = new XCheckBox("Show Alert", false, "check", this);
        flagBoxes[8] = new XCheckBox("Show Day Change", false, "check", this);
        flagBoxes[9] = new XCheckBox("Fit Stocks", false, "check", this);
        flagBoxes[11] = new XCheckBox("Show Groups", false, "check", this);
        flagBoxes[12] = new XCheckBox("Show Grid", false, "check", this);
        
        // The second argument works out to 1 + (13 + 1) / 2 = 8; the grid then receives two
        // spacers and twelve check boxes.
        XGrid grid = new XGrid(2, 1 + (flagBoxes.length + 1) / 2, 2, 2);

        // Two empty spacers are placed ahead of the check boxes.
        grid.add(new XSpacer(0, 0));
        grid.add(new XSpacer(0, 0));

        for (int i = 0; i < flagBoxes.length; i++)
        {
            // Box 10 already sits in the rollover tab header, so it is kept out of this grid.
            if (i == 10)
                continue;
            
            grid.add(flagBoxes[i]);
        }

        XPage tab = super.buildSettingsTab();
        tab.setCenter(grid);
        return tab;
    }

    /**
     * Loads the current fields and flags into the controls before showing.
     */
    @Override
    public void show(int start)
    {
        // Reloads both field managers from the current table and tip state each time the window
        // opens.
        tableFields.update(StockField.FIELDS_TABLE_FULL, scheme.table.columns.buildArray());
        tipFields.update(StockField.FIELDS_QUOTE_FULL, scheme.table.stockTip.getFields());

        flagStart[0] = scheme.showNews;
        flagStart[1] = scheme.showTotal;
        flagStart[2] = scheme.showChangeTicks;
        flagStart[3] = scheme.showTickBox;
        flagStart[4] = scheme.show3D;
        flagStart[5] = scheme.playAlertSound;
        flagStart[6] = scheme.showAlertPopup;
        flagStart[7] = scheme.highlightAlert;
        flagStart[8] = scheme.showDayChange;
        flagStart[9] = scheme.fitStocks;
        flagStart[10] = scheme.showStockInfo;
        flagStart[11] = scheme.showGroups;
        flagStart[12] = scheme.showGrid;

        // A null entry would throw here, so both tab builders that create boxes must have run
        // first.
        for (int i = 0; i < flagBoxes.length; i++)
            flagBoxes[i].setChecked(flagStart[i]);
        
        super.show(start);
    }

    /**
     * Replaces the table columns when field IDs or order differ, then updates the tip fields and base apply.
     */
    @Override
    protected boolean apply()
    {
        StockField[] fields = tableFields.getFields();
        // A length mismatch counts as a change and skips the id loop. With equal lengths each
        // position is compared, so current [symbol, A] against chosen [A, symbol] is a change.
        boolean changes = fields.length != scheme.table.columns.size();

        for (int i = 0; !changes && i < fields.length; i++)
        {
            if (scheme.table.columns.get(i).id != fields[i].id)
                changes = true;
        }
        
        if (changes)
        {
            // The symbol column always goes first and any symbol entry in the chosen fields is
            // skipped. So [A, symbol] becomes [symbol, A], and a selection without the symbol
            // still gets it.
            scheme.table.columns.clear();
            scheme.table.columns.add(new StockColumn(StockField.FIELD_SYMBOL, scheme.table, false));

            for (int i = 0; i < fields.length; i++)
            {
                StockField field = fields[i];

                if (field.id == StockField.FIELD_SYMBOL.id)
                    continue;

                scheme.table.columns.add(new StockColumn(field, scheme.table, false));
            }

            // The table menu is rebuilt only after a column change.
            scheme.table.updateMenu();
        }

        // Rollover fields are copied on every apply, changed or not.
        scheme.table.stockTip.setFields(tipFields.getFields());

        return super.apply();
    }

    /**
     * Restores the flag states that were set when the window was opened.
     */
    @Override
    protected boolean cancel()
    {
        // Only the flags need restoring, since this class changes columns and rollover fields only
        // in apply.
        scheme.showNews = flagStart[0];
        scheme.showTotal = flagStart[1];
        scheme.showChangeTicks = flagStart[2];
        scheme.showTickBox = flagStart[3];
        scheme.show3D = flagStart[4];
        scheme.playAlertSound = flagStart[5];
        scheme.showAlertPopup = flagStart[6];
        scheme.highlightAlert = flagStart[7];
        scheme.showDayChange = flagStart[8];
        scheme.fitStocks = flagStart[9];
        scheme.showStockInfo = flagStart[10];
        scheme.showGroups = flagStart[11];
        scheme.showGrid = flagStart[12];
        return super.cancel();
    }

    /**
     * Copies the toggled check box into its scheme flag and updates the module.
     */
    @Override
    public void onAction(XString action, XComponent comp, XEvent event)
    {
        // Any action other than "check" is ignored.
        if (!action.isEqual("check"))
            return;
        
        if (comp == flagBoxes[0])
            scheme.showNews = comp.getChecked();
        else if (comp == flagBoxes[1])
            scheme.showTotal = comp.getChecked();
        else if (comp == flagBoxes[2])
            scheme.showChangeTicks = comp.getChecked();
        else if (comp == flagBoxes[3])
            scheme.showTickBox = comp.getChecked();
        else if (comp == flagBoxes[4])
            scheme.show3D = comp.getChecked();
        else if (comp == flagBoxes[5])
            scheme.playAlertSound = comp.getChecked();
        else if (comp == flagBoxes[6])
            scheme.showAlertPopup = comp.getChecked();
        else if (comp == flagBoxes[7])
            scheme.highlightAlert = comp.getChecked();
        else if (comp == flagBoxes[8])
            scheme.showDayChange = comp.getChecked();
        else if (comp == flagBoxes[9])
            scheme.fitStocks = comp.getChecked();
        else if (comp == flagBoxes[10])
            scheme.showStockInfo = comp.getChecked();
        else if (comp == flagBoxes[11])
            scheme.showGroups = comp.getChecked();
        else if (comp == flagBoxes[12])
            scheme.showGrid = comp.getChecked();
        
        // Runs after every toggle, so the module shows the new flag before apply or cancel.
        module.updateScheme();
    }
}
