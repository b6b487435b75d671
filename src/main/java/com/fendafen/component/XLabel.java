package com.fendafen.component;

import com.fendafen.graphics.XColor;

import javax.swing.JLabel;

/**
 * A text label.
 *
 * <p>A simple label for displaying text.</p>
 */
public class XLabel extends XComponent
{
	/**
	 * Create a text label.
	 *
	 * @param	text text
	 */
	public XLabel(Object text) {this(text, 1);}

	/**
	 * Create a text label.
	 *
	 * @param	text text
	 * @param	align alignment
	 */
	public XLabel(Object text, int align)
	{
		// The native component must be a JLabel, since setText and setGravity cast to it.
		// Horizontal gravity 1 means left, 2 centre and anything else right; vertical gravity 2
		// centres the text. setStyle replaces the foreground only when it is unset or one of the
		// two stock colours, so a custom colour survives style changes.
		super(null);

		// Set the text
		setText(text);

		// Set the gravity
		setGravity(align, 2);
	}

   /**
   * Set the component style and use the default background, foreground, and item colors for the style. If the background or foreground color are set then use the default font.
   *
   * @param	style style
   * @param	root root color
   */
   public void setStyle(int style, XColor root)
   {
      // Set the label text color
      if(getForeground() == null || getForeground() == XColor.COLOR_LIGHT || getForeground() == XColor.COLOR_DARK) setForeground(getStyle(style, root) == 1 ? XColor.COLOR_LIGHT : XColor.COLOR_DARK);
   }

   /**
   * Sets the component text.
   *
   * @param	text text
   */
   public void setText(Object text)
   {
		// Call the parent
		super.setText(text);

      // Set the text on the native panel
      ((JLabel)getNative()).setText(getText() != null ? getText().getNative() : null);
   }

   /**
   * Set the component gravity
   *
   * @param   gx horizontal gravity
   * @param   gy vertical gravity
   */
   public void setGravity(int gx, int gy)
   {
		// Call the parent
		super.setGravity(gx, gy);

      // Set the alignment on the native panel
      ((JLabel)getNative()).setHorizontalAlignment(getGravityX() == 1 ? JLabel.LEFT : (getGravityX() == 2 ? JLabel.CENTER : JLabel.RIGHT));
      ((JLabel)getNative()).setVerticalAlignment(getGravityY() == 1 ? JLabel.TOP : (getGravityY() == 2 ? JLabel.CENTER : JLabel.BOTTOM));
   }

   /**
   * Build the native implementation .
   *
   * @param   arg arguments
   *
   * @return  native implementation
   */
   protected java.awt.Component buildNative(Object[] arg) {return new XNativeLabel(this);}
}
