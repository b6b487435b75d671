/*
 * Draws the page footer: a rule line across the top and then its fields along one row, with the
 * same hover and one-shot click handling as the body. Its height is fixed by setFont rather than
 * by what it draws. Beyond the superclass drawing, nothing is drawn until both fundamentals and a
 * field list are present. The pointer shape returned through the drawField calls is applied once
 * all fields are drawn.
 */
package com.evveren.module.tearsheet;

import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XString;

/**
 * Tearsheet Description Footer
 */
class TearsheetDescriptionFooter extends XSpacer implements XMotionListener {
  // Public data.
  public FundamentalsField []                 fields                        = null;
  // Private data.
  private int                                 moveX                         = -1;
  private int                                 moveY                         = -1;
  private int                                 clickX                        = -1;
  private int                                 clickY                        = -1;
  private TearsheetDescription                description                   = null;

  // Constructor.
  public TearsheetDescriptionFooter (TearsheetDescription description) {
    super(-2,0);
    // Save values.
    this.description                          = description;
    // Receive motion events.
    addMotionListener(this);
  }

  public void setFont (XFont font) {
    super.setFont(font);
    // Height is the font height plus 16, for example 30 for a 14-pixel font, which leaves room for
    // the rule at y=4 and fields starting at y=8.
    setSize(-2,font.getHeight()+16);
  }

  // XMotionListener
  public void onPress   (XString alias, XComponent component, XEvent event) {this.moveX=this.clickX=event.x;this.moveY=this.clickY=event.y;redraw();}
  public void onRelease (XString alias, XComponent component, XEvent event) {}
  public void onDrag    (XString alias, XComponent component, XEvent event) {}
  public void onMove    (XString alias, XComponent component, XEvent event) {this.moveX=event.x;this.moveY=event.y;redraw();}
  public void onEnter   (XString alias, XComponent component, XEvent event) {}
  public void onExit    (XString alias, XComponent component, XEvent event) {this.moveX=-1;this.moveY=-1;redraw();}

  // Draw component.
  protected void draw (XGraphics graphics) {
    // Call parent.
    super.draw(graphics);
    if (this.description.fundamentals!=null && this.fields!=null) {
      // Get size.
      int             width                   = getWidth();
      // Unlike the body, the row height here is the bare font height with no extra 4 pixels.
      int             fieldH                  = graphics.getFont().getHeight();
      int             cursor                  = 0;
      XPoint          pen                     = new XPoint(8,0);
      // Render fields.
      graphics.setColor(this.description.scheme.infoTextColor);
      graphics.drawLine(4,4,width-4,4);
      for (int index=0;index<this.fields.length;index++) {
        // Reset before every field so all entries share the top row, whatever drawField did to
        // pen.y.
        pen.y                                 = 8;
        cursor                                = FundamentalsField.drawField(graphics,this,this.description.module,this.description.scheme,this.description.quote,this.description.fundamentals,this.fields[index],pen,width-16,fieldH,cursor,this.moveX,this.moveY,this.clickX,this.clickY);
      }
      // Clear click.
      this.clickX                       = -1;
      this.clickY                       = -1;
      // Update pointer.
      setCursor(cursor);
    }
  }
}
