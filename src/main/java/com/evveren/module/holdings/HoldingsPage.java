/*
 * Draws one numbered page button for the holdings pager. It is a bold 26x26 label whose action
 * string and listener come from the caller, covered by a translucent gray wash that is stronger on
 * the page the shared scheme marks as current.
 */
package com.evveren.module.holdings;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XLabel;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;

class HoldingsPage extends XLabel
{
    private HoldingsScheme scheme = null;
    private int page = 0;

    public HoldingsPage(HoldingsScheme scheme, int page, Object text, Object action, XActionListener listener)
    {
        super(text, 2);

        this.scheme = scheme;
        this.page   = page;

        setFont(XFont.bold(13));
        setSize(26, 26);
        setAction(action);
        addActionListener(listener);
    }

    protected void draw(XGraphics graphics)
    {
        super.draw(graphics);

        graphics.setColor(XColor.COLOR_GRAY);
        // scheme.page is read on every draw, so the highlight moves to the right button on the
        // next repaint even if the buttons are not rebuilt.
        graphics.setAlpha(scheme.page == page ? 0.4 : 0.1);
        graphics.fillRect(0,0, getWidth(), getHeight());
    }
}
