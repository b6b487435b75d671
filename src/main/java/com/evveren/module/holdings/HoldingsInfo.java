/*
 * Draws the summary strip above the holdings table as a row of info boxes, each with an optional
 * animated pie and a list of text rows. setInfo fills the three stock-mode boxes and setInfoInst
 * the two institution-mode boxes; each rebuilds the box data, replaces the shown list with its own
 * set and redraws. draw splits the width among the listed boxes in proportion to their weights,
 * and onTimer advances each listed pie's echo counter and redraws.
 */
package com.evveren.module.holdings;

import com.evveren.module.holdings.chart.HoldingsPie;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;
import com.fendafen.object.XTimerListener;

public class HoldingsInfo extends XSpacer implements XTimerListener {

    private HoldingsScheme scheme = null;

    private HoldingsInfoBox stock = null;
    private HoldingsInfoBox stockOwn = null;
    private HoldingsInfoBox stockTop = null;

    private HoldingsInfoBox holding = null;
    private HoldingsInfoBox holdingTop = null;

    /**
     * Boxes currently shown, left to right; replaced whole by setInfo or setInfoInst and emptied
     * by clear, while the five box objects above keep their contents between calls.
     */
    private XArray<HoldingsInfoBox> boxes = new XArray<>();

    public HoldingsInfo(HoldingsModule module, HoldingsScheme scheme) {
        super(-2, 100);
        this.scheme = scheme;
        // The second argument is the box weight, its share of the strip width; in stock mode 1.2,
        // 0.8 and 1.0 sum to 3.0, so this box gets 40 percent.
        stock = new HoldingsInfoBox("Active Positions by Stock",                1.2, new HoldingsPie());
        stockOwn = new HoldingsInfoBox("Institutional Ownership",               0.8, null);
        stockTop = new HoldingsInfoBox("Top Institutional Holders",             1.0, new HoldingsPie());
        holding = new HoldingsInfoBox("Institution Information",                1.0, null);
        holdingTop = new HoldingsInfoBox("Top Stocks Held",                     1.0, new HoldingsPie());
        // module.timer must already exist here, which is why the module creates its timer before
        // this component; ticks reach onTimer under the id "echo".
        module.timer.addListener("echo", this, 50L);
    }

    public void updateScheme() {
        setFont(XFont.plain(scheme.moduleFontSize));
        // Height leaves room for six lines of font size plus 4, and 20 pixels of padding; font
        // size 12 gives 16 * 6 + 20 = 116.
        setSize(-1, (scheme.moduleFontSize + 4) * 6 + 20);
    }

    @Override
    public void clear() {
        // Only the shown list is emptied, so draw stops after the base paint until the next
        // setInfo or setInfoInst re-adds boxes with their retained data.
        boxes.clear();
    }

    public void setInfo(int allShares, int increasedShares, int decreasedShares, int unchangedShares,
                        long allSharesValue, long increasedSharesValue, long decreasedSharesValue, long unchangedSharesValue,
                        double instSharesHeldPct, double sharesOut, double instVal,
                        XArray<XJsonObject> arrayTop) {

        // Colors are set once, in up, down, no-change order to match the three slices and the
        // Increased, Decreased and Held rows below.
        if (stock.pie.colors.size() < 3) {
            stock.pie.colors.clear();
            stock.pie.colors.add(scheme.upChangeColor);
            stock.pie.colors.add(scheme.downChangeColor);
            stock.pie.colors.add(scheme.noChangeColor);
        }

        stock.pie.values.clear();
        // Each slice is that group's share of allShares; when allShares is not positive all three
        // fall back to 0.33 so the pie still shows equal thirds.
        stock.pie.values.add(allShares > 0 ? (double) increasedShares / (double) allShares : 0.33);
        stock.pie.values.add(allShares > 0 ? (double) decreasedShares / (double) allShares : 0.33);
        stock.pie.values.add(allShares > 0 ? (double) unchangedShares / (double) allShares : 0.33);

        stock.rows.clear();
        // The leading null leaves the first column blank, so HOLDER and SHARE sit over the count
        // and value columns of the rows below.
        stock.rows.add(new HoldingsInfoRow(scheme.textColor, null, null,
                "HOLDER", "SHARE"));

        stock.rows.add(new HoldingsInfoRow(scheme.upChangeColor, null,
                "Increased", XNumber.format(increasedShares, ','),
                XNumber.format(increasedSharesValue, ',')));
        stock.rows.add(new HoldingsInfoRow(scheme.downChangeColor, null,
                "Decreased", XNumber.format(decreasedShares, ','),
                XNumber.format(decreasedSharesValue, ',')));
        stock.rows.add(new HoldingsInfoRow(scheme.noChangeColor, null,
                "Held", XNumber.format(unchangedShares, ','),
                XNumber.format(unchangedSharesValue, ',')));

        // TYPE_SUMMARY makes the row draw a separator line along its top, setting the total apart
        // from the three groups.
        stock.rows.add(new HoldingsInfoRow(scheme.textColor, HoldingsInfoRow.TYPE_SUMMARY,
                "Total Shares", XNumber.format(allShares, ','),
                XNumber.format(allSharesValue, ',')));


        stockOwn.rows.clear();
        stockOwn.rows.add(new HoldingsInfoRow(scheme.noChangeColor, null,
                "INST. OWNERSHIP", XNumber.format(instSharesHeldPct, ',', 0, 2).append('%')));
        // sharesOut is scaled to millions before formatting, so 2,500,000 shares becomes 2.5
        // before the M suffix.
        stockOwn.rows.add(new HoldingsInfoRow(scheme.textColor, null,
                "Total Shares", new XString("%sM", XNumber.format((double) sharesOut / 1000000, ',', 0, 1))));
        // Rows with a null value act as a second label line continuing the caption of the row
        // above.
        stockOwn.rows.add(new HoldingsInfoRow(scheme.textColor, null,
                "Outstanding (millions)", null));
        stockOwn.rows.add(new HoldingsInfoRow(scheme.textColor, null,
                "Total Value of", new XString("$%sM", XNumber.format((double) instVal / 1000000, ',', 0, 1))));
        stockOwn.rows.add(new HoldingsInfoRow(scheme.textColor, null,
                "Holdings (millions)", null));


        double sum = 0;

        // Adds each listed holder's shares_held_q0 divided by allSharesValue; when allSharesValue
        // is not positive the loop is skipped and sum stays 0.
        if (allSharesValue > 0) {
            for (int z = 0; z < arrayTop.size(); z++) {
                XJsonObject item = arrayTop.get(z);
                sum += item.getInteger("shares_held_q0", 0) / (double) allSharesValue;
            }
        }

        stockTop.pie.values.clear();
        // Slice 0 is the remainder not covered by the listed holders; each holder adds the same
        // ratio as its own slice below, so the slices total 1.
        stockTop.pie.values.add(1 - sum);

        stockTop.rows.clear();
        // Colors are regenerated only when there are fewer than one per slice: headerColor for the
        // remainder, then a random color per holder. Five holders give 6 colors; a later call with
        // 3 holders keeps them, so colors stay stable by position.
        if (stockTop.pie.colors.size() < 1 + arrayTop.size()) {
            stockTop.pie.colors.clear();
            stockTop.pie.colors.add(scheme.headerColor);
            for (int z = 0; z < arrayTop.size(); z++) {
                stockTop.pie.colors.add(XColor.random(false));
            }
        }

        for (int z = 0; z < arrayTop.size(); z++) {
            XJsonObject item = arrayTop.get(z);

            XString instName = item.getString("inst_name", "NA");
            int sharesNb = item.getInteger("shares_held_q0", 0);
            stockTop.pie.values.add(allSharesValue > 0 ? sharesNb / (double) allSharesValue : 0);
            // Passing slice z + 1's color as the row type makes the row draw a matching legend
            // swatch; index 0 belongs to the remainder slice.
            stockTop.rows.add(new HoldingsInfoRow(scheme.textColor, stockTop.pie.colors.get(z + 1),
                    instName, XNumber.format(sharesNb, ',')));
        }
        stockTop.title = new XString("Top %d Institutional Holders", arrayTop.size());

        boxes.clear();
        boxes.add(stock);
        boxes.add(stockOwn);
        boxes.add(stockTop);
        redraw();
    }

    public void setInfoInst(XString instAddress, XString instPhone, XString instCityState, XString instUrl,
                            double totalValue, double allSharesValue, XArray<XJsonObject> arrayTop) {

        holding.rows.clear();
        holding.rows.add(new HoldingsInfoRow(scheme.textColor, null,
                "Inst. Address", instAddress));
        holding.rows.add(new HoldingsInfoRow(scheme.textColor, null,
                "City / State", instCityState));
        holding.rows.add(new HoldingsInfoRow(scheme.textColor, null,
                "Phone Number", instPhone));
        holding.rows.add(new HoldingsInfoRow(scheme.textColor, HoldingsInfoRow.TYPE_LINK,
                "URL", instUrl));
        holding.rows.add(new HoldingsInfoRow(scheme.textColor, null,
                "Total Value of Holdings($)", XNumber.format(totalValue, ',')));

        double sumPercent = 0;

        // Same remainder-plus-slices scheme as the top holders pie in setInfo, with companies in
        // place of institutions.
        if (allSharesValue > 0) {
            for (int z = 0; z < arrayTop.size(); z++) {
                XJsonObject item = arrayTop.get(z);
                sumPercent += item.getInteger("shares_held_q0", 0) / allSharesValue;
            }
        }

        holdingTop.pie.values.clear();
        holdingTop.pie.values.add(1 - sumPercent);

        holdingTop.rows.clear();
        if (holdingTop.pie.colors.size() < 1 + arrayTop.size()) {
            holdingTop.pie.colors.clear();
            holdingTop.pie.colors.add(scheme.headerColor);
            for (int z = 0; z < arrayTop.size(); z++) {
                holdingTop.pie.colors.add(XColor.random(false));
            }
        }

        for (int z = 0; z < arrayTop.size(); z++) {
            XJsonObject item = arrayTop.get(z);

            XString compName = item.getString("comp_name", "NA");
            int sharesNb = item.getInteger("shares_held_q0", 0);
            holdingTop.pie.values.add(allSharesValue > 0 ? sharesNb / allSharesValue : 0);
            holdingTop.rows.add(new HoldingsInfoRow(scheme.textColor, holdingTop.pie.colors.get(z + 1),
                    compName, XNumber.format(sharesNb, ',')));
        }
        holdingTop.title = new XString("Top %d Stocks Held", arrayTop.size());

        boxes.clear();
        boxes.add(holding);
        boxes.add(holdingTop);
        redraw();
    }

    @Override
    public void onTimer(XString id, long delay, boolean elapsed) {
        // Each listed pie's echo grows by 3 per tick and wraps to 0 after passing 600, cycling
        // through 0, 3, ..., 600 over 201 ticks; pies not listed keep their value.
        for (int z = 0; z < boxes.size(); z++) {
            HoldingsPie pie = boxes.get(z).pie;
            if (pie != null) {
                pie.echo += 3;
                if (pie.echo > 600) {
                    pie.echo = 0;
                }
            }
        }
        redraw();
    }

    @Override
    protected void draw(XGraphics graph) {
        super.draw(graph);

        int x = 0; //spacer left
        int y = 0; //spacer top
        int width = getWidth();
        int height = getHeight();

        // Only the shown boxes' weights count; an empty list gives 0 and nothing beyond the base
        // paint is drawn.
        double sum = 0;
        for (int z = 0; z < boxes.size(); z++) {
            sum += boxes.get(z).weight;
        }
        if (sum <= 0) {
            return; //nothing to draw
        }

        for (int z = 0; z < boxes.size(); z++) {
            HoldingsInfoBox b = boxes.get(z);

            // Each box gets width * weight / sum less 2 pixels of margin per side; weights 1.2,
            // 0.8, 1.0 in 900 pixels give 356, 236 and 296.
            b.draw(graph, scheme, x + 2, y + 2,
                    (int) (width * b.weight / sum) - 4, height - 4);

            // The compound assignment truncates the sum to int, so the next box starts at the
            // floored running position.
            x += (width * b.weight / sum);
        }
    }
}
