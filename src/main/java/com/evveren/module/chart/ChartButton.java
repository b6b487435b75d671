/*
 * A 28-by-28 chart toolbar button that registers itself for its own action and motion events,
 * tracking hover and press and repainting on each change. Every action advances an integer state
 * through states values, and the passed listener is registered for actions as well.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class ChartButton extends XSpacer implements XActionListener, XMotionListener {
  protected static final int w = 28;
  protected static final int h = 28;

  /**
   * Current position in the cycle, from 0 to states - 1; it is also exposed as the checked index.
   */
  public int state = 0;
  public int states = 0;

  public boolean isOver = false;
  public boolean isPressed = false;

  protected ChartModule module = null;
  protected ChartScheme scheme = null;

  public ChartButton(ChartModule module, ChartScheme scheme,
    int states, Object hint, Object action, XActionListener listener)
  {
    super(w, h);
    this.states = states;
    this.module = module;
    this.scheme = scheme;
    setHint(hint);
    setAction(action);
    addActionListener(this);
    addMotionListener(this);
    addActionListener(listener);
  }

  @Override
  public XColor getForeground() {
    return scheme.background.derive(0.7, true);
  }

  @Override
  public int getCheckedIndex() {
    return state;
  }

  @Override
  public void setCheckedIndex(int index) {
    state = index;
  }

  @Override
  public void onAction(XString action, XComponent origin, XEvent event) {
    // Wraps at states: with states 14 and state 13 the next value is 0. The module toolbar is
    // repainted too, not only this button.
    state = (state + 1) % states;
    redraw();
    module.toolbar.redraw();
  }

  @Override
  public void onPress(XString action, XComponent origin, XEvent event) {
    isPressed = true;
    redraw();
  }

  @Override
  public void onRelease(XString action, XComponent origin, XEvent event) {
    isPressed = false;
    redraw();
  }

  @Override
  public void onEnter(XString action, XComponent origin, XEvent event) {
    isOver = true;
    redraw();
  }

  @Override
  public void onExit(XString action, XComponent origin, XEvent event) {
    isOver = false;
    redraw();
  }

  @Override
  public void onMove(XString action, XComponent origin, XEvent event) {}

  @Override
  public void onDrag(XString action, XComponent origin, XEvent event) {}


  @Override
  protected void draw(XGraphics g) {
    super.draw(g);

    g.setAlpha(0.4);
    // Shade factor 0.2 while pressed, 0.6 while hovered, 0.4 at rest, drawn at 40% alpha inside a
    // one-pixel margin.
    g.setColor(scheme.background.derive(isPressed ? 0.2 : isOver ? 0.6 : 0.4, true));
    g.fillRect(1.0, 1.0, 26.0, 26.0);
    g.setAlpha(1.0);
  }
}
