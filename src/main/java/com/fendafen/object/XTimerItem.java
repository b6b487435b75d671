package com.fendafen.object;

/**
 * Adds up elapsed timer ticks and fires once for each full item interval.
 */
class XTimerItem
{
  // ----------------------------------------------------------------------
  // CLASS DATA
  // ----------------------------------------------------------------------
  // Action
  public XString action = null;

  // Listener
  public XTimerListener listener = null;

  // Interval
  public long interval = 0;

  // Time
  public long time = -1;

  // ----------------------------------------------------------------------
  // CONSTRUCTORS & DESTRUCTOR
  // ----------------------------------------------------------------------
  /**
   * TimerItem constructor.
   * @param object Any object to action
   * @param listener Timer listener
   * @param interval Interval
   */
  XTimerItem(Object object, XTimerListener listener, long interval)
  {
    // Init data
    action = XString.get(object);
    this.listener = listener;
    // this.interval is the item's own period; update receives the timer tick. With a period of
    // 2500 and a tick of 1000, the first tick fires with first=true and leaves time at 1000. Ticks
    // then reach 2000, then 3000, which fires and leaves 500.
    this.interval = interval;
  }

  // ----------------------------------------------------------------------
  // PUBLIC METHODS
  // ----------------------------------------------------------------------
  /**
   * Update item.
   * @param interval Interval
   */
  public void update(long interval)
  {
    // If first -> notify, listener errors are ignored
    if (time < 0) { try { listener.onTimer(action, this.interval, true); } catch (Exception exception) { } time = interval; }

    // Add time
    else for (time += interval; time >= this.interval; time -= this.interval)
    {
      // Notify listener
      try { listener.onTimer(action, this.interval, false); }

      // CATCH -> ignore listener errors
      catch (Exception exception) { }
    }
  }
}
