/*
 * Basic menu entry that stores its text and action, registers the given listener, and is backed by
 * an XNativeMenuItem.
 */
package com.fendafen.component;

import java.awt.Component;

public class XMenuItem extends XContainer {
	
	public XMenuItem (Object text) {
		
		this(text, null, null);
		
	}
	
	public XMenuItem (Object text, Object action, XActionListener listener) {
		
		super(null);
		
		setText(text);
		setAction(action);
		
		addActionListener(listener);
		
	}
	
	@Override
	protected Component buildNative (Object[] parameters) {
		
		return new XNativeMenuItem(this);
		
	}
	
}
