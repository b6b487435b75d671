/*
 * Shows one component inside a card with a 4-pixel inset, an outline and a filled title strip in
 * the scheme's header color, with the title text drawn in the strip.
 */
package com.evveren.module.spreads.future;

import com.fendafen.component.XComponent;
import com.fendafen.component.XPage;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class DataBox extends XPage {
    private XString title;
    private FutureSpreadsModule module;
    
    DataBox(FutureSpreadsModule module, int width, int height, Object title, XComponent component) {
        this.module = module;
        this.title = XString.get(title);

        this.setSize(width, height);
  
        // Font height + 11 covers the 4-pixel inset plus the font height + 7 title strip, so the
        // child component starts just below the strip. The 5-pixel side spacers keep it inside the
        // card outline.
        this.setHeader(new XSpacer(-2, getFont().getHeight() + 11));
        this.setFooter(new XSpacer(-2, 5));
        this.setLeft(new XSpacer(5, -2));
        this.setRight(new XSpacer(5, -2));
  
        this.setCenter(component);
    }
    
    protected void draw(XGraphics g) {
        super.draw(g);
        
        int w = this.getWidth();
        int h = this.getHeight();
        int titleH = getFont().getHeight() + 7;

        g.setColor(module.scheme.containerBackground);
        g.fillRect(4, 4, w - 8, h - 8);

        g.setColor(module.scheme.headerColor);
        g.drawRect(4, 4, w - 8, h - 8);

        g.setColor(module.scheme.headerColor);
        g.fillRect(4, 4, w - 8, titleH);
        
        g.setColor(module.scheme.headerTextColor);
        g.drawText(title, 16, titleH - 1);
    }
    
}
