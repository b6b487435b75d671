/*
 * Control button that paints a gear icon: a background fill, then the gear outline filled in the
 * foreground colour, then a background-coloured circle over its centre.
 */
package com.evveren.module.one;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XFrameControl;
import com.fendafen.graphics.XGraphics;

///////////////////////////////////////////////////////////////
/**
 * Settings Control.
 */
///////////////////////////////////////////////////////////////
class SettingsControl extends XFrameControl
{
	/**
	 * The gear of ToolMenu, already on the 16-unit grid of FRAME_CONTROL_SIZE.
	 */
	private static final double MESH_XY[][] = {
		{10,13}, {10,15}, {6,15}, {6,13}, {4,12}, {3,13}, {1,10}, {3, 9}, {3,7}, {1, 6}, {3, 3}, {4, 4},
		{6, 3}, {6, 1},  {10,1},  {10,3},   {10,3},  {12,4}, {13,3}, {15,6}, {13,7}, {13,9}, {15,10}, {13,13}, {12,12}
	};

	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	public SettingsControl(Object action, XActionListener listener)
	{
		super(0, "Settings", null, action, listener);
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

		// The hub size comes from the FRAME_CONTROL_SIZE constant, not the control's current
		// height; with a size of 16, integer division gives h / 3 = 5, a 5-pixel circle at (5,5).
		int h = FRAME_CONTROL_SIZE;

		graphics.setColor(getForeground());
		// Mesh coordinates are used directly as pixels with no scaling, so the gear stays the same
		// size whatever the control's bounds are.
		graphics.fillPolygon(MESH_XY, 0, MESH_XY.length);

		// The hub is cut out in the background color.
		graphics.setColor(getBackground());
		graphics.fillOval(h / 3, h / 3, h / 3, h / 3);

	}

}
