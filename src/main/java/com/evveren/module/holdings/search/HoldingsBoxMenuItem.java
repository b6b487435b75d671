/*
 * Menu entry holding an institution number and display name. A null id gives a disabled
 * placeholder, drawn centred in gray; otherwise the name is drawn 12 pixels from the left in a
 * slightly shifted foreground.
 */
package com.evveren.module.holdings.search;

import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class HoldingsBoxMenuItem extends XMenuItem {
  public XString id = null;
  public XString name = null;
  
  /** Constructor */
  public HoldingsBoxMenuItem(HoldingsBox list, Object id, Object text) {
    super("", "lookup", list);
    
    this.id = XString.get(id);
    this.name = XString.get(text);
    
    setEnabled(this.id != null);
    setForeground(XColor.COLOR_BLACK);
    setFont(list.getFont());
    
    // Text width plus 12 pixels of padding on each side, at least 80: a 50-pixel name gives 74,
    // raised to 80.
    int a = getFont().getWidth(name, getGraphics()) + 12 * 2;
    
    setSize(a > 80 ? a : 80, getFont().getHeight() + 8);
  }
  
  /** Draw */
  protected void draw(XGraphics g) {
    super.draw(g);
    
    if(id == null) {
      g.setColor(XColor.COLOR_GRAY);
      g.drawTextAligned(name, 0, 0, getWidth(), getHeight(), 2, 2);
    }
    else {
      g.setFont(getFont());
      g.setColor(getForeground().derive(-0.2,true));
      g.drawText(name, 12, getFont().getHeight() + 4);
    }
  }
}
