/*
 * Adapts the futures chain chart to show one series of fundamental values. It widens the y-axis
 * margin to 120, pulls the x axis's right end 30 pixels in from the width, and uses 10-point
 * labels. Loading a list sets a slightly padded y range from the non-null points, recomputes the x
 * coordinates and repaints.
 */
package com.evveren.module.fundamental;

import com.evveren.module.futureChain.FuturesChainChart;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;

public class FundamentalChart extends FuturesChainChart {
	public FundamentalChart() {
		super();
		setY_AXIS_X_COORD(120);
	}

	public void clearScreen() {
		setClearScreen(true);
		removeAll();
		revalidate();
		repaint();
	}

	public void setDataList(List<Data> dataList) {
		// A null or empty list is ignored, so the chart keeps whatever it showed before.
		if (dataList == null || dataList.isEmpty()) {
			return;
		}
		super.setDataList(dataList);
		double min = 0.0d;
		double max = 0.0d;
		boolean first = true;
		for (Data d : dataList) {
			if (d == null) {
				continue;
			}
			if (first) {
				first = false;
				min = max = d.getY();
				continue;
			}
			if (min > d.getY()) {
				min = d.getY();
			}
			if (max < d.getY()) {
				max = d.getY();
			}
		}
		// Each bound is padded by 0.1% of its magnitude so the extreme points clear the frame; min
		// 200 and max 250 give 199.8 to 250.25. A list holding only nulls leaves both at 0.0.
		setyMin(min - Math.abs(min) * 0.001d);
		setyMax(max + Math.abs(max) * 0.001d);
		determineXCoordNumbers();
		repaint();
	}

	protected String getSymbolText() {
		return getSymbol();
	}

	protected Font getSymbolTextFont() {
		return new Font("Arial", Font.BOLD, 13);
	}

	protected void setXLabelFont(Graphics2D g2) {
		g2.setFont(new Font("Arial", Font.PLAIN, 10));
	}

	protected void setYLabelFont(Graphics2D g2) {
		g2.setFont(new Font("Arial", Font.PLAIN, 10));
	}

	protected void setXAxisRightPoint() {
		super.setXAxisRightPoint();
		setX_AXIS_RIGHT_X_COORD(getWidth() - 30);
	}
}
