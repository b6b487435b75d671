/*
 * Draws a filled, outlined polygon in the centre of the button: a rectangle with a tail at the
 * bottom. Each paint scales a fixed outline from a 32-unit grid to the current width.
 */
package com.evveren.module.one;

import com.fendafen.component.XActionListener;
import com.fendafen.graphics.XGraphics;

///////////////////////////////////////////////////////////////
/**
 * Ask Button.
 */
///////////////////////////////////////////////////////////////
class AskButton extends HeaderButton
{
	private static final int MESH_SIZE	= 32;

	/**
	 * Points around the button centre in the 32-unit grid: a rectangle from -14 to 14 across and
	 * -14 to 6 down, with a tail reaching 14 down.
	 */
	private static final int[][] MESH_XY	=
	{
		{ -14,  -14 },
		{  14,  -14 },
		{  14,    6 },
		{   0,    6 },
		{  -8,   14 },
		{  -8,    6 },
		{ -14,    6 }
	};

	// precalcs
	private double[][]	 meshXY	= new double[MESH_XY.length][2];

	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	public AskButton(OneScheme scheme, Object action, XActionListener listener)
	{
		super(scheme, "Have a Question?", action, listener);
	}

	///////////////////////////////////////////////////////////////
	// draw
	///////////////////////////////////////////////////////////////
	protected void draw(XGraphics graphics)
	{
		super.draw(graphics);

		int unit = getWidth();

		// scale the mesh to the button size (integer math)
		for (int i = 0; i < MESH_XY.length; i++)
		{
			// The product is divided as int before it is stored, so at width 24 the value -14
			// becomes -336/32 = -10 and 6 becomes 4.
			meshXY[i][0] = (MESH_XY[i][0] * unit) / MESH_SIZE;
			meshXY[i][1] = (MESH_XY[i][1] * unit) / MESH_SIZE;
		}

		// Moves the origin to the centre so the centred mesh lands there; the opposite translate
		// below puts it back for later painting.
		graphics.translate(getHeight() / 2, getWidth() / 2);
		graphics.setColor(isOver ? scheme.activeIconColor : scheme.inactiveIconColor);
		graphics.fillPolygon(meshXY, 0, meshXY.length);
		graphics.setColor(isOver ? scheme.activeBorderColor : scheme.inactiveBorderColor);
		graphics.drawPolygon(meshXY, 0, meshXY.length);
		graphics.translate(-getHeight() / 2, -getWidth() / 2);
	}

}
