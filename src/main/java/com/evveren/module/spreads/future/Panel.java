/*
 * Header page where the user chooses calendar or crack mode, the two futures, their conversion
 * factors and whether crack months are aligned, shown beside a chart of settle spreads. Submit
 * checks every field and collects all problems into one dialog. Only when there are none does it
 * write the values into the module's fields and call refresh. update forwards data changes to the
 * chart, and updateUI keeps the second future's controls in step with the chosen mode.
 */
package com.evveren.module.spreads.future;

import com.evveren.connection.Properties;
import com.evveren.manager.StockBox;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XRadioBox;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextBox;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class Panel extends XPage implements XActionListener
{
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private FutureSpreadsModule module;
	private Chart chart;

	private XCheckBox alignMonthCheckBox;
	private XRadioBox calendarRadio, crackRadio;
	private StockBox future1Box;
	private XTextBox fcfuture1Box;
	private StockBox future2Box;
	private XTextBox fcfuture2Box;
	private XButton flipButton;

	/**
	 * The controls start from the module's fields, but updateUI runs once before layout. As a
	 * result, Align Months starts checked exactly when Crack is selected, and calendar mode clears
	 * the second future and resets both factors to 1.0.
	 */
	public Panel(FutureSpreadsModule module)
	{
		super();
		this.module = module;
		this.calendarRadio = new XRadioBox("Calendar", !module.crossSpread, null, "calendar", this);
		// Sharing calendarRadio's group makes the two radio buttons exclusive.
		this.crackRadio = new XRadioBox("Crack", module.crossSpread, calendarRadio.getGroup(), "crack", this);
		this.future1Box = new StockBox(module.lhsFuture, "lhs", this);
		future1Box.setAutoClear(false);
		this.fcfuture1Box = new XTextBox(module.lhsConvFactor, 5);
		this.future2Box = new StockBox(module.rhsFuture, "rhs", this);
		future2Box.setAutoClear(false);
		this.fcfuture2Box = new XTextBox(module.rhsConvFactor, 5);
		this.alignMonthCheckBox = new XCheckBox("Align Months", module.alignMonths);
		this.chart = new Chart(module);

		final XPanel strategyGP = new XPanel(true, 5, 3, 1, 2);
		strategyGP.add(calendarRadio);
		strategyGP.add(crackRadio);

		final XPanel strategySP = new XPanel(true, 0, 0, 1, 2);
		strategySP.add(strategyGP);

		final XPanel future1GP = new XPanel(true, 10, 3, 1, 2);
		future1GP.add(future1Box);
		future1GP.add(new XLabel("Factor"));
		future1GP.add(fcfuture1Box);

		final XPanel future1SP = new XPanel(true, 0, 0, 1, 2);
		future1SP.add(new DataBox(module, 300, 60, "Future #1", future1GP));

		final XPanel future2GP = new XPanel(true, 10, 3, 1, 2);
		future2GP.add(future2Box);
		future2GP.add(new XLabel("Factor"));
		future2GP.add(fcfuture2Box);

		final XPanel future2SP = new XPanel(true, 0, 0, 1, 2);
		future2SP.add(new DataBox(module, 300, 60, "Future #2", future2GP));

		final XPanel alignMonthGP = new XPanel(true, 5, 3, 1, 2);
		alignMonthGP.add(alignMonthCheckBox);

		final XPanel alignMonthSP = new XPanel(true, 0, 0, 1, 2);
		alignMonthSP.add(alignMonthGP);

		this.flipButton = new XButton("Flip", XBitmap.get("icon_vflip.png", true), "flip", this);
		final XButton submitButton = new XButton("Submit", XBitmap.get("icon_go.png", true), "submit", this);
		submitButton.setBackground(new XColor("1CA800"));

		final XPanel startegyBttnP = new XPanel(true, 5, 3, 3, 2);
		startegyBttnP.add(flipButton);
		startegyBttnP.add(submitButton);

		final XPanel settingsBoxP = new XPanel(false, 0, 0, 1, 2);
		settingsBoxP.add(strategySP);
		settingsBoxP.add(new XSpacer(0, 5));
		settingsBoxP.add(future1SP);
		settingsBoxP.add(future2SP);
		settingsBoxP.add(alignMonthSP);
		settingsBoxP.add(startegyBttnP);
		updateUI(crackRadio.getChecked());

		final XPage headerP = new XPage();
		headerP.setLeft(settingsBoxP);
		headerP.setCenter(new DataBox(module, -2, 180, "Settle Price", chart));

		final XPage spreadP = new XPage();
		spreadP.setLeft(new XSpacer(5, 0));
		spreadP.setHeader(headerP);
		spreadP.setFooter(new XSpacer(0, 5));

		final XPage content = new XPage();
		content.setCenter(spreadP);

		setCenter(content);
	}

	@Override
	public void setFont(XFont font)
	{
		super.setFont(font);
	}

	void update()
	{
		chart.update();
	}

	/**
	 * Submit returns before updateUI. Every other action, a flip included, ends by calling
	 * updateUI, which sets Align Months back to the crack state.
	 */
	@Override
	public void onAction(final XString id, XComponent source, XEvent data)
	{
		if(id.isEqual("submit"))
		{
			final StringBuilder messageSB = new StringBuilder();
			// The module receives the symbol the mapping service returns, not the typed text.
			final XString lhsFuture = validateFuture(1, future1Box.getText(), messageSB);

			XString rhsFuture = null;
			// Only crack mode checks both factors and the second future; in calendar mode updateUI
			// has already set the factor fields to 1.0.
			if(crackRadio.getChecked())
			{
				validateFactor(1, fcfuture1Box.getText(), messageSB);
				rhsFuture = validateFuture(2, future2Box.getText(), messageSB);
				validateFactor(2, fcfuture2Box.getText(), messageSB);
			}

			if(messageSB.length() > 0) XDialog.show(this, "Validation Error", new XString(messageSB.toString()), true);
			else
			{
				module.lhsFuture = lhsFuture;
				module.lhsConvFactor = XStringParser.parseDouble(fcfuture1Box.getText(), 1);

				// rhsFuture stays null in calendar mode, which makes isCrack false.
				module.rhsFuture = rhsFuture;
				module.rhsConvFactor = XStringParser.parseDouble(fcfuture2Box.getText(), 1);
				module.alignMonths = alignMonthCheckBox.getChecked();

				XLogger.log("Submit: Fut #1: %s, Conv #1: %f, Fut #2: %s, Conv #2: %f, Align months - %s",
				            module.lhsFuture,
				            module.lhsConvFactor,
				            module.rhsFuture,
				            module.rhsConvFactor,
				            module.alignMonths);

				module.refresh();
			}
			return;
		}
		else if(id.isEqual("flip"))
		{
			// Swaps the future and factor texts between the two rows; the module is untouched
			// until Submit.
			final XString fcOBJ = future1Box.getText();
			final XString cfOBJ = fcfuture1Box.getText();
			future1Box.setText(future2Box.getText());
			fcfuture1Box.setText(fcfuture2Box.getText());
			future2Box.setText(fcOBJ);
			fcfuture2Box.setText(cfOBJ);
		}
		else if(id.isEqual("calendar")) calendarRadio.setChecked(true);
		else if(id.isEqual("crack")) crackRadio.setChecked(true);
		updateUI(crackRadio.getChecked());
	}

	/**
	 * Returns null and appends a message when the text is empty, lacks the F: prefix, or the
	 * mapping lookup returns no mapped symbol. Otherwise it returns the mapped symbol. Only text
	 * with the F: prefix reaches the lookup.
	 */
	private static XString validateFuture(int id, XString symbol, StringBuilder message)
	{
		XString optionChain = null;
		final String strID = "Future #" + id;
		if(symbol.isEmpty()) message.append(strID).append(" is required.").append(LINE_SEPARATOR);
		else if(!symbol.starts("F:")) message.append(strID).append(" is not a valid future symbol and must start with F:").append(LINE_SEPARATOR);
		else
		{
			optionChain = new XJsonObject(XLoader.loadFromURL(Properties.getURL(Properties.get("FUTURE_VALIDATION_URL", "https://api.quotes-feed.example/xignite/getMapping.php?cqg_symbol=##SYMBOL##&user=##USER##&auth=##AUTH##"), symbol, null, null), null, false)).getString("xignite_symbol", null);
			if(optionChain == null || optionChain.isEmpty()) message.append(strID).append(" is not a supported future symbol").append(LINE_SEPARATOR);
		}
		return optionChain;
	}

	/**
	 * Appends a message for empty text, text that Double.parseDouble rejects, or a value of zero
	 * or less: 0.5 passes, while 0 and -2 fail.
	 */
	private static void validateFactor(int id, XString text, StringBuilder message)
	{
		if(text.isEmpty())
			message.append("Factor #").append(id).append(" cannot be empty.").append(LINE_SEPARATOR);
		else
		{
			try
			{
				final double value = Double.parseDouble(text.getNative());
				if(value <= 0) message.append("Factor #").append(id).append(" must be a non-zero positive number.").append(LINE_SEPARATOR);
			}
			catch(Exception nfe)
			{
				message.append("Factor #").append(id).append(" is not a number.").append(LINE_SEPARATOR);
			}
		}
	}

	/**
	 * In calendar mode the second future is cleared and both factors reset to 1.0, then the
	 * second-leg controls, the align box and Flip are disabled. In crack mode they are enabled and
	 * nothing is cleared.
	 */
	private void updateUI(boolean spread)
	{
		if(!spread)
		{
			fcfuture1Box.setText("1.0");
			future2Box.setText("");
			fcfuture2Box.setText("1.0");
		}

		future2Box.setEnabled(spread);
		fcfuture2Box.setEnabled(spread);
		alignMonthCheckBox.setChecked(spread);
		alignMonthCheckBox.setEnabled(spread);
		flipButton.setEnabled(spread);
	}
}
