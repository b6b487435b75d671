/*
 * Plots the price of a second symbol against the chart's main stock. The constructor gives the
 * indicator its own StockData for that symbol. calculate walks those bars and keeps only those
 * whose time exactly matches a bar of the main series, so each kept point takes the main bar's x
 * position and gets its y from getValueY of the compared price. Subclasses pass their own
 * IndicatorInfo through the protected constructor.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockData;
import com.evveren.module.chart.data.StockPoint;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public class Compare extends Indicator
{
// constants ==============================================================================================================

	public static final IndicatorInfo C_INFO = new IndicatorInfo ("C", "Compare on Price", 1, 1, null, false, true, true, false, false, true, "Symbol", "I:COMP", null, null, null, null);

// attributes =============================================================================================================

	private XString symbol = null;

// constructors ===========================================================================================================

	public Compare (ChartHandler handler, ChartScheme scheme, Object symbol)
	{
		this (handler, scheme, C_INFO, symbol);
	}

	protected Compare (ChartHandler handler, ChartScheme scheme, IndicatorInfo info, Object symbol)
	{
		super (handler, scheme, info);

		// A null symbol falls back to info.value1; the text is trimmed and upper-cased, and that
		// form is what getSymbol and getFullName report.
		this.symbol = XString.get (symbol != null ? symbol : info.value1).trim ().upperCase ();
		this.stocks = new StockData (handler, scheme);
	}

	@Override
	public XString getSymbol ()
	{
		return symbol;
	}

	@Override
	public XString getFullName ()
	{
		return info.name.append (" (", symbol, ')');
	}

	@Override
	protected void calculate (XArray<IndicatorPoint> value)
	{
		for (int i = 0; i < stocks.size (); i ++)
		{
			StockPoint stock = stocks.get (i), myStock = handler.stocks.getTimeStock (stock.time);
			// Bars with no exact time match in the main series are skipped, so the line can have
			// gaps or fewer points than the compared data.
			if (stock == null || myStock == null || stock.time != myStock.time) continue;

			lines.get (0).add (new IndicatorPoint (myStock.t, getValueY (stock.recentPrice), stock.time, stock.recentPrice));
		}
	}
}
