/*
 * Wraps an AWT image loaded from a classpath resource under /com/resource/, from a URL or from a
 * file, or created as a blank ARGB canvas. get caches instances by the string form of the key, and
 * the public icon constants are loaded through that cache when the class initializes. Sizes are
 * reported in logical units, which are pixel sizes divided by XScreen.SCREEN_SCALE. getGraphics
 * and clear rely on the graphics wrapper, color and font, and only the canvas constructor sets
 * these.
 */
package com.fendafen.graphics;

import com.fendafen.collection.XHash;
import com.fendafen.object.XLogger;
import com.fendafen.object.XObject;
import com.fendafen.object.XScreen;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

public class XBitmap extends XObject {

	private static final XHash<String, XBitmap>BITMAPS = new XHash<String, XBitmap>();

	public static final XBitmap STAR1 = XBitmap.get("icon_star1.png", true);
	public static final XBitmap STAR2 = XBitmap.get("icon_star2.png", true);
	public static final XBitmap STAR3 = XBitmap.get("icon_star3.png", true);
	public static final XBitmap STAR4 = XBitmap.get("icon_star4.png", true);
	public static final XBitmap STAR5 = XBitmap.get("icon_star5.png", true);
	public static final XBitmap VISIBLE = XBitmap.get("icon_eye.png", true);
	public static final XBitmap GOBACK = XBitmap.get("icon_goback.png", true);

	private Image image = null;
	private XGraphics graphics = null;
	private XColor color = null;
	private XFont font = null;

	/**
	 * The cache is keyed by url.toString() alone, so once a key is cached, the resource flag of
	 * any later call is ignored. A load that failed is cached too, because the constructor logs
	 * the error and leaves the image null.
	 */
	public static XBitmap get(Object url, boolean resource) {
		XBitmap bitmap = XBitmap.BITMAPS.get(url.toString());

		if(bitmap != null) {
			return bitmap;
		}

		bitmap = new XBitmap(url.toString(), resource);

		XBitmap.BITMAPS.set(url.toString(), bitmap);

		return bitmap;
	}

	public XBitmap(File file, int size) {
		try {
			// The image is scaled to size by size pixels with no screen scaling, unlike the canvas
			// constructor.
			this.setNative(ImageIO.read(file).getScaledInstance(size, size, Image.SCALE_DEFAULT));
		}
		catch(Exception e) {
			XLogger.exception(e, "XBitmap create");
		}
	}

	public XBitmap(Object url, boolean resource) {
		try {
			this.setNative(ImageIO.read(resource ? XBitmap.class.getResource("/com/resource/" + url) : new URL(url.toString())));
		}
		catch(Exception e) {
			XLogger.exception(e, "XBitmap create");
		}
	}

	public XBitmap(int width, int height, XColor color, XFont font) {
		// The buffer holds scaled pixels: 100 by 50 at a scale of 2 gives 200 by 100 pixels, while
		// getWidth and getHeight report 100 and 50.
		this.setNative(new BufferedImage((int)(width * XScreen.SCREEN_SCALE), (int)(height * XScreen.SCREEN_SCALE), BufferedImage.TYPE_INT_ARGB));

		this.graphics = new XGraphics();
		this.color = color != null ? color : XColor.COLOR_BLACK;
		this.font = font != null ? font : XFont.plain(12);
	}

	public Image getNative() {
		return this.image;
	}
	public void setNative(Image image) {
		this.image = image;
	}

	public void clear() {
		this.getGraphics().clear(0, 0, this.getWidth(), this.getHeight());
	}

	public int getWidth() {
		return this.image != null ? (int)(this.image.getWidth(null) / XScreen.SCREEN_SCALE) : 0;
	}
	public int getHeight() {
		return this.image != null ? (int)(this.image.getHeight(null) / XScreen.SCREEN_SCALE) : 0;
	}

	public XGraphics getGraphics() {
		// Each call takes a new native graphics, so the stored font and color must be applied to
		// it again.
		this.graphics.setNative(this.image.getGraphics());
		this.graphics.setFont(this.font);
		this.graphics.setColor(this.color);

		return this.graphics;
	}
}
