/*
 * Fixed 80 by 24 label in bold 12-point text, drawn as two lines: "Pre/Post" in the top half and
 * "Markets Live" in the bottom half.
 */
package com.evveren.module.radar;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;

class RadarTime extends XSpacer
{
    private RadarModule module = null;
    private RadarScheme scheme = null;

    RadarTime(RadarModule module, RadarScheme scheme) 
    {
        super(80, 24);
        
        this.module = module;
        this.scheme = scheme;
        
        setFont(XFont.bold(12));
    }

    protected void draw(XGraphics gc)
    {
        super.draw(gc);

        int w = getWidth();
        int h = getHeight();

        // While module.isBlink is false the symbol color is shifted 30% toward red, so the text
        // alternates between the two colors as the blink flag toggles between redraws.
        gc.setColor(module.isBlink ? scheme.symbolColor : scheme.symbolColor.move(XColor.COLOR_RED, 0.3));
        gc.drawTextAligned("Pre/Post", 4, 0, w, h/2, 2, 2);
        gc.drawTextAligned("Markets Live", 4, h/2, w, h/2, 2, 2);
    }
}
