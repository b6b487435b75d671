/*
 * Wraps a Swing text area as an XComponent. buildNative supplies the native widget, and the
 * constructor then sets text, colours, spacing and an optional column and row count. Text goes in
 * as any object's string form and comes back wrapped in an XString.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

import java.awt.Component;

import javax.swing.JTextArea;

public class XTextArea extends XComponent
{
  public XTextArea(Object text)
  { this(text, -1, -1);
  }
  
  public XTextArea(Object text, int width, int height)
  { super(null);
    setText(text);
    setStyle(1, null);
    setSpacing(6, 0);
    
    // A negative size keeps the Swing default. Otherwise the count is two thirds unscaled plus one
    // third scaled, so width 30 at scale 1.5 gives (60 + 45) / 3 = 35 columns.
    if (width >= 0)
      ((JTextArea) getNative()).setColumns((int)(width * 2 + width * XScreen.SCREEN_SCALE) / 3);
    
    if (height >= 0)
      ((JTextArea) getNative()).setRows((int)(height * 2 + height * XScreen.SCREEN_SCALE) / 3);
  }
  
  /**
   * When getStyle resolves to 1, the area gets a dark background, white text and a light caret.
   * Any other result gives a white background, black text and a dark caret.
   */
  @Override
  public void setStyle(int style, XColor color)
  { if (getStyle(style, color) == 1)
    { setBackground(XColor.COLOR_DARK);
      setForeground(XColor.COLOR_WHITE);
      ((JTextArea) getNative()).setCaretColor(XColor.COLOR_LIGHT.getNative());
    }
    else
    { setBackground(XColor.COLOR_WHITE);
      setForeground(XColor.COLOR_BLACK);
      ((JTextArea) getNative()).setCaretColor(XColor.COLOR_DARK.getNative());
    }
  }
  
  @Override
  public XString getText()
  { return new XString(((JTextArea) getNative()).getText());
  }
  
  @Override
  public void setText(Object text)
  { ((JTextArea) getNative()).setText(text != null ? text.toString() : null);
  }
  
  @Override
  protected Component buildNative(Object[] params)
  { return new XNativeTextArea(this);
  }
}
