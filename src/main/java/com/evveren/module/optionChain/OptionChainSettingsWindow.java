/*
 * A settings window tab for four display flags, each written into the scheme as soon as its box is
 * clicked, followed by module.updateScheme. show first snapshots the flags into flagStart and
 * ticks the boxes to match, and cancel writes that snapshot back, undoing any live changes.
 * buildSettingsTab must run before show, since show reads the boxes it creates.
 */
package com.evveren.module.optionChain;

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

class OptionChainSettingsWindow extends ModuleSettings implements XActionListener
{
	// fields
	private XCheckBox[] flagBoxes = new XCheckBox[4];
	private boolean[] flagStart = new boolean[flagBoxes.length];
	private OptionChainScheme scheme = null;

	// constructor
	public OptionChainSettingsWindow(Module module, OptionChainScheme scheme)
	{
		super(module, scheme);
		this.scheme = scheme;
	}

	// methods
	@Override
	public XPage buildSettingsTab()
	{
		flagBoxes[0] = new XCheckBox("Show Ticks", false, "check", this);
		flagBoxes[1] = new XCheckBox("Tick Box", false, "check", this);
		flagBoxes[2] = new XCheckBox("3D Cells", false, "check", this);
		flagBoxes[3] = new XCheckBox("Show Day Change", false, "check", this);

		// One row with a spacer at each end, hence two more cells than boxes.
		XGrid flagPanel = new XGrid(1, flagBoxes.length + 2, 2, 2);
		flagPanel.add(new XSpacer(0, 0));
		for (int i = 0; i < flagBoxes.length; i++)
		{
			flagPanel.add(flagBoxes[i]);
		}
		flagPanel.add(new XSpacer(0, 0));

		XPage page = super.buildSettingsTab();
		page.setCenter(flagPanel);
		return page;
	}

	@Override
	public void show(int start)
	{
		// backup settings
		flagStart[0] = scheme.showChangeTicks;
		flagStart[1] = scheme.showTickBox;
		flagStart[2] = scheme.show3D;
		flagStart[3] = scheme.showDayChange;
		for (int i = 0; i < flagBoxes.length; i++)
		{
			flagBoxes[i].setChecked(flagStart[i]);
		}

		super.show(start);
	}

	@Override
	protected boolean cancel()
	{
		// restore settings
		scheme.showChangeTicks = flagStart[0];
		scheme.showTickBox = flagStart[1];
		scheme.show3D = flagStart[2];
		scheme.showDayChange = flagStart[3];

		return super.cancel();
	}

	@Override
	public void onAction(XString id, XComponent component, XEvent source)
	{
		if (id.isEqual("check"))
		{
			// All four boxes share the id "check", so the box is told apart by identity;
			// updateScheme runs for every "check" action.
			if (component == flagBoxes[0])
			{
				scheme.showChangeTicks = component.getChecked();
			}
			else if (component == flagBoxes[1])
			{
				scheme.showTickBox = component.getChecked();
			}
			else if (component == flagBoxes[2])
			{
				scheme.show3D = component.getChecked();
			}
			else if (component == flagBoxes[3])
			{
				scheme.showDayChange = component.getChecked();
			}
			module.updateScheme();
		}
	}
}
