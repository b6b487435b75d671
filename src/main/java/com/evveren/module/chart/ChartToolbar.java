/*
 * Builds and drives a chart toolbar made of a symbol entry box, a bar of six drop-down menus and
 * two remove buttons, each wired to onAction with string actions such as "reset" or "line:3". The
 * static helpers fill the menus from the tables below. They also snap a requested duration or
 * interval to a table entry, enable only the intervals that suit the chosen time span, and paint
 * small icons centred in a given area. The instance keeps the current symbol, duration and
 * interval. onAction writes each choice into the shared ChartScheme, then asks the ChartHandler to
 * redraw or the ChartModule to reload data.
 */
package com.evveren.module.chart;

import com.evveren.connection.Connection;
import com.evveren.connection.Properties;
import com.evveren.connection.ServerTime;
import com.evveren.manager.StockBox;
import com.evveren.module.chart.indicator.IndicatorData;
import com.evveren.module.chart.indicator.IndicatorInfo;
import com.evveren.module.chart.indicator.IndicatorWindow;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XDateBox;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuBar;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuLabel;
import com.fendafen.component.XPanel;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class ChartToolbar extends XPanel implements XActionListener {

	public static final int TOOLBAR_FULL_WIDTH = 680;
	
	/**
	 * Menu type codes handed to ChartToolbarMenu by buildToolbarMenu; the constructor uses TIME
	 * through TOOLS.
	 */
	public static final int TOOLBAR_MENU_NONE = 0;
	public static final int TOOLBAR_MENU_TIME = 1;
	public static final int TOOLBAR_MENU_CHART = 2;
	public static final int TOOLBAR_MENU_COMPARE = 4;
	public static final int TOOLBAR_MENU_OVERLAY = 5;
	public static final int TOOLBAR_MENU_INDICATOR = 6;
	public static final int TOOLBAR_MENU_TOOLS = 7;
	public static final int TOOLBAR_MENU_GRID = 8;
	
	/**
	 * Flag codes carried by "flag:" actions and matched in the switch in onAction. FLAG_TYPES
	 * offers seven of the nine as menu entries; DAY_END and POST have no entry there, though
	 * onAction still toggles them.
	 */
	public static final int FLAG_GRADIENT = 0;
	public static final int FLAG_GRID = 1;
	public static final int FLAG_ANNOTATIONS = 2;
	public static final int FLAG_PERCENT = 3;
	public static final int FLAG_LOG_SCALE = 4;
	public static final int FLAG_SNAP_POINTS = 5;
	public static final int FLAG_DAY_END = 6;
	public static final int FLAG_POST = 7;
	public static final int FLAG_CLOSE = 8;
	
	/**
	 * Date pattern for both date boxes, with a two-digit year.
	 */
	public static final Object FORMAT = "MM-dd-yy";
	
	/**
	 * Durations in minutes: 1440 per day, 30 days per month and 525600 per 365-day year. Two
	 * negative values are sentinels: -525600 (YTD) takes its span from today's day of the year,
	 * and -1 (custom) takes it from the date boxes. The positive values ascend because
	 * updateDuration keeps the first entry at or above a request, and buildTimeMenu places the
	 * date boxes right after the -1 entry.
	 */
	public static final ChartToolbarInfo[] DURATIONS = {
		new ChartToolbarInfo("30 Minutes", 30),
		new ChartToolbarInfo("2 Hours", 2 * 60),
		new ChartToolbarInfo("1 Day", 1440),
		new ChartToolbarInfo("2 Days", 2 * 1440),
		new ChartToolbarInfo("5 Days", 5 * 1440),
		new ChartToolbarInfo("10 Days", 10 * 1440),
		new ChartToolbarInfo("1 Month", 30 * 1440),
		new ChartToolbarInfo("3 Months", 3 * 30 * 1440),
		new ChartToolbarInfo("6 Months", 6 * 30 * 1440),
		new ChartToolbarInfo("YTD", -525600),
		new ChartToolbarInfo("1 Year", 525600),
		new ChartToolbarInfo("5 Years", 5 * 525600),
		new ChartToolbarInfo("10 Years", 10 * 525600),
		new ChartToolbarInfo("Max", 50 * 525600),
		new ChartToolbarInfo("Custom Start/End", -1)
	};
	
	/**
	 * Intervals in seconds, ascending so that updateInterval can snap upward. The Tick entry comes
	 * from the CHART_TICK_INTERVAL property, default 10. The 1.5 hour entry is 3600 * 3 / 2 =
	 * 5400. If the property is set to 60, Tick equals 1 Min and updateDuration hides the Tick
	 * item.
	 */
	public static final ChartToolbarInfo[] INTERVALS = {
		new ChartToolbarInfo("Tick", Properties.getInteger("CHART_TICK_INTERVAL", 10)),
		new ChartToolbarInfo("1 Min", 1 * 60),
		new ChartToolbarInfo("5 Min", 5 * 60),
		new ChartToolbarInfo("10 Min", 10 * 60),
		new ChartToolbarInfo("15 Min", 15 * 60),
		new ChartToolbarInfo("20 Min", 20 * 60),
		new ChartToolbarInfo("30 Min", 30 * 60),
		new ChartToolbarInfo("1 Hour", 3600),
		new ChartToolbarInfo("1.5 Hour", 3600 * 3 / 2),
		new ChartToolbarInfo("2 Hours", 2 * 3600),
		new ChartToolbarInfo("1 Day", 86400),
		new ChartToolbarInfo("1 Week", 7 * 86400),
		new ChartToolbarInfo("1 Month", 30 * 86400)
	};
	
	/**
	 * Values are the chartType codes that drawLineType switches on. Menu order differs from
	 * numeric order, so Hollow Candles (5) is listed before Area (4).
	 */
	public static final ChartToolbarInfo[] LINE_TYPES = {
		new ChartToolbarInfo("Line", 1),
		new ChartToolbarInfo("Bar", 2),
		new ChartToolbarInfo("Candles", 3),
		new ChartToolbarInfo("Hollow Candles", 5),
		new ChartToolbarInfo("Area", 4),
		new ChartToolbarInfo("Renko", 6),
		new ChartToolbarInfo("Line Break", 7),
		new ChartToolbarInfo("Kagi", 8),
		new ChartToolbarInfo("Point & Figure", 9)
	};
	
	/**
	 * Codes match drawCursor: 1 draws the vertical line, 2 the horizontal line, 3 both, 0 neither.
	 */
	public static final ChartToolbarInfo[] CURSOR_TYPES = {
		new ChartToolbarInfo("None", 0),
		new ChartToolbarInfo("Horizontal", 2),
		new ChartToolbarInfo("Vertical", 1),
		new ChartToolbarInfo("Crosshair", 3)
	};
	
	/**
	 * The build methods pick these by array position: 0-1 are navigation, 2-7 trends, 8-10
	 * retracements, 11-15 text and arrows. Inserting or reordering entries shifts those menus. The
	 * values are what drawEditMode switches on.
	 */
	public static final ChartToolbarInfo[] EDIT_MODES = {
		new ChartToolbarInfo("Move", 2),
		new ChartToolbarInfo("Zoom", 1),
		new ChartToolbarInfo("Simple Trend Line", 3),
		new ChartToolbarInfo("Parallel Trend Channel", 4), 
		new ChartToolbarInfo("Horizontal Line", 5),
		new ChartToolbarInfo("Vertical Line", 6),
		new ChartToolbarInfo("Ray", 7),
		new ChartToolbarInfo("Arrow", 8),
        new ChartToolbarInfo("Andrews Pitchfork", 9),
        new ChartToolbarInfo("Gann Fan", 10),
		new ChartToolbarInfo("Fib Retracement", 11),
		new ChartToolbarInfo("Text", 12), 
		new ChartToolbarInfo("Arrow Left", 15), 
		new ChartToolbarInfo("Arrow Right", 16), 
		new ChartToolbarInfo("Arrow Up", 13), 
		new ChartToolbarInfo("Arrow Down", 14),
	};
	
	public static final ChartToolbarInfo[] FLAG_TYPES = {
		new ChartToolbarInfo("Show Gradient", FLAG_GRADIENT),
		new ChartToolbarInfo("Show Grid", FLAG_GRID),
		new ChartToolbarInfo("Show Annotations", FLAG_ANNOTATIONS),
		new ChartToolbarInfo("Percentage", FLAG_PERCENT),
		new ChartToolbarInfo("Logarithmic Scale", FLAG_LOG_SCALE),
		new ChartToolbarInfo("Snap Points", FLAG_SNAP_POINTS),
		new ChartToolbarInfo("Show Previous Close", FLAG_CLOSE),
	};
	
	/**
	 * Normalises a requested duration and returns {duration, interval}, or null when nothing needs
	 * to change. menuBar is the time menu container laid out by buildTimeMenu, and its interval
	 * items are enabled to fit the new span.
	 */
	public static int[] updateDuration(XContainer menuBar, ChartToolbarInfo[] durations,
			XDate start, XDate end, XString symbol, boolean ticks, boolean isCompare, int actual, int duration) {
		// The custom value -1 never returns early, so choosing a custom range again with new dates
		// still recomputes. A toolbar whose duration is still 0 returns null for a request of 0.
		if(actual == duration && duration != -1) {
			return null;
		}
		
		//identifies duration
		if(durations == null) {
			durations = DURATIONS;
		}
		for(int i = 0; i < durations.length; i ++) {
			// Exact matches catch the negative sentinels. A positive request snaps up, so 100
			// minutes becomes 120 ("2 Hours"). A request above Max (26280000) matches nothing and
			// is kept unchanged.
			if(durations[i].value == duration || (durations[i].value >= duration && duration > 0)) {
				duration = durations[i].value;
				break;
			}
		}
		
		//in days and in days with tick option
		double daysInterval = (duration == -525600) ? XDate.now().getYearday() : (duration == -1) ? 
				((end.getTimestamp() - start.getTimestamp()) / (24.0 * 60 * 60 * 1000)) : duration / 1440.0;
		// daysInterval, computed above, is the span in days: 5 Days gives 7200 / 1440 = 5.0, and
		// custom gives the date difference in ms divided by 86400000. Tick data is used only when
		// the caller allows it, the connection has tick history for the symbol, and the span is
		// under two days.
		boolean usesTicks = ticks && Connection.getInstance().hasHistoryTicks(symbol) && daysInterval < 2;
		// Spans over 20 days, so 1 Month and longer, switch to daily or longer intervals.
		boolean isPeriod = daysInterval > 20;
		
		//updates interval menu
		if(menuBar != null && menuBar.size() >= durations.length + INTERVALS.length + 6) {
			for(int i = 0; i < INTERVALS.length; i ++) {
				// An interval is enabled only below half the span in seconds, and only within the
				// allowed band: under one day with ticks, one day or more for long spans,
				// otherwise 1 Min up to under one day. For 5 Days, half the span is 216000, so 1
				// Min through 2 Hours are enabled while Tick (10) and 1 Day are disabled.
				menuBar.get(durations.length + 6 + i).setEnabled((INTERVALS[i].value < daysInterval * (24 * 60 * 60) / 2) && 
						(usesTicks ? INTERVALS[i].value < 86400 : (isPeriod ? (INTERVALS[i].value >= 86400) : 
							(INTERVALS[i].value >= 60 && INTERVALS[i].value < 86400))));
			}
			// With both entries at the same value, Tick would duplicate 1 Min, so Tick is hidden.
			if(INTERVALS.length > 1 && INTERVALS[0].value == INTERVALS[1].value) {
				menuBar.get(durations.length + 6).setVisible(false);
			}
		}
		
		//recommended interval
		int interval = (isCompare || Properties.getBoolean("CHART_FIT_INTERVAL", true)) ? (isPeriod ? 
				86400 : (daysInterval < 1 ? 60 :
					(daysInterval < 2 ? 5 * 60 : 
						(daysInterval < 3 ? 15 * 60 : (daysInterval < 6 ? 
								30 * 60 : 3600)))))
						: (usesTicks ? 1 : (isPeriod ? 86400 : 60));
		return new int[] { duration, interval };
	}
	
	/**
	 * Snaps a requested interval up to the first INTERVALS value at or above it: 1 becomes 10 with
	 * the default Tick value, and 4000 becomes 5400. It returns actual unchanged when the request
	 * equals it or the time menu is missing or too short. Requests above 1 Month are kept as they
	 * are. Whether the chosen item is enabled is not checked.
	 */
	public static int updateInterval(XContainer menuBar, ChartToolbarInfo[] durations, int actual, int interval) {
		if(durations == null) {
			durations = DURATIONS;
		}
		if(actual == interval || menuBar == null || menuBar.size() < durations.length + INTERVALS.length + 6) {
			return actual;
		}
		
		//identifies interval
		for(int i = 0; i < INTERVALS.length; i ++) {
			if(INTERVALS[i].value >= interval) {
				return INTERVALS[i].value;
			}
		}
		return interval;
	}
	
	public static void updateMenuBar(XContainer box, XMenuBar bar, boolean compact) {
		// Acts only when the first menu's compact state differs from the request, so repeated
		// calls do not relayout. Every child of bar is cast to ChartToolbarMenu.
		if(!bar.isEmpty() && ((ChartToolbarMenu)bar.get(0)).isCompact != compact) {
			for(int i = 0; i < bar.size(); i ++) {
				((ChartToolbarMenu)bar.get(i)).setCompact(compact);
			}
			box.layout();
		}
	}
	
	public static XMenu buildToolbarMenu(int type, ChartScheme scheme, Object text) {
		return new ChartToolbarMenu(type, scheme, text);
	}

	/**
	 * The order of children added here fixes the offset that updateDuration uses to reach the
	 * interval items. Adding anything before the Interval label breaks that index arithmetic.
	 */
	public static void buildTimeMenu(XContainer menu, ChartScheme scheme, XActionListener handler, XDateBox start, XDateBox end) {
		menu.add(new XMenuLabel("Duration"));
		for(int i = 0; i < DURATIONS.length; i ++) {
			// The custom entry gets a separator before it and is followed by the two date boxes
			// and another separator.
			if(DURATIONS[i].value == -1) {
				menu.addSeparator();
			}
			menu.add(new DurationMenuItem(DURATIONS[i], scheme, "duration", handler));
			if(DURATIONS[i].value == -1) {
				start.setBackground(XColor.COLOR_WHITE);
				end.setBackground(XColor.COLOR_WHITE);
				menu.add(start);
				menu.add(end);
				menu.addSeparator();
			}
		}
		menu.add(new XMenuLabel("Interval"));
		for(int i = 0; i < INTERVALS.length; i ++) {
			menu.add(new IntervalMenuItem(INTERVALS[i], scheme, "interval", handler));
		}
	}
	
	public static void buildChartMenu(XContainer menu, ChartScheme scheme, XActionListener handler) {
		menu.add(new XMenuLabel("Line Types"));
		for(int i = 0; i < LINE_TYPES.length; i ++) {
			menu.add(new LineMenuItem(LINE_TYPES[i], scheme, "line", handler));
		}
	}
	
	/**
	 * Lists indicators marked as stocks. The number in "indicator:" is the position in
	 * IndicatorData.INDICATORS, and onAction hands that same position to the indicator window.
	 */
	public static void buildCompareMenu(XContainer menu, ChartScheme scheme, XActionListener handler) {
		menu.add(new XMenuLabel("Compare Tickers"));
		for(int i = 0; i < IndicatorData.INDICATORS.length; i ++) {
			IndicatorInfo indicator = IndicatorData.INDICATORS[i];
			if(indicator.isStock) {
				menu.add(new IndicatorMenuItem(indicator, scheme, "indicator:" + i, handler));
			}
		}
		menu.addSeparator();
		// Differs from the toolbar's Remove All button only in the number passed to removeLayerAll
		// (1 here, 0 there).
		menu.add(new XMenuItem("Remove All", "removeAll:1", handler));
	}
	
	/**
	 * Stock indicators go to the compare menu even when they are overlays, so only non-stock
	 * overlays appear here.
	 */
	public static void buildOverlayMenu(XContainer menu, ChartScheme scheme, XActionListener handler) {
		menu.add(new XMenuLabel("Overlays"));
		for(int i = 0; i < IndicatorData.INDICATORS.length; i ++) {
			IndicatorInfo indicator = IndicatorData.INDICATORS[i];
			if(indicator.isOverlay && !indicator.isStock) {
				menu.add(new IndicatorMenuItem(indicator, scheme, "indicator:" + i, handler));
			}
		}
		menu.addSeparator();
		menu.add(new XMenuLabel("Trends"));
		// EDIT_MODES[2] through [7], the trend drawing modes, by array position.
		menu.add(new EditMenuItem(EDIT_MODES[2], scheme, "edit", handler));
		menu.add(new EditMenuItem(EDIT_MODES[3], scheme, "edit", handler));
		menu.add(new EditMenuItem(EDIT_MODES[4], scheme, "edit", handler));
		menu.add(new EditMenuItem(EDIT_MODES[5], scheme, "edit", handler));
		menu.add(new EditMenuItem(EDIT_MODES[6], scheme, "edit", handler));
		menu.add(new EditMenuItem(EDIT_MODES[7], scheme, "edit", handler));
		menu.addSeparator();
		menu.add(new XMenuLabel("Retracement Extensions"));
		menu.add(new EditMenuItem(EDIT_MODES[8], scheme, "edit", handler));
		menu.add(new EditMenuItem(EDIT_MODES[9], scheme, "edit", handler));
		menu.add(new EditMenuItem(EDIT_MODES[10], scheme, "edit", handler));
		menu.addSeparator();
		menu.add(new XMenuLabel("Text Box"));
		menu.add(new EditMenuItem(EDIT_MODES[11], scheme, "edit", handler));
		menu.add(new EditMenuItem(EDIT_MODES[12], scheme, "edit", handler));
		menu.add(new EditMenuItem(EDIT_MODES[13], scheme, "edit", handler));
		menu.add(new EditMenuItem(EDIT_MODES[14], scheme, "edit", handler));
		menu.add(new EditMenuItem(EDIT_MODES[15], scheme, "edit", handler));
		menu.addSeparator();
		menu.add(new IndicatorMenuItem(null, scheme, null, null));
	}
	
	/**
	 * Together with the compare and overlay menus, this filter puts each indicator in exactly one
	 * menu: stocks in compare, non-stock overlays in overlays, and all others here.
	 */
	public static void buildIndicatorMenu(XContainer menu, ChartScheme scheme, XActionListener handler) {
		menu.add(new XMenuLabel("Indicators"));
		for(int i = 0; i < IndicatorData.INDICATORS.length; i ++) {
			IndicatorInfo indicator = IndicatorData.INDICATORS[i];
			if(!indicator.isOverlay && !indicator.isStock) {
				menu.add(new IndicatorMenuItem(indicator, scheme, "indicator:" + i, handler));
			}
		}
		menu.addSeparator();
		menu.add(new IndicatorMenuItem(null, scheme, null, null));
	}
	
	/**
	 * top adds Move, Zoom and "reset"; png adds the two export items. The constructor passes top
	 * false and png true.
	 */
	public static void buildToolsMenu(XContainer menu, ChartScheme scheme, XActionListener handler, boolean top, boolean png) {
		if(top) {
			menu.add(new XMenuLabel("Navigation"));
			menu.add(new EditMenuItem(EDIT_MODES[0], scheme, "edit", handler));
			menu.add(new EditMenuItem(EDIT_MODES[1], scheme, "edit", handler));
			menu.addSeparator();
			menu.add(new XMenuItem("Zoom 1:1", "reset", handler));
			menu.addSeparator();
		}
		menu.add(new XMenuLabel("Cursor Modes"));
		for(int i = 0; i < CURSOR_TYPES.length; i ++) {
			menu.add(new CursorMenuItem(CURSOR_TYPES[i], scheme, "cursor", handler));
		}
		menu.addSeparator();
		menu.add(new XMenuLabel("Settings"));
		for(int i = 0; i < FLAG_TYPES.length; i ++) {
			menu.add(new FlagMenuItem(FLAG_TYPES[i], scheme, "flag", handler));
		}
		if(png) {
			menu.add(new XMenuLabel("Export Chart"));
			menu.add(new XMenuItem("Export Screenshot as PNG file", "exportPNG", handler));
			menu.add(new XMenuItem("Export to CSV", "exportCSV", handler));
		}
	}
	
	/**
	 * Moves the origin to the centre of the area, draws a glyph within about seven pixels of it,
	 * and moves back. Integer division truncates toward zero, so -width / 2 equals -(width / 2):
	 * width 15 gives +7 and then -7. A type not listed draws nothing.
	 */
	public static void drawLineType(XGraphics graphics, int type, int width, int height) {
		graphics.translate(width / 2, height / 2);
		switch (type) {
			// The polyline count LINE.length - 2 leaves out the two bottom corners, (7, 7) and
			// (-7, 7), that case 4 uses to close the filled area under the same line.
			case 1: graphics.drawPolyline(LINE, 0, LINE.length - 2); break; //line
			case 2: //bar
				graphics.drawLine(0, -7, 0, 7);
				graphics.drawLine(-4, 3, 0, 3);
				graphics.drawLine(4, -3, 0, -3);
				break;
			case 3: //candles
				graphics.drawLine(0, -7, 0, 7);
				graphics.fillRect(-3, -5, 7, 11);
				break;
			case 5: //hollow candles
				graphics.drawLine(0, -7, 0, -5);
				graphics.drawLine(0, 7, 0, 5);
				graphics.drawRect(-3, -5, 6, 10);
				break;
			case 4: graphics.fillPolygon(LINE, 0, LINE.length); break; //area
			case 6: //renko
				graphics.drawRect(-6, 1, 4, 5);
				graphics.drawRect(-2, -4, 4, 5);
				graphics.fillRect(2, 1, 5, 6);
				break;
			case 7: //line break
				graphics.drawRect(-5, 1, 3, 6);
				graphics.drawRect(-2, -7, 3, 8);
				graphics.fillRect(1, 1, 4, 4);
				break;
			case 8: //kagi
				graphics.drawLine(-7, 4, -7, 7);
				graphics.drawLine(-7, 7, -2, 7);
				graphics.drawLine(-2, 7, -2, -6);
				graphics.drawLine(-2, -6, 2, -6);
				graphics.drawLine(2, -6, 2, 1);
				graphics.drawLine(2, 1, 7, 1);
				graphics.drawLine(3, -6, 3, 0);
				graphics.drawLine(3, 0, 7, 0);
				break;
			case 9: //point & figure
				graphics.drawLine(-4, 8, -1, 5);
				graphics.drawLine(-4, 5, -1, 8);
				graphics.drawLine(-4, -1, -1, 2);
				graphics.drawLine(-4, 2, -1, -1);
				graphics.drawLine(-4, -7, -1, -4);
				graphics.drawLine(-4, -4, -1, -7);
				graphics.drawOval(1, -2, 4, 4);
				graphics.drawOval(1, 4, 4, 4);
				break;
		}
		graphics.translate(- width / 2, - height / 2);
	}
	
	/**
	 * The small square is drawn for every type, so type 0 (None) shows only the square.
	 */
	public static void drawCursor(XGraphics graphics, int type, int width, int height) {
		graphics.translate(width / 2, height / 2);
		graphics.drawRect(-2, -2, 4, 4);
		//horizontal or crosshair
		if(type == 3 || type == 2) {
			graphics.drawLine(-7, 0, 7, 0);
		}
		//vertical or crosshair
		if(type == 3 || type == 1) {
			graphics.drawLine(0, -7, 0, 7);
		}
		graphics.translate(- width / 2, - height / 2);
	}
	
	/**
	 * Cases match the EDIT_MODES values. The four arrow modes reuse the single ARROW shape, which
	 * points up.
	 */
	public static void drawEditMode(XGraphics graphics, int type, int width, int height) {
		graphics.translate(width / 2, height / 2);
		switch (type) {
			case 3: //simple trend line
				graphics.drawLine(-5, 5, 5, -5);
				graphics.fillOval(-6, 4, 3, 3);
				graphics.fillOval(4, -6, 3, 3);
				break;
			case 4: //parallel trend channel
				graphics.drawLine(-5, 5, 5, -5);
				graphics.fillOval(-6, 4, 3, 3);
				graphics.fillOval(4, -6, 3, 3);
				graphics.drawLine(-1, 7, 7, -1);
				break;
			case 5: //horizontal line
				graphics.drawLine(-5, 0, 5, 0);
				graphics.fillOval(-6, -1, 3, 3);
				graphics.fillOval(4, -1, 3, 3);
				break;
			case 6: //vertical line
				graphics.drawLine(0, 5, 0, -5);
				graphics.fillOval(-1, 4, 3, 3);
				graphics.fillOval(-1, -6, 3, 3);
				break;
			case 7: //ray
				graphics.drawLine(-5, 5, 5, -5);
				graphics.fillOval(-6, 4, 3, 3);
				graphics.fillOval(0, -2, 3, 3);
				break;
			case 8: //arrow
				graphics.drawLine(-5, 5, 5, -5);
				graphics.fillOval(-6, 4, 3, 3);
				graphics.drawLine(5, -5, 2, -5);
				graphics.drawLine(5, -5, 5, -2);
				break;
			case 12: //text
				graphics.setFont(XFont.plain(10));
				graphics.drawText("Aa|", -6, 4);
				break;
			case 2: //move
				graphics.drawLine(-7, 0, 7, 0);
				graphics.drawLine(-7, 0, -5, 2);
				graphics.drawLine(-7, 0, -5, -2);
				graphics.drawLine(7, 0, 5, 2);
				graphics.drawLine(7, 0, 5, -2);
				break;
			case 9: //andrews pitchfork
				graphics.drawLine(-6, 6, 5, -5);
				graphics.drawLine(-3, -3, 3, 3);
				graphics.drawLine(-3, -3, 1, -7);
				graphics.drawLine(3, 3, 7, -1);
				break;
			case 11: //fib retracement
				graphics.drawLine(-6, -5, 6, -5);
				graphics.drawLine(-6, 0, 6, 0);
				graphics.drawLine(-6, 2, 6, 2);
				graphics.drawLine(-6, 5, 6, 5);
				break;
			case 1: //zoom
				graphics.drawOval(-3, -7, 10, 10);
				graphics.drawLine(0, -2, 4, -2);
				graphics.drawLine(2, -4, 2, 0);
				graphics.drawLine(-6, 6, -3, 3);
				graphics.drawLine(-5, 6, -3, 4);
				break;
			case 10: //gann fan
	            graphics.drawLine(-6, 6, 6, -6);
	            graphics.drawLine(-6, 6, 0, -6);
	            graphics.drawLine(-6, 6, 6, 0);
	            break;
			case 15: //arrow left
				// Each rotation is reversed right after drawing, so the translate back at the end
				// still uses unrotated axes.
				graphics.rotate(-90);
				graphics.drawPolygon(ARROW, 0, ARROW.length);
				graphics.rotate(90);
				break;
			case 16: //arrow right
				graphics.rotate(90);
				graphics.drawPolygon(ARROW, 0, ARROW.length);
				graphics.rotate(-90);
				break;
			case 13: //arrow up
				graphics.drawPolygon(ARROW, 0, ARROW.length);
				break;
			case 14: //arrow down
				graphics.rotate(180);
				graphics.drawPolygon(ARROW, 0, ARROW.length);
				graphics.rotate(-180);
				break;
		}
		graphics.translate(- width / 2, - height / 2);
	}
	
	/**
	 * base draws two REMOVE_ALL chevrons side by side, at -3 and +3 from the centre. The shifts
	 * -3, +6 and -3 sum to zero before the centring translation is undone. Otherwise a single
	 * REMOVE_LAST chevron is drawn.
	 */
	public static void drawRemoveLayer(XGraphics graphics, boolean base, int width, int height) {
		graphics.translate(width / 2, height / 2);
		if(base) {
			graphics.translate(-3, 0);
			graphics.fillPolygon(REMOVE_ALL, 0, REMOVE_ALL.length);
			graphics.translate(6, 0);
			graphics.fillPolygon(REMOVE_ALL, 0, REMOVE_ALL.length);
			graphics.translate(-3, 0);
		} else {
			graphics.fillPolygon(REMOVE_LAST, 0, REMOVE_LAST.length);
		}
		graphics.translate(- width / 2, - height / 2);
	}
	
	/**
	 * full draws two horizontal and two vertical lines at ±4; otherwise it draws a 12 by 12
	 * outline.
	 */
	public static void drawGrid(XGraphics graphics, boolean full, int width, int height) {
		graphics.translate(width / 2, height / 2);
		if(full) {
			graphics.drawLine(-7, -4, 7, -4);
			graphics.drawLine(-7, 4, 7, 4);
			graphics.drawLine(-4, -7, -4, 7);
			graphics.drawLine(4, -7, 4, 7);
		} else {
			graphics.drawRect(-6, -6, 12, 12);
		}
		graphics.translate(- width / 2, - height / 2);
	}
	
	/**
	 * Icon outlines as {x, y} pairs around the centred origin, kept within ±7. ARROW's apex is at
	 * (0, -6), so unrotated it points up.
	 */
	private static final double LINE[][] = { { -7, 5 }, { -2, -2 }, { 2, 0 }, { 7, -5 }, { 7, 7 }, { -7, 7 } };
	private static final double ARROW[][] = { { 0, -6 }, { 6, 0 }, { 3, 0 }, { 3, 6 }, { -3, 6 }, { -3, 0 }, { -6, 0 } };
	private static final double REMOVE_LAST[][] = { { -6, 0 }, { 2, -7 }, { 6, -7 }, { -2, 0 }, { 6, 7 }, { 2, 7 } };
	private static final double REMOVE_ALL[][] = { { -4, 0 }, { 0, -7 }, { 3, -7 }, { -1, 0 }, { 3, 7 }, { 0, 7 } };
	
	/**
	 * Sends its "symbol" action to this toolbar's onAction.
	 */
	private StockBox stockBox = new StockBox("", "symbol", this);
	private XMenuBar bar = new XMenuBar();
	private XDateBox start = null;
	private XDateBox end = null;
	
	/**
	 * The last symbol applied. The box may hold newer typed text, which getSymbol prefers.
	 */
	private XString symbol = XString.STRING_EMPTY;
	/**
	 * duration is in minutes and interval in seconds, both 0 until first set.
	 */
	private int duration = 0;
	private int interval = 0;
	private IndicatorWindow indicatorWindow = null;
	
	private ChartModule module = null;
	private ChartHandler handler = null;
	private ChartScheme scheme = null;
	
	/**
	 * The time menu must be added to bar first, because setDuration and setInterval treat
	 * bar.get(0) as the time menu.
	 */
	public ChartToolbar(ChartModule module, ChartHandler handler, ChartScheme scheme) {
		super(true, 8, 6);
		this.module = module;
		this.handler = handler;
		this.scheme = scheme;
		
		// The start box defaults to seven days (7 * 24 * 60 * 60 * 1000 ms) before the market
		// date. The end box starts empty, so a custom range falls back to the market date.
		start = new XDateBox(Connection.getInstance().serverTime().marketDate().derive(-7 * 24 * 60 * 60 * 1000L).format(FORMAT), FORMAT, 86400000L);
		end = new XDateBox("", FORMAT, 86400000L);
		
		XMenu timeMenu = buildToolbarMenu(TOOLBAR_MENU_TIME, scheme, "Time");
		XMenu chartMenu = buildToolbarMenu(TOOLBAR_MENU_CHART, scheme, "Chart");
		XMenu compareMenu = buildToolbarMenu(TOOLBAR_MENU_COMPARE, scheme, "Compare");
		XMenu overlayMenu = buildToolbarMenu(TOOLBAR_MENU_OVERLAY, scheme, "Overlays");
		XMenu indicatorsMenu = buildToolbarMenu(TOOLBAR_MENU_INDICATOR, scheme, "Indicators");
		XMenu toolsMenu = buildToolbarMenu(TOOLBAR_MENU_TOOLS, scheme, "Tools");
        
		bar.add(timeMenu);
        bar.add(chartMenu);
        bar.add(compareMenu);
        bar.add(overlayMenu);
        bar.add(indicatorsMenu);
        bar.add(toolsMenu);
		
        add(stockBox);
        add(bar);
        add(new ChartToolbarRemoveButton("Remove Last", false, scheme, "removeLast:0", this));
        add(new ChartToolbarRemoveButton("Remove All", true, scheme, "removeAll:0", this));
        
        //adds main menu items
        buildTimeMenu(timeMenu, scheme, this, start, end);
        buildChartMenu(chartMenu, scheme, this);
        buildCompareMenu(compareMenu, scheme, this);
        buildOverlayMenu(overlayMenu, scheme, this);
        buildIndicatorMenu(indicatorsMenu, scheme, this);
        buildToolsMenu(toolsMenu, scheme, this, false, true);
        
        indicatorWindow = new IndicatorWindow(module, handler);
	}
	
	public void setCompact(boolean compact) {
		updateMenuBar(this, bar, compact);
	}
	
	/**
	 * Prefers the typed box text and falls back to the last applied symbol while the box is empty.
	 */
	public XString getSymbol() {
		XString text = stockBox.getText();
		return !text.isEmpty() ? text : symbol;
	}
	
	public void setSymbol(XString symbol) {
		if(this.symbol.isEqual(symbol)) {
			return;
		}
		// When tick history availability differs between the old and new symbol, the allowed
		// intervals change. Zeroing this.duration first stops updateDuration from returning early,
		// so the same duration is reapplied. The symbol is stored before that, because setDuration
		// reads it through getSymbol.
		if(Connection.getInstance().hasHistoryTicks(this.symbol) != Connection.getInstance().hasHistoryTicks(symbol)) {
			this.symbol = symbol;
			stockBox.setText(this.symbol);
			int duration = this.duration;
			this.duration = 0;
			setDuration(duration);
		} else {
			this.symbol = symbol;
			stockBox.setText(this.symbol);
		}
	}
	
	public int getDuration() {
		return duration;
	}
	
	/**
	 * Passes the scheme's custom start and end for the -1 case, allows ticks and uses the
	 * non-compare interval rule. A null result leaves both duration and interval as they are.
	 */
	public void setDuration(int duration) {
		int[] update = updateDuration(bar.isEmpty() ? null : (XContainer)bar.get(0), 
				null, scheme.start, scheme.end, getSymbol(), true, false, this.duration, duration);
		if(update == null) {
			return;
		}
		this.duration = update[0];
		setInterval(update[1]);
	}
	
	public int getInterval() {
		return interval;
	}
	
	/**
	 * Keeps the current interval when updateInterval finds no change or no usable time menu.
	 */
	public void setInterval(int interval) {
		this.interval = updateInterval(bar.isEmpty() ? null : (XContainer)bar.get(0), null, this.interval, interval);
	}

	/**
	 * Recolours each menu in the bar from the scheme's border colour.
	 */
	public void updateScheme() {
		for(int i = 0; i < bar.size(); i ++) {
			bar.get(i).setForeground(scheme.background.border());
		}
	}
	
	/**
	 * Dispatches on the action text: exact names first, then "prefix:value" actions whose number
	 * or text follows the first colon.
	 */
	@Override
	public void onAction(XString action, XComponent source, XEvent event) {
		if(action.isEqual("exportPNG")) {
			// A call carrying a parameter treats it as the file name to export. Without one, a
			// file dialog opens with the same action and this listener, offering the scheme's
			// symbols with ':' turned into '-' plus ".png".
			if(event.parameter != null) {
				handler.exportToPNG((XString)event.parameter);
			} else {
				XDialog.askFile(this, scheme.symbols.replace(':', '-').append(".png"), true, "exportPNG", this);
			}
		} else if(action.isEqual("exportCSV")) {
			if(event.parameter != null) {
				handler.exportToCSV((XString)event.parameter);
			} else {
				XDialog.askFile(this, scheme.symbols.replace(':', '-').append(".csv"), true, "exportCSV", this);
			}
		} else if(action.isEqual("symbol")) {
			XString symbol = getSymbol();
			// Empty text is ignored, so no reload is requested without a symbol.
			if(!symbol.isEmpty()) {
				this.setSymbol(symbol);
				module.requestStocks(false, true, true);
				stockBox.setFocused(true);
			}
		} else if(action.isEqual("reset")) {
			handler.resetCharts();
		} else if(action.starts("duration:")) {
			int duration = XStringParser.afterInteger(action, ':');
			// Custom range: the end is settled first because the start fallback derives from it. A
			// missing end becomes the market date, and otherwise its time is set to market close.
			if(duration == -1) {
				scheme.start = start.getDate();
				scheme.end = end.getDate();
				if(scheme.end == null) {
					scheme.end = Connection.getInstance().serverTime().marketDate();
				} else {
					scheme.end.setTimeOnly(ServerTime.MARKET_END);
				}
				// With no start, or an end earlier than the start, the start becomes seven days
				// before the end.
				if(scheme.start == null || scheme.end.compare(scheme.start) < 0) {
					scheme.start = scheme.end.derive(-7 * 24 * 60 * 60 * 1000L);
				}
				// Normalised dates are written back so the boxes show what was actually used.
				scheme.start.setTimeOnly(ServerTime.MARKET_START);
				start.setDate(scheme.start);
				end.setDate(scheme.end);
			}
	        // For -1 this always recomputes, since updateDuration never returns early for the
	        // custom value.
	        setDuration(duration);
	        module.requestStocks(false, true, true);
		} else if(action.starts("interval:")) {
			setInterval(XStringParser.afterInteger(action, ':'));
	        module.requestStocks(false, true, true);
		} else if(action.starts("symbol:")) {
			module.setSymbol(XStringParser.after(action, ':'));
		} else if(action.starts("line:")) {
        	scheme.chartType = XStringParser.afterInteger(action, ':');
            handler.redrawCharts(true, true);
            module.sidebar.updateScheme();
        } else if(action.starts("cursor:")) {
        	scheme.crossType = XStringParser.afterInteger(action, ':');
            handler.redrawCharts(false, false);
            module.sidebar.updateScheme();
        } else if(action.starts("edit:")) {
        	scheme.editMode = XStringParser.afterInteger(action, ':');
            handler.redrawCharts(false, false);
            module.sidebar.updateScheme();
        } else if(action.starts("removeLast:")) {
        	handler.removeLayerLast(XStringParser.afterInteger(action, ':'));
            handler.redrawCharts(true, true);
        } else if(action.starts("removeAll:")) {
            handler.removeLayerAll(XStringParser.afterInteger(action, ':'));
            handler.redrawCharts(true, true);
        } else if(action.starts("flag:")) {
        	// A value with no case toggles nothing, but the charts are still redrawn.
        	switch(XStringParser.afterInteger(action, ':')) {
                case FLAG_GRID: scheme.showGrid = !scheme.showGrid; break;
                case FLAG_GRADIENT: scheme.showGradient = !scheme.showGradient; break;
                case FLAG_ANNOTATIONS: scheme.clearView = !scheme.clearView; break;
                case FLAG_PERCENT: scheme.isPercent = !scheme.isPercent; break;
                case FLAG_LOG_SCALE: scheme.logScale = !scheme.logScale; break;
                case FLAG_SNAP_POINTS: scheme.snapPoints = !scheme.snapPoints; break;
                case FLAG_DAY_END: scheme.showDayEnd = !scheme.showDayEnd; break;
                case FLAG_POST: scheme.showPost = !scheme.showPost; break;
                case FLAG_CLOSE: scheme.showClose = !scheme.showClose; break;
            }
        	handler.redrawCharts(true, true);
            module.sidebar.updateScheme();
        } else if(action.starts("indicator:")) {
            // The number is the position in IndicatorData.INDICATORS set by the compare, overlay
            // and indicator menus.
            indicatorWindow.show(XStringParser.afterInteger(action, ':'));
        }
	}
}
