package com.fendafen.component;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;

/**
 * An internal resize listener.
 *
 * <p>Resizes a frame border.</p>
 */
class XFrameResizeListener implements MouseListener, MouseMotionListener
{
   /**
   * Frame border.
   */
	private static final int border = 16;

	/**
	* Frame.
	*/
	private JFrame frame 	= null;

	/**
	* Current cursor type.
	*/
	private int cursor 		= java.awt.Cursor.DEFAULT_CURSOR;

	/**
	* Drag position.
	*/
	private int dragX = 0;
	/**
	 * For east and south edges the drag point advances on every drag event, because the frame
	 * origin stays put. For west and north edges the origin moves with the mouse, so the press
	 * point stays valid in frame coordinates.
	 */
	private int dragY = 0;

	/**
	* Drag flag.
	*/
	private boolean isDrag 	= false;

	/**
	 * Create an internal resize listener.
	 *
	 * @param	frame frame to resize
	 */
	public XFrameResizeListener(JFrame frame)
	{
		// The cursor field is set only by mouseMoved, mouseReleased and mouseExited. AWT sends
		// drag events instead of move events while a button is held, so the resize direction stays
		// fixed at the zone where the press happened.
		super();

		// Save the frame
		this.frame	= frame;
	}

	/**
	 * Invoked when a mouse button has been pressed on a component.
	 **/
	public void mousePressed(java.awt.event.MouseEvent e)
	{
		// Set the drag position
		dragX	= e.getX();
		// isDrag stops mouseExited from resetting the cursor when the pointer leaves the frame
		// during a resize.
		dragY	= e.getY();

		// Set the drag flag
		isDrag	= true;
	}

	/**
	 * Invoked when a mouse button has been released on a component.
	 **/
	public void mouseReleased(java.awt.event.MouseEvent e)
	{
		// Clear the drag flag
		isDrag	= false;

		// Update the cursor
		mouseMoved(e);
	}

	/**
	 * Invoked when the mouse exits a component.
	 **/
	public void mouseExited(java.awt.event.MouseEvent e)
	{
		// IF the cursor is already the default OR a drag is in progress THEN
		if(cursor == java.awt.Cursor.DEFAULT_CURSOR || isDrag) return;

      // Reset the cursor to the default
		cursor	= java.awt.Cursor.DEFAULT_CURSOR;

		// Update the cursor
		frame.setCursor(java.awt.Cursor.getPredefinedCursor(cursor));
	}

	/**
	 * Invoked when a mouse button is pressed on a component and then dragged, or press button, drag mouse, release button
	 **/
	public void mouseDragged(java.awt.event.MouseEvent e)
	{
		// IF this frame is not resizable OR the cursor is the default THEN
		if(!frame.isResizable() || cursor == java.awt.Cursor.DEFAULT_CURSOR) return;

		// Get the location
		int x	= frame.getLocation().x;
		int y	= frame.getLocation().y;

		// Get the width and height
		int w	= frame.getWidth();
		int h	= frame.getHeight();

		// Get the location drag
		int dx	= e.getX() - dragX;
		// Deltas are relative to the last recorded drag point, which is the press point for left
		// and top edges.
		int dy	= e.getY() - dragY;

		// IF we are changing the width THEN
		if(cursor != java.awt.Cursor.N_RESIZE_CURSOR && cursor != java.awt.Cursor.S_RESIZE_CURSOR)
		{
			// Change the x position of the corner and shrink the width
			if(cursor == java.awt.Cursor.W_RESIZE_CURSOR || cursor == java.awt.Cursor.NW_RESIZE_CURSOR || cursor == java.awt.Cursor.SW_RESIZE_CURSOR)
			{
				// The origin moves by dx and the width shrinks by dx, so the right edge stays
				// fixed. With x 100, w 400 and dx 5 the result is x 105, w 395. No minimum width
				// is applied here.
				x	+= dx;
				w	-= dx;
	      } else
			{
				// Change the size only
				w	+= dx;

				// Shift the mouse drag position
				dragX	= e.getX();
			}
      }

		// IF we are changing the height THEN
		if(cursor != java.awt.Cursor.E_RESIZE_CURSOR && cursor != java.awt.Cursor.W_RESIZE_CURSOR)
		{
			// Change the y position of the corner and shrink the height
			if(cursor == java.awt.Cursor.N_RESIZE_CURSOR || cursor == java.awt.Cursor.NE_RESIZE_CURSOR || cursor == java.awt.Cursor.NW_RESIZE_CURSOR)
			{
				// The same as the left edge: the bottom edge stays fixed while the top follows the
				// mouse.
				y	+= dy;
				h	-= dy;
	      } else
			{
				// Change the size only
				h	+= dy;

				// Shift the mouse drag position
				dragY	= e.getY();
			}
      }

		// Set the new bounds
		frame.setBounds(x, y, w, h);

		// Validate the frame
		frame.validate();
		// The frame is revalidated and laid out on every drag step, so its children reflow during
		// the resize, not only after it.
		frame.doLayout();
	}

	/**
	 * Invoked when the mouse cursor has been moved onto a component but no buttons have been pushed.
	 **/
	public void mouseMoved(java.awt.event.MouseEvent e)
	{
		// IF this frame cannot be resized THEN
		if(!frame.isResizable()) return;

		// Clear the cursor
		int cursor	= java.awt.Cursor.DEFAULT_CURSOR;

		// Save the position of the mouse cursor
		int x	= (int)e.getX();
		// Only points within 3 pixels of an edge can resize. Within that band, the first 16 pixels
		// from a corner give a diagonal cursor. With w 400, (2, 10) gives NW, (2, 200) gives W and
		// (200, 1) gives N.
		int y	= (int)e.getY();

		// Get the width and height
		int w	= frame.getWidth();
		int h	= frame.getHeight();

		// IF this is not the frame THEN
		if(x > 3 && x < w - 3 && y > 3 && y < h - 3) cursor	= java.awt.Cursor.DEFAULT_CURSOR; else

		// IF this is the top left corner THEN
		if(x < border && y < border) cursor	= java.awt.Cursor.NW_RESIZE_CURSOR; else

		// IF this is the bottom left corner THEN
		if(x < border && y > h - border) cursor	= java.awt.Cursor.SW_RESIZE_CURSOR; else

		// IF this is the top right corner THEN
		if(x > w - border && y < border) cursor	= java.awt.Cursor.NE_RESIZE_CURSOR; else

		// IF this is the bottom right corner THEN
		if(x > w - border && y > h - border) cursor	= java.awt.Cursor.SE_RESIZE_CURSOR; else

		// IF this is the left frame THEN
		if(x < border) cursor	= java.awt.Cursor.W_RESIZE_CURSOR; else

		// IF this is the right frame THEN
		if(x > w - border) cursor	= java.awt.Cursor.E_RESIZE_CURSOR; else

		// IF this is the top frame THEN
		if(y < border) cursor	= java.awt.Cursor.N_RESIZE_CURSOR; else

		// IF this is the bottom frame THEN
		if(y > h - border) cursor	= java.awt.Cursor.S_RESIZE_CURSOR;

		// IF this is not the cursor THEN
		if(this.cursor != cursor)
		{
			// Save the cursor
			this.cursor	= cursor;

			// Update cursor
			frame.setCursor(java.awt.Cursor.getPredefinedCursor(this.cursor));
		}
	}

	/**
	 * Invoked when the mouse button has been clicked (pressed and released) on a component.
	 **/
	public void mouseClicked(java.awt.event.MouseEvent e) {}

	/**
	 * Invoked when the mouse enters a component.
	 **/
	public void mouseEntered(java.awt.event.MouseEvent e) {}
}
