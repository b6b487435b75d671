package com.fendafen.component;

import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

/**
 * A hyperlink.
 *
 * <p>Functions as a web hyperlink.</p>
 */
public class XHyperlink extends XLabel
{
   /**
   * Hyperlink listener.
   */
   private static final XActionListener listener = new XActionListener()
   {
      public void onAction(XString action, XComponent source, XEvent e)
      {
         // The action string is the link given to the constructor through setAction.
         XLoader.showHTML(action);
      }
   };

	/**
	 * Create a hyperlink.
	 *
	 * @param	name hyperlink name
	 * @param	link hyperlink url
	 */
	public XHyperlink(Object name, Object link)
	{
		this(name, link, 1);
	}

	/**
	 * Create a hyperlink.
	 *
	 * @param	name	hyperlink name
	 * @param	link	hyperlink url
	 * @param	align	alignment
	 */
	public XHyperlink(Object name, Object link, int align)
	{
		super(name, align);

		// Change the cursor to a hand cursor
		setCursor(2);

      // Use the hyperlink color
      setForeground(XColor.COLOR_HYPERLINK);

      // Save the link and add a listener
      setAction(link);
		// The listener is one shared static instance. With a null link the label still looks like
		// a link, but clicking it does nothing.
		if(link != null) addActionListener(listener);
	}

   /**
   * Draw the hyperlink.
   *
   * @param	g graphics device
   */
   protected void draw(XGraphics g)
   {
      // Draw the label
      super.draw(g);

      // Draw an underline
      g.setColor(getForeground());
      // The underline is 1 pixel above the bottom and spans the full component width, not just the
      // text.
      g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
   }
}
