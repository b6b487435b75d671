/*
 * Draws a half-circle gauge whose arc blends from the down colour on the left to the up colour on
 * the right. A dotted pointer marks the sector average and a shaded arrow marks the current value.
 * setData stores both values, each on a 0..1 scale, and a negative value, including the initial
 * -1, shows "Loading..." instead. getX and getY turn a value into an offset from the bottom
 * centre, with 0 at the left end, 0.5 straight up and 1 at the right end.
 */
package com.evveren.module.analystEstimate.chart;

import com.evveren.module.analystEstimate.AnalystEstimateScheme;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;

public class InsiderMeter extends XSpacer
{
	private					double	average							= -1;
	private					double	current							= -1;
	/**
	 * Three arrow corners (tip and two base points) that are rewritten in place on every draw.
	 */
	private					double[][] arrow							= new double[][]{{0, 0}, {0, 0}, {0, 0}};
	private					AnalystEstimateScheme scheme							= null;

	public InsiderMeter(AnalystEstimateScheme scheme)
	{
		super(256, 128);
		this.scheme = scheme;
		setFont(XFont.bold(12));
	}

	public void setData(double average, double current)
	{
		this.average = average;
		this.current = current;
		redraw();
	}

	@Override
	protected void draw(XGraphics g)
	{
		super.draw(g);
		int width	= getWidth();
		int height	= getHeight();
		
		g.setColor(scheme.background);
		g.fillRect(0, 0, width, height);
		
		if (!(average < 0) && !(current < 0))
		{
			int fy	= g.getFont().getHeight();
			int rw	= width - fy * 2;
			// The ellipse is centred on the bottom edge so only its upper half shows: for 256x128
			// with fy 12, rw = 232, rh = 220.
			int rh	= height * 2 - fy * 3;
			if (rw > 0 && rh > 0)
			{
				g.setGradient(scheme.downColor, scheme.upColor, (width - rw) / 2, 0, (width + rw) / 2, 0);
				// The arc starts at 30 and spans 120, matching the range getX and getY produce for
				// values 0..1.
				g.fillArc((width - rw) / 2, height - rh / 2, rw, rh, 30, 120);
				
				g.setColor(scheme.background);
				// A background-coloured oval, one third of the size and on the same centre,
				// hollows the arc into a band.
				g.fillOval((width - rw / 3) / 2, height - rh / 6, rw / 3, rh / 3);
				
				// The average pointer ends at 6/5 of the arc radius, just outside the band.
				int xa	= width / 2 + getX(average, rw, rh) * 6 / 5,
					ya	= height + getY(average, rw, rh) * 6 / 5;
				
				g.setColor(scheme.chartGridColor);
				g.drawLineDotted(width / 2, height - 8, xa, ya, 8);
				
				g.setColor(scheme.chartTextColor);
				int w	= g.getFont().getWidth("Sector Avg.", g);
				// The label is kept inside the width and its baseline between fy and 3 * fy, so it
				// stays readable near either end.
				g.drawText("Sector Avg.", xa < w / 2 ? 0 : xa + w / 2 > width ? width - w : xa - w / 2, ya < fy ? fy : ya > fy * 3 ? fy * 3 : ya);
				
				int w2	= g.getFont().getWidth("Insiders", g);
				g.drawText("Insiders", 8, height - fy * 2 - 8);
				g.drawText("Sold", 8, height - fy - 8);
				g.drawText("Insiders", width - w2 - 8, height - fy * 2 - 8);
				g.drawText("Bought", width - w2 - 8, height - fy - 8);
				
				// The tip lies at 21/20 of the arc radius, and the base corners sit at current ±
				// 0.5 on a 4 px radius around a point shifted 2 right and 6 up from the bottom
				// centre.
				arrow[0][0] = width / 2 + getX(current, rw, rh) * 21 / 20;
				arrow[0][1] = height + getY(current, rw, rh) * 21 / 20;
				arrow[1][0] = width / 2 + getX(current - 0.5, 8, 8) + 2;
				arrow[1][1] = height + getY(current - 0.5, 8, 8) - 6;
				arrow[2][0] = width / 2 + getX(current + 0.5, 8, 8) + 2;
				arrow[2][1] = height + getY(current + 0.5, 8, 8) - 6;
				g.setAlpha(0.3);
				g.setColor(XColor.COLOR_GRAY);
				g.fillPolygon(arrow, 0, arrow.length);
				// The base is moved 2 px left and 2 px down, so the solid arrow is drawn offset
				// from the translucent gray one drawn before it.
				arrow[1][0] -= 2;
				arrow[1][1] += 2;
				arrow[2][0] -= 2;
				arrow[2][1] += 2;
				g.setAlpha(1.0);
				g.setColor(scheme.chartAxisColor);
				g.fillPolygon(arrow, 0, arrow.length);
			}
		}
		else
		{
			g.setFont(XFont.bold(20));
			g.setColor(scheme.chartTextColor);
			g.drawTextAligned("Loading...", 0, 0, width, height, 2, 2);
		}
	}

	// (0 ~ 1) < --- > (150 ~ 30) degree
	private int getX(double v, int w, int h)
	{
		// The radius is w / 2; h is not used here.
		return (int)(w * XMath.cos(150 - 120 * v) / 2);
	}
	
	// (0 ~ 1) < --- > (30 ~ 150) degree, negated for screen coordinates
	private int getY(double v, int w, int h)
	{
		// sin(30 + 120v) equals sin(150 - 120v), so getX and getY describe the same angle; w is
		// not used here.
		return (int)(-h * XMath.sin(30 + 120 * v) / 2);
	}
}
