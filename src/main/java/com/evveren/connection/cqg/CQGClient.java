/*
 * Keeps one WebSocket session to a market data server and drives it from a polling loop: each
 * process() call reconnects when the session is closed, and otherwise resolves queued symbols to
 * contract ids, sends pending unsubscriptions, subscribes resolved contracts and sends historical
 * time bar requests. Outgoing requests are protobuf ClientMsg messages sent as binary frames.
 * Replies arrive on the message handler registered in onConnect and are parsed into logon state,
 * ticker metadata, quotes, snapshots and time bars. Most state is static and shared: static add
 * and remove methods fill the pending lists, unsubscription sets, ticker group set and time bar
 * map, and the loop drains them. No request is sent until logon succeeds, and the base time from
 * logon anchors every time bar range.
 */
package com.evveren.connection.cqg;

import WebAPI_1.Webapi1;

import com.evveren.utils.Helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.MessageHandler;
import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;

/**
 * Registered as a javax.websocket client endpoint, so connectToServer calls onConnect and onClose
 * on this instance.
 */
@ClientEndpoint
public class CQGClient extends ProcessThread {
	
	
	/**
	 * After this many failed connects in a row, process() stops calling reset() and connect() and
	 * just runs the rest of the cycle.
	 */
	private static final int MAX_FAILED_ATTEMPTS = 10;

	
	/**
	 * Default endpoint; setURL replaces it only with a non-empty value.
	 */
	private String URL = "wss://demoapi.cqg.com";
	
	/**
	 * Static, so the session set in onConnect is the one every send method checks with isOpen()
	 * before writing.
	 */
	private static Session session;
	
	/**
	 * Credentials and label are read by logon() when the session opens, so setters must run before
	 * start().
	 */
	private static String userName  = "sampleuser";
	private static String password = "YOUR_PASSWORD";		
	private static String clientId = "YOUR_CLIENT_ID";
	private static String privateLabel = ""; // empty by default

	/**
	 * Set true in onConnect and never cleared outside reset(), so it reports that a connection has
	 * opened, not that one is still open.
	 */
	private static boolean connected = false;
	/**
	 * Gates processRequest in process() and short-circuits parseLogonResult once set.
	 */
	private static boolean logonSuccess = false;
	
	/**
	 * Captured at construction; runDurationMS is measured from here, not from start().
	 */
	private long  startTime = System.currentTimeMillis();
	/**
	 * Zero or negative keeps the loop running until stopped some other way.
	 */
	private long runDurationMS = 0; //  run  for unlimited time
	/**
	 * Shared counter for symbol resolution, time bar and time and sales request ids; replies are
	 * matched back by these ids.
	 */
	private int requestID = 0;
	/**
	 * Sent as the level of every market data subscription; unsubscribe sends level 0 instead.
	 */
	private int subscribeLevel = 4;     
	
	/**
	 * Stays -1 until a logon result arrives; otherwise it holds that result code (0 on success).
	 */
	private static int logonStatus = -1;
	
	/**
	 * Resolved tickers grouped by root, filled from symbol resolution replies and read for
	 * subscriptions and quote updates.
	 */
	private static TickerGroupSet  tickGroupSet = new TickerGroupSet();	
	
	/**
	 * Symbols waiting for resolution; each entry's resoluted flag marks whether its request was
	 * already sent.
	 */
	static TickerReqTimeList  tmpList       = new TickerReqTimeList();	
	static TickerReqTimeList  tmpChainList  = new TickerReqTimeList();	
	
	/**
	 * Pending historical bar requests, each carrying back days, bar unit and optional client
	 * request id.
	 */
	static TickerHistReqTimeList   tmpHistList =  new TickerHistReqTimeList();
	
	/**
	 * Symbols queued for unsubscription; the loop removes an entry once it is handled.
	 */
	private static UnSubscriptionSet   unsubscribeSet = new UnSubscriptionSet();
	private static UnSubscriptionSet   unsubscribeChainSet = new UnSubscriptionSet();
	
	/**
	 * Server base time from the logon result, used as the reference point for time bar ranges.
	 */
	private static String baseTime;	
	
	/**
	 * Running total of resolution requests sent since the last reset().
	 */
	private static int     resoluteCount   = 0;
	
	/**
	 * Only read and written through the static accessors below.
	 */
	private static int totalPriorityRoots   = 2;
	private static int totalNormalRoots     = 0;
			
	/**
	 * Bar unit codes passed to TimeBarParameters.setBarUnit and stored on each request for later
	 * lookup.
	 */
	public static final int dayBarUnit    = 6;
	public static final int hourBarUnit   = 7;
	public static final int minuteBarUnit = 8;
	
	/**
	 * Time bar tickers keyed by request id, so TimeBarReport replies can find the ticker their
	 * bars belong to.
	 */
	static TimeBarGroupMap  timeBarGroupMap = new TimeBarGroupMap(); 
	
	
	/**
	 * Created and started only when useMiniServer is true.
	 */
	private MiniServer miniServer;	
	
	private boolean useMiniServer = false;
	
	/**
	 * Counts consecutive connect failures; reset to 0 on a successful connect.
	 */
	private int failedCount = 0;
	
	public static String getBaseTime() {
		return baseTime;
	}

	/**
	 * A 50 ms sleep interval between loop passes.
	 */
	public CQGClient() {
		setSleepIntervalMS(50);
		
	}
	
	
	
	
	
	
	/**
	 * One loop pass. A closed or absent session leads to a full reset and reconnect and ends the
	 * pass, so requests are only attempted on the next pass after onConnect has sent logon and the
	 * logon reply has arrived.
	 */
	@Override
	public void process() {
		
		// Also taken before the first connect, since session starts null; once failedCount reaches
		// 10 this branch is skipped for good.
		if( failedCount < MAX_FAILED_ATTEMPTS && (session == null || !session.isOpen())) {
			reset();
			connect();
			return;
		}		

		if( logonSuccess) {
			processRequest();
		}

		// requestID wraps to a negative value after Integer.MAX_VALUE increments; for example
		// MAX_VALUE plus 1 becomes MIN_VALUE, and this puts it back at 0.
		if( requestID < 0)
			requestID = 0;   // reset id.

		// if set, stop after runDurationMS
		if( runDurationMS > 0 && (System.currentTimeMillis() - startTime > runDurationMS) ) {		
			// Closes the session, waits a second for the close to go through, then ends the
			// thread.
			closeSession();
			sleepMS(1000);
			stopThread();
		}
	}
	
	
	/**
	 * Order matters: resolution must come first so tickers get contract ids, unsubscription then
	 * clears symbols before subscribe could pick them up again, and history requests come last
	 * because they need resolved contracts.
	 */
	private void processRequest() {
		
		resoluteSymbol();
		
	
		unsubscribe();
		
		subscribe();	
		
		makeHistDataReqquest();
		
	}
	
	
	
	
	/*
	 * It shoud be done after subscribing symbols.
	 */
	private void makeHistDataReqquest() {
		// Asks the ticker groups to handle open interest before time bar requests are sent.
		tickGroupSet.subscribeToOpenInterest();
		requestHistData();
	}
	
	

	
	/**
	 * Clears all session state so the next connection starts with a fresh logon and request ids.
	 */
	private void reset() {
		requestID = 0;
		logonSuccess = false;
		logonStatus = -1;	
		session = null;
		connected = false;
		requestID =0;
		
		resoluteCount = 0;	
		
		// Clearing the resoluted flags makes resoluteSymbol send every pending symbol again on the
		// new session.
		for( TickerRequestTime t : tmpList) {
			t.setResoluted(false);
		}
		
		for( TickerRequestTime t : tmpChainList) {
			t.setResoluted(false);
		}
		
		// Delegates to the group set so subscriptions are sent again after reconnecting.
		tickGroupSet.resetSubscription();
		
	}
	

	
	
		
	
	
	/**
	 * Queues a symbol for resolution and then subscription, and cancels any pending unsubscription
	 * of the same symbol so the two do not conflict.
	 */
	public void addTick(String ticker) {
		if( StringUtil.isEmpty(ticker)) {
			return;
		}				
		TickerRequestTime tr = new TickerRequestTime(ticker);
		tmpList.add( tr);
		unsubscribeSet.removeSymbol(ticker);
		prn("After adding tick, current size=" + tmpList.size() );
	}
	
	
	
	/**
	 * Same as addTick but for the chain list, which is resolved on its own and unsubscribed
	 * through unsubscribeChainSet.
	 */
	public static void addChainTick(String ticker) {
		if( StringUtil.isEmpty(ticker)) {
			return;
		}	
		TickerRequestTime tr = new TickerRequestTime(ticker);
		tmpChainList.add( tr);						
		unsubscribeChainSet.removeSymbol(ticker);
	}
	
	/**
	 * Reports whether the symbol is still in the pending resolution list; an empty symbol gives
	 * false.
	 */
	public static boolean inRawRequestList(String symbol) {
		if( StringUtil.isEmpty(symbol) )
			return false;
		
		return tmpList.containsSymbol(symbol);
	}
	
	
	/**
	 * The add result is only logged; a request the list does not accept is dropped without notice.
	 */
	public static void addTickToHistList(String ticker,  int backdays, int barUnit) {
		if( StringUtil.isEmpty(ticker)) {
			return;
		}	
		
		TickerHistRequestTime t = new TickerHistRequestTime(ticker);
		t.setBackDays(backdays);
		t.setBarUnit(barUnit);
		
		boolean success = tmpHistList.add(t);
		
		if( success) {
			System.out.println("addTickToHistList: " + ticker +", backdays=" +backdays + ",barUnit=" + barUnit + " added: " +success);
		}
	}	
	
	
	/**
	 * type is stored as back days, so a zero or negative type falls back to 1. For example type -3
	 * becomes 1 and asks for bars from one unit before the base time. tickerkey becomes the client
	 * request id, used later to find or cancel this request.
	 */
	public static void requestMinuteBar(String ticker, int tickerkey, int type) {
		if( StringUtil.isEmpty(ticker)) {
			return;
		}	
		if( type <= 0) {
			type = 1;
		}
		
		TickerHistRequestTime t = new TickerHistRequestTime(ticker);
		t.setBackDays(type);
		t.setBarUnit(minuteBarUnit);
		t.setClientRequestId(tickerkey);
		
		boolean success = tmpHistList.add(t);
		
		System.out.println("addTickToHistList for minute bar: " + ticker +", clientRequestId=" + tickerkey + " added: " +success);
	}	
	
	
	
	
	/**
	 * Same as requestMinuteBar but with hourBarUnit.
	 */
	public static void requestHourBar(String ticker, int tickerkey, int type) {
		if( StringUtil.isEmpty(ticker)) {
			return;
		}	
		if( type <= 0) {
			type = 1;
		}
		
		TickerHistRequestTime t = new TickerHistRequestTime(ticker);
		t.setBackDays(type);
		t.setBarUnit(hourBarUnit);
		t.setClientRequestId(tickerkey);
		
		boolean success = tmpHistList.add(t);
		
		System.out.println("addTickToHistList for hour bar: " + ticker +", clientRequestId=" + tickerkey + " added: " +success);
	}	
	
	
	/**
	 * Drops a pending hour bar request matched by symbol and client request id; bars already
	 * received stay in the time bar map.
	 */
	public void cancelHourBarRequest(String ticker, int tickerkey) {
		if( StringUtil.isEmpty(ticker)) {
			return;
		}	
		
		tmpHistList.removeHourBarRequest(ticker, tickerkey);
				
	}	
	
	
	public void cancelMinuteBarRequest(String ticker, int tickerkey) {
		if( StringUtil.isEmpty(ticker)) {
			return;
		}	
		
		tmpHistList.removeMinuteBarRequest(ticker, tickerkey);				
	}	
	
	
	
	public void addPriorityTicker(String ticker) {
		
		if( StringUtil.isEmpty(ticker) ) {
			return;
		}
		
	}
	
	/**
	 * Queues the symbol with priority 1 and also registers it as a priority ticker in the group
	 * set.
	 */
	private void addPrioritySymbol(String ticker) {
		if( StringUtil.isEmpty(ticker)) {
			return;
		}		
		TickerRequestTime tr = new TickerRequestTime(ticker);
		tr.setPriority(1);  // set it as a high priority
		tmpList.add( tr);		
		unsubscribeSet.removeSymbol(ticker);
		
		tickGroupSet.addPriorityTicker(ticker);
	}
	

	
	
	/**
	 * Blocks until the handshake completes or fails; on success onConnect has already stored the
	 * session and sent logon. Any exception counts toward MAX_FAILED_ATTEMPTS.
	 */
	public  void connect() {
		System.out.println(CQGClient.class +  ": connecting to " + URL);
		try {
			session = Helper.createWebsocketClient().connectToServer(this, URI.create(URL));
			System.out.println(CQGClient.class +  ": connect: successful for " + URL);
			failedCount = 0;
		} catch (Exception e) {			
			System.out.println(CQGClient.class +  ": connect: failed for " + URL);
			failedCount++;
		}
	}
	
	public  void printData() {						
		int count = tickGroupSet.size();
		print("Final data size: \n" + count);	
		print(tickGroupSet);	
		print(timeBarGroupMap);
	}
	
	/**
	 * Sends a GOING_AWAY close with a reason, waits a second for the close, and dumps the
	 * collected data. The finally block closes the session again whether or not the first close
	 * threw.
	 */
	public void closeSession() {
		CloseReason.CloseCode closeCode = CloseReason.CloseCodes.GOING_AWAY;
		String userClosedReason = "Intended close";
		CloseReason closeReason = new CloseReason(closeCode, userClosedReason);
		try {
			session.close(closeReason);
			sleepMS(1000);
			
			if( !session.isOpen()) {
				System.out.println("session is closed.");
			}			
			printData();
		} catch (Exception e) {			
			e.printStackTrace();
		} finally {
			if( session != null ) {
				try {
					session.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	
	/**
	 * Builds the logon message from the current credentials and sends it as one binary frame. The
	 * reply is handled in parseLogonResult. Send errors are only printed, so a failed send leaves
	 * logonSuccess false.
	 */
	public void logon() {		
		Webapi1.Logon logon = Webapi1.Logon.newBuilder()
					.setUserName(userName)
					.setPassword(password)
                    .setClientId(clientId)
                    .setProtocolVersionMajor(1)
                    .setProtocolVersionMinor(2)
                    .setClientVersion("1.0")
                    .setPrivateLabel(getPrivateLabel())
                    .setCollapsingLevel(1)
                    .setDropConcurrentSession(true)  // drop a concurrent session of this user
                    .build();
		
		Webapi1.ClientMsg clientMsg = Webapi1.ClientMsg.newBuilder()
				.setLogon(logon)
				.build();		
		
		byte[] logonArr = clientMsg.toByteArray();		
			
		ByteBuffer buffer  = ByteBuffer.wrap(logonArr);

		try {
			session.getBasicRemote().sendBinary(buffer, true);			
			print("logon sent");
			
		} catch (IOException e) {
			System.out.println("Sending error:");			
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	
	/**
	 * Sends a Logoff message; nothing in this class waits for or parses the reply.
	 */
	public void logoff() {
		
		//From a client, terminate the authenticated session by sending the Logoff message.
		
		Webapi1.Logoff logoff = Webapi1.Logoff.newBuilder()                   
                  .setTextMessage("Please log me off")
                  .build();
		
		Webapi1.ClientMsg clientMsg = Webapi1.ClientMsg.newBuilder()
				.setLogoff(logoff)
				.build();		
		
		byte[] logoffArr = clientMsg.toByteArray();			
		
		ByteBuffer buffer  = ByteBuffer.wrap(logoffArr);

		
		
		try {
			session.getBasicRemote().sendBinary(buffer, true);
			System.out.println("logoff 1");
		} catch (IOException e) {
			System.out.println("Sending error:");			
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Drops the contract from both the ticker groups and the time bar map, called once the server
	 * confirms an unsubscription.
	 */
	private void removeTickByContractId(int contractID) {
		tickGroupSet.removeTickByContractId(contractID);
		timeBarGroupMap.removeTimeBarTickerByContractId(contractID);
	}
	
	
	/**
	 * A ticker counts as unsubscribed if it is in either the plain or the chain unsubscription
	 * set.
	 */
	private boolean isInUnsubscribeSet(TickerRequestTime trt) {
		if( isInUnsubscribeSet(trt, unsubscribeSet) ||
				isInUnsubscribeSet(trt, unsubscribeChainSet) ) {
			return true;
		}
		
		return false;
	}
	
	private boolean isInUnsubscribeSet(TickerRequestTime trt, UnSubscriptionSet tmpSet ) {
		if(   tmpSet.containsItem(trt) ) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Resolves the plain list first, then the chain list, each checked against its own
	 * unsubscription set.
	 */
	public void resoluteSymbol() {
		
		resoluteSymbol(tmpList, unsubscribeSet);
		
		resoluteSymbol(tmpChainList, unsubscribeChainSet);
	}
	
	
	/**
	 * Sends resolution requests for entries not yet marked. Entries queued for unsubscription are
	 * removed instead of resolved. A failed send with the session still open leaves the entry
	 * unmarked so it retries next pass; a closed session stops the loop. count counts only sent
	 * requests, and the check after the 151st stops the pass, so at most 151 requests go out per
	 * list per call.
	 */
	public void resoluteSymbol(TickerReqTimeList tmplist, UnSubscriptionSet tmpUnset) {
		
		TickerRequestTime trt = null;		
		int count = 0;
		String ticker;
		
		for( TickerRequestTime t : tmplist) {
			trt = (TickerRequestTime)t;
			if( trt.isResoluted()) {
				continue;
			}
			
			ticker = trt.getTicker();
			if( isInUnsubscribeSet(trt,tmpUnset) ) {				
				tmplist.remove(trt);
				continue;
			}			
			
			
			if( resoluteSymbol(ticker)) {
				trt.setResoluted(true);
				count++;
			} else {
				if( session != null && session.isOpen()) {
					// do nothing
				} else {
					break;
				}
			}
			
											
			if( count > 150 ) {
				prn("break");
				break;
			}
				
		}
		
		resoluteCount += count; 
		
		prn("Resulote Count=" + resoluteCount);		
	}
	
	
	/*
	 * Return true if success. Here success means message has been sent out succesfully. 
	 * It doesn't mean resulotion is done.
	 */
	public boolean resoluteSymbol(String symbolName) {
		
		// Without an open session nothing is sent and the caller treats the symbol as not yet
		// resolved.
		if( session == null || !session.isOpen()) {
			return false;
		}
		
		try {
			Webapi1.SymbolResolutionRequest symbolRequest = Webapi1.SymbolResolutionRequest.newBuilder()
	                .setSymbol(symbolName)
	                .build();
			
			// Each resolution request takes the next requestID, then the counter moves on.
			Webapi1.InformationRequest infoRequest = Webapi1.InformationRequest.newBuilder()
	                .setSymbolResolutionRequest(symbolRequest)
	                .setId(requestID++)
	                .build();
			
			Webapi1.ClientMsg infoMsg = Webapi1.ClientMsg.newBuilder()
					.addInformationRequest(infoRequest)
					.build();
			
			
			byte[] infoArr = infoMsg.toByteArray();
			
			ByteBuffer buffer  = ByteBuffer.wrap(infoArr);
			
			
			session.getBasicRemote().sendBinary(buffer, true);	
			
			print("resolute: " + symbolName );
			return true;
		}  catch (Exception e) {
			System.err.println("resoluteSymbol sending error:");			
			e.printStackTrace();
			return false;
		}
		
	}
	
	
	
	
	/**
	 * Walks each ticker group and, per group, first tries the requested matched ticker, then every
	 * unsubscribed ticker with a contract id. A negative contract id means not yet resolved and is
	 * skipped.
	 */
	public void subscribe() {
		
		int total = 0;
		int count = 0;
		Ticker t  = null;
		
		for( TickerGroup group : tickGroupSet ) {
			
			if( session == null || !session.isOpen()) {
				break;
			}
			
			t = group.findTickByTickName(group.getTickRequestMatched());
			// The matched ticker is subscribed before the rest of its group and is not counted
			// toward the limits below.
			if( t != null && t.getContractId() >=0 && subscribe(t.getContractId() ) ) {
				t.setSubscribed(true);
			}
			
			count = 0;
			for( Ticker tick : group) {				
				if( tick.isSubscribed()) {
					continue;
				}
				
				int contractId = tick.getContractId();
				
				if( contractId < 0) {
					continue;
				}
				
				if( subscribe(contractId) ) {
					tick.setSubscribed(true);
					print("--Subscribed for contract id =" + contractId);
				}  else {
					// A failed send with the session still open falls through and still counts
					// toward the limits; a closed session ends this group.
					if( session != null && session.isOpen()) {
						// do nothing
					} else {
						break;
					}
				}
							
				count++;
				total++;
				
				// count counts attempts in this group, so a group stops after 151 attempts.
				if( count > 150) {
					break;
				}
				
				
			}
			
			// Limit subscription number for one client session.
			if( total > 200) {
				break;
			}
			
		}		

	}	
	
	
	 
	/**
	 * Sends one MarketDataSubscription at subscribeLevel for the contract. True means the frame
	 * was written, not that the server accepted it; acceptance is reported in
	 * MarketDataSubscriptionStatus.
	 */
	public boolean subscribe(int contractId) {
		
		if( session == null || !session.isOpen()) {
			return false;
		}
		
		try {	
			
			Webapi1.MarketDataSubscription  dataSubs = Webapi1.MarketDataSubscription.newBuilder()
						.setContractId(contractId)
					    .setLevel(subscribeLevel)
						.build();
			
			
			Webapi1.ClientMsg dataMsg = Webapi1.ClientMsg.newBuilder()
					.addMarketDataSubscription(dataSubs)
					.build();
			
			byte[] dataArr = dataMsg.toByteArray();
			
			ByteBuffer buffer  = ByteBuffer.wrap(dataArr);
			

			session.getBasicRemote().sendBinary(buffer, true);
			
			return true;
			
		} catch (IOException e) {
			System.err.println("subscribe sending error:");			
			e.printStackTrace();
		} catch (Throwable e) {			
			e.printStackTrace();
		}
		
		return false;
	}
	

	
	/**
	 * Level 0 in a MarketDataSubscription asks the server to drop the subscription. The ticker is
	 * only removed locally when parseRealTimeData sees status 0 at level 0.
	 */
	private boolean unsubscribe(int contractID) {
		
		if( session == null || !session.isOpen()) {
			return false;
		}
		
		try {
			
			Webapi1.MarketDataSubscription  dataSubs = Webapi1.MarketDataSubscription.newBuilder()
					.setContractId(contractID)
					.setLevel(0)    // 0 for unsubscribe
					.build();
			
			Webapi1.ClientMsg dataMsg = Webapi1.ClientMsg.newBuilder()
					.addMarketDataSubscription(dataSubs)
					.build();
			
			
			byte[] dataArr = dataMsg.toByteArray();
			
			ByteBuffer buffer  = ByteBuffer.wrap(dataArr);
			

			session.getBasicRemote().sendBinary(buffer, true);	
			
			print("unsubscribed for contract id=" + contractID);
			return true;
		} catch (IOException e) {
			System.err.println("unsubscribe sending error:");			
			e.printStackTrace();
		} catch (Throwable e) {			
			e.printStackTrace();
		}	
		
		return false;
	}
	
	
	private void unsubscribe() {
		
		unsubscribe(unsubscribeSet);
		unsubscribe(unsubscribeChainSet);
	}
	
	/**
	 * Handles each queued symbol by looking it up first by ticker name and then by root name. A
	 * symbol not found, or one without a contract id, is simply dropped from the set. A ticker
	 * with no data is removed locally without a server message. Otherwise an unsubscribe is sent,
	 * and the entry leaves the set only if the send succeeded, so failed sends retry next pass.
	 */
	private void unsubscribe(UnSubscriptionSet unSubscribeSet) {
		
		if( unSubscribeSet.isEmpty()) {
			return;
		}
		
		
		Ticker ticker;
		for( TickerActionTime s : unSubscribeSet) {
			ticker = tickGroupSet.findTickByTickName(s.getTicker());
			if( ticker == null) {
				ticker = tickGroupSet.findTickByRootTickName(s.getTicker());
			}
			
			if( ticker == null) {
				print("unsubscribe cannot find ticker: " + s.getTicker());				
				unSubscribeSet.removeItem(s);
				continue;
			}
			
			if( ticker.getContractId() < 0) {
				unSubscribeSet.removeItem(s);
				continue;
			}
			
			if( !ticker.hasData()){
				// directly remove no data ticker				
				unSubscribeSet.removeItem(s);
				tickGroupSet.removeTickByContractId(ticker.getContractId());
				print("directly removed ticker: " + ticker.getTicker() + ", contractId=" + ticker.getContractId());
				continue;
			}
				
			
			
			if( unsubscribe(ticker.getContractId()) ) {
				unSubscribeSet.removeItem(s);
			}
			
		}
	}
	
	
	/**
	 * Sends up to 20 time bar requests per call. A pending request whose ticker is not resolved
	 * yet triggers a symbol resolution and waits for a later pass. For each resolved one, a
	 * TimeBarTicker is registered under a fresh request id before sending, so the reply can be
	 * matched even if it comes back quickly.
	 */
	private void requestHistData()  {
		
		if( tmpHistList.isEmpty()) {
			return;
		}
		
		int count = 0;
		
		int contractId;
		TickerHistReqTimeList  removeList = new TickerHistReqTimeList();
		
		for( TickerHistRequestTime  tt : tmpHistList) {
			
			// Requests that are not ready for a new subscription are passed over this pass.
			if( !tt.readyForNewSubscrition() ) {
				continue;
			}
			
			// Resolved requests that are overtime are collected here and removed from the pending
			// list after the loop, not during it.
			if( tt.isResoluted() && tt.overtime()) {
				removeList.add(tt);
				System.err.println("  overtime =" +tt);
			}
			
			String ticker = tt.getTicker();
			Ticker t0 = tickGroupSet.findResolutedTickByName(ticker);			
			if( t0 == null) {
				// The resoluted flag on the request marks that a resolution was sent, so the
				// symbol is not resolved again on every pass.
				if( !tt.isResoluted() && resoluteSymbol(ticker) ) {
					tt.setResoluted(true); 
				}				
				continue;
			}
			
			contractId = t0.getContractId();
			if( contractId < 0) {
				continue;
			}
			
			tt.setPriceScale(t0.getPriceScale());
			tt.setContractId(contractId);
			
			// Takes the current id for this request and advances the shared counter; the local
			// copy is what links the map entry to the server reply.
			int requestID = this.requestID++;
			TimeBarTicker timeBarTicker = new TimeBarTicker();
			timeBarTicker.setTicker(t0.getTicker());
			timeBarTicker.setRequestId(requestID);
			timeBarTicker.setContractId(contractId);
			timeBarTicker.setPriceScale(t0.getPriceScale());
			timeBarTicker.setBackDays(tt.getBackDays());
			timeBarTicker.setBarUnit(tt.getBarUnit());
			timeBarTicker.setClientRequestId(tt.getClientRequestId());
			
			timeBarGroupMap.addTimeBarTicker(timeBarTicker);
																							
			// requestTimeBar returns -1 on a send failure; the map entry is then removed so no
			// orphan waits for bars that were never requested.
			if( requestTimeBar(contractId, tt.getBackDays(), tt.getBarUnit(), requestID) < 0) {
				timeBarGroupMap.removeTimeBarTickerByRequestID(requestID);
				continue;
			}
												
			tt.setSubscribed(true);
			tt.updateLastSubscribeTime();			
										
			print("TimeBar requestID=" + requestID + ", symbol=" + tt.toKeyString());
			
			count++;
			
			if( count >= 20) {
				break;
			}
			
												
		}
		
		// Removal happens after the loop so the pending list is not changed while it is being
		// walked.
		tmpHistList.removeAll(removeList);
		removeList.clear();
		removeList = null;
		
	}

	
	
	
	private boolean requestQuoteHistory(int contractID) {
		try {
			long fMS = MNUtil.getMilliscondsRelativeToBaseTime(baseTime, -9);
			
			System.out.println("TimeAndSales MS=" +fMS);
			
			Webapi1.TimeAndSalesParameters tasParam =  Webapi1.TimeAndSalesParameters.newBuilder()
	                   .setContractId(contractID)
	                   .setLevel(3)
	                   .setFromUtcTime(fMS)
	                   .build();
			
			// request ID
			System.out.println("TimeAndSales request id=" +requestID);
				
			Webapi1.TimeAndSalesRequest tasReq =  Webapi1.TimeAndSalesRequest.newBuilder()
	                   .setRequestId(requestID++)
	                   .setTimeAndSalesParameters(tasParam)
	                   .setRequestType(1) // 1 (HISTORICAL), 2 (REAL_TIME), 3 (HISTORICAL_AND_REAL_TIME)
	                   .build();
			
			Webapi1.ClientMsg taskmsg = Webapi1.ClientMsg.newBuilder()
					.addTimeAndSalesRequest(tasReq)
					.build();
			
			byte[] bTASRequest = taskmsg.toByteArray();
			
			ByteBuffer buffer = ByteBuffer.wrap(bTASRequest);
			
			session.getBasicRemote().sendBinary(buffer, true);	
						
			return true;
		} catch (IOException e) {
			System.out.println("Sending error:");			
			e.printStackTrace();
		} catch (Throwable e) {			
			e.printStackTrace();
		}		
		
		return false;
	}
	
	
	/**
	 * The range runs from -backDays to 0 relative to baseTime, in the units the helper uses. For
	 * example backDays 5 asks for bars from offset -5 up to the base time. The given requestID is
	 * returned on success and -1 on any failure, including a missing session.
	 */
	private int requestTimeBar(int contractID, int backDays, int barUnit, int requestID) {
		try {
			long fMS = MNUtil.getMilliscondsRelativeToBaseTime(baseTime, -backDays); 
			long tMS = MNUtil.getMilliscondsRelativeToBaseTime(baseTime, 0);
			// DEBUG only adds readable start and end dates to the log.
			if( DEBUG) {
				String date1 = MNUtil.getDatetime(baseTime, fMS);
				String date2 = MNUtil.getDatetime(baseTime, tMS);
				print("TimeBar date1 =" + date1);
				print("TimeBar date2 =" + date2);
			}
			
			Webapi1.TimeBarParameters timeBarParam =  Webapi1.TimeBarParameters.newBuilder()
	                   .setContractId(contractID)
	                   .setBarUnit(barUnit) // 6 = day, 7 = hour, 8 = minute
	                   .setFromUtcTime(fMS)
	                   .setToUtcTime(tMS)	                   
	                   .build();			
					
			Webapi1.TimeBarRequest timeBarReq =  Webapi1.TimeBarRequest.newBuilder()
	                   .setRequestId(requestID)
	                   .setTimeBarParameters(timeBarParam)
	                   .setRequestType(1) // 1 (HISTORICAL),  2 (REAL_TIME), 3 (HISTORICAL_AND_REAL_TIME)
	                   
	                   .build();
			
			
			Webapi1.ClientMsg timeBarmsg = Webapi1.ClientMsg.newBuilder()
					.addTimeBarRequest(timeBarReq)
					.build();
			
			byte[] bTimeBarRequest = timeBarmsg.toByteArray();
			
			ByteBuffer buffer = ByteBuffer.wrap(bTimeBarRequest);
			
			session.getBasicRemote().sendBinary(buffer, true);	
						
			return requestID;
		} catch (IOException e) {
			System.out.println("Sending error:");			
			e.printStackTrace();
		} catch (Throwable e) {			
			e.printStackTrace();
		}		
				
		return -1;
	}
	
	
	
	
	private TimeBarTicker getTimeBarTickerByRequestId(int requestID) {
				
		return timeBarGroupMap.findTimeBarTickerByRequestId(requestID);
	}
	
	
	
	
	
	/**
	 * Returns null when the bytes do not parse, and processServerMsg then ignores the frame.
	 */
	private Webapi1.ServerMsg parseServerMessage(byte[] byteArray) {
		
		Webapi1.ServerMsg serverMsg = null;
		
		try {
			serverMsg = Webapi1.ServerMsg.parseFrom(byteArray);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return serverMsg;
		
	}	

	
	
	/**
	 * One frame can carry several kinds of report, so every parser runs on each message. A parser
	 * finds empty lists or default values when its part is absent.
	 */
	private void processServerMsg(byte[] msg) {
		Webapi1.ServerMsg serverMsg =  parseServerMessage(msg);
		
		if( serverMsg == null) {
			return;
		}
		
		parseLogonResult(serverMsg);
		
		parseMetaData( serverMsg);
		
		parseRealTimeData(serverMsg);
		
		parseHistData(serverMsg);
		
		parseTimeBar(serverMsg);
		
	}
	
	/**
	 * Protobuf getters return a default result with code 0 and user id 0 when a message has no
	 * logon result, so the success test needs userId greater than 0. A positive code records the
	 * failure code and text without setting logonSuccess.
	 */
	private void parseLogonResult(Webapi1.ServerMsg serverMsg) {
		
		if( logonSuccess) {
			return;
		}
		
		try {
			
			Webapi1.LogonResult result   = serverMsg.getLogonResult();
			
			if( result.getResultCode() == 0 &&  result.getUserId() > 0) {				
				logonSuccess = true;
				print(this.userName + " logonSuccess: " + logonSuccess);
				prn("logon result code: " + result.getResultCode());	
				// Stored before any request is sent; time bar ranges are computed from it.
				baseTime = result.getBaseTime();
				logonStatus = result.getResultCode();								
				int userId = result.getUserId();
				
				print("user_id=" + userId);	
				print("baseTime=" + baseTime);
			} else if( result.getResultCode() > 0) {
				String msg = result.getTextMessage();
				logonStatus = result.getResultCode();
				System.out.println(msg);
			}			
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		
	}
	
	
	/**
	 * Turns symbol resolution replies into tickers. The title is the ticker name except for
	 * symbols isEuronext accepts, which use the contract symbol. Symbols failing isSymbolAccepted
	 * are skipped. A ticker already resolved with the same contract id is left alone, while a new
	 * or changed one gets id, price scale, description and resoluted set before it is added to the
	 * group set.
	 */
	private void parseMetaData(Webapi1.ServerMsg serverMsg) {
		
		try {
			List<Webapi1.InformationReport>  rList =  serverMsg.getInformationReportList();			
					
			for( Webapi1.InformationReport r : rList) {
				
				Webapi1.SymbolResolutionReport  sReport = r.getSymbolResolutionReport();
					
				Webapi1.ContractMetadata  meta = sReport.getContractMetadata();
				int contractId = meta.getContractId();
				String ticker = meta.getTitle();
				if( StringUtil.isEmpty(ticker)) {
					continue;
				}

				if( !isSymbolAccepted(meta.getContractSymbol()) ) {
					print("Skip a not-accepted symbol: " + meta.getContractSymbol());
					continue;
				}
				
				if( isEuronext(meta.getContractSymbol()) ) {
					ticker = meta.getContractSymbol();
				}
				
				double minTick = meta.getCorrectPriceScale();				
								
				String description = meta.getDescription();
				
				Ticker t = tickGroupSet.findTickByTickName(ticker);
				
				if( t == null) {
					t = new Ticker();
				} else {
					if( t.getContractId() == contractId && t.isResoluted()) {
						continue;
					}
				}
				
				
				t.setContractId(contractId);
				t.setPriceScale(minTick);
				t.setTicker(ticker);
				t.setResoluted(true);
				t.setDescription(description);									
				
				
				if( tickGroupSet.addTick(t)) {
					prn("tick added: " + t);
				}			
				
				print("meta: contract_id=" + contractId +", symbol="+  meta.getContractSymbol() +", title="+ ticker);
				prn(" the tick list size=" +tickGroupSet.getTickSize() +  "\n");
				
				
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}	
	
	
	
	/**
	 * Compares the new quote against the stored one before it is overwritten. For example a stored
	 * price of 100 and a new price of 105 give direction 1; equal values give 0.
	 */
	private void setChangeDirection(Webapi1.Quote newQ, QuoteMN  q) {
		// price
		if( newQ.getPrice() > q.getPriceInt()) {
			q.setPriceChangeDirection(1);
		} else if( newQ.getPrice() < q.getPriceInt() ) {
			q.setPriceChangeDirection(-1);
		} else {
			q.setPriceChangeDirection(0);
		}		
		
		// volume
		if( newQ.getVolume() > q.getVolume()) {
			q.setSizeChangeDirection(1);
		} else if( newQ.getVolume() < q.getVolume()) {
			q.setSizeChangeDirection(-1);
		} else {
			q.setSizeChangeDirection(0);
		}
	}
		
	
	/**
	 * Same comparison for total volume: a rise gives 1, a fall gives -1, no change gives 0.
	 */
	private void setSnapshotChangeDirection(Webapi1.MarketSnapshotValues newSnap, Snapshot snap) {
		if( newSnap.getTotalVolume() > snap.getTotalVolume() ) {
			snap.setVolumeChangeDirection(1);
		} else if ( newSnap.getTotalVolume() < snap.getTotalVolume()) {
			snap.setVolumeChangeDirection(-1);
		} else {
			snap.setVolumeChangeDirection(0);
		}
	}
	
	
	/**
	 * A snapshot with all six price fields at zero is treated as empty and leaves the stored
	 * snapshot unchanged.
	 */
	private boolean hasValidData(Webapi1.MarketSnapshotValues s) {
		
		if( s == null) {
			return false;
		}
		
		if( s.getHighPrice() == 0 && s.getLowPrice() == 0 && s.getClosePrice() == 0 
				&& s.getOpenPrice() == 0 && s.getYesterdayClose() == 0 && s.getYesterdaySettlement() == 0) {
			return false;
		
		}
		
		return true;
	}
	
	/**
	 * First handles subscription status: level 0 with status 0 confirms an unsubscription and
	 * removes the contract locally. Then, for each real-time data item of a known contract, quotes
	 * are merged by type into the ticker's quote list and the snapshot is overwritten when it has
	 * non-zero prices.
	 */
	private void parseRealTimeData(Webapi1.ServerMsg serverMsg) {
		
		try {
			List<Webapi1.MarketDataSubscriptionStatus>  statusList =  serverMsg.getMarketDataSubscriptionStatusList();
			
			int contractId;
			int level;
			int resultCode;
			
			for( Webapi1.MarketDataSubscriptionStatus status : statusList) {
				contractId = status.getContractId();
				level  = status.getLevel();
				resultCode = status.getStatusCode();
				
				if( level==0 && resultCode == 0) {
					removeTickByContractId(contractId);	
					prn("MarketDataSubscriptionStatus=" +status);
					prn("removed ticker contract ID="+ contractId);
				}
				
			}	
			
			
			int size = serverMsg.getRealTimeMarketDataCount();
			if( size == 0) {
				return;
			}
			int dataIndex = 0;
			
			
			for( Webapi1.RealTimeMarketData  data : serverMsg.getRealTimeMarketDataList()) {				
				prn(" data index=" + (dataIndex++) );
				prn("  data=" + data);											 
				
				contractId = data.getContractId();
				
				// Data for a contract no longer tracked, for example just unsubscribed, is
				// ignored.
				Ticker mTicker = tickGroupSet.findTickByContractId(contractId);
				if(   mTicker == null) {
					continue;
				}
				
				QuoteList  quoteList   = mTicker.getQuoteList();
				
				QuoteMN    tmpQuote = null;
				int qType = -1;
			
				boolean exist = false;
				
				
				for( Webapi1.Quote quote : data.getQuoteList()  ) {					
			
					qType = quote.getType();			
					// One stored quote per quote type; a type not seen before gets a new QuoteMN
					// appended after its fields are filled.
					tmpQuote = quoteList.findByType(qType);
					
					exist = true;
					
					if( tmpQuote == null) {
						tmpQuote = new  QuoteMN();						
						exist = false;
					}
					
					if(  exist ) {
						setChangeDirection(quote, tmpQuote);
					}
					
					tmpQuote.setType(qType);  
					tmpQuote.setPrice(quote.getPrice());

					tmpQuote.setQuote_utc_time(quote.getQuoteUtcTime());
					tmpQuote.setVolume(quote.getVolume());

					if( !exist ) {
						quoteList.add(tmpQuote);
					}
					
				}
									
				
				Snapshot mSnapshot       = mTicker.getSnapshot();				
				
				Webapi1.MarketSnapshotValues tmpSnap = data.getSnapshotValues();
				
				if( !hasValidData(tmpSnap)) {
					continue;
				}
				
				// change direction setting has to be done before updating the snapshot. Otherwise, it will be wrong.
				setSnapshotChangeDirection(tmpSnap, mSnapshot);				
				
				
				mSnapshot.setHighPrice(tmpSnap.getHighPrice());
				mSnapshot.setClosePrice(tmpSnap.getClosePrice());
				mSnapshot.setLowPrice(tmpSnap.getLowPrice());
				mSnapshot.setOpenPrice(tmpSnap.getOpenPrice());
				mSnapshot.setTotalVolume(tmpSnap.getTotalVolume());
				mSnapshot.setYesterdayClose(tmpSnap.getYesterdayClose());
				mSnapshot.setYesterdaySettlement(tmpSnap.getYesterdaySettlement());
				
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
	
	
	
	/**
	 * Only logs time and sales reports; no data from them is stored.
	 */
	private void parseHistData(Webapi1.ServerMsg serverMsg) {
		
		try {
			
			List<Webapi1.TimeAndSalesReport> tSalesList =  serverMsg.getTimeAndSalesReportList();
			
			int size = tSalesList.size();
			if( size == 0) {
				return;
			}
			
			prn("TimeAndSalesReport count = " +size);
			
			int dataIndex = 0;
				
			for( Webapi1.TimeAndSalesReport  data : tSalesList) {				
				prn(" TimeAndSalesReportdata index=" + (dataIndex++) );				
				
				List<Webapi1.Quote>   qList    = data.getQuoteList();
				
				prn("TimeAndSalesReport qList size=" +qList.size());
				
				boolean isComplete = data.getIsReportComplete();
				String msg = data.getTextMessage();
				
				int requestID = data.getRequestId();
				int resultCode = data.getResultCode();
				prn("resultCode=" + resultCode);
				print("request id=" +requestID);
				prn("complete=" + isComplete);
				prn("msg="+ msg);				
				
			}			
			
			prn("TimeAndSalesReport data end\n");
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
	
	
	/**
	 * Matches each TimeBarReport to its TimeBarTicker by request id and appends its non-empty
	 * bars. A ticker is marked not displayed and incomplete while bars arrive, and complete only
	 * when a report says so. A reply whose request id has no ticker, for example one already
	 * cancelled, is logged and skipped.
	 */
	private void parseTimeBar(Webapi1.ServerMsg serverMsg) {
		
		try {
			
			List<Webapi1.TimeBarReport> timeBarList =  serverMsg.getTimeBarReportList();
			
			int size = timeBarList.size();
			if( size == 0) {
				return;
			}
			
			prn("TimeBarReport count = " +size);
			
			// running total of bars over all reports
			int dataIndex = 0;							
			
			for( Webapi1.TimeBarReport  data : timeBarList) {								
				
				prn(" TimeBarReport index=" + dataIndex);
										
				boolean isComplete = data.getIsReportComplete();
				String msg = data.getTextMessage();				
				int requestID = data.getRequestId();				
				int resultCode = data.getStatusCode();
				
				int  barSize = data.getTimeBarCount();
				
				prn("resultCode=" + resultCode);
				prn("request id=" + requestID);
				prn("complete=" + isComplete);
				prn("msg="+ msg);				
				
				dataIndex += barSize;
				prn("count =" + dataIndex);
				
				
				TimeBarTicker timeBarTicker = getTimeBarTickerByRequestId(requestID);
								
				
				if( timeBarTicker == null) {				
					System.err.println("Cannot find TimeBarTicker, request ID=" +requestID);
					continue;
				}
					
				timeBarTicker.setDisplayed(false);
				timeBarTicker.setDataComplete(false);
				
				TimeBarMN  bar = null;
				Webapi1.TimeBar tBar;
				// Ends up holding the last positive open interest in the report. For example bars
				// with 0, 120 and 0 leave 120, which is then copied onto the resolved ticker.
				long openInterest = 0;
				List<Webapi1.TimeBar>   timeBar =  data.getTimeBarList();
				
				for( int i=0; i < timeBar.size(); i++) {
				
					tBar   = timeBar.get(i);
					
					if( !hasValidData(tBar) ) {
						continue;
					}
					
					bar = new TimeBarMN(timeBarTicker);
					bar.setBar_utc_time(tBar.getBarUtcTime());
					bar.setClosePrice(tBar.getClosePrice());
					bar.setHighPrice(tBar.getHighPrice());
					bar.setLowPrice(tBar.getLowPrice());
					bar.setOpenPrice(tBar.getOpenPrice());
					bar.setTradeDate(tBar.getTradeDate());
					bar.setVolume(tBar.getVolume());
					bar.setOpenInterest(tBar.getOpenInterest());
					bar.setCommodityVolume(tBar.getCommodityVolume());
					bar.setCommodityOpenInterest(tBar.getCommodityOpenInterest());
														

					timeBarTicker.add(bar);
					if( tBar.getOpenInterest() > 0) {
						openInterest = tBar.getOpenInterest(); 
					}
				}
				
				
				if( openInterest > 0) {
					Ticker t = tickGroupSet.findTickByContractId(timeBarTicker.getContractId());
					if( t != null) {
						t.setOpenInterest(openInterest);
					}					
				}
				
				
				if( isComplete ) {
					timeBarTicker.setDataComplete(true);
				}
					
			}
									
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * A bar whose open, high, low and close are all zero is skipped, not stored.
	 */
	private boolean hasValidData(Webapi1.TimeBar timeBar) {
		
		if( timeBar == null) {
			return false;
		}
		
		if(     timeBar.getOpenPrice() == 0 && timeBar.getHighPrice() == 0 && timeBar.getLowPrice() == 0 && timeBar.getClosePrice() == 0 ) {
			return false;
		}
			
		return true;
	}
	
	
	private void showMessage(byte[] msg) throws UnsupportedEncodingException {
	    String result = new String(msg, "UTF-8");
	    System.out.println(" Received message: " + result);
	}
	
		 
	  
	/**
	 * Stores the session for all senders, registers the binary handler, then sends logon. The
	 * handler is registered before logon goes out so the logon reply is not missed.
	 */
	@OnOpen
	public void onConnect(Session session) {
		
		print("connected at " + new Date());
		
		CQGClient.session = session;
		connected = true;		
		session.addMessageHandler(new MessageHandler.Whole<byte[]>() {
						
			@Override
		     public void onMessage(byte[] msg) {
				try {		            
		           // Exceptions are caught per frame so one bad message does not stop later ones.
		           processServerMsg(msg);		           
		         } 
				catch (Exception e) {
		           e.printStackTrace();
		         }
		     }
		 });
		 
		 logon();
	}
	
	
	 @OnClose
	 public void onClose(CloseReason  reason) {
		 
		 print(reason);		 
		 print("Session closed: close code =" + reason.getCloseCode());
		 print("Session close time: " + new Date());
	 }
	
	 
	public static TickerGroupSet getTickGroupSet() {
		return tickGroupSet;
	}
	
	
	/**
	 * Looks up the group holding the symbol and records the symbol as the one requested on that
	 * group.
	 */
	public TickerGroup getTickList(String symbol) {
		
		TickerGroup tk = tickGroupSet.findTickGroupByTickName(symbol);
		tk.setTickRequested(symbol);
				
		return tk;		
	} 	

	
	public  void setRunDurationMS(long runDurationMS) {
		this.runDurationMS = runDurationMS;
	}

	
	
	
	public void setURL(String uRL) {
		if( StringUtil.isEmpty(uRL))
			return;
		
		URL = uRL;
	}
	

	public void setUserName(String userName) {
		if( StringUtil.isEmpty(userName))
			return;
		
		this.userName = userName;
	}
	
	public String getUserName() {
		return this.userName;
	}
	
	

	

	
	public void setPassword(String password) {
		if( StringUtil.isEmpty(password))
			return;
		
		this.password = password;
	}
	
	
	
	
	
	public  static int getLogonStatus() {
		return logonStatus;
	}

	
	public static boolean isConnected() {
		return connected;
	}
	
	public void requestGroupData(String tick) {
		
		tickGroupSet.requestGroupData(tick);
	}	
	
	
	public void stopGroupData(String tick) {
		
		tickGroupSet.stopGroupData(tick);
		
	}	

	
	
	/**
	 * If the group set says the symbol cannot be removed, it only leaves the pending list and no
	 * unsubscribe is sent. Otherwise it is queued in unsubscribeSet for the next processRequest
	 * and taken off the pending list.
	 */
	public static  void removeSymbol(String symbol) {
		
		System.out.println("CQGCLient removeSymbol: " +  symbol);
		boolean can =  tickGroupSet.canRemoveSymbol(symbol);
				
		if( !can) {		
			tmpList.removeSymbol(symbol);
			System.out.println("CQGCLient removeSymbol cannot unsubscribe: " +  symbol);
			return;
		}
		
		
		TickerActionTime t = new TickerActionTime(symbol);
		
		unsubscribeSet.add(t);
		
		tmpList.removeSymbol(symbol);
		
	}
	
	
	/**
	 * Always queues the chain symbol for unsubscription, with no canRemoveSymbol check.
	 */
	public static  void removeChainSymbol(String symbol) {
		System.out.println("CQGCLient removeChainSymbol: " +  symbol);
		TickerActionTime t = new TickerActionTime(symbol);					
		unsubscribeChainSet.add(t);
		
		tmpChainList.removeSymbol(symbol);
	}
	


	
	
	/**
	 * Removes the ticker from both pending lists and the group set by contract id with no server
	 * message, so any server subscription stays active.
	 */
	public static void removeTickerWithoutUnsubscribe(Ticker ticker) {
		if( ticker == null) {
			return;
		}
		
		if(tmpList.removeSymbol(ticker.getTicker())) {
			System.out.println("ticker removed in tmpList without unsubscribe: " + ticker.getTicker() + ", contractId=" + ticker.getContractId());
		}
		
		if(tmpChainList.removeSymbol(ticker.getTicker())) {
			System.out.println("ticker removed in tmpChainList without unsubscribe: " + ticker.getTicker() + ", contractId=" + ticker.getContractId());
		}
		
		if(tickGroupSet.removeTickByContractId(ticker.getContractId())) {
			System.out.println("ticker removed in tickGroupSet without unsubscribe: " + ticker.getTicker() + ", contractId=" + ticker.getContractId());
		}
		
	}
	
	
	
	
	
	
	
	public static int getTotalPriorityRoots() {
		return totalPriorityRoots;
	}


	public static void setTotalPriorityRoots(int totalPriorityRoots) {
		CQGClient.totalPriorityRoots = totalPriorityRoots;
	}


	public static int getTotalNormalRoots() {
		return totalNormalRoots;
	}


	public static void setTotalNormalRoots(int totalNormalRoots) {
		CQGClient.totalNormalRoots = totalNormalRoots;
	}


	private void printTime() {
		System.out.println(new Date());
	}
	
	
	public static TimeBarGroupMap getTimeBarGroupSet() {
		return timeBarGroupMap;
	}
	
	
	
	
	public static void removeTimeBarTickerBySymbol(String symbol) {						
				
		timeBarGroupMap.remove(symbol);
	}
	
	


	public void setClientId(String clientId) {
		if( StringUtil.isEmpty(clientId))
			return;
		
		this.clientId = clientId;
	}


	public  static String getPrivateLabel() {
	   return privateLabel;
	}


	public  static void setPrivateLabel(String privateLabel) {
		if( privateLabel == null)
			return;
		
		CQGClient.privateLabel = privateLabel;
	}
	
	
	private void printThreadCount() {
		if( System.currentTimeMillis() % 1000 < 2) {
			print("active threads = " + Thread.activeCount());
		}
		
	}
	
	public void requestOptionGroupData(String tick, int optNumBelow, int OptNumAbove) {
		
		tickGroupSet.requestOptionGroupData(tick, optNumBelow, OptNumAbove);
	}	
	
	
	
	/**
	 * A 10 ms run duration makes the next process() pass see that the time is up, close the
	 * session and stop the thread, since far more than 10 ms have passed since construction.
	 */
	public void shutdown() {
		try {
			setRunDurationMS(10);
			if( miniServer != null) {
				miniServer.shutdown();
			}
			
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	
	
	public TimeBarTicker findHourBarTicketByTickerName(String symbol, int requestId) {
		return timeBarGroupMap.findHourBarTicketByTickerName(symbol, requestId);
	}
	
	
	public TimeBarTicker findMinuteBarTicketByTickerName(String symbol, int requestId) {
		return timeBarGroupMap.findMinuteBarTicketByTickerName(symbol, requestId);
	}
	
	
	public void removeHourBarTicketByTickerName(String symbol, int requestId) {
		timeBarGroupMap.removeHourBarTicketByTickerName(symbol, requestId);
	}
	
	public void removeMinuteBarTicketByTickerName(String symbol, int requestId) {
		timeBarGroupMap.removeMinuteBarTicketByTickerName(symbol, requestId);
	}


	public void setUseMiniServer(boolean useMiniServ) {
		this.useMiniServer = useMiniServ;
	}
	
	/**
	 * Does nothing unless enabled with setUseMiniServer. A missing or stopped server is replaced
	 * by a new instance, which is then started.
	 */
	public void startMiniServer() {
		if( !useMiniServer ) {
			return;
		}
		
		if( miniServer == null || !miniServer.isRunning()) {
			miniServer = new MiniServer();
		}		
		
		if( !miniServer.isRunning()) {
			miniServer.start();
		}		
	}
	
	public void stopMiniServer() {
		
		if( miniServer != null) {
			miniServer.shutdown();
			miniServer = null;
		}
	}
	
	
	public boolean isMiniServerRunning() {
		if( miniServer != null && miniServer.isRunning()) {
			return true;
		}
		
		return false;
	}

	
	/**
	 * When true, requestTimeBar also logs the readable start and end dates of each range.
	 */
	private boolean DEBUG;
	public void setDEBUG(boolean bDebug) {
		DEBUG = bDebug;
	}
	
	
	
	/**
	 * Accepts symbols starting with F., C. or P., after trimming and upper-casing; an empty symbol
	 * gives false.
	 */
	private boolean isFuturesSymbol(String symbol) {
		
		if( StringUtil.isEmpty(symbol) ) {
			return false;
		}
		
		symbol = symbol.trim().toUpperCase();
		
		if( symbol.startsWith("F.") ) {
			return true;
		}
		
		if( symbol.startsWith("C.") ) {
			return true;
		}
		
		if( symbol.startsWith("P.") ) {
			return true;
		}
		
		return false;
	}
	
	
	
	private void setCQGServerTestEnv() {
		setURL("wss://api.cqg.com:443");
		setUserName("sampleuser2");
		setPassword("YOUR_PASSWORD");
		setClientId("YOUR_CLIENT_ID");
		setPrivateLabel("YOUR_PRIVATE_LABEL");
	}
	
	
	
	/**
	 * Accepts symbols with the prefixes S.FR., S.BE., S.PT. or S.NL., after trimming and
	 * upper-casing. Matching symbols keep their contract symbol as ticker name in parseMetaData.
	 */
	private boolean isEuronext(String symbol) {
		
		if( StringUtil.isEmpty(symbol) ) {
			return false;
		}
		
		symbol = symbol.trim().toUpperCase();
		
		if( symbol.startsWith("S.FR.") ) {
			return true;
		}
		
		if( symbol.startsWith("S.BE.") ) {
			return true;
		}
		
		if( symbol.startsWith("S.PT.") ) {
			return true;
		}
		
		if( symbol.startsWith("S.NL.") ) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Only symbols passing one of the two prefix checks are turned into tickers.
	 */
	private boolean isSymbolAccepted(String symbol) {
		
		if( isFuturesSymbol(symbol)) {
			return true;
		}
		
		if( isEuronext(symbol) ) {
			return true;
		}
		
		return false;
		
	}
		
	
	
	
	/**
	 * Runs a client from system properties for 28 seconds. Setters ignore empty values, so the
	 * defaults stay in place for any property not set. After 28000 ms process() closes the
	 * session, prints the data and stops the thread.
	 */
	public static void main(String[] args) {
		
		final CQGClient    c = new CQGClient();
		
		c.setDEBUG(true);
		c.printTime();
		c.setURL(System.getProperty("CQG_SERVER"));
		c.setUserName(System.getProperty("CQG_USERNAME"));
		c.setPassword(System.getProperty("CQG_PASSWORD"));
		
		c.setRunDurationMS(28000);
		
		sleepMS(1000);
		
		c.start();
	}

}
