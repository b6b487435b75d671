package com.fendafen.component;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * An internal drag listener.
 *
 * <p>Drags a window around the screen.</p>
 */
class XFrameListener implements MouseListener, MouseMotionListener
{
	/**
	* Frame or header.
	*/
	private XComponent frame 	= null;

	/**
	* Drag position.
	*/
	private int dragX = 0;
	/**
	 * The drag point is the press position relative to the component. Each drag moves the frame by
	 * the distance of the current point from it.
	 */
	private int dragY = 0;

	/**
	* Create the drag listener.
	*
	* @param	frame frame to drag
	*/
	public XFrameListener(XComponent frame)
	{
		// Dragging works for any component. Double-click toggling only works for XFrame and
		// XDesktopFrame; any other frame reports state 0 and ignores double-clicks.
		super();

		// Save the frame
		this.frame	= frame;
	}

	/**
	 * Invoked when a mouse button has been pressed on a component.
	 **/
	public void mousePressed(java.awt.event.MouseEvent e) {dragX = e.getX();  dragY = e.getY();}

	/**
	 * Invoked when a mouse button has been released on a component.
	 **/
	public void mouseReleased(java.awt.event.MouseEvent e) {}

	/**
	* Invoked when the mouse enters a component.
	**/
	public void mouseEntered(java.awt.event.MouseEvent e) {}

	/**
	* Invoked when the mouse exits a component.
	 **/
	public void mouseExited(java.awt.event.MouseEvent e) {}

   /**
   * Invoked when the mouse button has been clicked (pressed and released) on a component.
   **/
   public void mouseClicked(java.awt.event.MouseEvent e)
   {
		// IF this was not a double click THEN
		if(e.getClickCount() != 2) return;

		// Get the frame state
		int state = frame instanceof XFrame ? ((XFrame)frame).getState() : (frame instanceof XDesktopFrame ? ((XDesktopFrame)frame).getState() : 0);

      // IF there is no frame state OR the frame is not resizable THEN
		if(state == 0 || (frame instanceof XFrame ? !((XFrame)frame).getResizable() : (frame instanceof XDesktopFrame && !((XDesktopFrame)frame).getResizable())))
         return;

		// Derive new state (1 normal, 2 maximized)
		int newState = (state == 1 ? 2 : 1);

		// Set the new state
		if(frame instanceof XFrame) ((XFrame)frame).setState(newState);
		  else
		if(frame instanceof XDesktopFrame) ((XDesktopFrame)frame).setState(newState);
   }

   /**
	* Invoked when a mouse button is pressed on a component and then dragged, or press button, drag mouse, release button
	**/
	public void mouseDragged(java.awt.event.MouseEvent e)
	{
		// Shift frame position
		frame.setXY(frame.getX() + (e.getX() - dragX), frame.getY() + (e.getY() - dragY));
   }

   /**
   * Invoked when the mouse cursor has been moved onto a component but no buttons have been pushed.
   **/
   public void mouseMoved(java.awt.event.MouseEvent e) {}
}
