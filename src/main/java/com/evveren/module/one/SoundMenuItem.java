/*
 * A popup entry for one sound code that pads its label and paints its code's icon through the
 * owning SoundChooser. Its action is activeAction and the code joined by a colon.
 */
package com.evveren.module.one;

import com.evveren.connection.Properties;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class SoundMenuItem extends XMenuItem
{
    public int sound = 0;
    private SoundChooser chooser = null;
    
    public SoundMenuItem(Object action, int sound, SoundChooser chooser, Object activeAction, XActionListener listener)
    {
        // Five leading spaces leave room for the icon; getText cuts them off again.
        super(new XString("     %s", action), new XString("%s:%d", activeAction, sound), listener);
        
        this.sound = sound;
        this.chooser = chooser;
        
        // When SOUNDS_DISABLE is true, only code 0 (sound off) stays selectable.
        setEnabled(!Properties.getBoolean("SOUNDS_DISABLE", false) || this.sound == 0);
        
        addActionListener(chooser);
    }
    
    public XString getText()
    {
        return super.getText().cut(5);
    }
    
    protected void draw(XGraphics graphics)
    {
        super.draw(graphics);
        
        int size = getHeight();
        // The icon is a square the item's height, shrunk by 2 px.
        chooser.drawIcon(graphics, size, size, sound, false, size-2);
    }
}
