package com.evveren.module.chart;

import com.fendafen.object.XObject;
import com.fendafen.object.XString;

/**
 * Implements generic chart toolbar item info.
 */
public class ChartToolbarInfo extends XObject {

	// Variables
	public XString label = null;
	/**
	 * Becomes the suffix of the menu action and is compared with scheme fields by the item
	 * subclasses.
	 */
	public int value = 0;

	/**
	 * Constructs chart toolbar item info.
	 * 
	 * @param label label
	 * @param value value
	 */
	public ChartToolbarInfo(Object label, int value) {
		this.label = XString.get(label);
		this.value = value;
	}

	/**
	 * The label is the string form of the item.
	 */
	public XString string() {
		return label;
	}

}
