/*
 * Installs the arrow buttons of a scroll bar with gaps of -16, so the track overlaps each button
 * by 16 pixels.
 */
package com.fendafen.component;

import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

class XNativeScrollBarUI extends BasicScrollBarUI {
    @Override
    protected void installComponents() {
    	incrGap = -16;
    	decrGap = -16;
    	
        // The button sides follow the orientation, and horizontal bars swap east and west when
        // laid out right to left.
        switch (scrollbar.getOrientation()) {
            case JScrollBar.VERTICAL:
                incrButton = createIncreaseButton(SOUTH);
                decrButton = createDecreaseButton(NORTH);
                break;
                
            case JScrollBar.HORIZONTAL:
                if (scrollbar.getComponentOrientation().isLeftToRight()) {
                    incrButton = createIncreaseButton(EAST);
                    decrButton = createDecreaseButton(WEST);
                } else {
                	incrButton = createIncreaseButton(WEST);
                	decrButton = createDecreaseButton(EAST);
                }
                
                break;
            default:
            	break;
        }
        
        scrollbar.setEnabled(scrollbar.isEnabled());
    }
}
