/*
 * Bundles the labels, colours, size and centre text for a pie. On construction it rescales each
 * percentage by 36/100, so an input of 50 is stored as 18.0.
 */
package com.evveren.module.analystEstimate;

import com.fendafen.collection.XArray;
import com.fendafen.collection.XIterator;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class AnalystPieData extends XObject {
	
	public XString		type		= null;
	public int			w 			= 0;
	public int			h 			= 0;
	public XString	centerText	= null;
	public XColor		centerTextColor	= null;
	public XArray<XString>	name		= new XArray<XString>();
	public XArray<Double>		percentage	= new XArray<Double>();
	public XArray<XColor>	color		= new XArray<XColor>();
	
	
	public AnalystPieData(XString type, int w, int h, XString centerText, XColor centerTextColor,
						XArray<XString> name, XArray<Double> percentage, XArray<XColor> color) {
		super();
		
		this.type	= type;
		this.w		= w;
		this.h		= h;
		this.centerText			= centerText;
		this.centerTextColor	= centerTextColor;
		this.name		= name;
		this.percentage	= percentage;
		this.color		= color;
		
		// Replaces the percentage field with a new array, leaving the caller's array unmodified by
		// this class.
		this.percentageCalculate();
	}
	
	/**
	 * Keeps the order and count of the entries, and empty input gives an empty array. Each value
	 * is multiplied before dividing, in double arithmetic.
	 */
	void percentageCalculate () {
		XArray<Double> result= new XArray<Double>();
		for(XIterator<Double> it= this.percentage.iterator(); !it.isEmpty();){
			double value= it.next();
			result.add(value * 36 / 100);
		}
		this.percentage = result;
	}
}
