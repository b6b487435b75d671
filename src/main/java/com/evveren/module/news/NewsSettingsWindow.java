/*
 * Adds a Settings tab with two check boxes that edit the NewsScheme's showBrowser and showTwitter
 * flags live. show saves the current flags into flagStart and copies them onto the boxes. Each
 * click writes the box state straight into the scheme and calls the module's updateScheme, and
 * cancel writes the saved flags back. buildSettingsTab must run before show, because show uses the
 * boxes it creates.
 */
package com.evveren.module.news;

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

/**
 * Settings Window.
 */
///////////////////////////////////////////////////////////////
class NewsSettingsWindow extends ModuleSettings implements XActionListener
{
	private NewsScheme	scheme		= null;

	/**
	 * Index 0 is the browser flag and index 1 the twitter flag; show, cancel and onAction all rely
	 * on this order.
	 */
	private XCheckBox[]			flagBoxes	= new XCheckBox[2];

	/**
	 * The flag values from when the window was last shown, which cancel restores.
	 */
	private boolean[]			flagStart	= new boolean[flagBoxes.length];
	
	
	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	public NewsSettingsWindow(Module module, NewsScheme scheme)
	{
		super(module, scheme);
		this.scheme 	= scheme;
	}

	///////////////////////////////////////////////////////////////
	// build settings tab
	///////////////////////////////////////////////////////////////
	public XPage buildSettingsTab()
	{
		// The boxes start unchecked; show sets their real state.
		flagBoxes[0] = new XCheckBox("Show News in Browser", false, "check", this);
		flagBoxes[1] = new XCheckBox("Show Twitter News", false, "check", this);

		// Sized for the check boxes plus one spacer above and one below them.
		XGrid grid = new XGrid(1, flagBoxes.length + 2, 2, 2);

		grid.add(new XSpacer(0, 0));

		for (int i = 0; i < flagBoxes.length; i ++)
		{
			grid.add(flagBoxes[i]);
		}
		grid.add(new XSpacer(0, 0));

		XPage page = new XPage();
		page.setHeader(grid);

		tabs.add("Settings", page);
		return (page);
	}

	///////////////////////////////////////////////////////////////
	// show
	///////////////////////////////////////////////////////////////
	public void show(int tab)
	{
		flagStart[0] = scheme.showBrowser;
		flagStart[1] = scheme.showTwitter;

		for ( int i = 0; i < flagBoxes.length; i++ )
		{
			flagBoxes[i].setChecked(flagStart[i]);
		}

		super.show(tab);
	}

	///////////////////////////////////////////////////////////////
	// cancel
	///////////////////////////////////////////////////////////////
	protected boolean cancel()
	{
		scheme.showBrowser = flagStart[0];
		scheme.showTwitter = flagStart[1];

		return (super.cancel());
	}

	///////////////////////////////////////////////////////////////
	// onAction
	///////////////////////////////////////////////////////////////
	public void onAction(XString action, XComponent component, XEvent event)
	{
		if (action.isEqual("check")) // check box
		{
			// Any other component that sends the check action changes no flag but still triggers
			// updateScheme.
			if (component == flagBoxes[0]) 			scheme.showBrowser		= component.getChecked();
			else if (component == flagBoxes[1]) 	scheme.showTwitter		= component.getChecked();

			module.updateScheme();
		}
	}

}
