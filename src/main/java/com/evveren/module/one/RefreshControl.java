/*
 * Control button that paints a refresh icon: the whole control is filled with the background
 * colour, then two arcs and two filled arrowheads are drawn in the foreground colour.
 */
package com.evveren.module.one;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XFrameControl;
import com.fendafen.graphics.XGraphics;

///////////////////////////////////////////////////////////////
/**
 * Refresh Control.
 */
///////////////////////////////////////////////////////////////
class RefreshControl extends XFrameControl
{
	private static final double[][] ARROW_UP_MESH = {{0, 0}, {0, 6}, {6, 3}};
	private static final double[][] ARROW_DOWN_MESH = {{0, 0}, {0, -6}, {-6, -3}};

	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	public RefreshControl(Object action, XActionListener listener)
	{
		super(0, "Refresh", null, action, listener);
	}

	///////////////////////////////////////////////////////////////
	// draw
	///////////////////////////////////////////////////////////////
	protected void draw(XGraphics graphics)
	{
		super.draw(graphics);

		///////////////////////////////////////////////////////////////
		// draw
		graphics.setColor(getBackground());
		graphics.fillRect(0, 0, getWidth(), getHeight());

		// The refresh glyph of MarketTime on the 16x16 grid: two arcs with an arrowhead at each
		// open end.
		graphics.setColor(getForeground());
		// Both arcs lie on the same 12-pixel circle at (2,2); spans of 140 degrees starting at 20
		// and at 200 leave two 40-degree gaps, at the left and right edges.
		graphics.drawArc(2, 2, 12, 12, 20, 140);
		graphics.drawArc(2, 2, 12, 12, 200, 140);

		// Moves the origin to the circle's left edge at mid height, (2,8), so the arrowhead mesh
		// is given relative to the gap it sits in.
		graphics.translate(2, 8);
		graphics.fillPolygon(ARROW_UP_MESH, 0, ARROW_UP_MESH.length);
		// Moves to (14,8), the right edge; the second mesh is the first one mirrored through the
		// origin.
		graphics.translate(12, 0);
		graphics.fillPolygon(ARROW_DOWN_MESH, 0, ARROW_DOWN_MESH.length);
		// Undoes both moves, -14 and -8 in total, so the graphics origin is left as it was.
		graphics.translate(-14, -8);

	}

}
