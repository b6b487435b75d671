/*
 * A label that records a key combination while askKey has it registered as a global
 * KeyEventDispatcher, and shows that combination as its text. Enter hides the dialog and fires the
 * command with the dialog's chosen key; Escape only hides the dialog; any other key is merged into
 * key.
 */
package com.fendafen.component;

import com.fendafen.graphics.XFont;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

class XDialogKeyBox extends XLabel implements KeyEventDispatcher {
	private XDialog dialog = null;
	public XKey key = null;

	public XDialogKeyBox(XDialog parent, XKey base, Object command, XActionListener listener) {
		super(XKey.string(base, true), 2);
		dialog = parent;
		// Works on a copy, so the caller's key object is left unchanged.
		key = base != null? new XKey(base.code, base.isAlt, base.isControl, base.isShift): null;
		this.setAction(command);
		this.addActionListener(listener != null? listener: XDialogButton.dummyListener);
		this.setFont(XFont.bold(16));
		this.setSize(-2, -2);
	}

	public void fireAction(XEvent baseEvent) {
		dialog.setVisible(false);
		if (baseEvent != null && getAction() != null) {
			baseEvent.parameter = dialog.getNativeParameter();
			super.fireAction(baseEvent);
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
			case KeyEvent.VK_ENTER:
				fireAction(new XEvent());
				break;
			case KeyEvent.VK_ESCAPE:
				fireAction(null);
				break;
			default:
				key = XKey.applyNative(event, key);
				setText(XKey.string(key, true));
		}
		// Returning false lets every key event continue on to its normal target.
		return false;
	}
}
