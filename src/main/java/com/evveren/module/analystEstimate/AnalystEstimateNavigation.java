/*
 * Builds the module header. The left side has a row with the symbol entry box, the Go button, the
 * name, the price with its update time, and the change labels. The right side has four view
 * buttons. onAction checks a typed symbol before handing it to module.setSymbol: it maps share
 * classes, checks coverage through the module, tests that the symbol is new, and accepts stock
 * symbols only. onAction also switches panel views and recolors the view buttons. The module calls
 * setSymbol and setQuote to refresh the labels, and setQuote colors the changes by sign.
 */
package com.evveren.module.analystEstimate;

import com.evveren.connection.Quote;
import com.evveren.manager.StockBox;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

import java.text.DecimalFormat;

public class AnalystEstimateNavigation extends XPage implements XActionListener
{
	private static final XFont labelFont = XFont.bold(19); 
	private Quote		quote			= null;


	public StockBox		stockBox		= new StockBox("", "stock", this);
	private XButton		goButton		= new XButton("Go", "go", this);

	private XPanel headerLeft = new XPanel(false, 1, 1);
	private XPanel headerLeftInner = new XPanel(true, 1, 1);

	private XPanel 		headerRight = new XPanel(false, 1, 1);

	private XPanel			panelPriceTime	= new XPanel(false, 1, 1);
	private XPanel			panelStockBox	= new XPanel(false, 1, 1);
	private XPanel			panelStockName	= new XPanel(false, 1, 1);
	private XPanel			panelStockChange	= new XPanel(false, 1, 1);
	private XPanel			panelStockPercent	= new XPanel(false, 1, 1);

	private XPanel			panelButtons	= new XPanel(true, 15, 1);

	private XPanel			panelStock		= new XPanel(true, 15, 1);
	private XPanel			panelBelowStock		= new XPanel(true, 15, 1);


	private XButton analystActivity = new XButton("Analyst Activity", "analystActivity", this);
	private XButton insiderActivity = new XButton("Insider Activity", "insiderActivity", this);
	private XButton fundsActivity = new XButton("Hedge Funds Activity", "fundsActivity", this);
	private XButton socialActivity = new XButton("Social Activity", "socialActivity", this);


	private XPage header = new XPage();

	public String symbol         = null;

	public XLabel		stockName		= new XLabel("");
	private XLabel		stockPrice		= new XLabel("");
	private XLabel		stockPriceChange		= new XLabel("");
	private XLabel		stockPercentChange		= new XLabel("");

	private AnalystEstimateModule		module		= null;
	private AnalystEstimateScheme		scheme		= null;
	private AnalystEstimatePanel		panel		= null;

	public AnalystEstimateNavigation(final AnalystEstimateModule module, final AnalystEstimateScheme scheme, final AnalystEstimatePanel panel)
	{
		this.module = module;
		this.panel  = panel;
		this.scheme = scheme;
		this.panelStockBox.add(this.stockBox);
		this.panelStockBox.add(new XSpacer(0, 10));


		this.panelStockName.add(this.stockName);
		this.panelStockName.add(new XSpacer(0, 10));

		this.panelStockChange.add(this.stockPriceChange);
		this.panelStockChange.add(new XSpacer(0, 10));


		this.panelStockPercent.add(this.stockPercentChange);
		this.panelStockPercent.add(new XSpacer(0, 10));

		this.panelStock.add(this.panelStockBox);
		this.panelStock.add(this.goButton);
		this.panelStock.add(this.panelStockName);


		this.panelStock.add(this.panelPriceTime);
		this.panelStock.add(this.panelStockChange);
		this.panelStock.add(this.panelStockPercent);

		this.headerLeft.add(new XSpacer(10, 10));
		this.headerLeft.add(this.panelStock);

		this.panelButtons.add(this.analystActivity);
		this.panelButtons.add(this.insiderActivity);
		this.panelButtons.add(this.fundsActivity);
		this.panelButtons.add(this.socialActivity);

		this.headerRight.add(new XSpacer(10, 10));
		this.headerRight.add(this.panelButtons);


		this.setLeft(this.headerLeft);
		this.stockName.setFont(labelFont);

		this.stockPrice.setFont(labelFont);
		this.stockPrice.setForeground(XColor.COLOR_ORANGE);

		// Analyst Activity starts highlighted in the same orange that onAction gives the selected
		// view button.
		this.analystActivity.setBackground(new XColor(1.0, 0.6, 0.0));

		this.setRight(this.headerRight);
	}

	public String getSymbol()
	{
		return this.symbol;
	}

	public void setSymbol(final String symbol)
	{
		this.symbol = symbol;

		// The trailing space follows the name in this method and in both branches of setQuote.
		this.stockName.setText(this.symbol + " ");
		
		this.layout();


	}

	public void setQuote(final Quote quote)
	{
		if (quote != null)
		{
			this.quote = quote;
			// Falls back to the bare symbol when the quote has no description or no symbol;
			// otherwise the label reads like "Name (SYM) ".
			if (this.quote.description == null || this.quote.description.isEmpty() || this.quote.symbol == null)
			{
				this.stockName.setText(this.symbol + " ");
			}
			else
			{
				this.stockName.setText(this.quote.description + " (" + this.quote.symbol + ") ");
			}

			// The pattern gives two decimals and at least one integer digit, so 0.5 shows as $0.50
			// and -1.234 as -1.23.
			this.stockPrice.setText( "$" + new DecimalFormat("#0.00").format(quote.lastPrice));
			this.stockPriceChange.setText( new DecimalFormat("#0.00").format(quote.change) );
			this.stockPriceChange.setForeground(quote.change >= 0 ? this.scheme.buyColor : this.scheme.sellColor); 
			this.stockPriceChange.setFont(XFont.bold(this.getFont().getSize()));

			// changeRatio is a fraction: 0.0123 shows as 1.23% and -0.004 as -0.40%. A change of
			// exactly zero counts as a rise and takes buyColor.
			this.stockPercentChange.setText( new DecimalFormat("#0.00").format(quote.changeRatio * 100.0) + "%" );
			this.stockPercentChange.setForeground(quote.changeRatio * 100.0 >= 0 ? this.scheme.buyColor : this.scheme.sellColor); 
			this.stockPercentChange.setFont(XFont.bold(this.getFont().getSize()));

			this.stockName.setForeground(this.scheme.headerTextColor);

			// Clearing first means each new quote replaces the price and time labels instead of
			// adding more.
			this.panelPriceTime.clear();
			this.panelPriceTime.add(this.stockPrice);
			XLabel time = new XLabel(this.quote.updateTime.format("HH:mm:ss"));
			time.setFont(XFont.plain(10));
			this.panelPriceTime.add(time);

			this.layout();

		}
		else
		{
			// With a null quote only the name is reset; the price and change labels keep whatever
			// text they had.
			this.stockName.setText(this.symbol + " ");
			this.layout();
		}
	}

	private boolean isEmpty(final XString text)
	{
		if (text == null) 
		{
			return true;
		}
		final String str = text.getNative();
		return (str == null || str.isEmpty());
	}

	private boolean isNewSymbol(final XString text)
	{
		// Empty input is never new. Other input is compared with the current symbol ignoring case,
		// so abc matches ABC.
		if (isEmpty(text)) 
		{
			return false;
		}
		return !(text.getNative().equalsIgnoreCase(this.symbol));
	}

	private boolean isStock(final XString text)
	{
		if (isEmpty(text)) 
		{
			return false;
		}
		// Spaces are removed first, so "$ X" becomes "$X" and is rejected, as is any text
		// containing a colon.
		final String str = text.getNative().replace(" ", "");
		return (str.indexOf(":") == -1 && str.startsWith("$") == false);
	}
	
	@Override
	public void onAction(final XString command, final XComponent component, final XEvent event)
	{
		

		if (command.isEqual("stock") || command.isEqual("go"))
		{
			XString text = this.stockBox.getText();
			// Map share-class tickers to a single symbol
			if (text.contains("GOOG")) text = new XString("GOOGL");
			if (text.contains("NWS")) text = new XString("NWSA");
			// The box is emptied before any check, so rejected input does not stay in the box.
			this.stockBox.clear();
			// The coverage request runs before the newness test, so entering the current symbol
			// again still makes that request and may show its dialog. A symbol that is not new
			// then returns without a message.
			if (text.isEmpty() || module.validateSymbolExist(text.getNative())==false || this.isNewSymbol(text) == false) //Checks supported stocks by api, showing a dialog if the stock is not supported
			{
				return; //If stock is not supported, don't clear and repopulate the panel depending on old data
			}
			
			if (text.isEmpty())
			{
				return;
			}

			// The format check comes after the coverage check, and a rejected entry gets its own
			// dialog.
			if (this.isStock(text) == false)
			{
				XDialog.show(this.module, "Only stock symbol is allowed", "Please enter a stock symbol.", true);
				return;
			}

			// Name and price are blanked so the old symbol's values do not show while the new
			// quote loads.
			this.stockName.clear();
			this.stockPrice.clear();
			this.module.setSymbol(text);
			return;
		}
		else if (command.isEqual("analystActivity") || command.isEqual("insiderActivity") || command.isEqual("fundsActivity") || command.isEqual("socialActivity"))
		{
			// The command text itself is passed to the panel as the view key. A command matching
			// none of the four view names still reaches the recoloring below, which turns all four
			// buttons gray.
			this.panel.setView(command);
		}

		// Runs for the view commands; "stock" and "go" return above, so the highlighted view
		// button is kept after a symbol change.
		this.analystActivity.setBackground(command.isEqual("analystActivity") ? new XColor(1.0, 0.6, 0.0) : XColor.COLOR_GRAY); //ORANGE COLOR: new XColor(1.0, 0.6, 0.0)
		this.insiderActivity.setBackground(command.isEqual("insiderActivity") ? new XColor(1.0, 0.6, 0.0) : XColor.COLOR_GRAY);
		this.fundsActivity.setBackground(command.isEqual("fundsActivity") ? new XColor(1.0, 0.6, 0.0) : XColor.COLOR_GRAY);
		this.socialActivity.setBackground(command.isEqual("socialActivity") ? new XColor(1.0, 0.6, 0.0) : XColor.COLOR_GRAY);

	}

	public void updateColors(final boolean isNativeDark)
	{
		// The Go text is black when the native theme is dark and white otherwise.
		if (isNativeDark)
		{
			goButton.setForeground(XColor.COLOR_BLACK);
		}
		else
		{
			goButton.setForeground(XColor.COLOR_WHITE);
		}
	}

}
