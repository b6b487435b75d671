/*
 * Declares the group codes that classify chart layers, and the contract each layer meets: report
 * its group and chart, and save and restore its settings as JSON.
 */
package com.evveren.module.chart.graphics;

import com.fendafen.collection.XJsonObject;

public interface Layer
{
    static final int GROUP_NONE = 0;
    static final int GROUP_COMPARE = 1;
    static final int GROUP_OVERLAY = 2;
    static final int GROUP_INDICATOR = 3;
    static final int GROUP_LEGEND = 4;
    static final int GROUP_TREND = 5;
    static final int GROUP_TRACE = 6;
    static final int GROUP_TEXT = 7;
    
    public int getGroup();

    public Chart getChart();

    public void parseSettings (XJsonObject json);

    public XJsonObject buildSettings();
}
