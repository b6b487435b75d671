/*
 * Straight two-point trend line annotation; the short constructor uses cursor 3, and subclasses
 * pass their own.
 */
package com.evveren.module.chart.annotation;

import com.evveren.module.chart.graphics.Chart;

public class Trend extends AnnotationLine {

    public Trend(Chart chart, double x, double y) {
        this(3, chart, x, y);
    }

    public Trend(int cursor, Chart chart, double x, double y) {
        super(5, cursor, chart, x, y);
    }
}
