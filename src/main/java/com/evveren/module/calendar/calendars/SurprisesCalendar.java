/*
 * Shows earnings surprises for one day, chosen from a header toolbar of seven date labels running
 * from three days before now to three days after. Clicking a label makes it the active one and
 * starts a background load of that day's rows from a URL template, whose JSON array is parsed into
 * table fields. Label colours mark the active date. A load result is applied only if its date is
 * still the active one, so a slow earlier load cannot overwrite a later choice.
 */
package com.evveren.module.calendar.calendars;

import com.evveren.connection.Properties;
import com.evveren.manager.StockMenu;
import com.evveren.module.calendar.CalendarModule;
import com.evveren.module.calendar.CalendarScheme;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPanel;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class SurprisesCalendar extends BasicCalendar implements XActionListener {
  private static final String TOOLBAR_DATE_FORMAT = "EEE, MMM dd";
  private static final String REQUEST_DATE_FORMAT = "yyyyMMdd";

  /**
   * Template read from the properties, with a default; this class replaces only ##DATE##.
   */
  private static final XString SURPRISES_URL = Properties.get("CALENDAR_SURPRISES_URL",
    "https://api.quotes.example/calendars/surprises.php?user=##USER##&auth=##AUTH##&date=##DATE##");

  private XPanel    toolbar;
  private XComponent active;

  public SurprisesCalendar(CalendarModule module, CalendarScheme scheme) {
    super(module, scheme, "surprises", new SurprisesTable(scheme));
    toolbar = new XPanel(true, 16, 4);
    active  = null;

    // one label per day, three days back and three days ahead
    for (int i = -3; i < 4; i++) {
      // 86400000 ms is one day, so i = -3 gives the moment 72 hours before now. The action carries
      // the date as eight yyyyMMdd digits after "date:".
      XDate date = new XDate(XDate.timestamp() + i * 86400000);
      XLabel button = new XLabel(date.format(TOOLBAR_DATE_FORMAT));
      button.setAction("date:" + date.format(REQUEST_DATE_FORMAT));
      button.addActionListener(this);
      toolbar.add(button);
      // Today's label starts active, so the first activate() loads today.
      if (i == 0)
        active = button;
    }

    setHeader(toolbar);
  }

  @Override
  public void updateScheme(CalendarScheme scheme) {
    // The active label is painted in the scheme's border colour and every other label in the
    // hyperlink colour.
    for (int i = 0; i < toolbar.size(); i++) {
      XComponent button = toolbar.get(i);
      button.setFont(table.getFont());
      button.setForeground(button == active ? scheme.background.border() : XColor.COLOR_HYPERLINK);
    }

    super.updateScheme(scheme);
  }

  @Override
  public void activate() {
    // Loads only when no rows are held, so reactivating keeps the rows already shown.
    if (active != null && fields.isEmpty())
      setDate(XStringParser.after(active.getAction(), ':'));
  }

  private void setDate(XString date) {
    Helper.submitToPool(() -> {
      // The table is cleared and repainted before the request, so the previous day's rows vanish
      // while the new day loads.
      table.fields = null;
      updateScheme(table.scheme);

      try {
        XJsonArray jArray = new XJsonObject(XLoader.loadFromURL(Properties.getURL(
          SURPRISES_URL.replace("##DATE##", date), null, null, null), null, false))
          .getArray("surprises");
        // Rows are collected in a list of this load's own. If loading or parsing throws, fields
        // is emptied as well, so the next activation loads again.
        XArray<CalendarTable.Field> loaded = new XArray<>();

        for (int i = 0; i < jArray.size(); i++) {
          XJsonObject jObj = jArray.get(i);
          CalendarTable.Field field = table.new Field();
          field.symbol    = jObj.getString("symbol", "-");
          field.company   = jObj.getString("company", "-");
          field.surprise  = jObj.getString("surprise", "-");
          field.reported  = jObj.getString("eps", "-");
          field.consensus = jObj.getString("consensus", "-");
          field.menu      = new StockMenu(module, null, null, field.symbol);
          loaded.add(field);
        }

        // show the result only if the requested date is still selected
        if (active != null && XStringParser.after(active.getAction(), ':').isEqual(date)) {
          // After this, fields and table.fields refer to the same list.
          fields = loaded;
          table.fields = fields;
          updateScheme(table.scheme);
        }
      } catch (Exception exc) {
        fields = new XArray<>();
      }
    });
  }

  @Override
  public void onAction(XString action, XComponent origin, XEvent event) {
    if (action.starts("date:")) {
      // The clicked label becomes active before the load starts, so the date check in setDate
      // compares against it, and the repaint moves the highlight at once.
      active = origin;
      setDate(XStringParser.after(action, ':'));
      updateScheme(table.scheme);
    }
  }
}
