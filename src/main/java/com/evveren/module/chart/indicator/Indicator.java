package com.evveren.module.chart.indicator;

import com.evveren.connection.StockField;
import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockData;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.evveren.module.chart.graphics.Layer;
import com.evveren.module.chart.graphics.Legend;
import com.evveren.module.chart.graphics.LegendItem;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XPair;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuLabel;
import com.fendafen.component.XMenuPopup;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XMath;
import com.fendafen.object.XNumber;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

/**
 * Indicator
 */
public class Indicator extends XObject implements Layer, XActionListener {

    /**
     * Maximum distance, in pixels, between a click and a line segment for handleClick to count it
     * as a hit.
     */
    private static final int DISTANCE_LIMIT = 4;

    public IndicatorInfo info = null;

    public boolean isVisible = true;
    /**
     * Index of the line last hit by handleClick; the color actions then edit colors at this index.
     */
    public int active = 0;
    public XArray<XArray<IndicatorPoint>> lines = null;
    public XArray<XColor> colors = null;
    /**
     * Drawing root of the chain, set on every member by append; a lone indicator is its own main.
     */
    public Indicator main = this;
    public Indicator parent = null;
    public Indicator child = null;

    /**
     * Guards the line arrays so that drawing never sees a calculation half done.
     */
    private final XObject mutex = new XObject();

    protected ChartHandler handler = null;
    protected Chart chart = null;
    protected ChartScheme scheme = null;
    protected StockData stocks = null;
    protected IndicatorData indicators = null;

    protected XMenuPopup menu = null;

    public Indicator(ChartHandler handler, ChartScheme scheme, IndicatorInfo info) {
        this.info = info;
        this.handler = handler;
        this.scheme = scheme;
        stocks = handler.stocks;
        indicators = handler.indicators;

        // With a lineCount of 0, lines and colors stay null; the methods that check lines == null
        // rely on this.
        lines = info.lineCount > 0 ? new XArray<XArray<IndicatorPoint>>() : null;
        colors = info.lineCount > 0 ? new XArray<XColor>() : null;
        for (int i = 0; i < info.lineCount; i++) {
            lines.add(new XArray<IndicatorPoint>());
            // Overlays put the same XColor object in every slot, so changing any overlay line's
            // color changes them all.
            colors.add(i > 0 && this.info.isOverlay ? colors.get(0) : this.scheme.getIndicatorColor());
        }

        menu = new XMenuPopup();
        menu.add(new XMenuLabel(this.info.isOverlay ? "Manage Overlay" : "Manage Indicator"));
        menu.add(new XMenuItem("Set Color", "color", this));
        menu.add(new XMenuItem("Remove", "remove", this));
    }

    /**
     * Always attaches at the tail: when a child exists, the call recurses until it reaches the
     * last member.
     */
    public Indicator append(Indicator child) {
        if (this.child != null) {
            return this.child.append(child);
        }
        this.child = child;
        child.parent = this;
        // main starts at the deepest member and climbs over overlays. For A → B → C with B and C
        // as overlays, main becomes A; for A → B with B not an overlay, main becomes B.
        main = this.child;
        while (main.child != null) {
            main = main.child;
        }
        while (main.parent != null && main.info.isOverlay) {
            main = main.parent;
        }

        // walk up to the root, then propagate main down the whole chain
        Indicator indicator;
        // The empty loop body only walks up to the root, so the second loop can give every member
        // the same main.
        for (indicator = this; indicator.parent != null; indicator = indicator.parent) {
        }
        for (; indicator != null; indicator = indicator.child) {
            indicator.main = main;
        }
        return child;
    }

    @Override
    public int getGroup() {
        // Group 1 for stock layers, 2 for overlays, 3 for all others.
        return info.isStock ? 1 : (info.isOverlay ? 2 : 3);
    }

    @Override
    public Chart getChart() {
        return chart;
    }

    @Override
    public void parseSettings(XJsonObject object) {
        // Overlays keep a single "color" key because their lines share one color object. Other
        // indicators read the "colors" array by index and ignore entries that have no matching
        // line.
        if (info.isOverlay) {
            if (!colors.isEmpty()) {
                colors.get(0).parse(object.getString("color", null));
            }
        } else {
            XJsonArray array = object.getArray("colors");
            if (array != null) {
                for (int i = 0; i < colors.size() && i < array.size(); i++) {
                    colors.get(i).parse(array.getString(i, null));
                }
            }
        }
    }

    @Override
    public XJsonObject buildSettings() {
        XJsonObject object = new XJsonObject();
        if (info.isOverlay) {
            if (!colors.isEmpty()) {
                object.set("color", colors.get(0).build());
            }
        } else {
            XJsonArray array = new XJsonArray();
            for (int i = 0; i < colors.size(); i++) {
                array.add(colors.get(i).build());
            }
            object.set("colors", array);
        }
        return object;
    }

    public XString getSymbol() {
        return null;
    }

    public XString getFullName() {
        return info.name;
    }

    /**
     * Joins the full names down the chain with arrows. string() and isEqual use this, so two
     * indicators are equal when their chain names match.
     */
    public XString getTotalName() {
        return child == null ? getFullName() : getFullName().append('\u2192', child.getTotalName());
    }

    public XString getLegendName() {
        XString name = getFullName();
        // Hidden indicators, and a non-overlay main with several lines, return the bare name. The
        // main's values come from addSpecialToLegend instead.
        if (!isVisible || (main == this && !info.isOverlay && lines.size() > 1)) {
            return name;
        }
        for (int i = 0; i < lines.size(); i++) {
            name = name.append(' ', getLastValue(i));
        }
        return name;
    }

    public XString getLastValue(int line) {
        IndicatorPoint point = last(line);
        // Returns an empty string when the line has no points, so legend text still builds for
        // empty data.
        return point != null ? XNumber.format(point.value, ',', 0, 2) : XString.STRING_EMPTY;
    }

    @Override
    public XString string() {
        return getTotalName();
    }

    @Override
    public boolean isEqual(Object object) {
        return getTotalName().isEqual(object instanceof Indicator ? ((Indicator) object).getTotalName() : object);
    }

    public XColor getColor() {
        // Indicators without lines fall back to the scheme's main line color.
        return colors != null ? colors.get(0) : scheme.mainLineColor;
    }

    public boolean isSimple() {
        return parent == null && child == null;
    }

    public IndicatorPoint first(int lineNumber) {
        // An index past the end, or an empty line, gives null instead of an exception.
        XArray<IndicatorPoint> line = lineNumber < lines.size() ? lines.get(lineNumber) : null;
        return line != null && !line.isEmpty() ? line.get(0) : null;
    }

    public IndicatorPoint last(int lineNumber) {
        XArray<IndicatorPoint> line = lineNumber < lines.size() ? lines.get(lineNumber) : null;
        return line != null && !line.isEmpty() ? line.get(line.size() - 1) : null;
    }

    public double getMinValue() {
        // By default an indicator scales against the stock price range; separate panes override
        // both bounds.
        return stocks.priceMin;
    }

    public double getMaxValue() {
        return stocks.priceMax;
    }

    public double getValueY(double value) {
        // Maps a value to a 0 to 1 fraction of the range: with min 10 and max 20, a value of 15
        // gives 0.5. Equal bounds give 0, which avoids dividing by zero.
        return getMaxValue() != getMinValue() ? (value - getMinValue()) / (getMaxValue() - getMinValue()) : 0;
    }

    public double getYValue(double y) {
        // Inverse of getValueY: 0.5 on a 10 to 20 range gives 15.
        return getMinValue() + y * (getMaxValue() - getMinValue());
    }

    /**
     * Builds the CSV header for the whole chain, with a comma before each column and commas in
     * names replaced by '|'. A root Force Index with period 13 yields ",Force Index (13)-FI,Force
     * Index (13)-EMA".
     */
    public XString getExportNames() {
        XString names = new XString();
        XString shortName = new XString();
        for (Indicator indicator = this; indicator != null; indicator = indicator.child) {
            if (!shortName.isEmpty()) {
                shortName = shortName.append('\u2192');
            }
            shortName = shortName.append(indicator.getFullName().replace(',', '|'));
            if (indicator.lines != null && indicator.lines.size() > 1) {
                for (int i = 0; i < indicator.lines.size(); i++) {
                    names = names.append(',').append(shortName).append('-').append(indicator.info.lineNames[i]);
                }
            } else {
                names = names.append(',').append(shortName);
            }
        }
        return names;
    }

    public XString getExportValues(StockPoint stock) {
        XString values = new XString();
        for (Indicator indicator = this; indicator != null; indicator = indicator.child) {
            values = values.append(indicator.getExportValue(stock));
        }
        return values;
    }

    protected XString getExportValue(StockPoint stock) {
        // A layer without lines still adds one empty column, matching the single header column
        // from getExportNames.
        if (lines == null) {
            return new XString(",");
        }
        XString values = new XString();
        for (int i = 0; i < lines.size(); i++) {
            values = values.append(',');
            for (int j = 0; j < lines.get(i).size(); j++) {
                IndicatorPoint point = lines.get(i).get(j);
                // Matches on the bar's t against the point's x. A line with no point for that bar
                // leaves an empty cell after its comma.
                if (point != null && point.x == stock.t) {
                    values = values.append(new XString("%.8f", point.value));
                    break;
                }
            }
        }
        return values;
    }

    public XString getTitleValues(long time, boolean date) {
        // An interval of at least 86400, one day in seconds, switches the prefix to 'D' and shows
        // a date; shorter intervals get 'T' and a time of day.
        boolean daily = scheme.interval >= 86400;
        XString text = !date ? new XString()
                : new XString("%c: %s", daily ? 'D' : 'T', StockField.displayDate(new XDate(time), daily ? "MM/dd/yyyy" : "HH:mm:ss"));
        if (!isVisible || lines == null) {
            // Children are called with date false, so the date prefix appears only once, from the
            // first member.
            return child != null ? text.append(child.getTitleValues(time, false)) : text;
        }
        for (int line = 0; line < lines.size(); line++) {
            for (int i = 0; i < lines.get(line).size(); i++) {
                IndicatorPoint point = lines.get(line).get(i);
                // Only the first point per line with this exact time is shown, then the scan moves
                // to the next line.
                if (point != null && point.time == time) {
                    XString value = getTitleValue(point);
                    if (value != null) {
                        text = text.append(' ', info.lineNames[line], ": ", value);
                    }
                    break;
                }
            }
        }
        return child != null ? text.append(child.getTitleValues(time, false)) : text;
    }

    public XString getTitleValue(IndicatorPoint point) {
        return XNumber.format(point.value, ',', 4, 4);
    }

    public XArray<XPair<XString, XString>> getTipValues(long time, XArray<XPair<XString, XString>> array) {
        if (array == null) {
            array = new XArray<XPair<XString, XString>>();
        }
        if (!isVisible || lines == null) {
            return child != null ? child.getTipValues(time, array) : array;
        }
        // Tooltip labels of child members start with an arrow, or with "..." before the arrow when
        // the parent is hidden.
        XString prefix = new XString(parent == null ? "" : (parent.isVisible ? "\u2192" : "...\u2192"));
        for (int line = 0; line < lines.size(); line++) {
            for (int i = 0; i < lines.get(line).size(); i++) {
                IndicatorPoint point = lines.get(line).get(i);
                if (point != null && point.time == time) {
                    XString value = getTipValue(point);
                    if (value != null) {
                        array.add(new XPair<XString, XString>(
                                lines.size() < 2
                                        ? prefix.append(info.name, ':')
                                        : prefix.append(info.name, ' ', info.lineNames[line], ':'),
                                value));
                    }
                    break;
                }
            }
        }
        return child != null ? child.getTipValues(time, array) : array;
    }

    public XString getTipValue(IndicatorPoint point) {
        return getTitleValue(point);
    }

    public boolean handleClick(Chart chart, XEvent e, double x, double y) {
        if (!isVisible || lines == null) {
            return child != null ? child.handleClick(chart, e, x, y) : false;
        }
        for (int lineNumber = 0; lineNumber < lines.size(); lineNumber++) {
            // Scans segments from left to right. It skips those that end before x and stops at the
            // first one that starts after x, so only segments spanning x are hit-tested in pixels.
            for (int i = 1; i < lines.get(lineNumber).size(); i++) {
                IndicatorPoint point1 = lines.get(lineNumber).get(i - 1);
                IndicatorPoint point2 = lines.get(lineNumber).get(i);
                if (point1 == null || point2 == null || point2.x < x) {
                    continue;
                } else if (point1.x > x) {
                    break;
                }
                if (XMath.distanceToLine(e.x, e.y, false, chart.getXPixel(point1.x), chart.getYPixel(point1.y), chart.getXPixel(point2.x), chart.getYPixel(point2.y)) > DISTANCE_LIMIT) {
                    continue;
                }
                active = lineNumber;
                // The click toggles the menu, so a second hit on a line closes a menu that is
                // already open.
                menu.setVisible(!menu.getVisible(), chart, e.x, e.y);
                return true;
            }
        }
        return child != null ? child.handleClick(chart, e, x, y) : false;
    }

    public double snapEvent(XEvent e, double x, double y, long time, double snapY) {
        if (!isVisible) {
            return child != null ? child.snapEvent(e, x, y, time, snapY) : snapY;
        }
        for (int line = 0; line < lines.size(); line++) {
            for (int i = 0; i < lines.get(line).size(); i++) {
                IndicatorPoint point = lines.get(line).get(i);
                if (point != null && point.time == time) {
                    // Every point at this time, across all lines and then the children, is folded
                    // through Chart.updateSnapY.
                    snapY = Chart.updateSnapY(point.y, y, snapY);
                }
            }
        }
        return child != null ? child.snapEvent(e, x, y, time, snapY) : snapY;
    }

    @Override
    public void onAction(XString action, XComponent source, XEvent e) {
        if (action.isEqual("color")) {
            // The dialog answers with a "colorSet" action to this listener; that branch applies
            // the chosen color to the active line.
            XDialog.askColor(handler.chart, colors.get(active), "colorSet", this);
        } else if (action.isEqual("colorSet")) {
            // The color changes only when a parameter is present.
            if (e.parameter != null) {
                colors.get(active).set((XColor) e.parameter);
                handler.redrawCharts(false, true);
            }
        } else if (action.isEqual("remove")) {
            handler.removeLayer(this);
            handler.redrawCharts(false, true);
        }
    }

    public void addToAxis(Axis axis) {
        // Starts from main, so members above it add no axis markers. Each visible line gets one
        // marker at its last point, in that line's color.
        for (Indicator indicator = main; indicator != null; indicator = indicator.child) {
            if (!indicator.isVisible) {
                continue;
            }
            for (int line = 0; line < indicator.lines.size(); line++) {
                IndicatorPoint last = indicator.last(line);
                if (last != null) {
                    axis.addSpecialY(last.y, last.value, indicator.colors.get(line));
                }
            }
        }
    }

    public void addToLegend(Legend legend) {
        // When main is an overlay, this member gets its own item, bracketed when hidden. Otherwise
        // the names from this member down to main are joined into one item, followed by the
        // members below main and main's special items.
        if (main.info.isOverlay) {
            if (isVisible) {
                legend.add(new LegendItem(getLegendName(), getColor(), 1, this));
            } else {
                legend.add(new LegendItem(new XString("[%s]", getLegendName()), null, 1, this));
            }
            for (Indicator indicator = child; indicator != null; indicator = indicator.child) {
                addItemToLegend(legend, indicator);
            }
        } else {
            XString name = new XString();
            for (Indicator indicator = this; indicator != main && indicator != null; indicator = indicator.child) {
                name = name.append(indicator.getLegendName(), '\u2192');
            }
            name = name.append(main.getLegendName());
            legend.add(new LegendItem(name, scheme.mainLineColor, 0));
            for (Indicator indicator = main.child; indicator != null; indicator = indicator.child) {
                addItemToLegend(legend, indicator);
            }
            main.addSpecialToLegend(legend);
        }
    }

    protected void addItemToLegend(Legend legend, Indicator indicator) {
        legend.add(new LegendItem(new XString(indicator.isVisible ? "\u2192%s" : "\u2192[%s]", indicator.getLegendName()),
                indicator.isVisible ? indicator.getColor() : null, 0));
    }

    protected void addSpecialToLegend(Legend legend) {
    }

    /**
     * Fills in unset coordinates for each point: x from time or time from x, and y from value or
     * value from y. Zero counts as unset in every field. Each line stops at its first point that
     * has all four fields set.
     */
    private void validatePoints() {
        for (int line = 0; line < lines.size(); line++) {
            for (int i = 0; i < lines.get(line).size(); i++) {
                IndicatorPoint point = lines.get(line).get(i);
                if (point.x == 0 || point.time == 0 || point.y == 0 || point.value == 0) {
                    if (point.x == 0) {
                        point.x = stocks.getTimeX(point.time);
                    } else if (point.time == 0) {
                        point.time = stocks.getXTime(point.x);
                    }
                    if (point.y == 0) {
                        point.y = getValueY(point.value);
                    } else if (point.value == 0) {
                        point.value = getYValue(point.y);
                    }
                } else {
                    // points are validated
                    break;
                }
            }
        }
    }

    public void clear() {
        clear(true);
    }

    /**
     * Passing false clears only this member's lines; true also clears every child.
     */
    protected void clear(boolean all) {
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                lines.get(i).clear();
            }
        }
        if (all && child != null) {
            child.clear(true);
        }
    }

    /**
     * Recomputes this member and then its child while still holding this mutex. Unlike
     * calculate(), it does not catch exceptions.
     */
    public void updateLast() {
        synchronized (mutex) {
            updateLast(parent == null || parent.lines == null || parent.lines.isEmpty() ? null : parent.lines.get(0));
            if (child != null) {
                child.updateLast();
            }
        }
    }

    protected void updateLast(XArray<IndicatorPoint> parent) {
        clear(false);
        calculate(parent);
        validatePoints();
    }

    public void calculate() {
        try {
            synchronized (mutex) {
                clear(false);
                calculate(parent == null || parent.lines == null || parent.lines.isEmpty() ? null : parent.lines.get(0));
                validatePoints();
                // If anything above throws, it is logged and the children are not recalculated.
                if (child != null) {
                    child.calculate();
                }
            }
        } catch (Exception e) {
            XLogger.exception(e, "Indicator calculate");
        }
    }

    protected void calculate(XArray<IndicatorPoint> parent) {
    }

    public void draw(XGraphics graphics, Chart chart, boolean exclude) {
        synchronized (mutex) {
            // Draws only from main downward, skipping hidden members; members above main are left
            // out.
            for (Indicator indicator = main; indicator != null; indicator = indicator.child) {
                if (indicator.isVisible) {
                    indicator.draw(graphics, chart);
                }
            }
        }
    }

    protected void draw(XGraphics graphics, Chart chart) {
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            // Each line is drawn with the color at the same index.
            chart.drawIndicatorLine(graphics, lines.get(i), colors.get(i));
        }
    }

}
