/*
 * Sets the grid module's defaults: a linkable simple module showing four comma-separated symbols
 * in a 2 x 2 grid, with gradient and grid lines off.
 */
package com.evveren.module.chartGrid;

import com.evveren.module.chart.ChartScheme;
import com.fendafen.object.XString;

public class ChartGridScheme extends ChartScheme {

	public ChartGridScheme(ChartGridModule module) {
		super(module,"Technical Charts Grid",17,null);

		isLinkable = true;
		isSimple = true;
		isAdvanced = false;

		showTitle = true;
		allowClose = true;
		showGradient = false;
		showGrid = false;

		symbols = new XString("GOOG,AAPL,MSFT,YHOO");
		gridX = 2;
		gridY = 2;
		chartType = 1;
		crossType = 3;
	} //ChartGridScheme
} //ChartGridScheme
