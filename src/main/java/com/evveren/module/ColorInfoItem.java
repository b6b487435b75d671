/*
 * Shows an editable color as a 24x24 swatch. A click opens a color dialog that reports back
 * through the "window" action, and change then writes the new value into the shared color object
 * in place and asks the settings window to update the scheme. reset keeps a copy for cancel to
 * restore, and update takes a new copy once the edit is kept.
 */
package com.evveren.module;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class ColorInfoItem extends XSpacer implements XActionListener
{
	public XColor color = null;
	public XColor reset = null;
	private ModuleSettings window = null;
	
	public ColorInfoItem(ModuleSettings window, XColor color)
	{
		super(24, 24);
		
		this.window = window;
		this.color = color;
		// A separate copy is taken, because color itself is changed in place.
		this.reset = new XColor(color.build());
		
		setBackground((this.color));
		setAction("color");
		addActionListener(this);
	}
	
	public void update()
	{
		this.reset = new XColor(color.build());
	}
	
	public void cancel()
	{
		// The old value is restored into the same object, so every holder of that color sees the
		// change revert.
		color.set(reset);
		setBackground(color);
	}

	public void change(XColor color)
	{
		this.color.set(color);
		setBackground(this.color);
		
		window.updateScheme();
	}
	
	@Override
	public void onAction(XString action, XComponent source, XEvent event)
	{
		if (action.isEqual("color"))
			XDialog.askColor(this, color, "window", this);
		else if (action.isEqual("window"))
		change((XColor) event.parameter);
	}

	@Override
	protected void draw(XGraphics graphics)
	{
		super.draw(graphics);
		
		graphics.setColor(getBackground());
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(XColor.COLOR_GRAY);
		graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
}
