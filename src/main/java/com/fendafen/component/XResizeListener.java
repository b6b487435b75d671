/*
 * Declares a callback notified with the affected XComponent.
 */
package com.fendafen.component;

// ------------------------------------------------------------------------
//  interface definition
// ------------------------------------------------------------------------
public interface XResizeListener {
	public void onResize(XComponent component);
}
