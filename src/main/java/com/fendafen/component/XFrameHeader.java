package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

/**
 * An internal frame header.
 *
 * <p>Provides a built-in title bar with controls for custom XUI frames</p>
 */
public class XFrameHeader extends XPanel
{
	/**
	* Create an internal frame header.
	*
	* @param	frame frame dragged by the header
	*/
	protected XFrameHeader(XComponent frame)
	{
		// The header height set below is the control size plus twice the Y spacing plus 6. With a
		// Y spacing of 1 that is 16 + 2 + 6 = 24.
		super(true, 2,2, 3,1);

		// Set minimum size
		setSize(-2, (XFrameControl.FRAME_CONTROL_SIZE + (2 * getSpacingY())) + 6);

      // Add frame drag listeners
		XFrameListener l = new XFrameListener(frame);

		// Add as mouse listener
		getNative().addMouseListener(l);
		// One listener takes both events, so the press position it records is the origin that
		// mouseDragged measures against.
		getNative().addMouseMotionListener(l);
	}

   /**
   * Get the parent background color.
   *
   * @return parent background color if it exists, otherwise the control background color
   */
   public XColor getBackground()
   {
      return (super.getBackground() == null && getParent() != null && (getParent().getBackground() != null) ? getParent().getBackground().derive(0.0, true) : super.getBackground());
   }

   /**
   * Get the component foreground color.
   *
   * @return component foreground color if it exists, otherwise the parent foreground color
   */
   public XColor getForeground()
   {
      return (super.getForeground() == null && getParent() != null ? getParent().getForeground() : super.getForeground());
   }

   /**
   * Sets the component text.
   *
   * @param	text text
   */
   public void setText(Object text)
   {
		super.setText(text);
		// The title is painted in draw rather than by a native label, so a text change needs an
		// explicit redraw.
		redraw();
   }

   /**
   * Draw the component.
   *
   * @param	g graphics device
   */
   protected void draw(XGraphics g)
   {
		// Draw the parent
		super.draw(g);

      // Check if there a background color
      XColor background = getBackground();
      // With no background colour nothing below is painted, not even the title text.
      if(background == null) return;

      // Save the width and height
      int width	= getWidth();
      int height	= getHeight();

		// Clear the background
      g.setColor(background);
		g.fillRect(0, 0, width, height);

      // Set text color
      g.setColor(background.border());

		// Draw the window text
		g.drawTextAligned(getText(), 4.0, -1.0, width, height - 6, 1, 2);

		// Clear the area behind the controls
		g.setColor(background);
		// This repaints the strip where the controls sit, hiding any title text that runs into it.
		// With 3 controls and an X spacing of 2 it starts 3 * (16 + 2) + 2 = 56 pixels from the
		// right edge.
		g.fillRect(width - (size() * (XFrameControl.FRAME_CONTROL_SIZE + getSpacingX())) - getSpacingX(), 0, width, height);
   }
}
