package com.fendafen.object;

import com.fendafen.collection.XArray;

import java.util.TimeZone;

/**
 * ZONES must be built before ZONE_DEFAULT, which searches it. An id not in ZONES gives a new zone
 * from TimeZone.getTimeZone, which falls back to GMT.
 */
public class XZone extends XObject
{
  // ----------------------------------------------------------------------
  // CONSTANTS
  // ----------------------------------------------------------------------
  // Zones
  public static final XArray<XZone> ZONES = buildZones();

  // Default zone
  public static final XZone ZONE_DEFAULT = getZone(TimeZone.getDefault().getID());

  // ----------------------------------------------------------------------
  // CLASS DATA
  // ----------------------------------------------------------------------
  // Zone
  private TimeZone zone = null;

  // Properties
  public XString id = null;
  public int hours = 0;
  public XString display = null;
  public XString label = null;

  // ----------------------------------------------------------------------
  // STATIC METHODS
  // ----------------------------------------------------------------------
  /*
   * Build zones.
   * @return Zones
   */
  static private XArray<XZone> buildZones()
  {
    // Create zones
    XArray<XZone> zones = new XArray<>();

    // Get ids
    String[] ids = TimeZone.getAvailableIDs();

    // Create zones
    for (int i = 0; i<ids.length; i++) zones.add(new XZone(TimeZone.getTimeZone(ids[i])));

    // Sort zones
    return zones.sort();
  }

  /**
   * Get zone.
   * @param id Any object as id
   * @return XZone with the same id or null
   */
  static public XZone getZone(Object id)
  {
    // If no id -> null
    if (id == null) return null;

    // Loop zones
    for (int i = 0; i<ZONES.size(); i++) if (ZONES.get(i).id.isEqual(id)) return ZONES.get(i);

    // Get zone in java
    TimeZone zone = TimeZone.getTimeZone(id.toString());

    // Return new zone
    return zone != null ? new XZone(zone) : null;
  }

  // ----------------------------------------------------------------------
  // CONSTRUCTORS & DESTRUCTOR
  // ----------------------------------------------------------------------
  /**
   * Zone constructor.
   * @param zone Zone
   */
  private XZone(TimeZone zone)
  {
    // Set class data
    this.zone = zone;
    id = new XString(this.zone.getID());
    // Offset at construction time, daylight saving included, cut to whole hours: +5:30 gives 5 and
    // -3:30 gives -3.
    hours = this.zone.getOffset(XDate.timestamp()) / (1000 * 60 * 60);
    display = new XString(this.zone.getDisplayName());
    // Sign comes from hours, so zero shows as "GMT+00".
    label = new XString("GMT%c%02d - %s - %s", (hours < 0 ? '-' : '+'), (int) XMath.abs(hours), this.zone.getID(), this.zone.getDisplayName());
  }

  // ----------------------------------------------------------------------
  // PUBLIC METHODS
  // ----------------------------------------------------------------------
  /**
   * Get offset.
   * @param time Time
   * @return Milliseconds offset
   */
  public long offset(long time)
  {
    // Exact milliseconds at the given time, unlike hours.
    return zone.getOffset(time);
  }

  /** {@inheritDoc} */
  @Override public XString string()
  {
    return label;
  }

  /** {@inheritDoc} */
  @Override public int compare(Object object)
  {
    // Orders by whole-hour offset only, so zones in the same hour compare equal.
    return hours - ((XZone) object).hours;
  }
}
