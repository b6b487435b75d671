/*
 * Adds a settings tab with two check boxes for showing links and news in a browser. show copies
 * the scheme's current flags into flagStart and onto the boxes. Each click writes straight into
 * the scheme and refreshes the module, and cancel restores the saved flags. buildSettingsTab must
 * run before show, since show reads the boxes it creates.
 */
package com.evveren.module.speedDesk;

import com.evveren.module.Module;
import com.evveren.module.ModuleSettings;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XPage;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XString;

class SpeedDeskSettingsWindow extends ModuleSettings implements XActionListener
{
    private SpeedDeskScheme scheme = null;
    private XCheckBox[] flagBoxes = new XCheckBox[2];
    /**
     * Same length as flagBoxes; index 0 is links and index 1 is news, matching the boxes.
     */
    private boolean[] flagStart = new boolean[flagBoxes.length];

    public SpeedDeskSettingsWindow(final Module module, SpeedDeskScheme scheme)
    {
        super(module, scheme);
        this.scheme = scheme;
    }

    @Override
    public XPage buildSettingsTab()
    {
        flagBoxes[0] = new XCheckBox("Show Links in Browser", false, "check", this);
        flagBoxes[1] = new XCheckBox("Show News in Browser", false, "check", this);

        // Sized for the check boxes plus the two spacers added before and after them.
        XGrid grid = new XGrid(1, flagBoxes.length + 2, 2, 2);
        grid.add(new XSpacer(0, 0));
        for (int i = 0; i < flagBoxes.length; i++)
        {
            grid.add(flagBoxes[i]);
        }
        grid.add(new XSpacer(0, 0));

        XPage page = new XPage();
        page.setHeader(grid);

        tabs.add("Settings", page);

        return page;
    }

    @Override
    public void show(int tab)
    {
        flagStart[0] = scheme.linksBrowser;
        flagStart[1] = scheme.newsBrowser;

        for (int i = 0; i < flagBoxes.length; i++)
        {
            flagBoxes[i].setChecked(flagStart[i]);
        }
        super.show(tab);
    }

    @Override
    protected boolean cancel()
    {
        scheme.linksBrowser = flagStart[0];
        scheme.newsBrowser = flagStart[1];
        return super.cancel();
    }

    @Override
    public void onAction(XString action, XComponent component, XEvent event)
    {
        if (action.isEqual("check"))
        {
            if (component == flagBoxes[0])
            {
                scheme.linksBrowser = component.getChecked();
            }
            else if (component == flagBoxes[1])
            {
                scheme.newsBrowser = component.getChecked();
            }
            // Changes take effect at once through updateScheme; cancel later puts the starting
            // values back.
            module.updateScheme();
        }
    }

}
