package com.fendafen.component;

import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XGraphics;

/**
 * A simple image.
 *
 * <p>Draws an image to the screen.</p>
 */
public class XImage extends XComponent
{
	/**
	* Image.
	*/
	private XBitmap bitmap = null;

	/**
	 * Create a simple image.
	 *
	 * @param   bitmap bitmap
	 */
	public XImage(XBitmap bitmap)
	{
		// setBitmap reads the bitmap size at once, so a null bitmap throws NullPointerException
		// before draw's null check can matter.
		super(null);

		// Set the image bitmap
		setBitmap(bitmap);
	}

   /**
   * Get the image bitmap.
   *
   * @return   bitmap
   */
   public XBitmap getBitmap() {return bitmap;}

   /**
   * Set the image bitmap.
   *
   * @param   bitmap bitmap
   */
   public void setBitmap(XBitmap bitmap)
   {
      // Save the bitmap
      this.bitmap = bitmap;

      // Resize the component to the bitmap
      setSize(this.bitmap.getWidth(), this.bitmap.getHeight());
   }

   /**
   * Build the native implementation .
   *
   * @param   arg arguments
   *
   * @return  native implementation
   */
   protected java.awt.Component buildNative(Object[] arg)
   {
      return new XNativeImage(this);
   }

   /**
   * Draw the component.
   *
   * @param	g graphics device
   */
   protected void draw(XGraphics g)
   {
		// Call the parent
		super.draw(g);

      // IF the bitmap exists THEN draw it
		if(this.bitmap != null) g.drawBitmap(this.bitmap, 0, 0, getWidth(), getHeight());
   }
}
