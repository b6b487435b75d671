/*
 * Paints the eight column titles using the same width formula as TableBody, so each title lines up
 * with its cells. Every draw resizes the header to the module width and one row height.
 */
package com.evveren.module.analystEstimate;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XGraphics;

class TableHeader extends XSpacer {
	private AnalystEstimateModule module = null;
	private AnalystEstimateScheme scheme = null;

	public TableHeader(AnalystEstimateModule module,AnalystEstimateScheme scheme ) {
		super(-2, 0);
		this.module = module;
		this.scheme = scheme;
	}

	@Override
	protected void draw(XGraphics g) {
		int rowHeight = this.getFont().getHeight() + 8;
		this.setSize(this.module.getWidth(), rowHeight);

		int startX = 0, startY = 0;

		// These offsets mirror TableBody.draw and its hit tests. Changing one here requires the
		// matching change there.
		int column = (this.module.getWidth() - 10) / 8;
		
		startX += this.drawHeader(g, "Analyst Name", startX, startY, column + 40, rowHeight);
		startX += this.drawHeader(g, "Firm", startX, startY, column + 25, rowHeight);
		startX += this.drawHeader(g, "Rank", startX, startY, column + 3, rowHeight);
		startX += this.drawHeader(g, "Position", startX, startY, column -25, rowHeight);
		startX += this.drawHeader(g, "Price Target", startX, startY, column - 10, rowHeight);
		startX += this.drawHeader(g, "Action", startX, startY, column - 10, rowHeight);
		startX += this.drawHeader(g, "Date", startX, startY, column, rowHeight);
		startX += this.drawHeader(g, "Article", startX, startY, column - 25, rowHeight);
	}

	/**
	 * Centres the text when it fits. For a width of 100 and text 60 pixels wide, the text starts
	 * at startX + 20. Wider text starts at startX. The method returns the width so the caller can
	 * advance startX.
	 */
	private int drawHeader(XGraphics graphics, Object text, int startX, int startY, int width, int height) {
		graphics.setColor(this.scheme.headerColor);
		graphics.fillRect(startX, startY, width, height);

		graphics.setColor(this.scheme.headerTextColor);
		int textW = graphics.getFont().getWidth(text, graphics);
		int x = (width > textW) ? startX + (width - textW) / 2 : startX;
		graphics.drawText(text, x, startY + (height + graphics.getFont().getSize()) / 2);

		// The outline in the background colour separates neighbouring titles.
		graphics.setColor(this.scheme.background);
		graphics.drawRect(startX, startY, width, height);

		return width;
    }
}
