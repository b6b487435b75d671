package com.fendafen.component;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Single-child holder; BorderLayout lets the child fill the page.
 */
@SuppressWarnings("serial") class XNativeSplitPage extends JPanel implements XComponentNativeHandler {
	private XComponent component = null;

	public XNativeSplitPage(XComponent component) {
		super(new BorderLayout());

		this.component = component;
		setBackground(null);
	}

	@Override public XComponent getXComponent() {
		return component;
	}
}
