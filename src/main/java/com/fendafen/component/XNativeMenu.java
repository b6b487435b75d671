package com.fendafen.component;

import com.fendafen.object.XScreen;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Menu that underlines itself while the mouse is over it in a menu bar, and draws its text plainly
 * when its X Component action is disabled.
 */
class XNativeMenu extends JMenu implements XComponentNativeHandler, MouseListener {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	private boolean isOver = false;				// Over the component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JMenu handling a XComponent.
	 * @param component	Handled X Component.
	 */
	public XNativeMenu(XComponent component) {
		this.component = component;
		addMouseListener(this);
	}
	
	/**** METHODS ****/
	
	@Override
	public Point getToolTipLocation(MouseEvent event) {
		// Tooltip appears 2 pixels past the right edge and 2 below the top.
		return new Point(getWidth() + 2, 2);
	}
	
	/**
	 * Get the X Component that handles this instance.
	 * @return	X Component that handles this instance.
	 */
	public XComponent getXComponent() {
		return component;
	}
	
	@Override
	public void mouseEntered(MouseEvent event) {
		Container parent = getParent();

		// Only menus placed directly in a menu bar track hover.
		if (parent != null && parent instanceof JMenuBar) {
			isOver = true;
			repaint();
		}
	}

	@Override
	public void mouseExited(MouseEvent event) {
		Container parent = getParent();
		
		if (parent != null && parent instanceof JMenuBar) {
			isOver = false;
			repaint();
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent event) {
		// Do nothing
	}

	@Override
	public void mousePressed(MouseEvent event) {
		// Do nothing
	}
	
	@Override
	public void mouseReleased(MouseEvent event) {
		// Do nothing
	}
	
	/**** DRAW METHOD ****/
	
	@Override
	protected void paintComponent(Graphics g) {
		// Draw normal depending on action.
		if (component.getAction() == null || component.getEnabled()) {
			super.paintComponent(g);
		} else {
			g.setColor(getForeground());
			// Baseline centered on the font size, lifted by 3 scaled pixels: height 24, font 12,
			// scale 1 gives 15. The x offset of 6 is unscaled.
			g.drawString(getText(), (int)(6), (getHeight() + getFont().getSize()) / 2 - (int)(3.0 * XScreen.SCREEN_SCALE));
		}
		
		// Draw cursor
		if (isOver && !getPopupMenu().isShowing()) {
			// The underline is hidden while the popup is open.
			int w = getWidth();
			int h = getHeight();
			
			g.setColor(getForeground());
			// Two-pixel bar, 2 pixels in from each side and 1 above the bottom edge.
			g.fillRect(2, h - 3, w - 4, 2);
		}
		
		component.drawNative(g);
	}
}
