package com.fendafen.component;

import com.fendafen.object.XScreen;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JRadioButton;

/**
 * Radio button whose left inset widens for fonts larger than the 14-pixel box.
 */
class XNativeRadioBox extends JRadioButton implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	public final static int RADIO_BOX_SIZE = 14;
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JRadioButton handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativeRadioBox(XComponent component) {
		this.component = component;
		
		setBackground(null);
		
		setFocusPainted(false);
		// Not focusable, so no focus ring is painted.
		setFocusable(false);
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
	public void setFont(Font font) {
		super.setFont(font);
		
		// Left inset is 2 plus the font size above 14, scaled: size 18 at scale 1 gives 6 pixels.
		// Top and bottom are 1 scaled pixel, right 2.
		if (font != null) setBorder(BorderFactory.createEmptyBorder((int)(XScreen.SCREEN_SCALE), (int)( (font.getSize()>RADIO_BOX_SIZE ? (font.getSize() - RADIO_BOX_SIZE) + 2 : 2) * XScreen.SCREEN_SCALE), (int)(XScreen.SCREEN_SCALE), (int)(XScreen.SCREEN_SCALE * 2)));
	}
	
	/**** DRAW METHOD ****/
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		component.drawNative(g);
	}
}
