/*
 * Connects a market-data client (CQGClient) to the application's symbol listeners. Quotes, futures
 * chains and bar history are polled from the client's shared ticker groups and pushed to listeners
 * kept in the shared symbols registry. When the loaded user info authorizes it, the constructor
 * creates and starts the client and launches three polling threads, one each for quotes, chains
 * and history, which run until shutdownCQGData clears pollingRunning. History requests are
 * recorded in historyList and become hour or minute bar requests when they span at most two days.
 * They are answered once bars arrive and cancelled through removeCQGQuoteHistory. Conversion
 * translates symbol names both ways, and a configured SpecialSymbolMap links symbols for
 * reverse-mapped history and conflict checks.
 */
package com.evveren.connection;

import com.evveren.connection.cqg.CQGClient;
import com.evveren.connection.cqg.Conversion;
import com.evveren.connection.cqg.MNUtil;
import com.evveren.connection.cqg.ProcessThread;
import com.evveren.connection.cqg.SpecialSymbolMap;
import com.evveren.connection.cqg.StringUtil;
import com.evveren.connection.cqg.Ticker;
import com.evveren.connection.cqg.TickerGroup;
import com.evveren.connection.cqg.TickerGroupSet;
import com.evveren.connection.cqg.TimeBarTicker;
import com.evveren.connection.cqg.UserCQGInfo;
import com.fendafen.collection.XHash;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CQGRequestAdapter
{
	/**
	 * Limits history served from bars to two days. Day-unit requests need an interval of at most
	 * 2, and other requests a duration of at most 2*24*60 = 2880 minutes;
	 * historyRequestWithinDateRange and getRequestDays both apply this.
	 */
	private static final int HISTORY_DAY_RANGE=2;
	
	//futures root followed by a contract month code and year
	private static Pattern FUTURE_CONTRACT_PATTERN=Pattern.compile("^(F\\:[A-Z]+)([FGHJKMNQUVXZ]\\d{1,2})$");
	
	/**
	 * One shared translator: symbolMap is built with it, so both translate names the same way.
	 */
	private Conversion conversion = new Conversion();
	/**
	 * Registry supplied by the caller and keyed by application symbol; the quote loop writes
	 * quotes into its entries while holding each entry's lock.
	 */
	private XHash<XString, SymbolListenerInfo> symbols;
    private ServerTime serverTime;
    /**
     * Created only in the constructor's authorized branch; otherwise it stays null.
     */
    private CQGClient cqgClient;
	private UserCQGInfo userCQGInfo=new UserCQGInfo();
	
	private Thread thread1;
	private Thread thread2;
	private Thread thread3;
	/**
	 * volatile so the false written by shutdownCQGData is seen by all three polling threads, each
	 * of which exits after its current sleep.
	 */
	private volatile boolean pollingRunning=true;
	/**
	 * Copy-on-write, so each loop over it walks a snapshot; records removed by
	 * removeCQGQuoteHistory during a polling pass do not disturb that pass.
	 */
	private CopyOnWriteArrayList<HistoryRequestRecord> historyList=new CopyOnWriteArrayList<HistoryRequestRecord>();
	
	/**
	 * Holds only the state last requested through start/stopCQGDataServer; isCQGDataServerRunning
	 * asks the client for the actual state.
	 */
	private boolean turnOnCQGDataServer;//default is off
	
	private SpecialSymbolMap symbolMap=new SpecialSymbolMap(conversion);
	
	//end of trading day datetime for futures and stock
	private Date sessionEndTime;
	
	public static String SpecialSymbolMapKey="CQG_CONF_SYMBOL_MAP";//a configuration key
	
	public static String futuresSettleResetTimeKey="FUTURE_SETTLE_IND_RESET_TIME";//a configuration key
	
	public CQGRequestAdapter(ServerTime time, XHash<XString, SymbolListenerInfo> symbolListeners)
    {
    	// User data is loaded first because isAuthorizedCQGData reads it. An unauthorized adapter
    	// keeps a null client and starts no threads.
    	userCQGInfo.setData();//get new data
    	if(isAuthorizedCQGData())
    	{
    		log("Authorized for CQG data.");
    		cqgClient = new CQGClient();
    		userCQGInfo.setCqgClient(cqgClient);
            cqgClient.setUseMiniServer(true);//use CQG mini server
    		// serverTime and symbols are set before the threads start, because every polling pass
    		// reads both.
    		setServerTime(time);
    		setSymbols(symbolListeners);
    		//start the client connection
            start();
            log("CQGRequestAdapter started.");
            //start the processor threads
            startCQGdataThread();
            
            //session end time
            setSessionEndTime();
            
            setSpecialSymbolMapParameters();
    	}
    }    
	private void setSpecialSymbolMapParameters()
	{
		// Without a configured value the map is left as constructed and the method returns.
		XString sval = Properties.get(SpecialSymbolMapKey, null);
		if(sval==null)
		{
			System.err.println("SpecialSymbolMapKey is null");
			return;
		}
		System.out.println("SpecialSymbolMapKey ="+sval.getNative()+".");
		// StringUtil.parsePipedKeyValue splits the piped key/value string, and the resulting map
		// becomes symbolMap's data.
		Map<String, String>map=StringUtil.parsePipedKeyValue(sval.getNative());
		symbolMap.setMapData(map);		
	}
	//session end time
	private void setSessionEndTime()
	{
		// Default session end is 18:00:00, kept when nothing is configured or parseHHMMSS returns
		// null.
		int h=18;
		int m=0;
		int s=0;
		
		XString sval = Properties.get(futuresSettleResetTimeKey, null);
		if(sval==null)
		{
			System.err.println("futuresSettleResetTimeKey is null");
		}
		else
		{
			System.err.println("futuresSettleResetTimeKey="+sval.getNative());
			// On success hms holds hour, minute and second, in that order.
			int[] hms = StringUtil.parseHHMMSS(sval.getNative());
			if(hms!=null)//use the configured value
			{
				h=hms[0];
				m=hms[1];
				s=hms[2];
			}
		}
		
		// Only the time-of-day fields matter. isSessionEnd copies them onto the current day, so
		// the date stamped here at construction is never compared.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, h);//18
		calendar.set(Calendar.MINUTE, m);//0
		calendar.set(Calendar.SECOND, s);//0
		calendar.set(Calendar.MILLISECOND, 0);
		sessionEndTime=calendar.getTime();	
	}
	/**
	 * True once the clock passes today's session end, taken from the time of day of
	 * sessionEndTime; while true, settles are not flagged as current.
	 */
	private boolean isSessionEnd()
	{
		Date d = new Date();
		Calendar configured = Calendar.getInstance();
		configured.setTime(sessionEndTime);
		Calendar todayEnd = Calendar.getInstance();
		todayEnd.set(Calendar.HOUR_OF_DAY, configured.get(Calendar.HOUR_OF_DAY));
		todayEnd.set(Calendar.MINUTE, configured.get(Calendar.MINUTE));
		todayEnd.set(Calendar.SECOND, configured.get(Calendar.SECOND));
		todayEnd.set(Calendar.MILLISECOND, 0);
		// Example with the default 18:00:00: at 17:59 this returns false and settles are flagged
		// current. From 18:00:00.001 until midnight it returns true, and after midnight the
		// comparison moves to the new day.
		if(d.after(todayEnd.getTime()))
			return true;
		else
			return false;
	}
    private void setSymbols(XHash<XString, SymbolListenerInfo> symbolListeners)
    {
    	symbols=symbolListeners;
    }
    private void setServerTime(ServerTime time)
    {
    	serverTime=time;
    }

	/**
	 * Collects the registry keys that Conversion accepts, trimmed and sorted; the TreeSet merges
	 * keys that are equal after trimming. Returns an empty set when the registry is empty or the
	 * copy throws.
	 */
	private Set<String> getCQGSymbols() 
	{
		Set<String> list = new TreeSet<String>();
		ConcurrentHashMap<XString, SymbolListenerInfo> hash = symbols.getNative();
		Set<XString> keySet = hash.keySet();
		if(keySet==null||keySet.isEmpty())
			return list;
		
		Set<XString> copyKeys = new CopyOnWriteArraySet<XString>();
		try
        {
            synchronized(hash)
            {
            	// Keys are copied while holding the map's monitor, so the filtering loop below
            	// works on a fixed copy.
            	copyKeys.addAll(keySet);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return list;
        }
		
		
		for(XString kval : copyKeys)
		{
			if(kval==null)continue;
			String sval = kval.getNative();
			if(StringUtil.isEmpty(sval))continue;
			sval=sval.trim();
			boolean belong = conversion.belongToCQGSymbol(sval);
			if(belong)
			{
				list.add(sval);
			}
		}
		copyKeys.clear();
		copyKeys=null;
		hash=null;
		keySet=null;
		
		return list;
	}
	
	/**
	 * For each ticker group that asks for group data, this builds one list of quotes from the
	 * group's tickers and hands the whole list to every chain listener registered under the
	 * group's application symbol. Groups with no registry entry are skipped.
	 */
	public void handleFutureChainUpdate()
	{
		if(!isAuthorizedCQGData())
			return;
		
		TickerGroupSet tickGroupSet=CQGClient.getTickGroupSet();
		Iterator<TickerGroup> iterator = tickGroupSet.iterator();
		
		Conversion con=conversion;
		while(iterator.hasNext())
		{
			TickerGroup tickerGroup = iterator.next();
			if(!tickerGroup.wantGroupData())continue;
			
			String cqgSymbol = tickerGroup.getSymbolForGroupData();
			String symbol = con.getMNSymbol(cqgSymbol);
			SymbolListenerInfo listenerInfo = symbols.get(new XString(symbol));
			if(listenerInfo==null)
			{
				continue;
			}
			List<Quote> chainSet = new ArrayList<Quote>();
			Iterable<Ticker> tickerList = tickerGroup.getTickList();
			for(Ticker ticker:tickerList)
			{
				if(ticker==null)continue;
				
				Quote quote = con.getStockQuote(ticker, serverTime);
				if (quote == null)
				{
					// A ticker that yields no quote is removed from the client without
					// unsubscribing once it reports no valid data, so later passes stop revisiting
					// it.
					checkChainValidity(ticker);
					continue;
				}
				quote.isUpdated=true;
				// Settle is flagged current only before today's session end; with the default, a
				// quote built at 18:30 keeps isCurrentSettle as Conversion set it.
				if(ticker.hasSettle()&&!isSessionEnd())
				{
					quote.isCurrentSettle=true;
				}
				
				chainSet.add(quote);				
			}
			
			if(listenerInfo.futureChainListeners == null)
			{
				continue;
			}
			// One try wraps the whole listener loop, so a listener that throws stops this chain
			// reaching the listeners after it; the next group is still processed.
			try
			{
				for(int i=0; i<listenerInfo.futureChainListeners.size(); i++)
				{
					listenerInfo.futureChainListeners.get(i).updateQuote(chainSet);				
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For each accepted registry symbol, this builds a quote from the client's tickers and stores
	 * it in the registry entry. It then notifies that entry's quote and snapshot listeners and
	 * counts the display on the ticker.
	 */
	public void handleFutureQuoteUpdate()
	{
		if(!isAuthorizedCQGData())
			return;
		
		TickerGroupSet tickGroupSet = CQGClient.getTickGroupSet();
		Set<String> cqgSymbols = getCQGSymbols();
		//iterate over a copy to avoid java.util.ConcurrentModificationException
		Set<String> copySet = new CopyOnWriteArraySet<String>();
        copySet.addAll(cqgSymbols);
		
		Conversion con = conversion;
		for(String symbol : copySet)
		{
			if(StringUtil.isEmpty(symbol))
				continue;
			// Each application symbol is translated to the client's name and looked up first as a
			// single ticker, then as the root of a ticker group.
			String cqgSymbol=con.getCQGSymbol(symbol);//convert MN name to CQG name
			Ticker ticker = tickGroupSet.findTickByTickName(cqgSymbol);
			Quote quote = con.getStockQuote(ticker, serverTime);
			if (quote == null) //no ticker data, it might be a root of a future group
			{
                TickerGroup group = tickGroupSet.findTickGroupByTickName(cqgSymbol);
                if(group==null)
                	continue;
                String root = group.getRoot();
                // For a group root, the group's root ticker supplies the quote, and its symbol is
                // rewritten to the application name of the group root.
                ticker = group.findTickByRootTickName(cqgSymbol);
                quote = con.getStockQuote(ticker, serverTime);
                if(quote!=null)//same future contract
                {
                	String mnsymbol=con.getMNSymbol(root);
                	if(mnsymbol!=null)
                	{
                		quote.symbol=new XString(mnsymbol);
                	}
                }
			}
			
			if(quote == null)
				continue;
			
			// A ticker without data is pushed once and then skipped. On the first pass its display
			// count is 0, so the quote goes out and the count becomes 1; later passes skip it
			// until hasData turns true.
			if(ticker != null && 
					!ticker.hasData() && 
					ticker.getDisplayCount()>=1 //skip a ticker without valid data once it has been displayed
				)
			{
				continue;
			}
			
			SymbolListenerInfo listenerInfo = symbols.get(new XString(symbol));
			if(listenerInfo==null)
			{
				continue;
			}
			
			// Holding the entry's lock keeps the stored quote and the itemBuilt flag consistent
			// with other code locking the same entry.
			synchronized(listenerInfo)
			{
				quote.cqg=true;//CQG quote
				listenerInfo.quote = quote;
				listenerInfo.quote.isUpdated=true;
				
				if(listenerInfo.quoteListeners!=null)
				{
					//send the quote to the listeners
					try
					{
	                    for(int i=0; i<listenerInfo.quoteListeners.size(); i++)
	                    {
	                        // Each quote listener has its own try, so one failing listener does
	                        // not stop the rest from getting the update.
	                        try
	                        {
	                            QuoteListener listener = listenerInfo.quoteListeners.get(i);
	                            listener.quoteUpdate(listenerInfo.quote);
	                        }
	                        catch(Exception e)
	                        {
	                            e.printStackTrace();
	                        }
	                    }
	                    //Snapshot should be sent when quote is first built
	                    if(!listenerInfo.itemBuilt)
	                    {
	                        // The first time an entry is built, every quote listener also gets a
	                        // snapshot after its update; setting itemBuilt limits this to once per
	                        // entry.
	                        for(int i=0; i<listenerInfo.quoteListeners.size(); i++)
	                        {
	                            QuoteListener listener = listenerInfo.quoteListeners.get(i);
	                            listener.quoteSnapshot(listenerInfo.quote);
	                        }
	                        listenerInfo.itemBuilt = true;
	                    }
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}				
				if(listenerInfo.snapshotListeners!=null)
				{
					try
	                {
	                    // Snapshot listeners, unlike quote listeners, get a snapshot on every pass
	                    // that produces a quote for the symbol.
	                    for(int i=0; i<listenerInfo.snapshotListeners.size(); i++)
	                    {
	                        QuoteListener listener = listenerInfo.snapshotListeners.get(i);
	                        listener.quoteSnapshot(listenerInfo.quote);
	                    }
	                }
	                catch(Exception e)
	                {
	                    e.printStackTrace();
	                }					
				}
				
				//count how often this ticker has been displayed
				if(ticker != null)
				    ticker.increaseDisplayCount();						
			}
		}	
		copySet.clear();
		cqgSymbols.clear();
		copySet=null;
		cqgSymbols=null;
	}
	
	/**
	 * Uses the same ticker-then-group-root lookup as the quote loop but notifies no one and counts
	 * no display. Returns null for a null symbol, or when neither a ticker quote nor a group
	 * exists.
	 */
	private Quote getQuoteBySymbol(String symbol)
	{
		if(symbol==null)return null;
		
		TickerGroupSet tickGroupSet = CQGClient.getTickGroupSet();
		
		Conversion con = conversion;
		String cqgSymbol=con.getCQGSymbol(symbol);//convert MN name to CQG name
		Ticker ticker = tickGroupSet.findTickByTickName(cqgSymbol);
		con=conversion;
		Quote quote = con.getStockQuote(ticker, serverTime);
		if (quote == null) {
			// no ticker data, it might be a root of a future group
			TickerGroup group = tickGroupSet.findTickGroupByTickName(cqgSymbol);
			if (group == null)
				return null;
			String root = group.getRoot();
			ticker = group.findTickByRootTickName(cqgSymbol);
			quote = con.getStockQuote(ticker, serverTime);
			if (quote != null) {
				String mnsymbol = con.getMNSymbol(root);
				if (mnsymbol != null) {
					quote.symbol = new XString(mnsymbol);
				}
			}
		}
		return quote;
	}
    
    
    private void checkValidity(Ticker ticker) 
	{
		if(ticker==null)return;
		if (ticker.noValidData())
		{
			CQGClient.removeTickerWithoutUnsubscribe(ticker);
		}
	}
    /**
     * A ticker reporting no valid data is removed from the client's tick set without an
     * unsubscribe being sent.
     */
    private void checkChainValidity(Ticker ticker) 
	{
		if(ticker==null)return;
		if(ticker.noValidData())
		{
			CQGClient.removeTickerWithoutUnsubscribe(ticker);
		}
	}
    
    /**
     * Returns false for every symbol when the user is not authorized, so methods gated on it do
     * nothing in that case.
     */
    public boolean belongToCQGSymbol(String symbol)
	{
		if(!isAuthorizedCQGData())
			return false;
		return conversion.belongToCQGSymbol(symbol);
	}
    
    /**
     * Returns the entry's quoteCount, 0 when the symbol has no entry, or -1 when the lookup
     * throws.
     */
    private int getInstanceCount(String symbol)
    {
    	try
    	{
    		int count=0;
    		SymbolListenerInfo listenerInfo = symbols.get(new XString(symbol));
    		if(listenerInfo==null)
    			return count;
    		count=listenerInfo.quoteCount;
    		return count;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return -1;
    	}    	
    }
    private int decreaseInstanceCount(String symbol)
    {
    	try
    	{
    		int count=0;
    		SymbolListenerInfo listenerInfo = symbols.get(new XString(symbol));
    		if(listenerInfo==null)
    			return count;
    		// Post-decrement returns the count before the decrement: a quoteCount of 3 gives 3 and
    		// leaves 2.
    		count=listenerInfo.quoteCount--;
    		return count;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return -1;
    	}    	
    }

    /**
     * Reference-counted removal. With quoteCount 2, the first call only lowers it to 1; the second
     * call sees 1, removes the symbol from the client and lowers it to 0. A count of 0 or -1 also
     * goes straight to removal.
     */
    public void removeSymbol(String symbol)
    {
    	System.out.println("before removeSymbol: "+symbol);
    	if(!belongToCQGSymbol(symbol))return;

    	int count=getInstanceCount(symbol);
    	if(count>1)
    	{
    		System.out.println(" cannot remove "+symbol+" count = "+count);
    		decreaseInstanceCount(symbol);
    		return;
    	}
    	CQGClient.removeSymbol(conversion.getCQGSymbol(symbol));
    	
    	decreaseInstanceCount(symbol);
    }

    /**
     * Converts the name and asks the client for the whole group; stopFutureGroupData makes the
     * matching stop call.
     */
    public void requestFutureGroupData(String symbol)
    {
    	System.out.println("connect requestFutureGroupData symbol = "+symbol);
    	String cqgSymbol = conversion.getCQGSymbol(symbol);
        cqgClient.requestGroupData(cqgSymbol);
    }
    
    public void stopFutureGroupData(String symbol)
    {
    	System.out.println("adapter stopFutureGroupData symbol = "+symbol);
    	String cqgSymbol = conversion.getCQGSymbol(symbol);
    	cqgClient.stopGroupData(cqgSymbol);
       
    }
    
    /**
     * Subscribes through addPriorityTicker, whereas addTicker uses the plain addTick; both first
     * check that Conversion accepts the symbol.
     */
    public void addStock(String symbol)
    {
    	if(!belongToCQGSymbol(symbol))return;
    	
    	String cqgSymbol = conversion.getCQGSymbol(symbol);
    	cqgClient.addPriorityTicker(cqgSymbol);
    }
	private void log(String msg)
	{
		System.out.println(msg);
	}
	
	private void err(Object o)
	{
		System.err.println(o);
	}

	public void addTicker(String symbol)
	{
		if(!belongToCQGSymbol(symbol))return;

		cqgClient.addTick(conversion.getCQGSymbol(symbol));
	}
	
	
	/**
	 * Takes a name already in the client's form, with no conversion, and subscribes it only when
	 * the client's raw request list lacks it.
	 */
	private void makeSureInRawList(String sym)
	{
		if(StringUtil.isEmpty(sym))return;
		if(!CQGClient.inRawRequestList(sym))
		{
			cqgClient.addTick(sym);
		}
	}

	/**
	 * An interrupt ends the sleep early and is only printed; the calling loop keeps running until
	 * pollingRunning is false.
	 */
	public static  void sleepMS(long milli)
    {
        try
        {
            Thread.sleep(milli);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
  //start the quote, chain and history update threads
  	private void startCQGdataThread()
  	{
  		// Creates any missing thread and starts each one at once; the constructor calls this after
  		// the client has started.
  		if(!isAuthorizedCQGData())
  			return;
  		if(thread1==null)
  		{
  			thread1=new Thread(()->processCQGQuoteUpdate());
  		}
  		thread1.start();
  		if(thread2==null)
  		{
  			thread2=new Thread(()->processCQGChainUpdate());
  		}
  		thread2.start();
  		if(thread3==null)
  		{
  			thread3=new Thread(()->processCQGHistoryUpdate());
  		}
  		thread3.start();
  	}
  	/**
  	 * Runs on its own thread until shutdownCQGData. The chain loop uses 650 ms and the history loop 950 ms.
  	 */
  	private void processCQGQuoteUpdate()
    {
         while(pollingRunning)
         {
        	 handleFutureQuoteUpdate();          	 
             // Each pass is followed by a 400 ms pause, so the time a pass takes adds to the
             // interval.
             sleepMS(400L);
         }
    }
	
	private void processCQGChainUpdate()
    {
         while(pollingRunning)
         {
        	 handleFutureChainUpdate();          	 
             sleepMS(650L);
         }
    }
	
	private void processCQGHistoryUpdate()
    {
         while(pollingRunning)
         {
        	 handleFuturesHistoryUpdate();          	 
             sleepMS(950L);
         }
    }
	/**
	 * Every authorization gate in this class goes through this one check of the loaded user info.
	 */
	public boolean isAuthorizedCQGData()
	{
		return userCQGInfo.isAuthorizedCQGData();
	}


	public void start()
	{
		cqgClient.start();
	}

	public boolean isCQGSymbol(XString symbol)
	{
		if(!isAuthorizedCQGData())
			return false;
		
		if(symbol==null)return false;
		return conversion.isCQGSymbol(symbol.getNative());
	}
	
	public void requestOptionGroupData(String symbol, int rootType, int symbolType)
	{
		cqgClient.requestOptionGroupData(symbol, rootType, symbolType);
	}
	
	public List<Quote> filterOutsideMonth(List<Quote> list, int month)
	{
		return conversion.filterOutsideMonth(list, month);
	}
	
	public void shutdownCQGData()
	{
		// The polling threads are not joined. Each sees the flag after its current sleep and
		// exits, possibly after the client shutdown below.
		pollingRunning=false;
		cqgClient.shutdown();
	}
	/**
	 * Returns true only when the request is within the two-day range and has been recorded with a
	 * bar request. Out-of-range requests are still recorded, without a bar request, and false is
	 * returned; a duplicate request object is ignored by processHistoryRequest.
	 */
	public boolean requestCQGHistoryData(XString symbol, QuoteHistoryRequest request)
	{
		if(!isAuthorizedCQGData())
			return false;
		
		if(!isCQGSymbol(symbol))
		{
			return false;
		}
		
		boolean inRange = historyRequestWithinDateRange(request);
		
		if(!inRange)
		{
			//it is outside of date range
			System.err.println("historyRequest Not WithinDateRange for "+symbol);
			processHistoryRequest(symbol, request, false);
			return false;
		}
		
		processHistoryRequest(symbol, request, true);
		
		return true;
	}
	/**
	 * Pads the given number of previous days by four; the no-argument form gives 1, or 4 when
	 * MNUtil.isWeekend is true.
	 */
	private int getBackdays(int dayPrevious)
	{
		int backdays = dayPrevious+4;
		return backdays;
	}
	private int getBackdays()
	{
		int backdays = 1;
		if(MNUtil.isWeekend())
			backdays=4;
		
		return backdays;
	}
	/**
	 * Example: unit 'D' with interval 2 gives true and interval 3 gives false. For other units, a
	 * duration of 1440 minutes gives true and 4320 gives false. The start date is only logged.
	 */
	private boolean historyRequestWithinDateRange(QuoteHistoryRequest request)
	{
		Date d = request.start.getNative();
		int dur = request.duration;//minutes
		System.err.println("The QuoteHistoryRequest start date="+d+", duration minutes="+dur);
		if(request.unit=='D')//days
		{
			return request.interval<=HISTORY_DAY_RANGE;
		}
		return dur<=HISTORY_DAY_RANGE*24*60;
	}
	/**
	 * Needs a registry entry for the symbol and a non-empty list. It sends historyStart, each
	 * non-null quote, then historyEnd. If a listener throws partway, false is returned after a
	 * start with no end.
	 */
	private boolean handleQuoteHistory(XString symbol, QuoteHistoryRequest request, List<Quote> list)
	{
		SymbolListenerInfo listenerInfo = symbols.get(symbol);
		if(listenerInfo==null)
		{
			return false;
		}
		if(list==null||list.size()==0)
		{
			err("No real-time history data for "+symbol);
			return false;
		}
		
		try
		{
			request.listener.historyStart(symbol);
			for(int i=0; i<list.size(); i++)
			{
				Quote q = list.get(i);
				if(q!=null)
				{
					request.listener.historyQuote(q);
				}
			}
			request.listener.historyEnd(symbol);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	//remove the history request
	public void removeCQGQuoteHistory(XString symbol, int requestId, QuoteHistoryListener listener)
	{
		if(!isCQGSymbol(symbol))
			return;
		
		String sval=symbol.getNative();
		
		System.err.println("=>To remove CQG history for "+symbol+", history request id="+requestId);
		// Every record for the symbol (ignoring case) whose request has the given id or the given
		// listener is removed, so more than one record can match. Each match has its bar request
		// cancelled and its stored bars dropped.
		for(HistoryRequestRecord record : historyList)
		{
			if(record==null)continue;
			String csym = record.getSymbol();
			if(csym.equalsIgnoreCase(sval))
			{
				QuoteHistoryRequest request = record.getRequest();
				if(request!=null && 
				 (request.id==requestId || request.listener==listener)
				 )
				{					
					//remove it
					historyList.remove(record);	
					
					String cqgSymbol = conversion.getCQGSymbol(sval);
					// isHourBar chooses the same bar kind that makeTimeBarRequest used, so the
					// cancel and the removal reach the matching store.
					cancelTimeBarRequest(cqgSymbol, request.id, record.isHourBar());
					removeSavedHistData(cqgSymbol, request.id, record.isHourBar());
					err("<----Processed removal for "+symbol+", id="+requestId+", current historyList size="+historyList.size());
				}
			}
		}
		
		
	}
	/**
	 * Finds the hour or minute bar set for this record's symbol and request id and sends it
	 * through the listener. A missing or empty set sets hasData false. Incomplete sets are still
	 * sent, but only complete ones are marked displayed. A partial set is therefore re-sent, as a
	 * full start, quotes and end sequence, on every history pass until it completes, and
	 * isDisplayed stops further sends after that.
	 */
	private void checkHistoryResponse(HistoryRequestRecord record)
	{
		String symbol=record.getSymbol();
		String sval=conversion.getCQGSymbol(symbol);
		QuoteHistoryRequest request = record.getRequest();
		
		TimeBarTicker ticker=null;
		if(record.isHourBar())
		{
			ticker=cqgClient.findHourBarTicketByTickerName(sval, request.id);
		}
		else
		{
			ticker=cqgClient.findMinuteBarTicketByTickerName(sval, request.id);
		}
		
		if(ticker==null||ticker.size()==0)
		{
			record.setHasData(false);
			return;
		}
		
		if(!ticker.isDataComplete())
		{
			err("Incomplete history data of "+symbol+", size="+ticker.size()+", data="+ticker.toSimpleString());
			//incomplete data, use what is available now
			record.setHasData(true);
		}
		
		if(ticker.isDisplayed())//already displayed
			return;
		
		record.setHasData(true);
		
		err("historyList size="+historyList.size()+", find history data for "+symbol+", size="+ticker.size()+", data="+ticker.toSimpleString());
		//process history response
		List<Quote> list = conversion.getStockQuoteList(ticker, serverTime);
		if(list==null || list.isEmpty())return;
		
		boolean ok = processHistoryResponse(record, list);
		if(ok)//display history successfully
		{
			if(ticker.isDataComplete())
				ticker.setDisplayed(true);
			err("Processed display data for "+symbol);
		}
	}
	
	private boolean processHistoryResponse(HistoryRequestRecord record, List<Quote> list)
	{
		String symbol=record.getSymbol();
		
		QuoteHistoryRequest request = record.getRequest();
		
		return handleQuoteHistory(new XString(symbol), request, list);
	}

/**
 * Requests are compared by object identity and symbols ignoring case, so a new request object with
 * the same contents counts as a new request.
 */
private boolean historyRequestMade(XString symbol, QuoteHistoryRequest request)
{
		for(int i=0;i<historyList.size();i++)
		{
			HistoryRequestRecord record = (HistoryRequestRecord)historyList.get(i);
			String sval = record.getSymbol();
			if(sval.equalsIgnoreCase(symbol.getNative()) && record.getRequest()==request)
			{
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Null inputs and already-recorded requests are ignored. Every other request is recorded, but
	 * only in-range ones get a bar request. Out-of-range records are skipped by the bar check yet
	 * still receive real-time snapshots from makeRealTimeUpdate.
	 */
	private void processHistoryRequest(XString symbol, QuoteHistoryRequest request, boolean inRange)
	{
		if(symbol==null || request==null)
			return;
		
		if(historyRequestMade(symbol, request))//prevent duplication
		{
			err("processHistoryRequest for "+symbol+", has been made, One request id="+request.id);
			return;
		}		
		
		err("ProcessHistoryRequest for "+symbol+", One request id="+request.id+", in range="+inRange);
		
		String sval = symbol.getNative();
		if(sval==null) return;
		
		HistoryRequestRecord record = new HistoryRequestRecord(sval, request);
		if(inRange)
		record.setInRange(true);
		
		//regardless in range or not
		historyList.add(record);
		err("Current historyList size="+historyList.size());
		if(inRange)
		{
			makeTimeBarRequest(record);	
		}
		
	}

	private void removeSavedHistData(String cqgSymb, int reqId, boolean isHourBar)
	{
		if(isHourBar)
		{	
			cqgClient.removeHourBarTicketByTickerName(cqgSymb, reqId);
		}
		else
		{
			cqgClient.removeMinuteBarTicketByTickerName(cqgSymb, reqId);
		}
	}

	private void cancelTimeBarRequest(String cqgSymb, int reqId, boolean isHourBar)
	{
		if(isHourBar)
		{
			cqgClient.cancelHourBarRequest(cqgSymb, reqId);
		}
		else
		{
			cqgClient.cancelMinuteBarRequest(cqgSymb, reqId);
		}
	}
	private void clearPreviousHistData(String symbol)
	{		
		//not used now
		for(HistoryRequestRecord record : historyList)
		{
			// Drops every record for the symbol, whatever its request, together with its stored
			// bars, without cancelling any bar requests.
			if(record==null)continue;
			String csym = record.getSymbol();
			if(symbol.equalsIgnoreCase(csym))
			{				
					//remove it
					historyList.remove(record);	
					
					removeSavedHistData(conversion.getCQGSymbol(symbol), record.getRequest().id, record.isHourBar());					
			}
		}
	}
	
	/**
	 * Examples: unit 'D' with interval 2 gives 2; otherwise a duration of 90 gives 1 and 2000
	 * gives 2. Anything beyond the two-day range gives -1.
	 */
	private int getRequestDays(QuoteHistoryRequest request)
	{
		int backDays=-1;
		if(request.unit=='D')//currently support days history
		{
			if(request.interval<=HISTORY_DAY_RANGE)
			{
				backDays=request.interval;
			}
		}
		else
		{
			if(request.duration<=24*60)
			{
				backDays=1;
			}
			else if(request.duration<=2*24*60)
			{
				backDays=2;
			}
		}
 		return backDays;
	}
	
	private void makeTimeBarRequest(HistoryRequestRecord record)
	{
		String symbol=record.getSymbol();
		QuoteHistoryRequest request = record.getRequest();
		int interval=request.interval;
		int startDaysPrevious = getRequestDays(request);
		
		String sval=conversion.getCQGSymbol(symbol);
		
		// Uses the same 60*60 threshold as HistoryRequestRecord.isHourBar. A day-unit request with
		// interval 2 asks for minute bars over 2 back days, while an interval of 3600 asks for
		// hour bars.
		if(interval>=60*60/* 1 hour*/)
		{
			CQGClient.requestHourBar(sval, request.id, startDaysPrevious);
		}
		else
		{
			CQGClient.requestMinuteBar(sval, request.id, startDaysPrevious);
		}
	}
	
	private void handleFuturesHistoryUpdate()
	{
		// Each pass first sends real-time snapshots for every record, then checks bars for
		// in-range records only. An exception abandons the rest of the pass, and the next pass
		// starts over.
		makeRealTimeUpdate();
		try
		{
			for(HistoryRequestRecord record : historyList)
			{
				if(record==null)continue;
				if(!record.isInRange()) continue;//not handle the requests, that are out of scope
				checkHistoryResponse(record);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void makeRealTimeUpdate()
	{
		try
		{
			for(HistoryRequestRecord record : historyList)
			{
				if(record==null)continue;
				processRealTimeUpdate(record);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: lastPrice, volume, high and low all 0 gives false, while any one of them positive
	 * gives true.
	 */
	private boolean hasData(Quote quote)
	{
		if(quote==null)
			return false;
		if(quote.lastPrice<=0 && quote.volume<=0 && quote.high<=0 && quote.low <=0)
			return false;
		return true;
	}
	
	/**
	 * Only listeners that also implement QuoteListener get the snapshot. A missing or empty quote
	 * is only logged.
	 */
	private void processRealTimeUpdate(HistoryRequestRecord record)
	{
		String symbol=record.getSymbol();
		QuoteHistoryRequest request = record.getRequest();
		
		Quote quote = getQuoteBySymbol(symbol);
		if(quote==null)
		{
			err("No realtime data for "+symbol);
			return;//no data
		}
		
		if(!hasData(quote))
		{
			err("No realtime actual data for "+symbol);//only a symbol is populated
			return;
		}
		
		
		try
		{
			if(request.listener instanceof QuoteListener)
			{
				((QuoteListener)(request.listener)).quoteSnapshot(quote);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		
	}

	//whether CQG has valid history data for the request
		public boolean hasHistoryData(XString symbol, QuoteHistoryRequest request)
		{
			// True only when a record exists for this symbol (ignoring case) and this exact
			// request object, and checkHistoryResponse has found bars for it.
			// handleReverseMappedQuoteHistory uses this to skip requests that already have bars.
			if(!isCQGSymbol(symbol))
				return false;
			
			if(symbol==null||request==null)
				return false;
			String sval=symbol.getNative();
			if(StringUtil.isEmpty(sval))
				return false;
			
			for(HistoryRequestRecord record : historyList)
			{
				if(record==null)continue;
				String csym = record.getSymbol();
				if(sval.equalsIgnoreCase(csym))
				{				
					if(request!=record.getRequest())
						continue;
					
					if(record.hasData())
					{
						err("CQG has history data: "+sval);
						return true;//data already fetched
					}
				}
			}
			
			return false;
		}
		
	/**
	 * One historyList entry: the symbol in application form, the request object, inRange fixed at
	 * creation, and hasData updated by each history pass.
	 */
	private class HistoryRequestRecord
	{
		private String symbol;
		private QuoteHistoryRequest request;
		
		private boolean inRange;//whether request in CQG's historyRange
		private boolean hasData;//whether there is history data
		
		public HistoryRequestRecord(String symb, QuoteHistoryRequest req)
		{
			symbol=symb;
			request=req;
		}
		
		public String getSymbol(){return symbol;}
		public QuoteHistoryRequest getRequest(){return request;}
		
		public boolean isHourBar()
		{
			if(request==null)return false;
			// Same threshold as makeTimeBarRequest, so lookup, cancel and removal use the bar kind
			// that was requested; a null request counts as minute bars.
			return request.interval>=60*60;//one hour  and above
		}
		
		public boolean isInRange()
		{
			return inRange;
		}
		public void setInRange(boolean b)
		{
			inRange=b;
		}
		
		public boolean hasData()
		{
			return hasData;
		}
		public void setHasData(boolean b)
		{
			hasData=b;
		}
	}
	//start CQG mini server
	public void startCQGDataServer()
	{
		if(!isAuthorizedCQGData())
			return;
		turnOnCQGDataServer=true;
		cqgClient.startMiniServer();
	}
	public void stopCQGDataServer()
	{
		if(!isAuthorizedCQGData())
			return;
		turnOnCQGDataServer=false;
		cqgClient.stopMiniServer();
	}
	public boolean isCQGDataServerRunning()
	{
		if(!isAuthorizedCQGData())
			return false;
		return cqgClient.isMiniServerRunning();
	}
	public boolean toTurnOnCQGDataServer()
	{
		return turnOnCQGDataServer;
	}
	/**
	 * Example: "F:ESZ5" splits into "F:ES" and "Z5", the map is queried with "F:ES", and "Z5" is
	 * appended to the result. A symbol not matching the pattern is looked up whole. Null is
	 * returned when the symbol is empty, not accepted or unmapped.
	 */
	public XString getCQGMappedSymbol(XString symbol)
	{
		if(symbol==null)
			return null;
		
		String sval=symbol.getNative();
		if(StringUtil.isEmpty(sval))
			return null;
		
		if(!belongToCQGSymbol(sval))
			return null;

		//parse contract month
		String contractMonth=null;
		Matcher m=FUTURE_CONTRACT_PATTERN.matcher(symbol.getNative());
		if(m.matches() && m.groupCount()==2)
		{
			symbol=XString.get(m.group(1));
			contractMonth=m.group(2);
		}
		
		
		String cqgSym=symbolMap.getCQGMappedXigniteSymbol(symbol.getNative());
		if(cqgSym==null)
			return null;
		
		if(contractMonth!=null)
		{
			cqgSym=cqgSym+contractMonth;
		}
		
		return new XString(cqgSym);
	}
	public List<String> getXigniteMappedCQGList(XString symbol)
	{
		if(symbol==null)
			return null;
		
		String sval=symbol.getNative();
		if(StringUtil.isEmpty(sval))
			return null;
		
		if(!belongToCQGSymbol(sval))
			return null;
		
		// The whole symbol is looked up without stripping a contract month;
		// handleReverseMappedQuoteHistory strips it first.
		return symbolMap.getXigniteMappedCQGList(symbol.getNative());
	}
	//find symbol listener info
	private SymbolListenerInfo findSymbol(XString symbol, boolean createNew)
	{
		// With createNew false, as in handleReverseMappedQuoteHistory, no entry is added.
		SymbolListenerInfo listenerInfo = symbols.get(symbol);
		if(listenerInfo==null && createNew)
		{
			listenerInfo = new SymbolListenerInfo(symbol);
			symbols.set(symbol, listenerInfo);
		}
		return listenerInfo;
	}
	private void handleReverseMappedQuoteHistory(XString quoteHistoryDataSymbol)
	{
		// The parser's first '|' field is the symbol. After three find('|') calls, an integer
		// ended by ':' is read as the request id, and the rest is split on '#' into non-empty
		// tokens.
		XStringParser parser=new XStringParser(quoteHistoryDataSymbol, 3);
		XString xCQGSymbol=parser.next('|');		
		
		if(!isCQGSymbol(xCQGSymbol))
			return;
		
		//parse contract month
		String contractMonth=null;
		Matcher m=FUTURE_CONTRACT_PATTERN.matcher(xCQGSymbol.getNative());
		if(m.matches() && m.groupCount()==2)
		{
			xCQGSymbol=XString.get(m.group(1));
			contractMonth=m.group(2);
		}
		
		List<String>stockList= getXigniteMappedCQGList(xCQGSymbol);
		if(stockList==null||stockList.isEmpty())
		{
			return;
		}
		
		parser.find('|');
		parser.find('|');
		parser.find('|');
		
		int requestId = parser.nextInteger(':');
		
		List<XString> tokenList = new ArrayList<XString>();
		
		while(!parser.isEmpty())
		{
			XString token = parser.next('#');
			if(token.isEmpty())
				continue;
			tokenList.add(token);
		}
		
		// The contract month is added back to each mapped symbol, so "X" with "Z5" is looked up in
		// the registry as "XZ5".
		for(int k=0; k<stockList.size(); k++)
		{
			String symb=stockList.get(k);
			if(contractMonth!=null)
			{
				symb=symb+contractMonth;
			}
			
			XString symbol=new XString(symb);
			
			SymbolListenerInfo symbolInfo = findSymbol(symbol, false);
			XLogger.log(xCQGSymbol+"-> CQG mapped quote history response for: "+symbol);			
			if(symbolInfo==null)
			{
				continue;
			}
			
			QuoteHistoryRequest request = null;
			synchronized(symbolInfo)
			{
				// The request id is matched against the entry's pending history requests under the
				// entry's lock; with no match the symbol is skipped.
				if(!symbolInfo.historyRequests.isEmpty())
				{
					request=symbolInfo.historyRequests.get(requestId);
				}
			}
			if(request==null)//no pending history request
			{
				continue;
			}
			
			if(hasHistoryData(symbol, request))//history data already present
			{
				continue;
			}
			
			// One Quote object is updated in place by each token and passed on every time. Tokens
			// leaving lastPrice at or below 0 are skipped, and historyStart precedes the first
			// priced token. historyFailed is sent when no token is priced, and every listener call
			// names the stripped symbol rather than the mapped one.
			Quote quote = new Quote(symbol);
			
			boolean historyReceived=false;
			
			for(int i=0; i<tokenList.size(); i++)
			{
				quote.update(tokenList.get(i), serverTime);
				double pr = quote.lastPrice;
				if(pr<=0)continue;

				if(!historyReceived)
				{
					//True for the first time
			    	historyReceived=true;
			    	request.listener.historyStart(xCQGSymbol);
				}
				request.listener.historyQuote(quote);
			}
			if(historyReceived)
			{
				request.listener.historyEnd(xCQGSymbol);
			}
			else
			{
				request.listener.historyFailed(xCQGSymbol);
			}
		}		
	}
	
	public void handleReverseCQGMappedQuoteHistory(XString quoteHistoryDataSymbol)
	{
		// Each message gets its own thread, so the caller returns at once.
		MappedHistoryThread thread = new MappedHistoryThread(quoteHistoryDataSymbol);
		thread.start();
	}
	private class MappedHistoryThread extends ProcessThread
	{
		private XString message;
		public MappedHistoryThread(XString msg)
		{
			message=msg;
		}
		
		 @Override
		 public void process()
		 {
        	 if(message==null)return;
        	 // Waits 3000 ms before handling the message. Exceptions are only printed, and the
        	 // thread is stopped afterwards.
        	 sleepMillis(3000);
 			try
 			{
 				handleReverseMappedQuoteHistory(message);
 			}
 			catch(Exception e)
 			{
 				e.printStackTrace();
 			}
        	 stopThread();
         }
	}

	public boolean isCQGSymbolConflictingWithOther(String symbol)
	{
		if(!isAuthorizedCQGData())
			return false;
		
		// Delegates to symbolMap.keyExistsWithValue; the XString overload adds input checks and a
		// live-data check.
		return symbolMap.keyExistsWithValue(symbol);
	}

	public boolean isCQGSymbolExcludingOther(String symbol) 
	{
		if(!isAuthorizedCQGData())
			return false;
		
		// Delegates to symbolMap.keyExistsWithoutValue once authorization passes.
		return symbolMap.keyExistsWithoutValue(symbol);
	}


	public boolean isCQGSymbolExcludingOther(XString xsym) 
	{
		// Null, empty or unaccepted symbols give false before the map is consulted.
		if(xsym==null)
			return false;;
		String symbol=xsym.getNative();
		if(StringUtil.isEmpty(symbol))
			return false;
		
		if(!belongToCQGSymbol(symbol))
			return false;
		
		return isCQGSymbolExcludingOther(symbol);
	}
	public boolean isCQGSymbolConflictingWithOther(XString xsym)
	{
		if(xsym==null)
			return false;;
		String symbol=xsym.getNative();
		if(StringUtil.isEmpty(symbol))
			return false;
		
		if(!belongToCQGSymbol(symbol))
			return false;
		
		// Besides the map entry, a conflict needs live data: a ticker found by name or as a group
		// root, reporting hasData. Any missing step gives false.
		if(!isCQGSymbolConflictingWithOther(symbol))
			return false;
		
		//check if there is data
		String cqgSymbol = conversion.getCQGSymbol(symbol);
		if(StringUtil.isEmpty(cqgSymbol))
		{
			return false;
		}
		
		TickerGroupSet tickGroupSet = CQGClient.getTickGroupSet();
 		
		
		Ticker ticker = tickGroupSet.findTickByTickName(cqgSymbol);//there is data in the given symbol
		if (ticker == null)
		{
			TickerGroup tickerGroup = tickGroupSet.findTickGroupByTickName(cqgSymbol);
			if(tickerGroup==null)
			{
				System.err.println("Conflicting "+cqgSymbol+" has no data (null group)");
				return false;
			}
			ticker = tickerGroup.findTickByRootTickName(cqgSymbol);
			if(ticker==null)
			{
				System.err.println("Conflicting "+cqgSymbol+" has no data (null)");
				return false;
			}
		}
		
		if(!ticker.hasData())//no quote
		{
			System.err.println("Conflicting "+cqgSymbol+" has no data");
			return false;
		}
		return true;
	}

	public boolean isCQGSymbolExcludeOtherData(XString xsym)
	{
		//check CQG symbol mapping list
		return isCQGSymbolConflictingWithOther(xsym)||
			isCQGSymbolExcludingOther(xsym);
	}
}
