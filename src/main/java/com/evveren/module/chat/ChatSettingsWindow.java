/*
 * Adds a Profile tab backed by ProfileManager to the module's settings window, refreshes it before
 * each show and applies it ahead of the base settings.
 */
package com.evveren.module.chat;

import com.evveren.manager.ProfileManager;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.component.XPage;

class ChatSettingsWindow extends ModuleSettings
{
	private ProfileManager profileTab = null;

	protected ChatSettingsWindow(Module module, ModuleScheme scheme)
	{
		super(module, scheme);
	}

	protected XPage buildProfileTab()
	{
		this.profileTab = new ProfileManager(this.module);
		this.profileTab.update();
		this.tabs.add("Profile", this.profileTab);
		return this.profileTab;
	}

	public void show(int tab)
	{
		// buildProfileTab must have run first, or profileTab is still null here.
		this.profileTab.update();
		super.show(tab);
	}

	protected boolean apply()
	{
		// When the profile fails to apply, the base settings are not applied.
		return this.profileTab.apply() && super.apply();
	}
}
