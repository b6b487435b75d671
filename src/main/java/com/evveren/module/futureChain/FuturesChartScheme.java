/*
 * Settings scheme for the chart module. It adds no colors of its own and only creates the settings
 * window returned by getWindow().
 */
package com.evveren.module.futureChain;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;

public class FuturesChartScheme extends ModuleScheme {
	private FuturesChartModule module;
	private ModuleSettings window;

	public FuturesChartScheme(FuturesChartModule module, Module parent) {
		super("Futures Chart Module" , 0, parent);
		this.module = module;
		this.window = new ModuleSettings(module, this);
	}

	public ModuleSettings getWindow()
	{
		return window;
	}

}
