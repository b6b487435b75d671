package com.fendafen.component;

import java.awt.Graphics;

import javax.swing.JTextPane;
import javax.swing.text.DefaultCaret;

/**
 * Read-only text pane used as a multi-line label, drawn over by the handled X Component.
 */
class XNativeLabelArea extends JTextPane implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JTextPane handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativeLabelArea(XComponent component) {
		this.component = component;
		
		setBackground(null);
		setBorder(null);
		// Not editable, and the caret set below never moves, so changing the text does not scroll
		// the pane.
		setEditable(false);
		
		((DefaultCaret)getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
	}
	
	/**** METHODS ****/
	
	/**
	 * Get the X Component that handles this instance.
	 * @return	X Component that handles this instance.
	 */
	public XComponent getXComponent() {
		return component;
	}
	
	/**** DRAW METHOD ****/
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		component.drawNative(g);
	}
}
