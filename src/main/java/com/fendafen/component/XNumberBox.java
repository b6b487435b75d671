/*
 * Makes a read-only numeric box on top of XTextBox, holding a value between a minimum and a
 * maximum. The value lives as formatted text and is parsed back on demand. XNumberListener changes
 * it by one step when the left or right end is clicked. The draw method paints a minus sign at the
 * left end and a plus sign at the right end, each dimmed further once the value reaches the
 * matching limit.
 */
package com.fendafen.component;

import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XStringParser;

import javax.swing.JTextField;

// ------------------------------------------------------------------------
//  class definition
// ------------------------------------------------------------------------
public class XNumberBox extends XTextBox {
	/**
	 * The amount added or taken away per click. A step of zero makes clicks do nothing.
	 */
	private double step = 0.0;
	private double minimum = 0.0;
	private double maximum = 0.0;
	
	// ------------------------------------------------------------------------
	//  Public Methods
	// ------------------------------------------------------------------------
	public XNumberBox(double number, double minimum, double maximum, double step, Object receiver, XActionListener listener) {
		super(null, 2, receiver, listener);

		setGravity(2, 2);
		// The limits are set before the number, though setNumber does not clamp against them.
		setMinimum(minimum);
		setMaximum(maximum);
		setStep(step);
		setNumber(number);
		setAutoSelect(false);
		
		addMotionListener(new XNumberListener(this));

		JTextField text = (JTextField)getNative();
		// Typing and focus are turned off, so the value only changes through clicks handled by
		// XNumberListener or through setNumber.
		text.setEditable(false);
		text.setFocusable(false);
	}

	public int getInteger() {
		// Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
		return (int)getDouble();
	}
	
	public double getDouble() {
		// Text that does not parse falls back to the midpoint of the limits. For example, with
		// limits 0 and 10, bad text reads as 5.0.
		return XStringParser.parseDouble(getText().trim(), (minimum + maximum) / 2);
	}

	public void setNumber(double number) {
		setText(XNumber.format(number, '\0', 0, 2));
		redraw();
	}

	public double getStep() {
		return step;
	}

	public void setStep(double step) {
		this.step = step;
	}

	public double getMinimum() {
		return minimum;
	}

	public void setMinimum(double minimum) {
		// Only the limit is stored. A value already outside the new range is left as it is until
		// the next click clamps it.
		this.minimum = minimum;
	}

	public double getMaximum() {
		return maximum;
	}

	public void setMaximum(double maximum) {
		this.maximum = maximum;
	}

	@Override protected void draw(XGraphics graphics) {
		super.draw(graphics);

		int width = getWidth();
		int height = getHeight();
		double number = getDouble();

		graphics.setColor(getForeground().derive(number > getMinimum() ? -0.2 : -0.5, true));
		// Draws the minus bar at the left end, with a derive factor of -0.5 once the value is at
		// or below the minimum and -0.2 otherwise.
		graphics.fillRect(8, height / 2 - 1, height - 15, 2);
		
		graphics.setColor(getForeground().derive(number < getMaximum() ? -0.2 : -0.5, true));
		// The plus sign at the right end is drawn as a horizontal bar and a vertical bar crossing
		// at the centre of the right-hand square.
		graphics.fillRect(width - height + 8, height / 2 - 1, height - 15, 2);
		graphics.fillRect(width - height / 2 - 1, 7, 2, height - 15);
	}
}
