package com.fendafen.component;

import com.fendafen.graphics.XColor;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A scrolling text label.
 *
 * <p>A simple label for displaying large amounts of text.</p>
 */
public class XLabelArea extends XComponent
{
	/**
	 * Create a text label.
	 *
	 * @param	text text
	 */
	public XLabelArea(Object text)  {this(text, 1);}

	/**
	 * Create a text label.
	 *
	 * @param	text text
	 * @param	align alignment
	 */
	public XLabelArea(Object text, int align)
	{
		// Text is set before gravity so the paragraph alignment covers the initial text. Vertical
		// gravity 1 is only stored; the native text pane applies just the horizontal alignment.
		// Unlike XLabel, setStyle always overwrites the foreground.
		super(null);

		// Set the text
		setText(text);

		// Set the gravity
		setGravity(align, 1);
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
      setForeground(getStyle(style, root) == 1 ? XColor.COLOR_LIGHT : XColor.COLOR_DARK);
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
      ((JTextPane)getNative()).setText(getText() != null ? getText().getNative() : null);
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

      // Get the document
      StyledDocument doc = ((JTextPane)getNative()).getStyledDocument();

      // Set the attributes and paragraph alignment for the whole document
      SimpleAttributeSet set	= new SimpleAttributeSet();
      // Horizontal gravity 1 means left, 2 centre and anything else right.
      StyleConstants.setAlignment(set, getGravityX() == 1 ? StyleConstants.ALIGN_LEFT : (getGravityX() == 2 ? StyleConstants.ALIGN_CENTER : StyleConstants.ALIGN_RIGHT));
      // Alignment is applied from 0 to the current length, and false merges it with the existing
      // paragraph attributes instead of replacing them.
      doc.setParagraphAttributes(0, doc.getLength(), set, false);
   }

   /**
   * Build the native implementation .
   *
   * @param   arg arguments
   *
   * @return  native implementation
   */
   protected java.awt.Component buildNative(Object[] arg) {return new XNativeLabelArea(this);}
}
