package com.evveren.module.chart.graphics;

import com.evveren.connection.Properties;
import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.annotation.Annotation;
import com.evveren.module.chart.data.StockData;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.indicator.Indicator;
import com.evveren.module.chart.indicator.IndicatorData;
import com.evveren.module.chart.indicator.IndicatorPoint;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XResizeListener;
import com.fendafen.component.XScrollListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XLogger;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;

/**
 * Represents a chart component implementation.
 */
public class Chart extends XSpacer implements XMotionListener, XResizeListener, XScrollListener {

    /** Chart type ID constants. */
    public static final int CHART_TYPE_NONE = 0;

    /**
     * scheme.chartType holds one of these. Other values, including CHART_TYPE_NONE, bound the Y
     * range by close but draw no price series.
     */
    public static final int CHART_TYPE_LINE = 1;
    public static final int CHART_TYPE_BAR = 2;
    public static final int CHART_TYPE_CANDLE = 3;
    
    public static final int CHART_TYPE_AREA = 4;
    public static final int CHART_TYPE_HOLLOW = 5;
    public static final int CHART_TYPE_RENKO = 6;
    public static final int CHART_TYPE_BREAK = 7;

    public static final int CHART_TYPE_KAGI = 8;
    public static final int CHART_TYPE_POINT = 9;

    /** Crosshair type ID constants. */
    public static final int CROSS_TYPE_NONE = 0;

    /**
     * VERTICAL labels the x axis, HORIZONTAL labels the y axis, and BOTH does both.
     */
    public static final int CROSS_TYPE_VERTICAL = 1;
    public static final int CROSS_TYPE_HORIZONTAL = 2;
    public static final int CROSS_TYPE_BOTH = 3;

    /** Editor mode ID constants. */
    public static final int EDIT_MODE_NONE = 0;

    /**
     * ZOOM and MOVE are handled in this class. Every mode is first passed to Annotation.create on
     * a press, and a null result means no annotation is made.
     */
    public static final int EDIT_MODE_ZOOM = 1;
    public static final int EDIT_MODE_MOVE = 2;
    public static final int EDIT_MODE_TREND = 3;
    public static final int EDIT_MODE_TREND_PARALLEL = 4;
    public static final int EDIT_MODE_TREND_HORIZONTAL = 5;
    public static final int EDIT_MODE_TREND_VERTICAL = 6;
    public static final int EDIT_MODE_RAY = 7;
    public static final int EDIT_MODE_ARROW = 8;
    public static final int EDIT_MODE_PITCHFORK = 9;
    public static final int EDIT_MODE_GANN_FAN = 10;
    public static final int EDIT_MODE_RETRACEMENT = 11;
    public static final int EDIT_MODE_TEXT = 12;
    public static final int EDIT_MODE_ARROW_UP = 13;
    public static final int EDIT_MODE_ARROW_DOWN = 14;
    public static final int EDIT_MODE_ARROW_LEFT = 15;
    public static final int EDIT_MODE_ARROW_RIGHT = 16;

    /** Show only the last x-points of the stock points by default. */
    private static final int STOCK_POINT_MAX = Properties.getInteger("CHART_POINTS_MAX", 512);

    /** Close button size constant. */
    private static final int CLOSE_SIZE = 12;

    /** Snap to closest point distance constant. */
    private static final int DISTANCE_LIMIT = 8;

    /** Default x/y-axis spacing factor constants. */
    private static final double CHART_SPACING_X = 0.01;
    /**
     * The Y range gains 10% of its span on each side in prepareUnsafe; X gains 1% of the visible
     * span past the last point in getMaxX.
     */
    private static final double CHART_SPACING_Y = 0.10;

    /** Fit flags for the chart ranges. */
    private static final boolean FIT_STOCKS = true;

    private static final boolean FIT_OVERLAYS = true;

    private static final boolean FIT_INDICATORS = true;

    /** Get the max range including distance and scroll spacing. */
    public static double getMaxX(final ChartScheme scheme, final StockData stocks)
        { return stocks.maxX + stocks.distance/2 + (stocks.maxX - scheme.minX) * CHART_SPACING_X; }

    /** Chart max minimum price point. */
    protected double minY = 0, maxY = 1;

    /** Mouse drag variables. */
    private XPoint dragS = new XPoint(0, 0);
    private XPoint dragE = new XPoint(0, 0);

    private boolean isDrag = false;
    private boolean isDown = false;
    private boolean isOver = false;
    private boolean doMove = false;

    private int lastMode = EDIT_MODE_ZOOM;

    /** The chart scheme reference. */
    public ChartHandler handler = null;
    public ChartScheme scheme = null;

    public StockData stocks = null;
    public IndicatorData indicators = null;
    /**
     * Null for the stock chart and set for an indicator chart.
     */
    public Indicator indicator = null;

    /** The chart stock data variables. */
    public StockTitle title = null;
    public PointTip stockTip = null;

    /** The chart axis X/Y graphic object. */
    private Axis axis = null;

    /** The chart legend component. */
    public Legend legend = null;

    /** The chart overlays and annotations. */
    public XArray<Annotation> annotations = new XArray<Annotation>();
    /**
     * Holds the annotation under the mouse between moves, and the one being edited from press to
     * release.
     */
    private Annotation annotation = null;

    /** Update the double snap getPixelY(). */
    public static double updateSnapY(final double py, final double y, final double snap) {
        // Returns the signed offset from the pointer value y to the candidate py when it is nearer
        // than the current snap; chained calls therefore keep the nearest candidate. A tie takes
        // the new offset. Example: py 10, y 9.5 and snap 1 give 0.5.
        final double dy = py - y;
        return (XMath.abs(snap) < XMath.abs(dy)) ? snap : dy;
    }

    /** Chart object constructor. */
    public Chart(final ChartHandler handler, final ChartScheme scheme, final StockData stocks,
                 final IndicatorData indicators, final Indicator indicator) {
        super(0, 0);

        /** The parent objects. */
        this.handler = handler;
        this.scheme = scheme;
        this.stocks = stocks;
        this.indicators = indicators;
        // indicator must be set before isStock() is called below; a null indicator makes this the
        // stock chart.
        this.indicator = indicator;

        /** Create the stock title. */
        this.title = !isStock() ? null : new StockTitle(scheme, stocks);

        /** Create the reference objects. */
        this.stockTip = !isStock() ? new PointTip(scheme) : scheme.stockTip;
        // Stock charts start with axis type 1, and prepareUnsafe sets it again from
        // scheme.isPercent on every run.
        this.axis = new Axis(this, scheme, stocks, isStock() ? 1 : indicator.info.axisType);
        // The legend must be the first entry of annotations. drawUnsafe starts its annotation loop
        // at index 1 and draws the legend itself, while hovering, snapping and axis registration
        // still include it.
        this.legend = new Legend(this, scheme, indicators);

        /** Legend tip object. */
        this.handler.addLayer(this.annotations.add(this.legend));

        /** Set the chart parent. */
        this.stockTip.chart = this;

        /** Component properties and listeners. */
        setFont(XFont.bold(11));

        addMotionListener(this);
        addResizeListener(this);
        addScrollListener(this);
    }

    /** Get the chart object type in the indicator container. */
    public boolean isStock() { return indicator == null; }

    // Property variable methods.

    /** Reset the chart stocks view. */
    public void reset() {
        // Set the default view.
        scheme.minX = (STOCK_POINT_MAX > 0 && stocks.size() > STOCK_POINT_MAX) ?
                1 - (double) STOCK_POINT_MAX / (double) stocks.size() : stocks.minX;
        // maxX is set after minX because getMaxX pads by 1% of (stocks.maxX - scheme.minX). With
        // more than STOCK_POINT_MAX points, minX becomes 1 - max/size, e.g. 512 of 2048 points
        // gives 0.75. A limit of 0 or less shows everything from stocks.minX. Example: stocks.maxX
        // 1, distance 0.002 and minX 0.75 give maxX 1 + 0.001 + 0.0025 = 1.0035.
        scheme.maxX = getMaxX(scheme, stocks);
    }

    /** Zoom the chart view to the axis. */
    public void zoom(final double minX, final double maxX, final boolean force) {
        // Don't allow the zoom window to go below the stock distance x2.
        if (!force && maxX - minX < stocks.distance * 2) return;

        // Set the chart scroll position.
        scheme.minX = minX;
        scheme.maxX = maxX;

        // Adjust scroll limits.
        if (scheme.minX < stocks.minX) scheme.minX = stocks.minX;
        // getMaxX reads the minX clamped on the line before, so these two clamps must stay in this
        // order. Without force, a window under two point distances is rejected at the top; with
        // force, it is applied and falls back to reset below.
        if (scheme.maxX > getMaxX(scheme, stocks)) scheme.maxX = getMaxX(scheme, stocks);

        // Check the distance again and set the default view.
        if (force && scheme.maxX - scheme.minX < stocks.distance * 2) reset();
    }

    /** Move the chart view to the axis. */
    public void move(final double offset) {
        // The right limit is taken from minX before the shift. Both clamps move minX and maxX
        // together, so the view width is kept.
        final double maxX = getMaxX(scheme, stocks);

        // Set the chart position.
        this.scheme.minX += offset;
        this.scheme.maxX += offset;

        // Verify scroll limits.
        if (this.scheme.minX < stocks.minX) {
            this.scheme.maxX += stocks.minX - this.scheme.minX;
            this.scheme.minX = stocks.minX;
        }

        if (this.scheme.maxX > maxX) {
            this.scheme.minX += maxX - this.scheme.maxX;
            this.scheme.maxX = maxX;
        }
    }

    /** Remove an annotation object from the chart. */
    public boolean removeAnnotation(Annotation annotation) {
        // erase returns null when the annotation is not in the list, and then nothing is redrawn.
        if (annotations.erase(annotation) == null) return false;
        redraw(); return true;
    }

    // Chart listener methods.

    /** Called when the component mouse enters the component area. */
    @Override
    public void onEnter(final XString tag, final XComponent component, final XEvent event) { isOver = true; }

    /** Called when the component mouse exits the component area. */
    @Override
    public void onExit(final XString tag, final XComponent component, final XEvent event) {
        // Clear the mouse variable.
        isOver = false;
        // -1 hides the crosshair and tooltip, since drawUnsafe draws them only for positive moveX
        // and moveY.
        scheme.moveY = scheme.moveX = -1;

        // Set the tooltip to null.
        handler.updateStock(this, -1, -1, scheme.minX, scheme.maxX);

        // Redraw the window.
        handler.redrawCharts(false, false);
    }

    /** Called when the component click listener is activated. */
    @Override
    public void onPress(final XString tag, final XComponent component, final XEvent event) {

        // Check for annotation.
        if (annotation != null) { annotation.handlePress(event); return; }

        // Set the drag variable conditions.
        dragS.set(event.x, event.y);
        dragE.set(event.x, event.y);

        isDown = true;
        // A secondary button, or a press lower than four pixels above the x axis, pans the view
        // instead of starting a zoom box or an annotation.
        doMove = !event.isPrimary || dragS.y > axisX() - 4;

        // Moving the view creates no annotation.
        if (doMove) return;

        // Create an annotation object for the user.
        annotation = Annotation.create(scheme.editMode, this, event.x, event.y);

        // Don't create an annotation if the mode is not supported.
        if (annotation == null) { lastMode = scheme.editMode; return; }

        // Add annotation the list.
        handler.addLayer(annotations.add(annotation));

        // Clear the indicator cache and redraw the workspace.
        if (scheme.clearView) {
            scheme.clearView = false;

            // Starting an annotation ends clear view, since annotations and overlays are neither
            // drawn nor snapped to while clearView is set.
            handler.module.updateScheme();
            handler.redrawCharts(false, true);
        }
    }

    /** Called when the component click listener is deactivated. */
    @Override
    public void onRelease(final XString tag, final XComponent component, final XEvent event) {
        // Reset the drag status.
        isDown = false;

        // Forward this event to the current annotation object.
        if (annotation != null) {
            // An annotation in progress takes the release and returns early, so no click, close or
            // zoom handling follows.
            annotation.handleRelease(event);
            annotation = null;
            // editMode goes back to lastMode, which is set only by presses whose mode creates no
            // annotation, so a drawing tool applies to one stroke.
            scheme.editMode = lastMode;

            handler.redrawCharts(false, true);
            handler.module.redraw(); return;
        }

        // Check for doubleclick listeners.
        if (event.count > 1 && !event.isLong) { reset();
            // A double click that is not a long press restores the default view.
            handler.redrawCharts(false, true); return;
        }

        // Check for chart close button.
        if (event.x >= getWidth() - CLOSE_SIZE && event.y <= CLOSE_SIZE) {
            // Remove overlay from the indicator chart.
            if (!isStock()) { handler.removeLayer(indicator);
            } else if (scheme.allowClose) { handler.removeChart(null); }

        // Handle indicator menu event.
        } else if (!event.isPrimary && event.isShort) {
            // Click positions are converted to chart values. On the stock chart, the search ends
            // at the first overlay indicator whose main line accepts the click.
            final double lx = getPixelX(event.x);
            final double ly = getPixelY(event.y);

            // Handle click event for indicators.
            if (isStock()) {
                // Iterate over all the indicators.
                for (int i = 0; i < indicators.size(); i++) {
                    final Indicator x = indicators.get(i);

                    // Check the indicator for the main line.
                    if (x.main.info.isOverlay && x.main.handleClick(this, event, lx, ly)) break;
                }
            } else { indicator.handleClick(this, event, lx, ly); }
        }

        // Check for drag events.
        if (!event.isPrimary || !isDrag) return;

        // Reset the drag status.
        dragE.set(event.x, event.y);
        // A primary drag ends here. A zoom box is ordered by checkDrag and applied with force, so
        // a box narrower than two point distances resets the view instead of being ignored.
        isDrag = false;

        // Check if the view has been moved.
        if (doMove) { doMove = false;
        // Scroll to the zoom view.
        } else if (scheme.editMode == EDIT_MODE_ZOOM) { checkDrag();

            // Check the drag status range.
            zoom(getPixelX((int) dragS.x), getPixelX((int) dragE.x), true);
        }

        // Redraw the windows.
        handler.redrawCharts(false, true);
    }

    /** Called when the component drag listener is activated. */
    @Override
    public void onDrag(final XString tag, final XComponent component, final XEvent event) {
        // Snapping runs first and may rewrite event.y, so the annotation and scheme.moveY both see
        // the snapped position.
        snapEvent(event);

        // Verify that the drag event is in place and visible.
        if (annotation != null) { annotation.handleDrag(event); } else {
            // Drags that did not begin with a press on this chart are ignored.
            if (!isDown) return;

            // Verify the drag change against the chart size.
            if (scheme.editMode == EDIT_MODE_MOVE || doMove)
                move((scheme.maxX - scheme.minX) * (dragE.x - event.x) / chartWidth());

            // Update the current drag vector.
            isDrag = true;
            // dragE is updated after move because the offset uses the previous drag x, so each
            // event pans by its own increment and dragging right pans left. Example: a view 0.2
            // wide over 400 pixels, dragged 20 pixels to the right, moves by -0.01.
            dragE.set(event.x, event.y);
        }

        // Set the mouse position.
        scheme.moveX = event.x;
        scheme.moveY = event.y;

        // Redraw the charts.
        handler.redrawCharts(false, true);
    }

    /** Called when the component mouse move listener is activated. */
    @Override
    public void onMove(final XString tag, final XComponent component, final XEvent event) {
        snapEvent(event);
        // The hovered annotation is chosen again on every move. onPress passes the press to it
        // rather than starting a drag, and from press to release it is the annotation being
        // edited.
        this.annotation = null;

        // Handle the move event on all the annotations.
        double best = -1;
        for (int i = 0; i < annotations.size(); i++) {
            final Annotation a = annotations.get(i);
            final double distance = a.getDistance(event);

            // Check for the last/closest annotation.
            if (distance > DISTANCE_LIMIT
                || this.annotation != null && best < distance) continue;

            // Candidates farther than DISTANCE_LIMIT are skipped. An equal distance replaces the
            // earlier pick, so the later annotation in the list wins ties.
            best = distance;
            this.annotation = a;
        }

        // Update and handle all the annotations.
        for (int i = 0; i < annotations.size(); i++) {
            // Every annotation is told which one is hovered, which may be null.
            annotations.get(i).handleMove(event, this.annotation);
        }

        // Set the mouse position.
        scheme.moveX = event.x;
        scheme.moveY = event.y;

        // Update the mouse point status.
        handler.updateStock(this, getPixelX(scheme.moveX), getPixelY(scheme.moveY),
            scheme.minX, scheme.maxX);

        // Redraw the charts (no cache).
        handler.redrawCharts(false, false);
    }

    /** Called when the component resize listener is activated. */
    @Override
    public void onResize(final XComponent component) {
        // Redraw the components with cache.
        handler.redrawCharts(false, true);
    }

    /** Called when the component scroll listener is activated. */
    @Override
    public void onScroll(final XString tag, final XComponent component, final XEvent event) {
        // Set drag vectors if scrolling.
        if (!isDown && !event.key.isControl) {
            // Verify limits for the scroll event.
            move((scheme.maxX - scheme.minX) * event.scroll * 0.05);

        } else {

            // Get current mouse position.
            final double tr = stocks.minX < stocks.maxX ?
                (scheme.maxX - scheme.minX) / (stocks.maxX - stocks.minX) : 0;
            // Plain scrolling above pans by 5% of the view per scroll unit; holding Control or a
            // button zooms here instead. tr is the visible share of the full range and tm is the
            // mouse position within the view, and both are 0 when a range is empty. The growth tr
            // * 0.05 * scroll is split tm : (1 - tm) between the edges, so the value under the
            // mouse keeps its place. Example: full range 1, view 0.5, mouse at 40% and scroll 1
            // lower minX by 0.01 and raise maxX by 0.015. A negative scroll narrows the view, and
            // zoom ignores any result below two point distances.
            final double tm = scheme.minX < scheme.maxX ?
                (getPixelX(event.x) - scheme.minX) / (scheme.maxX - scheme.minX) : 0;

            // Verify limits for the scroll event.
            zoom(scheme.minX - tm * tr * 0.05 * event.scroll,
                 scheme.maxX + (1 - tm) * tr * 0.05 * event.scroll, false);
        }

        // Redraw the windows.
        handler.redrawCharts(false, true);
    }

    /** Prepare the chart scheme objects and the axis X/Y scores. */
    public void prepare() { try { prepareUnsafe(); } catch (Exception e) { XLogger.exception(e, "Chart prepare"); } }

    /** Prepare the stock points and the overlays for the graphics layer. */
    private void prepareUnsafe() {
        // Verify the view.
        if (stocks.isEmpty()) return;

        // Allocate the internal variables for the calculations.
        if (isStock()) {
            // Percent mode uses axis type 2 and prices use type 1; this is reset on every run.
            axis.type = (scheme.isPercent) ? 2 : 1;

            // Set the bottom price point view bounds.
            if (scheme.showClose && stocks.quote != null && stocks.quote.yesterday != 0) {
                // Starting both bounds at the previous close keeps that level inside the Y range.
                // The +1000/-1000 start is inverted so that the first visible value sets both
                // bounds.
                minY = maxY = stocks.getPriceY(stocks.quote.yesterday);
            } else { minY = +1000; maxY = -1000; }

            // Get the stock points minmax.
            for (int i = 0; i < stocks.size(); i++) {
                final StockPoint x = stocks.get(i);

                // Points are taken to be sorted by ascending t: the scan skips points left of the
                // view and stops at the first point right of it. Every loop over stocks or
                // indicator lines in this class relies on the same order.
                if (x.t < scheme.minX) continue;
                if (x.t > scheme.maxX) break;

                // Verify the local high/low price points.
                switch (scheme.chartType) {
                    // The chart type picks the fields that bound the range: low and high for OHLC
                    // types, brick start s and end e for Renko, line break, Kagi and point and
                    // figure, and close otherwise.
                    case CHART_TYPE_CANDLE:
                    case CHART_TYPE_BAR:
                    case CHART_TYPE_HOLLOW:
                        if (minY > x.l) minY = x.l;
                        if (maxY < x.h) maxY = x.h;
                        break;

                    case CHART_TYPE_RENKO:
                    case CHART_TYPE_BREAK:
                    case CHART_TYPE_KAGI:
                    case CHART_TYPE_POINT:
                        if (minY > x.s) minY = x.s;
                        if (maxY < x.s) maxY = x.s;

                        if (minY > x.e) minY = x.e;
                        if (maxY < x.e) maxY = x.e;
                        break;

                    case CHART_TYPE_LINE:
                    case CHART_TYPE_AREA:
                    default:
                        if (minY > x.c) minY = x.c;
                        if (maxY < x.c) maxY = x.c;
                        break;
                }
            }

            // Verify the title bars for the stock price line.
            for (int i = 0; i < stocks.size(); i++) {
                final StockPoint x = stocks.get(i);

                if (x.t < scheme.minX) continue;
                if (x.t > scheme.maxX) break;

                // Don't make the title bar bigger than the window size.
                if (getXPixel(x.t) > title.width + scheme.BORDER_LEFT * 2) break;

                // Verify the local highest price point for the title bar.
                final double y = getPixelY(getYPixel(x.h) - title.height - 5);
                // maxY is raised to the value title.height + 5 pixels above each high near the
                // left edge, so the title bar does not cover those points. Only points whose x
                // pixel lies within title.width plus twice BORDER_LEFT are checked. The pixel
                // conversion uses the bounds found so far, so the gap is approximate once spacing
                // widens the range.
                if (maxY < y) maxY = y;
            }

            // Verify the ranges for the overlay indicators.
            for (int i = 0; i < indicators.size(); i++) {
                final Indicator x = indicators.get(i);

                // Check the indicator for the main line.
                if (!x.main.info.isOverlay) continue;

                // Overlay the indicator into the main Y-layer.
                for (Indicator y = x.main; y != null; y = y.child) {
                    // Nothing to overlay.
                    if (!y.isVisible || !y.info.isScalable) continue;

                    // Scale the Y-values to the axis layer.
                    for (int j = 0; j < y.lines.size(); j++) {
                        for (int k = 0; k < y.lines.get(j).size(); k++) {
                            final IndicatorPoint p = y.lines.get(j).get(k);

                            // Null points are gaps and are skipped; lines are scanned in ascending
                            // x, like the stock points.
                            if (p == null || p.x < scheme.minX) continue;
                            if (p.x > scheme.maxX) break;

                            // Check for best y-axis layers.
                            if (minY > p.y) minY = p.y;
                            if (maxY < p.y) maxY = p.y;
                        }
                    }
                }
            }

            // Calculate the logarithmic scale.
            if (scheme.logScale) {
                // From here minY and maxY hold log2(value + 1), which getYPixel applies to each
                // value and getPixelY undoes with 2^v - 1; e.g. a price of 7 maps to 3 and 15 maps
                // to 4. This step runs before the spacing step, so the 10% pad is measured in log
                // units.
                minY = XMath.log(minY + 1, 2);
                maxY = XMath.log(maxY + 1, 2);
            }

        } else { minY = +1000; maxY = -1000;

            // Overlay the indicator into the main Y-layer.
            for (Indicator x = indicator.main; x != null; x = x.child) {
                if (!x.isVisible) continue;

                // Check the indicator Y-value type.
                if (!x.info.isScalable) {
                    // Non-scalable indicators bound the range by their fixed minimum and maximum
                    // values instead of their points.
                    if (minY > x.getValueY(x.getMinValue())) minY = x.getValueY(x.getMinValue());
                    if (maxY < x.getValueY(x.getMaxValue())) maxY = x.getValueY(x.getMaxValue());
                    continue;
                }

                // Scale the Y-values to the axis layer.
                for (int i = 0; i < x.lines.size(); i++) {
                    for (int j = 0; j < x.lines.get(i).size(); j++) {
                        final IndicatorPoint p = x.lines.get(i).get(j);

                        if (p == null || p.x < scheme.minX) continue;
                        if (p.x > scheme.maxX) break;

                        // Check for best y-axis layers.
                        if (minY > p.y) minY = p.y;
                        if (maxY < p.y) maxY = p.y;
                    }
                }
            }
        }

        // Verify the min/max chart price levels.
        final double spaceY = (maxY - minY) * CHART_SPACING_Y;

        // Adjust the chart score to the best window.
        minY -= spaceY;
        // The range grows by CHART_SPACING_Y of its span on each side, so 10..20 becomes 9..21. If
        // no value was in view, the inverted start bounds stay inverted (1000 and -1000 become
        // 1200 and -1200), and drawUnsafe stops at its minY >= maxY check.
        maxY += spaceY;

        // Update the axis object if the zoom has changed.
        axis.updateX();
        axis.updateY();

        // Add objects to the axis calculator.
        if (!scheme.clearView) {
            // Annotations, including the legend, and overlays register with the axis only outside
            // clear view; the indicator of an indicator chart is always registered.
            for (int i = 0; i < annotations.size(); i++) {
                annotations.get(i).addToAxis(axis);
            }

            if (isStock()) {
                for (int i = 0; i < indicators.size(); i++) {
                    final Indicator x = indicators.get(i);
                    if (x.main.info.isOverlay) x.main.addToAxis(axis);
                }
            }
        }

        // Add the indicator to the axis calculator.
        if (!isStock()) indicator.addToAxis(axis);

        // Update the axis object on the chart.
        axis.calculate(getGraphics());

        // Clear the legend indicators.
        legend.clear();

        // The legend is rebuilt on every prepare: from the overlay indicators on the stock chart,
        // and from the chart's own indicator otherwise.
        if (isStock()) {
            for (int i = 0; i < indicators.size(); i++) {
                final Indicator x = indicators.get(i);

                if (!x.main.info.isOverlay) continue;
                x.addToLegend(legend);
            }

        } else { indicator.addToLegend(legend); }
    }

    /** Draw the stock chart on the graphics layer. */
    @Override
    protected void draw(final XGraphics graphics) { synchronized (scheme.mutex) {
        // Do component draws to the layer.
        super.draw(graphics);

        // Draw the unsafe chart data.
        try { drawUnsafe(graphics); } catch (Exception e) { XLogger.exception(e, "Chart draw"); }
    }}

    /** Draw the stock chart on the graphics layer. */
    private void drawUnsafe(final XGraphics graphics) {
        // Clear the internal variables for the draw.
        axis.drawGrid(graphics);

        // Check for valid window.
        if (chartWidth() <= 16 || chartHeight() <= 16) { drawCloseButton(graphics);
            // Windows 16 pixels or smaller in either direction get only the grid, the close button
            // and the border.
            axis.drawBorder(graphics); return;
        }

        // Check that the stock points and the chart types are ready.
        if (!isStock() && (stocks.isLoading || stocks.isEmpty())) {
            // Indicator charts draw nothing without stock points.
            drawCloseButton(graphics);
            // Indicator charts draw nothing until stock points are loaded.
            axis.drawBorder(graphics); return;

        } else if (stocks.isLoading) {
            // Draw the loading message.
            graphics.setColor(scheme.mainLineColor);
            graphics.setFont(XFont.bold(32));

            // Draw the loading symbol.
            graphics.drawTextAligned(new XString("Loading %s...", handler.stocks.symbol),
                    0, 0, getWidth(), getHeight(), 2, 2);

            drawCloseButton(graphics);
            axis.drawBorder(graphics); return;

        } else if (stocks.isEmpty()) {
            // Draw the no data message.
            graphics.setColor(scheme.mainLineColor);
            graphics.setFont(XFont.bold(32));

            // Draw the no data symbol.
            graphics.drawTextAligned(handler.stocks.symbol != null ?
                new XString("No data currently available for %s", handler.stocks.symbol) : "No data",
                0, 0, getWidth(), getHeight(), 2, 2);

            drawCloseButton(graphics);
            axis.drawBorder(graphics); return;

        } else if (minY >= maxY) {
            // Reached when nothing in view widened the range, including a view where all values
            // are equal, since a zero span gets zero spacing.
            drawCloseButton(graphics);
            axis.drawBorder(graphics); return;
        }

        // Don't allow indicator loop's if there is no stock date object.
        if (isStock()) {

            // Draw the chart/graph layer for stock points.
            if (scheme.chartType == CHART_TYPE_LINE || !stocks.isOHLC &&
                    (scheme.chartType == CHART_TYPE_BAR
                   || scheme.chartType == CHART_TYPE_CANDLE
                   || scheme.chartType == CHART_TYPE_HOLLOW)) { drawStockPriceLine(graphics);
            } else if (scheme.chartType == CHART_TYPE_BAR) { drawStockPriceBar(graphics);
            } else if (scheme.chartType == CHART_TYPE_CANDLE) { drawStockPriceCandle(graphics, false);
            } else if (scheme.chartType == CHART_TYPE_HOLLOW) { drawStockPriceCandle(graphics, true);
            } else if (scheme.chartType == CHART_TYPE_AREA) { drawStockPriceArea(graphics);
            } else if (scheme.chartType == CHART_TYPE_RENKO) { drawStockPriceRenko(graphics);
            } else if (scheme.chartType == CHART_TYPE_BREAK) { drawStockPriceBreak(graphics);
            } else if (scheme.chartType == CHART_TYPE_KAGI) { drawStockPriceKagi(graphics);
            } else if (scheme.chartType == CHART_TYPE_POINT) { drawStockPricePoint(graphics); }

            // Draw the overlay layer for indicators.
            if (!scheme.clearView) {
                for (int i = 0; i < indicators.size(); i++) {
                    final Indicator x = indicators.get(i);

                    // Check the indicator for the main line.
                    if (!x.main.info.isOverlay) continue;
                    // Overlays pass true here, while the indicator of an indicator chart passes
                    // false.
                    x.draw(graphics, this, true);
                }
            }

            // Draw the stock price vectors to the axis object.
            axis.setCloseY(scheme.showClose && stocks.quote != null ? stocks.quote.yesterday : 0);
            axis.setLastY(stocks.isEmpty() ? 0 : stocks.get(stocks.size() - 1).p,
                          stocks.isEmpty() ? 0 : stocks.get(stocks.size() - 1).recentPrice);

        } else {
            // Draw the stock price vectors to the axis object.
            indicator.draw(graphics, this, false);
            // The zero line sits at the pixel of the indicator's value 0.
            axis.setZeroY(indicator.main.getValueY(0));

            // Add header Y-line breaker.
            if (indicator.isSimple() && indicator.info.lineCount == 1) {
                // Only simple single-line indicators show their last value on the axis, and only
                // when that point exists.
                final IndicatorPoint p = indicator.main.last(0);

                // Verify that there is a value.
                if (p != null) axis.setLastY(p.y, p.value);
            }
        }

        // Draw the annotations, skipping the legend at index 0.
        if (!scheme.clearView) {
            for (int i = 1; i < annotations.size(); i++) {
                annotations.get(i).draw(graphics);
            }

            // Draw the chart legend items.
            legend.draw(graphics);
        }

        // Draw the copyright layer.
        if (scheme.copyright) {
            graphics.setColor(scheme.axisTextColor);
            graphics.setFont(XFont.bold(11));

            // Draw the copyright info at left.
            graphics.drawText(Properties.getPublisher(), scheme.BORDER_LEFT,
                    graphics.getFont().getHeight() + 1);
        }

        // Draw the top bar stock text.
        if (title != null) title.draw(graphics, scheme.BORDER_LEFT, scheme.BORDER_TOP - 8);

        // Draw the axis graphics layer.
        axis.drawPoints(graphics, minY, maxY);

        // Draw the zoom layer if applicable.
        if (scheme.editMode == EDIT_MODE_ZOOM && isDrag && isDown && !doMove) {
            // The zoom box shows only during a primary zoom drag, not while panning, and spans the
            // full plot height.
            graphics.setColor(scheme.background.border());
            graphics.setAlpha(0.20);

            // The left edge is the smaller x, since the drag may run leftward.
            final double sx = (dragS.x < dragE.x) ? dragS.x : dragE.x;
            final double sw = XMath.abs(dragE.x - dragS.x);

            // Draw rectangle for zoom window.
            graphics.fillRect(sx, scheme.BORDER_TOP, sw, chartHeight());
        }

        // Set the alpha level for the crosshair shadows.
        graphics.setAlpha(1.0);

        // Draw the mouse cursor info layer.
        if (scheme.moveX > 0 && scheme.moveY > 0 && handler.stock != null) {

            // Draw the crosshair X vector string point.
            if (scheme.crossType == CROSS_TYPE_VERTICAL || scheme.crossType == CROSS_TYPE_BOTH) {
                // The label follows the hovered stock's time rather than the raw mouse x. This
                // local title hides the StockTitle field within this block.
                final XString title = Axis.getXLabel(handler.stock.time, stocks.isDay);

                // Set the info layer graphics properties.
                graphics.setFont(XFont.bold(scheme.moduleFontSize - 1));
                axis.drawXSpecial(graphics, title, getXPixel(handler.stock.t), scheme.crossColor, isOver, true);
            }

            // Draw the crosshair Y vector string point.
            if ((scheme.crossType == CROSS_TYPE_HORIZONTAL || scheme.crossType == CROSS_TYPE_BOTH) && isOver) {
                // The mouse y is clamped between BORDER_TOP and the x axis, so the label stays on
                // the plot.
                final int my = (scheme.moveY < scheme.BORDER_TOP) ? scheme.BORDER_TOP  :
                              (scheme.moveY > axisX())  ? axisX() : scheme.moveY;
                // getPixelY yields the chart value, and getYValue turns it into the displayed
                // price or indicator value.
                final XString title = Axis.getYLabel(axis.type, scheme, stocks, getYValue(getPixelY(my)));

                // Set the info layer graphics properties.
                graphics.setFont(XFont.bold(scheme.moduleFontSize - 1));
                axis.drawYSpecial(graphics, title, my, scheme.crossColor, isOver, true);
            }

            // Draw the tooltip text at the top-right corner.
            XString s = isStock() ? handler.stock.string(scheme) :
                        indicator.main.getTitleValues(handler.stock.time, true);

            // Get overlay Indicator crosshair values.
            if (isStock()) {
                for (int i = 0; i < indicators.size(); i++) {
                    final Indicator x = indicators.get(i);

                    // Check the indicator for the main line.
                    if (!x.main.info.isOverlay) continue;
                    s = s.append(x.main.getTitleValues(handler.stock.time, false));
                }
            }

            // Set the text point and font properties.
            graphics.setFont(XFont.bold(scheme.moduleFontSize - 1));
            graphics.setColor(scheme.stockDataColor);

            // Calculate the text point.
            final int mw = graphics.getFont().getWidth(s, graphics);
            // The tooltip ends at the Y axis pixel but never starts left of BORDER_LEFT; e.g.
            // axisY 600 and a text width of 150 give mx 450.
            final int mx = (axisY() - mw > scheme.BORDER_LEFT) ? (axisY() - mw) : scheme.BORDER_LEFT;
            final int my = graphics.getFont().getHeight() + 2;

            // Draw the rounded background rectangle.
            graphics.setAlpha(0.1);
            graphics.setColor(scheme.background.border());
            // The rounded box starts 4 pixels left of the text at y 2, is my tall, and uses corner
            // arcs of my.
            graphics.fillRoundRect(mx - 4, 2, mw + 6, my, my, my);
            graphics.setAlpha(0.13);
            graphics.drawRoundRect(mx - 4, 2, mw + 6, my, my, my);

            // Draw the tooltip text.
            graphics.setAlpha(1.0);
            graphics.setColor(scheme.stockDataColor);
            graphics.drawText(s, mx, my);
        }

        // Draw more loading button if any points could be loaded in the past.
        if (isStock() && !stocks.isFilled) {
            graphics.setColor(scheme.axisTextColor);
            graphics.setFont(XFont.bold(11));

            // Draw the loading symbol.
            graphics.drawTextAligned("Loading more...", 0, 0, getWidth(), getHeight() - 2, 3, 3);
        }

        // Draw the close button if needed.
        drawCloseButton(graphics);

        // Draw the axis graphics layer.
        axis.drawBorder(graphics);
    }

    /** Draw the chart close button at the top right corner. */
    public void drawCloseButton(final XGraphics graphics) {
        // Don't draw the close button if not needed.
        if ((isStock() && !scheme.allowClose) || !isOver) return;

        // Set the close shape and the close button background.
        graphics.setAlpha(0.4);
        // The button shows only while the mouse is over the chart. Stock charts also need
        // scheme.allowClose, while indicator charts always get one. It matches the press area in
        // onRelease: x at least getWidth() - CLOSE_SIZE and y at most CLOSE_SIZE.
        graphics.setColor(scheme.background.border());

        // Draw the background rectangle.
        graphics.fillRect(getWidth() - CLOSE_SIZE - 1, 0, CLOSE_SIZE, CLOSE_SIZE);

        // Draw the background rectangle.
        graphics.setAlpha(0.13);
        graphics.drawRect(getWidth() - CLOSE_SIZE - 1, 0, CLOSE_SIZE, CLOSE_SIZE);

        // Draw the close x icon for the button.
        graphics.setAlpha(0.8);
        graphics.setColor(XColor.COLOR_RED);

        // Draw the close x icon.
        graphics.drawLine(getWidth() - CLOSE_SIZE + 1, 2,
                          getWidth() - CLOSE_SIZE + CLOSE_SIZE - 3, CLOSE_SIZE - 2);
        graphics.drawLine(getWidth() - CLOSE_SIZE + 1, CLOSE_SIZE - 2,
                          getWidth() - CLOSE_SIZE + CLOSE_SIZE - 3, 2);

        // Restore the alpha levels.
        graphics.setAlpha(1.0);
    }

    /** Draw the stock price line on the graphics layer. */
    public void drawStockPriceLine(final XGraphics graphics) {
        // Create the premarket line color.
        final XColor pre = scheme.mainLineColor.move(scheme.background, 0.5);

        // Intraday points with a nonzero market flag are drawn in a color halfway from the line
        // color to the background.
        graphics.setStroke(2);

        // Draw the day line chart.
        for (int i = 1; i < stocks.size(); i++) {
            final StockPoint q = stocks.get(i);

            if (q.t < scheme.minX) continue;

            final StockPoint p = stocks.get(i - 1);
            // q decides the skip and p decides the stop, so the segments crossing each edge of the
            // view are also drawn, reaching one point beyond it.
            if (p.t > scheme.maxX) break;

            // Set the premarket line color.
            graphics.setColor(stocks.isDay || q.market == 0 ? scheme.mainLineColor : pre);

            // Draw the line to the end.
            graphics.drawLine(getXPixel(p.t), getYPixel(p.p), getXPixel(q.t), getYPixel(q.p));
        }

        // Reset the line width to normal.
        graphics.setStroke(1);
    }

    /** Draw the stock price bar on the graphics layer. */
    public void drawStockPriceBar(final XGraphics graphics) {
        // spaceX is 40% of the point distance on each side, so neighboring bars keep a 20% gap;
        // the ticks are clamped to the view.
        final double spaceX = getSpaceX();

        // Draw the bar chart sticks.
        for (int i = 0; i < stocks.size(); i++) {
            final StockPoint p = stocks.get(i);

            if (p.t < scheme.minX) continue;
            if (p.t > scheme.maxX) break;

            // Get the stock point start/end.
            final double sx1 = (p.t - spaceX < scheme.minX) ? scheme.minX : (p.t - spaceX);
            final double sx2 = (p.t + spaceX < scheme.maxX) ? (p.t + spaceX) : scheme.maxX;

            // Draw the point open value.
            graphics.setColor(scheme.mainLineColor);
            // The open tick points left of the stick and the close tick points right.
            graphics.drawLine(getXPixel(sx1), getYPixel(p.o), getXPixel(p.t), getYPixel(p.o));
            graphics.drawLine(getXPixel(sx2), getYPixel(p.c), getXPixel(p.t), getYPixel(p.c));

            // Draw the high/low point for the stock data point.
            graphics.setColor(p.o < p.c ? scheme.priceUpColor :
                              (p.o > p.c ? scheme.priceDownColor : scheme.priceFillColor));
            graphics.drawLine(getXPixel(p.t), getYPixel(p.h), getXPixel(p.t), getYPixel(p.l));
        }
    }

    /** Draw the stock price candlesticks on the graphics layer. */
    public void drawStockPriceCandle(final XGraphics graphics, final boolean hollow) {
        final double spaceX = getSpaceX();

        // Draw the candlestick chart sticks.
        for (int i = 0; i < stocks.size(); i++) {
            final StockPoint p = stocks.get(i);

            if (p.t < scheme.minX) continue;
            if (p.t > scheme.maxX) break;

            // Get the stock point position.
            final int tx = getXPixel(p.t);
            final int oy = getYPixel(p.o);
            final int hy = getYPixel(p.h);
            final int ly = getYPixel(p.l);
            final int cy = getYPixel(p.c);

            // Get the stock point start/end.
            final int sx1 = getXPixel((p.t - spaceX < scheme.minX) ? scheme.minX : p.t - spaceX);
            final int sx2 = getXPixel((p.t + spaceX < scheme.maxX) ? p.t + spaceX : scheme.maxX);

            // Get the candlestick start/end.
            final int sy1 = (oy > cy) ? oy : cy;
            final int sy2 = (oy < cy) ? oy : cy;
            // Pixel y grows downward, so sy1 is the lower edge of the body and sy2 the upper edge.
            final int size = sy1 - sy2;

            // Draw the high/low point for the stock data point.
            graphics.setColor(scheme.mainLineColor);
            // Wicks run from the lower edge to the low and from the upper edge to the high.
            graphics.drawLine(tx, sy1, tx, ly);
            graphics.drawLine(tx, sy2, tx, hy);

            // Hollow candles fill only the falling points.
            if (!(p.o > p.c) && hollow) { // Do nothing.
            } else { // Draw the price band for the stock data point.
                // Hollow candles fill only falling points; rising and unchanged bodies stay empty.
                graphics.setColor(p.o < p.c ? scheme.priceUpColor :
                                 (p.o > p.c ? scheme.priceDownColor : scheme.priceFillColor));
                graphics.fillRect(sx1, sy2, sx2 - sx1, size);
            }

            // Draw the price band border rectangle.
            if (sx2 - sx1 > 3 || hollow) {
                // The outline is drawn when the body is wider than 3 pixels, and always for hollow
                // candles.
                graphics.setColor(scheme.mainLineColor);
                graphics.drawRect(sx1, sy2, sx2 - sx1 - 1, size - 1);
            }
        }
    }

    /** Draw the stock price area on the graphics layer. */
    public void drawStockPriceArea(final XGraphics graphics) {
        // Create the polygon data array.
        final double[][] xy = new double[][] {
            new double[2], new double[2],
            new double[] { 0, axisX() }, new double[] { 0, axisX() },
            new double[2]
        };

        // Fill the area chart sticks.
        for (int i = 1; i < stocks.size(); i++) {
            final StockPoint q = stocks.get(i);

            if (q.t < scheme.minX) continue;

            final StockPoint p = stocks.get(i - 1);
            if (p.t > scheme.maxX) break;

            // Set the time data for the polygon array.
            xy[0][0] = xy[3][0] = xy[4][0] = getXPixel(p.t);
            // The polygon runs p top, q top, q base, p base and back to p top. The base y of
            // vertices 2 and 3 stays at axisX from the array setup, and each segment is filled as
            // its own shape.
            xy[1][0] = xy[2][0] = getXPixel(q.t);

            // Set the y-price data for the polygon array.
            xy[0][1] = xy[4][1] = getYPixel(p.p);
            xy[1][1] = getYPixel(q.p);

            // Set the stock fill color.
            graphics.setGradient(scheme.priceFillColor, null,
                                 0, getHeight()/3, 0, getHeight());
            graphics.fillPolygon(xy, 0, xy.length);

            // Set the stock point color.
            graphics.setColor(scheme.mainLineColor);
            graphics.drawLine(xy[0][0], xy[0][1], xy[1][0], xy[1][1]);
        }
    }

    /** Draw the stock price Renko bricks on the graphics layer. */
    public void drawStockPriceRenko(final XGraphics graphics) {
        // Half the point distance on each side makes the bricks touch.
        final double spaceX = stocks.distance / 2;

        // Set the default color for the points.
        graphics.setColor(scheme.mainLineColor);

        // Draw the Renko chart sticks.
        for (int i = 0; i < stocks.size(); i++) {
            final StockPoint p = stocks.get(i);

            if (p.t < scheme.minX) continue;
            if (p.t > scheme.maxX) break;

            // Get the top/bottom of the sticks.
            final int sy1 = getYPixel(p.s);
            // sy1 > sy2 means the end e lies above the start s, so rising bricks are outlined and
            // falling or flat ones are filled.
            final int sy2 = getYPixel(p.e);

            // Get the stock point start/end.
            final int sx1 = getXPixel((p.t - spaceX < scheme.minX) ? scheme.minX : (p.t - spaceX));
            final int sx2 = getXPixel((p.t + spaceX < scheme.maxX) ? (p.t + spaceX) : scheme.maxX);

            // Get the candlestick start/end.
            final int ny1 = (sy1 > sy2) ? sy1 : sy2;
            final int ny2 = (sy1 < sy2) ? sy1 : sy2;
            final int size = ny1 - ny2;

            // Fill the rectangle data point region.
            if (sy1 > sy2) { graphics.drawRect(sx1, ny2, sx2 - sx1, size);
            } else { graphics.fillRect(sx1, ny2, sx2 - sx1, size); }
        }
    }

    /** Draw the stock price line break on the graphics layer. */
    public void drawStockPriceBreak(final XGraphics graphics) {
        // This draws the same way as Renko but uses the 40% spacing of getSpaceX, which leaves
        // gaps between columns.
        final double spaceX = getSpaceX();

        // Set the default color for the points.
        graphics.setColor(scheme.mainLineColor);

        // Draw the line break chart sticks.
        for (int i = 0; i < stocks.size(); i++) {
            final StockPoint p = stocks.get(i);

            if (p.t < scheme.minX) continue;
            if (p.t > scheme.maxX) break;

            // Get the top/bottom of the sticks.
            final int sy1 = getYPixel(p.s);
            final int sy2 = getYPixel(p.e);

            // Get the stock point start/end.
            final int sx1 = getXPixel((p.t - spaceX < scheme.minX) ? scheme.minX : (p.t - spaceX));
            final int sx2 = getXPixel((p.t + spaceX < scheme.maxX) ? (p.t + spaceX) : scheme.maxX);

            // Get the candlestick start/end.
            final int ny1 = (sy1 > sy2) ? sy1 : sy2;
            final int ny2 = (sy1 < sy2) ? sy1 : sy2;
            final int size = ny1 - ny2;

            // Fill the rectangle data point region.
            if (sy1 > sy2) { graphics.drawRect(sx1, ny2, sx2 - sx1, size);
            } else { graphics.fillRect(sx1, ny2, sx2 - sx1, size); }
        }
    }

    /** Draw the stock price Kagi lines on the graphics layer. */
    public void drawStockPriceKagi(final XGraphics graphics) {
        // Grab a start reference for the stock and set the default color.
        final StockPoint f = !stocks.isEmpty() ? stocks.get(0) : null;
        // The color is set once from the first point's direction, or up when there are no points,
        // and changes only at a reversal below.
        graphics.setColor(f == null || f.e > f.s ? scheme.priceUpColor : scheme.priceDownColor);

        // Draw the Kagi chart lines.
        for (int i = 1; i < stocks.size(); i++) {
            final StockPoint q = stocks.get(i);

            if (q.t < scheme.minX) continue;

            final StockPoint p = stocks.get(i - 1);
            if (p.t > scheme.maxX) break;

            // Get the previous stock point Y for reversal.
            final int y0 = getYPixel(i > 1 ? stocks.get(i - 2).e : 0);

            // Verify the prev value for the vector Y start.
            final int sy1 = getYPixel(q.s);
            // y0 is the pixel of the end of the point two back, which is the level the previous
            // swing reached; for i = 1 it is the pixel of value 0.
            final int sy2 = getYPixel(q.e);

            // Get the stock point start/end.
            final int sx1 = getXPixel((p.t > scheme.minX) ? p.t : scheme.minX);
            final int sx2 = getXPixel((q.t < scheme.maxX) ? q.t : scheme.maxX);

            // For the bigger 3px line size.
            graphics.drawLine(sx1, sy1 - 1, sx2, sy1 - 1);
            // Horizontal segments are three pixels thick and clamped to the view.
            graphics.drawLine(sx1, sy1    , sx2, sy1);
            graphics.drawLine(sx1, sy1 + 1, sx2, sy1 + 1);

            // Draw the vector as the price and continue from the last close.
            if (sy2 > sy1 && sy2 > y0 || sy2 < sy1 && sy2 < y0) {
            // Otherwise draw the vector without a reversal.
            } else { graphics.drawLine(sx2, sy1, sx2, sy2);
                             graphics.drawLine(sx2 + 1, sy1, sx2 + 1, sy2); continue; }

            // Draw the default vector reversal line between points.
            graphics.drawLine(sx2 - 1, sy1, sx2 - 1, y0); // For the bigger 3px line size.
            graphics.drawLine(sx2 - 0, sy1, sx2 - 0, y0);
            graphics.drawLine(sx2 + 1, sy1, sx2 + 1, y0);

            // Set the reversal color for the vector.
            graphics.setColor(sy2 < sy1 ? scheme.priceUpColor : scheme.priceDownColor);

            // Draw the reversal part of the vector.
            graphics.drawLine(sx2, y0, sx2, sy2);
        }
    }

    /** Draw the stock price point and figure on the graphics layer. */
    public void drawStockPricePoint(final XGraphics graphics) {
        // Verify the point/figure block difference.
        if (stocks.blockY <= 0) return;

        // The blockY check above also keeps the box loop below from stepping by zero or away from
        // p.e forever.
        final double spaceX = getSpaceX();

        // Set the default color for the points.
        graphics.setColor(scheme.mainLineColor);

        // Draw the point and figure columns.
        for (int i = 0; i < stocks.size(); i++) {
            final StockPoint p = stocks.get(i);

            if (p.t < scheme.minX) continue;
            if (p.t > scheme.maxX) break;

            // Get the stock point start/end.
            final int sx1 = getXPixel((p.t - spaceX < scheme.minX) ? scheme.minX : (p.t - spaceX));
            final int sx2 = getXPixel((p.t + spaceX < scheme.maxX) ? (p.t + spaceX) : scheme.maxX);

            // Fill the rectangle data point region.
            for (double price = p.s, order = p.s < p.e ? stocks.blockY: -stocks.blockY;
                  order > 0 ? price < p.e - order : price > p.e - order;
                  price += order) {

                // Plot two diagonal points.
                final int sy1 = getYPixel(price);
                // order is +blockY for rising columns and -blockY for falling ones. Example: s 10,
                // e 14 and blockY 1 step price through 10, 11 and 12, drawing boxes 10-11, 11-12
                // and 12-13. Rising boxes are crosses and falling ones are ovals.
                final int sy2 = getYPixel(price + order);

                // Draw the cross or circle symbol for the data point.
                if (order > 0) {

                    // Draw the diagonal lines simulating the cross symbol.
                    graphics.drawLine(sx1, sy1, sx2, sy2);
                    graphics.drawLine(sx1, sy2, sx2, sy1);

                } else { // Draw the circle symbol.
                    graphics.drawOval(sx1, sy1, sx2 - sx1, sy2 - sy1);
                }
            }
        }
    }

    /** Draw the stock volume on the graphics layer. */
    public void drawStockVolume(final XGraphics graphics) {
        final double spaceX = getSpaceX();

        // Draw the volume chart filled rectangles.
        for (int i = 0; i < stocks.size(); i++) {
            final StockPoint p = stocks.get(i);

            if (p.t < scheme.minX) continue;
            if (p.t > scheme.maxX) break;

            // Verify that there are volume points.
            if (p.volume <= 0) continue;

            // Set the color highlight for up/down volume fill.
            graphics.setColor((!scheme.isColored || p.o == p.c) ?
                              scheme.volumeFillColor : (p.o < p.c) ?
                                  scheme.volumeUpColor : scheme.volumeDownColor);

            // Set the chart filled volume rectangle.
            final double sx1 = (p.t - spaceX < scheme.minX) ? scheme.minX : (p.t - spaceX);
            final double sx2 = (p.t + spaceX < scheme.maxX) ? (p.t + spaceX) : scheme.maxX;

            // Set the chart width and height.
            final int sw = getXPixel(sx2) - getXPixel(sx1);
            // Bars run from max(minY, 0) up to the volume value v; points without volume are
            // skipped.
            final int sh = getYPixel((minY > 0) ? minY : 0) - getYPixel(p.v);

            // Fill and draw the volume rectangle.
            graphics.fillRect(getXPixel(sx1), getYPixel(p.v), sw, sh);

            // Conditionate the rectangle border point.
            if (sw > 3) { // Set the combo color for the volume rectangle.
                graphics.setColor(scheme.mainLineColor);
                graphics.drawRect(getXPixel(sx1), getYPixel(p.v), sw, sh);
            }
        }
    }

    /** Draw the stock volume on the graphics layer. */
    public void drawStockVolume(final XGraphics graphics, final double level, final double alpha) {
        final double spaceX = getSpaceX();

        // Draw the volume chart filled rectangles.
        graphics.setAlpha(alpha);

        // Draw the transparent stock volume candles.
        for (int i = 0; i < stocks.size(); i++) {
            final StockPoint p = stocks.get(i);

            if (p.t < scheme.minX) continue;
            if (p.t > scheme.maxX) break;

            // Verify that there are volume points.
            if (p.volume <= 0) continue;

            // Set the color highlight for up/down volume fill.
            graphics.setColor((!scheme.isColored || p.o == p.c) ?
                              scheme.volumeFillColor : (p.o < p.c) ?
                                  scheme.volumeUpColor : scheme.volumeDownColor);

            // Set the chart filled volume rectangle.
            final double sx1 = (p.t - spaceX < scheme.minX) ? scheme.minX : (p.t - spaceX);
            final double sx2 = (p.t + spaceX < scheme.maxX) ? (p.t + spaceX) : scheme.maxX;

            // Set the chart width and height.
            final int sw = getXPixel(sx2) - getXPixel(sx1);
            // Height is a share of the plot height: level 0.5, v 0.4 and a 300 pixel plot give 60
            // pixels, drawn upward from the x axis.
            final int sh = (int) (level * p.v * chartHeight());

            // Fill and draw the volume rectangle.
            graphics.fillRect(getXPixel(sx1), axisX() - sh, sw, sh);

            // Conditionate the rectangle border point.
            if (sw > 3) { // Set the combo color for the volume rectangle.
                graphics.setColor(scheme.mainLineColor);
                graphics.drawRect(getXPixel(sx1), axisX() - sh, sw, sh);
            }
        }

        // Restore the alpha level for the graphics layer.
        graphics.setAlpha(1);
    }

    /** Draw the indicator line on the graphics layer. */
    public void drawIndicatorLine(final XGraphics graphics, final XArray<IndicatorPoint> series, final XColor color) {
        // Set the line color for the data points.
        graphics.setColor(color);

        // Draw the global line for the graphics layer.
        for (int i = 1; i < series.size(); i++) {
            final IndicatorPoint q = series.get(i);

            if (q == null || q.x < scheme.minX) continue;

            final IndicatorPoint p = series.get(i - 1);
            if (p == null) continue;
            if (p.x > scheme.maxX) break;

            // Draw the line to the end.
            graphics.drawLine(getXPixel(p.x), getYPixel(p.y), getXPixel(q.x), getYPixel(q.y));
        }
    }

    /** Draw the indicator bar on the graphics layer. */
    public void drawIndicatorBar(final XGraphics graphics, final XArray<IndicatorPoint> series, final XColor color) {
        // Set the line color for the data points.
        graphics.setColor(color);

        // Draw the bars for the graphics layer.
        for (int i = 0; i < series.size(); i++) {
            final IndicatorPoint p = series.get(i);

            if (p == null || p.x < scheme.minX) continue;
            // The bar base uses indicator.main, so this needs an indicator chart; bars run from
            // value 0 to the point.
            if (p.x > scheme.maxX) break;

            // Draw the bar from the zero level.
            graphics.drawLine(getXPixel(p.x), getYPixel(indicator.main.getValueY(0)), getXPixel(p.x), getYPixel(p.y));
        }
    }

    /** Draw the indicator points on the graphics layer. */
    public void drawIndicatorPoints(final XGraphics graphics, final XArray<IndicatorPoint> series, final XColor color, final int size) {
        // Set the line color for the data points.
        graphics.setColor(color);

        // Draw the points for the graphics layer.
        for (int i = 0; i < series.size(); i++) {
            final IndicatorPoint p = series.get(i);

            if (p == null || p.x < scheme.minX) continue;
            // Each point is a circle of diameter size centered on it.
            if (p.x > scheme.maxX) break;

            // Draw the point circle.
            graphics.drawOval(getXPixel(p.x) - size/2, getYPixel(p.y) - size/2, size, size);
        }
    }

    /** Draw the indicator levels on the graphics layer. */
    public void drawIndicatorLevels(final XGraphics graphics, final XArray<IndicatorPoint> series, final XColor color) {
        // Set the line color for the data points.
        graphics.setColor(color);

        // Draw the levels for the graphics layer.
        for (int i = 1; i < series.size(); i++) {
            final IndicatorPoint q = series.get(i);

            if (q.x < scheme.minX) continue;

            final IndicatorPoint p = series.get(i - 1);
            // Each step draws only the horizontal line at p.y up to q.x; the rise or fall to q.y
            // is not drawn.
            if (p.x > scheme.maxX) break;

            // Draw the level line to the next point.
            graphics.drawLine(getXPixel(p.x), getYPixel(p.y), getXPixel(q.x), getYPixel(p.y));
        }
    }

    //  Draw the market status on the graphics layer.
    private void drawMarketStatus(final XGraphics graphics) {

        // Don't draw the market status on day charts.
        if (stocks.isDay) return;

        // Draw the premarket status.
        for (int i = 1; i < stocks.size(); i++) {
            final StockPoint q = stocks.get(i);

            if (q.t < scheme.minX) continue;

            final StockPoint p = stocks.get(i - 1);
            // Labels mark each change of the market flag between zero and nonzero, on intraday
            // charts only.
            if (p.t > scheme.maxX) break;

            // Draw the text data if there is a status change.
            if (p.market != 0 && q.market == 0) {
                graphics.setColor(scheme.axisTextColor);
                graphics.drawTextAligned("Pre-Market",
                    0.0, 0.0, getXPixel(q.t), getYPixel(q.p) - 4,
                    3, 3);

            } else if (p.market == 0 && q.market != 0) {
                graphics.setColor(scheme.axisTextColor);
                graphics.drawTextAligned("Post-Market",
                    getXPixel(p.t), getYPixel(p.p) - 4, 0.0, 0.0,
                    1, 1);
            }
        }
    }

    /** Get the chart pixel width without borders. */
    protected int chartWidth() { return getWidth() - scheme.BORDER_LEFT - scheme.BORDER_RIGHT; }

    /** Get the chart pixel height without borders. */
    protected int chartHeight() { return getHeight() - scheme.BORDER_TOP - scheme.BORDER_BOTTOM; }

    /** Get the chart Y-axis pixel from the right border. */
    protected int axisY() { return scheme.BORDER_LEFT + chartWidth(); }

    /** Get the chart X-axis pixel from the bottom border. */
    protected int axisX() { return scheme.BORDER_TOP + chartHeight(); }

    /** Get the chart X-axis value from the pixel. */
    public double getPixelX(final int x) {
        // Maps a pixel to a chart x value; a plot with zero width divides by 1. Example: view
        // 0.5..1, BORDER_LEFT 40, a plot 400 pixels wide and pixel 240 give 0.75.
        final int w = chartWidth();
        return scheme.minX + (scheme.maxX - scheme.minX) *
               (x - scheme.BORDER_LEFT) / (w > 0 ? w : 1);
    }

    /** Get the chart X-axis pixel from the value. */
    public int getXPixel(final double x) {
        // The span is floored at 1e-6 to avoid dividing by zero; the cast truncates toward zero.
        final double r = scheme.maxX - scheme.minX;
        return scheme.BORDER_LEFT + (int) (chartWidth() *
               (x - scheme.minX) / (r > 1e-6 ? r : 1e-6));
    }

    /** Get the chart Y-axis value from the pixel. */
    public double getPixelY(final int y) {
        final int h = chartHeight();
        final double value = minY + (maxY - minY) *
                             (axisX() - y) / (h > 0 ? h : 1);
        // In log scale, the linear value is log2(price + 1) and is turned back into a price here.
        return isStock() && scheme.logScale ? XMath.pow(2, value) - 1 : value;
    }

    /** Get the chart Y-axis pixel from the value. */
    public int getYPixel(double y) {
        final double r = maxY - minY;
        // The value must be in the same log units as minY and maxY. Example: bounds 3..4 and price
        // 11 give log2 12, about 3.585, which is 58.5% up the plot.
        if (isStock() && scheme.logScale) y = XMath.log(y + 1, 2);
        return axisX() - (int) (chartHeight() *
               (y - minY) / (r > 1e-5 ? r : 1e-5));
    }

    /** Get the stock point value from the absolute price. */
    public double getValueY(final double value) {
        // Converts an absolute price or indicator value to a chart score; getYValue does the
        // reverse.
        return isStock() ? stocks.getPriceY(value) :
               indicator.main.getValueY(value);
    }

    /** Get the absolute price point from the chart score or height. */
    public double getYValue(double value) {
        return isStock() ? stocks.getYPrice(value) :
               indicator.main.getYValue(value);
    }

    /** Get the spacing width. */
    private double getSpaceX() { return stocks.distance * 0.4; }

    /** Do a drag status verification. */
    private void checkDrag() {
        // Orders the corners so that dragS is top-left and dragE is bottom-right.
        if (dragS.x > dragE.x) { final double x = dragS.x; dragS.x = dragE.x; dragE.x = x; }
        if (dragS.y > dragE.y) { final double y = dragS.y; dragS.y = dragE.y; dragE.y = y; }
    }

    /** Snap chart overlay line to the y-position. */
    private void snapEvent(final XEvent event) {
        // Verify that the snaping is enabled.
        if (!scheme.snapPoints) return;

        // Get the mouse position.
        final double mx = getPixelX(event.x);
        // These are the pointer's chart values; in log scale, getPixelY already returns a price.
        final double my = getPixelY(event.y);

        // Get the current stock point.
        final StockPoint p = stocks.getXStock(mx - stocks.distance/2);

        // Verify that there is a stock point.
        if (p == null) return;
        // Double.MAX_VALUE marks that no snap target was found; the first candidate passed to
        // updateSnapY always replaces it.
        double snap = Double.MAX_VALUE;

        // Check the stock line/bar.
        if (isStock()) {
            // Only line, area and OHLC types snap to prices; other chart types snap only to
            // overlays and annotations.
            switch (scheme.chartType) {
                case CHART_TYPE_LINE:
                case CHART_TYPE_AREA: snap = updateSnapY(p.c, my, snap); break;

                case CHART_TYPE_BAR:
                case CHART_TYPE_CANDLE:
                case CHART_TYPE_HOLLOW:
                    final double snapO = updateSnapY(p.o, my, snap);
                    final double snapH = updateSnapY(p.h, my, snapO);
                    final double snapL = updateSnapY(p.l, my, snapH);
                                 snap  = updateSnapY(p.c, my, snapL);
                    break;
            }

            // Snap to the closest overlay stock point.
            if (!scheme.clearView) {
                for (int i = 0; i < indicators.size(); i++) {
                                final Indicator x = indicators.get(i);
                    if (x.main.info.isOverlay) snap = x.main.snapEvent(event, mx, my, p.time, snap);
                }
            }

        } else { // Update the snap point.
            snap = indicator.snapEvent(event, mx, my, p.time, snap);
        }

        // Snap to the closest annotations point.
        if (!scheme.clearView) {
            for (int i = 0; i < annotations.size(); i++) {
                final Annotation x = annotations.get(i);
                // The hovered or edited annotation is left out, so it does not snap to itself.
                if (x != this.annotation) snap = x.snapEvent(event, mx, my, p.time, snap);
            }
        }

        // Verify that there is anything to do with the snap.
        if (snap == Double.MAX_VALUE) return;

        // Adjust the Y-position of the event if the snap point is readable.
        final int y = getYPixel(my + snap);

        // Are we close enough to a readable pixel?
        if (XMath.abs(y - event.y) > DISTANCE_LIMIT) return;
        // The snap is applied only when the snapped pixel is within DISTANCE_LIMIT pixels of the
        // pointer. event.y is changed in place, so callers see the snapped value.
        event.y = y;
    }
}
