/*
 * Text box that holds a date in a given format, with minus and plus marks drawn at its two ends.
 * XDateListener steps the date by the step amount when those ends are clicked. The text is parsed
 * with the format on each getDate call, and the marks dim when it does not parse.
 */
package com.fendafen.component;

import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class XDateBox extends XTextBox {
	private XString format = null;
	private long step = 0;
	
	public XDateBox(Object text, Object format, long step) {
		this(text, format, step, null, null);
	}
	
	public XDateBox(Object text, Object format, long step, Object action, XActionListener listener) {
		// The field width is the format's length, or 8 when there is no format.
		super(text, format != null ? format.toString().length() : 8, action, listener);
		this.format = XString.get(format);
		setGravity(2, 2);
		setStep(step);
		setAutoSelect(false);
		addMotionListener(new XDateListener(this));
	}
	
	public XDate getDate() {
		return XStringParser.parseDate(getText(), format, null);
	}
	
	public void setDate(XDate date) {
		setText(date.format(format));
		redraw();
	}
	
	public long getStep() {
		return step;
	}
	
	public void setStep(long step) {
		this.step = step;
	}
	
	@Override
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		
		int width = getWidth();
		int height = getHeight();
		
		graphics.setColor(getForeground().derive(getDate() != null ? -.2 : -.5, true));
		// Draws a minus bar on the left and a plus made of a bar and a vertical stroke on the
		// right, each inset within a square as wide as the height.
		graphics.fillRect(8, height / 2 - 1, height - 15, 2);
		graphics.fillRect(width - height + 8, height / 2 - 1, height - 15, 2);
		graphics.fillRect(width - height / 2 - 1, 7, 2, height - 15);
		
		// An empty box shows the format in upper case as a hint.
		if (getText().isEmpty() && format != null) {
			graphics.setColor(getForeground().derive(-.5, true));
			graphics.drawTextAligned(format.upperCase(), 0, 0, width, height, 2, 2);
		}
	}
}
