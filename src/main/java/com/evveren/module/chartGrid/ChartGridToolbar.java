/*
 * Toolbar above the chart grid: a symbol entry box and a menu bar with Grid, Time, Chart and Tools
 * menus. It holds the current duration and interval, which the module reads when requesting data.
 * onAction dispatches on the action's source string; "prefix:value" actions parse the text after
 * the colon. Grid changes go through module.updateScheme, time changes through
 * module.requestStocks, and display changes through a redraw started from the first handler.
 */
package com.evveren.module.chartGrid;

import com.evveren.connection.Connection;
import com.evveren.connection.ServerTime;
import com.evveren.manager.StockBox;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.ChartToolbar;
import com.evveren.module.chart.ChartToolbarInfo;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XDateBox;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuBar;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuLabel;
import com.fendafen.component.XPanel;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class ChartGridToolbar extends XPanel implements XActionListener {

	/**
	 * Width in pixels below which the module asks for the compact bar.
	 */
	public static final int TOOLBAR_GRID_FULL_WIDTH = 390;
	
	/**
	 * Each value becomes a "grid:<n>" action and is compared with gridX to check the item.
	 */
	private static final ChartToolbarInfo[] GRID_SIZES = new ChartToolbarInfo[] {
		new ChartToolbarInfo("1 x 1",1),
		new ChartToolbarInfo("2 x 2",2),
		new ChartToolbarInfo("3 x 3",3),
		new ChartToolbarInfo("4 x 4",4),
		new ChartToolbarInfo("5 x 5",5),
		new ChartToolbarInfo("6 x 6",6),
	};
	
	private StockBox stockBox = new StockBox("","symbol",this);
	private XMenuBar bar = new XMenuBar();
	
	private XDateBox start = null;
	private XDateBox end = null;
	
	/**
	 * Both stay 0 until the module's build passes in the saved values.
	 */
	private int duration = 0;
	private int interval = 0;

	private ChartGridModule module = null;
	private ChartGridScheme scheme = null;

	//
	// Static
	//

	public static void buildGridMenu(XContainer menu,ChartScheme scheme,XActionListener listener) {
		// Adds a "Grid" label, one checkable item per size, a separator and a "Clear" item whose
		// action is "clear".
		menu.add(new XMenuLabel("Grid"));
		for(int i = 0;i < GRID_SIZES.length;i++) {
			GridMenuItem item = new GridMenuItem(GRID_SIZES[i],scheme,"grid",listener);
			menu.add(item);
		} //for
		menu.addSeparator();
		menu.add(new XMenuItem("Clear","clear",listener));
	} //buildGridMenu

	//
	// XComponent
	//

	public ChartGridToolbar(ChartGridModule module,ChartGridScheme scheme) {
		super(true,8,6);
		
		this.module = module;
		this.scheme = scheme;

		// The start box begins at the market date shifted back by 604800000 ms; the end box starts
		// empty, so a custom range ends at the market date.
		start = new XDateBox(Connection.getInstance().serverTime().marketDate().derive(-604800000L).format(ChartToolbar.FORMAT),ChartToolbar.FORMAT,86400000L);
		end = new XDateBox("",ChartToolbar.FORMAT,86400000L);

		XMenu grid = ChartToolbar.buildToolbarMenu(8,scheme,"Grid");
		XMenu time = ChartToolbar.buildToolbarMenu(1,scheme,"Time");
		XMenu show = ChartToolbar.buildToolbarMenu(2,scheme,"Chart");
		XMenu tool = ChartToolbar.buildToolbarMenu(7,scheme,"Tools");
		// Order matters: setDuration and setInterval treat bar.get(1) as the Time menu.
		bar.add(grid);
		bar.add(time);
		bar.add(show);
		bar.add(tool);
		add(stockBox);
		add(bar);

		buildGridMenu(grid,scheme,this);
		ChartToolbar.buildTimeMenu(time,scheme,this,start,end);
		ChartToolbar.buildChartMenu(show,scheme,this);
		ChartToolbar.buildToolsMenu(tool,scheme,this,true,false);
	} //ChartGridToolbar

	public void setCompact(boolean on) {
		ChartToolbar.updateMenuBar(this,bar,on);
	} //setCompact

	//
	// Helpers
	//

	public int getDuration() {
		return duration;
	} //getDuration

	public void setDuration(int duration) {
		// A null result means nothing changes. Otherwise vars[0] is the new duration and vars[1]
		// the interval, which is applied through setInterval so the Time menu stays in step.
		int[] vars = ChartToolbar.updateDuration(bar.size() < 2 ? null : (XContainer)bar.get(1),null,scheme.start,scheme.end,null,false,false,this.duration,duration);
		if(vars == null) return;
		this.duration = vars[0];
		setInterval(vars[1]);
	} //setDuration

	public int getInterval() {
		return interval;
	} //getInterval

	public void setInterval(int interval) {
		// updateInterval receives the old and new values and returns the interval to store.
		this.interval = ChartToolbar.updateInterval(bar.size() < 2 ? null : (XContainer)bar.get(1),null,this.interval,interval);
	} //setInterval

	public void updateScheme() {
		// Menu text takes the background's border colour so it tracks background changes.
		for(int i = 0;i < bar.size();i++) bar.get(i).setForeground(scheme.background.border());
	} //updateScheme

	//
	// XActionListener
	//

	@Override public void onAction(XString source,XComponent component,XEvent event) {
		if(source.isEqual("symbol") == true) {
			module.setSymbol(stockBox.getText(false));
			stockBox.clear();
			stockBox.setFocused(true);
		} else if(source.isEqual("reset") == true) {
			// Reset goes only to the first handler; an empty list ignores it.
			if(module.handlers.isEmpty() == true) return;
			module.handlers.get(0).resetCharts();
		} else if(source.isEqual("clear") == true) {
			// After clearing, the handler count differs from lastHandlers, so updateScheme refills
			// every cell with spacers.
			module.grid.clear();
			for(int i = 0;i < module.handlers.size();i++) module.handlers.get(i).destroy();
			module.handlers.clear();
			module.updateScheme();
		} else if(source.starts("grid:") == true) {
			// Example: "grid:3" sets both sides to 3, and updateScheme then lays out nine cells.
			scheme.gridY = scheme.gridX = XStringParser.afterInteger(source,':'); //Only support square grids currently
			module.updateScheme();
		} else if(source.starts("duration:") == true) {
			int duration = XStringParser.afterInteger(source,':');
			// Duration -1 means a custom range from the date boxes. A missing end becomes the
			// market date, otherwise its time is set to market end. A missing start, or one after
			// the end, is moved back from the end. The cleaned dates are written back to the
			// boxes.
			if(duration == -1) {
				scheme.start = start.getDate();
				scheme.end = end.getDate();
				if(scheme.end == null) scheme.end = Connection.getInstance().serverTime().marketDate(); else scheme.end.setTimeOnly(ServerTime.MARKET_END);
				if(scheme.start == null || scheme.end.compare(scheme.start) < 0) scheme.start = scheme.end.derive(-604800000L);
				scheme.start.setTimeOnly(ServerTime.MARKET_START);
				start.setDate(scheme.start);
				end.setDate(scheme.end);
			} //if
			setDuration(duration);
			// Not forced, so handlers are re-requested only when interval or duration actually
			// changed.
			module.requestStocks(false,true,true);
		} else if(source.starts("interval:") == true) {
			setInterval(XStringParser.afterInteger(source,':'));
			module.requestStocks(false,true,true);
		} else if(source.starts("symbol:") == true) {
			// The text after the colon may be a comma list; setSymbol splits it.
			module.setSymbol(XStringParser.after(source,':'));
		} else if(source.starts("line:") == true) {
			// Line and flag changes redraw with both arguments true, cursor and edit changes with
			// both false; with no handlers only the scheme changes.
			scheme.chartType = XStringParser.afterInteger(source,':');
			if(module.handlers.isEmpty() == true) return;
			module.handlers.get(0).redrawCharts(true,true);
		} else if(source.starts("cursor:") == true) {
			scheme.crossType = XStringParser.afterInteger(source,':');
			if(module.handlers.isEmpty() == true) return;
			module.handlers.get(0).redrawCharts(false,false);
		} else if(source.starts("edit:") == true) {
			scheme.editMode = XStringParser.afterInteger(source,':');
			if(module.handlers.isEmpty() == true) return;
			module.handlers.get(0).redrawCharts(false,false);
		} else if(source.starts("flag:") == true) {
			int flag = XStringParser.afterInteger(source,':');
			// Each case toggles one scheme flag; other values change nothing but still trigger the
			// redraw.
			switch(flag) {
			case 0: scheme.showGradient = !scheme.showGradient; break;
			case 1: scheme.showGrid = !scheme.showGrid; break;
			case 2: scheme.clearView = !scheme.clearView; break;
			case 3: scheme.isPercent = !scheme.isPercent; break;
			case 4: scheme.logScale = !scheme.logScale; break;
			case 5: scheme.snapPoints = !scheme.snapPoints; break;
			case 6: scheme.showDayEnd = !scheme.showDayEnd; break;
			case 7: scheme.showPost = !scheme.showPost; break;
			case 8: scheme.showClose = !scheme.showClose; break;
			} //switch
			if(module.handlers.isEmpty() == true) return;
			module.handlers.get(0).redrawCharts(true,true);
		} //if
	} //onAction
} //ChartGridToolbar
