/*
 * Radar toolbar: a horizontal strip holding the symbol search box, the data-list, criterion and
 * view selectors, and buttons for the menu path, zoom reset and the tickers panel. Each control
 * reports to onAction with an action string. onAction passes the choice to the owning RadarModule
 * (symbol, data file, sector criterion, view) or toggles one of its panels. As a server-time
 * listener it also shows the pre/post market label only for some status codes.
 */
package com.evveren.module.radar;

import com.evveren.connection.ServerTime;
import com.evveren.connection.ServerTimeListener;
import com.evveren.manager.StockBox;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.object.XString;

public class RadarToolbar extends XPanel implements ServerTimeListener, XActionListener
{
    /**
     * The search box and the Find button share the "stock" action, so pressing either runs the
     * same lookup.
     */
    private StockBox stockBox = new StockBox("", "stock", this);
    public XComboBox radarList = new XComboBox(RadarScheme.DATA_LIST_LABELS, -1, "list", this);
    public XComboBox criterion = new XComboBox(RadarScheme.CRITERION_LABELS, -1, "criterion", this);
    public XComboBox viewTypes = new XComboBox(RadarScheme.VIEW_TYPE_LABELS, -1, "view", this);
    private XButton menu = new XButton(null, XBitmap.get("MenuLines.png", true), "menu", this);
    private XButton find = new XButton("Find", "stock", this);
    private XButton controls = new XButton("Tickers", "controls", this);
    private XButton back = new XButton(null, XBitmap.get("Back.png", true), "back", this);

    private RadarTime radarTime = null;

    private RadarModule module = null;
    private RadarScheme scheme = null;

    public RadarToolbar(RadarModule module, RadarScheme scheme)
    {
        super(true, 2, 1);
        this.module = module;
        this.scheme = scheme;

        radarTime = new RadarTime(module, scheme);

        back.setHint("Zoom 1:1");

        stockBox.setFocused(true);

        add(menu);
        add(stockBox);
        add(find);
        add(new XSpacer(4, 1));
        add(back);
        add(radarTime);
        add(new XSpacer(4, 1));
        add(radarList);
        add(controls);
        add(new XSpacer(4, 1));
        add(criterion);
        add(new XSpacer(4, 1));
        add(viewTypes);
        add(new XSpacer(4, 1));
    }

    public void onTimeStatus(ServerTime sender, int statusCode, boolean isBlink)
    {
        // The label is hidden for status codes 0 and 3 and shown for every other code.
        radarTime.setVisible(statusCode != 0 && statusCode != 3);
    }

    public void onAction(XString action, XComponent sender, XEvent info)
    {
        // Stock search reaction
        if (action.isEqual("stock"))
        {
            XString symbol = stockBox.getText();
            // An empty box is ignored, so Find with no text does nothing.
            if (!symbol.isEmpty()) module.setSymbol(symbol);
        }
        else if (action.isEqual("refresh"))
        {
            module.updateStocks();
        }
        else if (action.isEqual("controls"))
        {
            module.tickers.setVisible(!module.tickers.getVisible());
        }
        else if (action.isEqual("back"))
        {
            module.sectors.reset();
        }
        else if (action.isEqual("list"))
        {
            int index = radarList.getCheckedIndex();
            // The selected combo index picks the value at the same position in DATA_LIST_VALUES,
            // so that array must stay aligned with DATA_LIST_LABELS.
            XString file = XString.get(RadarScheme.DATA_LIST_VALUES[index]);

            module.setData(file);

            // The name is upper-cased before matching, so "forex" or "Futures" match too; for
            // those lists the criterion combo is switched to its second entry.
            if ((file.upperCase().contains("FOREX") || file.upperCase().contains("FUTURES")))
                criterion.setCheckedIndex(1);

            // The Tickers button is kept only for the first list entry, and the tickers panel is
            // closed on every list change.
            controls.setVisible(index == 0);
            module.tickers.setVisible(false);
        }
        else if (action.isEqual("criterion"))
        {
            module.data.criterion = criterion.getCheckedIndex();
            module.updateSectors();
        }
        else if (action.isEqual("view"))
        {
            module.setView(RadarScheme.VIEW_TYPE_VALUES[viewTypes.getCheckedIndex()]);
        }
        else if (action.isEqual("menu"))
        {
            // The new state is the inverse of the current path visibility and is recorded in the
            // scheme; the path is then sized to the module's current size.
            scheme.showPath = !module.path.getVisible();
            module.path.setVisible(scheme.showPath);
            module.path.setSizeModule(module.getWidth(), module.getHeight());
        }
    }
}
