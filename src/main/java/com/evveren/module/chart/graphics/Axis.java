/*
 * Builds and paints a chart's axes: time labels along the bottom, value labels (price, percent or
 * volume) on the right, and reference lines. updateX picks a label granularity from the visible
 * time span and fills a short row, whose level then sets the coarser long row. updateY chooses a
 * round step for horizontal grid lines. calculate sizes the bottom and right borders from the
 * label font, and drawGrid, drawPoints and drawBorder paint stripes, labels and frame from these
 * lists, so the update methods run before painting.
 */
package com.evveren.module.chart.graphics;

import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockData;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XMath;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class Axis extends XObject {
    public static final int AXIS_PRICE   = 1;
    public static final int AXIS_PERCENT = 2;
    public static final int AXIS_VOLUME  = 3;
    public int type = AXIS_PRICE;

    /**
     * Label lists rebuilt by updateX (short and long time rows) and updateY (value lines); special
     * holds extra value markers from addSpecialY and is cleared together with pointsY.
     */
    private XArray<AxisPoint> pointsXS  = new XArray<AxisPoint>();
    private XArray<AxisPoint> pointsXL  = new XArray<AxisPoint>();
    private XArray<AxisPoint> pointsY   = new XArray<AxisPoint>();
    private XArray<AxisPoint> special   = new XArray<AxisPoint>();
    private AxisPoint         closeY    =  null;
    private AxisPoint         lastY     =  null;
    private AxisPoint         zeroY     =  null;
    /**
     * Timestamp of the second label last seen in each time row, and a parity flag flipped when
     * that row shifts by one label, so alternating stripes and long labels stay on the same
     * intervals while scrolling.
     */
    private long              lastXL    =  0;
    private boolean           invertXL  =  false;
    private long              lastXS    =  0;
    private boolean           invertXS  =  false;
    protected Chart           chart     =  null;
    protected ChartScheme     scheme    =  null;
    protected StockData       stocks    =  null;

    public static XString getXLabel(long time, boolean day) {
        return TimeAxisItem.string(time, (day) ? "d-MMM-yy" : "HH:mm:ss");
    }

    /**
     * Returns null for an unknown axis type.
     */
    public static XString getYLabel(int type, ChartScheme scheme, StockData stocks, double y) {
        return (type == AXIS_PRICE  ) ? PriceAxisItem.string  (scheme, stocks, y) :
               (type == AXIS_PERCENT) ? PercentAxisItem.string(       stocks, y) :
               (type == AXIS_VOLUME ) ? VolumeAxisItem.string ((long)y) : null;
    }

    public Axis(Chart chart, ChartScheme scheme, StockData stocks, int type) {
        this.chart  = chart;
        this.scheme = scheme;
        this.stocks = stocks;
        this.type   = type;
    }

    /**
     * A non-positive previous close removes the close line; otherwise the price is mapped to its y
     * value through StockData.
     */
    public void setCloseY(double pree) {
        closeY = (pree > 0) ? createYAxisItem(stocks.getPriceY(pree), pree) : null;
    }

    public void setLastY(double y, double last) {
        lastY = (last > 0 ) ? createYAxisItem(y, last) : null;
    }

    public void setZeroY(double y) {
        zeroY = createYAxisItem(y, 0);
    }

    /**
     * The colour is only set when a point comes back, since createYAxisItem gives null for an
     * unknown axis type.
     */
    public void addSpecialY(double y, double v, XColor color) {
        AxisPoint point = special.add(createYAxisItem(y, v));
        if (point != null) point.color = color;
    }

    /**
     * The short row is built first and its returned level drives the long row; with empty
     * StockData both calls return -1.
     */
    public void updateX() {
        updateX(pointsXL, updateX(pointsXS, -1));
    }

    /**
     * Builds one row of time labels and returns the level used, from 0 (years) to 9 (every
     * minute), or -1 when nothing is drawn. A negative type means the short row, whose level comes
     * from the span between scheme.minX and scheme.maxX; a non-negative type is the short row's
     * level, mapped to a coarser level for the long row.
     */
    private int updateX(XArray<AxisPoint> points, int type) {
        if (stocks.isEmpty()) return -1;
        boolean lage = (type >= 0);
        long msMin   = stocks.getXTime(scheme.minX);
        long msMax   = stocks.getXTime(scheme.maxX);
        // Spans use 365-day years and 30-day months with integer division, so 10 days of data
        // gives days = 10 and weeks = 1.
        int  years   = (int)((msMax - msMin) / (24L * 60 * 60 * 1000 * 365));
        int  months  = (int)((msMax - msMin) / (24L * 60 * 60 * 1000 *  30));
        int  weeks   = (int)((msMax - msMin) / (24L * 60 * 60 * 1000 *   7));
        int  days    = (int)((msMax - msMin) / (24L * 60 * 60 * 1000     ));
        int  hours   = (int)((msMax - msMin) / (60L * 60 * 1000          ));
        int  minutes = (int)((msMax - msMin) / (60L * 1000               ));

        // Short levels map to long ones: 0 hides the long row, 1 gives years, 2 and 3 months, 4 to
        // 8 days. Other types, including -1 and 9, fall to the span rules; a 3-hour window gives
        // hours = 3 and selects level 6, labels every 30 minutes.
        int value = (type == 0) ? -1 : // never draw
         (type == 1) ? 0 :
          (type == 2) ? 1 :
           (type == 3) ? 1 :

          (type == 4) ? 3 :
           (type == 5) ? 3 :
            (type == 6) ? 3 :
             (type == 7) ? 3 :
              (type == 8) ? 3 :
           (years   >= 3) ? 0 : // 3 years - draw years
            (months  >= 4) ? 1 : // 4 months - draw months
             (weeks   >= 4) ? 2 : // 4 weeks - draw weeks
              (days    >= 8) ? 3 : // 8 days - draw days
               (hours   >=48) ? 4 : // 2 days - draw hours
                (hours   >= 6) ? 5 : // 6 hours - draw hours
                 (hours   >= 2) ? 6 : // 2 hours - draw 30 mins
                  (minutes >=50) ? 7 : // 50 minutes - draw 10 mins
                   (minutes >=10) ? 8 : // 10 minutes - draw 5 mins
                    9; // draw minutes

        if (value < 0                  )   { points.clear(); return value; }
        // Daily bars cannot carry hour or minute labels, so their level is capped at 3 (days).
        if (value > 3 && stocks.isDay  ) value =   3;
        else
        if (value < 0                  ) value =   0;
        else
        if (value > 9                  ) value =   9;
        int ext = 0;

        // When labels end up widely spaced, setPoints returns 1 and the row is rebuilt one level
        // finer.
        if ((ext = setPoints(points, value, lage)) != 0) {
            value += ext; // one level up for min distance
            setPoints(points, value, lage);
        }
        points.sort();

        // If the second label changed and the old one is now first or third, the row slid by one
        // label, so the parity flips to keep stripes on the same intervals.
        if (lage && points.size() > 1) {
            if (lastXL != ((TimeAxisItem)points.get(1)).date.getTimestamp()) {
                if (lastXL == ((TimeAxisItem)points.get(0)).date.getTimestamp() ||
                    (points.size() > 2 && lastXL == ((TimeAxisItem)points.get(2)).date.getTimestamp())) {
                    invertXL = !invertXL;
                }
                lastXL = ((TimeAxisItem)points.get(1)).date.getTimestamp();
            }
        }
        else
        if (!lage && points.size() > 1) {
            if (lastXS != ((TimeAxisItem)points.get(1)).date.getTimestamp()) {
                if (lastXS == ((TimeAxisItem)points.get(0)).date.getTimestamp() ||
                    (points.size() > 2 && lastXS == ((TimeAxisItem)points.get(2)).date.getTimestamp())) {
                    invertXS = !invertXS;
                }
                lastXS = ((TimeAxisItem)points.get(1)).date.getTimestamp();
            }
        }
        return value;
    }

    /**
     * Clears and refills one row, returning 1 when a short row below level 9 averages a gap over
     * eight font sizes, else 0. Each short label reserves from two font sizes left of its x to
     * four beyond; labels starting inside the previous reservation are skipped, and space sums the
     * gaps. Example at font size 10: labels at 100 and 300 give gaps 81 and 160, average 120.5 >
     * 80, so 1.
     */
    private int setPoints(XArray<AxisPoint> points, int level, boolean lage) {
        points.clear();
        int  space = 0;
        int  pixel =-1;
        // The long row tries a label for the first bar by comparing it with its date shifted 400
        // days back, so a year, month or day boundary is seen there.
        if (lage && !stocks.isEmpty()) {
            StockPoint first = stocks.get(0);
            Object suffix = getPointFormat(first.recentTime,
                first.recentTime.derive(-3600L * 24L * 400L * 1000L), level, lage);
            if (suffix  != null  ) {
                points.add(createXAxisItem(first.recentTime.getTimestamp(), suffix));
            }
        }
        // Starts at 1 because each bar is compared with the one before it to find a boundary
        // crossing.
        for (int i = 1; i < stocks.size(); i++) {
            StockPoint point = stocks.get(i);
            if (point.t < scheme.minX && !lage) continue;
            if (point.t > scheme.maxX) break;
            XDate date  = point.recentTime;
            Object suffix = getPointFormat(date,
                stocks.get(i - 1).recentTime, level, lage);
            if (suffix  != null  ) {
                if (!lage) {
                    int px  = chart.getXPixel(point.t) - scheme.moduleFontSize * 2;
                    if (pixel >=0 && px < pixel) continue;
                    space += px - pixel; pixel = px + scheme.moduleFontSize * 4;
                }
                // Long labels left of the visible range replace one another, so only the latest
                // one before scheme.minX remains as the label carried in at the left edge.
                if ( point.t < scheme.minX && !points.isEmpty()) points.remove(points.size() - 1);
                points.add(createXAxisItem(date.getTimestamp(), suffix));
            }
        }
        return (!lage && level < 9 && !points.isEmpty() && space / points.size() > scheme.moduleFontSize * 8) ? 1 : 0;
    }

    /**
     * Returns a date pattern when date crosses the level's boundary from prev, else null. Long
     * rows only label years, months and days. Short levels 4 and 6 to 8 also need the hour to be a
     * multiple of 4 or the minute a multiple of 30, 10 or 5; at level 7 a bar at 10:20 after 10:19
     * is labelled, one at 10:21 is not.
     */
    private Object getPointFormat(XDate date, XDate prev, int type, boolean lage) {
        return      (lage) ?
                    ((type == 0) ? ((prev.getYear () != date.getYear ()) ? "yyyy"        : null) :
                     (type == 1) ? ((prev.getMonth() != date.getMonth()) ? "MMMMM yyyy"  : null) :
                     (type == 3) ? ((prev.getDay  () != date.getDay  ()) ? "d MMM yyyy"  : null) : null) :
                    ((type == 0) ? ((prev.getYear () != date.getYear ()) ? "yyyy"        : null) :
                     (type == 1) ? ((prev.getMonth() != date.getMonth()) ? "MMM-yy"      : null) :
                     (type == 2) ? ((prev.getWeek () != date.getWeek ()) ? "d-MMM"       : null) :
                     (type == 3) ? ((prev.getDay  () != date.getDay  ()) ? "d-MMM"       : null) :
                     (type == 4) ? ((prev.getHour () != date.getHour () && date.getHour () %  4 == 0) ? "HH:mm" : null) : // 2 days
                     (type == 5) ? ((prev.getHour () != date.getHour ()                             ) ? "HH:mm" : null) : // 6h
                     (type == 6) ? ((prev.getMinute() != date.getMinute() && date.getMinute() % 30 == 0) ? "HH:mm" : null) : // 2h
                     (type == 7) ? ((prev.getMinute() != date.getMinute() && date.getMinute() % 10 == 0) ? "HH:mm" : null) : // 50m
                     (type == 8) ? ((prev.getMinute() != date.getMinute() && date.getMinute() %  5 == 0) ? "HH:mm" : null) : // 10m
                     (type == 9) ? ((prev.getMinute() != date.getMinute()                             ) ? "HH:mm" : null) : null);
    }

    /**
     * Rebuilds the value lines; a NaN or near-zero visible range leaves both lists empty.
     */
    public void updateY() {
        pointsY.clear();
        special.clear();

        double msMin   = chart.getYValue(chart.minY);
        double msMax   = chart.getYValue(chart.maxY);
        double lines   = msMax - msMin;
        if (Double.isNaN(lines) || lines <= 0.000001) return;

        // At most 10 lines, fewer when the chart height cannot fit one per font size plus 8
        // pixels; simple schemes halve it.
        int maxLines   = ((chart.chartHeight() / (scheme.moduleFontSize + 8) >= 10) ? 10 : chart.chartHeight() /
                                                 (scheme.moduleFontSize + 8));
        if (scheme.isSimple && maxLines > 3) maxLines /= 2;
        // Finds the largest power of ten giving at least maxLines lines, then grows the step in
        // multiples of it until no more than maxLines fit. Example: range 37 with maxLines 10
        // gives power 1, steps 1 to 3 give too many lines, step 4 gives 9.25.
        double size    = 1E10;
        for (int i = 0; i < 16; i++, size/= 10) {
            if ((lines / size) >= maxLines) break;
        }
        double step = size;
        for (int i = 0; i < 16; i++, size+=step) {
            if ((lines / size) <= maxLines) break;
        }
        // The first line is rounded to a multiple of the step; lines are then laid out below
        // msMax, at most 32.
        msMin = XMath.round(msMin / size, 0) * size;
        double bottom = (chart.isStock()) ? 0 : chart.indicator.main.getMinValue();
        double top    = (chart.isStock()) ? chart.stocks.priceMax : chart.indicator.main.getMaxValue();
        // Lines outside a tenth to ten times the data bounds are skipped; for stock charts bottom
        // is 0, so minV is 0 and negative values get no line.
        double minV   = bottom * ((bottom > 0) ? 0.1 : 10  );
        double maxV   = top    * ((top    > 0) ? 10  : 0.1 );
        for (int i = 0; i < 32 && msMin < msMax; i++, msMin += size) {
            if (msMin < minV|| msMin > maxV) continue;
            // Maps the value back linearly into chart y between minY and maxY.
            double y = chart.minY + (chart.maxY - chart.minY) * (msMin - chart.getYValue(chart.minY)) / lines;
            pointsY.add(createYAxisItem(y, msMin));
        }
        pointsY.sort();
    }

    /**
     * Sizes the borders for the current labels: the bottom fits two label rows, and the right
     * border grows to the widest value label plus 16 pixels but never shrinks here, so this runs
     * after updateY.
     */
    public void calculate(XGraphics graphics) {
        XFont font = XFont.bold(scheme.moduleFontSize - 1);
        scheme.BORDER_BOTTOM = font.getHeight() * 2 + 12;
        for (int i = 0; i < pointsY.size(); i++) {
            int width = font.getWidth(pointsY.get(i).string(), graphics) + 16;
            if (scheme.BORDER_RIGHT < width) scheme.BORDER_RIGHT = width;
        }
    }

    public void drawGrid(XGraphics graphics) {
        if (scheme.showGradient) {
            graphics.setGradient(scheme.background.derive(0.25, true),
                scheme.background.derive(0.05, true), 0, 0, 0, chart.getHeight());
        }
        else graphics.setColor(scheme.background);
        graphics.fillRect(0, 0, chart.getWidth(), chart.getHeight());

        // Without grid, while loading, or with no short labels, only the background is painted.
        if (!scheme.showGrid || stocks.isLoading || stocks.isEmpty() || pointsXS.isEmpty()) return;
        graphics.setAlpha(0.08);
        graphics.setGradient(null, scheme.background.border(), 0, scheme.BORDER_TOP, 0,
                             scheme.BORDER_TOP + chart.chartHeight() / 2);
        // Stripes shade every other interval between short labels; with invertXS the loop starts
        // at -1 so the first stripe runs from scheme.minX to the first label, and a missing right
        // label extends to scheme.maxX.
        for (int i = ((invertXS) ? -1 : 0); i < pointsXS.size(); i += 2) {
            int xl = chart.getXPixel((i >= 0) ? pointsXS.get(i).value : scheme.minX);
            int xr = chart.getXPixel((i + 1 < pointsXS.size()) ? pointsXS.get(i + 1).value : scheme.maxX);
            graphics.fillRect(xl, scheme.BORDER_TOP, xr - xl, chart.chartHeight());
        }
        graphics.setAlpha(1);
        graphics.setColor(scheme.axisDashColor.move(scheme.background, 0.7));
        for (int i = 0; i < pointsXS.size(); i++) pointsXS.get(i).drawXLine(graphics);
        for (int i = 0; i < pointsY.size();  i++) pointsY .get(i).drawYLine(graphics);
    }

    public void drawPoints(XGraphics graphics, double cx, double cy) {
        if (scheme.showGradient) {
            graphics.setGradient(scheme.background.derive(0.25, true),
                scheme.background.derive(0.05, true), 0, 0, 0, chart.getHeight());
        }
        else graphics.setColor(scheme.background);
        // Repaints the left, bottom and right margins so plot content drawn past the axes is
        // covered before labels go on top.
        graphics.fillRect(0, 0, scheme.BORDER_LEFT, chart.getHeight());
        graphics.fillRect(0, chart.axisX(), chart.getWidth(), scheme.BORDER_BOTTOM);
        graphics.fillRect(chart.axisY(), 0, scheme.BORDER_RIGHT, chart.getHeight());
        graphics.setFont(XFont.bold(scheme.moduleFontSize - 1));

        // Each long label is drawn with the label after it, its index and the long-row parity.
        for (int i = 0; i < pointsXL.size(); i++) pointsXL.get(i).drawXLong(graphics, pointsXL.get(i + 1), i, invertXL);
        for (int i = 0; i < pointsXS.size(); i++) pointsXS.get(i).drawXShort(graphics);
        for (int i = 0; i < pointsY.size() ; i++) pointsY .get(i).drawY(graphics);

        for (int i = 0; i < special .size() ; i++) {
            AxisPoint point = special.get(i);
            point.drawYSpecial(graphics, (point.color != null) ? point.color : scheme.trendLineColor, true, false);
        }
        // Reference lines are painted after the special markers so zero, close and last lie above
        // them.
        if (zeroY  != null) zeroY .drawYSpecial(graphics, scheme.axisZeroColor , true, true );
        if (closeY != null) closeY.drawYSpecial(graphics, scheme.axisCloseColor, true, true );
        if (lastY  != null) lastY .drawYSpecial(graphics, scheme.axisLastColor , true, false);
        graphics.setColor(scheme.axisLineColor);
        graphics.drawLine(scheme.BORDER_LEFT, chart.axisX(), chart.axisY(), chart.axisX());
        graphics.drawLine(chart.axisY(), scheme.BORDER_TOP,  chart.axisY(), chart.axisX());
        // With titles shown, a small block marks the left end of the time axis and a triangle
        // points up at the top of the value axis.
        if (scheme.showTitle) {
            drawStop (graphics, scheme.BORDER_LEFT, chart.axisX());
            drawArrow(graphics, chart.axisY(), scheme.BORDER_TOP );
        }
    }

    public void drawBorder(XGraphics graphics) {
        if (!scheme.showGradient) return;
        graphics.setGradient(scheme.background.derive(0.35, true),
            scheme.background.derive(0.07, true), 0, 0, 0, chart.getHeight());
        graphics.drawRect(0, 0, chart.getWidth() - 1, chart.getHeight() - 1);
    }

    public void drawXSpecial(XGraphics graphics, Object value, int decimals, XColor color, boolean line, boolean dash) {
        AxisPoint.drawXSpecial(this, graphics, value, decimals, color, line, dash);
    }

    public void drawYSpecial(XGraphics graphics, Object value, int decimals, XColor color, boolean line, boolean dash) {
        AxisPoint.drawYSpecial(this, graphics, value, decimals, color, line, dash);
    }

    private void drawArrow(XGraphics graphics, int x, int y) {
        int w = 3, h = 5;
        // Triangle 6 pixels wide and 10 tall, its tip 5 pixels above (x, y).
        double[][] points = new double[][] {{ x, y - h},
                { x - w, y + h}, { x + w, y + h }
        };
        graphics.fillPolygon(points, 0, points.length);
    }

    private void drawStop(XGraphics graphics, int x, int y) {
        int w = 1, h = 3;
        // Block 3 pixels wide and 7 tall, centred on (x, y).
        graphics.fillRect(x-w, y-h, w*2+1, h*2+1);
    }

    private AxisPoint createXAxisItem(long time, Object suffix) {
        // Converts the timestamp to an x value through StockData; suffix is the date pattern from
        // getPointFormat.
        return new TimeAxisItem(this, stocks.getTimeX(time), time, suffix);
    }

    private AxisPoint createYAxisItem(double y, double value) {
        // Returns null for an unknown axis type; volume values are truncated to long.
        return   (type == AXIS_PRICE  ) ? new PriceAxisItem  (this, y, value) : 
                 (type == AXIS_PERCENT) ? new PercentAxisItem(this, y, value) : 
                 (type == AXIS_VOLUME ) ? new VolumeAxisItem (this, y, (long)value) : null;
    }
}
