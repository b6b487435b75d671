/*
 * Builds and caches AWT fonts by logical size and a style mask in which bold is 1, italic 2 and
 * underline 4. The native font comes from a bundled TrueType resource when the family name ends in
 * .ttf, otherwise from a system font, and its point size is scaled by XScreen.SCREEN_SCALE.
 * setFamily changes the shared family, and update then rebuilds the native font inside every
 * cached instance. References already handed out therefore follow the change.
 */
package com.fendafen.graphics;

import com.fendafen.collection.XIterator;
import com.fendafen.collection.XNumericHash;
import com.fendafen.object.XObject;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.io.BufferedInputStream;
import java.util.HashMap;
import java.util.Map;

public class XFont extends XObject {

	public static final XString FAMILY_HELVETICA = new XString("Helvetica.ttf");
	public static final XString FAMILY_ARIAL = new XString("Arial");

	/**
	 * Every constructor call reads this, so it decides the family of all fonts built afterwards,
	 * including rebuilds in update.
	 */
	private static XString FONT_FAMILY = FAMILY_HELVETICA;

	public static final int FONT_NORMAL = 0;
	public static final int FONT_BOLD = 1;
	public static final int FONT_ITALIC = 2;
	public static final int FONT_UNDERLINE = 4;

	public static XFont plain(int size) {
		return XFont.get(size, FONT_NORMAL);
	}

	public static XFont bold(int size) {
		return XFont.get(size, FONT_BOLD);
	}

	public static XFont italic(int size) {
		return XFont.get(size, FONT_ITALIC);
	}

	private Font font = null;
	private int size = 0;
	private int type = 0;

	private static XNumericHash<XFont> fonts = new XNumericHash<XFont>();

	public static XFont get(int size, int type) {
		// The key packs size and type, so 12 bold gives 12*256+1 = 3073. Keys stay unique only
		// while type is below 256.
		XFont font = XFont.fonts.get(size * 256 + type);

		if(font != null) {
			return font;
		}

		font = new XFont(size, type);

		XFont.fonts.set(size * 256 + type, font);

		return font;
	}

	public static void setFamily(Object family) {
		XFont.FONT_FAMILY = XString.get(family);

		XFont.update();
	}

	public static void update() {
		XIterator iterator = XFont.fonts.iteratorValue();

		while(!iterator.isEmpty()) {
			// The temporary XFont built below only supplies a native font and is never added to
			// the cache.
			XFont font = (XFont)iterator.next();

			// Built as the constructor builds it, underline included.
			font.font = new XFont(font.size, font.type).getNative();
		}
	}

	private static Font buildNativeFont(XString family, int size, int type) {
		if(family != null && family.ends(".ttf")) {
			try {
				Font font;

				try(BufferedInputStream stream = new BufferedInputStream(XFont.class.getResourceAsStream("/com/resource/fonts/" + family))) {
					font = Font.createFont(Font.TRUETYPE_FONT, stream);
				}

				String name = font.deriveFont((int)(size * XScreen.SCREEN_SCALE)).getFontName();

				// Registering the loaded font lets the name-based Font constructor below resolve
				// to the bundled face.
				GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);

				return new Font(name, ((type & FONT_BOLD) != 0) ? ((type & FONT_ITALIC) != 0 ? Font.BOLD | Font.ITALIC : Font.BOLD) : ((type & FONT_ITALIC) != 0 ? Font.ITALIC : Font.PLAIN), (int)(size * XScreen.SCREEN_SCALE));
			}
			catch(Exception e) {
				// falls back to a system font below
			}
		}

		// Reached for a non-.ttf family, a null family or a failed load, and the last two use
		// Arial. The point size is truncated, so 13 at a scale of 1.5 becomes 19.
		return new Font((family == null || family.ends(".ttf")) ? "Arial" : family.toString(), ((type & FONT_BOLD) != 0) ? ((type & FONT_ITALIC) != 0 ? Font.BOLD | Font.ITALIC : Font.BOLD) : ((type & FONT_ITALIC) != 0 ? Font.ITALIC : Font.PLAIN), (int)(size * XScreen.SCREEN_SCALE));
	}

	public XFont(int size, int type) {
		this.font = XFont.buildNativeFont(XFont.FONT_FAMILY, size, type);
		this.size = size;
		this.type = type;

		// AWT style bits have no underline, so underline is added as a text attribute on the
		// derived font.
		if((this.type & FONT_UNDERLINE) != 0) {
			Map<TextAttribute, Integer> map = new HashMap<TextAttribute, Integer>();

			map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);

			this.font = this.font.deriveFont(map);
		}
	}

	public Font getNative() {
		return this.font;
	}
	public void setNative(Font font) {
		this.font = font;
	}

	public boolean isBold() {
		return (this.type & FONT_BOLD) != 0;
	}

	public boolean isItalic() {
		return (this.type & FONT_ITALIC) != 0;
	}

	public boolean isUnderline() {
		return (this.type & FONT_UNDERLINE) != 0;
	}

	public int getType() {
		return this.type;
	}

	public int getSize() {
		return this.size;
	}

	public int getWidth() {
		return this.getWidth(null);
	}
	public int getWidth(Object text) {
		return this.getWidth(text, null);
	}
	public int getWidth(Object text, XGraphics graphics) {
		FontMetrics metrics = (graphics != null && graphics.getNative() != null) ? graphics.getNative().getFontMetrics(this.font) : null;

		// With a native graphics, the measured width is divided by the screen scale. Otherwise it
		// is estimated as length times size times 5/7, so Hello at size 14 gives 50, and null text
		// gives the width of one character, 10.
		return (text != null && metrics != null) ? (int)(metrics.stringWidth(text.toString()) / XScreen.SCREEN_SCALE) : ((text != null) ? ((text.toString().length() * this.getHeight() * 5) / 7) : ((this.getHeight() * 5) / 7));
	}

	public int getHeight() {
		return this.getHeight(null);
	}
	public int getHeight(Object text) {
		return this.getHeight(text, null);
	}
	public int getHeight(Object text, XGraphics graphics) {
		// Height is always the logical size; the text and graphics are not consulted.
		return this.size;
	}

	public XFont derive(int offset) {
		return this.derive(offset, this.type);
	}

	public XFont derive(int offset, int type) {
		// Goes through the cache, so deriving bold 12 by 2 returns the shared bold 14 instance.
		return XFont.get(this.size + offset, type);
	}
}
