package com.evveren.module.futureChain;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;

/**
 * Scheme with no colors; it only ties the chart module into the module framework.
 */
public class FuturesChartScheme extends ModuleScheme {
	private FuturesChartModule module;

	public FuturesChartScheme(FuturesChartModule module, Module parent) {
		super("Futures Chart Module" , 0, parent);
		this.module = module;
	}

}
