package com.evveren.module.chart.indicator;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.StandIns;
import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartModule;
import com.evveren.module.one.OneModule;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** The Day Moving Average of a daily chart, loaded from the indicator service of the web stand-in. */
class DayMovingAverageTest {

    @Test
    void valuesAreTheAverageOfTheChartsOwnDailyCloses() throws Exception {
        StandIns.program();
        XJsonObject settings = ChartModule.createSettings("IBM");
        settings.get("charts").set("duration", 262800);
        settings.get("charts").set("interval", 86400);
        ChartModule chart = (ChartModule) OneModule.get().control.active.addModule(3, settings, false, null).module;
        waitFor(() -> !chart.isLoading(), "the chart");
        Field field = ChartModule.class.getDeclaredField("handler");
        field.setAccessible(true);
        ChartHandler handler = (ChartHandler) field.get(chart);
        waitFor(() -> handler.stocks.isDay && handler.stocks.size() > 60, "six months of daily bars");

        Indicator dma = handler.indicators.add(handler.indicators.create("DMA", 15, null, null));
        waitFor(() -> !dma.lines.get(0).isEmpty(), "the moving average");
        // the service's values up to yesterday are the 15-day means of the chart's own daily
        // closes (today's value the indicator estimates itself); the chart may hold one live bar
        // more than the history, and the service walks back from the price a moment later, which
        // scales all its bars alike: so the ratio to the chart's means is the same for each day
        XArray<IndicatorPoint> line = dma.lines.get(0);
        boolean aligned = false;
        for (int shift = 1; shift <= 3 && !aligned; shift++) {
            double low = Double.MAX_VALUE, high = 0;
            for (int k = 0; k < 4; k++) {
                double sum = 0;
                for (int i = handler.stocks.size() - shift - k - 15; i < handler.stocks.size() - shift - k; i++)
                    sum += handler.stocks.get(i).close;
                double ratio = line.get(line.size() - 2 - k).value / (sum / 15);
                low = Math.min(low, ratio);
                high = Math.max(high, ratio);
            }
            aligned = high / low - 1 < 0.0005 && Math.abs(low - 1) < 0.05;
        }
        assertTrue(aligned, "moving average of the chart's closes");
    }
}
