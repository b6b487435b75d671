package com.fendafen.object;

/**
 * first is true only on the first tick after the listener is added.
 */
public interface XTimerListener
{
  /**
   * Event on timer listener.
   * @param action Any object to action
   * @param interval Interval
   * @param first Check if first
   */
  public void onTimer(XString action, long interval, boolean first);
}
