/*
 * Paints a quote header strip: a name line, then, for a valid quote, a row with a direction arrow,
 * last price, change and percent change, then a third row chosen by the connection's server-time
 * status, plus a right-hand column holding volume and, for status 3, open, high and low. update
 * stores the quote and asks for a repaint. draw reads that quote, the shared TearsheetScheme
 * colours and the Connection singleton's server time. Horizontal positions build up row by row in
 * left, and right keeps the furthest row end so that the right column starts past all of the rows.
 */
package com.evveren.module.tearsheet;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class TearsheetTitle extends XSpacer {
    /**
     * Scratch buffer for the arrow polygon, holding one x,y pair per POLYGON_ARROW vertex; it is
     * refilled on every draw before fillPolygon reads it.
     */
    private double[][] arrow = new double[XGraphics.POLYGON_ARROW.length][2];
    /**
     * Stays null until update is first called, and draw adds nothing of its own while it is null.
     */
    private Quote quote = null;
    private TearsheetScheme scheme = null;
    
    public TearsheetTitle(TearsheetScheme scheme) {
        super(-2, -1);
        
        this.scheme = scheme;
    }
    
    @Override public void setFont(XFont font) {
        super.setFont(font);
        
        // Height is three base-font heights plus 60 pixels of spacing, so a 14-pixel font gives
        // 102; the width argument stays -2 as in the constructor.
        setSize(-2, font.getHeight()*3+60);
    }
    
    public void update(Quote quote) {
        this.quote = quote;
        
        // Nothing is measured here; every position is worked out inside draw from the current
        // fonts and quote.
        redraw();
    }
    
    @Override protected void draw(XGraphics g) {
        super.draw(g);
        
        if(quote == null) return;
        
        int w = getWidth();
        int h = getHeight();
        int top = 0;
        int bottom = 0;
        int right = 0;
        int left = 8;
        // Read once per paint and used to choose the third row, the volume label wording, and
        // whether open, high and low are drawn.
        int status = Connection.getInstance().serverTime().getStatus();
        XFont font = getFont();
        
        g.setColor(scheme.background);
        g.fillRect(0, 0, w, h);
        
        g.setFont(font.derive(10, 1));
        g.setColor(scheme.infoTextColor);
        // The description is followed by the symbol in parentheses when a description exists;
        // otherwise the symbol is shown alone.
        XString name = quote.description != null ? quote.description.append(" (", quote.symbol, ")") : quote.symbol;
        g.drawText(name, left, top + g.getFont().getHeight() + 4);
        
        // An invalid quote shows only its name line, with no prices, arrow or session data.
        if(!quote.isValid) return;
        
        // bottom becomes the top of the price row, and right starts as the name's end plus a
        // 32-pixel gap so the right column also clears the name.
        bottom = top + g.getFont().getHeight() + 8;
        right = left + g.getFont().getWidth(name, g) + 32;
        left = 8;
        
        g.setFont(font.derive(12, 1));
        int size = g.getFont().getHeight();
        int decimal = scheme.getDecimals(quote);
    
        for(int i=0; i<XGraphics.POLYGON_ARROW.length; i++) {
            // Each unit vertex is scaled by half the font height and centred in a size-by-size
            // square just inside the left margin; y is negated for a negative change so the arrow
            // points the other way.
            arrow[i][0] = left + 2 + size/2 + XGraphics.POLYGON_ARROW[i][0]*size/2;
            arrow[i][1] = bottom + 4 + size/2 + XGraphics.POLYGON_ARROW[i][1]*size/2*(quote.change < 0 ? -1 : 1);
        }
        
        g.setColor(quote.change < 0 ? scheme.stockDownColor : scheme.stockUpColor);
        g.fillPolygon(arrow, 0, arrow.length);
        
        // The price starts one arrow width plus 4 pixels to the right of the margin.
        int left2 = left + size + 4;
        XString price = XNumber.format(quote.lastPrice, ',', 0, decimal);
        
        g.setColor(scheme.infoValueColor);
        g.drawText(price, left2, bottom + size + 2);
        
        // Each item on a row is followed by a 32-pixel gap, measured in the font that drew it.
        int left3 = left2 + g.getFont().getWidth(price, g) + 32;
        
        g.setFont(font.derive(8, 1));
        g.setColor(quote.change < 0 ? scheme.stockDownColor : scheme.stockUpColor);
        XString change = XNumber.format(quote.change, ',', 0, decimal);
        g.drawText(change, left3, bottom + g.getFont().getHeight() + 4);
        
        int left4 = left3 + g.getFont().getWidth(change, g) + 32;
        // changeRatio is a fraction, so 0.0125 is shown as 1.25% when the scheme asks for two
        // decimals.
        XString ratio = XNumber.format(quote.changeRatio*100, ',', 0, decimal).append('%');
        g.drawText(ratio, left4, bottom + g.getFont().getHeight() + 4);
        
        int left5 = left4 + g.getFont().getWidth(ratio, g) + 32;
        
        if(right < left5) right = left5;
        
        left = 8;
        // Move down past the price row, using the height of that row's larger font.
        bottom += size + 8;
        g.setFont(font.derive(-1));
        
        // For status 3 the row shows the receive time followed by Today or the month and day, then
        // the currency; either part may be absent, and nothing is drawn when both are.
        if(status == 3) {
            XString open = null;
            
            if(quote.receiveTime != null) {
                open = StockField.displayDate(quote.receiveTime, "hh:mm:ss a");
                
                if(Connection.getInstance().serverTime().isToday(quote.receiveTime)) {
                    open = open.append("     ", "Today");
                }
                else {
                    open = open.append("     ", StockField.displayDate(quote.receiveTime, "MMM d"));
                }
            }
            
            if(quote.currency != null) {
                // When no receive time was available, the currency starts the text.
                open = open != null ? open.append("     Currency in ", quote.currency) : new XString("Currency in %s", quote.currency);
            }
            
            if(open != null) {
                g.setColor(scheme.infoValueColor);
                g.drawText(open, left, bottom + g.getFont().getHeight() + 4);
                
                left += g.getFont().getWidth(open, g) + 32;
            }
        }
        else {
            // Extended-session data appears only when postPrice is non-zero; the label reads
            // Pre-Market for status 1 or 2 and After Market for any other status.
            if(quote.postPrice != 0) {
                XString session = new XString("%s:", status == 1 || status == 2 ? "Pre-Market" : "After Market");
                
                g.setColor(scheme.infoTextColor);
                g.drawText(session, left, bottom + g.getFont().getHeight() + 4);
                left += g.getFont().getWidth(session, g) + 8;
                
                XString after = XNumber.format(quote.postPrice, ',', 0, decimal);
                g.setColor(scheme.infoValueColor);
                g.drawText(after, left, bottom + g.getFont().getHeight() + 4);
                
                left += g.getFont().getWidth(after, g) + 32;
                XString chg = XNumber.format(quote.postChange, ',', 0, decimal).append(" (", XNumber.format(quote.postRatio*100, ',', 0, decimal), "%)");
                g.setColor(quote.postChange < 0 ? scheme.stockDownColor : scheme.stockUpColor);
                g.drawText(chg, left, bottom + g.getFont().getHeight() + 4);
                
                left += g.getFont().getWidth(chg, g) + 32;
                
                if(quote.postTime != null) {
                    XString time = StockField.displayDate(quote.postTime, "MMM d, h:mma z");
                    
                    g.setColor(scheme.infoValueColor);
                    g.drawText(time, left, bottom + g.getFont().getHeight() + 4);
                    
                    left += g.getFont().getWidth(time, g) + 32;
                }
                
                g.setColor(scheme.infoTextColor.move(scheme.background, 0.8));
                // left already includes the trailing 32-pixel gap after the last item, so the
                // frame ends 16 pixels past the text, halfway into that gap.
                g.drawRect(0, bottom + 3, left - 16, g.getFont().getHeight() + 4);
            }
        }
        
        if(right < left) right = left;
        
        // The result is always strictly past right: a right of 250 gives 252, and an exact 252
        // gives 264.
        int left6 = (right/12 + 1)*12; // next 12-pixel column after the widest row
        // Fallback column width of 16 average characters, used to right-align open, high and low
        // when no volume line is drawn.
        int width = font.getWidth()*16;
        
        if(quote.volume != 0) {
            // Volume is labelled Yesterday for statuses 1, 2 and 5 and Today otherwise; width
            // becomes label plus 8-pixel gap plus number, which also sets the right edge for the
            // figures below.
            XString vol = new XString("VOLUME %s", status == 1 || status == 2 || status == 5 ? "Yesterday" : "Today");
            
            g.setColor(scheme.infoTextColor);
            g.drawText(vol, left6, bottom + g.getFont().getHeight() + 4);
            
            width = g.getFont().getWidth(vol, g) + 8;
            XString volume = XNumber.format(quote.volume, ',');
            
            g.setColor(scheme.infoValueColor);
            g.drawText(volume, left6 + width, bottom + g.getFont().getHeight() + 4);
            
            width += g.getFont().getWidth(volume, g);
        }
        
        // Labels stack upward one line apart, with LOW at bottom and OPEN two lines above, so they
        // sit over the volume line; their values are right-aligned to left6 + width.
        if(status == 3) {    
            g.setColor(scheme.infoTextColor);
            g.drawText("OPEN", left6, bottom - (g.getFont().getHeight() + 4)*2);
            g.drawText("HIGH", left6, bottom - (g.getFont().getHeight() + 4));
            g.drawText("LOW", left6, bottom);
            
            g.setColor(scheme.infoValueColor);
            
            XString open = XNumber.format(quote.open, ',', 0, decimal);
            g.drawText(open, left6 + width - g.getFont().getWidth(open, g), bottom - (g.getFont().getHeight() + 4)*2);
        
            XString high = XNumber.format(quote.high, ',', 0, decimal);
            g.drawText(high, left6 + width - g.getFont().getWidth(high, g), bottom - (g.getFont().getHeight() + 4));
            
            XString low = XNumber.format(quote.low, ',', 0, decimal);
            g.drawText(low, left6 + width - g.getFont().getWidth(low, g), bottom);
        }
    }
}
