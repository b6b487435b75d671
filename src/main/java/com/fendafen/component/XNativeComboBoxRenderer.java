package com.fendafen.component;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Override DefaultListCellRenderer to add bold support. */
class XNativeComboBoxRenderer extends DefaultListCellRenderer
{
    //----------------------------------------------------------------------------------------------
    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus)
    {
        //--- Create component ---
        Component c =
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        //--- If item text begins with an asterisk, make it Bold ---
        if(value.toString().startsWith("*"))
        {
            //--- Remove asterisk from visible item text ---
            setText(value.toString().substring(1));

            //--- Set font bold ---
            c.setFont(c.getFont().deriveFont(Font.BOLD));
        }

        // For values starting with '*', c now shows bold text without the marker. The list value
        // itself keeps the asterisk.
        return c;
    }
}
