package com.evveren.connection.cqg;

import java.io.IOException;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MiniServer extends ProcessThread{
	
	private static final int initPort = 3099;
	
	private static final int endPort  = 4099;
	
	private int port = initPort;
	
	public static final long TIMEOUT = 500;
	
	private ServerSocketChannel serverChannel;
	
	private Selector selector;
	
	private boolean boundToPort;
	
	private boolean toShutDown;
	
	private final String logPrefix = "MServer ";
	
	private String lineSep = System.getProperty("line.separator");
	
	//use a map to associate a channel with the data it has
	private ConcurrentHashMap<SocketChannel, byte[]> dataMap = new ConcurrentHashMap<SocketChannel, byte[]>();
	
	private Conversion conversion = new Conversion();
	
	private String subscriptDelimiter = "_";
	                                    
	public MiniServer() {
		
		init();
	}
	
	@Override
	public void start() {
		
		super.start();
		
		toShutDown = false;
	}
	
	private void init() {
		
		log("starting...");
		
		if(lineSep == null) {
			
			lineSep = "\n";
		}
		
		if(selector != null) {
			
			return;
		}
		
		if(serverChannel != null) {
			
			return;
		}
		
		try {
			
			selector = Selector.open();
			
			serverChannel = ServerSocketChannel.open();
			
			//use non-blocking mode
			serverChannel.configureBlocking(false);
			
			tryBind();
			
			//register interests
			serverChannel.register(selector, SelectionKey.OP_ACCEPT);
			
		}catch(IOException e) {
			
			e.printStackTrace();
		}
	}
	
	private void tryBind() {
		
		boolean boundToPort = false;
		
		while(!boundToPort) {
			
			try {
				
				serverChannel.socket().bind(new InetSocketAddress(port));
				
				boundToPort = true;
				
			}catch(Exception e) {
				
				if(e instanceof BindException) {
					
					port ++;
					
				}else {
					
					e.printStackTrace();
					
					break;
				}
			}
			
			if(port > endPort) {
				
				break;
			}
		}//end while
		
		this.boundToPort = boundToPort;
		
		if(this.boundToPort) {
			
			log("successfully bound to port " + port);
			
		}else {
			
			log("no port available, exits.");
			
			this.stopThread();
		}
	}//end tryBind
	
	@Override
	public void process() {
		
		try {
			
			while(true) {
				
				if(toShutDown) {
					
					return;
				}
				
				//one selector will represent multiple connections
				//use event wait to handle connections
				selector.select(TIMEOUT);
				
				//when there is connection, then process by iterator
				Set readyKeys = selector.selectedKeys();
				
				Iterator readyItor = readyKeys.iterator();
				
				while(readyItor.hasNext()) {
					
					SelectionKey key = (SelectionKey)readyItor.next();
					
					//A valid key is one that has not been cancelled, there may be
					//older keys in the selection set that no longer represent a channel
					//So simply remove and ignore.
					readyItor.remove(); //a must
					
					if(!key.isValid()) {
						
						continue;
					}
					
					// Check what event is available and deal with it
					if (key.isAcceptable()) {
						
						this.accept(key);
					}
					
					if(key.isWritable()) {
						
						this.write(key);
					}

					if (key.isReadable()) {
						
						this.read(key);
					}
				}
			}
			
		}catch(Exception e) {
			
			log("got exception:");
			
			e.printStackTrace();
		}
	}
	
	private void write(SelectionKey key) throws IOException {
		
		SocketChannel channel = (SocketChannel) key.channel();
		
		byte[] data = dataMap.get(channel);
		
		dataMap.remove(channel);
		
		ByteBuffer buffer = ByteBuffer.wrap(data);
		
		channel.write(buffer);
		
		if(buffer.hasRemaining()) {
			
			//keep the unwritten rest for the next write event
			byte[] rest = new byte[buffer.remaining()];
			buffer.get(rest);
			dataMap.put(channel, rest);
			
			return;
		}
		
		key.interestOps(SelectionKey.OP_READ);
	}
	
	private void closeConnection() {
		
		log("closing server down");
		
		if(selector != null) {
			
			try {
				
				for(SelectionKey k : selector.keys()) {
					
					k.channel().close();
				}
				
				selector.close();
				serverChannel.socket().close();
				serverChannel.close();
				
			}catch(IOException e) {
				
				e.printStackTrace();
			}
		}
	}
	
	//Accept a new connection
	private void accept(SelectionKey key) throws IOException {
		
		ServerSocketChannel      serverChannel = (ServerSocketChannel) key.channel();
		
		//accept() does not block here, the server channel is non-blocking
		SocketChannel            channel       =  serverChannel.accept();
		
		//need to tell server to be no-blocking, for the next time in the select() call.
		channel.configureBlocking(false);
		
		//register read interest on this channel.
		//now when the next loop starts we will have a new event to deal with
		//namely: that the client has now written data to the channel, our socket has been signalled
		//and the server back end can read the data and take action.
		channel.register(selector, SelectionKey.OP_READ);
	}// End accept

	private void readSimpleMode(SelectionKey key) throws IOException {
		
		SocketChannel channel = (SocketChannel) key.channel();
        
        ByteBuffer buffer = ByteBuffer.allocate(1024);  
        
        buffer.clear();  
        
		int readBytes = 0;
		
		try {
			
			readBytes = channel.read(buffer);  
			
		}catch(IOException e) {
			
			log("got reading problem, closing connection");
			
			//will flush temp socket files
			key.cancel();
			
			//closes channel and socket
			channel.close();
			
			return;
		}
        
        if (readBytes == -1) {  
        	
            channel.close();
            
            key.cancel();
            
            return;  
        }  
        
        buffer.flip();  

        byte[] data = new byte[1000];
        
        buffer.get(data, 0, readBytes);  
        
        log("received: " + new String(data));  
        
        this.processRequest(key, data);
    }//end readSimpleMode
	
	private void readContinueMode(SelectionKey key) throws IOException {
		
		SocketChannel channel = (SocketChannel) key.channel();
        
        ByteBuffer buffer = ByteBuffer.allocate(1024);  
        
        buffer.clear();  
        
		int readBytes = 0;
		
		try {
			
			readBytes = channel.read(buffer);  
			
		}catch(IOException e) {
			
			log("got reading problem, closing connection");
			
			//will flush temp socket files
			key.cancel();
			
			//closes channel and socket
			channel.close();
			
			return;
		}
        
        if (readBytes == -1) {
        	
        	log("found nothing to be read, closing connection");
        	
            channel.close();
            
            key.cancel();
            
            return;  
        }  
        
        List<byte[]> bytesList = new ArrayList<byte[]>();
        
        while(readBytes > 0) {
        	
	        buffer.flip();  
	
	        byte[] data = new byte[readBytes];
	        
	        buffer.get(data, 0, readBytes);
	        
	        bytesList.add(data);
	        
	  	    buffer.clear();
	  	    
	  	    readBytes = 0;
	  	    
	  	    try {
	        
	  	      readBytes = channel.read(buffer);
			
	  	    }catch(Exception e) {
			
	  	    	log("got reading problem or nothing to read, stop.");
			
	  	    	break;
	  	    }
        }
        
        byte[] data = this.combineByteArray(bytesList);
        
        if(data == null) {
        	
        	log("no data to process.");
        	
        }else {
        	
        	info("received: " + new String(data).trim());
        	
        	this.processRequest(key, data);
        }
	}
	
	private void read(SelectionKey key) throws IOException {
		
		readContinueMode(key);
	}//end read
	
	private byte[] combineByteArray(List<byte[]> bytesList) {
		
		if(bytesList == null || bytesList.isEmpty()) {
			
			return null;
		}
		
		byte[] result = null;
		
		for(int i = 0; i < bytesList.size(); i ++) {
			
			byte[] bytes = bytesList.get(i);
			
			if(i == 0) {
				
				result = bytes;
				
			}else {
				
				byte[] result2 = new byte[result.length + bytes.length];
				
				System.arraycopy(result, 0, result2, 0, result.length);
				
				System.arraycopy(bytes, 0, result2, result.length, bytes.length);
				
				result = result2;
			}
		}
		
		return result;
	}
	
	private void echoMsg(SelectionKey key, byte[] data) {
		
        SocketChannel channel = (SocketChannel) key.channel();  

		//echo service
        //prepare buffer for next write with write interest
        //any data in the data array is copied into the dataMap for this channel
        //because in the next loop, the socket is ready for write. So we will write it out.
        dataMap.put(channel, data);
		
		key.interestOps(SelectionKey.OP_WRITE);
	}
	
	private boolean isValidRequestString(String s) {
		
		if(StringUtil.isEmpty(s)) {
			
			return false;
		}
		
		if(s.length() <= 5) {
			
			return false;
		}
		
		if(s.startsWith("QS F:")
		|| s.startsWith("QS C.")
		|| s.startsWith("QS P.")) {
			
			//ok, pass
			
		}else {
			
			return false;
		}
		
		return true;
	}
	
	private void processRequest(SelectionKey key, byte[] data) {
		
		try {
			
			SocketChannel channel = (SocketChannel) key.channel();
			
			//parse data into string
			String request = new String(data);
			if(request != null) {
				
				request = request.trim().toUpperCase();
			}
			
			StringBuilder outputData = new StringBuilder();
			
			if(!isValidRequestString(request)) {
				
				//only service request for market snapshot
				outputData.append("Invalid request");
				
			}else {
				//extract symbol name
				
				String symbolWithParams = request.substring(3);
				
				String[] symbols = symbolWithParams.split(",");
				
				for(int i = 0; i < symbols.length; i ++) {
					
					String symbol = symbols[i];
					
					if(StringUtil.isEmpty(symbol)) {
						//skip empty symbol
						
						continue;
					}
					
					Ticker ticker = this.getRealTimeData(symbol);
					
					String onePieceOfData = conversion.getStockString(ticker, symbol);
					
					if(StringUtil.isEmpty(onePieceOfData)) {
						
						outputData.append("no data for " + symbol.trim());
						
					}else {
						
						outputData.append(onePieceOfData);
					}
					
					outputData.append(lineSep);
				}
			}
			
			//prepare buffer for next write with write interest
            //any data in the data array is copied into the dataMap for this channel
            //because in the next loop, the socket is ready for write. So we will write it out.
            byte[] dataToWrite = outputData.toString().getBytes();
            
            dataMap.put(channel, dataToWrite);
			
			key.interestOps(SelectionKey.OP_WRITE);
			
			info("sent: " + outputData);
			
		}catch(Exception e) {
			
			e.printStackTrace();
		}
	}//end processRequest
	
	private Ticker getRealTimeData(String symbol) {
		
		if(withChainSubscript(symbol)) {
			//with one chain pointer symbol
			
			return this.getRealTimeDataForTickerWithChainSubscript(symbol);
		}
		
		symbol = conversion.getCQGSymbol(symbol);
		
		//query for tick group set
		//The CQGTickGroupSet contains all subscribed CQGTickGroups
		TickerGroupSet tickGroupSet = CQGClient.getTickGroupSet();
		
		//query by ticker name
  		Ticker ticker = tickGroupSet.findTickByTickName(symbol);
  		if (ticker == null) {
  			
  			//this condition is for option tick, the main symbol
  			
  			// Select by group name
  			TickerGroup tg = tickGroupSet.findTickGroupByTickName(symbol);
  			if (tg == null) {
  				
  				return null;
  			}
  			// Select the tick by the root tickname
  			ticker = tg.findTickByRootTickName(symbol);
  		}
  		return ticker;
	}
	
	private boolean withChainSubscript(String symbol) {
		
		if(StringUtil.isEmpty(symbol)) {
			
			return false;
		}
		
		if(!symbol.contains(subscriptDelimiter)) {
			
			return false;
		}
		//identifier of option ticker
		else if(symbol.indexOf(subscriptDelimiter) > 2) {
			
			return true;
		}
		
		return false;
	}
	
	private Ticker getRealTimeDataForTickerWithChainSubscript(String symbol) {
		
		try {
			
			//T_3 means the 3rd ticker on chain list
			
			int pos = symbol.indexOf(subscriptDelimiter);
			String orderStr = symbol.substring(pos + 1);
			String rootSymbol = symbol.substring(0, pos);
			
			int order = StringUtil.convertToInt(orderStr);
			
			if(StringUtil.isEmpty(rootSymbol)) {
				
				return null;
			}
			
			if(order <= 0) {
				
				return null;
			}
			
			symbol = conversion.getCQGSymbol(rootSymbol);
			
			if(StringUtil.isEmpty(symbol)) {
				
				return null;
			}
			
			TickerList tickerList = null;
			//now to get stock with order
			TickerGroup tickerGroup = CQGClient.getTickGroupSet().findTickGroupByTickName(symbol);
			tickerList = tickerGroup.getTickList();
			
			Iterator<Ticker> itor = tickerList.iterator();
			
			Ticker ticker = null;
			int index = 0;
			
			while(itor.hasNext()) {
				
				Ticker candidate = itor.next();
				
				if(candidate == null) {
					
					continue;
				}
				
				Snapshot snapshot = candidate.getSnapshot();
				double settlement = snapshot.getYesterdaySettlement();
				
				if(settlement == 0) {
					
					continue;
				}
				
				index ++;
				
				if(index == order) {
					
					return candidate;
				}
			}
			
			return ticker;
			
		}catch(Exception e) {
			
			e.printStackTrace();
			
			return null;
		}
	}
	
	public void shutdown() {
		
		try {
			
			this.toShutDown = true;
			
			this.stopThread();
			
			this.sleepMS(1000);
			
			this.closeConnection();
			
		}catch(Exception e) {
			
			e.printStackTrace();
		}
	}
	
	public int getPort() {
		
		return port;
	}
	
	public boolean isBoundToPort() {
		
		return boundToPort;
	}
	
	private void log(Object msg) {
		
		if(msg == null) {
			
			return;
		}
		
		System.out.println(logPrefix + msg.toString());
	}
	
	private void infoReal(Object msg) {
		
		if(msg == null) {
			
			return;
		}
		
		System.out.print(logPrefix + msg.toString());
	}
	
	private void info(Object msg) {
		
		infoReal(msg);
	}
	
	public static void main(String args[]) {
		
		try {
			
			MiniServer server = new MiniServer();
			
			Thread t = new Thread(server);
			t.start();
			
			Thread.sleep(60000);
			
		}catch(Exception e) {
			
			e.printStackTrace();
		}
	}
}
