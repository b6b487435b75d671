/*
 * Adds a settings tab of four check boxes bound to the scheme's change-tick, tick-box, 3D and
 * day-change flags. show copies the flags into flagStart and the boxes, each toggle writes its
 * flag straight into the scheme and has the module reapply it, and cancel restores the copied
 * values. Index i means the same flag in show, cancel and onAction, so those three must change
 * together.
 */
package com.evveren.module.credit;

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

class CreditSettingsWindow extends ModuleSettings implements XActionListener {
	private XCheckBox flagBoxes[] = new XCheckBox[4];
	/**
	 * Sized from flagBoxes so the two arrays share indices.
	 */
	private boolean flagStart[] = new boolean[flagBoxes.length];
	private CreditScheme scheme = null;



	public CreditSettingsWindow(Module module, CreditScheme scheme) {
		super(module, scheme);
		this.scheme = scheme;
	}

	public XPage buildSettingsTab() {
		flagBoxes[0] = new XCheckBox("Show Ticks", false, "check", this);
		flagBoxes[1] = new XCheckBox("Tick Box", false, "check", this);
		flagBoxes[2] = new XCheckBox("3D Cells", false, "check", this);
		flagBoxes[3] = new XCheckBox("Show Day Change", false, "check", this);

		// One column holding the four boxes plus a spacer above and below, six rows in all.
		XGrid grid = new XGrid(1, flagBoxes.length + 2, 2, 2);
		grid.add(new XSpacer(0, 0));
		for(int i = 0; i < flagBoxes.length; i++) grid.add(flagBoxes[i]);
		grid.add(new XSpacer(0, 0));

		XPage page = super.buildSettingsTab();
		page.setCenter(grid);
		return page;
	}

	/**
	 * Needs buildSettingsTab to have run, since the boxes are created there.
	 */
	public void show(int index) {
		flagStart[0] = scheme.showChangeTicks;
		flagStart[1] = scheme.showTickBox;
		flagStart[2] = scheme.show3D;
		flagStart[3] = scheme.showDayChange;
		for(int i = 0; i < flagBoxes.length; i++) flagBoxes[i].setChecked(flagStart[i]);
		super.show(index);
	}

	protected boolean cancel() {
		scheme.showChangeTicks = flagStart[0];
		scheme.showTickBox = flagStart[1];
		scheme.show3D = flagStart[2];
		scheme.showDayChange = flagStart[3];
		return super.cancel();
	}

	/**
	*
	*	XActionListener Interface
	*
	**/
	public void onAction(XString action, XComponent component, XEvent event) {
		if(action.isEqual("check")) {
			if(component == flagBoxes[0]) scheme.showChangeTicks = component.getChecked();
			else if(component == flagBoxes[1]) scheme.showTickBox = component.getChecked();
			else if(component == flagBoxes[2]) scheme.show3D = component.getChecked();
			else if(component == flagBoxes[3]) scheme.showDayChange = component.getChecked();

			// Runs after every toggle, so each change shows while the window is still open.
			module.updateScheme();
		}
	}
}
