/*
 * Wraps a single-line Swing text field that selects all its text on focus, offers a paste popup
 * and pads itself according to its height. The constructor builds the native field, attaches a
 * shared focus listener through setAutoSelect and registers an XTextMenu as motion listener.
 * Resizing or changing the font recomputes the empty border, unless explicit spacing has been set.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class XTextBox extends XComponent
{
  protected static final XColor BORDER_COLOR = XColor.COLOR_LIGHT;
  
  private static final int TEXT_BOX_BORDER = 4;

  //----------------------------------------------------------------------------------------------

  private static final FocusListener focusListener = new FocusListener()
  {
    @Override
    public void focusGained(FocusEvent e)
    { ((JTextField) e.getSource()).selectAll();
    }
    
    @Override
    public void focusLost(FocusEvent e)
    { 
    }
  };
  
  private boolean autoSelect;
  private boolean autoClear;

  //----------------------------------------------------------------------------------------------

  public XTextBox(Object text)
  { this(text, -1);
  }
  
  public XTextBox(Object text, int width)
  { this(text, width, null, null);
  }
 
  public XTextBox(Object text, int width, Object action, XActionListener listener)
  { super(null);
    // Both flags start false because setAutoSelect ignores calls that don't change the value.
    // Starting from false lets the next call actually register the focus listener.
    autoSelect = false;
    autoClear = false;

    setAutoSelect(true);
    setAutoClear(true);
    setText(text);
    setStyle(1, null);
    
    // Same rule as the text area: two thirds unscaled plus one third scaled. A negative width
    // leaves the Swing default.
    if (width >= 0)
      ((JTextField) getNative()).setColumns((int)(width * 2 + width * XScreen.SCREEN_SCALE) / 3);
    
    setAction(action);
    addActionListener(listener);
    // The popup reacts to mouse releases on this box and offers Paste.
    addMotionListener(new XTextMenu(this));
  }
  
  //----------------------------------------------------------------------------------------------

  @Override
  public void setStyle(int style, XColor color)
  { if (getStyle(style, color) == 1)
    { setBackground(XColor.COLOR_DARK);
      setForeground(XColor.COLOR_WHITE);
      ((JTextField) getNative()).setCaretColor(XColor.COLOR_LIGHT.getNative());
    }
    else
    { setBackground(XColor.COLOR_WHITE);
      setForeground(XColor.COLOR_BLACK);
      ((JTextField) getNative()).setCaretColor(XColor.COLOR_DARK.getNative());
    }
  }
  
  //----------------------------------------------------------------------------------------------

  public boolean getAutoSelect()
  { return autoSelect;
  }
  
  public void setAutoSelect(boolean select)
  { if (autoSelect == select)
      return;
    
    autoSelect = select;
    
    // This only runs on a real change, so the shared listener is never added twice to one field.
    if (autoSelect)
      getNative().addFocusListener(focusListener);
    else
      getNative().removeFocusListener(focusListener);
  }
  
  //----------------------------------------------------------------------------------------------

  public boolean getAutoClear()
  { return autoClear;
  }
  
  public void setAutoClear(boolean clear)
  { autoClear = clear;
  }
  
  //----------------------------------------------------------------------------------------------

  @Override
  public void setSize(int width, int height)
  { super.setSize(width, height);
    updateBorder(height);
  }
  
  //----------------------------------------------------------------------------------------------

  @Override
  public void setFont(XFont font)
  { super.setFont(font);
    // Passing 0 makes updateBorder fall back to the current height, or to the font height when the
    // box has no size yet.
    updateBorder(0);
  }
  
  //----------------------------------------------------------------------------------------------

  @Override
  public XString getText()
  { return new XString(((JTextField) getNative()).getText());
  }
  
  @Override
  public void setText(Object text)
  { ((JTextField) getNative()).setText(text != null ? text.toString() : null);
  }
  
  //----------------------------------------------------------------------------------------------

  @Override
  public void setGravity(int x, int y)
  { super.setGravity(x, y);
    ((JTextField) getNative()).setHorizontalAlignment((getGravityX() == 1)
      ? SwingConstants.LEFT : (getGravityX() == 2 ? SwingConstants.CENTER : SwingConstants.RIGHT));
  }
  
  //----------------------------------------------------------------------------------------------
  
  @Override
  protected Component buildNative(Object[] params)
  { return new XNativeTextField(this);
  }

  // Only applied when no explicit spacing is set; insets scale with the box height
  private void updateBorder(int height)
  { if (getSpacingX() > 0 || getSpacingY() > 0)
      return;

    // Height falls back first to the component's current height, then to the font height plus 2. A
    // box that hasn't been laid out still gets padding this way.
    if (height <= 0)
      height = getHeight();
    
    // Insets are top, left, bottom, right. Top and bottom are 4 scaled pixels, left is half the
    // height and right a quarter. At height 20 and scale 1 that gives 4, 10, 4, 5. A number box
    // gets 28 on both sides; a search box gets 28 on the left only.
    if (height <= 0)
      height = getFont().getHeight() + 2;

    ((JComponent) getNative()).setBorder(BorderFactory.createEmptyBorder(
      (int)(XTextBox.TEXT_BOX_BORDER * XScreen.SCREEN_SCALE),
      (int)(((this instanceof XSearchBox || this instanceof XNumberBox) ? height + XTextBox.TEXT_BOX_BORDER * 2 : height / 2)
      * XScreen.SCREEN_SCALE),
      (int)(XTextBox.TEXT_BOX_BORDER * XScreen.SCREEN_SCALE),
      (int)((this instanceof XNumberBox ? height + XTextBox.TEXT_BOX_BORDER * 2 : height / 4) * XScreen.SCREEN_SCALE)));
  }
}
