/*
 * Scrollable table page. A TableBody is given this page as its owner and is wrapped in a two-way
 * scroll. dataUpdate swaps the viewData list and asks the body to redraw.
 */
package com.evveren.module.portfolioAnalytics.analysis;

import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.graphics.XFont;

import java.util.List;

import javafx.util.Pair;

class DataList extends XPage
{
    private TableBody body = null;
    protected XScroll scroll = null;
    List<Pair<String, String>> viewData;
    public boolean isValid = true;

    DataList(PortfolioAnalyticsModule portfolio)
    {
        body = new TableBody(portfolio, this);

        scroll = new XScroll(body, true, true);

        setCenter(scroll);
    }

    @Override
    public void setFont(XFont font)
    {
        super.setFont(font);
        // body is null until the constructor has assigned it, so an earlier call only sets this
        // page's own font.
        if (font == null || body == null)
        {
            return;
        }

        body.setFont(font.derive(0, 0));
    }

    void dataUpdate(List<Pair<String, String>> data)
    {
        viewData = data;
        body.redraw();
    }
}
