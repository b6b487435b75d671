/*
 * Minimal module that hosts the futures chart frame and owns its settings scheme.
 */
package com.evveren.module.futureChain;

import com.evveren.module.Module;

public class FuturesChartModule extends Module {
	private FuturesChartScheme scheme;

	public FuturesChartModule() {
		scheme = new FuturesChartScheme( this, null );
	}
 
	@Override
	public FuturesChartScheme getScheme() {
		return scheme;
	}


	@Override
	public void destroy() {
		System.err.println("FuturesChartModule destroy() called. ");

		// Clearing the shared frame lets the next Chart click build a new one.
		FutureChainNavigation.viewFrameSimple = null;
	}
}
