/*
 * Draws a half-ring gauge showing where the VWAP and the latest price fall between the day's low
 * and high. setData reduces the first quote to two fractions, average and current, where 0 is the
 * low and 1 the high. draw turns each fraction into a point on the arc with getX and getY. It
 * marks VWAP with a dotted line and label, and the price with a two-layer arrow.
 */
package com.evveren.module.timeAndSales.chart;

import com.evveren.connection.Quote;
import com.evveren.module.timeAndSales.TimeAndSalesScheme;
import com.fendafen.collection.XArray;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XNumber;

public class TimeAndSalesMeter extends XSpacer {
	private double average;
	private double current;
	private double vwap;
	private double recentPrice;
	private double max;
	private double min;
	private boolean isForex;
	private double[][] arrow;
	private TimeAndSalesScheme scheme;

	public TimeAndSalesMeter(TimeAndSalesScheme scheme) {
		super(-2, -2);
		// Negative fractions mean no data yet, so draw shows Loading until setData succeeds.
		this.average = -1;
		this.current = -1;
		this.recentPrice = -1;
		this.arrow = new double[][] { { 0, 0 }, { 0, 0 }, { 0, 0 } };
		this.scheme = null;

		this.scheme = scheme;
		setFont(XFont.bold(12));
	}

	public void setData(XArray<Quote> quotes) {
		// Only the first quote is read; a zero recent price returns without touching the stored
		// values or redrawing.
		if (quotes.get(0).recentPrice == 0) {
			return;
		}
		this.vwap = quotes.get(0).vwap;
		this.recentPrice = quotes.get(0).recentPrice;
		this.isForex = quotes.get(0).isForex;
		this.max = 0;
		this.min = quotes.get(0).low;
		this.max = quotes.get(0).high;

		// With low 10, high 20 and vwap 15, average is 0.5, the top of the arc.
		this.average = Math.abs((this.vwap - this.min) / (this.max - this.min));
		this.current = Math.abs((this.recentPrice - this.min) / (this.max - this.min));
		redraw();
	}

	protected void draw(XGraphics g) {
		super.draw(g);
		int w = getWidth();
		int h = getHeight();
		if ((this.average < 0.0D) || (this.current < 0.0D)) {
			g.setFont(XFont.bold(20));
			g.setColor(this.scheme.headerTextColor);
			g.drawTextAligned("Loading...", 0.0D, 0.0D, w, h, 2, 2);
			return;
		}
		if (this.vwap == 0.0D) {
			g.setFont(XFont.bold(20));
			g.setColor(this.scheme.headerTextColor);
			g.drawTextAligned("NO VWAP", 0.0D, 0.0D, w, h, 2, 2);
		} else {
			int titleH = g.getFont().getHeight();

			int radarW = w - 2 * titleH;
			// The arc's ellipse is centered on the bottom edge at (w/2, h), so only its upper half
			// shows; the background oval, one third the size with the same center, hollows it into
			// a ring.
			int radarH = 2 * h - 3 * titleH;
			if ((radarW <= 0) || (radarH <= 0)) {
				return;
			}
			XColor color = this.scheme.askColor;
			g.setGradient(
					this.scheme.bidColor.move(this.scheme.bidColor, 0.2D),
					color.move(this.scheme.askColor, 0.2D), (w - radarW) / 2, 0.0D,
					(w + radarW) / 2, 0.0D);

			g.fillArc((w - radarW) / 2, h - radarH / 2, radarW, radarH, 30.0D, 120.0D);
			g.setColor(this.scheme.background);

			g.fillOval((w - radarW / 3) / 2, h - radarH / 6, radarW / 3, radarH / 3);

			// Scaling by 6/5 puts the VWAP marker just outside the ring.
			int x = w / 2 + getX(this.average, radarW, radarH) * 6 / 5;
			int y = h + getY(this.average, radarW, radarH) * 6 / 5;
			g.setColor(this.scheme.gridLineColor);

			g.drawLineDotted(w / 2, h - 8, x, y, 8);

			g.setColor(this.scheme.headerTextColor);

			int textW = g.getFont().getWidth("VWAP  " + this.vwap, g);

			// The label is kept within the width, and its baseline is kept between titleH and 3 *
			// titleH.
			g.drawText("VWAP  " + this.vwap, x < textW / 2 ? 0.0D
					: x + textW / 2 > w ? w - textW : x - textW / 2,
					y < titleH ? titleH : y > 3 * titleH ? 3 * titleH : y);

			// The High value is measured so it can be right-aligned 8 pixels from the edge; forex
			// prices use four decimals.
			textW = g.getFont().getWidth(XNumber.format(this.max, ',', 2, this.isForex ? 4 : 2), g);

			g.drawText(XNumber.format(min, ',', 2, this.isForex ? 4 : 2), 8.0D, h - 2 * titleH - 8);

			g.drawText("Low", 8.0D, h - titleH - 8);

			g.drawText(XNumber.format(this.max, ',', 2, this.isForex ? 4 : 2), w - textW - 8, h
					- 2 * titleH - 8);

			g.drawText("High", w - textW - 8, h - titleH - 8);

			// The tip sits at 21/20 of the radius in the price's direction. The base points lie at
			// levels current ± 0.5 on a radius of 4 around the center, with fixed offsets.
			this.arrow[0][0] = (w / 2 + getX(this.current, radarW, radarH) * 21 / 20);
			this.arrow[0][1] = (h + getY(this.current, radarW, radarH) * 21 / 20);

			this.arrow[1][0] = (w / 2 + getX(this.current - 0.5D, 8, 8) + 2);
			this.arrow[1][1] = (h + getY(this.current - 0.5D, 8, 8) - 6);

			this.arrow[2][0] = (w / 2 + getX(this.current + 0.5D, 8, 8) + 2);
			this.arrow[2][1] = (h + getY(this.current + 0.5D, 8, 8) - 6);

			g.setAlpha(0.9D);
			g.setColor(this.scheme.headerColor);
			g.fillPolygon(this.arrow, 0, this.arrow.length);

			// All three points are rewritten on each draw, so this in-place shift never
			// accumulates.
			this.arrow[1][0] -= 2.0D;
			this.arrow[1][1] += 2.0D;
			this.arrow[2][0] -= 2.0D;
			this.arrow[2][1] += 2.0D;

			g.setAlpha(0.9D);
			g.setColor(this.scheme.saleColor);
			g.fillPolygon(this.arrow, 0, this.arrow.length);
		}
	}

	private int getX(double level, int w, int h) {
		// Level 0 gives 150 and level 1 gives 30, the arc's ends; level 0.5 gives 90 here and in
		// getY, the point straight above the center.
		return (int) (w * XMath.cos(150.0D - 120.0D * level) / 2.0D);
	}

	private int getY(double level, int w, int h) {
		return (int) (-h * XMath.sin(30.0D + 120.0D * level) / 2.0D);
	}
}
