/*
 * Wraps a java.awt.Color and exposes its channels as doubles from 0 to 1. build writes a color as
 * upper-case hex text, RRGGBB with an optional AA, and parse reads it back. derive, move and
 * average return new instances, while set and parse change the receiver in place, including the
 * shared constants if they are called on them. limit and border pick black or white from the
 * channel sum.
 */
package com.fendafen.graphics;

import com.fendafen.object.XLogger;
import com.fendafen.object.XObject;
import com.fendafen.object.XRandom;
import com.fendafen.object.XString;

import java.awt.Color;

public class XColor extends XObject {
	public static final XColor COLOR_BLACK  = new XColor(0.0, 0.0, 0.0);
	public static final XColor COLOR_DARK   = new XColor(0.4, 0.4, 0.4);
	public static final XColor COLOR_GRAY   = new XColor(0.5, 0.5, 0.5);
	public static final XColor COLOR_LIGHT  = new XColor(0.75, 0.75, 0.75);
	public static final XColor COLOR_WHITE  = new XColor(1.0, 1.0, 1.0);
	public static final XColor COLOR_RED    = new XColor(1.0, 0.0, 0.0);
	public static final XColor COLOR_GREEN  = new XColor(0.0, 1.0, 0.0);
	public static final XColor COLOR_BLUE   = new XColor(0.0, 0.0, 1.0);
	public static final XColor COLOR_ORANGE = new XColor(1.0, 0.5, 0.0);

	public static final XColor COLOR_HYPERLINK = new XColor(0.0, 0.6, 1.0);

	/**
	 * The gray case draws one value and uses it for all three channels.
	 */
	public static XColor random(boolean gray) {
		if(gray) {
			double value = XRandom.getDouble(0.0, 1.0);
			return new XColor(value, value, value);
		}
		else {
			return new XColor(XRandom.getDouble(0.0, 1.0), XRandom.getDouble(0.0, 1.0), XRandom.getDouble(0.0, 1.0));
		}
	}

	private Color color = null;

	public XColor() {
		this.color = Color.BLACK;
	}

	public XColor(Object encoded) {
		this();

		this.parse(encoded);
	}

	public XColor(double red, double green, double blue){
		this.set(red, green, blue);
	}

	public XColor(double red, double green, double blue, double alpha){
		this.set(red, green, blue, alpha);
	}

	public Color getNative() {
		return this.color;
	}
	public void setNative(Color color) {
		this.color = color;
	}

	@Override
	public boolean isEqual(Object object) {
		// Compares the packed RGBA values of the wrapped colors, so alpha counts.
		return object != null && object instanceof XColor && this.color.equals(((XColor)object).color);
	}

	public XString build() {
		int red = this.color.getRed();
		int green = this.color.getGreen();
		int blue = this.color.getBlue();
		int alpha = this.color.getAlpha();

		// Each channel becomes two hex digits, and alpha is appended only below 255: opaque orange
		// gives FF8000, and the same color at alpha 128 gives FF800080.
		return new XString((((red < 16) ? "0" : "") + Integer.toHexString(red) + ((green < 16) ? "0" : "") + Integer.toHexString(green) + ((blue < 16) ? "0" : "") + Integer.toHexString(blue) + ((alpha < 255) ? ((alpha < 16) ? "0" : "") + Integer.toHexString(alpha) : "")).toUpperCase());
	}

	public void parse(Object encoded) {
		if(encoded == null || encoded.toString().length() < 6) {
			return;
		}

		try {
			// With eight or more characters, alpha comes from the seventh and eighth, otherwise it
			// is 255. Anything past eight characters is ignored. A leading # is not skipped, so
			// #FF8000 fails at #F and the color falls back to black.
			this.color = new Color(Integer.parseInt(encoded.toString().substring(0, 2), 16), Integer.parseInt(encoded.toString().substring(2, 4), 16), Integer.parseInt(encoded.toString().substring(4, 6), 16), (encoded.toString().length() < 8) ? 255 : Integer.parseInt(encoded.toString().substring(6, 8), 16));
		}
		catch(Exception e) {
			XLogger.exception(e, "XColor parse %s", encoded);
			this.color = Color.BLACK;
		}
	}

	public double getRed() {
		return this.color.getRed() / 255.0;
	}
	public double getGreen() {
		return this.color.getGreen() / 255.0;
	}
	public double getBlue() {
		return this.color.getBlue() / 255.0;
	}
	public double getAlpha() {
		return this.color.getAlpha() / 255.0;
	}

	public void set(XColor color) {
		this.color = color.color;
	}

	public void set(double red, double green, double blue){
		this.set(red, green, blue, 1.0);
	}

	public void set(double red, double green, double blue, double alpha){
		// The float Color constructor throws for components outside 0 to 1, so callers must stay
		// in that range.
		this.color = new Color((float)red, (float)green, (float)blue, (float)alpha);
	}

	public XColor derive(double delta) {
		return this.derive(delta, delta, delta, false);
	}

	public XColor derive(double delta, boolean toBlack) {
		return this.derive(delta, delta, delta, toBlack);
	}

	public XColor derive(double deltaRed, double deltaGreen, double deltaBlue) {
		return this.derive(deltaRed, deltaGreen, deltaBlue, false);
	}

	public XColor derive(double deltaRed, double deltaGreen, double deltaBlue, boolean toBlack) {
		double red = this.getRed() + deltaRed;
		double green = this.getGreen() + deltaGreen;
		double blue = this.getBlue() + deltaBlue;

		// Without toBlack, a value past a bound wraps by one, so 0.9 plus 0.3 gives 0.2. With
		// toBlack it reflects off the bound, giving 0.8, and -0.1 becomes 0.1. A single wrap keeps
		// results in range only while each delta lies between -1 and 1. Alpha is kept.
		return toBlack ? new XColor((red > 1.0) ? 2.0 - red : ((red < 0.0) ? -red : red), (green > 1.0) ? 2.0 - green : ((green < 0.0) ? -green : green), (blue > 1.0) ? 2.0 - blue : ((blue < 0.0) ? -blue : blue), this.getAlpha()) : new XColor((red > 1.0) ? red - 1.0 : ((red < 0.0) ? red + 1.0 : red), (green > 1.0) ? green - 1.0 : ((green < 0.0) ? green + 1.0 : green), (blue > 1.0) ? blue - 1.0 : ((blue < 0.0) ? blue + 1.0 : blue), this.getAlpha());
	}

	public double getTotal() {
		return this.getRed() + this.getGreen() + this.getBlue();
	}

	public double difference(XColor color) {
		return Math.abs(this.getRed() - color.getRed()) + Math.abs(this.getGreen() - color.getGreen()) + Math.abs(this.getBlue() - color.getBlue());
	}

	public XColor average(XColor color) {
		// The result keeps this color's alpha and ignores the other's.
		return new XColor((this.getRed() + color.getRed()) / 2.0, (this.getGreen() + color.getGreen()) / 2.0, (this.getBlue() + color.getBlue()) / 2.0, this.getAlpha());
	}

	public XColor move(XColor target, double scale) {
		// Linear blend: scale 0 returns this color's channels and scale 1 the target's, so 0.25
		// from black toward white gives 0.25 gray.
		return new XColor(((1.0 - scale) * this.getRed()) + (scale * target.getRed()), ((1.0 - scale) * this.getGreen()) + (scale * target.getGreen()), ((1.0 - scale) * this.getBlue()) + (scale * target.getBlue()), this.getAlpha());
	}
	public XColor limit() {
		// A channel sum above 1.5 counts as light. Mid gray sums to exactly 1.5, so it maps to
		// black here and to white in border, which returns the contrasting color.
		return (this.getTotal() > 1.5) ? XColor.COLOR_WHITE : XColor.COLOR_BLACK;
	}

	public XColor border() {
		return (this.getTotal() > 1.5) ? XColor.COLOR_BLACK : XColor.COLOR_WHITE;
	}
}
