/*
 * Shows a square grid of price charts, one ChartHandler per symbol, up to gridX * gridY handlers,
 * with a toolbar above that supplies the current interval and duration. build creates the parts in
 * a fixed order and parses settings before the first layout. setSymbol fills or reuses handlers,
 * and updateScheme rebuilds the grid whenever its size or handler count changes. A timer drives
 * two periodic jobs: refreshing history and retrying failed handlers. requestStocks copies the
 * toolbar's time choice into the scheme and re-requests every handler.
 */
package com.evveren.module.chartGrid;

import com.evveren.connection.Connection;
import com.evveren.connection.ConnectionListener;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartModule;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XComponent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XResizeListener;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

public class ChartGridModule extends Module implements ConnectionListener,XResizeListener,XTimerListener {

	private ChartGridScheme scheme = null;
	
	/**
	 * Handler i fills grid cell i; the toolbar also edits this list directly. It stays null until
	 * build runs.
	 */
	public XArray<ChartHandler> handlers = null;
	private ChartGridToolbar toolbar = null;
	public XGrid grid = null;
	
	private XTimer timer = null;
	
	/**
	 * Handler count at the last grid rebuild; updateScheme compares it with the current size to
	 * spot added or removed handlers.
	 */
	private int lastHandlers = 0;
	
	//
	// Module
	//
	
	public static XJsonObject createSettings(Object data) {
		return ChartModule.createSettings(17, data);
	}

	public ChartGridModule() {
		// The scheme is created here, not in build, so getScheme works before build is called.
		scheme = new ChartGridScheme(this);
	}

	@Override public ModuleScheme getScheme() {
		return scheme;
	}

	@Override public void build(XJsonObject data) {
		setLoading(0.3,"Building Settings");
		scheme.build();

		setLoading(0.5,"Creating Components");
		// Handlers and toolbar must exist before parseSettings and setSymbol, because setSymbol
		// adds to the list and reads the toolbar's interval and duration.
		handlers = new XArray<ChartHandler>();
		toolbar = new ChartGridToolbar(this,scheme);
		timer = new XTimer(5000L);
		grid = new XGrid(1,1,1,1);

		setLoading(0.7,"Parsing Settings");
		scheme.parseSettings(data);
		// setDuration can also reset the interval, so the saved interval is applied after it.
		toolbar.setDuration(scheme.duration);
		toolbar.setInterval(scheme.interval);
		setSymbol(scheme.symbols);

		setLoading(0.8,"Building Layout");
		setHeader(toolbar);
		setCenter(grid);
		updateScheme();

		Connection.getInstance().addConnectionListener(this);
		addResizeListener(this);
		// The timer ticks every 5000 ms; "update" fires every 60000 ms and "validate" every 5000
		// ms, and both go to onTimer.
		timer.addListener("update",this,60000L);
		timer.addListener("validate",this,5000L);
	} //build

	@Override public void destroy() {
		Connection.getInstance().removeConnectionListener(this);
		// The null checks let destroy run on a module whose build did not create the timer or
		// handlers.
		if(timer != null) timer.stop();
		if(handlers != null) for(int i = 0;i < handlers.size();i++) handlers.get(i).destroy();
	} //destroy

	@Override public void refresh() {
		requestStocks(true,true,true);
	} //refresh

	@Override public void setSymbol(XString symbol) {
		// Splits a comma list, trims and upper-cases each entry, and skips empty ones. Example on
		// a 2 x 2 grid with 3 handlers, input "abc, ,def": "ABC" creates a fourth handler, the
		// blank is skipped, and "DEF" finds the grid full, so it replaces the last handler's
		// symbol.
		XStringParser parser = new XStringParser(symbol);
		while(!parser.isEmpty()) {
			symbol = parser.next(',').trim().upperCase();
			if(symbol.isEmpty()) continue;

			//Reset the last chart in the list if we are at the max size
			ChartHandler handler = handlers.size() < scheme.gridX * scheme.gridY ? null : handlers.get(handlers.size() - 1);
			if(handler == null) {
				handler = new ChartHandler(this,scheme,handlers);
				handlers.add(handler);
			} //if

			handler.request(handler.stocks,symbol,toolbar.getInterval(),toolbar.getDuration(),true,true);
		} //while

		//Update the list of symbols from the handlers to make sure we have a uniform list when settings are saved out
		scheme.symbols = XString.STRING_EMPTY;
		for(int i = 0;i < handlers.size();i++) {
			scheme.symbols = scheme.symbols.append(i > 0 ? "," : "" ,handlers.get(i).stocks.symbol);
		} //for

		updateScheme();
	} //setSymbol

	@Override public void updateScheme() {
		// The background is reset from its origin on every call, so earlier changes do not build
		// up.
		scheme.background.set(scheme.backgroundOrigin);
		setBackground(scheme.background);
		setStyle(0,scheme.background);

		// Before build creates these parts, only the background is applied.
		if(toolbar == null || grid == null || handlers == null) return;

		toolbar.updateScheme();
		// The cells are rebuilt only when the dimensions or the handler count change; otherwise
		// the module is just redrawn.
		if(grid.getRows() != scheme.gridX || grid.getColumns() != scheme.gridY || lastHandlers != handlers.size()) {
			grid.clear();
			grid.setRows(scheme.gridX);
			grid.setColumns(scheme.gridY);
			// Each cell gets the first split component of the matching handler; cells without a
			// handler get a spacer a shade off the background.
			for(int i = 0;i < scheme.gridX * scheme.gridY;i++) {
				if(i < handlers.size()) {
					grid.add(handlers.get(i).splits.get(0));
				} else {
					XSpacer spacer = new XSpacer(-2,-2);
					spacer.setBackground(scheme.background.derive(0.05,true));
					grid.add(spacer);
				} //if
			} //for

			//Remove if we shrunk the grid
			while(handlers.size() > scheme.gridX * scheme.gridY) handlers.remove(scheme.gridX * scheme.gridY).destroy();
			// Recorded after trimming so the count matches what the grid shows.
			lastHandlers = handlers.size();
			layout();
		} //if

		redraw();
	} //updateScheme

	@Override public void setViewMode(boolean on) {
		toolbar.setVisible(!on);
	} //setViewMode

	//
	// ConnectionListener
	//

	@Override public void onConnectionStatus(Connection connection,int status,boolean changed) {
		// Acts only when status is 2 and changed is false. It forces a re-request that clears the
		// data but does not redraw.
		if(changed == true || status != 2) return;
		requestStocks(true,true,false);
	} //onConnectionStatus

	//
	// XResizeListener
	//

	@Override public void onResize(XComponent source) {
		// Below TOOLBAR_GRID_FULL_WIDTH pixels the toolbar switches to its compact menu bar.
		if(toolbar != null) toolbar.setCompact(getWidth() < ChartGridToolbar.TOOLBAR_GRID_FULL_WIDTH);
	} //onResize

	//
	// XTimerListener
	//

	@Override public void onTimer(XString name,long delta,boolean force) {
		if(name.isEqual("update") == true) {
			for(int i = 0;i < handlers.size();i++) {
				ChartHandler handler = handlers.get(i);
				// Unforced ticks only: a handler is refreshed when connected and when the
				// connection reports its symbol's history needs refreshing.
				if(force == false && Connection.getInstance().isConnected() == true && Connection.getInstance().needsHistoryRefresh(handler.stocks.symbol) == true) {
					// Refreshes only when the interval is below 86400, without clearing or
					// redrawing.
					if(toolbar.getInterval() < 86400) handler.request(handler.stocks, handler.stocks.symbol, toolbar.getInterval(), toolbar.getDuration(), false, false);
				} //if
			} //for
		} else if(name.isEqual("validate") == true) {
			for(int i = 0;i < handlers.size();i++) {
				ChartHandler handler = handlers.get(i);
				// Retries each failed handler with a clearing request while connected.
				if(Connection.getInstance().isConnected() && handler.isFailed() == true) handler.request(handler.stocks,handler.stocks.symbol,toolbar.getInterval(),toolbar.getDuration(),true,false);
			} //for
		} //if
	} //onTimer

	//
	// Helpers
	//

	public void requestStocks(boolean force,boolean clear,boolean redraw) {
		int interval = toolbar.getInterval(); //Changing setDuration causes this to change
		int duration = toolbar.getDuration();
		if(force == false && interval == scheme.interval && duration == scheme.duration) return;
		scheme.interval = interval;
		scheme.duration = duration;

		for(int i = 0;i < handlers.size();i++) {
			ChartHandler handler = handlers.get(i);
			handler.request(handler.stocks,handler.stocks.symbol,scheme.interval,scheme.duration,clear,redraw);
		} //for
	} //requestStocks
} //ChartGridModule
