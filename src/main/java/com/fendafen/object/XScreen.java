/*
 * Reads the default display's pixel size, the toolkit's dots per inch and the number of screens
 * once, when the class loads. Reported width and height are divided by an adjustable scale.
 */
package com.fendafen.object;

import com.fendafen.graphics.XFont;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public class XScreen {
	
	private static final int SCREEN_WIDTH = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getWidth();
	private static final int SCREEN_HEIGHT = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getHeight();
	private static final int SCREEN_DENSITY = Toolkit.getDefaultToolkit().getScreenResolution();
	private static final int SCREEN_COUNT = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length;
	
	/**
	 * Starts at 2 above 160 dpi, so a 2880-pixel-wide display reports 1440.
	 */
	public static double SCREEN_SCALE = SCREEN_DENSITY > 160 ? 2: 1;
	
	public static int getWidth() {
		return (int)(SCREEN_WIDTH / SCREEN_SCALE);
	}
	
	public static int getHeight() {
		return (int)(SCREEN_HEIGHT / SCREEN_SCALE);
	}
	
	public static int getDensity() {
		return SCREEN_DENSITY;
	}
	
	public static int getCount() {
		return SCREEN_COUNT;
	}
	
	public static void setScale(double scale) {
		// Clamped to 0.1 to 10, then XFont.update is called so fonts follow the new scale.
		SCREEN_SCALE = scale < 0.1 ? 0.1: scale > 10 ? 10: scale;
		XFont.update();
	}
	
}
