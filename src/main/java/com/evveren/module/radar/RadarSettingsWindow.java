/*
 * Settings dialog for the radar module that adds a rollover-info tab: a field picker for the
 * tooltip fields, headed by a checkbox that turns stock info on or off. show loads both from the
 * scheme and remembers the checkbox state. Checkbox clicks write to the scheme at once and refresh
 * the module; apply stores the chosen fields, and cancel restores the remembered flag. buildTipTab
 * must run before show, because the checkbox is only created there.
 */
package com.evveren.module.radar;

import com.evveren.connection.StockField;
import com.evveren.manager.StockFieldManager;
import com.evveren.module.Module;
import com.evveren.module.ModuleSettings;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPage;
import com.fendafen.object.XString;

class RadarSettingsWindow extends ModuleSettings implements XActionListener
{
    private StockFieldManager tipFields = new StockFieldManager();
    private XCheckBox flagBoxes[] = new XCheckBox[1];
    /**
     * Checkbox values captured in show, parallel to flagBoxes, so cancel can undo changes that
     * onAction has already written to the scheme.
     */
    private boolean flagStart[] = new boolean[flagBoxes.length];
    private RadarScheme scheme = null;
    
    public RadarSettingsWindow(Module module, RadarScheme scheme)
    {
        super(module, scheme);
        this.scheme = scheme;
    }
    
    public XPage buildTipTab()
    {
        flagBoxes[0] = new XCheckBox("Show Rollover Info", false, "check", this);        
        tipFields.setHeader(flagBoxes[0]);
        tabs.add("Rollover Info", tipFields);
        return tipFields;
    }
    
    public void show(int mode)
    {
        tipFields.update(StockField.FIELDS_QUOTE_FULL, scheme.tipFields);
        flagStart[0] = scheme.showStockInfo;
        
        for (int i = 0; i < flagBoxes.length; i++)
            flagBoxes[i].setChecked(flagStart[i]);
            
        super.show(mode);
    }    
    
    protected boolean apply()
    {
        scheme.tipFields = tipFields.getFields();
        
        return super.apply();
    }

    protected boolean cancel()
    {
        scheme.showStockInfo = flagStart[0];

        return super.cancel();
    }
    
    public void onAction(XString action, XComponent sender, XEvent info)
    {
        if (action.isEqual("check"))
        {
            if (sender == flagBoxes[0]) scheme.showStockInfo = sender.getChecked();

            module.updateScheme();
        }
    }
}
