package com.fendafen.component;

import com.fendafen.object.XDate;

import java.awt.Graphics;

import javax.swing.JPopupMenu;

/**
 * Popup menu that records when it was last hidden.
 */
class XNativeMenuPopup extends JPopupMenu implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**
	 * Timestamp of the last hide from XDate.timestamp(); 0 until the popup is first hidden.
	 */
	protected long visibleTime = 0;
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JPopupMenu handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativeMenuPopup(XComponent component) {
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
	
	@Override
	public void setVisible(boolean visible) {
		if (!visible) {
			// Only hiding updates the timestamp; showing leaves it unchanged.
			visibleTime = XDate.timestamp();
		}
		
		super.setVisible(visible);
	}
	
	/**** DRAW METHOD ****/
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		component.drawNative(g);
	}
}
