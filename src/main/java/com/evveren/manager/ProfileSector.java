/*
 * Draws one titled, rounded box of a profile view listing the label and value of each added field,
 * with link fields (type 4) clickable. add keeps only non-empty fields that are public or shown to
 * a buddy. A mouse release only records its position and asks for a redraw. draw lays out the
 * rows, opens a link's value when the recorded point falls inside that link's rows, then clears
 * the point so each release opens at most once.
 */
package com.evveren.manager;

import com.evveren.connection.ProfileField;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

class ProfileSector extends XSpacer implements XMotionListener
{
   private static final XFont titleFont = XFont.bold(16);
   private static final XFont tagFont = XFont.bold(12);
   private static final XFont textFont = XFont.plain(12);
   
   private static final XColor titleColor = new XColor(1,0.95,0.89);
   private static final XColor lineColor = new XColor(1,0.37,0);
   
   /**
    * Row height: the 12-point tag font plus 4, so 16 pixels.
    */
   private static final int SECTOR_LINE_HEIGHT = tagFont.getSize() + 4;
   
   private XArray < ProfileField > fields = new XArray < ProfileField >();
   
   /**
    * Set by onRelease and reset to -1 at the end of draw; -1 matches no row, since rows start
    * below the title.
    */
   private int mouseX = -1,mouseY = -1;

   ProfileSector(Object title)
   {
      super(-2,-2);
      
      setText(title);
      
      addMotionListener(this);
   }
   
   public void add(ProfileField field,boolean buddy)
   {
      if (field != null && !field.isEmpty() && (field.isPublic || buddy))
      {
         fields.add(field);
      }
   }
   
   public void onRelease(XString action,XComponent component,XEvent event)
   {
      mouseX = event.x;
      mouseY = event.y;
      
      redraw();
   }

   public void onPress(XString action,XComponent component,XEvent event) {}
   public void onEnter(XString action,XComponent component,XEvent event) {}
   public void onExit(XString action,XComponent component,XEvent event) {}
   public void onMove(XString action,XComponent component,XEvent event) {}
   public void onDrag(XString action,XComponent component,XEvent event) {}
   
   protected void draw(XGraphics graphics)
   {
      super.draw(graphics);
      
      int w = getWidth(),h = getHeight();
      
      graphics.setColor(lineColor);
      graphics.drawRoundRect(4,4,w - 8,h - 8,8,8);
      
      graphics.setFont(titleFont);
      graphics.setColor(lineColor);
      
      int wd = titleFont.getWidth(getText(),graphics);
      
      // The title pill is centered and extends 4 pixels past the text on each side; with w 200 and
      // text width 60 the pill spans x 66 to 134 and the text starts at 70.
      graphics.fillRoundRect((w - wd)/2 - 4,0,wd + 8,titleFont.getHeight() + 8,4,4);

      graphics.setColor(titleColor);
      graphics.drawText(getText(),(w - wd)/2,titleFont.getHeight() + 2);
      
      // The first row starts below the title: 16 + 12 = 28 pixels down.
      int y = titleFont.getSize() + 12;
      
      for (int i = 0; i < fields.size(); i++)
      {
         ProfileField field = fields.get(i);
         
         // a click below the top of a link field opens it once its extent is known
         boolean hover = field.type == 4 && mouseY > y;
         
         graphics.setFont(tagFont);
         graphics.setColor(XColor.COLOR_GRAY);
         graphics.drawText(field.title.append(':'),8,y + (SECTOR_LINE_HEIGHT + tagFont.getHeight())/2);

         graphics.setFont(textFont);
         graphics.setColor(field.type == 4?XColor.COLOR_HYPERLINK:XColor.COLOR_LIGHT);
         
         int hx = tagFont.getWidth(field.title.append(':'),graphics);
         
         XStringParser parser = new XStringParser(field.value);
         
         // Each newline-separated part of the value is wrapped on its own. y moves past each part
         // plus one row gap, and hx is zeroed so only the first part is shifted right past the
         // tag.
         while (!parser.isEmpty())
         {
            y = (int)graphics.drawTextLines(parser.next('\n'),hx + 20,20,y,w - 8,SECTOR_LINE_HEIGHT,field.type == 4).y + SECTOR_LINE_HEIGHT;
            
            hx = 0;
         }
         
         // y now marks the bottom of this link's text, so the release must lie between its top and
         // its bottom.
         if (hover && mouseY < y)
         {
            XLoader.showHTML(field.value);
         }
      }
      
      if (fields.isEmpty())
      {
         graphics.setFont(tagFont);
         graphics.setColor(XColor.COLOR_LIGHT);
         graphics.drawTextLines("No data available",8,8,y,w,SECTOR_LINE_HEIGHT,false);
      }

      // Clears the click so later repaints do not reopen the link.
      mouseX = -1;
      mouseY = -1;
   }
}
