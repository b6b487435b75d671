/*
 * A stock tooltip that, after the base tooltip is laid out, adds rows of indicator values at the
 * hovered point's time, growing the tooltip to fit them. updateTooltip records the base size and
 * collects the rows, and draw then paints them below the base area, so updateTooltip must run
 * first. drawField relabels two standard fields.
 */
package com.evveren.module.chart.graphics;

import com.evveren.connection.StockField;
import com.evveren.manager.StockTip;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.indicator.Indicator;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XPair;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class PointTip extends StockTip
{
    public Chart chart = null;
    
    private ChartScheme scheme = null;
    private XArray<XPair<XString,XString>> fields = new XArray<>();
    
    /**
     * The tooltip size as laid out by the base class, before the indicator rows are added.
     */
    private int parentW = 0, parentH = 0;
    
    public PointTip (ChartScheme scheme)
    {
        super (scheme, StockField.FIELDS_HISTORY_SIMPLE, 
                scheme.background, scheme.axisTextColor, scheme.mainLineColor, 
                scheme.priceUpColor, scheme.priceDownColor);
        
        this.scheme = scheme;
    }

    @Override
    protected void updateTooltip()
    {
        super.updateTooltip();

        // Stock charts show indicator rows only when the scheme allows it.
        if (chart == null || (chart.isStock() && !scheme.showIndicatorInfo))
            return;

        parentW = getWidth();
        parentH = getHeight();
        fields.clear();

        if (chart.isStock())
        {
            for (int i = 0; i < chart.indicators.size(); i++)
            {
                Indicator ind = chart.indicators.get (i);

                // On stock charts, only overlay indicators contribute rows; other charts use their
                // single indicator.
                if (ind.main.info.isOverlay)
                    fields = ind.getTipValues (((StockPoint)quote).time, fields);
            }
        }
        else
            fields = chart.indicator.getTipValues (((StockPoint)quote).time, fields);

        // Width grows by a fifth (for example 200 to 240) and height by one row of font size plus
        // 3 per field.
        setSize (parentW * 6 / 5, parentH + (scheme.moduleFontSize + 3) * fields.size());
    }

    @Override
    protected void draw (XGraphics g)
    {
        super.draw (g);

        if (chart == null || (chart.isStock() && !scheme.showIndicatorInfo))
            return;

        int w = getWidth();
        int h = scheme.moduleFontSize + 3;
        
        if (w <= 0 || h <= 0)
            return;
        
        // Rows start just above the base area's bottom edge; each row's key goes at the left and
        // its value at the middle of the width.
        int y = parentH - scheme.moduleFontSize + 3;

        for (int i = 0; i < fields.size(); i++, y += h)
        {
            XPair<XString,XString> field = fields.get (i);

            g.setColor (scheme.axisTextColor);
            g.drawText (field.key, 12, y + h);
            g.setColor (scheme.mainLineColor);
            g.drawText (field.value, w / 2 + 7, y + h);
        }
    }

    @Override
    protected int drawField (XGraphics g, StockField field, Object name, Object value, 
            int x, int y, int w, int h)
    {
        if (field == StockField.FIELD_LAST_PRICE)
            name = "Close:";
        else if (field == StockField.FIELD_LAST_TIME)
            name = "Time:";

        return super.drawField (g, field, name, value, x, y, w, h);
    }
}
