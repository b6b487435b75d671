/*
 * Modal, undecorated, always-on-top dialog peer that is disposed on close and keeps a reference to
 * its owning XComponent.
 */
package com.fendafen.component;

import java.awt.Dialog;

import javax.swing.JDialog;

class XNativeDialog extends JDialog implements XComponentNativeHandler
{
    private XComponent component = null;

    //----------------------------------------------------------------------------------------------
    public XNativeDialog(XComponent c)
    {
        this.component = c;

        //--- Set default visibility ---
        setVisible(false);

        //--- Hide decorations ---
        setUndecorated(true);
        // Undecorated is set while the dialog is not yet displayable, which Swing requires.
        setAlwaysOnTop(true);
        setModal(true);

        //--- Set focus, modality and close behavior ---
        setAutoRequestFocus(true);
        // Application-modal: while shown, input to the application's other windows is blocked, and
        // setVisible(true) returns only after the dialog is hidden.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    //----------------------------------------------------------------------------------------------
    public XComponent getXComponent() { return component; }
}
