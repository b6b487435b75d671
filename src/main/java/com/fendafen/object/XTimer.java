package com.fendafen.object;

import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;

/**
 * Calls every listener once per interval on one pooled worker. threadId acts as a generation
 * counter: the worker exits when it changes. stop and each restart bump it, so an old loop ends
 * after its current sleep. A restart happens when listeners grow from empty to one entry.
 */
public class XTimer extends XObject
{
  // ----------------------------------------------------------------------
  // CLASS DATA
  // ----------------------------------------------------------------------
  // Interval
  private long interval = 0;

  // Current run id, changed to stop the running thread
  private volatile int threadId = 0;

  // Listeners
  private XArray<XTimerItem> listeners = new XArray<>();

  // ----------------------------------------------------------------------
  // STATIC METHODS
  // ----------------------------------------------------------------------
  /**
   * Sleep.
   * @param interval Interval
   * @return Return true if done, else false
   */
  static public boolean sleep(long interval)
  {
    // TRY
    try { Thread.sleep(interval); }

    // CATCH
    catch(Exception exception) { return false; }

    // An interrupted sleep returns false, and the loop goes on without the full pause.
    return true;
  }

  // ----------------------------------------------------------------------
  // CONSTRUCTORS & DESTRUCTOR
  // ----------------------------------------------------------------------
  /**
   * Timer constructor.
   */
  public XTimer()
  {
    // Interval is in milliseconds, as passed to Thread.sleep.
    this(1000);
  }

  /**
   * Timer constructor.
   * @param interval Interval
   */
  public XTimer(long interval)
  {
    // Init class
    this.interval = interval;
  }

  // ----------------------------------------------------------------------
  // PUBLIC METHODS
  // ----------------------------------------------------------------------
  /**
   * Stop timer.
   */
  public void stop()
  {
    // Stop timer
    threadId++;
  }

  /**
   * Add listener to timer.
   * @param action Any object to action
   * @param listener Timer listener
   * @param interval Interval
   */
  public void addListener(Object action, XTimerListener listener, long interval)
  {
    // Check listener
    if (listener == null || listeners.add(new XTimerItem(action, listener, interval)) == null) return;

    // If first -> start timer
    if (listeners.size() < 2) { threadId++; Helper.submitToPool(this::runTimer); }
  }

  /**
   * Remove listener from timer.
   * @param action Any object to action
   * @param listener Timer listener
   * @param interval Interval
   */
  public void removeListener(Object action, XTimerListener listener, long interval)
  {
    // Loop listeners
    for(int i = 0; i<listeners.size(); i++)
    {
      // Set item
      XTimerItem item = listeners.get(i);

      // If match parameters
      if ((listener == null || item.listener == listener) && (action == null || item.action.isEqual(action)) && (interval < 0 || item.interval == interval)) listeners.remove(i--);
    }

    // If empty -> stop
    if (listeners.isEmpty()) stop();
  }

  // ----------------------------------------------------------------------
  // PRIVATE METHODS
  // ----------------------------------------------------------------------
  /**
   * Timer thread worker.
   */
  private void runTimer()
  {
    // Start thread
    for (int id = threadId; id == threadId;)
    {
      // Update listeners
      for (int i = 0; i<listeners.size(); i++)
      {
        // TRY
        try { listeners.get(i).update(interval); }

        // CATCH
        catch (Exception exception) { XLogger.exception(exception, "XTimer run"); }
      }

      // Sleep
      sleep(interval);
    }
  }
}
