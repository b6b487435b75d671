/*
 * Sets up the futures-chain chart to plot earnings estimates as circled points on a white curve
 * over a transparent background, with Arial label and symbol fonts. setDataList hands the points
 * to the parent, then derives the y range, lays out x coordinates and repaints.
 */
package com.evveren.module.earningEstimate;

import com.evveren.module.futureChain.FuturesChainChart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;

public class EarningEstimateChart extends FuturesChainChart {

	public EarningEstimateChart() {

		init();
	}

	private void init() {
		setY_AXIS_X_COORD(120); // adjust this to have longer data string shown on left side.
		setTopMargin(35);
		createExtraDataContainer();

		setDrawCircle(true);
		setDrawMousePosition(false);
		setCurveColor(Color.white);
		setDrawExtraDataStringsWithRightAdjust(true);

		setOpaque(false);
	}

	@Override
	public void setDataList(List<Data> list) {
		if (list == null || list.isEmpty()) {
			return;
		}

		super.setDataList(list);

		double min = 0D;
		double max = 0D;
		double v = 0D;
		// i grows only for non-null points, so the first non-null y seeds both min and max; if
		// every entry is null both stay 0.
		int i = 1;
		for (Data d : list) {
			if (d == null)
				continue;
			v = d.getY();
			if (i == 1)
				min = max = v;
			else {
				if (v < min)
					min = v;

				if (v > max)
					max = v;
			}
			i++;
		}

		// widen the y range slightly
		setyMin(min - Math.abs(min) * 0.001);
		setyMax(max + Math.abs(max) * 0.001);

		determineXCoordNumbers();

		repaint();
	}


	@Override
	protected void setXLabelFont(Graphics2D g) {
		g.setFont(new Font("Arial", Font.PLAIN, 10));

	}

	@Override
	protected void setYLabelFont(Graphics2D g) {
		g.setFont(new Font("Arial", Font.PLAIN, 10));
	}

	@Override
	protected void setXAxisRightPoint() {

		super.setXAxisRightPoint();

		Dimension d = getSize();
		int w = d.width;
		int h = d.height;
		// Runs after the parent's calculation and overrides it, keeping the axis end 30 pixels
		// inside the current width.
		setX_AXIS_RIGHT_X_COORD(w - 30);

	}

	public void clearScreen() {
		setClearScreen(true);
		removeAll();
		revalidate();
		repaint();
	}

	@Override
	protected String getSymbolText() {
		return getSymbol();
	}

	@Override
	protected Font getSymbolTextFont() {
		return new Font("Arial", Font.BOLD, 13);
	}
}
