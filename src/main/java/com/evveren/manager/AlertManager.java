package com.evveren.manager;

import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

/**
 * Editing window for the user's alerts. The constructor lists existing alerts from the server on a
 * pool thread and builds one AlertLine per alert, optionally adding a prefilled new row. onAction
 * adds, removes and clears rows, and on apply it sends only changed rows and deletions, one
 * request at a time. Rows with a server id that leave the list are kept in removed so apply can
 * delete them.
 */
public class AlertManager extends ModuleFrame implements XActionListener {
    public static final int ALERT_NONE = -1;
    /**
     * Values equal the type combo indices in AlertLine.
     */
    public static final int ALERT_PRICE = 0;
    public static final int ALERT_TRAILING = 1;
    public static final int ALERT_NEWS = 2;
    /**
     * The ALERT_MANAGE_URL property overrides this default, and every request built from it passes
     * through Properties.getURL before loading.
     */
    protected static final XString ALERT_URL = Properties.get("ALERT_MANAGE_URL", "https://api.vendor.example/alerts/schedule.php?user=##USER##&auth=##AUTH##");
    private XPanel body = new XPanel(false, 1, 1);
    /**
     * Rows with a server id taken off the list, whose delete requests apply sends.
     */
    private XArray<AlertLine> removed = new XArray<AlertLine>();
    private XArray<AlertLine> canceled = new XArray<AlertLine>();
    /**
     * Tracks the most recently opened manager so opening another hides it.
     */
    private static AlertManager instance = null;

    public AlertManager(Module module, Object symbol, int alertType) {
        super(module, "Edit Alerts", 680, 420, false);
        setFont(XFont.bold(11));
        if (instance != null) {
            instance.setVisible(false);
        }
        instance = this;
        // Loading on a pool thread lets the constructor return at once, and rows appear when the
        // list arrives.
        Helper.submitToPool(() -> {
            XJsonObject json = new XJsonObject(
                XLoader.loadFromURL(Properties.getURL(ALERT_URL.append("&action=list"), null, null, null), null, false)
            );
            XJsonArray array = json.getArray("alert");
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    XJsonObject object = array.get(i);
                    // Passing this as the listener routes each row's remove button to onAction.
                    AlertLine alert = new AlertLine(object.getInteger("id", -1), this);
                    alert.get(0).setText(object.getString("symbol", ""));
                    alert.get(1).setCheckedIndex(object.getInteger("type", AlertManager.ALERT_PRICE));
                    alert.get(2).setCheckedIndex(object.getString("change_format", "").isEqual("%") ? 1 : 0);
                    alert.get(3).setCheckedIndex(object.getString("parameters", "").isEqual("greater") ? 1 : (object.getString("parameters", "").isEqual("either") ? 2 : 0));
                    // Trailing alerts show trailing_value in the price box, and other alerts show
                    // price.
                    alert.get(4).setText(object.getString(alert.get(1).getCheckedIndex() == AlertManager.ALERT_TRAILING ? "trailing_value" : "price", "0.0"));
                    alert.get(5).setText(object.getString("notes", ""));
                    alert.get(6).setChecked(object.getString("sms", "").isEqual("1"));
                    alert.get(7).setChecked(object.getString("voice", "").isEqual("1"));
                    // Taken after all fields are filled, so an untouched row compares equal at
                    // apply and is not sent again.
                    alert.original = alert.getRequest(false);
                    body.add(alert);
                }
            }
            if (symbol != null) {
                // id -1 and a null original make apply always send this row as a create.
                AlertLine alert = new AlertLine(-1, this);
                alert.get(0).setText(symbol);
                alert.get(1).setCheckedIndex(alertType);
                body.add(alert);
            }
            setStyle(0, null);
            layout();
        });

        XPanel header = new XPanel(true);
        header.add(new XSpacer(16, 8));
        header.add(createTitle("Symbol", 110));
        header.add(createTitle("Type", 115));
        header.add(createTitle("Format", 50));
        header.add(createTitle("Condition", 60));
        header.add(createTitle("Price/Change", 85));
        header.add(createTitle("Notes", 120));
        header.add(createTitle("SMS", 40));
        header.add(createTitle("Voice", 40));

        XPanel footer = new XPanel(true, 8, 8, 3, 2);
        footer.add(new XButton("Add more Alerts", "add", this));
        footer.add(new XSpacer(46, 8));
        footer.add(new XButton("Cancel", "cancel", this));
        footer.add(new XButton("Delete All", "clear", this));
        footer.add(new XButton("Apply", "apply", this));

        XPage page = new XPage();
        page.setHeader(body);
        setHeader(header);
        setCenter(new XScroll(page, false, true));
        setFooter(footer);
    }

    @Override
    public void onAction(final XString action, XComponent component, XEvent event) {
        if (action.isEqual("add")) {
            body.add(new AlertLine(-1, this));
            setStyle(0, null);
            layout();
        } else if (action.isEqual("remove")) {
            // The remove button's parent is its row.
            AlertLine alert = (AlertLine) component.getParent();
            body.erase(component.getParent());
            layout();
            // A row never saved is simply dropped, with nothing to send.
            if (alert.id >= 0) {
                removed.add(alert);
            }
        } else if (action.isEqual("clear")) {
            for (int i = 0; i < body.size(); i++) {
                AlertLine alert = (AlertLine) body.get(i);
                if (alert.id >= 0) {
                    removed.add(alert);
                }
            }
            body.clear();
            layout();
        } else if (action.isEqual("cancel")) {
            setVisible(false);
        } else if (action.isEqual("apply")) {
            // Disabled while saving so a second press cannot send the same requests twice.
            component.setText("Saving");
            component.setEnabled(false);
            final XArray<XString> requests = new XArray<XString>();
            final XArray<AlertLine> sources = new XArray<AlertLine>();
            // New rows always differ, because their original is null or a request without an id.
            for (int i = 0; i < body.size(); i++) {
                AlertLine alert = (AlertLine) body.get(i);
                XString request = alert.getRequest(false);
                if (!request.isEqual(alert.original)) {
                    requests.add(request);
                    sources.add(alert);
                }
            }
            for (int i = 0; i < removed.size(); i++) {
                AlertLine alert = removed.get(i);
                XString request = alert.getRequest(true);
                // original holds an update request, so a row's delete URL differs from it and is
                // sent. After a successful delete, original equals that URL, so a retry skips it.
                if (alert.id >= 0 && !request.isEqual(alert.original)) {
                    requests.add(request);
                    sources.add(alert);
                }
            }
            if (!requests.isEmpty()) {
                // Sends in order and stops at the first failure, leaving later requests unsent.
                // Earlier successes update original, so if requests 1 and 2 of 3 are sent and 2
                // fails, pressing Apply again sends only 2 and 3.
                Helper.submitToPool(() -> {
                    for (int i = 0; i < requests.size(); i++) {
                        XJsonObject json = new XJsonObject(XLoader.loadFromURL(requests.get(i), null, false));
                        if (!json.getString("message", "").isEqual("Success")) {
                            XString answer = json.getString("alert", "");
                            if (answer.contains("phone")) {
                                // The number the user enters comes back to onAction as the "phone"
                                // action.
                                XDialog.askString(this, answer, "Please enter your phone number", "", "phone", this);
                            } else {
                                XDialog.show(this, "Failed to update alert", answer, true);
                            }
                            component.setText("Apply");
                            component.setEnabled(true);
                            return;
                        }
                        sources.get(i).original = requests.get(i);
                    }
                    // Closes only after every request succeeded.
                    setVisible(false);
                });
            } else {
                setVisible(false);
            }
        } else if (action.isEqual("phone")) {
            final XString phone = (XString) event.parameter;
            // Blank input is ignored and sends nothing.
            if (phone != null && !phone.trim().isEmpty()) {
                Helper.submitToPool(() -> {
                    XJsonObject json = new XJsonObject(XLoader.loadFromURL(
                        Properties.getURL(ALERT_URL.append("&action=phone&phone=", XLoader.encode(phone)), null, null, null),
                        null,
                        false
                    ));
                    if (json.getString("message", "").isEqual("Success")) {
                        XDialog.show(this, "Phone Number", "Phone number is set successfully", false);
                    } else {
                        XDialog.show(this, "Phone Number", "Could not set phone number", true);
                    }
                });
            }
        }
    }

    private static XComponent createTitle(Object object, int width) {
        XLabel component = new XLabel(object, 1);
        component.setFont(XFont.bold(12));
        component.setSize(width, 28);
        return component;
    }
}
