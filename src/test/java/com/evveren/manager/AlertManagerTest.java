/*
 * Signs in through StandIns.program and drives AlertManager dialogs against the alert service. A
 * new alert for IBM first triggers the phone number prompt, then saves. It is then read back,
 * changed to a trailing alert, and finally removed. Rows are read from the private body panel by
 * reflection. Each reopening waits for the loaded rows to reach an expected count, which confirms
 * saves and deletes at the service rather than in the dialog.
 */
package com.evveren.manager;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.StandIns;
import com.evveren.module.one.OneModule;
import com.fendafen.component.XButton;
import com.fendafen.component.XPanel;
import com.fendafen.object.XString;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** My News Alerts (AlertManager) as alice on the alert service of the web stand-in: create, list, edit, delete, the phone prompt. */
class AlertManagerTest {

    private static XPanel rows(AlertManager manager) throws Exception {
        // body is private, so reflection is used to reach the row panel the manager fills.
        Field body = AlertManager.class.getDeclaredField("body");
        body.setAccessible(true);
        return (XPanel) body.get(manager);
    }

    private static AlertManager open(int expected) throws Exception {
        AlertManager manager = new AlertManager(OneModule.get(), null, -1);
        manager.setVisible(true, null, 0, 0, 2, 1);
        XPanel rows = rows(manager);
        // Rows arrive after the manager asks the service, so the count is polled for up to 15 s
        // before the assertion reports a mismatch.
        long end = System.currentTimeMillis() + 15000;
        while (rows.size() != expected && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(expected, rows.size(), "alerts listed");
        return manager;
    }

    private static void apply(AlertManager manager, XButton button) {
        manager.onAction(new XString("apply"), button, null);
        // An apply ends either with the button enabled again, when it did not save, or with the
        // manager hidden, when it did.
        waitFor(() -> button.getEnabled() || !manager.getVisible(), "the answers to apply");
    }

    /** The text box of the dialog that asks for the phone number. */
    private static JTextField prompt() throws Exception {
        // A one-element array lets the lambda hand back the field it found.
        JTextField[] box = new JTextField[1];
        waitFor(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing())
                    box[0] = find(((JDialog) window).getContentPane());
            return box[0] != null;
        }, "the phone number prompt");
        return box[0];
    }

    private static JTextField find(Container container) {
        // Searches depth-first and returns the first JTextField under the container, or null when
        // there is none.
        for (Component child : container.getComponents()) {
            if (child instanceof JTextField)
                return (JTextField) child;
            if (child instanceof Container && find((Container) child) != null)
                return find((Container) child);
        }
        return null;
    }

    @Test
    void createAskForThePhoneListEditAndDelete() throws Exception {
        StandIns.program();
        AlertManager manager = open(0);
        manager.onAction(new XString("add"), null, null);
        // The new row is the only one, at index 0; cell 0 takes the symbol and cell 4 the value.
        AlertLine line = (AlertLine) rows(manager).get(0);
        line.get(0).setText("IBM");
        line.get(4).setText("150.5");
        XButton button = new XButton("Apply", "apply", manager);

        // SMS needs a phone number: the editor stays open and prompts for one
        manager.onAction(new XString("apply"), button, null);
        JTextField prompt = prompt();
        // The windows open now are remembered, so the confirmation can be told apart from dialogs
        // already shown.
        List<Window> before = List.of(Window.getWindows());
        // The text is set and the action posted on the event thread, as Swing components expect.
        SwingUtilities.invokeAndWait(() -> {
            prompt.setText("555 0100 22");
            prompt.postActionEvent();
        });
        assertTrue(manager.getVisible());
        waitFor(() -> button.getEnabled(), "the failed apply to end");
        // the number is sent on a pool thread, which confirms it in a dialog
        waitFor(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && !before.contains(window) && find(((JDialog) window).getContentPane()) == null)
                    return true;
            return false;
        }, "the phone number confirmed");
        apply(manager, button);
        assertFalse(manager.getVisible(), "saved");

        // Opening a new manager and finding one row shows that the service stored the alert.
        AlertManager second = open(1);
        AlertLine saved = (AlertLine) rows(second).get(0);
        assertEquals("IBM", saved.get(0).getText().toString());
        assertEquals(150.5, Double.parseDouble(saved.get(4).getText().toString()));
        // Changing the type in cell 1 and firing its action lets the row react before the value 2
        // goes into cell 4.
        saved.get(1).setCheckedIndex(AlertManager.ALERT_TRAILING);
        saved.get(1).fireAction(null);
        saved.get(4).setText("2");
        apply(second, new XButton("Apply", "apply", second));

        AlertManager third = open(1);
        AlertLine trailing = (AlertLine) rows(third).get(0);
        assertEquals(AlertManager.ALERT_TRAILING, trailing.get(1).getCheckedIndex());
        // The value comes back formatted as a double, 2.0.
        assertEquals("2.0", trailing.get(4).getText().toString());
        // Cell 8 is passed as the source of remove, which decides the row to drop.
        third.onAction(new XString("remove"), trailing.get(8), null);
        apply(third, new XButton("Apply", "apply", third));
        assertFalse(third.getVisible());
        // A last reopening with zero rows confirms that the delete reached the service.
        open(0);
    }
}
