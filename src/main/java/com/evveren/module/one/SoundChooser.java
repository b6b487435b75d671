/*
 * A header button that opens a popup of sound modes and draws an icon for the current mode. The
 * constructor fills the popup with one SoundMenuItem per sound code from 0 to 5, and each item
 * also reports back to this button. Pressing the button raises the "menu" action, which toggles
 * the popup under it; any other action, such as an item being chosen, sets the hint to that item's
 * text. updateScheme finds the item whose code equals scheme.sound and replays its action, so the
 * hint follows the scheme. The menu items also call drawIcon to paint their own smaller icons, so
 * the scratch point arrays are shared by every caller.
 */
package com.evveren.module.one;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuPopup;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class SoundChooser extends HeaderButton implements XActionListener
{
    /**
     * Design size of BELL_XY: the points are scaled by size/BELL_SIZE around an origin at the icon
     * centre.
     */
    private static final int BELL_SIZE = 32;
    private static final int BELL_XY[][] = new int[][]{
        {-6, -12}, {6, -12}, {10, 10}, {-10, 10}};
    private static final int HORN_SIZE = 32;
    /**
     * Horn points at design size 32, centred on the origin, with the mouth opening to the right.
     */
    private static final int HORN_XY[][] = new int[][]{
        {-10, -6}, {-10, 6}, {0, 6}, {12, 14}, {12, -14}, {0, -6}};
    /**
     * Scratch buffers for the scaled points, rewritten on every drawIcon call before use, so no
     * scaled value survives between draws.
     */
    private double bellXY[][] = new double[BELL_XY.length][2];
    private double hornXY[][] = new double[HORN_XY.length][2];
    private XMenuPopup menu = new XMenuPopup();
    
    public SoundChooser(OneScheme scheme, Object parameter, XActionListener listener)
    {
        // The "menu" string passed here is the action that onAction tests for when it toggles the
        // popup.
        super(scheme, "Sound", "menu", null);
        
        // The integer is the sound code that updateScheme compares with scheme.sound and that
        // drawIcon uses to pick a shape; the menu order does not follow the code order.
        menu.add(new SoundMenuItem("Human Squawk On - Money.Net Staff", 2, this, parameter, listener));
        menu.add(new SoundMenuItem("Automated Squawk - Breaking Headlines", 3, this, parameter, listener));
        menu.add(new SoundMenuItem("Human & Automated Squawk", 5, this, parameter, listener));
        menu.add(new SoundMenuItem("Bell Ding On - Breaking Headlines", 1, this, parameter, listener));
        menu.add(new SoundMenuItem("Classical Music On", 4, this, parameter, listener));
        menu.add(new SoundMenuItem("Sound Off", 0, this, parameter, listener));
        
        // The button listens to itself, so its own press and each item's selection both reach
        // onAction.
        addActionListener(this);
    }
    
    public void updateScheme()
    {
        // Linear scan where the first match wins; if no item has the scheme's code, the hint is
        // left as it was.
        for (int i = 0; i < menu.size(); i++)
        {
            SoundMenuItem menuItem = (SoundMenuItem)menu.get(i);
            if (menuItem.sound == scheme.sound)
            {
                // The replayed action is the item's own "parameter:code" string, so it takes the
                // hint branch, which does not read the null event.
                onAction(menuItem.getAction(), menuItem, null);
                break;
            }
        }
    }
    
    public void onAction(XString action, XComponent component, XEvent event)
    {
        if (action.isEqual("menu"))
        {
            // The popup is anchored at x 0 and y getHeight(), so it opens just below the button.
            menu.setVisible(!menu.getVisible(), this, 0, getHeight());
        }
        else
        {
            // For a SoundMenuItem, getText drops the five leading pad spaces, so the hint shows
            // the bare label.
            setHint(component.getText());
        }
    }
    
    protected void draw(XGraphics graphics)
    {
        super.draw(graphics);
        // Width is passed both as the box and as the icon size, so the icon fills the button's
        // width.
        drawIcon(graphics, getWidth(), getHeight(), scheme.sound, isOver, getWidth());
    }
    
    /**
     * Codes 0, 1, 3 and 5 move the origin to the box centre and undo the move before returning;
     * codes 2 and 4 draw in the square from (0,0) to size; any other code draws a filled circle.
     * isOver chooses the active or inactive colours.
     */
    protected void drawIcon(XGraphics graphics, int width, int height, int sound, boolean isOver, int size)
    {
        //sound off: crossed-out horn
        if (sound == 0)
        {
            graphics.translate(width/2, height/2);
            
            for (int i = 0; i < HORN_XY.length; i++)
            {
                // The scaling uses int arithmetic that truncates toward zero before the double is
                // stored: with size 30, -10*30/32 = -300/32 gives -9, not -9.375.
                hornXY[i][0] = HORN_XY[i][0]*size/HORN_SIZE;
                hornXY[i][1] = HORN_XY[i][1]*size/HORN_SIZE;
            }
            
            graphics.setColor(isOver ? scheme.activeIconColor : scheme.inactiveIconColor);
            graphics.fillPolygon(hornXY, 0, hornXY.length);
            graphics.setColor(isOver ? scheme.activeBorderColor : scheme.inactiveBorderColor);
            graphics.drawPolygon(hornXY, 0, hornXY.length);
            
            graphics.setColor(XColor.COLOR_RED);
            // The red slash runs from lower left to upper right across the full height: with size
            // 32 it goes from (-10,16) to (10,-16).
            graphics.drawLine(-size/3, size/2, size/3, -size/2);
            
            graphics.translate(-width/2, -height/2);
        }
        //bell
        else if (sound == 1)
        {
            graphics.translate(width/2, height/2);
            
            for (int i = 0; i < BELL_XY.length; i++)
            {
                bellXY[i][0] = BELL_XY[i][0]*size/BELL_SIZE;
                bellXY[i][1] = BELL_XY[i][1]*size/BELL_SIZE;
            }
            
            graphics.setColor(isOver ? scheme.activeIconColor : scheme.inactiveIconColor);
            // The clapper is drawn before the bell body so the polygon covers its top: with size
            // 32 the oval sits at (-4,5) and is 8 by 8, while the bell's lower edge lies at y 10.
            graphics.fillOval(-size/8, size/6, size/4, size/4);
            graphics.setColor(isOver ? scheme.activeBorderColor : scheme.inactiveBorderColor);
            graphics.drawOval(-size/8, size/6, size/4, size/4);
            graphics.setColor(isOver ? scheme.activeIconColor : scheme.inactiveIconColor);
            graphics.fillPolygon(bellXY, 0, bellXY.length);
            graphics.setColor(isOver ? scheme.activeBorderColor : scheme.inactiveBorderColor);
            graphics.drawPolygon(bellXY, 0, bellXY.length);
            
            graphics.translate(-width/2, -height/2);
        }
        //human squawk: microphone
        else if (sound == 2)
        {
            graphics.setColor(isOver ? scheme.activeIconColor : scheme.inactiveIconColor);
            // Microphone head: with size 32 this is an oval at (10,1) that is 10 by 19, and the
            // arc below traces the lower half of a slightly larger oval as the holder.
            graphics.fillOval(size/3, 1, size/3, (size*2)/3-2);
            graphics.setColor(isOver ? scheme.activeBorderColor : scheme.inactiveBorderColor);
            graphics.drawOval(size/3, 1, size/3, (size*2)/3-2);
            graphics.drawArc(size/3-2, 1-2, size/3+4, (size*2)/3+2, 180, 180);
            
            // The stand runs from y 22 to 31 at x 16, and the base line spans x 10 to 21 at the
            // bottom.
            graphics.drawLine(size/2, (size*2)/3+1, size/2, size-1);
            graphics.drawLine(size/3, size-1, (size*2)/3, size-1);
        }
        //automated squawk: horn
        else if (sound == 3)
        {
            graphics.translate(width/2, height/2);
            
            for (int i = 0; i < HORN_XY.length; i++)
            {
                hornXY[i][0] = HORN_XY[i][0]*size/HORN_SIZE;
                hornXY[i][1] = HORN_XY[i][1]*size/HORN_SIZE;
            }
            
            graphics.setColor(isOver ? scheme.activeIconColor : scheme.inactiveIconColor);
            graphics.fillPolygon(hornXY, 0, hornXY.length);
            graphics.setColor(isOver ? scheme.activeBorderColor : scheme.inactiveBorderColor);
            graphics.drawPolygon(hornXY, 0, hornXY.length);
            
            graphics.translate(-width/2, -height/2);
        }
        //music: notes
        else if (sound == 4)
        {
            // Note heads are a third of the size wide and a fifth high (10 by 6 at size 32),
            // placed in the bottom corners; stems rise from their inner and outer edges to a
            // double beam.
            int w = size/3;
            int h = size/5;
            
            graphics.setColor(isOver ? scheme.activeIconColor : scheme.inactiveIconColor);
            graphics.fillOval(1, size-h-1, w, h);
            graphics.fillOval(size-w-1, size-h-1, w, h);
            graphics.drawLine(1+w, 1+h+1, size-1, 2);
            
            graphics.setColor(isOver ? scheme.activeBorderColor : scheme.inactiveBorderColor);
            graphics.drawOval(1, size-h-1, w, h);
            graphics.drawOval(size-w-1, size-h-1, w, h);
            graphics.drawLine(1+w, 1+h, 1+w, size-h/2-2);
            graphics.drawLine(size-1, 1, size-1, size-h/2-2);
            graphics.drawLine(1+w, 1+h, size-1, 1);
            graphics.drawLine(1+w, 1+h+2, size-1, 3);
        }
        //human and automated squawk: horn outline with microphone
        else if (sound == 5)
        {
            graphics.translate(width/2, height/2);
            
            for (int i = 0; i < HORN_XY.length; i++)
            {
                hornXY[i][0] = HORN_XY[i][0]*size/HORN_SIZE;
                hornXY[i][1] = HORN_XY[i][1]*size/HORN_SIZE;
            }
            
            graphics.setColor(isOver ? scheme.activeBorderColor : scheme.inactiveBorderColor);
            // Here the horn is only outlined, not filled, so the microphone drawn next stays
            // readable over it.
            graphics.drawPolyline(hornXY, 2, hornXY.length);
            
            graphics.translate(-width/2, -height/2);
            graphics.translate(-size/5, 0);
            
            graphics.setColor(isOver ? scheme.activeIconColor : scheme.inactiveIconColor);
            graphics.fillOval(size/3, 1, size/3, (size*2)/3-2);
            graphics.setColor(isOver ? scheme.activeBorderColor : scheme.inactiveBorderColor);
            graphics.drawOval(size/3, 1, size/3, (size*2)/3-2);
            graphics.drawArc(size/3-2, 1-2, size/3+4, (size*2)/3+2, 180, 180);
            
            graphics.drawLine(size/2, (size*2)/3+1, size/2, size-1);
            graphics.drawLine(size/3, size-1, (size*2)/3, size-1);
            
            graphics.translate(size/5, 0);
        }
        else
        {
            graphics.setColor(isOver ? scheme.activeIconColor : scheme.inactiveIconColor);
            graphics.fillOval(0, 0, size, size);
        }
    }
}
