package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

/**
 * An internal frame control.
 *
 * <p>Provides built-in custom, minimize, maximize, and close controls for custom XUI frames</p>
 */
public class XFrameControl extends XSpacer
{
   /**
   * Custom frame control.
   */
   public static final int FRAME_CONTROL_TYPE_CUSTOM                  = 0;

   /**
   * Minimize frame control.
   */
   public static final int FRAME_CONTROL_TYPE_MIN                     = 1;

   /**
   * Maximize frame control.
   */
   public static final int FRAME_CONTROL_TYPE_MAX                     = 2;

   /**
   * Close frame control.
   */
   public static final int FRAME_CONTROL_TYPE_CLOSE                   = 3;

   /**
   * Control size in pixels.
   */
   public static final int FRAME_CONTROL_SIZE  = 16;

	/**
	* Control type.
	*/
	protected int type               = FRAME_CONTROL_TYPE_CUSTOM;

	/**
	* Control frame.
	*/
	protected XComponent frame         = null;

   /**
	* True whenever the cursor is pressed.
	*/
   protected boolean isPressed         = false;

   /**
	* True whenever the cursor is over.
	*/
   protected boolean isOver            = false;

   /**
   * Polygon shape used to draw the close frame control.
   */
   private static final double[][] FRAME_CONTROL_CLOSE =
   {
      { 2.0,  4.0},
      { 4.0,  2.0},
      { 8.0,  6.0},
      {12.0,  2.0},
      {14.0,  4.0},
      {10.0,  8.0},
      {14.0, 12.0},
      {12.0, 14.0},
      { 8.0, 10.0},
      { 4.0, 14.0},
      { 2.0, 12.0},
      { 6.0,  8.0}
   };

	/**
	* Create an internal frame control.
	*
	* @param   type control type
	* @param   hint hover hint
	* @param   frame control frame
	* @param   action control action
	* @param   listener control listener
	*/
	public XFrameControl(int type, Object hint, XComponent frame, Object action, XActionListener listener)
	{
		// The control is a fixed 16 by 16 square, and every shape in draw, including the close
		// polygon, is laid out in that 0 to 16 space. Changing FRAME_CONTROL_SIZE alone leaves the
		// shapes at their old size.
		super(FRAME_CONTROL_SIZE, FRAME_CONTROL_SIZE);

		// Save control type
		this.type = type;

		// Save control frame
		this.frame = frame;

      // Set control action and listener
      setAction(action);
		// For a maximize control the hint passed in is replaced by updateControl with "Maximize"
		// or "Restore Size", so updateControl must stay after setHint.
		addActionListener(listener);

		// Set hover hint
		setHint(hint);

		// Update control state
		updateControl();

      // Setup motion listener
      addMotionListener(new XMotionListener()
      {
         /**
         * The motion event handler
         *
         * @param   key      mouse key
         * @param   source   source of the event
         * @param   e        event
         */
         public void onPress(XString key, XComponent source, XEvent e)
         {
            // Set the press flag
            isPressed   = true;

            // Redraw the control
            redraw();
         }
         
         /**
         * The motion event handler
         *
         * @param   key      mouse key
         * @param   source   source of the event
         * @param   e        event
         */
         public void onRelease(XString key, XComponent source, XEvent e)
         {
            // Clear the press flag
            isPressed   = false;

            // Redraw the control
            redraw();
         }
         
         /**
         * The motion event handler
         *
         * @param   key      mouse key
         * @param   source   source of the event
         * @param   e        event
         */
         public void onEnter(XString key, XComponent source, XEvent e)
         {
            // Set the over flag
            isOver   = true;

            // Redraw the control
            redraw();
         }
         
         /**
         * The motion event handler
         *
         * @param   key      mouse key
         * @param   source   source of the event
         * @param   e        event
         */
         public void onExit(XString key, XComponent source, XEvent e)
         {
            // Clear the over flag
            isOver   = false;

            // Redraw the control
            redraw();
         }
         
         /**
         * The motion event handler
         *
         * @param   key      mouse key
         * @param   source   source of the event
         * @param   e        event
         */
         public void onMove(XString key, XComponent source, XEvent e)
         {
         }
         
         /**
         * The motion event handler
         *
         * @param   key      mouse key
         * @param   source   source of the event
         * @param   e        event
         */
         public void onDrag(XString key, XComponent source, XEvent e)
         {
         }
      });
	}

	/**
	* Update control state.
	*/
	protected void updateControl()
	{
		// IF this is a maximize frame control THEN
		if(this.type == FRAME_CONTROL_TYPE_MAX)
		{
			// Get the control frame state (1 normal, 2 maximized)
			int state = (frame instanceof XFrame ? ((XFrame)frame).getState() : (frame instanceof XDesktopFrame ? ((XDesktopFrame)frame).getState() : 1));

         // Set the appropriate hover hint
         setHint(state != 2 ? "Maximize" : "Restore Size");
		}
	}

   /**
   * Get the control background color.
   *
   * @return background color
   */
   public XColor getBackground()
   {
      // The parent background is used only when this control has none of its own and the parent
      // has one. Otherwise the own value is returned, which may be null.
      return (super.getBackground() == null && getParent() != null && (getParent().getBackground() != null) ? getParent().getBackground() : super.getBackground());
   }

   /**
   * Get the control foreground color.
   *
   * @return foreground color
   */
   public XColor getForeground()
   {
      // Press and hover feedback exists only when the colour comes from the parent. A pressed
      // control derives by -0.2, a hovered one by 0.2 and an idle one by 0.05. Setting an explicit
      // foreground turns this feedback off.
      return (super.getForeground() == null && getParent() != null && getParent().getForeground() != null ? getParent().getForeground().derive(isPressed ? -0.2 : (isOver ? 0.2 : 0.05), true) : super.getForeground());
   }

	/**
	* Draw the control.
	*
	* @param	g graphics device
	*/
	protected void draw(XGraphics g)
	{
		// Draw the parent
		super.draw(g);

		// IF the type is set to custom THEN
		if(this.type == FRAME_CONTROL_TYPE_CUSTOM) return;

		// Get the control frame state (1 normal, 2 maximized, 3 minimized)
		int state = (frame instanceof XFrame ? ((XFrame)frame).getState() : (frame instanceof XDesktopFrame ? ((XDesktopFrame)frame).getState() : 1));

		// Clear background
      g.setColor(getBackground());
		// Custom controls returned above, so they keep whatever super.draw painted. Built-in types
		// get a uniform background before their symbol is drawn.
		g.fillRect(0, 0, getWidth(), getHeight());

		// IF the type is set to minimize THEN
		if(this.type == FRAME_CONTROL_TYPE_MIN)
		{
			// IF the frame is not minimized THEN
			if(state != 3)
			{
				// Draw a full line
            g.setColor(getForeground());
				// A 12 wide, 2 high bar at x 2 to 14 and y 12 to 14, keeping a 2 pixel margin
				// inside the 16 pixel square.
				g.fillRect(2.0, 12.0, 12.0, 2.0);
			} else
			{
				// Draw medium outline
            g.setColor(getForeground());
				// A 12 by 8 block at (2, 6) is hollowed by the 8 by 4 cutout at (4, 8), leaving a
				// 2 pixel frame. The two fills must stay in this order.
				g.fillRect(2.0, 6.0,  12.0, 8.0);

				// Draw small cutout
            g.setColor(getBackground());
				g.fillRect(4.0, 8.0,  8.0, 4.0);
			}
		} else
		// IF the type is set to maximize THEN
		if(this.type == FRAME_CONTROL_TYPE_MAX)
		{
			// IF the frame is not maximized THEN
			if(state != 2)
			{
				// Draw medium outline
            g.setColor(getForeground());
				// A 12 by 12 square at (2, 2) is hollowed by an 8 by 8 cutout at (4, 4), giving a
				// 2 pixel outline from 2 to 14.
				g.fillRect(2.0, 2.0,  12.0, 12.0);

				// Draw smaller out line
            g.setColor(getBackground());
				g.fillRect(4.0, 4.0, 8.0, 8.0);
			} else
			{
				// Draw small outline
            g.setColor(getForeground());
				// When maximized, the same small box as a minimized frame's minimize control is
				// drawn.
				g.fillRect(2.0, 6.0,  12.0, 8.0);

				// Draw smaller cutout
            g.setColor(getBackground());
				g.fillRect(4.0, 8.0, 8.0, 4.0);
			}
		} else
		// IF the type is set to close THEN
		if(this.type == FRAME_CONTROL_TYPE_CLOSE)
		{
         // Set fill color
         g.setColor(getForeground());

         // Draw close symbol
         g.fillPolygon(FRAME_CONTROL_CLOSE, 0, FRAME_CONTROL_CLOSE.length);
		}
	}
}
