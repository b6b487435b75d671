/*
 * Lays out the spreads table as a page with a fixed header above a scrollable body and passes font
 * changes to both. update repaints both halves.
 */
package com.evveren.module.spreads.future;

import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.graphics.XFont;

final class Table extends XPage
{
	private TableHeader header;
	private TableBody body;

	public Table (FutureSpreadsModule module)
	{
		this.header = new TableHeader (module);
		this.body = new TableBody (module);

		XScroll scroll = new XScroll (body, false, true);
		setHeader (header);
		setCenter (scroll);
	}

	@Override
	public void setFont (XFont font)
	{
		super.setFont (font);

		// header and body are still null if setFont runs before the constructor has assigned them,
		// so only the page's own font is set then.
		if (font == null || header == null || body == null)
			return;

		header.setFont (font);
		// Header height is the font height plus 8, the same row height TableBody and TableHeader
		// use when painting.
		header.setSize (-1, font.getHeight () + 8);
		body.setFont (font.derive (0, 0));
	}

	void update ()
	{
		header.redraw ();
		body.redraw ();
	}
}
