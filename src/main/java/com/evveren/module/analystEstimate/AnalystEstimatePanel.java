/*
 * Builds the analyst-estimate page for one symbol. A loading or no-data placeholder fills
 * mainPanel until loadDefault swaps in panelPage, which has the view header (bodyTop) on top and
 * the analyst table below it. dataUpdate passes the analyst list to the table and stores the
 * consensus and overview JSON. setViewAnalyst later reads that JSON to build the consensus pie,
 * price-target labels, target grid, price chart and sort radio boxes. Callers are expected to run
 * setSymbol, then dataUpdate, then loadDefault. Sort choices come back through onAction and go to
 * the module.
 */
package com.evveren.module.analystEstimate;

import com.evveren.connection.Quote;
import com.evveren.module.analystEstimate.chart.AnalystChart;
import com.evveren.module.radar.sector.SectorData;
import com.evveren.module.radar.sector.SectorView;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XRadioBox;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.text.DecimalFormat;

public class AnalystEstimatePanel extends XPage implements XActionListener {

    private AnalystEstimateModule module;
    public AnalystEstimateScheme scheme;
    public AnalystEstimateTable table;
    private AnalystEstimateNavigation navigation;
    private AnalystEstimatePie pie;
    public AnalystChart chart;
    private GridInfo grid;

    /**
     * Header area of panelPage; each setView* method clears it and fills its regions with dataBox
     * sections.
     */
    private XPage bodyTop = new XPage();
    private XPanel panelBox = new XPanel(true, 0, 0, 2, 2);
    private XPanel tablePanel = new XPanel(false, 5, 10, 2, 2);
    public String symbol = null;

    private XString viewName = new XString("analystActivity");

    private XJsonArray analystList = new XJsonArray();
    /**
     * Row height used for the full-width sort-selection footer in the analyst view: font height
     * plus 11 pixels of padding.
     */
    private int cellH = getFont().getHeight() + 11;
    protected SectorData data = null;
    public SectorView sectors = null;



    private XRadioBox dateRadioBox = null;
    private XRadioBox rankRadioBox = null;


    public Quote quote = null;

    private XJsonArray viewData = new XJsonArray();
    private XJsonArray stocksOverview = new XJsonArray();
    private XJsonObject analystConsensus = new XJsonObject();

    /**
     * Quotes whose lastPrice values become the chart series in setViewAnalyst; the array order is
     * reversed before charting.
     */
    public XArray<Quote> history = new XArray<Quote>();

    private XGrid containerRight = null;

    private XPage panelPage = new XPage();
    private XPanel loadingPanel = null;
    private XPanel noDataPanel = null;
    /**
     * Swaps its center between loadingPanel, noDataPanel and panelPage to show the page's current
     * state.
     */
    private XPage mainPanel = new XPage();

    private XJsonObject totalOverview = null;
    private XJsonObject totalConsensus = null;
    private XButton button = null;
    private XLabel labelAvgP = null;
    private XLabel labelNumberRatings = null;
    private XPanel contLabel = null;
    private XPanel containerBtn = null;
    private AnalystPieData pieData = null;

    private XPanel containerLeft = null;
    private XPage containerPieBtn = null;
    private XLabel labelBuy = null;
    private XLabel labelHold = null;
    private XLabel labelSell = null;
    private XGrid containerRightIntern = null;
    private XPanel containerRightPanel = null;

    /**
     * Low, high and average price targets read from the overview in setViewAnalyst and passed to
     * the chart as its reference levels.
     */
    private double lowerValue = 0;
    private double higherValue = 0;
    private double target = 0;





    public AnalystEstimatePanel(AnalystEstimateModule values, AnalystEstimateScheme schemeValues) {
        module = values;
        scheme = schemeValues;
        table = new AnalystEstimateTable(module, scheme);
        pie = new AnalystEstimatePie(module, scheme);
        navigation = new AnalystEstimateNavigation(module, scheme, this);
        chart = new AnalystChart(scheme, module);
        grid = new GridInfo(scheme, module);

        // Paints the centered "Loading <symbol>..." message, reading symbol at draw time so it
        // shows whatever setSymbol stored last.
        loadingPanel = new XPanel(true, 0, 10) { // Loading panel
            protected void draw(XGraphics graphics) {
                graphics.setColor(XColor.COLOR_LIGHT);
                graphics.setFont(XFont.bold(32));
                graphics.drawTextAligned(new XString("Loading %s...", symbol), 0.0, 0.0, getWidth(), getHeight(), 2, 2);
            }
        };

        noDataPanel = new XPanel(true, 0, 10) {
            protected void draw(XGraphics graphics) {
                graphics.setColor(XColor.COLOR_LIGHT);
                graphics.setFont(XFont.bold(32));
                graphics.drawTextAligned(new XString("No Data Available", symbol), 0.0, 0.0, getWidth(), getHeight(), 2, 2);
            }
        };


        tablePanel.add(new XSpacer(0, 8));
        tablePanel.add(table);

        panelPage.setLeft(new XSpacer(5, 00));
        panelPage.setCenter(tablePanel);
        panelPage.setHeader(bodyTop);
        panelPage.setFooter(new XSpacer(0, 5));



        // The page starts in the loading state until loadDefault or setNoDataPanel replaces the
        // center.
        mainPanel.setCenter(loadingPanel);
        setCenter(mainPanel);
    }

    /**
     * Shows the real page and rebuilds the current view. It expects dataUpdate to have stored
     * overview and consensus data, and it needs the analyst view to have created dateRadioBox
     * before that box is checked.
     */
    public void loadDefault() {
        mainPanel.setCenter(panelPage);
        String symbol = this.symbol;
        setView(viewName);
        dateRadioBox.setChecked(true);


    }

    /**
     * Empties the header and the navigation, pie, chart and grid subcomponents so the next symbol
     * starts from blank widgets.
     */
    public void reset() {
        clear();
        bodyTop.clear();
        navigation.clear();
        pie.clear();
        chart.clear();
        grid.clear();
    }

    public void setFont(XFont values) {
        super.setFont(values);
    }

    /**
     * Rebuilds bodyTop for one of four known view names, then lays out again; any other name
     * leaves the header as it was and only re-lays out.
     */
    public void setView(XString viewNameValues) {
        this.viewName = viewNameValues;
        if (viewName.isEqual("analystActivity")) {
            setViewAnalyst();
        }
        if (viewName.isEqual("insiderActivity")) {
            setViewInsider();
        }
        if (viewName.isEqual("fundsActivity")) {
            setViewFunds();
        }
        if (viewName.isEqual("socialActivity")) {
            setViewSocial();
        }
        layout();
    }

    /**
     * Rebuilds the current view from the stored data and repaints the table, for example after new
     * data or a new sort.
     */
    public void updateView() {
        setView(viewName);
        table.redraw();
    }

    /**
     * Switches back to the loading placeholder; the new symbol's data is expected to arrive later
     * through dataUpdate.
     */
    public void setSymbol(String symbolValue) {
        mainPanel.setCenter(loadingPanel);
        symbol = symbolValue;

    }


    public void setNoDataPanel() {

        mainPanel.setCenter(noDataPanel);
    }

    /**
     * Re-colors only the widgets that setViewAnalyst creates (radio boxes, the price-target
     * container and its labels), so it can run only after the analyst view has been built at least
     * once.
     */
    public void updateScheme() {
        dateRadioBox.setBackground(scheme.headerColor);
        rankRadioBox.setBackground(scheme.headerColor);

        dateRadioBox.setForeground(scheme.headerTextColor);
        rankRadioBox.setForeground(scheme.headerTextColor);

        containerRightIntern.setBackground(scheme.containerBackground);
        labelAvgP.setForeground(scheme.headerTextColor);
        labelNumberRatings.setForeground(scheme.headerTextColor);


    }

    //======================================= SET VIEW MODE ANALYST =================================================
    private void setViewAnalyst() {
        bodyTop.clear();
        double lastPrice;

        if(quote != null) {
            lastPrice = quote.lastPrice;
        } else {
            lastPrice = 0;
        }
        // The first overview entry supplies the buy/hold/sell counts and the price targets; the
        // consensus entry supplies the consensus text and the total rating count.
        totalOverview = new XJsonObject(stocksOverview.get(0));
        totalConsensus = new XJsonObject(analystConsensus.get("analystConsensus"));

        button = new XButton(new XString( "  " + totalConsensus.getString("consensus", "No data") + "  "), "", null);
        // The button color follows the consensus text: anything containing "Buy" (for example
        // "Strong Buy") gets the buy color, anything containing "Sell" gets the sell color, and
        // everything else, including "No data", gets the hold color.
        button.setBackground(totalConsensus.getString("consensus", "No data").contains("Buy") ? scheme.buyColor :
                totalConsensus.getString("consensus", "No data").contains("Sell") ? scheme.sellColor : scheme.holdColor);

        button.setGravity(2, 2);

        int numberOfRatings = totalConsensus.getInteger("numberOfRatings", 0);
        int buyNumber = totalOverview.getInteger("buy", 0);
        int holdNumber = totalOverview.getInteger("hold", 0);
        int sellNumber = totalOverview.getInteger("sell", 0);
        labelNumberRatings = new XLabel("Based on " + numberOfRatings + " Ratings  ");
        labelNumberRatings.setForeground(scheme.headerTextColor);
        labelNumberRatings.setGravity(2, 2);
        contLabel = new XPanel(true, 0, 0, 2, 2);
        labelBuy = new XLabel(buyNumber + " Buy");
        labelBuy.setForeground(scheme.buyColor);
        labelHold = new XLabel(" - " + holdNumber + " Hold - ");
        labelHold.setForeground(scheme.holdColor);
        labelSell = new XLabel(sellNumber + " Sell  ");
        labelSell.setForeground(scheme.sellColor);

        contLabel.add(labelBuy);
        contLabel.add(labelHold);
        contLabel.add(labelSell);

        containerBtn = new XPanel(false, 0, 0, 2, 2);

        containerBtn.add(new XSpacer(0, 3));
        containerBtn.add(button);
        containerBtn.add(new XSpacer(0, 1));
        containerBtn.add(labelNumberRatings);
        containerBtn.add(contLabel);
        containerBtn.add(new XSpacer(0, 7));


        XArray<XString> name = new XArray<XString>();
        XArray<Double> percentage = new XArray<Double>();
        XArray<XColor> color = new XArray<XColor>();

        name.add(new XString("Buy"));
        name.add(new XString("Sell"));
        name.add(new XString("Hold"));

        double buyPercentage;
        double sellPercentage;
        double holdPercentage;

        // without ratings the pie is split into equal parts
        if(numberOfRatings != 0) {
            // Integer division truncates before the result becomes a double. For example, 2 buys
            // out of 3 ratings gives 66, not 66.67. The pie divides each slice by the sum of the
            // values, so the truncated remainder leaves no gap.
            buyPercentage = (buyNumber * 100 / numberOfRatings);
            sellPercentage = (sellNumber * 100 / numberOfRatings);
            holdPercentage = (holdNumber * 100 / numberOfRatings);
        }else{
            // Three equal values give three 120-degree slices once the pie divides each by their
            // sum of 90.
            buyPercentage = 30;
            sellPercentage = 30;
            holdPercentage = 30;
        }


        percentage.add(buyPercentage);
        percentage.add(sellPercentage);
        percentage.add(holdPercentage);

        color.add(scheme.buyColor);
        color.add(scheme.sellColor);
        color.add(scheme.holdColor);

        // The pie draws into a 100 by 100 area, and the name, percentage and color arrays are
        // matched by index.
        pieData = new AnalystPieData(new XString("pie"), 100, 100, null, scheme.buyColor, name, percentage, color);
        pie.setData(pieData);

        containerLeft = new XPanel(false, 0, 0);

        containerPieBtn = new XPage();
        containerPieBtn.setCenter(pie);
        containerPieBtn.setRight(containerBtn);

        containerLeft.add(containerPieBtn);

        target = totalOverview.getDouble("priceTarget", 0);
        double valuePT;

        if(lastPrice != 0) {
            // Percentage distance of the average target from the last price. For example, target
            // 110 with last price 100 gives 10, shown as "10.00% Upside". Without a quote,
            // lastPrice is 0 and the result is forced to 0, which shows "No Upside/Downside" in
            // the hold color.
            valuePT = target * 100 / lastPrice - 100;
        }else{
            valuePT = 0;
        }


        lowerValue = totalOverview.getDouble("lowPriceTarget", 0);
        higherValue = totalOverview.getDouble("highPriceTarget", 0);

        double higherValuePercentage;
        double lowerValuePercentage;

        if(lastPrice != 0) {
            higherValuePercentage = higherValue * 100 / lastPrice - 100;
            lowerValuePercentage = lowerValue * 100 / lastPrice - 100;
        }else{
            higherValuePercentage = 0;
            lowerValuePercentage = 0;
        }

        containerRightIntern = new XGrid(1, 3);

        labelAvgP = new XLabel("Avg. Price Target");
        labelAvgP.setForeground(scheme.headerTextColor);



        XLabel avgTarget = new XLabel("$" + new DecimalFormat("#0.00").format(target));
        avgTarget.setFont(XFont.bold(26));
        // Same color rule as the rest of this view: exactly 0 gets the hold color, a positive
        // value the buy color, and a negative value the sell color.
        avgTarget.setForeground(
                valuePT == 0 ? scheme.holdColor : valuePT >= 0 ? scheme.buyColor : scheme.sellColor

        );

        String textTarget = valuePT == 0 ? "No Upside/Downside" : "( "
                + new DecimalFormat("#0.00").format(valuePT)
                + "% " + (valuePT >= 0 ? "Upside" : "Downside")
                + ")";


        XLabel upside = new XLabel( textTarget);
        upside.setForeground(
                valuePT == 0 ? scheme.holdColor : valuePT >= 0 ? scheme.buyColor : scheme.sellColor

        );

        containerRightIntern.add(labelAvgP);
        containerRightIntern.add(avgTarget);
        containerRightIntern.add(upside);

        containerRightIntern.setBackground(scheme.containerBackground);


        XArray <XString> itemsValue = new XArray<XString>();
        XArray<XColor> itemsColor = new XArray<XColor>();


        // Fills nine cells in three rows of label, price and percent: High, then Avg, then Low.
        // The price and percent cells use the zero/positive/negative color rule, while the row
        // labels have fixed colors.
        for(int index = 0; index < 9; index++){
            XString itemString = null;
            XColor itemColor= scheme.buyColor;

            switch(index){
                case 0:
                    itemString = new XString("High");
                    itemColor = scheme.buyColor;

                    break;
                case 1:
                    itemString = new XString("$" + new DecimalFormat("#0.00").format(higherValue));
                    itemColor = higherValuePercentage == 0 ? scheme.holdColor : higherValuePercentage >= 0 ? scheme.buyColor : scheme.sellColor;

                    break;
                case 2:
                    String textHigherValuePer = higherValuePercentage == 0 ? "No Upside/Downside" :
                            new DecimalFormat("#0.00").format(higherValuePercentage)+ "% " + (higherValuePercentage >= 0 ? "Upside" : "Downside");

                    itemString = new XString(textHigherValuePer);
                    itemColor = higherValuePercentage == 0 ? scheme.holdColor : higherValuePercentage >= 0 ? scheme.buyColor : scheme.sellColor;

                    break;

                case 3:
                    itemString = new XString("Avg");
                    itemColor =  scheme.holdColor ;
                    break;
                case 4:
                     itemString = new XString("$" + new DecimalFormat("#0.00").format(target));
                    itemColor = valuePT == 0 ? scheme.holdColor : valuePT >= 0 ? scheme.buyColor : scheme.sellColor ;

                    break;
                case 5:
                     itemString = new XString(  valuePT == 0 ?  "No Upside/Downside" :
                             new DecimalFormat("#0.00").format(valuePT)+ "% " + ( valuePT >= 0 ? "Upside" : "Downside") );
                    itemColor = valuePT == 0 ? scheme.holdColor : valuePT >= 0 ? scheme.buyColor : scheme.sellColor ;

                    break;
                case 6:
                    itemString = new XString("Low");
                    itemColor = scheme.sellColor;

                    break;
                case 7:
                    itemString = new XString("$" + new DecimalFormat("#0.00").format(lowerValue));
                    itemColor = lowerValuePercentage == 0 ? scheme.holdColor : lowerValuePercentage >= 0 ? scheme.buyColor : scheme.sellColor;

                    break;
                case 8:
                    String textlowerValuePer = lowerValuePercentage == 0 ? "No Upside/Downside" :
                            new DecimalFormat("#0.00").format(lowerValuePercentage)+ "% " + (lowerValuePercentage >= 0 ? "Upside" : "Downside");

                    itemString = new XString(textlowerValuePer);
                    itemColor = lowerValuePercentage == 0 ? scheme.holdColor : lowerValuePercentage >= 0 ? scheme.buyColor : scheme.sellColor;

                    break;
            }

            itemsValue.add(itemString);
            itemsColor.add(itemColor);

        }


        // The grid receives values and colors as parallel arrays, matched by index.
        grid.setItems(itemsValue, itemsColor);

        containerRight = new XGrid(2, 1);
        // One chart point per history quote, taken from its lastPrice.
        double[] chartPricesVal = new double[history.size()];
        for (int x = 0; x < history.size(); x++) {
            chartPricesVal[x] = history.get(x).lastPrice;
        }

        // reverse the order of the prices for the chart
        for (int x = 0; x < chartPricesVal.length / 2; x++) {
            double temp = chartPricesVal[x];
            chartPricesVal[x] = chartPricesVal[chartPricesVal.length - x - 1];
            chartPricesVal[chartPricesVal.length - x - 1] = temp;
        }

        layout();
        containerRightPanel = new XPanel(true, 0, 5, 2, 2);
        containerRightPanel.add(containerRightIntern);
        containerRightPanel.add(new XSpacer(10, 0));
        // The chart gets the price series together with the low, average and high targets, and
        // setPrices returns the component to add.
        containerRightPanel.add(chart.setPrices(chartPricesVal, lowerValue, target, higherValue));
        containerRightPanel.add(new XSpacer(10, 0));
        containerRightPanel.add(grid.getComponent());


        XPanel dateAndRankSelection = new XPanel(true, 0, 6, 1, 2);

        // Both boxes share dateRadioBox's group and report to this panel as "sort:date" or
        // "sort:rank"; date starts checked.
        dateRadioBox = new XRadioBox("Sort Analysts by Date", true, null, "sort:date", this);
        rankRadioBox = new XRadioBox("Sort Analysts by Rank", false, dateRadioBox.getGroup(), "sort:rank", this);

        dateRadioBox.setBackground(scheme.headerColor);
        rankRadioBox.setBackground(scheme.headerColor);

        dateRadioBox.setForeground(scheme.headerTextColor);
        rankRadioBox.setForeground(scheme.headerTextColor);

        dateAndRankSelection.add(new XSpacer(25, 0));
        dateAndRankSelection.add(dateRadioBox);
        dateAndRankSelection.add(new XSpacer(25, 0));
        dateAndRankSelection.add(rankRadioBox);

        int heightBody = 130;

        int w1 = 28;
        int w3 = 72;

        // The left and right widths of 28 and 72 add up to 100, the same value the full-width
        // footer uses, and both sections share a height of 130.
        bodyTop.setLeft(new dataBox(module, scheme, w1, heightBody, false, new XString(" All Analyst Consensus"), containerLeft, false));

        bodyTop.setRight(new dataBox(module, scheme, w3, heightBody, true, new XString(" Analyst Price Target - Past 3 months"), containerRightPanel, false));
        bodyTop.setFooter(new dataBox(module, scheme, 100, cellH, false, new XString(" "), dateAndRankSelection, true));

    }

    /**
     * Builds a 70/30 header with placeholder label content and a footer whose title is prefixed by
     * the current symbol.
     */
    private void setViewInsider() {
        bodyTop.clear();

        XPanel dataContainerMaxVoice = new XPanel(true, 0, 0, 2, 2);

        XLabel labelx = new XLabel("DataContainer");
        dataContainerMaxVoice.add(labelx);

        int w1 = 70;
        int w2 = 30;

        bodyTop.setLeft(new dataBox(module, scheme, w1, 60, false, new XString(" Yearly Insider Transaccions"), dataContainerMaxVoice, false));
        bodyTop.setRight(new dataBox(module, scheme, w2, 60, true, new XString(" Insider confidence Signal"), dataContainerMaxVoice, false));
        bodyTop.setFooter(new dataBox(module, scheme, 100, 60, false, new XString(symbol + "All Analyst Consensus & price Target"), null, false));


    }

    /**
     * Builds a full-width "Trend" header box above a 70/30 pair of hedge-fund sections that hold
     * placeholder label content.
     */
    private void setViewFunds() {
        bodyTop.clear();


        XPanel dataContainerMaxVoice = new XPanel(true, 0, 0, 2, 2);
        XLabel labelx = new XLabel("DataContainer");
        dataContainerMaxVoice.add(labelx);

        int w1 = 70;
        int w2 = 30;

        bodyTop.setHeader(new dataBox(module, scheme, 100, 60, false, new XString(" Trend"), null, false));

        bodyTop.setLeft(new dataBox(module, scheme, w1, 60, false, new XString(" Hedge Fund Holdings Per Quarter"), dataContainerMaxVoice, false));
        bodyTop.setRight(new dataBox(module, scheme, w2, 60, true, new XString(" Hedge Fund confidence Signal"), dataContainerMaxVoice, false));

    }

    /**
     * Builds a 70/30 pair of blogger sections that hold placeholder label content.
     */
    private void setViewSocial() {
        bodyTop.clear();

        XPanel dataContainerMaxVoice = new XPanel(true, 0, 0, 2, 2);
        XLabel labelx = new XLabel("DataContainer");
        dataContainerMaxVoice.add(labelx);

        int w1 = 70;
        int w2 = 30;

        bodyTop.setLeft(new dataBox(module, scheme, w1, 60, false, new XString(" Blogger Sentiment"), dataContainerMaxVoice, false));
        bodyTop.setRight(new dataBox(module, scheme, w2, 60, true, new XString(" Blogger Site Distribution"), dataContainerMaxVoice, false));

    }

    /**
     * Sends the analyst list to the table right away and keeps the other arrays for the next view
     * rebuild. The header does not change until setView or updateView runs.
     */
    public void dataUpdate(XJsonArray analystListVale, XJsonObject analystConsensusValue, XJsonArray statsOverviewValue) {
        table.dataUpdate(analystListVale);
        analystList = analystListVale;
        viewData = analystListVale;
        analystConsensus = analystConsensusValue;
        stocksOverview = statsOverviewValue;

        layout();
    }

    public void clear() {
    }

    public void onAction(XString event, XComponent value1, XEvent value2) {

        // For example, "sort:rank" passes "rank" to the module and checks the rank box; any value
        // without "date" checks the rank box.
        if (event.starts("sort:")) {
            XString sort = XStringParser.after(event, ':');
            module.setSort(sort);
            if (sort.contains("date")) dateRadioBox.setChecked(true);
            else rankRadioBox.setChecked(true);
        }

    }
}
