/*
 * Drives the top of the futures chain view: a header with the symbol box and the Go, switch and
 * chart buttons, and a center panel of expiration-month controls that appears only for symbols
 * starting with "C." or "P.". request() clears the table, registers this object as the
 * connection's chain listener and rebuilds both control rows. Quotes then come back through
 * updateQuote() into the FutureChainPanel. The symbol, dateIndex and maxRecord fields are shared
 * by the onAction handlers. Those handlers resend option requests with dateIndex + 1 as the month
 * offset and maxRecord as the row limit. The chart and its frame are static, so every instance
 * shows the same chart.
 */
package com.evveren.module.futureChain;

import com.evveren.connection.Connection;
import com.evveren.connection.FutureChainListener;
import com.evveren.connection.Quote;
import com.evveren.connection.cqg.StringUtil;
import com.evveren.manager.StockBox;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.View;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FutureChainNavigation extends XPage implements FutureChainListener, XActionListener {

	private static final XFont stockFont = XFont.bold(14);
	
	private StockBox stockBox;
	private XPanel topLeftPanel;
	private XLabel stockName;
	private XTextBox monthField;
	private XTextBox yearField;

	private XTextBox maxRowField;
	private XLabel realTime;
	private XPanel buttons;
	private XPage header;

	public String symbol;
	private FutureChainModule module;
	private FutureChainScheme scheme;
	private FutureChainPanel futures;
	private Connection connection;

	/**
	 * Zero-based position of the selected expiration, where 0 means next month. Only the values 0
	 * to 3 have a matching date button in the buttons panel.
	 */
	private int dateIndex;
	private boolean isValid;
	/**
	 * Shared by all instances. FuturesChartModule.destroy() sets it back to null, so the next
	 * Chart action builds a new frame.
	 */
	static ViewFrameSimple viewFrameSimple;
	private static FuturesChainChart chart;

	/**
	 * Row limit sent with option requests. The max_go handler keeps it between 40 and 100, and Go
	 * resets it to 40.
	 */
	private int maxRecord;

	public FutureChainNavigation( FutureChainModule module, FutureChainScheme scheme, FutureChainPanel futures, Connection connection )
	{
		this.stockBox = new StockBox("", "stock", this);
		this.stockName = new XLabel("", 2);
		this.realTime = new XLabel("Currently Futures Chain Is Displayed For Real Time Tickers Only", 2);
		this.buttons = new XPanel(true, 2, 2, 2, 2);
		this.header = new XPage();

		this.symbol = null;
		this.isValid = true;
		this.module = null;
		this.scheme = null;
		this.futures = null;
		this.connection = null;

		maxRecord = 40;

		this.module = module;
		this.scheme = scheme;
		this.futures = futures;
		this.connection = connection;
		
		this.topLeftPanel = new XPanel( true, 2, 0 );
		this.topLeftPanel.add( stockBox );
		this.topLeftPanel.add( new XButton("Go", "go", this) );

		header.setLeft(topLeftPanel);
		header.setCenter(stockName);
		// This footer stays until a non-empty futures quote list arrives. updateQuote removes it
		// and the Go handler puts it back.
		header.setFooter(realTime);
		
		stockName.setFont( stockFont );
		setHeader( header );
		setCenter( buttons );
		
		dateIndex = 0;
	}
	
	
	public void updateColors()
	{
		// Reads the scheme colors at call time, so it has to run again whenever isValid changes.
		stockName.setForeground( (isValid ? scheme.validColor : scheme.invalidColor) );
	}
	
	
	public void requestFutureGroupData( String symbol )
	{
		connection.requestFutureGroupData( symbol );
	}


	@Override
	public void updateQuote( List<Quote> quotes )
	{
		List<Quote> list;
		if( isOption() )
		{
			// Options: keep only the quotes for the selected expiration month
			list = Connection.getInstance().filterOutsideMonth( quotes, getAddMonth() );
			futures.setQuoteList( list );
		}
		else
		{
			futures.setQuoteList( quotes );
			if ( quotes != null && !quotes.isEmpty() )
			{
				header.setFooter(null);
			}
		}
	}


	/**
	 * Month offset sent to the connection. A dateIndex of 0 asks for offset 1, which is next month
	 * and matches the first date button.
	 */
	private int getAddMonth()
	{
		return dateIndex + 1;
	}

	public void removeListener( String symbol, FutureChainListener listener )
	{
		if( StringUtil.isEmpty(symbol) ) return;
		
		XString sym = new XString( symbol );
		connection.removeFutureChainListener( sym, listener );
	}


	public void request( String symbol )
	{
		// A null or empty symbol is ignored, which leaves the current table and controls
		// untouched.
		if( symbol == null || symbol.isEmpty() )
			return;
		
		// The table and the date controls are cleared before the new symbol is stored, so nothing
		// from the previous symbol stays on screen while new data is requested.
		this.futures.clearSymbols();
		this.buttons.clear();

		this.symbol = symbol;
		this.isValid = true;
		
		requestFutureGroupData( symbol );
		stockName.setText("Symbol: "+symbol);
		updateColors();
		
		XString sym = new XString( symbol );
		// Registers for chain updates on the new symbol, with updateQuote as the callback.
		connection.addFutureChainListener( sym, this );
		
		// Both builders read the symbol field set above, so they must run after it.
		addSwitchButtons();
		addDateButtons();
	}


	private boolean isOption()
	{
		if(symbol == null || symbol.isEmpty())
			return false;

		if(symbol.startsWith("C.") || symbol.startsWith("P."))
			return true;

		return false;
	}


	/**
	 * Returns -1 for no symbol, 1 for a "C." prefix, 2 for "P." and 0 for anything else, which
	 * addSwitchButtons treats as futures.
	 */
	private int getOptionType() {
		if(symbol == null || symbol.isEmpty())
			return -1;

		if(symbol.startsWith("C."))
			return 1;
		else if(symbol.startsWith("P."))
			return 2;
		else 
			return 0;
	}


	/**
	 * Rebuilds the header row from scratch on each request, so buttons do not pile up. The two
	 * switch buttons offer the two kinds that the current symbol is not.
	 */
	private void addSwitchButtons() {
		topLeftPanel.clear();
		topLeftPanel.add( stockBox );
		topLeftPanel.add( new XButton("Go", "go", this) );

		int optionType = getOptionType();

		String actn = "";
		XButton switch1 = null;
		XButton switch2 = null;

		// The number after the colon in each action is the target type passed to performSwitch: 0
		// for futures, 1 for call and 2 for put.
		if(optionType == 0) {
			switch1 = new XButton("Switch to Call Option", "switch_1:1", this);
			switch2 = new XButton("Switch to Put Option", "switch_2:2", this);		
		} else if(optionType == 1) {
			switch1 = new XButton("Switch to Futures", "switch_1:0", this);
			switch2 = new XButton("Switch to Put Option", "switch_2:2", this);		
		} else if(optionType == 2) {
			switch1 = new XButton("Switch to Futures", "switch_1:0", this);
			switch2 = new XButton("Switch to Call Option", "switch_2:1", this);		
		}

		topLeftPanel.add( switch1 );
		topLeftPanel.add( switch2 );

		// The Chart button is offered only for futures symbols.
		if(optionType == 0) {
			XButton chartBtn = new XButton("Chart", "chart", this);
			topLeftPanel.add( chartBtn );			
		}
	}


	/**
	 * The date buttons are added first, so they take positions 0 to 3 of the buttons panel.
	 * onAction relies on this when it recolors buttons.get(dateIndex).
	 */
	private void addDateButtons() {
		if(!isOption())
			return;

		SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");

		Calendar cal = Calendar.getInstance();
		// The month is advanced before the first label, so button i shows i + 1 months ahead, the
		// same offset that getAddMonth sends.
		for(int index = 0; index < 4; index++) {
			cal.add(Calendar.MONTH, +1);

			String text = format.format( cal.getTime() );
			XString tx = new XString( text );
			XButton button = new XButton( tx, "date:"+index, this );
			button.setBackground( (dateIndex == index ? XColor.COLOR_ORANGE : XColor.COLOR_GRAY) );
			buttons.add( button );
		}

		XLabel labelMonth = new XLabel("  Enter Month (1-12): ");
		monthField = new XTextBox("", 2, "monthField", this);
		XLabel labelYear = new XLabel("  Enter 4-Digit Year: ");
		yearField = new XTextBox("", 4, "yearField", this);

		XLabel labelMaxRows = new XLabel("  Max #: ");
		maxRowField = new XTextBox(Integer.valueOf(maxRecord), 3, "maxRowField", this);

		buttons.add(labelMonth);
		buttons.add(monthField);
		buttons.add(labelYear);
		buttons.add(yearField);
		buttons.add( new XButton("Go", "date_go", this) );

		buttons.add(labelMaxRows);
		buttons.add(maxRowField);
		buttons.add(new XButton("Go", "max_go", this));

		// The typed fields start five months ahead, one past the last date button. getNextMonth
		// turns Calendar's zero-based month into 1 to 12, and the year comes from a calendar moved
		// by the same five months so that a year rollover is reflected.
		monthField.setText(getNextMonth(5));
		Calendar ahead = Calendar.getInstance();
		ahead.add(Calendar.MONTH, 5);
		yearField.setText(ahead.get(Calendar.YEAR));
	}


	/**
	 * Only marks the symbol label invalid; the reason is not shown.
	 */
	public void futureChainInvalid( String reason )
	{
		isValid = false;
		updateColors();
	}


	@Override
	public void onAction( XString action, XComponent source, XEvent event )
	{
		// Go or Enter in the symbol box restores the default row limit and the first expiration
		// before switching symbol.
		if( action.isEqual("stock") || action.isEqual("go") )
		{
			maxRecord = 40;

			dateIndex = 0;
			XString sym = stockBox.getText();
			
			System.out.println("FutureChainNavigation onAction stock="+sym.getNative());

			stockBox.clear();
			if ( !sym.isEmpty() )
			{
				// isOption() reads the symbol field as it stands after module.setSymbol returns,
				// not the typed text.
				module.setSymbol( sym );
				if( isOption() ) {
					Connection.getInstance().requestOptionGroupData( symbol, getAddMonth(), maxRecord );
				}
			}
			// Chart data is cleared whenever this handler runs, even when the box was empty.
			if ( chart != null )
			{
				chart.resetDataList();
			}
			
			header.setFooter(realTime);
		} 
		else if( action.starts("date:") ) 
		{
			// Clicking the month that is already selected does nothing, so no duplicate request is
			// sent.
			int index = XStringParser.afterInteger( action, ':' );
			if( index == dateIndex ) return;
			
			futures.clearSymbols();
			// After a typed month, dateIndex can exceed 3 and then no date button matches it. For
			// that reason the old highlight is only cleared for indexes below 4.
			if(dateIndex < 4 && buttons.get( dateIndex ) != null)
				buttons.get( dateIndex ).setBackground( XColor.COLOR_GRAY );

			dateIndex = index;
			buttons.get( dateIndex ).setBackground( XColor.COLOR_ORANGE );

			Connection.getInstance().requestOptionGroupData( symbol, getAddMonth(), maxRecord );
		} 
		else if ( action.starts("switch_1:") ) 
		{
			performSwitch( XStringParser.afterInteger( action, ':' ) );
		}
		else if( action.starts("switch_2:") ) 
		{
			performSwitch( XStringParser.afterInteger( action, ':' ) );
		}
		else if( action.isEqual("monthField") || action.isEqual("yearField") || action.isEqual("date_go") )
		{
			// Spaces are removed before parsing. The handler stops quietly only when both fields
			// are empty; otherwise each failed check below shows a dialog and returns.
			String monthStr = getEssential( monthField.getText().getNative() );
			String yearStr = getEssential( yearField.getText().getNative() );

			if( StringUtil.isEmpty(monthStr) && StringUtil.isEmpty(yearStr) )
				return;

			int year = StringUtil.convertToInt( yearStr );
			int month = StringUtil.convertToInt( monthStr );

			if( !isValidMonth(month) ) 
			{
				XDialog.show(module, "Invalid Month", "Invalid month. Month must be inbetween 1 and 12.", true);
				return;
			}

			if( !isValidYear(year) ) 
			{
				XDialog.show(module, "Invalid Year", "Invalid year or year is outside range.", true);
				return;
			}

			// Earlier years are already rejected by isValidYear, so after this check the chosen
			// month is at least one month ahead.
			if( isOutsideRange(year, month) ) 
			{
				XDialog.show(module, "Month Outside Range", "Month must be greater than current month.", true);
				return;
			}

			if(dateIndex < 4 && buttons.get( dateIndex ) != null)
				buttons.get( dateIndex ).setBackground( XColor.COLOR_GRAY );

			// Example: if the current month is 10, month 2 of next year gives 12 + (2 - 10) = 4
			// months ahead, so dateIndex becomes 3 and the fourth date button turns orange. Five
			// or more months ahead leaves no button highlighted.
			dateIndex = getAddedMonth(year, month) - 1;
			if(dateIndex < 4 && buttons.get( dateIndex ) != null)
				buttons.get( dateIndex ).setBackground( XColor.COLOR_ORANGE );

			Connection.getInstance().requestOptionGroupData( symbol, getAddMonth(), maxRecord );
		}
		else if ( action.isEqual("chart") ) {

			// Show the chart in a single shared frame, created on first use
			List<Quote> quotes = futures.getQuoteList();
			if (chart == null)
				chart = new FuturesChainChart();

			// The chart gets the table's current quote list on every click, even when its frame
			// already exists.
			chart.setSymbol(symbol);
			chart.setQuoteList( quotes );
			FuturesChartModule chartModule = new FuturesChartModule();

			View view = OneModule.get().control.active;

			if (viewFrameSimple == null)
			{
				viewFrameSimple = new ViewFrameSimple( OneModule.get(), view, chartModule );
				view.add( viewFrameSimple );

				viewFrameSimple.getNativeContainer().add(chart);

				// The first frame is half the screen's width and height and is offset from this
				// module's position.
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				double height = d.getHeight();
				double width = d.getWidth();

				viewFrameSimple.setXY( module.getX()+32, module.getY()+32 );
				viewFrameSimple.setSize( (int)(width * .50), (int)(height * .50) );
				viewFrameSimple.setVisible(true);
				viewFrameSimple.setText("Futures Chain");
				viewFrameSimple.setFocused( true );
				viewFrameSimple.setScreenXY( module.getScreenX() + 100, module.getScreenY() + 100 );
			}
			viewFrameSimple.setFocused( true );
		}
		else if ( action.isEqual("max_go") )
		{
			// Clamps the typed limit: 150 becomes 100, 60 stays 60, and 10 or anything else below
			// 40 becomes 40. The field is rewritten whenever the value was changed.
			int max = StringUtil.convertToInt( getEssential( maxRowField.getText().getNative() ) );

			if ( max >= 100)
			{
				maxRecord = 100;
				maxRowField.setText("100");
			}
			else if ( max >= 40 )
			{
				maxRecord = max;
			}
			else
			{
				maxRecord = 40;
				maxRowField.setText("40");
			}
			// Resends the request for the selected month with the new limit.
			Connection.getInstance().requestOptionGroupData( symbol, getAddMonth(), maxRecord );
		}
	}
	
	private boolean isValidMonth(int month)
	{
		if(month < 1 || month > 12)
			return false;

		return true;
	}

	
	/**
	 * Accepts years from the current year up to 50 years ahead.
	 */
	private boolean isValidYear(int year)
	{
		int current = getCurrentYear();

		if(year < current || year > (current + 50))
			return false;

		return true;
	}


	/**
	 * Calendar months are zero-based, so mon is incremented before comparing it with the 1 to 12
	 * value the user typed. A month equal to the current one counts as outside the range.
	 */
	private boolean isOutsideRange(int year, int month)
	{
		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH);
		
		mon++;
		
		if(year == yr && month <= mon)
			return true;

		return false;
	}


	private int getCurrentYear()
	{
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.YEAR);
	}


	private int getNextMonth(int addMonth)	
	{
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, addMonth);

        return cal.get(Calendar.MONTH ) + 1;
	}


	/**
	 * Returns how many months the given year and month lie after the current month, for example 0
	 * for the current month and 12 for the same month next year.
	 */
	private int getAddedMonth(int year, int month)
	{
		Calendar cal = Calendar.getInstance();
		int curYear = cal.get(Calendar.YEAR);
		int curMonth = cal.get(Calendar.MONTH);

		curMonth++;

		return (year - curYear) * 12 + (month - curMonth);
	}


	/**
	 * Removes every space and returns null unchanged.
	 */
	private String getEssential(String text)
	{
		if(text == null)
			return text;

		text = text.replaceAll(" ", "");
		return text;
	}


	/**
	 * Every prefix ("F:", "C.", "P.") is two characters long, so substring(2) keeps the root; for
	 * example "C.ABC" with type 2 becomes "P.ABC". An unknown type leaves the prefix empty. The
	 * new symbol is applied through module.setSymbol, and the first month is selected again.
	 */
	private void performSwitch( int type )
	{
		String sym = symbol.substring( 2 );
		String temporarySym = "";
		switch( type )
		{
		case 0: temporarySym = "F:"; break;
		case 1: temporarySym = "C."; break;
		case 2: temporarySym = "P."; break;
		}

		String mSymbol = temporarySym + sym;
		stockBox.clear();
		dateIndex = 0;

		module.setSymbol( new XString(mSymbol) );
	}
	
	/**
	 * Does nothing until a chart has been created.
	 */
	public void resetChartData()
	{
		if (chart == null)
			return;
		chart.resetDataList();
	}
}
