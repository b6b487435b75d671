/*
 * Builds a framed box whose width is a percentage of the module width and whose height is fixed.
 * The box paints its own header strip, title text, content background and border. Normally the
 * content sits in the centre under a blank label. When inTitle is true, the content itself becomes
 * the header and the title text is not drawn.
 */
package com.evveren.module.analystEstimate;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class dataBox extends XPage implements XActionListener {
	public XLabel title = null;
	private XString titleText = null;
	private XPanel dataContainer = null;
	private int width= 0;
	private int height= 0;
	private boolean isRight= false;
	private boolean insideTitle= false;
	public AnalystEstimateModule module = null;
	public AnalystEstimateScheme scheme = null;

	public dataBox(AnalystEstimateModule module, AnalystEstimateScheme scheme, int w, int h, boolean isRight, XString title, XPanel content, boolean inTitle) {
		super();

		this.module= module;
		this.scheme= scheme;
		this.width= w;
		this.height = h;
		this.isRight= isRight;
		// w is a percentage, so w = 50 on a module 1200 pixels wide gives a width of 600.
		this.setSize(this.module.getWidth() * this.width / 100, this.height);
		this.titleText = title;
		// The label holds only a space. It reserves the header height while draw paints titleText.
		this.title = new XLabel(" ");
		this.title.setForeground(this.scheme.headerTextColor);
		this.title.setSize(1, this.getFont().getHeight() + 14);
		this.insideTitle= inTitle;
		this.dataContainer= content;

		if(!inTitle){
			this.setHeader(this.title);
			this.setCenter(this.dataContainer);
		} else {
			this.setHeader(this.dataContainer);
		}

		this.setRight(new XSpacer(5, 5));
	}

	@Override
	protected void draw(XGraphics graphics) {
		// The size is recomputed on every draw so the box follows changes to the module width.
		int width = this.module.getWidth() * this.width / 100;
		int height = this.height;
		this.setSize(width, height);

		int rowHeight = this.getFont().getHeight() + 8;
		super.draw(graphics);

		// Boxes marked isRight start flush at x 0, while others are inset by 5 pixels.
		int x = this.isRight ? 0 : 5;
		int y = 5;

		graphics.setColor(this.scheme.headerColor);
		graphics.fillRect(x, y, width - 5 - x, rowHeight);

		if(!this.insideTitle){
			graphics.setColor(this.scheme.headerTextColor);
			graphics.drawText(this.titleText, x + 7, rowHeight);
		}

		graphics.setColor(scheme.containerBackground);
		// The content fill starts below the header strip and stops 7 pixels short of the height.
		// With a height of 200 and a row height of 22, it covers y 27 to 197.
		graphics.fillRect(x, y + rowHeight, width - 5 - x, height - rowHeight - 7);

		graphics.setColor(this.scheme.headerColor);
		graphics.drawRect(x, y, width - 6 - x, height - 7);
	}

	@Override
	public void onAction(XString type, XComponent c, XEvent e) {
	}
}
