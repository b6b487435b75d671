/*
 * A footer button for XDialog: pressing it hides the owning dialog, then fires its command only if
 * one is set, with the dialog's getNativeParameter result as the event parameter.
 */
package com.fendafen.component;

import com.fendafen.object.XString;

class XDialogButton extends XButton {
	protected static final XActionListener dummyListener = new XActionListener() {
		@Override
		public void onAction(XString command, XComponent source, XEvent event) {
		}
	};

	private XDialog dialog = null;

	public XDialogButton(XDialog parent, Object text, Object command, XActionListener listener) {
		super(text, command, listener);
		dialog = parent;
		if (listener == null) this.addActionListener(dummyListener);
	}

	public void fireAction(XEvent event) {
		dialog.setVisible(false);
		if (getAction() != null) {
			event.parameter = dialog.getNativeParameter();
			super.fireAction(event);
		}
	}
}
