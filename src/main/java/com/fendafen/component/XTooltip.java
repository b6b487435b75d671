/*
 * Base tooltip component whose hooks, updateTooltip and locateTooltip, do nothing by default,
 * leaving content and position to subclasses. getNativeTooltip binds the native JToolTip to a
 * source component and refreshes it before returning it.
 */
package com.fendafen.component;

import com.fendafen.graphics.XPoint;
import com.fendafen.object.XScreen;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class XTooltip extends XComponent
{
  public XTooltip()
  { super(null);
  }
  
  protected void updateTooltip()
  { }
  
  protected XPoint locateTooltip(double x, double y)
  { return null;
  }
  
  protected Point getNativeLocation(MouseEvent event)
  { XPoint location = locateTooltip(event.getX(), event.getY());
    // A null location from locateTooltip yields null. Otherwise the logical coordinates are
    // multiplied by the screen scale to get pixels.
    return (location != null ? new Point((int)(location.x * XScreen.SCREEN_SCALE),
      (int)(location.y * XScreen.SCREEN_SCALE)) : null);
  }
  
  protected JToolTip getNativeTooltip(XComponent source)
  { ((JToolTip) getNative()).setComponent((JComponent) source.getNative());
    updateTooltip();
    return (JToolTip) getNative();
  }
  
  @Override
  protected Component buildNative(Object[] params)
  { return new XNativeTooltip(this);
  }
}
