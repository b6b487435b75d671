package com.evveren.module;

import com.evveren.connection.Properties;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.OneScheme;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XDesktopFrame;
import com.fendafen.component.XFrame;
import com.fendafen.component.XFrameHeader;
import com.fendafen.component.XPage;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;

/** module frame can exist in detached or attached mode, depending on the mode a different real frame is used;
 * callers should use only the generic functions of this class */
public class ModuleFrame extends XPage
{
   /**
    * Returns the owning ModuleFrame for either real frame, and null for any other component.
    */
   public static ModuleFrame getFrame(XComponent component)
   {
      return component instanceof ModuleDesktopFrame ? ((ModuleDesktopFrame)component).frame :
             component instanceof ModuleScreenFrame ? ((ModuleScreenFrame)component).frame : null;
   }
   
   /** real frames, caller should use only generic functions, or in dire cases check appropriate mode through (is detached)  */
   public XDesktopFrame desktopFrame = null;     // position in desktop
   public XFrame screenFrame = null;             // absolute position on screen
   
   public Module module = null;   // client
   
   private boolean isDetached = false;
   private boolean isPrimary = false;

   public ModuleFrame(Module module, Object text, int width, int height, boolean isPrimary)
   {
      this(module, text, width, height, isPrimary, isPrimary);
   }
   

   public ModuleFrame(Module module, Object text, int width, int height, boolean isPrimary, boolean tool)
   {
      this.module = module;
      // Starts with the opposite of the scheme's wish so that setDetached below sees a change. A
      // null module or scheme ends up attached.
      isDetached = (this.module == null || this.module.getScheme() == null || this.module.getScheme().isDetached == false);
      
      this.isPrimary = isPrimary;
      
      desktopFrame = new ModuleDesktopFrame(this, text, width, height, this.isPrimary, tool);
      // Both real frames are built up front. Only one holds this page at a time.
      screenFrame  = new ModuleScreenFrame(this, text, width, height, this.isPrimary, tool);

      setDetached(!isDetached);   // isDetached holds the opposite state, so the change is applied here
      // The primary frame is on layer 0 and other frames are on layer 2.
      desktopFrame.setLayer(isPrimary ? 0 : 2);
   }
   
   public boolean getDetached()
   {
      return isDetached;
   }
   
   /** move the page between the desktop frame and the screen frame */
   public void setDetached(boolean isDetached)
   {
      // Returns when there is no change. The constructor relies on this by starting with the
      // inverted state.
      if (this.isDetached == isDetached)
         return; // no change
      
      this.isDetached = isDetached;
      if (this.isDetached)
      {
         // is deployed to Desktop, so move in frame  (based on screenXY, because it can be dragged)
         int x = desktopFrame.getScreenX();
         int y = desktopFrame.getScreenY();

         // take over the size
         screenFrame.setSize(desktopFrame.getWidth(), desktopFrame.getHeight());
         
         // Position and size are read before the old frame is hidden and emptied, so the page
         // reappears where it was.
         desktopFrame.setVisible(false);
         desktopFrame.erase(this);

         // add to independent screen frame
         screenFrame.add(this);
         screenFrame.setVisible(true, null, x, y, 1, 1); // position is screen

         // When the MINIMIZE_DETACHED property is set, only a primary frame is put into state 3 on
         // detaching.
         if (isPrimary && Properties.getBoolean("MINIMIZE_DETACHED", false))
           screenFrame.setState(3);
      }
      else
      {
         // adjust position
         int x = screenFrame.getScreenX();
         int y = screenFrame.getScreenY();

         // take over the size
         desktopFrame.setSize(screenFrame.getWidth(), screenFrame.getHeight());
         
         screenFrame.setVisible(false);
         screenFrame.erase(this);
         
         desktopFrame.add(this);
         desktopFrame.setVisible(true, null, x, y, 1, 1);
      }
   }
   
   public XFrameHeader getHeader()
   {
      return (isDetached ? screenFrame.getHeader() : desktopFrame.getHeader());
   }
   
   public XContainer getParent()
   {
      // A detached frame reports no parent.
      return (isDetached ? null : desktopFrame.getParent()); // no parent if detached
   }

   // frame parameters
   public int getState()
   {
      return (isDetached ? screenFrame.getState() : desktopFrame.getState());
   }  
   public void setState(int state)
   {
      if (isDetached)
         screenFrame.setState(state);
      else
         desktopFrame.setState(state);
   }
   
   public boolean getFocused()
   {
      // True if either the page itself or the current real frame is focused.
      return super.getFocused() || (isDetached ? screenFrame.getFocused() : desktopFrame.getFocused());
   }

   public void setFocused(boolean focused)
   {
      // A frame in state 3 is switched to state 1 before it takes focus.
      if (getState() == 3)
         setState(1);

      if (isDetached)
         screenFrame.setFocused(focused);
      else
         desktopFrame.setFocused(focused);
      
      super.setFocused(focused);  // set as focused for event targeting
   }

   /** parameters are taken from the current real frame */
   public XColor getBackground()
   {
      if (isDetached == false && desktopFrame != null)
         return desktopFrame.getBackground();
      else
      if (isDetached && screenFrame != null)
         return screenFrame.getBackground();

      return super.getBackground();  // because, XPage use same for frame and controls
   }

   @Override
   public void setBackground(XColor xcolor)
   {
      // set for all items (real frames and page)
      super.setBackground(isPrimary == false && xcolor != null ? xcolor.derive(0.06, true) : xcolor);  // make lighter by 6%, because it acts as border
      
      // The real frames get the original colour with fromFrame=true, so they do not call back
      // here.
      if (desktopFrame != null)
         ((ModuleDesktopFrame)desktopFrame).setBackground(xcolor, true);
      
      if (screenFrame != null)
         ((ModuleScreenFrame)screenFrame).setBackground(xcolor, true);
   }
   
   /** parameters are taken from the current real frame */
   public XColor getForeground()
   {
      if (isDetached == false && desktopFrame != null)
         return desktopFrame.getForeground();
      else
      if (isDetached && screenFrame != null)
         return screenFrame.getForeground();

      return super.getForeground();  // because, XPage use same for frame and controls
   }

   @Override
   public void setForeground(XColor xcolor)
   {
      super.setForeground(xcolor);
      
      if (desktopFrame != null)
         ((ModuleDesktopFrame)desktopFrame).setForeground(xcolor, true);
      
      if (screenFrame != null)
         ((ModuleScreenFrame)screenFrame).setForeground(xcolor, true);
   }
   
   public XString getText()
   {
      return (isDetached ? screenFrame.getText() : desktopFrame.getText());
   }   
   
   public void setText(Object text)
   {
      super.setText(text);
      
      desktopFrame.setText(text);
      screenFrame.setText(text);
   }
   
   public int getWidth()
   {
      return (isDetached ? screenFrame.getWidth() : desktopFrame.getWidth());
   }

   public int getHeight()
   {
      return (isDetached ? screenFrame.getHeight() : desktopFrame.getHeight());
   }
   
   public void setSize(int width, int height)
   {
      desktopFrame.setSize(width, height);
      screenFrame.setSize(width, height);  // better set both versions (width and height can be changed any time)
   }
   
   public int getX()
   {
      return (isDetached ? screenFrame.getX() : desktopFrame.getX());
   }   
   
   public int getY()
   {
      return (isDetached ? screenFrame.getY() : desktopFrame.getY());
   }   
   
   public void setXY(int x, int y)  // local
   {
      desktopFrame.setXY(x, y);
      screenFrame.setXY(x, y); // better set both versions
   }   

   // screen position
   public int getScreenX()
   {
      return (isDetached ? screenFrame.getScreenX() : desktopFrame.getScreenX());
   }   
   
   public int getScreenY()
   {
      return (isDetached ? screenFrame.getScreenY() : desktopFrame.getScreenY());
   }   
   
   public void setScreenXY(int x, int y)
   {
      desktopFrame.setScreenXY(x, y);
      screenFrame.setScreenXY(x, y); // better set both versions
   }
 
   // current real frame only
   public boolean getVisible()
   {
      return (isDetached ? screenFrame.getVisible() : desktopFrame.getVisible());
   }
   
   public void setVisible(boolean visible)
   {
      // A primary frame is shown without a relative owner. A secondary frame is shown relative to
      // its module.
      setVisible(visible, isPrimary ? null : module);
   }
   
   public void setVisible(boolean visible, XComponent relativeOwner)
   {
      setVisible(visible, relativeOwner, 0, 0);
   }
   
   public void setVisible(boolean visible, XComponent relativeOwner, int xAxisOff, int yAxisOff)
   {
      setVisible(visible, relativeOwner, xAxisOff, yAxisOff, (isPrimary ? 2 : 3), (isPrimary ? 2 : 1));
   }
   
   public void setVisible(boolean visible, XComponent relativeOwner, int xAxisOff, int yAxisOff, int widthDirection, int heightDirection)
   {
      if (visible)
      {
         // Every show reapplies the background from the One module's scheme, so OneModule.get()
         // must be available.
         setBackground(((OneScheme) OneModule.get().getScheme()).backgroundOrigin);
         
         // update fonts (because if we open new module, fonts can be changed in settings and it should update)
         XComponent.updateFonts(screenFrame);
         XComponent.updateFonts(desktopFrame);
      }

      
      if (visible && isPrimary == false)
      {
         // bring secondary frame to active queue again
         ModuleFrame ownerFrame = (ModuleFrame)module.getParent();

         // The frame is added to the active list only once, after being removed from its current
         // parent.
         if (OneModule.get().control.active.contains(this) == false)
         {
            if (getParent() != null)
               getParent().erase(this);
            
            OneModule.get().control.active.add(this);
         }
         
         // follow detached state of the owner
         boolean ownerDetached = (ownerFrame != null && ownerFrame.getDetached());
         // A secondary frame follows its owner's mode. With no owner frame it is attached.
         setDetached(ownerDetached);
      }
      
      // Only the real frame for the current mode is shown or hidden.
      if (isDetached)
         screenFrame.setVisible(visible, relativeOwner, xAxisOff, yAxisOff, widthDirection, heightDirection);
      else
         desktopFrame.setVisible(visible, relativeOwner, xAxisOff, yAxisOff, widthDirection, heightDirection);
      
      
      // in visible version reset focus and redraw
      if (visible)
      {
         setStyle(0, null);
         setFocused(true);
         
         // redraw
         layout();
         redraw();
      }
      else
      {
         // make invisible
         XContainer parent = desktopFrame.getParent();
         if (parent != null)
            parent.erase(this);
      }
   }
}
