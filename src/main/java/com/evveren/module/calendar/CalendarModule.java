/*
 * Runs a tabbed module whose six pages are calendars that share one CalendarScheme. The
 * constructor creates the scheme, so getScheme works before build. build then builds the scheme,
 * creates the tabs, parses saved settings (which picks and activates a tab) and applies the
 * colours. Switching tabs fires the "tabs" action, and onAction activates the newly checked page
 * so it loads its data. createSettings produces a default settings object in which exactly one
 * calendar entry can be marked active.
 */
package com.evveren.module.calendar;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.calendar.calendars.BasicCalendar;
import com.evveren.module.calendar.calendars.BuybacksCalendar;
import com.evveren.module.calendar.calendars.DividendsCalendar;
import com.evveren.module.calendar.calendars.EarningsCalendar;
import com.evveren.module.calendar.calendars.IPOCalendar;
import com.evveren.module.calendar.calendars.SplitsCalendar;
import com.evveren.module.calendar.calendars.SurprisesCalendar;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPanel;
import com.fendafen.component.XTabHost;
import com.fendafen.object.XString;

public class CalendarModule extends Module implements XActionListener {
    private XPanel toolbar = null;
    public XTabHost tabs = null;

    private CalendarScheme scheme = null;


    public CalendarModule() {
        scheme = new CalendarScheme(this);
    }

    @Override
    public ModuleScheme getScheme() {
        return scheme;
    }


    @Override
    public void build(XJsonObject js_settings) {
        setLoading(0.3, "Building Settings");
        // The scheme's colour entries and its settings window are built before any settings are
        // parsed into them.
        scheme.build();

        setLoading(0.5, "Building Layout");
        toolbar = new XPanel(true, 8, 6);
        tabs = new XTabHost();
        tabs.add("Earnings", new EarningsCalendar(this, scheme));
        tabs.add("Dividends", new DividendsCalendar(this, scheme));
        tabs.add("IPO Calendar", new IPOCalendar(this, scheme));
        tabs.add("Surprises", new SurprisesCalendar(this, scheme));
        tabs.add("Buybacks", new BuybacksCalendar(this, scheme));
        tabs.add("Splits", new SplitsCalendar(this, scheme));
        // This action name is the one onAction matches when the user switches tabs.
        tabs.setAction("tabs");
        tabs.addActionListener(this);

        setLoading(0.7, "Parsing Settings");
        // Settings must be parsed after the tabs exist, because CalendarScheme.parseCalendars
        // walks module.tabs, checks the saved tab and activates it.
        scheme.parseSettings(js_settings);

        setHeader(toolbar);
        setCenter(tabs);
        updateScheme();
    }

    @Override
    public void updateScheme() {
        // The settings window edits the Origin colours, so copying them into the live colours here
        // is what makes an edited background, cell or grid colour take effect.
        scheme.background.set(scheme.backgroundOrigin);
        scheme.lineColor.set(scheme.lineColorOrigin);
        scheme.gridLineColor.set(scheme.gridLineColorOrigin);

        setBackground(scheme.background);
        setStyle(0, scheme.background);
        // tabs is null if this runs before build; every page added in build is a BasicCalendar, so
        // the cast holds.
        if (tabs != null)
            for (int index = 0; index < tabs.size(); index++)
                ((BasicCalendar) tabs.get(index)).updateScheme(scheme);
        layout();
        redraw();
    }

    @Override
    public void setViewMode(boolean flag) {
        // The null checks let view mode be toggled before build has created the toolbar and tabs.
        if (toolbar != null) toolbar.setVisible(!flag);
        if (tabs != null) tabs.getHeader().setVisible(!flag);
    }


    @Override
    public void onAction(XString action, XComponent source, XEvent e) {
        if (action.isEqual("tabs")) {
            // No page may be checked, hence the null test; activating a page is what starts its
            // data load.
            BasicCalendar calendar = (BasicCalendar) tabs.getCheckedItem();
            if (calendar != null)
                calendar.activate();
        }
    }


    public static XJsonObject createSettings(Object calendar_id) {
        // With no calendar_id the defaults are returned untouched; otherwise every stored entry
        // gets is_active set according to whether its calendar_id matches.
        XJsonObject js_defs = new XJsonObject(DEFAULTS.get(34));
        if (calendar_id == null)
            return js_defs;
        XJsonArray js_array = js_defs.getArray("calendars");
        if (js_array == null)
            js_array = new XJsonArray();

        boolean found = false;
        for (int index = 0; index < js_array.size(); index++) {
            XJsonObject js_calendar = js_array.get(index);
            boolean active = js_calendar.getString("calendar_id", "").isEqual(calendar_id);
            js_calendar.set("is_active", active);
            // The flag is OR-ed, so several entries sharing the id would all become active and no
            // new entry would be added.
            found |= active;
        }
        // Example: defaults holding "earnings" and "buybacks" with id "splits" leave both entries
        // inactive and append {calendar_id:"splits", is_active:true}.
        if (!found) {
            XJsonObject js_calendar = new XJsonObject();
            js_calendar.set("calendar_id", calendar_id);
            js_calendar.set("is_active", true);
            js_array.add(js_calendar);
        }

        // The array is stored back because it may be the fresh one created when the defaults held
        // none.
        js_defs.set("calendars", js_array);
        return js_defs;
    }
}
