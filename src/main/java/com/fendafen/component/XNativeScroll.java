package com.fendafen.component;

import java.awt.Graphics;

import javax.swing.JScrollPane;

/**
 * Scroll pane whose view is another X Component's native; getXComponent returns the scroll
 * component, not the view.
 */
class XNativeScroll extends JScrollPane implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JScrollPane handling a XComponent.
	 * @param scroll	Handled X Component.
	 * @param component	X Component shown in the view.
	 * @param showHoriz	True to show the horizontal scroll bar as needed.
	 * @param showVert	True to show the vertical scroll bar as needed.
	 */
	public XNativeScroll(XComponent scroll, XComponent component, boolean showHoriz, boolean showVert) {
		// Each scroll bar is shown only as needed and only on the axes enabled.
		super(component.getNative(), showVert? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : JScrollPane.VERTICAL_SCROLLBAR_NEVER, showHoriz? JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The handled component is the scroll, not the view passed to super.
		this.component = scroll;
		
		setBackground(null);
		setBorder(null);
		
		// The viewport is cleared too, so it takes the parent's background.
		getViewport().setBackground(null);
		getViewport().setBorder(null);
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
