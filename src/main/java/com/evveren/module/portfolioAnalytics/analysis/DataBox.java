/*
 * Framed, titled container page drawn in the module's scheme colors. The constructor reserves
 * spacers around the center: a header one font height plus 11 pixels tall, a 5-pixel footer and
 * 5-pixel sides. This keeps content set as the center clear of the frame, and draw paints the
 * background, outline, header band and title over that border area.
 */
package com.evveren.module.portfolioAnalytics.analysis;

import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.fendafen.component.XPage;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class DataBox extends XPage
{
    public XString title = null;
    public PortfolioAnalyticsModule module = null;

    DataBox(PortfolioAnalyticsModule module, String title)
    {
        this.module = module;
        this.title = XString.get(title);
        setHeader(new XSpacer(0, getFont().getHeight() + 11));
        setFooter(new XSpacer(-2, 5));
        setLeft(new XSpacer(5, -2));
        setRight(new XSpacer(5, -2));
    }

    @Override
    protected void draw(XGraphics g)
    {
        super.draw(g);
        
        int width = getWidth();
        int height = getHeight();
        // The band starts at y=4 and is font height plus 7 tall, so it ends exactly where the
        // header spacer does. With a 12-pixel font that is 4 + 19 = 23, and the title baseline
        // sits at 18.
        int h = getFont().getHeight() + 7;
        
        g.setColor(module.scheme.background);
        g.fillRect(1, 4, width - 4, height - 8);
        g.setColor(module.scheme.headerColor);
        g.drawRect(1, 4, width - 4, height - 8);
        g.setColor(module.scheme.headerColor);
        g.fillRect(1, 4, width - 4, h);
        g.setColor(module.scheme.headerTextColor);
        g.drawText(title, 16, h - 1);
        
    }
    
}
