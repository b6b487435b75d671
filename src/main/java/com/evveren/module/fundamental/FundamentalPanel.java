/*
 * Shows fundamental data for the scheme's current symbol in a split view: a list of categories and
 * their metadata rows on the left, and an HTML title label above a chart on the right. Choosing a
 * row (onAction) or calling loadStock sets meta and calls displayData. displayData asks the
 * processor for data by the scheme's symbol and the row's indicator, keeps the result in dataList,
 * and builds the title through LabelText. It then either charts dataList or, for event indicators,
 * writes the decoded events into the title. dataList is shared state, so getRecentQuarterData must
 * run before getEvents and drawHistoryChart read it.
 */
package com.evveren.module.fundamental;

import com.evveren.module.futureChain.FuturesChainChart;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XListBox;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSplit;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.util.ArrayList;
import java.util.Map;

public class FundamentalPanel extends XSplit implements XActionListener {
    /**
     * The "tools" command string passed here is what onAction matches on to react to a row being
     * checked.
     */
    private XListBox tools = new XListBox(null, -1, false, false,
            "tools", this);
    private XLabel title = new XLabel("", 2);
    private FundamentalChart chart = null;
    private FundamentalDataProcessor processor = null;
    private FundamentalDataProcessor.FundamentalDataList dataList = null;
    private FundamentalDataProcessor.FundamentalMetaData meta = null;
    /**
     * Set only by getChartDataList when dataList is a FundamentalRealDataList; otherwise it keeps
     * whatever value it last had.
     */
    private String dimension = null;
    private LabelText labelText = new LabelText();
    /**
     * Tells updateScheme whether to redraw the loading state or the current data.
     */
    private boolean isLoading = false;

    private FundamentalModule module = null;
    private FundamentalScheme scheme = null;

    public FundamentalPanel(FundamentalModule inModule, FundamentalScheme inScheme) {
        super(true, 0.2, 0);
        module = inModule;
        scheme = inScheme;

        chart = new FundamentalChart();
        processor = new FundamentalDataProcessor();

        // Each category gets a header row with null data, followed by one indented row per
        // metadata entry; entries of other types get no row.
        for (int i = 0; i < FundamentalDataProcessor.Category.length; i++) {
            String cat = FundamentalDataProcessor.Category[i];

            tools.add(new ListItem(cat, null, true));
            FundamentalDataProcessor.FundamentalDataList list = (FundamentalDataProcessor.FundamentalDataList) FundamentalDataProcessor.getMetaDataMap().get(cat);
            for (FundamentalDataProcessor.FundamentalData data : list) {
                if (null != data && data.getDataType() == FundamentalDataProcessor.FundamentalData.DataType.metaData) {
                    tools.add(new ListItem("   " + ((FundamentalDataProcessor.FundamentalMetaData) data).getName(), data, false));
                }
            }
        }

        XPage center = new XPage();
        center.setNative(chart);

        XPage mainPage = new XPage();
        mainPage.setHeader(title);
        mainPage.setCenter(center);

        // The scrollable list becomes the first pane and the title-plus-chart page the second.
        add(new XScroll(tools, true, true));
        add(mainPage);
    }

    public void updateScheme() {
        XFont font = XFont.get(scheme.moduleFontSize,
                scheme.moduleFontBold ? 1 : 0);
        tools.setBackground(scheme.background.derive(-0.2, true));
        tools.setForeground(scheme.menuColor);
        tools.setFont(font);
        title.setForeground(scheme.titleColor);
        title.setFont(font.derive(2));
        // Redraws the last shown state so the new colors and fonts take effect.
        if (isLoading) {
            displayLoading();
        } else {
            displayData(meta);
        }
    }

    /**
     * Selects the first entry of the first category; in the list box that row is index 1, directly
     * below the first category header at index 0.
     */
    public void loadStock(XString symbol) {
        FundamentalDataProcessor.FundamentalData data = null;
        FundamentalDataProcessor.FundamentalDataList list = (FundamentalDataProcessor.FundamentalDataList) FundamentalDataProcessor.getMetaDataMap().get(FundamentalDataProcessor.Category[0]);
        if (null != list && !list.isEmpty()) {
            data = list.get(0);
        }
        if (null != data && (data instanceof FundamentalDataProcessor.FundamentalMetaData)) {
            meta = (FundamentalDataProcessor.FundamentalMetaData) data;
            displayData(meta);
            tools.setCheckedIndex(1);
        }
    }

    /**
     * Only resets the view; no data is fetched here, and the flag keeps updateScheme from
     * redrawing stale data.
     */
    public void displayLoading() {
        isLoading = true;
        tools.setCheckedIndex(1);
        title.setText("");
        chart.clearScreen();
    }

    /**
     * Header rows carry null data, so checking one leaves the current view unchanged.
     */
    public void onAction(XString command, XComponent object, XEvent event) {
        if (command.isEqual("tools")) {
            ListItem item = (ListItem)tools.getCheckedItem();
            if (null != item && item.data instanceof FundamentalDataProcessor.FundamentalMetaData) {
                meta = (FundamentalDataProcessor.FundamentalMetaData) item.data;
                displayData(meta);
            }
        }
    }

    /**
     * Event indicators get a left-aligned history text of decoded events and no chart; other
     * indicators get centered text and a history chart.
     */
    private void displayData(FundamentalDataProcessor.FundamentalMetaData meta) {
        isLoading = false;
        boolean isEvent = isEvent(meta);
        labelText.isCenter = !isEvent;
        labelText.name = XString.get(null != meta ? meta.getName() : null);
        // This call replaces dataList, which getEvents and drawHistoryChart below depend on.
        labelText.result = getRecentQuarterData(meta);
        labelText.history = isEvent ? getEvents() : null;
        title.setText(labelText.toLabelString());
        chart.clearScreen();
        if (!isEvent) {
            drawHistoryChart();
        }
    }

    private boolean isEvent(FundamentalDataProcessor.FundamentalMetaData meta) {
        // An indicator counts as an event when its text is "EVENT" in any letter case.
        return (null != meta && null != meta.getIndicator() && meta.getIndicator().equalsIgnoreCase("EVENT"));
    }

    private XString getDate(FundamentalDataProcessor.FundamentalRealData real) {
        return null != real ? new XDate(real.getDateObj().getTime()).format("MMM dd, yyyy") : null;
    }

    /**
     * Returns "No data is available." and sets dataList to null when the processor yields nothing.
     * For events it returns the symbol followed by a date range, or the bare symbol if either end
     * lacks a date. Otherwise it returns the first entry's date and value.
     */
    private XString getRecentQuarterData(FundamentalDataProcessor.FundamentalMetaData meta) {
        // Empties the list held from the previous query before the new result replaces it.
        if (null != dataList) {
            dataList.clear();
        }

        processor.setTicker(scheme.symbol.getNative());
        processor.setIndicator(meta != null ? meta.getIndicator() : null);
        FundamentalDataProcessor.FundamentalDataList list = processor.getData();
        if (null != list && !list.isEmpty()) {
            dataList = list;
            FundamentalDataProcessor.FundamentalData data = list.get(0);
            if (isEvent(meta)) {
                XString dateTop = null;
                if (data.getDataType() == FundamentalDataProcessor.FundamentalData.DataType.realData) {
                    dateTop = getDate((FundamentalDataProcessor.FundamentalRealData) data);
                }
                XString dateBottom = null;
                // The range prints the last entry's date first and the first entry's date second.
                data = list.get(list.size() - 1);
                if (data.getDataType() == FundamentalDataProcessor.FundamentalData.DataType.realData) {
                    dateBottom = getDate((FundamentalDataProcessor.FundamentalRealData) data);
                }
                if (null != dateBottom && null != dateTop) {
                    StringBuilder sb = new StringBuilder(scheme.symbol.getNative()).
                            append(" (").append(dateBottom).append(" - ").append(dateTop).append(")");
                    return new XString(sb);
                } else {
                    return scheme.symbol;
                }
            } else {
                // Five non-breaking spaces separate date and value because the title is rendered
                // as HTML; a first entry that is not real data yields an empty string.
                StringBuilder sb = new StringBuilder();
                if (data.getDataType() == FundamentalDataProcessor.FundamentalData.DataType.realData) {
                    XString date = XString.get(((FundamentalDataProcessor.FundamentalRealData) data).getDate());
                    if (null != date) {
                        sb.append(date).append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                    }
                    XString number = XString.get(((FundamentalDataProcessor.FundamentalRealData) data).getDataStr());
                    if (null != number) {
                        sb.append(number);
                    }
                }
                return new XString(sb);
            }
        } else {
            dataList = null;
            return new XString("No data is available.");
        }
    }

    /**
     * Produces one white date line per dated real entry, each followed by a yellow line for every
     * event name its value maps to.
     */
    private XString getEvents() {
        if (null == dataList) {
            return null;
        }
        Map<Integer, String> map = FundamentalDataProcessor.getEvents();
        StringBuilder result = new StringBuilder("<br>");

        for (int i = 0; i < dataList.size(); i++) {
            FundamentalDataProcessor.FundamentalData entry = dataList.get(i);
            if (null == entry || entry.getDataType() != FundamentalDataProcessor.FundamentalData.DataType.realData) {
                continue;
            }
            FundamentalDataProcessor.FundamentalRealData data = (FundamentalDataProcessor.FundamentalRealData) entry;
            if (null != data && null != data.getDateObj()) {
                XString dateStr = new XDate(data.getDateObj().getTime()).format("MMM dd, yyyy");
                result.append("<font size=3 color=white>").append(dateStr).append("</font><br>");
                // The value holds event ids as consecutive two-digit codes
                XString text = XNumber.format(data.getData(), '\0', 1, 4);
                // Codes are read two characters at a time from the left; a trailing single
                // character is dropped. For text "0712", ids 7 and 12 are looked up; id 0 or an id
                // missing from the map adds nothing.
                if (text.size() >= 2) {
                    XString key = text.cut(0, 2);
                    text = text.cut(2);
                    int id = XStringParser.parseInteger(key, 0);
                    XString value = null;
                    if (id > 0) {
                        value = XString.get(map.get(id));
                    }
                    if (null != value && !value.isEmpty()) {
                        result.append("<font size=3 color=yellow> &nbsp;&nbsp;&nbsp;").append(value).append("</font><br>");
                    }

                    // Remaining pairs are handled like the first, differing only in a leading
                    // space in the markup.
                    while (text.size() >= 2) {
                        key = text.cut(0, 2);
                        text = text.cut(2);
                        id = XStringParser.parseInteger(key, 0);
                        value = null;
                        if (id > 0) {
                            value = XString.get(map.get(id));
                        }
                        if (null != value && !value.isEmpty()) {
                            result.append("<font size=3 color=yellow>&nbsp;&nbsp;&nbsp;").append(value).append("</font><br>");
                        }
                    }
                }
            }
        }
        return new XString(result);
    }

    /**
     * Builds chart points in reverse dataList order, skipping entries that are not real data, and
     * also updates dimension, which getDateRange reads afterwards.
     */
    private ArrayList<FuturesChainChart.Data> getChartDataList() {
        if (null == dataList || dataList.isEmpty()) {
            return null;
        }

        ArrayList<FuturesChainChart.Data> chartData = new ArrayList<FuturesChainChart.Data>();
        if (dataList instanceof FundamentalDataProcessor.FundamentalRealDataList) {
            dimension = ((FundamentalDataProcessor.FundamentalRealDataList)dataList).getDimension();
        }

        for (int i = dataList.size() - 1; i >= 0; i--) {
            FundamentalDataProcessor.FundamentalData data = dataList.get(i);
            if (null != data && data.getDataType() == FundamentalDataProcessor.FundamentalData.DataType.realData) {
                FundamentalDataProcessor.FundamentalRealData realData = (FundamentalDataProcessor.FundamentalRealData)data;
                chartData.add(new FuturesChainChart.Data(realData.getDateObj(), realData.getData()));
            }
        }

        return chartData;
    }

    /**
     * Yields "(dimension name; start - end)", where start is the first chart point and end the
     * last; the dimension part is left out when dimension is null or empty.
     */
    private XString getDateRange(ArrayList<FuturesChainChart.Data> chartData) {
        if (null == chartData || chartData.isEmpty()) {
            return null;
        }

        FuturesChainChart.Data data = chartData.get(0);
        XString start = null;
        if (null != data) {
            start = new XDate(data.getDate().getTime()).format("MMM dd, yyyy");
        }
        data = chartData.get(chartData.size() - 1);
        XString end = null;
        if (null != data) {
            end = new XDate(data.getDate().getTime()).format("MMM dd, yyyy");
        }

        StringBuilder sb = new StringBuilder("(");
        if (null != dimension && !dimension.isEmpty()) {
            sb.append((String) FundamentalDataProcessor.getDemensionName().get(dimension)).append("; ");
        }
        if (null != start) {
            sb.append(start).append(" - ");
        }
        if (null != end) {
            sb.append(end);
        }
        sb.append(")");
        return new XString(sb);
    }

    /**
     * Depends on dataList having just been filled by displayData.
     */
    void drawHistoryChart() {
        ArrayList<FuturesChainChart.Data> chartData = getChartDataList();
        if (null != chartData && !chartData.isEmpty()) {
            chart.setClearScreen(false);
            chart.setyLabel("Value");
            chart.setSymbol("" + scheme.symbol + " " + getDateRange(chartData));
            chart.setDataList(chartData);
        } else {
            // The hint to pick a sub-category appears only when the label has neither a name nor a
            // result; otherwise it reports that no history exists.
            labelText.history = new XString(labelText.isEmpty() ? "To view history chart, please select a sub-category on the left." : "No history data is available!");
            title.setText(labelText.toLabelString());
        }
    }

    protected void draw(XGraphics g) {
        super.draw(g);
        // Draws a line across the top edge in the same darkened background color used for the
        // list.
        g.setColor(scheme.background.derive(-0.2, true));
        g.drawLine(0.0, 0.0, getWidth(), 0.0);
    }

    /**
     * Holds the three parts of the title text; isCenter decides whether the history part is
     * centered.
     */
    private class LabelText {
        public XString name = null;
        public XString result = null;
        public XString history = null;
        public boolean isCenter = true;

        /**
         * History is ignored, so a label with only history text still counts as empty.
         */
        public boolean isEmpty() {
            return null == name && null == result;
        }

        public void clear() {
            name = null;
            result = null;
            history = null;
        }

        /**
         * The name goes in a large font, the result below it in the field color, and any history
         * after two paragraph breaks.
         */
        public XString toLabelString() {
            StringBuilder s = new StringBuilder("<html><center><font size=6>");
            if (null != name) {
                s.append(name);
            }
            s.append("</font></center><center><font color='#" + scheme.fieldColor.build() + "'>");
            if (null != result) {
                s.append(result);
            }
            s.append("</font></center>");
            if (isCenter && null != history) {
                s.append("<p><p><center><font color='#" + scheme.fieldColor.build() + "'>").append(history).append("</font></center>");
            } else if (null != history) {
                s.append("<p><p><font color='#" + scheme.fieldColor.build() + "'>").append(history).append("</font>");
            }

            s.append("</html>");
            return new XString(s);
        }
    }

    /**
     * A list row's text together with the data it selects; header rows are marked important and
     * carry no data.
     */
    private class ListItem extends XString implements XListBox.Cell {
        public FundamentalDataProcessor.FundamentalData data = null;
        private boolean isImportant = false;

        public ListItem(Object text, FundamentalDataProcessor.FundamentalData inData, boolean inIsImportant) {
            super(text);
            data = inData;
            isImportant = inIsImportant;
        }

        /**
         * Header rows use a font derived from the list's font, and other rows use the list's font
         * unchanged.
         */
        public XFont getFont(XComponent component) {
            return isImportant ? component.getFont().derive(2, 1) :
                    component.getFont();
        }
    }
}
