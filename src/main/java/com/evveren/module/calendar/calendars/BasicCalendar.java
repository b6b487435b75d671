/*
 * Base page for one calendar tab. It shows its table in the centre, keeps the id that routes saved
 * settings to it, and owns the list of rows subclasses fill. activate is an empty hook that
 * subclasses override to load data.
 */
package com.evveren.module.calendar.calendars;

import com.evveren.module.calendar.CalendarModule;
import com.evveren.module.calendar.CalendarScheme;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XPage;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

public class BasicCalendar extends XPage {
    public XString id = null;

    protected CalendarModule module = null;
    protected CalendarTable table = null;
    protected XArray<CalendarTable.Field> fields = new XArray<>();

    public BasicCalendar(CalendarModule _module, CalendarScheme sch, Object _id, CalendarTable _table) {
        super();
        id = XString.get(_id);
        module = _module;
        table = _table;

        setCenter(table);
    }

    public boolean parseSettings(XJsonObject js_settings) {
        // Accepts an entry only when its calendar_id equals this page's id, which is how
        // CalendarScheme routes entries to tabs.
        return js_settings.getString("calendar_id", "").isEqual(id);
    }

    /**
     * Only the id is written; CalendarScheme adds is_active for the checked page.
     */
    public XJsonObject buildSettings() {
        XJsonObject js_settings = new XJsonObject();
        js_settings.set("calendar_id", id);
        return js_settings;
    }

    public void updateScheme(CalendarScheme sch) {
        // Setting the table font also resizes the body to the current row count, so this call
        // doubles as a resize after rows change.
        table.setFont(XFont.plain(sch.moduleFontSize));
        layout();
        redraw();
    }


    public void activate() {}
}
