/*
 * Provides the right-click popup for a text box, holding a single Paste item. Mouse releases on
 * the box show or hide the popup. Choosing Paste replaces the box's whole text with the clipboard
 * contents. If the box also listens for keys, the paste is then replayed as a key event, so the
 * box reacts as if the text were typed.
 */
package com.fendafen.component;

import com.fendafen.object.XString;
import com.fendafen.object.XSystem;

class XTextMenu extends XMenuPopup implements XActionListener, XMotionListener
{
  private XTextBox textBox;

  //----------------------------------------------------------------------------------------------

  public XTextMenu(XTextBox text)
  { textBox = null;
    textBox = text;
    add(new XMenuItem("Paste", "paste", this));
  }
  
  //----------------------------------------------------------------------------------------------
 
  @Override
  public void onPress(XString action, XComponent source, XEvent event)
  {
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void onRelease(XString action, XComponent source, XEvent event)
  { boolean isVisible = (((XNativeTextField) source.getNative()).isEditable()
      && (!event.isPrimary || event.count > 1)) && !getVisible();

    // The popup opens only when the field is editable, the release isn't a single primary click,
    // and the popup isn't already open. Any other release hides it. Paste is enabled only when the
    // clipboard holds non-blank text.
    if (isVisible)
    { XString text = XSystem.paste();
      get(0).setEnabled(text != null && !text.trim().isEmpty());
    }
    
    setVisible(isVisible, source, event.x, event.y);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void onAction(XString action, XComponent source, XEvent event)
  { if (action.isEqual("paste"))
    { textBox.setText(XSystem.paste());
    
      // Calls onKey with the box's own action so that key-driven behaviour also runs after a
      // paste.
      if (textBox instanceof XKeyListener)
        ((XKeyListener) textBox).onKey(textBox.getAction(), textBox, event);
    }
  }

  @Override
  public void onEnter(XString action, XComponent source, XEvent event)
  { }
  
  @Override
  public void onExit(XString action, XComponent source, XEvent event)
  { }
  
  @Override
  public void onMove(XString action, XComponent source, XEvent event)
  { }

  @Override
  public void onDrag(XString action, XComponent source, XEvent event)
  { }
}
