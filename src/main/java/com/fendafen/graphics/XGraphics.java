/*
 * XGraphics wraps an AWT Graphics and draws in logical units, multiplying most coordinates and
 * sizes by XScreen.SCREEN_SCALE and truncating them to int before each native call. setNative must
 * come before any drawing call, because nearly every method uses the held Graphics directly.
 * Alpha, stroke, dash length and color are kept as fields and pushed back to the native object
 * whenever one of them changes, so later draws pick them up. The text helpers use the current
 * XFont to measure text before they align, shrink or wrap it.
 */
package com.fendafen.graphics;

import com.fendafen.object.XObject;
import com.fendafen.object.XScreen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class XGraphics extends XObject {

	/**
	 * luu lai graphics
	 */
	private Graphics graphics = null;

	/**
	 * alpha
	 */
	private double alpha = 1;

	/**
	 * stroke
	 */
	private double stroke = 1;

	/**
	 * dotted
	 */
	private double dotted = 0;

	/**
	 * mau
	 */
	private XColor color = null;

	/**
	 * font
	 */
	private XFont font = null;

	/**
	 * huong ve binh thuong
	 */
	public static final int GRAVITY_NOCHANGE = 0;

	/**
	 * bat dau
	 */
	public static final int GRAVITY_START = 1;

	/**
	 * trung tam
	 */
	public static final int GRAVITY_CENTER = 2;

	/**
	 * ket thuc
	 */
	public static final int GRAVITY_ENDING = 3;

	/**
	 * POLYGON_ARROW
	 */
	public static final double[][] POLYGON_ARROW = { { 0.0, -0.9 }, { 0.9, 0.0 }, { 0.4, 0.0 }, { 0.4, 0.9 }, { -0.4, 0.9 }, { -0.4, 0.0 }, { -0.9, 0.0 } };

	/**
	 * POLYGON_STAR
	 */
	public static final double[][] POLYGON_STAR = { { 0.0, -0.8 }, { 0.2, -0.2 }, { 0.8, -0.2 }, { 0.3, 0.1 }, { 0.5, 0.8 }, { 0.0, 0.3 }, { -0.5, 0.8 }, { -0.3, 0.1 }, { -0.8, -0.2 }, { -0.2, -0.2 } };

	/**
	 * khoi tao
	 */
	public XGraphics() {
	}

	/**
	 * toi uu hoa native
	 */
	public static void improveNative(Graphics graphics) {
		// Graphics2D-only hints; a plain Graphics is left as it is.
		if (graphics instanceof Graphics2D) {
			((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
	}

	/**
	 * dat native
	 */
	public void setNative(Graphics graphics) {
		// Re-setting the same Graphics keeps the current font field instead of rebuilding it.
		if (this.graphics == graphics) {
			return;
		}
		this.graphics = graphics;
		// The style bits match java.awt.Font, where BOLD is 1 and ITALIC is 2, so a bold italic
		// font gives 3. The color, stroke and alpha fields are not pushed to the new Graphics
		// here.
		font = XFont.get(this.graphics.getFont().getSize(), (this.graphics.getFont().isBold() ? 1 : 0) | (this.graphics.getFont().isItalic() ? 2 : 0));
		if (this.graphics instanceof Graphics2D) {
			((Graphics2D) this.graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D) this.graphics).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			((Graphics2D) this.graphics).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
	}

	/**
	 * lay native
	 */
	public Graphics getNative() {
		return graphics;
	}

	/**
	 * xoa be
	 */
	public void clear(int x, int y, int width, int height) {
		// With a transparent background, clearRect wipes the area to fully transparent pixels.
		// These coordinates are passed as given and are not multiplied by SCREEN_SCALE.
		if (graphics instanceof Graphics2D) {
			((Graphics2D) graphics).setBackground(new Color(0, 0, 0, 0));
		}
		graphics.clearRect(x, y, width, height);
		// clearRect may use the background color, so the current drawing color is applied again.
		setColor(color);
	}

	/**
	 * lay alpha
	 */
	public double getAlpha() {
		return alpha;
	}

	/**
	 * dat alpha
	 */
	public void setAlpha(double argAlpha) {
		alpha = argAlpha;
		// The color is re-applied so the new alpha affects the very next draw.
		setColor(color);
	}

	/**
	 * lay stroke
	 */
	public double getStroke() {
		return stroke;
	}

	/**
	 * dat stroke
	 */
	public void setStroke(double argStroke) {
		stroke = argStroke;
		// Rebuilds the BasicStroke so that the new width keeps the current dash setting.
		setDotted(dotted);
	}

	/**
	 * lay kich thuoc net dut
	 */
	public double getDotted() {
		return dotted;
	}

	/**
	 * dat kich thuoc net dut, 0 neu khong phai la net dut
	 */
	public void setDotted(double argDotted) {
		dotted = argDotted;
		if (graphics instanceof Graphics2D) {
			Graphics2D graphics = (Graphics2D) this.graphics;
			if (dotted > 0) {
				// A one-element dash array gives equal dash and gap lengths. Width and dash are in
				// native units, not scaled by SCREEN_SCALE.
				graphics.setStroke(new BasicStroke((float) stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0, new float[] { (float) dotted }, 0));
			} else {
				graphics.setStroke(new BasicStroke((float) stroke));
			}
		}
	}

	/**
	 * lay mau
	 */
	public XColor getColor() {
		return color;
	}

	/**
	 * dat mau
	 */
	public void setColor(XColor argColor) {
		// A null color falls back to black, so color is never null after this.
		color = argColor != null ? argColor : XColor.COLOR_BLACK;
		// Alpha multiplies the color's own alpha: a color alpha of 0.8 with alpha 0.5 gives 0.4.
		// The float Color constructor expects 0..1, so the XColor getters must return values in
		// that range.
		graphics.setColor(alpha >= 1 ? color.getNative() : new Color((float) color.getRed(), (float) color.getGreen(), (float) color.getBlue(), (float) (color.getAlpha() * alpha)));
		if (graphics instanceof Graphics2D) {
			((Graphics2D) graphics).setPaint(null);
		}
	}

	/**
	 * dat gradient
	 */
	public void setGradient(XColor colorStart, XColor colorEnd, double startX, double startY, double endX, double endY) {
		// Gradients need Graphics2D; on a plain Graphics the call does nothing.
		if (!(graphics instanceof Graphics2D)) {
			return;
		}
		((Graphics2D) graphics).setPaint(new GradientPaint((float) (startX * XScreen.SCREEN_SCALE), (float) (startY * XScreen.SCREEN_SCALE), (colorStart == null ? COLOR_TRANSPARENT : (alpha >= 1 ? colorStart.getNative() : new Color((float) colorStart.getRed(), (float) colorStart.getGreen(), (float) colorStart.getBlue(), (float) (colorStart.getAlpha() * alpha)))), (float) (endX * XScreen.SCREEN_SCALE), (float) (endY * XScreen.SCREEN_SCALE), (colorEnd == null ? COLOR_TRANSPARENT : (alpha >= 1 ? colorEnd.getNative() : new Color((float) colorEnd.getRed(), (float) colorEnd.getGreen(), (float) colorEnd.getBlue(), (float) (colorEnd.getAlpha() * alpha))))));
	}

	/**
	 * mau trong suot
	 */
	private static final Color COLOR_TRANSPARENT = new Color(0, 0, 0, 0);

	/**
	 * lay font
	 */
	public XFont getFont() {
		return font;
	}

	/**
	 * dat font
	 */
	public void setFont(XFont argFont) {
		font = argFont;
		// A null font is stored but leaves the native font unchanged.
		if (font != null) {
			graphics.setFont(font.getNative());
		}
	}

	/**
	 * dich chuyen
	 */
	public void translate(double x, double y) {
		// The offset is scaled, then truncated, so fractions of a device pixel are lost.
		graphics.translate((int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE));
	}

	/**
	 * xoay toa do
	 */
	public void rotate(double angle) {
		// Degrees are turned into radians, so 90 becomes pi/2. A plain Graphics is not rotated.
		if (graphics instanceof Graphics2D) {
			((Graphics2D) graphics).rotate(angle * Math.PI / 180);
		}
	}

	/**
	 * ve duong thang
	 */
	public void drawLine(double x1, double y1, double x2, double y2) {
		graphics.drawLine((int) (x1 * XScreen.SCREEN_SCALE), (int) (y1 * XScreen.SCREEN_SCALE), (int) (x2 * XScreen.SCREEN_SCALE), (int) (y2 * XScreen.SCREEN_SCALE));
	}

	/**
	 * ve duong thang dut
	 */
	public void drawLineDotted(double x1, double y1, double x2, double y2, double dottedLength) {
		// The old dash length is restored after the line, so only this line is drawn dashed.
		double dottedBackup = dotted;
		setDotted(dottedLength);
		drawLine(x1, y1, x2, y2);
		setDotted(dottedBackup);
	}

	/**
	 * ve khung hinh
	 */
	public void drawRect(double x, double y, double width, double height) {
		graphics.drawRect((int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE), (int) (width * XScreen.SCREEN_SCALE), (int) (height * XScreen.SCREEN_SCALE));
	}

	/**
	 * ve khung hinh co goc do
	 */
	public void drawRoundRect(double x, double y, double width, double height, double arcWidth, double arcHeight) {
		graphics.drawRoundRect((int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE), (int) (width * XScreen.SCREEN_SCALE), (int) (height * XScreen.SCREEN_SCALE), (int) (arcWidth * XScreen.SCREEN_SCALE), (int) (arcHeight * XScreen.SCREEN_SCALE));
	}

	/**
	 * ve diem cung
	 */
	public void drawArc(double x, double y, double width, double height, double startAngle, double arcAngle) {
		// Angles are in degrees and are only truncated, never scaled.
		graphics.drawArc((int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE), (int) (width * XScreen.SCREEN_SCALE), (int) (height * XScreen.SCREEN_SCALE), (int) (startAngle), (int) (arcAngle));
	}

	/**
	 * ve hinh oval
	 */
	public void drawOval(double x, double y, double width, double height) {
		graphics.drawOval((int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE), (int) (width * XScreen.SCREEN_SCALE), (int) (height * XScreen.SCREEN_SCALE));
	}

	/**
	 * ve polyline
	 */
	public void drawPolyline(double[][] points) {
		// The short overloads draw all points with no offset and unit scale.
		drawPolyline(points, 0, points.length);
	}

	/**
	 * ve polyline
	 */
	public void drawPolyline(double[][] points, int from, int to) {
		drawPolyline(points, from, to, 0, 0, 1, 1);
	}

	/**
	 * ve polyline
	 */
	public void drawPolyline(double[][] points, int from, int to, double offsetX, double offsetY, double scaleX, double scaleY) {
		// The range is clipped to the array end: 10 points with from 2 and to 20 give 8 points.
		int count = Math.max(0, Math.min(to, points.length) - from);
		int[] xs = new int[count];
		int[] ys = new int[count];
		for (int i = from; i < to && i < points.length; i++) {
			// Only the point is multiplied by SCREEN_SCALE; the offset is added in device pixels.
			// With SCREEN_SCALE 1, scale 10 and offset 100, the arrow point (0.4, 0.9) lands at
			// (104, 109).
			xs[i - from] = (int) (offsetX + scaleX * points[i][0] * XScreen.SCREEN_SCALE);
			ys[i - from] = (int) (offsetY + scaleY * points[i][1] * XScreen.SCREEN_SCALE);
		}
		graphics.drawPolyline(xs, ys, count);
	}

	/**
	 * ve polygon
	 */
	public void drawPolygon(double[][] points) {
		drawPolygon(points, 0, points.length);
	}

	/**
	 * ve polygon
	 */
	public void drawPolygon(double[][] points, int from, int to) {
		drawPolygon(points, from, to, 0, 0, 1, 1);
	}

	/**
	 * ve polygon
	 */
	public void drawPolygon(double[][] points, int from, int to, double offsetX, double offsetY, double scaleX, double scaleY) {
		// Same clipping and scaling as drawPolyline, but the outline is closed.
		int count = Math.max(0, Math.min(to, points.length) - from);
		int[] xs = new int[count];
		int[] ys = new int[count];
		for (int i = from; i < to && i < points.length; i++) {
			xs[i - from] = (int) (offsetX + scaleX * points[i][0] * XScreen.SCREEN_SCALE);
			ys[i - from] = (int) (offsetY + scaleY * points[i][1] * XScreen.SCREEN_SCALE);
		}
		graphics.drawPolygon(xs, ys, count);
	}

	/**
	 * ve khung hinh co mau ro rang
	 */
	public void fillRect(double x, double y, double width, double height) {
		graphics.fillRect((int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE), (int) (width * XScreen.SCREEN_SCALE), (int) (height * XScreen.SCREEN_SCALE));
	}

	/**
	 * fill3DRect
	 */
	public void fill3DRect(double x, double y, double width, double height, boolean raised) {
		graphics.fill3DRect((int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE), (int) (width * XScreen.SCREEN_SCALE), (int) (height * XScreen.SCREEN_SCALE), raised);
	}

	/**
	 * ve khung hinh co goc do co mau ro rang
	 */
	public void fillRoundRect(double x, double y, double width, double height, double arcWidth, double arcHeight) {
		graphics.fillRoundRect((int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE), (int) (width * XScreen.SCREEN_SCALE), (int) (height * XScreen.SCREEN_SCALE), (int) (arcWidth * XScreen.SCREEN_SCALE), (int) (arcHeight * XScreen.SCREEN_SCALE));
	}

	/**
	 * fillArc
	 */
	public void fillArc(double x, double y, double width, double height, double startAngle, double arcAngle) {
		graphics.fillArc((int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE), (int) (width * XScreen.SCREEN_SCALE), (int) (height * XScreen.SCREEN_SCALE), (int) (startAngle), (int) (arcAngle));
	}

	/**
	 * fillOval
	 */
	public void fillOval(double x, double y, double width, double height) {
		graphics.fillOval((int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE), (int) (width * XScreen.SCREEN_SCALE), (int) (height * XScreen.SCREEN_SCALE));
	}

	/**
	 * fillPolygon
	 */
	public void fillPolygon(double[][] points) {
		fillPolygon(points, 0, points.length);
	}

	/**
	 * fillPolygon
	 */
	public void fillPolygon(double[][] points, int from, int to) {
		fillPolygon(points, from, to, 0, 0, 1, 1);
	}

	/**
	 * fillPolygon
	 */
	public void fillPolygon(double[][] points, int from, int to, double offsetX, double offsetY, double scaleX, double scaleY) {
		// Same clipping and scaling as drawPolyline, filled with the current color or gradient.
		int count = Math.max(0, Math.min(to, points.length) - from);
		int[] xs = new int[count];
		int[] ys = new int[count];
		for (int i = from; i < to && i < points.length; i++) {
			xs[i - from] = (int) (offsetX + scaleX * points[i][0] * XScreen.SCREEN_SCALE);
			ys[i - from] = (int) (offsetY + scaleY * points[i][1] * XScreen.SCREEN_SCALE);
		}
		graphics.fillPolygon(xs, ys, count);
	}

	/**
	 * dong bitmap
	 */
	public void drawBitmap(XBitmap bitmap, double x, double y) {
		// A width or height of -1 means the bitmap's own size is used.
		drawBitmap(bitmap, x, y, -1, -1);
	}

	/**
	 * dong bitmap
	 */
	public void drawBitmap(XBitmap bitmap, double x, double y, double scale) {
		drawBitmap(bitmap, x, y, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
	}

	/**
	 * dong bitmap
	 */
	public void drawBitmap(XBitmap bitmap, double x, double y, double width, double height) {
		if (bitmap == null || bitmap.getNative() == null) {
			return;
		}
		// Any negative size is replaced by the bitmap's size, before scaling.
		if (width < 0) {
			width = bitmap.getWidth();
		}
		if (height < 0) {
			height = bitmap.getHeight();
		}
		graphics.drawImage(bitmap.getNative(), (int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE), (int) (width * XScreen.SCREEN_SCALE), (int) (height * XScreen.SCREEN_SCALE), null);
	}

	/**
	 * dong chu
	 */
	public void drawText(Object object, double x, double y) {
		if (object == null) {
			return;
		}
		// Any object is drawn through toString. y is the text baseline, as in drawString.
		graphics.drawString(object.toString(), (int) (x * XScreen.SCREEN_SCALE), (int) (y * XScreen.SCREEN_SCALE));
	}

	/**
	 * drawTextAligned
	 */
	public void drawTextAligned(Object object, double x, double y, double width, double height, int horizontalAlign, int verticalAlign) {
		if (object == null) {
			return;
		}
		// Text is measured with the current font; if the text is wider or taller than the box, it
		// is pinned to the start edge.
		double textWidth = font.getWidth(object, this);
		double textHeight = font.getHeight(object, this);
		// Any horizontal value other than START or CENTER, GRAVITY_NOCHANGE included, aligns to
		// the end. For example, width 100 and text width 40 centered gives x + 30. The vertical
		// result is a baseline: START gives y + textHeight, and CENTER gives y + (height +
		// textHeight) / 2.
		drawText(object, (horizontalAlign == GRAVITY_START || width < textWidth) ? x : (horizontalAlign == GRAVITY_CENTER ? x + (width - textWidth) / 2 : x + width - textWidth), (verticalAlign == GRAVITY_START || height < textHeight) ? y + textHeight : (verticalAlign == GRAVITY_CENTER ? y + (height + textHeight) / 2 : y + height));
	}

	/**
	 * drawTextSized
	 */
	public int drawTextSized(Object object, double x, double y, double maxWidth, double maxHeight, int minSize) {
		if (object == null) {
			return 0;
		}
		// Starts at the current font size, caps it at maxHeight when that is positive, and never
		// goes below minSize.
		int size = font.getSize();
		if (maxHeight > 0 && size > maxHeight) {
			size = (int) maxHeight;
		}
		if (size < minSize) {
			size = minSize;
		}
		if (maxWidth > 0) {
			// Shrinks one step at a time until the text fits maxWidth or minSize is reached.
			// derive is given the difference from the current size.
			while (size > minSize && !(font.derive(size - font.getSize()).getWidth(object, this) <= maxWidth)) {
				size--;
			}
		}
		// The shrunken font is set only on the native Graphics. setFont then restores the stored
		// font, and the size actually used is returned.
		graphics.setFont(font.derive(size - font.getSize()).getNative());
		drawText(object, x, y);
		setFont(font);
		return size;
	}

	/**
	 * drawTextLines
	 */
	public XPoint drawTextLines(Object object, double firstX, double x, double y, double maxWidth, double lineHeight, boolean underline) {
		if (object == null) {
			return null;
		}
		double lineX = firstX;
		double lineY = y;
		double lastWidth = 0;
		int from;
		int cut;
		String string = object.toString();
		// Each pass measures the rest of the text and draws it whole if it ends within maxWidth,
		// an absolute right edge. Otherwise one line is cut off and drawn.
		while (string.length() > 0) {
			lastWidth = font.getWidth(string, this);
			if (lineX + lastWidth <= maxWidth || lastWidth <= 0) {
				drawText(string, lineX, lineY + (lineHeight + font.getHeight(string, this)) / 2);
				if (underline) {
					drawLine(lineX, lineY + lineHeight, lineX + lastWidth, lineY + lineHeight);
				}
				break;
			}
			// A proportional first guess: 40 characters measured at 400 with maxWidth 300 give cut
			// 30. The loop below then shortens it until the first cut + 1 characters fit.
			cut = (int) (string.length() * maxWidth / lastWidth);
			if (cut >= string.length()) {
				cut = string.length() - 1;
			}
			while (cut > 0 && lineX + font.getWidth(string.substring(0, cut + 1), this) > maxWidth) {
				cut--;
			}
			if (cut < 0) {
				cut = 0;
			}
			// It looks back at most 16 characters for a space and breaks there. The space stays at
			// the end of the drawn line. If cut is 20 and character 17 is a space, characters
			// 0..17 are drawn.
			for (from = 0; from < 16 && cut > from; from++) {
				if (string.charAt(cut - from) == ' ') {
					cut -= from;
					break;
				}
			}
			// Only an indented first line (firstX to the right of x) that can take fewer than two
			// characters is skipped. Later lines start at x, so this case cannot repeat.
			if (lineX == firstX && x < firstX && cut < 2) {
				// too little room on the first line: move to the next line without consuming text
				lineX = x;
				lineY = lineY + lineHeight;
			} else {
				drawText(string.substring(0, cut + 1), lineX, lineY + (lineHeight + font.getHeight(string, this)) / 2);
				if (underline) {
					drawLine(lineX, lineY + lineHeight, lineX + font.getWidth(string.substring(0, cut + 1), this), lineY + lineHeight);
				}
				lineX = x;
				lineY = lineY + lineHeight;
				string = string.substring(cut + 1);
			}
		}
		// The point just after the last drawn segment, on that segment's line.
		return new XPoint(lineX + lastWidth, lineY);
	}

}
