/*
 * One-line market summary strip with two modes, toggled by clicking. The default breadth view
 * shows advancers, decliners, unchanged, top volume, and % and $ gainers and losers; the index
 * view lists each quote in data.indexes with its price and change. draw lays text out from left to
 * right and records segment start positions in borders. onMove reads those positions to map the
 * mouse x to a segment and shows an HTML tooltip with up to ten entries for it. The tooltip is
 * tracked in popup and activeId and is closed on exit, on release, and whenever the hovered
 * segment changes.
 */
package com.evveren.module.radar;

import com.evveren.connection.Quote;
import com.evveren.module.radar.sector.SectorData;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

import java.awt.Point;

import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class VitalSummary extends XSpacer implements XMotionListener
{
    /**
     * Hover segments: 0 top volume, 1 % gainer/loser, 2 $ gainer/loser.
     */
    private static final int SEGMENT_COUNT = 3;

    /**
     * Left x of each segment, written by draw in default mode; borders[2] ends up after the %
     * loser text, so segment 1 spans both % entries.
     */
    private int[] borders = new int[SEGMENT_COUNT];
    /**
     * Segment under the mouse, or -1 outside any segment; onMove compares against it so the
     * tooltip is not rebuilt while the mouse stays in one segment.
     */
    private int activeId = -1;
    private Popup popup = null;
    private boolean showIndex = false;

    private RadarScheme scheme = null;
    private SectorData data = null;

    public VitalSummary(RadarScheme scheme, SectorData data)
    {
        super(-2, 0);
        this.scheme = scheme;
        this.data = data;

        addMotionListener(this);
    }

    public void onPress(XString action, XComponent sender, XEvent info)
    {
    }

    public void onEnter(XString action, XComponent sender, XEvent info)
    {
    }

    public void onDrag(XString action, XComponent sender, XEvent info)
    {
    }

    public void onRelease(XString action, XComponent sender, XEvent info)
    {
        // The tooltip is closed before the mode flips, since index mode has no hover segments and
        // onMove ignores motion while it is on.
        onExit(action, sender, info);
        
        showIndex = !showIndex;
        redraw();
    }

    public void onExit(XString action, XComponent sender, XEvent info)
    {
        // Remove open tooltip
        if (popup != null)
        {
            popup.hide();
            popup = null;
        }
        // Resetting to -1 lets the next move over the same segment open its tooltip again.
        activeId = -1;
    }

    public void onMove(XString action, XComponent sender, XEvent info)
    {
        if (showIndex) return;
        
        // Borders are checked from the rightmost down. For example, with borders {300, 450, 700},
        // x = 500 gives 1, x = 800 gives 2 and x = 200 gives -1, because the breadth counts have
        // no tooltip.
        int id = info.x > borders[2] ? 2 : (info.x > borders[1] ? 1 : (info.x > borders[0] ? 0 : -1));
        if (id == activeId) return;
        
        // The old tooltip is closed before activeId changes, so the previous segment's tooltip
        // does not stay open.
        if (activeId >= 0 && popup != null)
        {
            popup.hide();
            popup = null;
        }

        // activeId is updated before the empty-list checks below, so a segment with an empty list
        // returns without a popup and stays silent until the mouse leaves it.
        activeId = id;

        if (activeId >= 0 && data != null)
        {
            String upColor = scheme.upChangeColor.toString();
            String downColor = scheme.downChangeColor.toString();
            String textColor = scheme.tipTextColor.toString();
            String background = scheme.tipBackground.toString();

            // Scheme colors go into the HTML attributes as their toString text after '#'.
            String tip = "<html><body bgcolor=#" + background + " fgcolor=#" + textColor + ">";

            // Top Volume info
            if (activeId == 0)
            {
                if (data.actives == null || data.actives.isEmpty()) return;

                tip += "<b><u>Top 10 Volume:</u></b><br><table width=100% cellspacing=0 cellpadding=0>";

                // At most ten rows, fewer when the list is shorter.
                for (int i = 0; i < 10 && i < data.actives.size(); i++)
                {
                    Quote quote = data.actives.get(i);
                    tip += "<tr><td align=right><font face='Arial' "
                            + "fgcolor=#" + textColor + '>'
                            + quote.symbol + " </td><td>&nbsp;</td>"
                            + "<td align=left><font face='Arial' "
                            + "fgcolor=#" + (quote.recentChange >= 0 ? upColor : downColor) + '>'
                            + XNumber.format(quote.volume, ',') + "</td></tr>";
                }

                tip += "</table>";
            }
            else if (activeId == 1)
            {
                if (data.advanced == null || data.advanced.isEmpty()) return;
                
                tip += "<b><u>Top 10 % Gainer/Loser:</u></b><br><table width=100% cellspacing=0 cellpadding=0>";

                for (int i = 0; i < 10 && i < data.advanced.size(); i++)
                {
                    Quote topg = data.advanced.get(i);
                    // Row i pairs entry i from the start with entry i from the end; for example,
                    // with 4 quotes row 0 shows 0 and 3 and row 1 shows 1 and 2. A left cell is
                    // filled only for a positive change and a right cell only for a negative one,
                    // so each quote is printed at most once.
                    Quote topl = data.advanced.get(data.advanced.size() - i - 1);
                    tip += "<tr><td align=right><font face='Arial' "
                            + "fgcolor=#" + textColor + '>'
                            + (topg.recentChange > 0 ? topg.symbol.getNative() + ' ' : "")
                            + "</td><td align=left><font face='Arial' "
                            + "fgcolor=#" + upColor + '>'
                            + (topg.recentChange > 0 ? XNumber.format((topg.recentRatio * 100), ',', 0, 2).getNative() + '%' : "")
                            + "</td><td>&nbsp;&nbsp;</td><td align=right><font face='Arial' "
                            + "fgcolor=#" + textColor + '>'
                            + (topl.recentChange < 0 ? topl.symbol.getNative() + ' ' : "")
                            + "</td><td align=left><font face='Arial' "
                            + "fgcolor=#" + downColor + '>'
                            + (topl.recentChange < 0 ? XNumber.format(topl.recentRatio * 100, ',', 0, 2).getNative() + '%' : "")
                            + "</td><td>&nbsp;&nbsp;</td></tr>";
                }

                tip += "</table>";
            }
            else if (activeId == 2)
            {
                if (data.changed == null || data.changed.isEmpty()) return;
                
                tip += "<b><u>Top 10 $ Gainer/Loser:</u></b><br><table width=100% cellspacing=0 cellpadding=0>";

                for (int i = 0; i < 10 && i < data.changed.size(); i++)
                {
                    Quote topg = data.changed.get(i);
                    // Same pairing as the % table, but over the changed list, showing the dollar
                    // change instead of the ratio.
                    Quote topl = data.changed.get(data.changed.size() - i - 1);
                    tip += "<tr><td align=right><font face='Arial' "
                            + "fgcolor=#" + textColor + '>'
                            + (topg.recentChange > 0 ? topg.symbol.getNative() + ' ' : "")
                            + "</td><td align=left><font face='Arial' "
                            + "fgcolor=#" + upColor + '>'
                            + (topg.recentChange > 0 ? XNumber.format(topg.recentChange, ',', 0, 2) : "")
                            + "</td><td>&nbsp;&nbsp;</td><td align=right><font face='Arial' "
                            + "fgcolor=#" + textColor + '>'
                            + (topl.recentChange < 0 ? topl.symbol.getNative() + ' ' : "")
                            + "</td><td align=left><font face='Arial' "
                            + "fgcolor=#" + downColor + '>'
                            + (topl.recentChange < 0 ? XNumber.format(topl.recentChange, ',', 0, 2) : "")
                            + "</td><td>&nbsp;&nbsp;</td></tr>";
                }

                tip += "</table>";
            }
            
            tip += "</body></html>";

            // Show tooltip above the hovered segment
            JToolTip tooltip = new JToolTip();
            tooltip.setBackground(scheme.tipBackground.getNative());
            tooltip.setForeground(scheme.tipTextColor.getNative());
            tooltip.setTipText(tip);

            // The popup is first shown off-screen at -1000, -1000 so the tooltip is sized before
            // its height is read. It is then hidden and reopened at the segment's left border,
            // raised by that height so it sits above the strip.
            popup = PopupFactory.getSharedInstance().getPopup(getNative(), tooltip, -1000, -1000);
            popup.show();

            Point point = getNative().getLocationOnScreen();
            point.y -= tooltip.getHeight();

            popup.hide();
            popup = PopupFactory.getSharedInstance().getPopup(getNative(), tooltip, point.x + borders[activeId], point.y);
            popup.show();
        }
    }

    protected void draw(XGraphics gc)
    {
        super.draw(gc);

        int x = 4;
        // Vertical position that centres the text; for example, height 24 and font height 14 give
        // (24 + 14) / 2 - 1 = 18.
        int h = (getHeight() + getFont().getHeight()) / 2 - 1;

        // Index mode
        if (showIndex)
        {
            for (int i = 0; i < data.indexes.size(); i++)
            {
                Quote index = data.indexes.get(i);

                XString name = index.symbol;

                // INDEXES holds pairs of symbol and display name; the first pair whose symbol
                // matches supplies the display name, otherwise the raw symbol is shown.
                for (int j = 0; j < com.evveren.module.radar.RadarModule.INDEXES.length; j++)
                {
                    if (com.evveren.module.radar.RadarModule.INDEXES[j][0].isEqual(index.symbol))
                    {
                        name = com.evveren.module.radar.RadarModule.INDEXES[j][1];
                        break;
                    }
                }
                
                if (name == null) name = index.symbol;

                x += drawText(gc, name.append(": ",
                        XNumber.format(index.recentPrice, ',', 2, 2), ' '),
                        x, h, scheme.vitalTextColor);

                gc.setColor(index.recentChange >= 0 ? scheme.upChangeColor : scheme.downChangeColor);
                // Each index ends with a 16-pixel gap before the next; the change and percent are
                // coloured by the sign of the change, with zero counting as up.
                x += drawText(gc,
                        XNumber.format(index.recentChange, ',', 0, 2).append(
                        " (", XNumber.format(index.recentRatio * 100, ',', 0, 2), "%)"),
                        x, h, index.recentChange >= 0 ? scheme.upChangeColor : scheme.downChangeColor) + 16;
            }
        }
        // Default mode
        else
        {
            gc.setColor(scheme.vitalTextColor);

            // drawText returns the drawn width, so x advances past each piece plus an 8 or 16
            // pixel gap.
            x += drawText(gc, "ADVANCERS " + data.advancedCount, x, h, scheme.upChangeColor) + 8;
            x += drawText(gc, "DECLINERS " + data.declinedCount, x, h, scheme.downChangeColor) + 8;
            x += drawText(gc, "UNCHANGED " + data.unchangedCount, x, h, scheme.noChangeColor) + 16;

            // Hover segments start here; the breadth counts to the left of this x have no tooltip.
            borders[0] = x;

            // Only the first actives entry is shown here; the tooltip in onMove lists up to ten.
            Quote top = !data.actives.isEmpty() ? data.actives.get(0) : null;

            if (top != null)
            {
                x += drawText(gc, "TOP VOLUME: ", x, h, scheme.vitalTextColor);
                x += drawText(gc, top.symbol.append(' ', XNumber.format(top.volume, ',')),
                        x, h, top.recentChange >= 0 ? scheme.upChangeColor : scheme.downChangeColor) + 16;

                // borders[1] moves only when a top-volume quote exists; otherwise it keeps its
                // previous value.
                borders[1] = x;
            }

            Quote topg = !data.advanced.isEmpty() ? data.advanced.get(0) : null;

            if (topg != null)
            {
                x += drawText(gc, "% GAINER: ", x, h, scheme.vitalTextColor);
                x += drawText(gc, topg.symbol.append(' ',
                        XNumber.format(topg.recentRatio * 100, ',', 0, 2), '%'),
                        x, h, topg.recentChange >= 0 ? scheme.upChangeColor : scheme.downChangeColor) + 16;

                borders[2] = x;
            }

            // The loser is the last entry of advanced, the same list the gainer comes from, and
            // its end position overwrites borders[2].
            Quote topl = !data.advanced.isEmpty() ? data.advanced.get(data.advanced.size() - 1) : null;

            if (topl != null)
            {
                x += drawText(gc, "% LOSER: ", x, h, scheme.vitalTextColor);
                x += drawText(gc, topl.symbol.append(' ',
                        XNumber.format(topl.recentRatio * 100, ',', 0, 2), '%'),
                        x, h, topl.recentChange >= 0 ? scheme.upChangeColor : scheme.downChangeColor) + 16;

                borders[2] = x;
            }

            Quote topgc = !data.changed.isEmpty() ? data.changed.get(0) : null;

            if (topgc != null)
            {
                x += drawText(gc, "$ GAINER: ", x, h, scheme.vitalTextColor);
                x += drawText(gc, topgc.symbol.append(' ', XNumber.format(topgc.recentChange, ',', 0, 2)),
                        x, h, topgc.recentChange >= 0 ? scheme.upChangeColor : scheme.downChangeColor) + 16;
            }

            // The $ entries sit after borders[2] and form hover segment 2.
            Quote toplc = !data.changed.isEmpty() ? data.changed.get(data.changed.size() - 1) : null;

            if (toplc != null)
            {
                x += drawText(gc, "$ LOSER: ", x, h, scheme.vitalTextColor);
                x += drawText(gc, toplc.symbol.append(' ',
                        XNumber.format(toplc.recentChange, ',', 0, 2)),
                        x, h, toplc.recentChange >= 0 ? scheme.upChangeColor : scheme.downChangeColor) + 16;
            }
        }
    }

    /**
     * Sets the colour, draws the text at (x, y), and returns the text width measured with the
     * current font so callers can advance x.
     */
    private int drawText(XGraphics gc, Object text, int x, int y, XColor color)
    {
        gc.setColor(color);
        gc.drawText(text, x, y);

        return gc.getFont().getWidth(text, gc);
    }
}
