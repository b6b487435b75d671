/*
 * A mutable pair of doubles; equality is exact and ordering looks only at x.
 */
package com.fendafen.graphics;

import com.fendafen.object.XObject;

/**
 * XPoint
 */
public class XPoint extends XObject {

	/**
	 * x
	 */
	public double x = 0;

	/**
	 * y
	 */
	public double y = 0;

	/**
	 * khoi tao
	 */
	public XPoint() {
		this(0, 0);
	}

	/**
	 * khoi tao
	 */
	public XPoint(double x, double y) {
		set(x, y);
	}

	/**
	 * set
	 */
	public void set(double argX, double argY) {
		x = argX;
		y = argY;
	}

	@Override
	public boolean isEqual(Object object) {
		return object instanceof XPoint && x == ((XPoint) object).x && y == ((XPoint) object).y;
	}

	@Override
	public int compare(Object object) {
		double value = x - ((XPoint) object).x;
		// Differences of 1 or more are truncated to int, so 2.7 gives 2. Smaller ones become their
		// sign, so 0.3 gives 1.
		return Math.abs(value) >= 1 ? (int) value : (value > 0 ? 1 : (value < 0 ? -1 : 0));
	}

}
