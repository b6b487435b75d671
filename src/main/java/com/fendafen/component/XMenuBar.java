/*
 * Menu bar container whose size and lookup read the native JMenuBar; get returns null outside 0 to
 * count-1 instead of throwing.
 */
package com.fendafen.component;

import java.awt.Component;

import javax.swing.JMenuBar;

public class XMenuBar extends XContainer {
	
	public XMenuBar () {
		
		super(null);
		
	}
	
	@Override
	public int size () {
		
		return ((JMenuBar)getNativeContainer()).getMenuCount();
		
	}
	
	@Override
	public XComponent get (int index) {
		
		return index >= 0 && index < ((JMenuBar)getNativeContainer()).getMenuCount() ?
			((XComponentNativeHandler)((JMenuBar)getNativeContainer()).getMenu(index)).getXComponent() : null;
			
	}
	
	@Override
	protected Component buildNative (Object[] parameters) {
		
		return new XNativeMenuBar(this);
		
	}
	
}
