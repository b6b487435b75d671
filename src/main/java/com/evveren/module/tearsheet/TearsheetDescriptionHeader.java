/*
 * Draws the page header: it fills the background, places the logo near the top-right corner and,
 * once fundamentals have arrived, writes the title near the bottom-left.
 */
package com.evveren.module.tearsheet;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

/**
 * Tearsheet Description Header
 */
class TearsheetDescriptionHeader extends XSpacer {
  // Protected data.
  protected static final int                  LOGO_WIDTH                    = 280;
  protected static final int                  LOGO_HEIGHT                   = 50;
  // Private data.
  private static final XBitmap                LOGO_BITMAP                   = XBitmap.get("LogoOrange.png",true);
  // Public data.
  public XString                              title                         = null;
  // Private data.
  private TearsheetDescription                description                   = null;

  // Constructor.
  public TearsheetDescriptionHeader (TearsheetDescription description) {
    super(-1,0);
    // Save values.
    this.description                          = description;
  }

  public void setFont (XFont font) {
    super.setFont(font);
    // Height is 66 plus the font height: the logo spans y 2 to 52 and the title sits below it.
    setSize(-1,66+font.getHeight());
  }

  // Draw component.
  protected void draw (XGraphics graphics) {
    // Call parent.
    super.draw(graphics);
    // Get size.
    int                       width         = getWidth ();
    int                       height        = getHeight();
    // Clear background.
    graphics.setColor(this.description.scheme.background);
    graphics.fillRect(0,0,width,height);
    // Draw logo.
    graphics.drawBitmap(LOGO_BITMAP,width-LOGO_WIDTH-8,2,LOGO_WIDTH,LOGO_HEIGHT);
    if (this.description.fundamentals!=null && this.title!=null) {
      // Draw title.
      graphics.setColor(this.description.scheme.infoTitleColor);
      // The title is drawn at y = height - 4, close to the bottom edge.
      graphics.drawText(this.title,4,height-4);
    }
  }
}
