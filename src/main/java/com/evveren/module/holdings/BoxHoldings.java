/*
 * Draws a titled panel whose width is a percentage of the module's width and whose height is fixed
 * in pixels. The constructor places a blank header label, the data container and a 5-pixel right
 * spacer. On every paint, draw first recomputes the size, then paints the header bar, the title
 * text, the body fill and the outline.
 */
package com.evveren.module.holdings;

import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class BoxHoldings extends XPage {

	public XLabel title;
	private XString titleText;
	private XPage dataContainer;
	/**
	 * Percentage of the module width, not pixels; for a module 800 wide, 50 gives 400.
	 */
	private int width;
	private int height;
	private boolean isRight;
	public HoldingsModule module;
	public HoldingsScheme scheme;

	public BoxHoldings(HoldingsModule module, final HoldingsScheme scheme, int width, int height, boolean isRight, final XString title, final XPage dataContainer) {
		this.module = module;
		this.scheme = scheme;
		this.width = width;
		this.height = height;
		this.isRight = isRight;
		setSize(this.module.getWidth() * this.width / 100, this.height);
		this.titleText = title;
		this.title = new XLabel(" ");
		this.title.setForeground(scheme.headerTextColor);
		// The label holds only a space, so it just reserves header height; the real title is
		// painted in draw.
		this.title.setSize(1, this.getFont().getHeight() + 14);
		this.dataContainer = dataContainer;
		setHeader(this.title);
		setCenter(this.dataContainer);
		setRight(new XSpacer(5, 5));
	}

	@Override
	protected void draw(final XGraphics graphics) {
		final int w = this.module.getWidth() * this.width / 100;
		final int h = this.height;
		this.setSize(w, h);
		// With a 12-pixel font, titleH is 20: the bar spans y 5 to 25, and the body starts at 25
		// with height h - 27.
		final int titleH = this.getFont().getHeight() + 8;
		super.draw(graphics);
		int x = (this.isRight ? 0 : 5);
		int y = 5;
		graphics.setColor(this.scheme.headerColor);
		graphics.fillRect(x, y, w - 5 - x, titleH);
		y += titleH;
		graphics.setColor(this.scheme.headerTextColor);
		graphics.drawText(this.titleText, x + 7, titleH);
		graphics.setColor(this.scheme.background);
		graphics.fillRect(x, y, w - 5 - x, h - titleH - 7);
		graphics.setColor(this.scheme.headerColor);
		graphics.drawRect(x, y, w - 6 - x, h - titleH - 7);
	}
}
