package com.fendafen.graphics;

import com.fendafen.object.XObject;

/**
 * Rectangle (x, y, w, h). Equality stays by identity: annotations extend it and are removed by
 * equals.
 */
public class XBounds extends XObject {

	public double x = 0;

	public double y = 0;

	public double w = 0;

	public double h = 0;

	public XBounds() {
		this(0, 0, 0, 0);
	}

	public XBounds(double x, double y, double w, double h) {
		set(x, y, w, h);
	}

	public void set(double argX, double argY, double argW, double argH) {
		x = argX;
		y = argY;
		w = argW;
		h = argH;
	}

	/**
	 * Edges count as inside.
	 */
	public boolean contains(double px, double py) {
		return px >= x && px <= x + w && py >= y && py <= y + h;
	}

}
