/*
 * A text box inside askString dialogs: firing its action hides the dialog, then passes the
 * dialog's current text as the event parameter when a command is set.
 */
package com.fendafen.component;

class XDialogTextBox extends XTextBox {
	private XDialog dialog = null;

	public XDialogTextBox(XDialog parent, Object text, Object command, XActionListener listener) {
		super(text, 12, command, listener);
		dialog = parent;
		if (listener == null) this.addActionListener(XDialogButton.dummyListener);
	}

	public void fireAction(XEvent event) {
		dialog.setVisible(false);
		if (getAction() != null) {
			event.parameter = dialog.getNativeParameter();
			super.fireAction(event);
		}
	}
}
