/*
 * Desktop-embedded window that keeps a back-reference to its ModuleFrame and starts hidden. It
 * passes hides and color changes on to that ModuleFrame. The fromFrame flag stops the loop, since
 * ModuleFrame calls back with true.
 */
package com.evveren.module;

import com.fendafen.component.XComponent;
import com.fendafen.component.XDesktopFrame;
import com.fendafen.graphics.XColor;

class ModuleDesktopFrame extends XDesktopFrame
{
   protected ModuleFrame frame = null;
   
   public ModuleDesktopFrame(ModuleFrame frame, Object title, int width, int height, boolean dialog, boolean toolable)
   {
      super(title, width, height, toolable, dialog, dialog, true);
      
      this.frame = frame;

      super.setVisible(false);
   }
   
   @Override
   public void setVisible(boolean visible, XComponent relativeOwner, int x, int y, int widthDirection, int heightDirection)
   {
      if (visible == false && getVisible() == false)
         return;
      
      super.setVisible(visible, relativeOwner, x, y, widthDirection, heightDirection);
      
      // Hiding this window also hides an attached ModuleFrame once both real frames exist; a
      // detached frame lives in its screen frame and is left alone.
      if (frame != null && frame.desktopFrame != null && frame.screenFrame != null && visible == false && frame.getDetached() == false)
         frame.setVisible(false);
   }

   @Override
   public void setBackground(XColor xcolor)
   {
      setBackground(xcolor, false);
   }
   
   public void setBackground(XColor xcolor, boolean fromFrame)
   {
      super.setBackground(xcolor);
      
      if (fromFrame == false && frame != null)
         frame.setBackground(xcolor);  // set for module without further cascade
   }

   @Override
   public void setForeground(XColor xcolor)
   {
      setForeground(xcolor, false);
   }
   
   public void setForeground(XColor xcolor, boolean fromFrame)
   {
      super.setForeground(xcolor);
      
      if (fromFrame == false && frame != null)
         frame.setForeground(xcolor); // set for module without further cascade
   }
}
