package com.evveren.module.futureChain;

import com.evveren.connection.Quote;
import com.fendafen.graphics.XColor;

import javax.swing.JPanel;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Line chart of dated values: axes, a curve through the points, a title, a mouse read-out and
 * extra per-date strings. The futures chain plots one point per contract month.
 */
public class FuturesChainChart extends JPanel {
	private static final int BOTTOM_MARGIN = 30;
	private static final int PLOT_INSET = 10;
	private static final int X_LABEL_GAP = 60;
	private static final int Y_TICKS = 5;
	private static final String MONTH_CODES = "FGHJKMNQUVXZ";
	// root, contract month code and a one- or two-digit year, e.g. "F:CLZ25"
	private static final Pattern CONTRACT = Pattern.compile("[A-Z]([FGHJKMNQUVXZ])(\\d{1,2})$");

	List<Data> dataList = new ArrayList<Data>();
	double yMin;
	double yMax;
	private String yLabel;
	private String symbol;
	private int X_AXIS_RIGHT_X_COORD;
	private int Y_AXIS_X_COORD = 80;
	private int topMargin = 30;
	private int[] xCoords = new int[0];
	private boolean[] xLabels = new boolean[0];
	private List<ExtraDataList> extraDataContainer;

	private Color curveColor = XColor.COLOR_ORANGE.getNative();
	private Color basicColor = XColor.COLOR_LIGHT.getNative();
	private boolean drawMousePosition = true;
	private boolean drawCircle;
	private boolean drawExtraDataStringsWithRightAdjust;
	private boolean clearScreen;
	private int mouseX = -1;

	private final SimpleDateFormat labelFormat = new SimpleDateFormat("MMM yy");
	private final SimpleDateFormat readoutFormat = new SimpleDateFormat("MMM dd, yyyy");
	private final DecimalFormat valueFormat = new DecimalFormat("#,##0.####");
	private final DecimalFormat intFormat = new DecimalFormat("#,##0");

	public FuturesChainChart() {
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				mouseX = e.getX();
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				mouseX = -1;
				repaint();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/*--------------------------------------------------------------------------------------------------------------- data
	*/
	/**
	 * Copies the points, dropping null points and points without a date. Callers set the y range,
	 * call determineXCoordNumbers and repaint.
	 */
	public void setDataList(List<Data> list) {
		dataList = new ArrayList<Data>();
		if (list == null)
			return;
		for (Data d : list) {
			if (d != null && d.getDate() != null)
				dataList.add(d);
		}
	}

	public void resetDataList() {
		dataList = new ArrayList<Data>();
		determineXCoordNumbers();
		repaint();
	}

	/**
	 * One point per contract month, in month order. y is the last price, or the settle when there
	 * is no last; quotes with neither, and symbols without a month code (the root), are skipped.
	 * The month comes from the symbol since CQG quotes carry no expiration date.
	 */
	public void setQuoteList(List<Quote> quotes) {
		List<Data> list = new ArrayList<Data>();
		if (quotes != null) {
			for (Quote q : quotes) {
				if (q == null)
					continue;
				double y = (q.lastPrice != 0) ? q.lastPrice : q.settle;
				Date month = getContractMonth(q.symbol == null ? null : q.symbol.getNative());
				if (y != 0 && month != null)
					list.add(new Data(month, y));
			}
		}
		list.sort(Comparator.comparing(Data::getDate));
		setDataList(list);

		if (!list.isEmpty()) {
			double min = list.get(0).getY();
			double max = min;
			for (Data d : list) {
				min = Math.min(min, d.getY());
				max = Math.max(max, d.getY());
			}
			// 5% of the range on each side; a flat curve gets 5% of its value instead.
			double pad = (max - min) * 0.05;
			if (pad == 0)
				pad = Math.abs(max) * 0.05;
			setyMin(min - pad);
			setyMax(max + pad);
		}
		determineXCoordNumbers();
		repaint();
	}

	/**
	 * A two-digit year is in this century; a one-digit year below this year's digit is in the
	 * next decade.
	 */
	private static Date getContractMonth(String symbol) {
		if (symbol == null)
			return null;
		Matcher m = CONTRACT.matcher(symbol);
		if (!m.find())
			return null;
		Calendar cal = Calendar.getInstance();
		int now = cal.get(Calendar.YEAR);
		int year = Integer.parseInt(m.group(2));
		if (m.group(2).length() == 2) {
			year += now - now % 100;
		} else {
			year += now - now % 10;
			if (year < now)
				year += 10;
		}
		cal.clear();
		cal.set(year, MONTH_CODES.indexOf(m.group(1)), 1);
		return cal.getTime();
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	/*--------------------------------------------------------------------------------------------------------------- scale
	*/
	public void setyMin(double yMin) {
		this.yMin = yMin;
	}

	public void setyMax(double yMax) {
		this.yMax = yMax;
	}

	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	/**
	 * Places the points by time between the axes (by index when all share one date) and picks the
	 * x labels, each at least X_LABEL_GAP pixels right of the previous one.
	 */
	public void determineXCoordNumbers() {
		int n = dataList.size();
		xCoords = new int[n];
		xLabels = new boolean[n];
		if (n == 0)
			return;
		int left = Y_AXIS_X_COORD + PLOT_INSET;
		int width = Math.max(0, X_AXIS_RIGHT_X_COORD - PLOT_INSET - left);
		long t0 = dataList.get(0).getDate().getTime();
		long span = dataList.get(n - 1).getDate().getTime() - t0;
		int lastLabel = 0;
		for (int i = 0; i < n; i++) {
			if (span > 0)
				xCoords[i] = left + (int) ((dataList.get(i).getDate().getTime() - t0) * width / span);
			else
				xCoords[i] = left + ((n > 1) ? i * width / (n - 1) : width / 2);
			if (i == 0 || xCoords[i] - lastLabel >= X_LABEL_GAP) {
				xLabels[i] = true;
				lastLabel = xCoords[i];
			}
		}
	}

	protected void setXAxisRightPoint() {
		setX_AXIS_RIGHT_X_COORD(getWidth() - 20);
	}

	public void setX_AXIS_RIGHT_X_COORD(int px) {
		X_AXIS_RIGHT_X_COORD = px;
	}

	public void setY_AXIS_X_COORD(int px) {
		Y_AXIS_X_COORD = px;
	}

	public void setTopMargin(int px) {
		topMargin = px;
	}

	/*--------------------------------------------------------------------------------------------------------------- extra data
	*/
	public void createExtraDataContainer() {
		extraDataContainer = new ArrayList<ExtraDataList>();
	}

	public List<ExtraDataList> getExtraDataContainer() {
		return extraDataContainer;
	}

	public void clearExtraDataContainer() {
		if (extraDataContainer != null)
			extraDataContainer.clear();
	}

	/*--------------------------------------------------------------------------------------------------------------- look
	*/
	public void setCurveColor(Color curveColor) {
		this.curveColor = curveColor;
	}

	public void setBasicColor(Color basicColor) {
		this.basicColor = basicColor;
	}

	public void setDrawMousePosition(boolean drawMousePosition) {
		this.drawMousePosition = drawMousePosition;
	}

	public void setDrawCircle(boolean drawCircle) {
		this.drawCircle = drawCircle;
	}

	public void setDrawExtraDataStringsWithRightAdjust(boolean b) {
		drawExtraDataStringsWithRightAdjust = b;
	}

	/**
	 * When set, only the background is painted.
	 */
	public void setClearScreen(boolean clearScreen) {
		this.clearScreen = clearScreen;
	}

	protected void setXLabelFont(Graphics2D g) {
		g.setFont(new Font("Dialog", Font.PLAIN, 10));
	}

	protected void setYLabelFont(Graphics2D g) {
		g.setFont(new Font("Dialog", Font.PLAIN, 10));
	}

	protected String getSymbolText() {
		return symbol;
	}

	protected Font getSymbolTextFont() {
		return new Font("Dialog", Font.BOLD, 12);
	}

	/*--------------------------------------------------------------------------------------------------------------- draw
	*/
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (clearScreen || dataList.isEmpty())
			return;

		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		setXAxisRightPoint();
		determineXCoordNumbers();
		int top = topMargin;
		int bottom = getHeight() - BOTTOM_MARGIN;
		int right = X_AXIS_RIGHT_X_COORD;

		g2.setColor(basicColor);
		String title = getSymbolText();
		if (title != null) {
			g2.setFont(getSymbolTextFont());
			FontMetrics fm = g2.getFontMetrics();
			g2.drawString(title, Math.max(2, (Y_AXIS_X_COORD + right - fm.stringWidth(title)) / 2), (top + fm.getAscent()) / 2);
		}
		g2.drawLine(Y_AXIS_X_COORD, top, Y_AXIS_X_COORD, bottom);
		g2.drawLine(Y_AXIS_X_COORD, bottom, right, bottom);

		setYLabelFont(g2);
		FontMetrics fm = g2.getFontMetrics();
		// A zero range gets one tick in the middle.
		int ticks = (yMax != yMin) ? Y_TICKS : 0;
		for (int i = 0; i <= ticks; i++) {
			double v = (ticks == 0) ? yMin : yMin + (yMax - yMin) * i / ticks;
			int y = toY(v, top, bottom);
			String s = valueFormat.format(v);
			g2.drawLine(Y_AXIS_X_COORD - 4, y, Y_AXIS_X_COORD, y);
			g2.drawString(s, Y_AXIS_X_COORD - 6 - fm.stringWidth(s), y + fm.getAscent() / 2);
		}
		if (yLabel != null)
			g2.drawString(yLabel, Math.max(2, Y_AXIS_X_COORD - 6 - fm.stringWidth(yLabel)), top - 6);

		setXLabelFont(g2);
		fm = g2.getFontMetrics();
		int n = xCoords.length;
		for (int i = 0; i < n; i++) {
			if (!xLabels[i])
				continue;
			String s = labelFormat.format(dataList.get(i).getDate());
			g2.drawLine(xCoords[i], bottom, xCoords[i], bottom + 4);
			g2.drawString(s, xCoords[i] - fm.stringWidth(s) / 2, bottom + 6 + fm.getAscent());
		}

		int[] ys = new int[n];
		for (int i = 0; i < n; i++)
			ys[i] = toY(dataList.get(i).getY(), top, bottom);
		g2.setColor(curveColor);
		g2.drawPolyline(xCoords, ys, n);
		if (drawCircle) {
			for (int i = 0; i < n; i++)
				g2.drawOval(xCoords[i] - 3, ys[i] - 3, 6, 6);
		}

		// The point nearest the mouse, or the last one.
		int sel = n - 1;
		if (mouseX >= 0) {
			for (int i = 0; i < n; i++) {
				if (Math.abs(xCoords[i] - mouseX) < Math.abs(xCoords[sel] - mouseX))
					sel = i;
			}
		}
		Data d = dataList.get(sel);
		g2.setColor(basicColor);
		if (drawMousePosition && mouseX >= 0) {
			g2.drawLine(xCoords[sel], top, xCoords[sel], bottom);
			g2.drawLine(Y_AXIS_X_COORD, ys[sel], right, ys[sel]);
			String s = readoutFormat.format(d.getDate()) + "  " + format(d);
			g2.drawString(s, Math.max(Y_AXIS_X_COORD + 4, Math.min(xCoords[sel] + 6, right - fm.stringWidth(s))), Math.max(top + fm.getAscent(), ys[sel] - 6));
		}
		drawExtraDataStrings(g2, d.getDate(), xCoords[sel], top, right);
		g2.dispose();
	}

	/**
	 * One "name: value" line per extra list, for the list's point on the given date. The lines
	 * start right of the point or, right-adjusted, end on one edge that stays inside the right
	 * edge but not left of the y axis.
	 */
	private void drawExtraDataStrings(Graphics2D g2, Date date, int x, int top, int right) {
		if (extraDataContainer == null || extraDataContainer.isEmpty())
			return;
		List<String> lines = new ArrayList<String>();
		for (ExtraDataList list : extraDataContainer) {
			for (Data d : list) {
				if (d != null && date.equals(d.getDate())) {
					lines.add(list.getName() + ": " + format(d));
					break;
				}
			}
		}
		FontMetrics fm = g2.getFontMetrics();
		int w = 0;
		for (String s : lines)
			w = Math.max(w, fm.stringWidth(s));
		int edge = Math.max(Y_AXIS_X_COORD + 4 + w, Math.min(x + 8 + w, right));
		int y = top + fm.getHeight();
		for (String s : lines) {
			g2.drawString(s, drawExtraDataStringsWithRightAdjust ? edge - fm.stringWidth(s) : x + 8, y);
			y += fm.getHeight();
		}
	}

	private String format(Data d) {
		return d.useIntValueOfY ? intFormat.format(Math.round(d.getY())) : valueFormat.format(d.getY());
	}

	private int toY(double v, int top, int bottom) {
		double range = yMax - yMin;
		if (range == 0)
			return (top + bottom) / 2;
		return bottom - (int) Math.round((v - yMin) / range * (bottom - top));
	}

	/*--------------------------------------------------------------------------------------------------------------- classes
	*/
	public static class Data {
		private final Date date;
		private final double y;
		private boolean useIntValueOfY;

		public Data(Date date, double y) {
			this.date = date;
			this.y = y;
		}

		public Date getDate() {
			return date;
		}

		public double getY() {
			return y;
		}

		public void setUseIntValueOfY(boolean useIntValueOfY) {
			this.useIntValueOfY = useIntValueOfY;
		}
	}

	/**
	 * Named points drawn as extra strings, e.g. "Number of Analysts".
	 */
	public static class ExtraDataList extends ArrayList<Data> {
		private String name;

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
