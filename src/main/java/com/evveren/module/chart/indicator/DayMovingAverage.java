/*
 * Shows a daily simple moving average fetched from a remote indicator service rather than computed
 * from the bars. calculate records a status fingerprint and runs loadData on a pool thread, which
 * downloads the series, fills the line under a lock and asks the handler to redraw. updateLast
 * recalculates when the fingerprint changes, and otherwise projects today's value from the last
 * full-day average. On daily charts the line is drawn normally; on intraday charts each day's
 * value is drawn as a horizontal level.
 */
package com.evveren.module.chart.indicator;

import com.evveren.connection.Connection;
import com.evveren.connection.Properties;
import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.graphics.Chart;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class DayMovingAverage extends Indicator
{
// constants ==============================================================================================================

	public static final IndicatorInfo DMA_INFO = new IndicatorInfo ("DMA", "Day Moving Average", 1, 1, null, true, true, false, true, false, false, "Period", "15", null, null, null, null);

// attributes =============================================================================================================

	private int    period  =      15;
	private double lastSMA =      -1;
	private XString status = null;

// constants ==============================================================================================================

	public static final Object DATE_FORMAT = "yyyy-MM-dd";

// constructors ===========================================================================================================

	public DayMovingAverage (ChartHandler handler, ChartScheme scheme, int period)
	{
		super (handler, scheme, DMA_INFO);

		// Period is clamped to at least 1, which keeps the division in updateLast nonzero.
		this.period = (period > 0 ? period : 1);
	}

	@Override
	public XString getFullName ()
	{
		return info.name.append (" (", period, ')');
	}

	private XString getStatus ()
	{
		// Fingerprint of the inputs, joined with '|': market date, server status, symbol,
		// duration, interval, and whether more than 10 bars are loaded. A change in any of these
		// makes the next updateLast reload.
		return Connection.getInstance ().serverTime ().marketDate ().format (DATE_FORMAT).append ('|', Connection.getInstance ().serverTime ().getStatus (), '|', stocks.symbol, '|', scheme.duration, '|', scheme.interval, '|', stocks.size () > 10);
	}

	@Override
	protected void clear (boolean partial)
	{
		// Resetting lastSMA stops updateLast from projecting off an old series until a new one has
		// loaded.
		lastSMA = -1;
		super.clear (partial);
	}

	@Override
	protected void updateLast (XArray<IndicatorPoint> data)
	{
		// Nothing happens before calculate has set a status.
		if (status == null) return;

		XString stat = getStatus ();
		if (!status.isEqual (stat))
		{
			status = stat;
			calculate (data);

			return;
		}

		synchronized (this)
		{
			// A negative lastSMA means no last value has loaded yet.
			if (lastSMA < 0) return;

			StockPoint stock = (!stocks.isEmpty () ? stocks.get (stocks.size () - 1) : null);
			if (stock == null) return;

			XDate today = new XDate (stock.time);
			// Start of the last bar's day, used to tell today's bars from earlier ones.
			today.setTimeOnly (new XDate ("00:00:00", "HH:mm:ss"));
			long daily = today.getTimestamp ();

			// Today's estimate replaces one day with the current price: lastSMA 100, period 15 and
			// price 115 give (1400 + 115) / 15 = 101.
			double p = ((lastSMA * (period - 1)) + stock.recentPrice) / period;
			int i, size = lines.get (0).size ();

			// remove today's SMA if available and update the last #today values

			for (i = size - 1; i >= 0; i --)
			{
				// Points at or after the day start are dropped before today's bars are re-added,
				// so repeated calls replace today's points rather than add more.
				if (lines.get (0).get (i).time < daily) break; else lines.get (0).remove (i);
			}
			for (i = 0; i < stocks.size (); i ++)
			{
				stock = stocks.get (i);
				if (stock.time >= daily) lines.get (0).add (new IndicatorPoint (this, stock.time, p));
			}
		}
	}

	@Override
	protected void calculate (XArray<IndicatorPoint> data)
	{
		// Status is set before the load starts, so loadData can tell whether the inputs changed
		// while it was waiting on the network.
		status = getStatus ();
		Helper.submitToPool (() ->
		{
			loadData ();
			handler.redrawCharts (false, true);
		});
	}

	private void loadData ()
	{
		if (stocks.symbol == null || stocks.start == null) return;

		// get SMA values

		XDate end = Connection.getInstance ().serverTime ().marketDate ();
		long diff = end.getTimestamp () - stocks.start.getTimestamp ();
		// The requested span grows with the loaded range plus the period: 90 days and period 15
		// give (90 + 15) / 30 = 3, plus 4 makes 7.
		diff = (diff / 86400000L + period) / 30; diff += 4; // difference

		XJsonArray array = new XJsonArray (XLoader.loadFromURL (Properties.getURL (Properties.get ("INDICATOR_API_URL", "https://indicators.example/technicals/v1.0/").append ("series/symbols/##SYMBOL##/period/", (int) diff, "?user=##USER##&auth=##AUTH##&list_of_indicators=['SMA']", "&list_of_params=[[", period, "]]", "&start_date=", stocks.start.format (DATE_FORMAT), "&end_date=", end.format (DATE_FORMAT)), stocks.symbol, null, null), null, false));

		synchronized (this)
		{
			// Results are discarded if the fingerprint changed during the download, so a request
			// made for older inputs leaves the line untouched.
			if (array.isEmpty () || !status.isEqual (getStatus ())) return;
			XJsonObject json = array.get (0);
			if (json == null) return;

			lines.get (0).clear ();
			// lastSMA becomes -1 when the response has no last_value, which disables projection in
			// updateLast.
			lastSMA = json.getDouble ("last_value", -1);

			if ((array = json.getArray ("value")) == null) return;

			for (int i = 0; i < array.size (); i ++)
			{
				json = array.get (i);

				XDate date = XStringParser.parseDate (json.getString ("date", null), DATE_FORMAT, null);
				double value = json.getDouble ("value", 0);

				// Entries with an unparsable date, or a value of 0 or less, are skipped.
				if (date == null || value <= 0) continue;

				// add data to the list

				IndicatorPoint indicatorPoint = new IndicatorPoint (this, date.getTimestamp (), value);

				if (!stocks.isDay) // intra-day
				{
					// loop for each stock point

					for (int j = 0; j < stocks.size (); j ++)
					{
						StockPoint stockPoint = stocks.get (j);

						// On intraday charts a daily value is copied to every bar in the 24 hours
						// from its date; the early break relies on the bars being in time order.
						if (stockPoint.time < indicatorPoint.time) continue;
						if (stockPoint.time >= indicatorPoint.time + 86400000L) break;

						lines.get (0).add (new IndicatorPoint (this, stockPoint.time, indicatorPoint.value));
					}
				}
				else lines.get (0).add (indicatorPoint);
			}
		}

		// update the latest value

		updateLast ();
	}

	@Override
	protected synchronized void draw (XGraphics g, Chart chart)
	{
		// Drawing holds the same lock as loadData and updateLast, so it does not paint a line that
		// is only partly filled.
		if (stocks.isDay)
		{
			 // call default draw method
			super.draw (g, chart);
		}
		else // on intra-day
		{
			// draw horizontal levels

			chart.drawIndicatorLevels (g, lines.get (0), colors.get (0));
		}
	}
}
