/*
 * Checks that FuturesChainChart.setQuoteList turns a list of quotes into dated, priced points and
 * a padded y range. The first test mixes quotes with and without a contract month and a price. The
 * second checks the padding when every point has the same value.
 */
package com.evveren.module.futureChain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evveren.connection.Quote;
import com.fendafen.object.XString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class FuturesChainChartTest {

	private static Quote quote(String symbol, double last, double settle) {
		Quote q = new Quote(new XString(symbol));
		q.lastPrice = last;
		q.settle = settle;
		return q;
	}

	/**
	 * cal.clear() zeroes the time of day, so the Date equals the chart's first-of-month dates
	 * exactly. Calendar months are zero-based, hence the Calendar constants in the asserts.
	 */
	private static Date month(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, 1);
		return cal.getTime();
	}

	@Test
	void quotesBecomePricedContractMonthsInOrder() {
		FuturesChainChart chart = new FuturesChainChart();
		List<Quote> quotes = new ArrayList<Quote>(Arrays.asList(
				quote("F:CLH26", 72.0, 71.0),
				quote("F:CLZ25", 0, 70.0),
				null,
				quote("F:CLF26", 0, 0),
				quote("F:CL", 69.0, 0),
				quote("F:CLG26", 68.0, 0)));

		// Null quotes, unpriced ones (last and settle both 0) and quotes without a month code are
		// dropped. Last price wins over settle, so the Z, G and H contracts give 70, 68 and 72 in
		// contract order. Clearing the caller's list afterwards checks that the chart keeps its
		// own points.
		chart.setQuoteList(quotes);
		quotes.clear();

		assertEquals(Arrays.asList(month(2025, Calendar.DECEMBER), month(2026, Calendar.FEBRUARY), month(2026, Calendar.MARCH)),
				chart.dataList.stream().map(FuturesChainChart.Data::getDate).toList());
		assertEquals(Arrays.asList(70.0, 68.0, 72.0), chart.dataList.stream().map(FuturesChainChart.Data::getY).toList());
		// The range is 72 - 68 = 4, padded by 5% of it (0.2) on each side.
		assertEquals(67.8, chart.yMin, 1e-9);
		assertEquals(72.2, chart.yMax, 1e-9);
	}

	@Test
	void flatCurveIsPaddedByItsValue() {
		FuturesChainChart chart = new FuturesChainChart();
		chart.setQuoteList(Arrays.asList(quote("F:ESU25", 100.0, 0)));

		// A zero range is padded by 5% of the value instead: 100 ± 5.
		assertEquals(95.0, chart.yMin, 1e-9);
		assertEquals(105.0, chart.yMax, 1e-9);
	}
}
