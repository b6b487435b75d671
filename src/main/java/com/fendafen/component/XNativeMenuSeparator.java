package com.fendafen.component;

import javax.swing.JSeparator;

/**
 * Horizontal menu separator; it has no paint override, so the handled X Component does not draw on
 * it.
 */
class XNativeMenuSeparator extends JSeparator implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JSeparator handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativeMenuSeparator(XComponent component) {
		super(JSeparator.HORIZONTAL);
		this.component = component;
	}
	
	/**** METHODS ****/
	
	/**
	 * Get the X Component that handles this instance.
	 * @return	X Component that handles this instance.
	 */
	public XComponent getXComponent() {
		return component;
	}
}
