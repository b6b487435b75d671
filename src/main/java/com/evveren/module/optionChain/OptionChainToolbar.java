/*
 * Drives the loading of an option chain. requestChain drops the old symbol's listeners, then
 * subscribes the stock info to quotes and this toolbar to the new symbol's chain. Chain callbacks
 * collect dates, and optionChainEnd sorts them, fills dateBox and subscribes to options for the
 * date at dateId. Option callbacks feed matching options into the table, then let it run
 * requestOptions and, when highlighting is on, moveToMoney. dates, dateId and symbol are the
 * shared state, and each requestChain resets them.
 */
package com.evveren.module.optionChain;

import com.evveren.connection.Connection;
import com.evveren.connection.Option;
import com.evveren.connection.OptionChainListener;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStore;
import com.evveren.manager.StockBox;
import com.evveren.module.Module;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;
import com.fendafen.object.XSystem;

public class OptionChainToolbar extends XPanel implements XActionListener, OptionChainListener
{
	// fields
	private static final Object[] INTERVAL_NAMES = new Object[] { "All", "Weekly", "Monthly" };
	/**
	 * Each values array is parallel to its names array by index and must stay ascending, because
	 * updateScheme checks the first value at or above the scheme's.
	 */
	private static final int[]    INTERVAL_VALUES = new int[] { 0, 7, 30 };
	private static final Object[] SIZE_NAMES = new Object[] { "All", "Minis", "Bigs" };
	private static final int[]    SIZE_VALUES = new int[] { 0, 1, 2 };

	private StockBox stockBox = new StockBox("", "stock", this);
	private XComboBox intervalBox = new XComboBox(INTERVAL_NAMES, 0, "interval", this);
	private XComboBox sizeBox = new XComboBox(SIZE_NAMES, 0, "size", this);
	private XComboBox dateBox = new XComboBox(null, 0, "date", this);
	private XCheckBox moneyBox = new XCheckBox("Highlight at the Money", false, "money", this);

	private XArray<XDate> dates = new XArray<>();
	/**
	 * dateId indexes both the sorted dates and dateBox's items, which optionChainEnd builds from
	 * the same list.
	 */
	private int dateId = 0;
	/**
	 * Public because the scheme reads it when building the filter setting.
	 */
	public XString symbol = null;

	private OptionChainModule module = null;
	private OptionChainScheme scheme = null;

	// constructor
	public OptionChainToolbar(OptionChainModule module, OptionChainScheme scheme)
	{
		super(true, 2, 2);
		this.module = module;
		this.scheme = scheme;

		// layout
		add(stockBox);
		add(new XButton("Go", "stock", this));
		add(new XSpacer(4));
		add(intervalBox);
		add(sizeBox);
		add(dateBox);
		add(moneyBox);
		add(new XSpacer(4));
		add(new XButton("Copy All to Clipboard", "clipboard", this));
		add(new XButton("Create Portfolio", "portfolio", this));
	}

	// methods
	public void updateScheme()
	{
		// update checked settings
		for (int i = 0; i < INTERVAL_VALUES.length; i++)
		{
			// For example, interval 10 checks Monthly (30); a value above 30 leaves the box as it
			// was.
			if (INTERVAL_VALUES[i] >= scheme.interval)
			{
				intervalBox.setCheckedIndex(i);
				break;
			}
		}
		for (int i = 0; i < SIZE_VALUES.length; i++)
		{
			if (SIZE_VALUES[i] >= scheme.size)
			{
				sizeBox.setCheckedIndex(i);
				break;
			}
		}
		moneyBox.setChecked(scheme.highlightMoney);
	}

	public XString getDate()
	{
		// An out-of-range dateId, such as 0 before any dates arrive, gives "No Date".
		return ((dateId < dates.size()) ? dates.get(dateId).format("MMMM, yyyy") : new XString("No Date"));
	}

	public void requestChain(XString symbol)
	{
		// The removals must use the old this.symbol, so the new symbol is assigned only after
		// them; a null symbol just unsubscribes, which destroy relies on.
		dates.clear();
		dateId = 0;
		dateBox.setItems(null);
		module.options.clearOptions(true);

		if (this.symbol != null)
		{
			Connection.getInstance().removeQuoteListener(this.symbol, module.stockInfo);
			Connection.getInstance().removeOptionChainListener(this.symbol, this);
			Connection.getInstance().removeOptionListener(this.symbol, this);
		}

		// set symbol & request chain
		// + clear quote
		this.symbol = symbol;
		if (this.symbol != null)
		{
			// The quote is cleared and marked valid before subscribing, so no old quote shows and
			// optionChainInvalid can mark it invalid later.
			module.stockInfo.quote = null;
			module.stockInfo.isValid = true;
			Connection.getInstance().addQuoteListener(this.symbol, module.stockInfo);
			Connection.getInstance().addOptionChainListener(symbol, this);
		}

		layout();
		module.redraw();
	}

	private void requestOptions(int date)
	{
		// Cleared before the new subscription so that rows of the previously chosen date do not
		// mix in.
		module.options.clearOptions(true);

		dateId = date;
		dateBox.setCheckedIndex(dateId);
		// The index comes from dateBox, which is filled from the same sorted dates list. A request
		// still queued for the date picked before is dropped first.
		Connection.getInstance().removeOptionListener(symbol, this);
		Connection.getInstance().addOptionListener(symbol, dates.get(dateId), this);
	}

	// option chain listener
	@Override
	public void optionChainStart(XString symbol)
	{
		// do nothing
	}

	@Override
	public void optionChainEnd(XString symbol)
	{
		// process dates
		dates.sort();
		XString[] names = new XString[dates.size()];
		for (int i = 0; i < dates.size(); i++)
		{
			names[i] = dates.get(i).format("MMMM, yyyy");
		}
		dateBox.setItems(names);

		// request options for the selected date if it exists
		if (dateId < dates.size())
		{
			Connection.getInstance().addOptionListener(symbol, dates.get(dateId), this);
		}

		layout();
	}

	@Override
	public void optionChainAdd(XString symbol, XDate date)
	{
		// Dates accumulate in arrival order until optionChainEnd sorts them.
		dates.add(date);
	}

	@Override
	public void optionChainInvalid(XString symbol)
	{
		// Only the stock info is flagged; dates and the table are left as they are.
		module.stockInfo.isValid = false;
		module.stockInfo.redraw();
	}

	// option listener
	@Override
	public void optionStart(XString symbol, XDate date)
	{
		// do nothing
	}

	@Override
	public void optionEnd(XString symbol, XDate date)
	{
		module.options.requestOptions();

		if (scheme.highlightMoney)
		{
			module.options.moveToMoney();
		}
	}

	@Override
	public void optionAdd(XString symbol, XDate date, Option option)
	{
		// Only options for the current symbol and the currently selected date are added, so
		// results for any other symbol or date are ignored.
		if (this.symbol != null && symbol.toString().equals(this.symbol.trim().toString())
				&& dateId < dates.size() && date.isEqual(dates.get(dateId)))
		{
			module.options.addOption(option);
		}
	}

	// action listener
	@Override
	public void onAction(XString id, XComponent component, XEvent source)
	{
		// symbol search
		if (id.isEqual("stock"))
		{
			// Empty text is ignored; otherwise the symbol goes through module.setSymbol, which
			// calls requestChain.
			XString symbol = stockBox.getText();
			if (!symbol.isEmpty())
			{
				module.setSymbol(symbol);
			}
		}
		// interval
		else if (id.isEqual("interval"))
		{
			// Weekly gives 7, for example. On a change, the table is cleared with false and
			// refilled by its own requestOptions, without a new connection request.
			int interval = INTERVAL_VALUES[component.getCheckedIndex()];
			if (scheme.interval != interval)
			{
				scheme.interval = interval;

				// reset options
				module.options.clearOptions(false);
				module.options.requestOptions();
			}
		}
		// size
		else if (id.isEqual("size"))
		{
			int size = SIZE_VALUES[component.getCheckedIndex()];
			if (scheme.size != size)
			{
				scheme.size = size;

				// reset options
				module.options.clearOptions(false);
				module.options.requestOptions();
			}
		}
		// date
		else if (id.isEqual("date"))
		{
			// Options are re-requested from the connection only when a different date is picked.
			int checkedDate = dateBox.getCheckedIndex();
			if (checkedDate != dateId)
			{
				requestOptions(checkedDate);
			}
		}
		// highlight
		else if (id.isEqual("money"))
		{
			scheme.highlightMoney = component.getChecked();

			// The highlight is recomputed from the current quote, which is null right after
			// requestChain until a quote arrives.
			module.options.updateMoney(module.stockInfo.quote);
			module.options.redraw();

			if (scheme.highlightMoney)
			{
				module.options.moveToMoney();
			}
		}
		// clipboard
		else if (id.isEqual("clipboard"))
		{
			XSystem.copy(module.options.getSymbols(','));
		}
		// portfolio
		else if (id.isEqual("portfolio"))
		{
			// The name and date go before the first ';' and the table's symbols after it, joined
			// by ';'.
			Portfolio src = new Portfolio(null,
					Portfolio.getJsonSettings(new XString("%s %s Options|0|FFFFFFFF;%s",
							symbol, getDate(), module.options.getSymbols(';'))));
			// A null result means the store refused the portfolio, which the last dialog reports
			// with the portfolio limit. The screamer is looked up only for a created portfolio,
			// and that lookup may open a module and wait for it.
			Portfolio now = PortfolioStore.getInstance().add(src);

			// send to screamer
			Module screamer = null;
			if (now != null)
			{
				screamer = module.getScreamer();
			}

			// set portfolio or notify user
			if (screamer != null)
			{
				screamer.setPortfolio(now);
			}
			else if (now != null)
			{
				XDialog.show(module, "Portfolio Manager",
						new XString("Portfolio '%s' created", now.name), false);
			}
			else
			{
				XDialog.show(module, "Portfolio Manager", new XString(
						"Failed to create portfolio.\nCurrent portfolio limit is %d", PortfolioStore.getInstance().portfolioLimit), true);
			}
		}
	}
}
