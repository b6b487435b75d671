/*
 * Holds the option values a user edits for one indicator, chosen by its position in
 * IndicatorData.INDICATORS and starting from that descriptor's defaults. setValues shows a label
 * and text box pair only for options the descriptor defines and fills them in. getValues reads
 * back only those options, leaving the others at their defaults.
 */
package com.evveren.module.chart.indicator;

import com.fendafen.component.XLabel;
import com.fendafen.component.XTextBox;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

class IndicatorSettingsItem extends XObject
{
    public int id = 0;
    public IndicatorInfo info = null;
    public XString value1 = null;
    public XString value2 = null;
    public XString value3 = null;
    public boolean isVisible = true;
    
    public IndicatorSettingsItem(int id)
    {
        this.id = id;
        // id must be a valid index into the table, or the lookup throws.
        this.info = IndicatorData.INDICATORS[id];
        this.value1 = info.value1;
        this.value2 = info.value2;
        this.value3 = info.value3;
    }
    
    public void getValues(XTextBox edValue1, XTextBox edValue2, XTextBox edValue3)
    {
        // Boxes for options the descriptor does not define are ignored, even if they hold text.
        if(info.option1 != null) value1 = edValue1.getText();
        if(info.option2 != null) value2 = edValue2.getText();
        if(info.option3 != null) value3 = edValue3.getText();
    }
    
    public void setValues(XLabel lbOption1, XTextBox edValue1, XLabel lbOption2, XTextBox edValue2, XLabel lbOption3, XTextBox edValue3)
    {
        setValue(lbOption1, edValue1, info.option1, value1);
        setValue(lbOption2, edValue2, info.option2, value2);
        setValue(lbOption3, edValue3, info.option3, value3);
    }
    
    private void setValue(XLabel lbOption, XTextBox edValue, XString option, XString value)
    {
        // A missing option hides both the label and the box, though their texts are still set.
        lbOption.setVisible(option != null);
        edValue.setVisible(option != null);
        lbOption.setText(option);
        edValue.setText(value);
    }

    @Override
    public boolean isEqual(Object other)
    {
        // Identity only, so two items for the same indicator stay distinct.
        return this == other;
    }
}
