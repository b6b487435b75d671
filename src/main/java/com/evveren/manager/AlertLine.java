/*
 * One editable alert row. Its children sit in a fixed order (symbol, type, format, operator,
 * price, notes, SMS, voice, remove button), and getRequest reads them back by that index. Changing
 * the type triggers onAction, which rebuilds the operator box and enables only the fields that
 * type uses. AlertManager compares getRequest(false) with original to decide whether a row has
 * changed.
 */
package com.evveren.manager;

import com.evveren.connection.Properties;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPanel;
import com.fendafen.component.XTextBox;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XBitmap;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

class AlertLine extends XPanel implements XActionListener {
    /**
     * The indices match AlertManager's constants: 0 price, 1 trailing, 2 news.
     */
    private static final String[] ALERT_TYPES = { "Simple Price", "Trailing Price", "News" };
    private static final String[] CHANGE_FORMATS = { " $ ", " % " };
    private static final String[] PRICE_OPERATORS = { " < ", " > " };
    /**
     * The third entry exists only in trailing mode, and getRequest sends it as "either".
     */
    private static final String[] TRAIL_OPERATORS = { " + ", " - ", "+/-" };
    /**
     * -1 marks a row not yet saved on the server, and getRequest adds action=set&id only when id
     * is 0 or more.
     */
    public int id = -1;
    /**
     * The last request known to match the server. It is null for rows not loaded from the server.
     */
    public XString original = null;

    public AlertLine(int id, XActionListener listener) {
        super(true, 14, 1);
        this.id = id;
        add(new XTextBox("", 8));
        // Reports to this row, so a type change reaches onAction here.
        add(new XComboBox(ALERT_TYPES, 0, "types", this));
        add(new XComboBox(CHANGE_FORMATS, 0));
        add(new XComboBox(PRICE_OPERATORS, 0));
        add(new XTextBox("0.0", 5));
        add(new XTextBox("", 10));
        add(new XCheckBox(null, true));
        add(new XCheckBox(null, true));
        // Goes to the outer listener, which removes the whole row.
        add(new XButton(null, XBitmap.get("Close.gif", true), "remove", listener));
        get(1).fireAction(null);
    }

    /**
     * Parameters are appended in a fixed order, so identical values give equal strings, and
     * AlertManager's change check depends on that. A non-numeric price becomes 0.0, and a trailing
     * row set to "+/-" sends parameters=either.
     */
    public XString getRequest(boolean remove) {
        if (remove) {
            return Properties.getURL(AlertManager.ALERT_URL.append("&action=delete&id=", id), null, null, null);
        } else {
            int type = get(1).getCheckedIndex();
            XString request = AlertManager.ALERT_URL.append(
                "&type=", type, "&symbol=", XLoader.encode(get(0).getText()), "&sms=", get(6).getChecked() ? 1 : 0, "&voice=", get(7).getChecked() ? 1 : 0,
                "&notes=", XLoader.encode(get(5).getText())
            );
            if (type == AlertManager.ALERT_TRAILING) {
                // Only trailing alerts send a format; for example, " % " is trimmed and sent as
                // "%".
                request = request.append("&change_format=", XLoader.encode(get(2).getCheckedItem().toString().trim()));
            }
            if (type < AlertManager.ALERT_NEWS) {
                request = request.append(
                    "&parameters=", get(3).getCheckedIndex() == 0 ? "less" : (get(3).getCheckedIndex() == 1 ? "greater" : "either"),
                    "&price=", XStringParser.parseDouble(get(4).getText(), 0.0)
                );
            }
            if (id >= 0) {
                request = request.append("&action=set&id=", id);
            }
            return Properties.getURL(request, null, null, null);
        }
    }

    @Override
    public void onAction(XString action, XComponent component, XEvent event) {
        // Runs for any action this row receives, not only "types".
        int type = get(1).getCheckedIndex();
        set(new XComboBox(type == AlertManager.ALERT_TRAILING ? TRAIL_OPERATORS : PRICE_OPERATORS, 0), 3);
        get(2).setSize(40, -1);
        get(3).setSize(46, -1);
        get(2).setEnabled(type == AlertManager.ALERT_TRAILING);
        get(3).setEnabled(type < AlertManager.ALERT_NEWS);
        get(4).setEnabled(type < AlertManager.ALERT_NEWS);
        layout();
    }
}
