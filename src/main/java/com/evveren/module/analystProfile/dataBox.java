/*
 * Builds a titled, bordered box whose width is always a percentage of the module width and whose
 * height is a percentage of the module height for bottom boxes, or plain pixels otherwise. The
 * constructor lays out a left gutter, a header (the title label, or a blank spacer when the box
 * sits inside a container), the supplied data container in the center and a 5px right spacer. draw
 * resizes the box from the module's current size on every paint, lets the superclass draw, then
 * paints the title text and a filled, outlined frame.
 */
package com.evveren.module.analystProfile;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class dataBox extends XPage implements XActionListener {
	/* Variables */
	public XLabel title = null;
	public XString titleText = null;
	public XPanel dataContainer = null;
	int width = 0, height = 0;
	boolean isRight = false, insideContainer = false, isList = false, isBottom = false;
	public AnalystProfileModule module = null;
	public AnalystProfileScheme scheme = null;
	
	/* Constructor */
	public dataBox(AnalystProfileModule module, AnalystProfileScheme scheme, int width, int height, boolean isRight, XString titleText, XPanel dataContainer, boolean insideContainer, boolean isList, boolean isBottom) {
		this.module = module;
		this.scheme = scheme;
		this.width = width;
		this.height = height;
		this.isRight = isRight;
		this.isList = isList;
		this.isBottom = isBottom;
		// Bottom boxes read height as a percent: height 30 in a 600px module gives 180px; other
		// boxes use height directly as pixels.
		int pixelHeight = isBottom ? (this.module.getHeight() * this.height) / 100 : this.height;
		setSize((this.module.getWidth() * this.width) / 100, pixelHeight);
		this.titleText = titleText;
		this.title = new XLabel(" ");
		title.setForeground(XColor.COLOR_WHITE);
		this.insideContainer = insideContainer;
		this.dataContainer = dataContainer;

		// List boxes get a 5px left gutter instead of 15px.
		int labelSpace;
		labelSpace = 15;
		if (isList) labelSpace = 5;
		setLeft(new XSpacer(labelSpace, 0));

		// The title label is two font lines plus 3px tall, or minus 7px for lists, so list headers
		// are 10px shorter.
		int fontH = (getFont().getHeight() * 2) + 3;
		if (isList) fontH = (getFont().getHeight() * 2) - 7;
		title.setSize(title.getWidth(), fontH);
		title.setFont(XFont.bold(scheme.moduleFontSize));

		if (!insideContainer) {
			setHeader(title);
			setCenter(this.dataContainer);
		} else {
			// Without a visible title, a spacer 8px shorter than the label still reserves header
			// space above the data container.
			setHeader(new XSpacer(0, title.getHeight() - 8));
			setCenter(this.dataContainer);
		}

		setRight(new XSpacer(5, 5));
	}

	/*****************************************************************************************/

	/* Overriding Methods */
	protected void draw(XGraphics graphics) {
		// Same sizing rule as the constructor, repeated on each paint so the box follows module
		// resizes.
		int w = (module.getWidth() * width) / 100;
		int hgt = isBottom ? (module.getHeight() * height) / 100 : height;
		setSize(w, hgt);		
		
		int h = getFont().getHeight();

     	super.draw(graphics);
     	
        int x = 0, y = 0;
        // Only boxes not on the right are inset 5px from the left edge.
        if (!isRight) x += 5;
        y += 5;
		graphics.setColor(scheme.headerColor);
		
		// When the box shows its own title, the frame starts one font line lower and the title is
		// drawn at baseline h.
		if (!insideContainer) {
			y += h;
			graphics.setColor(scheme.headerTextColor);
			graphics.drawText(titleText, x + 7, h);
		}
		
		graphics.setColor(scheme.containerBackground);
		// Fill and border both lose h + 7 vertically, e.g. h=14 and hgt=200 give a 179px frame;
		// the border is 1px narrower than the fill.
		graphics.fillRect(x, y, w - 5 - x, hgt - h - 7);
		graphics.setColor(scheme.headerColor);
		graphics.drawRect(x, y, w - x - 6, hgt - h - 7);
		
	}

	/**
	 * Required by XActionListener; no action is handled.
	 */
	public void onAction(XString tag, XComponent component, XEvent event) {
		
	}
}
