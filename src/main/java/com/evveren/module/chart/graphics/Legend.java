/*
 * Shows a draggable legend box in a chart's top-left area, listing one LegendItem per row. draw()
 * works out the box's x, y and width from the dragged start point and the item widths.
 * handlePress, getDistance and handleRelease hit-test against those values, so draw must run
 * before events are handled. parseSettings and buildSettings save the start point as JSON so the
 * position survives a reload.
 */
package com.evveren.module.chart.graphics;

import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.annotation.Annotation;
import com.evveren.module.chart.indicator.IndicatorData;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XMath;

public class Legend extends XArray<LegendItem> implements Annotation
{
    public static final int LEGEND_SIMPLE = 0;
    public static final int LEGEND_REMOVE = 1;
    
    private double x = 0.0, y = 0.0;
    private int width = 0;
    private XPoint start = null, drag = new XPoint();
    
    protected Chart chart = null;
    protected ChartScheme scheme = null;
    protected IndicatorData indicators = null;

    public Legend (Chart chart, ChartScheme scheme, IndicatorData indicators)
    {
        this.chart = chart;
        this.scheme = scheme;
        this.indicators = indicators;
        
        // By default the box starts at the top-left plot border, pushed 8 pixels below the title
        // if the chart has one.
        start = new XPoint
        (
            scheme.BORDER_LEFT, 
            scheme.BORDER_TOP + (this.chart.title != null ? this.chart.title.height + 8 : 0)
        );
    }
    
    @Override
    public LegendItem add (LegendItem element)
    {
        // The back reference is set only when the base add accepts the element, because items read
        // the scheme through it while drawing.
        if (super.add (element) == null)
            return null;

        element.legend = this;
        return element;
    }
    
    //============== 
    // Layer Methods
    //==============

    @Override
    public int getGroup()
    {
        return GROUP_LEGEND;
    }
    
    @Override
    public int getType()
    {
        return LEGEND_SIMPLE;
    }    
    
    @Override
    public Chart getChart()
    {
        return this.chart;
    }
    
    @Override
    public void parseSettings (XJsonObject json)
    {
        // Missing keys fall back to the same default position as the constructor.
        start.set
        (
            json.getDouble ("x", scheme.BORDER_LEFT),
            json.getDouble ("y", scheme.BORDER_TOP + (chart.title != null ? chart.title.height + 8 : 0))
        );
    }
    
    @Override
    public XJsonObject buildSettings()
    {
        XJsonObject json = new XJsonObject();
        json.set ("x", start.x);
        json.set ("y", start.y);
        return json;
    }
    
    //========================
    // Annotation Implemention
    //========================
    
    @Override
    public XColor getColor()
    {
        return null;
    }

    @Override
    public void setColor (XColor color)
    {
    }    
    
    @Override
    public void addToAxis (Axis axis)
    {
    } 
    
    @Override
    public double snapEvent (XEvent event, double time, double price, long size, double ratio)
    {
        return ratio;
    }
    
    @Override
    public double getDistance (XEvent event)
    {
        // The hit area is the last drawn box, with a height of one font size per item.
        return XMath.distanceToRect (event.x, event.y, x, y, width, size() * scheme.moduleFontSize);
    }

    @Override
    public void handlePress (XEvent event)
    {
        // Stores the press offset inside the box so that handleDrag moves the box without jumping
        // it to the cursor.
        drag.set (event.x - x, event.y - y);
    }

    @Override
    public void handleRelease (XEvent event)
    {
        if (!event.isShort || event.x < x || event.x > x + width)
            return;

        // Picks the row from the vertical offset; for example y=40, moduleFontSize=12 and
        // event.y=70 give row 2.
        int i = (int)((event.y - y) / scheme.moduleFontSize);
        
        if (i < 0 || i >= size())
            return;
        
        LegendItem item = get (i);
        
        if (item.type == LEGEND_REMOVE)
        {
            // A remove item removes its indicator only when the click lands in the last
            // font-size-wide strip at the right edge, where the cross button is drawn.
            if
            (
                item.indicator != null
                &&
                event.x > x + width - scheme.moduleFontSize
            )
                chart.handler.removeLayer (item.indicator);
        }

        chart.handler.redrawCharts (false, true);
    }
    
    @Override
    public void handleMove (XEvent event, Annotation object)
    {
    }

    @Override
    public void handleDrag (XEvent event)
    {
        start.set (event.x - drag.x, event.y - drag.y);
    }

    @Override
    public void draw (XGraphics g)
    {
        if (isEmpty())
            return;

        XFont font = XFont.bold (scheme.moduleFontSize - 2);
        g.setFont (font);

        // The box is kept at least 4 pixels right of the left border.
        x = start.x < scheme.BORDER_LEFT + 4 ? scheme.BORDER_LEFT + 4 : start.x;
        // If the start point falls inside the title's rectangle, the box is moved down to sit just
        // below the title.
        y = chart.title != null && start.x < scheme.BORDER_LEFT + chart.title.width
                && start.y < scheme.BORDER_TOP + chart.title.height ? scheme.BORDER_TOP + chart.title.height : start.y;
        width = 0;

        for (int i = 0; i < size(); i++)
        {
            LegendItem item = get(i);
            int w = item.getWidth (g, font);
            
            // The box width is the widest item, so every remove button lines up at the same right
            // edge.
            width = width < w ? w : width;
        }
        
        g.setAlpha (0.1);
        g.setColor (scheme.background.border());
        g.fillRect (x - 4, y - 2, width + 8, (font.getHeight() + 2) * size() + 6);
        g.setAlpha (0.13);
        g.drawRect (x - 4, y - 2, width + 8, (font.getHeight() + 2) * size() + 6);
        g.setAlpha (1);
        
        int h = font.getHeight() + 2;
        double yi = y;

        for (int i = 0; i < size(); i++, yi += h)
            get(i).draw (g, x, yi, width, h);
    }
}
