/*
 * Static numeric helpers: trigonometry in degrees, rounding to a given number of decimal places or
 * powers of ten, and plane geometry for angles and distances to lines, segments and rectangles.
 */
package com.fendafen.object;

public class XMath {

	public static double min(double n1, double n2) {
		return n1 < n2 ? n1: n2;
	}
	
	public static double max(double n1, double n2) {
		return n1 > n2 ? n1: n2;
	}
	
	public static double min(double n1, double n2, double n3) {
		return n1 < n2 && n1 < n3 ? n1 : n2 < n3 ? n2 : n3;
	}

	public static double max(double n1, double n2, double n3) {
		return n1 > n2 && n1 > n3 ? n1: n2 > n3 ? n2 : n3;
	}
	
	public static double abs(double n) {
		return Math.abs(n);
	}
	
	public static double sin(double n) {
		return Math.sin(n * Math.PI / 180);
	}
	
	public static double cos(double n) {
		return Math.cos(n * Math.PI / 180);
	}
	
	public static double tan(double n) {
		return Math.tan(n * Math.PI / 180);
	}
	
	public static double pow(double n, double e) {
		return Math.pow(n, e);
	}
	
	public static double log(double n, double b) {
		return Math.log(n) / Math.log(b);
	}
	
	public static double round(double n, int d) {
		// A positive d keeps d decimals; zero or a negative d rounds to 10^-d. For example
		// round(1234.5, -2) uses p = 100 and gives 1200. rint rounds halves to even, so
		// round(0.125, 2) gives 0.12.
		int p = (int)Math.pow(10, (d > 0 ? d: -d));
		return d > 0 ? Math.rint(n * p) / p: Math.rint(n / p) * p;
	}
	
	public static double roundDown(double n, int d) {
		int p = (int)Math.pow(10, (d > 0 ? d: -d));
		return d > 0 ? Math.floor(n * p) / p: Math.floor(n / p) * p;
	}
	
	public static double roundUp(double n, int d) {
		int p = (int)Math.pow(10, (d > 0 ? d: -d));
		return d > 0 ? Math.ceil(n * p) / p: Math.ceil(n / p) * p;
	}
	
	public static double angle(double x1, double y1, double x2, double y2) {
		return Math.atan2(y2 - y1, x2 - x1) * 180/ Math.PI;
	}
	
	public static double angle(double x1, double y1, double x2, double y2, double x3, double y3) {
		// Difference of two directions, from point 3 to point 2 and from point 1 to point 2, left
		// unnormalized. For p1 = (1,0), p2 = (0,0), p3 = (0,1) it gives -90 - 180 = -270.
		return XMath.angle(x3, y3, x2, y2) - XMath.angle(x1, y1, x2, y2);
	}
	
	public static double distance(double x1, double y1, double x2, double y2) {
		return XMath.pow(XMath.pow((x1 - x2), 2) + XMath.pow((y1 - y2),  2), 0.5);
	}
	
	public static double distanceToLine(double px, double py, boolean isLine, double x1, double y1, double x2, double y2) {
		// A zero-length segment reduces to the distance between points.
		if (x1 == x2 && y1 == y2) {
			return distance(px, py, x1, y1);
		}
		double length = distance(x1, y1, x2, y2);
		if (isLine) {
			// The cross product divided by the length is the perpendicular distance to the
			// infinite line.
			return abs((px - x1) * (y2 - y1) - (py - y1) * (x2 - x1)) / length;
		}
		double d1 = distance(px, py, x1, y1);
		double d2 = distance(px, py, x2, y2);
		// If the angle at one end is right or obtuse, that end is nearest. For segment (0,0)-(2,0)
		// and point (3,1): d1² = 10 ≥ 4 + 2, so it returns d2 = √2.
		return (pow(d1, 2) >= (pow(length, 2) + pow(d2, 2)) ? d2: (pow(d2, 2) >= (pow(length, 2) + pow(d1, 2)) ? d1: (abs((px - x1) * (y2 - y1) - (py - y1) * (x2 - x1)) / length)));
	}

	public static double distanceToRect(double px, double py, double x, double y, double width, double height) {
		// Returns 0 inside or on the border, a straight gap when the point lies beside an edge,
		// and the distance to the nearest corner when it is diagonal. Point (-3,-4) against a
		// rectangle at (0,0) gives 5.
		return (px >= x && px <= x + width && py < y) ? y - py: (px >= x && px <= x + width && py > y + height) ? py - y - height: (py >= y && py <= y + height && px < x) ? x - px: (py >= y && py <= y + height && px > x + width) ? px - x - width: (px < x && py < y) ? distance(px, py, x, y): (px > x + width && py < y) ? distance(px, py, x + width, y): (px < x && py > y + height) ? distance(px, py, x, y + height): (px > x + width && py > y + height) ? distance(px, py, x + width, y + height): 0;
	}

}
