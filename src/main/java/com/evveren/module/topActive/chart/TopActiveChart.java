/*
 * Draws up to TOP_COUNT ranked quotes from a SectorData list chosen by type: gainers from the
 * front of the list on the right half and losers from the back on the left, or one full-width
 * column for volume. Each draw first finds the largest absolute value, which scales every bar, and
 * the widest symbol, which offsets the value text. getLine and getStock map the pointer back
 * through the same row layout, feeding the module's shared stockTip.
 */
package com.evveren.module.topActive.chart;

import com.evveren.connection.Quote;
import com.evveren.module.one.OneModule;
import com.evveren.module.radar.sector.SectorData;
import com.evveren.module.topActive.TopActiveModule;
import com.evveren.module.topActive.TopActiveScheme;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class TopActiveChart extends XSpacer implements XMotionListener
{
	/**
	 * Rows per half; getLineH divides the area below the two-line header by it.
	 */
	private int TOP_COUNT = 1;
	public static final int TYPE_TOP_VALUE = 0;
	public static final int TYPE_TOP_RATIO = 1;
	public static final int TYPE_TOP_VOLUME = 2;

	private TopActiveModule module = null;
	private TopActiveScheme scheme = null;
	private SectorData data = null;
	
	private int type = TYPE_TOP_VALUE;
	/**
	 * Last hovered quote, so onMove only rebuilds the tip when it changes.
	 */
	private Quote active = null;

	private double symbolMax = 0;
	private double valueMax = 0;
	
	public TopActiveChart(TopActiveModule module, TopActiveScheme scheme, SectorData data, int type)
	{
		super(-2, -2);
		
		this.module = module;
		this.scheme = scheme;
		this.data = data;
		this.type = type;
		
		addMotionListener(this);
	}
	
	public void setTopCount(int x)
	{
		TOP_COUNT = x;
		redraw();
	}

	@Override
	public void onRelease(XString id, XComponent c, XEvent e)
	{
		if(!e.isPrimary) return;

		Quote q = getStock(e.x, e.y);
		// The constant 29, the symbol and this chart's module go to OneModule.addModule.
		if(q != null) OneModule.get().addModule(29, q.symbol, module);
	}

	@Override
	public void onPress(XString id, XComponent c, XEvent e) { }

	@Override
	public void onMove(XString id, XComponent c, XEvent e)
	{
		Quote q = getStock(e.x, e.y);
		if(active == q) return;
		
		active = q;
		if(active == null)
		{
			module.stockTip.setStock(null, null);
			setTooltip(null);
			return;
		}
		
		int h = getLineH();
		int hh = getFont().getHeight();
		// Top is four font heights plus the row offset plus half the spare row height; width is
		// half the chart.
		XBounds b = new XBounds(0, hh * 4 + getLine(e.x, e.y) * h + (h - hh) / 2, getWidth() / 2, hh);
		if(type != TYPE_TOP_VOLUME)
		{
			// Tip sits over the half holding the pointer.
			b.x = e.x <= b.w ? 0 : b.w;
		}
		
		module.stockTip.setStock(active, b);
		// Attached only when the scheme shows stock info and the quote is valid.
		setTooltip(scheme.showStockInfo && active.isValid ? module.stockTip : null);
	}

	@Override
	public void onDrag(XString id, XComponent c, XEvent e) { }

	@Override
	public void onEnter(XString id, XComponent c, XEvent e) { }

	@Override
	public void onExit(XString id, XComponent c, XEvent e)
	{
		setTooltip(null);
	}
	
	
	
	@Override
	protected void draw(XGraphics g)
	{
		super.draw(g);
		
		final int s = 0;
		int h = getFont().getHeight();
		
		int w = getWidth();

		XArray quotes = null;
		
		if (type == TYPE_TOP_VALUE) quotes = data.changed;
		else if(type == TYPE_TOP_RATIO) quotes = data.advanced;
		else if(type == TYPE_TOP_VOLUME) quotes = data.actives;

		if(quotes == null) return;
		
		g.setColor(XColor.COLOR_DARK);
		
		g.fillRect(0, s, w, h * 2);

		g.setColor(XColor.COLOR_LIGHT);
		
		if(type != TYPE_TOP_VOLUME)
		{
			g.drawTextAligned("Loser", 0, s, w / 2, h * 2, 2, 2);
			g.drawTextAligned("Gainer", w / 2, s, w / 2, h * 2, 2, 2);
		}
		else g.drawTextAligned("Gainer/Loser", 0, s, w, h * 2, 2, 2);
		
		int y = s + h * 2;
		
		int h2 = getLineH();
		
		// A short list leaves only the header, since index2 would start below zero.
		if(quotes.size() < TOP_COUNT) return;
		
		
		int index1 = 0;
		// E.g. size 20 and TOP_COUNT 5 pair front entries 0..4 with back entries 15..19.
		int index2 = quotes.size() - TOP_COUNT;
		
		// bar scale and widest symbol over the shown rows
		for(int i = 0; i < Math.min(TOP_COUNT, quotes.size()); i++)
		{
			double val = 0;
			
			if(type == TYPE_TOP_VALUE) 
			{
				// valueMax covers both ends by comparing the front entry with its paired back
				// entry.
				val = Math.max(Math.abs(((Quote)quotes.get(i)).recentChange), Math.abs(((Quote)quotes.get(index2)).recentChange));
			}
			else if(type == TYPE_TOP_RATIO) 
			{
				val = Math.max(Math.abs(((Quote)quotes.get(i)).recentRatio), Math.abs(((Quote)quotes.get(index2)).recentRatio));
			}
			else if(type == TYPE_TOP_VOLUME)
			{
				val = Math.abs(((Quote)quotes.get(i)).volume);
			}
			
			if(i == 0 || valueMax < val) valueMax = val;
			
				
			if(i == index1 || symbolMax < g.getNative().getFontMetrics().stringWidth(((Quote)quotes.get(i)).symbol.getNative()))
			{
				// Widest front symbol plus 20 pixels; a later symbol replaces it only when wider
				// than the stored value.
				symbolMax = g.getNative().getFontMetrics().stringWidth(((Quote)quotes.get(i)).symbol.getNative()) + 20;
			}
			
			index2++;
		}
		index2 = quotes.size() - TOP_COUNT;
		
		for(int i = 0; i < Math.min(TOP_COUNT, quotes.size()); i++)
		{
			Quote l = (Quote)quotes.get(index1);
			Quote r = (Quote)quotes.get(index2);
			
			// A null entry ends the draw before the border.
			if(l == null || r == null) return;
			

			if(type == TYPE_TOP_VALUE) {
				if(l.recentChange > 0)
				{
					// With valueMax 100 and a change of 25, selisih is 25 and the bar fills a
					// quarter of the right half from the centre.
					double selisih = l.recentChange * 100 / valueMax;

					double x = w / 2 * selisih / 100;
					
					g.setColor(new XColor(0.0, 0.443, 0.333));
					g.fillRect(w / 2, y, x, h2);
					
					g.setColor(XColor.COLOR_WHITE);
					g.drawTextAligned(l.symbol, w / 2 + 5, y, w / 4, h2, 1, 2);
					g.drawTextAligned(XNumber.format(l.recentChange, ',', 2, 2), w / 2 + symbolMax, y, w / 4, h2, 1, 2);
				}

				if(r.recentChange < 0)
				{
					double selisih = r.recentChange * 100 / valueMax;
					
					// A change of -50 against valueMax 100 gives x1 50 and x2 50: the bar starts a
					// quarter across and ends at the centre.
					double x1 = 100 + selisih;
					double x2 = 100 - x1;
					
					g.setColor(new XColor(0.616, 0.114, 0.204));
					g.fillRect(Math.ceil(w / 2 * x1 / 100), y, Math.ceil(w / 2 * x2 / 100), h2);
					g.setColor(XColor.COLOR_WHITE);
					
					g.drawTextAligned(r.symbol, 0, y, w / 2 - 5, h2, 3, 2);
					g.drawTextAligned(XNumber.format(r.recentChange, ',', 2, 2), 0, y, w / 2 - 8 - symbolMax, h2, 3, 2);
				}
				
				g.setColor(scheme.noChangeColor);
				g.drawLine(0 , y , w , y);

			}
			else if(type == TYPE_TOP_RATIO) {
				
				
				// Side follows the sign of recentChange, while bar length and label use
				// recentRatio shown as a percentage.
				if(l.recentChange > 0)
				{
					double selisih = l.recentRatio * 100 / valueMax;

					double x = w / 2 * selisih / 100;
					
					g.setColor(new XColor(0.0, 0.443, 0.333));
					g.fillRect(w / 2, y, x, h2);
					
					g.setColor(XColor.COLOR_WHITE);
					g.drawTextAligned(l.symbol, w / 2 + 5, y, w / 4, h2, 1, 2);
					g.drawTextAligned(XNumber.format(l.recentRatio * 100, ',', 2, 2).append('%'), w / 2 + symbolMax, y, w / 4, h2, 1, 2);
				}

				if(r.recentChange < 0)
				{
					double selisih = r.recentRatio * 100 / valueMax;
					
					double x1 = 100 + selisih;
					double x2 = 100 - x1;
					
					g.setColor(new XColor(0.616, 0.114, 0.204));
					g.fillRect(Math.ceil(w / 2 * x1 / 100), y, Math.ceil(w / 2 * x2 / 100), h2);
					g.setColor(XColor.COLOR_WHITE);
					g.drawTextAligned(r.symbol, 0, y, w / 2 - 5, h2, 3, 2);
					g.drawTextAligned(XNumber.format(r.recentRatio * 100, ',', 2, 2).append('%'), 0, y, w / 2 - 8 - symbolMax, h2, 3, 2);
				}
				
				g.setColor(scheme.noChangeColor);
				g.drawLine(0 , y , w , y);
			} 
			else if(type == TYPE_TOP_VOLUME) {
				{
					// Volume 500 against valueMax 1000 gives selisih 150, a bar three quarters of
					// the full width; colour follows the sign of recentChange.
					double selisih = 100 + l.volume * 100L / valueMax;
					
					g.setColor(l.recentChange > 0 ? new XColor(0.0, 0.443, 0.333) : new XColor(0.616, 0.114, 0.204));
					g.fillRect(0, y, w / 2 * selisih / 100, h2);
					
					g.setColor(XColor.COLOR_WHITE);
					g.drawTextAligned(l.symbol, 5, y, w - 5, h2, 1, 2);
					g.drawTextAligned(XNumber.format(l.volume, ','), symbolMax + 10, y, w - 5, h2, 1, 2);
				}
			}
			
			g.setColor(new XColor(0.267, 0.267, 0.267));
			g.drawLine(0 , y , w , y);
				
			index1++;
			index2++;
			y += h2;
		}
		
		
		g.setColor(scheme.noChangeColor);
		// Border reaches the last row drawn; two-half layouts add a frame at the centre.
		g. drawRect(0, 0, w - 1, y);
		if(type != TYPE_TOP_VOLUME) g. drawRect(w / 2, 0, w / 2, y);
	}
	
	private int getLineH()
	{
		// Chart height minus the two-line header, shared evenly by TOP_COUNT rows.
		return (getHeight() - getFont().getHeight() * 2) / TOP_COUNT;
	}
	
	private int getLine(int x, int y)
	{
		// Rows are counted from below the header with the row height draw uses.
		return (y - getFont().getHeight() * 2) / getLineH();
	}
	
	private Quote getStock(int x, int y)
	{
		int line = getLine(x, y);
		
		XArray quotes = null;
		
		if (type == TYPE_TOP_VALUE) quotes = data.changed;
		else if(type == TYPE_TOP_RATIO) quotes = data.advanced;
		else if(type == TYPE_TOP_VOLUME) quotes = data.actives;
		
		if(quotes == null || line < 0 || line >= TOP_COUNT || line >= quotes.size()) return null;

		if(type == TYPE_TOP_VOLUME) return (Quote)quotes.get(line);
		
		int w = getWidth() / 2;
			
		// left half shows the losers from the end of the list
		if (x < w) line = quotes.size() - TOP_COUNT + line;

		// Right half accepts only positive changes and left half only negative ones, as draw
		// paints them.
		if(line < 0 || line >= quotes.size() || (x > w && ((Quote)quotes.get(line)).recentChange <= 0) || (x <= w && ((Quote)quotes.get(line)).recentChange >= 0)) return null;
		
		return (Quote)quotes.get(line);
	}
}
