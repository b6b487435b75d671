/*
 * Draws the page's body fields top to bottom and grows its own height to fit them. Pointer events
 * record a hover position and, on press, a one-shot click position; draw passes both to every
 * drawField call, then clears the click so a press is handled by a single draw. The pointer shape
 * is threaded through the drawField calls, and the final value is applied with setCursor.
 */
package com.evveren.module.tearsheet;

import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XString;

/**
 * Tearsheet Description Body
 */
class TearsheetDescriptionBody extends XSpacer implements XMotionListener {
  // Public data.
  public FundamentalsField []                 fields                        = null;
  // Private data.
  private int                                 lastH                         = 0;
  /**
   * -1 means no position: for moveX and moveY after the pointer leaves, for clickX and clickY once
   * a draw has consumed a press.
   */
  private int                                 moveX                         = -1;
  private int                                 moveY                         = -1;
  private int                                 clickX                        = -1;
  private int                                 clickY                        = -1;
  private TearsheetDescription                description                   = null;

  // Constructor.
  public TearsheetDescriptionBody (TearsheetDescription description) {
    super(-1,0);
    // Save values.
    this.description                          = description;
    // Receive motion events.
    addMotionListener(this);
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
      // fieldH is the font height plus 4, for example 18 for a 14-pixel font, and is passed to
      // drawField as the row height.
      int             fieldH                  = (getFont().getHeight()+4);
      int             cursor                  = 0;
      XPoint          pen                     = new XPoint(4,4);
      // Render fields.
      for (int index=0;index<this.fields.length;index++) {
        cursor                = FundamentalsField.drawField(graphics,this,this.description.module,this.description.scheme,this.description.quote,this.description.fundamentals,this.fields[index],pen,width-12,fieldH,cursor,this.moveX,this.moveY,this.clickX,this.clickY);
      }
      // Clear click.
      this.clickX                       = -1;
      this.clickY                       = -1;
      // Determine new size.
      pen.y                             += fieldH/2;
      // setSize is called only when the height changes, so hover redraws do not resize the body
      // each time.
      if (this.lastH!=((int)pen.y)) {
        this.lastH                            = ((int)pen.y);
        setSize(-1,this.lastH);
      }
      // Update pointer.
      setCursor(cursor);
    }
  }
}
