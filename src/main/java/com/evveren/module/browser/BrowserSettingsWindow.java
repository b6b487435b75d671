/*
 * Adds a Settings tab with two check boxes that toggle the external toolkit and external browser
 * flags on the main module's OneScheme. The current flags are snapshotted into flagStart when the
 * tab is built and each time the window is shown; ticking a box writes the flag at once and
 * refreshes both schemes, and cancel writes the snapshot back. Without a OneModule at
 * construction, the boxes start unchecked and clicks change nothing.
 */
package com.evveren.module.browser;

import com.evveren.module.Module;
import com.evveren.module.ModuleSettings;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.OneScheme;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XPage;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XString;

class BrowserSettingsWindow extends ModuleSettings implements XActionListener {

    private BrowserScheme scheme = null;
    private OneScheme oneScheme = null;
    /**
     * Index 0 is the toolkit flag and index 1 the browser flag, in both arrays.
     */
    private XCheckBox[] flagBoxes = new XCheckBox[2];
    private boolean[] flagStart = new boolean[flagBoxes.length];

    public BrowserSettingsWindow(Module module, BrowserScheme scheme) {
        super(module, scheme);
        this.scheme = scheme;
        // Null when no OneModule exists at construction; every flag access checks it.
        this.oneScheme = (OneModule.get() != null) ? (OneScheme) OneModule.get().getScheme() : null;
    }

    public XPage buildSettingsTab() {
        if (oneScheme != null) {
            flagStart[0] = oneScheme.externalToolkit;
            flagStart[1] = oneScheme.externalBrowser;
        }

        flagBoxes[0] = new XCheckBox("Display Toolkit in Browser", flagStart[0], "check", this);
        flagBoxes[1] = new XCheckBox("Display All in Browser", flagStart[1], "check", this);

        // One column with a spacer row above and below the boxes, hence length + 2 rows.
        XGrid container = new XGrid(1, flagBoxes.length + 2, 2, 2);
        container.add(new XSpacer(0, 0));
        for (int i = 0; i < flagBoxes.length; i++) container.add(flagBoxes[i]);
        container.add(new XSpacer(0, 0));

        XPage settingsPage = new XPage();
        settingsPage.setHeader(container);

        tabs.add("Settings", settingsPage);
        return settingsPage;
    }

    public void show(int tab) {
        if (oneScheme != null) {
            flagStart[0] = oneScheme.externalToolkit;
            flagStart[1] = oneScheme.externalBrowser;
        }

        // Resets the boxes to the snapshot, discarding unsaved ticks from an earlier showing.
        for (int i = 0; i < flagBoxes.length; i++) flagBoxes[i].setChecked(flagStart[i]);

        super.show(tab);
    }

    protected boolean cancel() {
        if (oneScheme != null) {
            // Undoes changes that onAction applied immediately.
            oneScheme.externalToolkit = flagStart[0];
            oneScheme.externalBrowser = flagStart[1];
        }

        if (OneModule.get() != null) OneModule.get().updateScheme();
        return super.cancel();
    }

    public void onAction(XString tag, XComponent comp, XEvent e) {
        if (tag.isEqual("check")) {
            if (oneScheme != null) {
                if (comp == flagBoxes[0]) oneScheme.externalToolkit = comp.getChecked();
                if (comp == flagBoxes[1]) oneScheme.externalBrowser = comp.getChecked();

                // Changes take effect live, before the window is confirmed.
                module.updateScheme();
                OneModule.get().updateScheme();
            }
        }
    }
}
