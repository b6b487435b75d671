/*
 * Builds the row of page buttons for the holdings view and handles clicks on them. It writes the
 * chosen zero-based page into the shared scheme, then asks the module to reload the current
 * symbol. setPageCount rebuilds the whole row each time, so only a window of pages stays visible
 * and the skipped runs collapse into "..." labels.
 */
package com.evveren.module.holdings;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPanel;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class HoldingsPages extends XPanel implements XActionListener
{
    private HoldingsModule module = null;
    private HoldingsScheme scheme = null;
    private int count = 0;

    public HoldingsPages(HoldingsModule module, HoldingsScheme scheme)
    {
        super(true, 8,4);

        this.module = module;
        this.scheme = scheme;

        // count is still 0 here, so the row starts empty and only module.layout() has any effect.
        setPageCount(count);
    }

    public void setPageCount(int count)
    {
        this.count = count;

        clear();

        boolean added = false;
        for (int i = 0; i < this.count; i++)
        {
            // Shows the first three pages, the last three, and the current page with one neighbour
            // on each side; each run of hidden pages gets a single "...". For example, count=20
            // and page=9 give labels 1 2 3 ... 9 10 11 ... 18 19 20.
            if (i < 3 || i > this.count-4 || XMath.abs(i - scheme.page) < 2) {
                // The label is 1-based for display, while the action carries the zero-based index
                // that onAction parses back.
                add(new HoldingsPage(scheme, i, ""+(i+1), "page:"+i, this));
                added = false;
            }
            else {
                if (!added) {
                    add(new XLabel("..."));
                    added = true;
                }
            }
        }
        module.layout();
    }

    public void onAction(XString action, XComponent component, XEvent event)
    {
        if (action.starts("page:"))
        {
            int page = XStringParser.afterInteger(action, ':');

            // A click on the page already shown does nothing, so the data is not reloaded
            // needlessly.
            if (scheme.page != page)
            {
                scheme.page = page;
                // The row is rebuilt around the new current page, because the visible window
                // depends on scheme.page.
                setPageCount(count);
                // The symbol and search mode are kept as they are, and only the page changes. This
                // call passes false, while the toolbar's Go action passes true.
                module.setSymbol(scheme.symbol, scheme.search, false);
            }
        }
    }
}
