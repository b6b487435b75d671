/*
 * Shows the analyst's monitored stocks as a scrolling table and keeps a matching list of per-row
 * stock menus. The constructor wraps a TableBody in an XScroll placed in the page centre.
 * dataUpdate swaps in a new JSON row array, asks the body to redraw, then rebuilds menuList so
 * that entry i of menuList belongs to row i of viewData.
 */
package com.evveren.module.analystProfile;

import com.evveren.manager.StockMenu;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

import java.util.ArrayList;
import java.util.List;

class AnalystProfileList extends XPage {

    private TableBody body = null;
    protected XScroll scroll = null;
    public List<StockMenu> menuList = new ArrayList<StockMenu>();
    public XJsonArray viewData = new XJsonArray();
    public boolean isValid = true;
    private AnalystProfileModule module = null;
    private AnalystProfileScheme scheme = null;

    public AnalystProfileList(AnalystProfileModule module, AnalystProfileScheme scheme) {

        this.module = module;
        this.scheme = scheme;

        body = new TableBody(module, scheme, this);

        scroll = new XScroll(body, false, true);

        setCenter(scroll);

    }

    @Override
    public void setFont(XFont font) {

        super.setFont(font);

        // Handles both a null font and a body not yet created; the body gets a font derived with
        // derive(0, 0) rather than the font passed in.
        if (font == null || body == null) {
            return;
        }

        body.setFont(font.derive(0, 0));
    }

    public void dataUpdate(XJsonArray viewData) {

        this.viewData = viewData;
        this.body.redraw();

        // The menu list is rebuilt from scratch, so its size always equals viewData.size() after
        // this loop.
        menuList.clear();
        for (int i = 0; i < viewData.size(); i++) {
            XJsonObject row = viewData.get(i);
            // A row without "ticker" yields an empty string, and the value is trimmed, so " XYZ "
            // becomes "XYZ".
            menuList.add(new StockMenu(this.module, null, null, XString.get(row.getString("ticker", "")).trim()));
        }

    }

}
