package com.fendafen.object;

public class XRandom {

	/**
	 * Uniform in [min, max).
	 */
	public static double getDouble(double min, double max) {
		return min + Math.random() * (max - min);
	}
	
	/**
	 * Both ends are inclusive, so getInteger(0, 0) gives 0.
	 */
	public static int getInteger(int min, int max) {
		return min + (int)(Math.random() * (max - min + 1));
	}
}
