package com.evveren.module.futureChain;

import static com.evveren.connection.FuturesDataTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.FuturesDataTest;
import com.evveren.connection.Quote;
import com.evveren.connection.cqg.MonthCode;
import com.evveren.module.one.OneModule;
import com.fendafen.component.XMenuCheckBox;
import com.fendafen.component.XPage;
import com.fendafen.object.XString;

import java.awt.Component;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Futures Chain module (type 15) on alice's futures data: contracts with live values, option
 * chains by expiry, and the curve chart in its own frame.
 */
class FutureChainJobTest {

	private static OneModule program;

	@BeforeAll
	static void start() throws Exception {
		program = FuturesDataTest.program();
	}

	/** Opens a Futures Chain on the symbol from the main window, as its module menu does. */
	private static FutureChainModule open(String symbol) {
		return (FutureChainModule) program.addModule(15, symbol, null).module;
	}

	/** The table's rows once every one has a price. */
	private static List<Quote> rows(FutureChainModule module) {
		if (!(module.get(XPage.PAGE_CENTER) instanceof FutureChainPanel))
			return List.of();
		List<Quote> rows = List.copyOf(((FutureChainPanel) module.get(XPage.PAGE_CENTER)).getQuoteList());
		return rows.stream().anyMatch(q -> q.lastPrice <= 0) ? List.of() : rows;
	}

	/** Month code and two-digit year of the month n months from now, as option symbols carry them. */
	private static String expiry(int n) {
		return new MonthCode().generateTicker("", n, true);
	}

	@Test
	void futuresChainChartsItsContracts() throws Exception {
		FutureChainModule module = open("F:USA");
		await("the USA contracts", 10000, () -> rows(module).size() >= 4);
		assertTrue(rows(module).stream().allMatch(q -> q.symbol.starts("F:USA") && q.settle > 0));
		FutureChainNavigation navigation = module.getFutureChainNavigation();

		navigation.onAction(new XString("chart"), null, null);
		ViewFrameSimple frame = FutureChainNavigation.viewFrameSimple;
		FuturesChainChart chart = null;
		for (Component c : frame.getNativeContainer().getComponents())
			if (c instanceof FuturesChainChart)
				chart = (FuturesChainChart) c;
		assertTrue(chart.dataList.size() >= 4);

		XMenuCheckBox onTop = new XMenuCheckBox("Always on Top", true);
		frame.onAction(new XString("top"), onTop, null);
		assertEquals(1, frame.desktopFrame.getLayer());

		frame.onAction(new XString("close"), null, null);
		assertNull(FutureChainNavigation.viewFrameSimple);
		navigation.onAction(new XString("chart"), null, null);
		assertNotNull(FutureChainNavigation.viewFrameSimple);
		assertNotSame(frame, FutureChainNavigation.viewFrameSimple);
		module.destroy();
	}

	@Test
	void optionChainFollowsTheChosenExpiry() throws Exception {
		FutureChainModule module = open("C.EP");
		String next = expiry(1);
		await("calls of the next month", 15000, () -> rows(module).size() >= 10 && rows(module).stream().allMatch(q -> q.symbol.starts("C.EP" + next)));

		module.getFutureChainNavigation().onAction(new XString("date:1"), null, null);
		String after = expiry(2);
		await("calls of the month after", 15000, () -> rows(module).size() >= 10 && rows(module).stream().allMatch(q -> q.symbol.starts("C.EP" + after)));

		module.getFutureChainNavigation().onAction(new XString("switch_2:2"), null, null);
		await("puts of the next month", 15000, () -> rows(module).size() >= 10 && rows(module).stream().allMatch(q -> q.symbol.starts("P.EP" + next)));

		// Go with the month and year fields as they open: five months ahead, also across a new year
		SwingUtilities.invokeLater(() -> module.getFutureChainNavigation().onAction(new XString("date_go"), null, null));
		String fifth = expiry(5);
		await("puts five months ahead", 15000, () -> rows(module).size() >= 10 && rows(module).stream().allMatch(q -> q.symbol.starts("P.EP" + fifth)));
		module.destroy();
	}
}
