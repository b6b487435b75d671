/*
 * Gives the watchlist screamer scheme its title and window bounds.
 */
package com.evveren.module.watchlist;

import com.evveren.module.Module;
import com.evveren.module.screamer.ScreamerScheme;
import com.fendafen.graphics.XBounds;
import com.fendafen.object.XScreen;

public class WatchlistScheme extends ScreamerScheme
{
	/**
	 * Screen fractions: 5% offsets, 90% height, and 400 pixels over the screen width read at class
	 * load.
	 */
	private static final XBounds WATCHLIST_BOUNDS = new XBounds(0.05, 0.05, 400 / (double)XScreen.getWidth(), 0.9);
	
	
	public WatchlistScheme(Module module)
	{
		super("Watchlist - Quote Grid", 6, module);
	}
	
	@Override
	public XBounds getBounds()
	{
		return WATCHLIST_BOUNDS;
	}
}
