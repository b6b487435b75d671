/*
 * Grid-size menu item whose action string is "source:value". It reports itself checked when the
 * scheme's gridX equals its value and then draws a filled check mark.
 */
package com.evveren.module.chartGrid;

import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.ChartToolbarInfo;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class GridMenuItem extends XMenuItem {

	protected ChartToolbarInfo info = null;
	protected ChartScheme scheme = null;

	private static final double[][] CHECK = new double[][] {{0.0,0.0},{6.0,-6.0},{0.0,6.0},{-4.0,-4.0}};

	//
	// XComponent
	//

	public GridMenuItem(ChartToolbarInfo info,ChartScheme scheme,Object source,XActionListener listener) {
		// For example, source "grid" and value 3 give "grid:3", which the toolbar parses.
		super(info.label,new XString("%s:%d",source,info.value),listener);
		this.info = info;
		this.scheme = scheme;
	} //GridMenuItem

	//
	// XMenuItem
	//

	@Override public boolean getChecked() {
		return scheme.gridX == info.value;
	} //getChecked

	@Override protected void draw(XGraphics g) {
		super.draw(g);
		// Both sizes come from the height, so the icon area is a square as tall as the item.
		int w = getHeight();
		int h = getHeight();

		g.setColor(getChecked() ? XColor.COLOR_BLACK : XColor.COLOR_LIGHT);
		drawIcon(g,w,h);
	} //draw

	protected void drawIcon(XGraphics g,int w,int h) {
		if(getChecked() == true) {
			// The origin moves to the square's centre for the CHECK points and then back, so later
			// drawing is not offset.
			g.translate(w / 2,h / 2);
			g.fillPolygon(CHECK,0,CHECK.length);
			g.translate(-w / 2,-h / 2);
		} //if
	} //drawIcon
} //GridMenuItem
