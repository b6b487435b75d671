/*
 * Draws the column header above the comparison body: one cell per quote with its symbol and
 * description, offset by the same field-column width the body uses. Pointer motion is tracked
 * through the motion-listener callbacks, and the hovered column shows three small buttons: remove,
 * move right and move left. Each draw records the hovered column and button in activeId and
 * actionId, and onRelease acts on whatever the last draw recorded. Releasing over a column outside
 * the buttons asks the module to update competitors for that symbol.
 */
package com.evveren.module.comparison;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

//---------------------------------------------------------------------------//
// ComparisonTableHeader implements under-pointer behaviour for column header //
// in the ComparisonModule                                                   //
//---------------------------------------------------------------------------//

  class ComparisonTableHeader extends XSpacer
    implements XMotionListener
  {

  //---------------------------------------------------------------------------//
  // Fields                                                                    //
  //---------------------------------------------------------------------------//
  private ComparisonTable  table    = null;
  private ComparisonScheme scheme   = null;
  /**
   * -1 means the pointer is outside the header; onMove sets these and onExit resets them.
   */
  private int mouseX = -1;
  private int mouseY = -1;
  /**
   * While true, the button under the pointer is drawn darker.
   */
  private boolean isPressed = false;
  /**
   * Index of the column under the pointer from the last draw, or -1 for none.
   */
  private int  activeId = -1;
  /**
   * Button under the pointer from the last draw: 0 remove, 1 move right, 2 move left, -1 for no
   * enabled button.
   */
  private int  actionId = -1;

  //---------------------------------------------------------------------------//
  // Constructor                                                               //
  //---------------------------------------------------------------------------//
  public ComparisonTableHeader(ComparisonTable table, ComparisonScheme scheme) {
    super(-2, 0);
    this.table  = table;
    this.scheme = scheme;
    setHint("Click to update competitors");
    // The header listens to its own pointer events to track hover and clicks.
    addMotionListener(this);
  }

  //---------------------------------------------------------------------------//
  // setFont                                                                   //
  //---------------------------------------------------------------------------//
  @Override
  public void setFont(XFont font) {
    super.setFont(font);
    // size changes with font
    setSize(-2, font.getHeight() * 2 + 16);
  }

  //---------------------------------------------------------------------------//
  // onPress                                                                   //
  //---------------------------------------------------------------------------//
  public void onPress(XString where, XComponent comp, XEvent event) {
    isPressed = true;
    // Redraws so the pressed shade appears at once.
    redraw();
  }

  //---------------------------------------------------------------------------//
  // onRelease                                                                 //
  //---------------------------------------------------------------------------//
  public void onRelease(XString where, XComponent comp, XEvent event) {
    isPressed = false;

    // act
    if (activeId < 0 || activeId >= table.quotes.size()) {
      // Nothing happens when no column was hovered or when the index no longer fits the quote
      // list.
      return;
    }
    switch (actionId) {
      case 0:
        // Removes the quote, stops the table listening to that symbol, then asks the module to
        // update competitors with no symbol.
        Connection.getInstance()
            .removeQuoteListener(table.quotes.remove(activeId).symbol, table);
        table.module.updateCompetitors(null, false);
          break;

      case 1:
        // draw only sets action 1 when the column is not the last, so activeId + 1 stays within
        // the list.
        table.quotes.insert(table.quotes.remove(activeId), activeId + 1);
          break;

      case 2:
        // draw only sets action 2 when the column is not the first, so activeId - 1 is never
        // negative.
        table.quotes.insert(table.quotes.remove(activeId), activeId - 1);
          break;

      default:
        // A release outside the buttons updates competitors for that column's symbol.
        table.module.updateCompetitors(table.quotes.get(activeId).symbol, true);
        break;
    }
    // The whole table is redrawn because the column order or the set of quotes may have changed.
    table.redraw();
  }

  //---------------------------------------------------------------------------//
  // onEnter                                                                   //
  //---------------------------------------------------------------------------//
  public void onEnter(XString where, XComponent comp, XEvent event) {
  }

  //---------------------------------------------------------------------------//
  // onExit                                                                    //
  //---------------------------------------------------------------------------//
  public void onExit(XString where, XComponent comp, XEvent event) {
    // Clearing the position makes the next draw show no buttons and reset activeId and actionId to
    // -1.
    mouseX = mouseY = -1;
    redraw();
  }

  //---------------------------------------------------------------------------//
  // onDrag                                                                    //
  //---------------------------------------------------------------------------//
  public void onDrag(XString where, XComponent comp, XEvent event) {
  }

  //---------------------------------------------------------------------------//
  // onMove                                                                    //
  //---------------------------------------------------------------------------//
  public void onMove(XString where, XComponent comp, XEvent event) {
    mouseX = event.x;
    mouseY = event.y;
    // The redraw recomputes which column and button are under the pointer.
    redraw();
  }

  //---------------------------------------------------------------------------//
  // draw                                                                      //
  //---------------------------------------------------------------------------//
  @Override
  protected void draw(XGraphics g) {
    super.draw(g);
    if (table.quotes.isEmpty()) { return; }

    // draw columns
    int fW = ComparisonTableBody.getFieldWidth(g);      // field width
    int x  = fW;
    // 10 px is taken off when the table's scroll bar from getScrollBar(false) is visible, so the
    // columns share only the width beside the bar.
    int qW = (getWidth() - fW - // quote column width
      (table.scroll != null && table.scroll.getScrollBar(false).getVisible() ? 10 : 0))
        / table.quotes.size();
    int h  = getHeight();
    int hIndex = -1;
    int aIndex = -1;
    XFont large = g.getFont();
    for (int q=0; q<table.quotes.size(); q++) {
      Quote quote = table.quotes.get(q);
      g.setColor(scheme.headerColor);
      g.fillRect(x, 0, qW, h);

      // quote symbol
      g.setFont(large.derive(0, 1));
      // Symbols of invalid quotes are shown in red.
      g.setColor(quote.isValid ? scheme.headerTextColor : XColor.COLOR_RED);
      g.drawTextAligned(quote.symbol, x, 0, qW, h / 2 - 2, 2, 3);

      // quote description
      g.setFont(large);
      // The description is dimmed by moving the text colour 0.4 toward the header background.
      g.setColor(scheme.headerTextColor.move(scheme.headerColor, 0.4));
      g.drawTextAligned(quote.description, x, h / 2 + 2, qW, h / 2 - 2, 2, 1);
      g.setColor(scheme.gridLineColor);
      g.drawRect(x, 0, qW, h);

      // draw buttons on mouse over
      if (mouseX > x && mouseX < x + qW && mouseY > 0 && mouseY < h) {
        hIndex = q;
        // Buttons are 2/5 of the header height, with glyphs inset by a third of that; e.g. h 48
        // gives 19 px buttons with a 6 px inset.
        int aW = h * 2 / 5;
        int i  = aW / 3;
        g.setAlpha(0.9);
        for (int b=0; b<3; b++) {
          // general details
          int xb = x + qW - (b + 1) * (aW  + 1);
          int yb = 2;
          int hb = aW;
          // A button becomes the action only if the pointer is inside it and it is enabled; move
          // right is disabled on the last column and move left on the first.
          if (mouseX > xb && mouseX < xb + aW && mouseY > yb && mouseY < yb + hb
          && ((b != 1 || q < table.quotes.size() - 1) && (b != 2 || q > 0))) {
            aIndex = b;
          }
          // Idle buttons darken by 0.05, the hovered one by 0.1, and a pressed one by 0.15.
          double darken = aIndex != b ? -0.05 : isPressed ? -0.15 : -0.1;
          g.setColor(scheme.headerColor.derive(darken, true));
          g.fillRect(xb, yb, aW, hb);

          // draw individual buttons
          switch (b) {
            case 0: // remove
                    g.setColor(scheme.headerTextColor);
                    g.drawLine(xb + i,          yb + i, xb + aW - i, yb + hb - i);
                    g.drawLine(xb + aW - i,     yb + i, xb + i,      yb + hb - i);
                    break;

            case 1: // move right
                    // A disabled button's arrow is faded 0.8 toward the header background.
                    g.setColor(q < table.quotes.size() - 1 ? scheme.headerTextColor :
                               scheme.headerTextColor.move(scheme.headerColor, 0.8));
                    g.drawLine(xb + i,     yb + i, xb + aW - i, yb + hb / 2);
                    g.drawLine(xb + i,     yb + hb - i, xb + aW - i, yb + hb / 2);
                    break;

            case 2: // move left
                    g.setColor(q > 0 ? scheme.headerTextColor :
                               scheme.headerTextColor.move(scheme.headerColor, 0.8));
                    g.drawLine(xb + aW - i,     yb + i, xb + i,     yb + hb / 2);
                    g.drawLine(xb + aW - i,     yb + hb - i, xb + i, yb + hb / 2);
                    break;
          }
        }
        g.setAlpha(1.0);
      }

      // next quote
      x += qW;
    }
    // Stored for onRelease, which acts on what this draw found under the pointer.
    activeId = hIndex;
    actionId = aIndex;

    // clear background to the right if any - that's where scroll was
    g.setColor(scheme.background);
    // Clears a 20 px strip right of the last column, where the scroll bar area was.
    g.fillRect(x + 1, 0, 20, h);
  }

}
