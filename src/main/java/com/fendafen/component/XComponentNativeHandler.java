/*
 * Implemented by native peers so a container can map a Swing child back to its XComponent.
 */
package com.fendafen.component;

interface XComponentNativeHandler {
	public XComponent getXComponent();
}
