/*
 * Draws a line of recent sale prices from a quote history over eight dotted price gridlines.
 * update finds the price range and clears the cached label width axisW. draw remeasures the labels
 * when axisW is negative, then maps quotes to pixels with getX and getY. A missing history or a
 * flat range shows Loading instead.
 */
package com.evveren.module.timeAndSales.chart;

import com.evveren.connection.Quote;
import com.evveren.module.timeAndSales.TimeAndSalesModule;
import com.fendafen.collection.XArray;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class TimeAndSalesChart extends XSpacer {
	private static final int LINE_COUNT = 8;
	private final TimeAndSalesModule module;
	XArray<Quote> history = new XArray<Quote>();
	private double min;
	private double max;
	private int axisW;

	public TimeAndSalesChart(TimeAndSalesModule module) {
		super(-2, 140);
		this.module = module;
		setFont(XFont.bold(10));
	}

	public void setFont(XFont font) {
		// Label widths depend on the font, so -1 makes draw remeasure them.
		axisW = -1;
		super.setFont(font);
	}

	public void update(XArray<Quote> history) {
		this.history = history;
		if (history != null) {
			for (int i = 0; i < history.size(); i++) {
				Quote quote = history.get(i);
				double recentPrice = quote.recentPrice;
				double low = (quote.low > recentPrice) ? recentPrice : quote.low;
				double high = (quote.high < recentPrice) ? recentPrice : quote.high;
				// The i > 0 test lets the first quote seed min and max, and both are widened to
				// include each recentPrice; an empty history leaves the old range.
				min = (i > 0 && min < low) ? min : low;
				max = (i > 0 && max > high) ? max : high;
			}
			axisW = -1;
		}
		redraw();
	}

	protected void draw(XGraphics g) {
		super.draw(g);
		int w = getWidth();
		int h = getHeight();
		// A flat range counts as not loaded, which also keeps getY from dividing by zero.
		if ((history == null) || (min >= max)) {
			g.setFont(XFont.bold(20));
			g.setColor(module.scheme.gridLineColor);
			g.drawTextAligned("Loading...", 0, 0, w, h, 2, 2);
			return;
		}
		int textH = g.getFont().getHeight();
		if (axisW < 0) {
			for (int i = 0; i < LINE_COUNT; i++) {
				int textW = g.getFont().getWidth(getLabel(getPrice(i)), g);
				if (axisW < textW) {
					axisW = textW;
				}
			}
		}
		for (int i = 0; i < LINE_COUNT; i++) {
			double price = getPrice(i);
			int y = getY(price, h, textH);
			g.setColor(module.scheme.gridLineColor.move(XColor.COLOR_LIGHT, 0.3));
			g.drawTextAligned(getLabel(price), 2, y - textH - 2, axisW + 4, textH, 3, 1);
			g.setColor(module.scheme.gridLineColor.move(XColor.COLOR_LIGHT, 0.3));
			g.drawLineDotted(8, y, w - 8, y, 4);
		}
		g.setStroke(2);
		// Starting at 1 means getX runs only when there are two or more quotes, so its size - 1 is
		// never zero.
		for (int i = 1; i < history.size(); i++) {
			int x1 = getX(i - 1, w);
			int x2 = getX(i, w);
			Quote l1 = history.get(i - 1);
			Quote l2 = history.get(i);
			// sale
			g.setColor(module.scheme.saleColor);
			g.drawLine(x1, getY(l1.recentPrice, h, textH), x2, getY(l2.recentPrice, h, textH));
		}
		g.setStroke(1);
		g.setColor(module.scheme.gridLineColor);
		g.drawLine(axisW + 8, 4, axisW + 8, h - 4);
		g.drawLine(w - 8, 4, w - 8, h - 4);
	}

	private double getPrice(int line) {
		return min + (max - min) * line / (LINE_COUNT - 1);
	}

	private XString getLabel(double price) {
		return XNumber.format(price, ',', 0, 2);
	}

	private int getX(int i, int w) {
		// Index 0 lands rightmost; with w 300 and axisW 30, five quotes sit at x 299, 236, 173,
		// 110 and 47.
		return w + 29 - (axisW + (w - axisW - 18) * i / (history.size() - 1));
	}

	private int getY(double price, int h, int textH) {
		// Higher prices sit higher; with h 140 and textH 12, min maps to y 120 and max to y 24.
		return (int) (h - textH - 8 - (h - 3 * textH - 8) * (price - min) / (max - min));
	}
}
