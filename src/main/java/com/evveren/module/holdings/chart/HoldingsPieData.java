/*
 * Holds the inputs for one pie chart: its size, a center label, and parallel arrays of slice
 * names, percentages and colors. percentageCalculate rescales the percentages into a new array.
 */
package com.evveren.module.holdings.chart;

import com.fendafen.collection.XArray;
import com.fendafen.collection.XIterator;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class HoldingsPieData extends XObject {

	public XString type;
	public int w;
	public int h;
	public XString centerText;
	public XColor centerTextColor;
	public XArray<XString> name;
	public XArray<Double> percentage;
	public XArray<XColor> color;

	public HoldingsPieData(final XString type, final int w, final int h, final XString centerText, final XColor centerTextColor, final XArray<XString> name, final XArray<Double> percentage, final XArray<XColor> color) {
		this.type = type;
		this.w = w;
		this.h = h;
		this.centerText = centerText;
		this.centerTextColor = centerTextColor;
		this.name = name;
		this.percentage = percentage;
		this.color = color;
	}

	/**
	 * Replaces percentage with a new array in which each value is multiplied by 36 and divided by
	 * 100, so 50.0 becomes 18.0. The old array object is left unchanged, and calling this twice
	 * scales the values again.
	 */
	void percentageCalculate() {
		final XArray<Double> percentageTemp = new XArray<Double>();
		XIterator<Double> it = percentage.iterator();
		while (!it.isEmpty()) {
			double val;
			final Double key = it.next();
			val = key * 36.0 / 100.0;
			percentageTemp.add(val);
		}
		percentage = percentageTemp;
	}
}
