/*
 * Holds the calendar module's colour palette and reads and writes its settings JSON. Background,
 * cell and grid colours each have an Origin twin. The Origin twin is what the settings window
 * edits, and CalendarModule.updateScheme copies it into the live colour. parseSettings and
 * buildSettings handle the same sections, body, layout, colours and calendars. The calendars
 * section ties each saved entry to a tab page by calendar_id and records which tab is checked.
 */
package com.evveren.module.calendar;

import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.evveren.module.calendar.calendars.BasicCalendar;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XColor;

public class CalendarScheme extends ModuleScheme {
    public XColor background = new XColor("000000");
    public XColor headerColor = new XColor("444444");
    public XColor headerTextColor = new XColor("FFFFFF");
    public XColor lineColor = new XColor("171717");
    public XColor lineTextColor = new XColor("CCCCCC");
    public XColor gridLineColor = new XColor("000000");
    public XColor upChangeColor = new XColor("00FF00");
    public XColor downChangeColor = new XColor("CC0033");
    public XColor noChangeColor = new XColor("999999");
    public XColor upFillColor = new XColor("007155");
    public XColor downFillColor = new XColor("9D1D34");


    /**
     * Each Origin starts as a separate copy built from its live colour, so the two are equal until
     * the settings window changes the Origin.
     */
    public XColor backgroundOrigin = new XColor(background.build());
    public XColor lineColorOrigin = new XColor(lineColor.build());
    public XColor gridLineColorOrigin = new XColor(gridLineColor.build());

    private CalendarModule module = null;
    private ModuleSettings window = null;

    public CalendarScheme(CalendarModule _module) {
        super(null, 34, null);
        module = _module;
        // The window is created here but only filled with its layout and settings tabs in build.
        window = new ModuleSettings(_module, this);
    }

    @Override
    public ModuleSettings getWindow() {
        return window;
    }

    public void build() {
        super.build("CALENDAR_SKIN");

        // Background, Cell Color and Grid Line Color register the Origin objects, not the live
        // ones the calendars draw with.
        addColor("Background", backgroundOrigin);
        addColor("Header Color", headerColor);
        addColor("Header Text Color", headerTextColor);
        addColor("Cell Color", lineColorOrigin);
        addColor("Cell Text Color", lineTextColor);
        addColor("Grid Line Color", gridLineColorOrigin);

        addColor("Up Change Color", upChangeColor);
        addColor("Down Change Color", downChangeColor);
        addColor("No Change Color", noChangeColor);
        addColor("Up Change Background", upFillColor);
        addColor("Down Change Background", downFillColor);

        // The window tabs are built only after every colour has been registered.
        window.buildLayoutTab();
        window.buildSettingsTab();
    }


    @Override
    public void parseSettings(XJsonObject js_settings) {
        parseBody(js_settings);
        // A null settings object hands null to each section parser rather than failing on the
        // lookups.
        parseLayout(js_settings != null ? js_settings.get("layout") : null);
        parseColors(js_settings != null ? js_settings.get("colors") : null);
        parseCalendars(js_settings != null ? js_settings.getArray("calendars") : null);
        validateSettings(1.0);
    }

    @Override
    public XJsonObject buildSettings(boolean forUser) {
        XJsonObject js_settings = buildBody(forUser);
        js_settings.set("layout", buildLayout());
        js_settings.set("colors", buildColors());
        js_settings.set("calendars", buildCalendars());
        return js_settings;
    }


    /**
     * Each saved entry is offered to the tabs in order, and the first tab whose parseSettings
     * accepts it (a matching calendar_id) consumes it. If that entry is active, the tab becomes
     * the default, and a later active entry overrides an earlier one. Example:
     * [{calendar_id:"buybacks", is_active:true}] checks the Buybacks tab.
     */
    private void parseCalendars(XJsonArray js_array) {
        BasicCalendar default_calendar = null;
        if (js_array != null)
            for (int index = 0; index < js_array.size(); index++) {
                XJsonObject js_settings = js_array.get(index);
                for (int page = 0; page < module.tabs.size(); page++) {
                    BasicCalendar calendar = (BasicCalendar) module.tabs.get(page);
                    if (!calendar.parseSettings(js_settings))
                        continue;
                    if (js_settings.getBoolean("is_active", false))
                        default_calendar = calendar;
                    break;
                }
            }
        if (default_calendar != null)
            module.tabs.setCheckedItem(default_calendar);
        ((BasicCalendar) module.tabs.getCheckedItem()).activate();
    }

    /**
     * Writes one entry per tab in tab order, with is_active only on the checked tab. The others
     * omit the key, which parseCalendars reads as false through its default.
     */
    private XJsonArray buildCalendars() {
        XJsonArray js_array = new XJsonArray();
        for (int index = 0; index < module.tabs.size(); index++) {
            BasicCalendar calendar = (BasicCalendar) module.tabs.get(index);
            XJsonObject js_settings = calendar.buildSettings();
            if (module.tabs.getCheckedItem() == calendar)
                js_settings.set("is_active", true);
            js_array.add(js_settings);
        }
        return js_array;
    }
}
