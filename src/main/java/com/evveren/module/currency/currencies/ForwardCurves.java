/*
 * Loads forward curve records for one symbol on a worker thread, sorts them into one list per
 * RANGES entry by their range label, and shows all lists in the chart and the selected range's
 * list in the table. The toolbar holds the symbol box followed by one label per range, and the
 * sidebar a heading followed by one checkbox per range, so range i sits at child index i + 1 in
 * both. Actions from these controls reload the data, change which series the chart shows, or
 * switch the range shown in the table.
 */
package com.evveren.module.currency.currencies;

import com.evveren.connection.Properties;
import com.evveren.manager.StockBox;
import com.evveren.module.currency.CurrencyModule;
import com.evveren.module.currency.CurrencyScheme;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class ForwardCurves extends BasicCurrency implements XActionListener {

    private static final XString CURVES_URL = Properties.get("FORWARD_CURVES_URL",
            "https://api.fxdata.example/fx/curves.php?user=##USER##&auth=##AUTH##&symbol=##SYMBOL##&range=ALL");

    /**
     * Range order is shared by fields, COLORS, chart.visible, chart.colors and the toolbar and
     * sidebar positions; each record's range label is matched against these strings, and records
     * with labels not listed are dropped.
     */
    public static final XString[] RANGES = { new XString("TODAY"),
                                       new XString("1M"),  new XString("3M"),
                                       new XString("6M"),  new XString("1Y"),
                                       new XString("18M"), new XString("2Y"),
                                       new XString("3Y"),  new XString("4Y"),
                                       new XString("5Y") };

    /**
     * updateScheme reads one colour per range, so this array must be at least as long as RANGES.
     */
    public static final XColor[] COLORS = { new XColor("FF0000"), new XColor("00FF00"), new XColor("0000FF"),
                                      new XColor("FF9900"), new XColor("229999"), new XColor("EEAAEE"),
                                      new XColor("CCCCCC"), new XColor("CC4422"), new XColor("004422"),
                                      new XColor("77FF22") };

    private XString symbol = new XString("F:CL");
    /**
     * Index into RANGES of the range whose records the table shows and whose toolbar label is
     * highlighted.
     */
    private int duration = 0;
    /**
     * One inner list per range, created once in the constructor; activate clears and refills the
     * inner lists in place, so the lists held by the chart and table stay current. The outer list
     * also serves as the lock for loads.
     */
    private XArray<XArray<CurrencyTable.Field>> fields = new XArray<>();

    private XPanel toolbar = new XPanel(true, 2, 4);
    private XPanel sidebar = new XPanel(false);

    private StockBox stockBox = new StockBox("", "symbol", this);
    private ForwardChart chart = null;
    private CurrencyTable table = null;

    public ForwardCurves(CurrencyModule module, CurrencyScheme scheme) {
        super(module, scheme, "curves");

        setSpacing(8, 2);

        toolbar.add(stockBox);
        sidebar.add(new XLabel("Comparisons "));
        sidebar.get(0).setFont(XFont.bold(14));
        for(int i = 0; i < RANGES.length; i++) {
            fields.add(new XArray<>());
            XLabel label = new XLabel("  " + RANGES[i] + "  ");
            label.setAction("duration:" + i);
            label.addActionListener(this);
            toolbar.add(label);
            sidebar.add(new XCheckBox(RANGES[i] + (i > 0 ? " Ago" : ""), false, "compare", this));
        }

        // The chart and table must exist before updateScheme, which sets their colours and fonts.
        chart = new ForwardChart(scheme);
        table = new ForwardCurvesTable(scheme);
        updateScheme(scheme);

        setHeader(toolbar);
        setLeft(new XSpacer(4, 4));
        setRight(sidebar);
        setCenter(chart);
        setFooter(table);
    }

    @Override
    public boolean parseSettings(XJsonObject json) {
        if(!super.parseSettings(json))
            return false;
        // Missing keys keep the current values.
        symbol = json.getString("symbol", symbol);
        duration = json.getInteger("duration", duration);
        return true;
    }

    @Override
    public XJsonObject buildSettings() {
        XJsonObject json = super.buildSettings();
        json.set("symbol", symbol);
        json.set("duration", duration);
        return json;
    }

    @Override
    public void activate() {
        Helper.submitToPool(() -> {
            // Loads are serialised on fields, so a reload started while another runs waits for it
            // to finish before clearing the lists.
            synchronized(fields) {
            XJsonArray json = null;
            // Nulling the table and chart data makes the chart show Loading...; every load also
            // starts back at range 0 with only its checkbox ticked and its series visible.
            table.fields = null;
            chart.setData(null, null);
            duration = 0;
            for(int i = 0; i < RANGES.length; i++) {
                sidebar.get(i + 1).setChecked(i == duration);
                chart.visible[i] = i == duration;
            }
            updateScheme(table.scheme);
            try {
                json = new XJsonObject(XLoader.loadFromURL(Properties.getURL(CURVES_URL, symbol, null, null), null, false))
                        .getArray("curves");
                for(int i = 0; i < fields.size(); i++) {
                    fields.get(i).clear();
                }
                for(int i = 0; i < json.size(); i++) {
                    XJsonObject item = json.get(i);
                    ForwardCurvesTable.Field field = table.new Field();
                    field.date = item.getString("date", "-");
                    field.price = item.getDouble("settle_price", 0);
                    field.change = item.getDouble("change", 0);
                    // The feed gives a percentage, stored as a fraction: 2.5 becomes 0.025.
                    field.ratio = item.getDouble("change_percent", 0) / 100;
                    field.low = item.getDouble("low", 0);
                    field.high = item.getDouble("high", 0);
                    field.volume = item.getLong("volume", 0);
                    field.interest = item.getLong("open_interest", 0);
                    XString label = item.getString("range", "");
                    for(int j = 0; j < RANGES.length; j++) {
                        if(RANGES[j].isEqual(label)) {
                            fields.get(j).add(field);
                            break;
                        }
                    }
                }
                table.fields = fields.get(duration);
                chart.setData(symbol, fields);
                updateScheme(table.scheme);
            }
            catch(Exception ignored) {
                // Reached when loading or parsing throws; the table and chart keep the null data
                // set at the start of the load.
                for(int i = 0; i < fields.size(); i++) {
                    fields.get(i).clear();
                }
            }
            }
        });
    }

    @Override
    public void updateScheme(CurrencyScheme scheme) {
        sidebar.get(0).setForeground(scheme.headerTextColor);
        for(int i = 0; i < RANGES.length; i++) {
            // Each range colour is moved 20 percent toward the background border colour; the
            // sidebar checkboxes reuse it so they act as the chart's legend.
            chart.colors[i] = COLORS[i].move(scheme.background.border(), 0.2);
            // The selected range's label takes the border colour and the others the hyperlink
            // colour.
            toolbar.get(i + 1).setForeground(i == duration ? scheme.background.border() : XColor.COLOR_HYPERLINK);
            sidebar.get(i + 1).setForeground(chart.colors[i]);
        }
        chart.setFont(XFont.plain(scheme.moduleFontSize));
        table.setFont(XFont.plain(scheme.moduleFontSize));
        layout();
        redraw();
    }

    @Override
    public void onAction(XString action, XComponent sender, XEvent event) {
        if(action.isEqual("symbol")) {
            symbol = stockBox.getText();
            activate();
        } else if(action.isEqual("compare")) {
            for(int i = 0; i < RANGES.length; i++) {
                chart.visible[i] = sidebar.get(1 + i).getChecked();
            }
            // Only visibility changed, but setData runs again so the price range is recomputed
            // over the newly visible series.
            chart.setData(symbol, fields);
        } else if(action.starts("duration:")) {
            // For action duration:3 this gives 3, selecting the 6M list; the checkboxes are then
            // reset so only that range is compared.
            duration = XStringParser.afterInteger(action, ':');
            table.fields = fields.get(duration);
            for(int i = 0; i < RANGES.length; i++) {
                sidebar.get(i + 1).setChecked(i == duration);
                chart.visible[i] = sidebar.get(1 + i).getChecked();
            }
            chart.setData(symbol, fields);
            updateScheme(table.scheme);
        }
    }

}
